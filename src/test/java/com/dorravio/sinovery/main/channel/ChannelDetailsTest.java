/*
 * Tests that open a channel's details from Home's popular channel card and check the header, the
 * topic list, following and sharing, and that a signed-out user is asked to sign in. openCard
 * takes Home to the card, taps it, opens the started details screen and waits until its list is
 * loaded. Both tests then work on that screen. Each test sets the server's popular show type to 2
 * before Home first loads.
 */
package com.dorravio.sinovery.main.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.main.MainActivity;
import com.dorravio.sinovery.main.VFeedJobTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A channel's details from Home's popular channel card: its header, its topics, following it and
 * sharing it.
 */
public class ChannelDetailsTest extends VFeedJobTest {

    /** Home's popular channel card, tapped. */
    private static ChannelDetailsActivity openCard(MainActivity main) {
        RecyclerView home = homeList(main);
        // Home's list arrives from the server later, so wait until the card's title and its More
        // link lead the list before tapping the card.
        waitFor(() -> shown(home).startsWith("Running\nMore\n"));
        row(home, "Running").performClick();
        ChannelDetailsActivity details = next(ChannelDetailsActivity.class);
        RecyclerView list = (RecyclerView) details.findViewById(R.id.recycler_view);
        // Waiting for both the header's description and the "No more data" footer means the
        // channel's topics have arrived too, not just its header.
        waitFor(() -> shown(list).contains("Routes, paces and races.") && shown(list).contains("No more data"));
        return details;
    }

    /**
     * The text of one of the header's counters, found by view id.
     */
    private static String count(View header, int id) {
        return ((TextView) header.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsShowTheChannelAndItsTopicsAndFollowingChangesTheFans() {
        server.setPopularShowType(2);
        ChannelDetailsActivity details = openCard(signIn("13800000001", "alice123").get());
        RecyclerView list = (RecyclerView) details.findViewById(R.id.recycler_view);
        View header = row(list, "Routes, paces and races.");
        assertEquals(server.url() + "/img/banner1.png", image(header, R.id.img_channel_banner));
        assertEquals(server.url() + "/img/logo1.png", image(header, R.id.img_channel_logo));
        // The header's texts run title, description, the two counts, then the button label;
        // Alice's account already follows Running, so the label is Unfollow.
        assertEquals("Running\nRoutes, paces and races.\n2\n2\nUnfollow\n", texts(header));
        assertTrue(shown(list), shown(list).contains("Shoes for long runs?"));
        assertTrue(shown(list), shown(list).contains("Morning 5k by the river"));
        // "Who plays on Saturday?" is a topic of another channel and must not appear in this one.
        assertTrue(shown(list), !shown(list).contains("Who plays on Saturday?"));

        Button follow = (Button) header.findViewById(R.id.btn_follow);
        follow.performClick();
        // Unfollowing drops the fans count from 2 to 1, and following again brings it back to 2,
        // each change confirmed by a toast.
        waitFor(() -> "Follow".equals(follow.getText().toString()));
        assertEquals("1", count(header, R.id.text_fans_count));
        assertEquals("Unfollowed", ShadowToast.getTextOfLatestToast());
        follow.performClick();
        waitFor(() -> "Unfollow".equals(follow.getText().toString()));
        assertEquals("2", count(header, R.id.text_fans_count));
        assertEquals("Followed", ShadowToast.getTextOfLatestToast());

        details.findViewById(R.id.btn_share).performClick();
        // Share starts a chooser whose EXTRA_INTENT holds the ACTION_SEND intent; its text is the
        // description, a newline, then the channel link with id 1.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Routes, paces and races.\nhttp://web.studio.example/app/channel.html?type=SINOVERY&id=1",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void followSignedOutAsksToSignIn() {
        server.setPopularShowType(2);
        // Main is built directly with no sign-in, so there is no token when follow is tapped.
        ChannelDetailsActivity details = openCard(Robolectric.buildActivity(MainActivity.class).setup().get());
        details.findViewById(R.id.btn_follow).performClick();
        assertEquals("Please sign in first", dialogMessage());
    }
}
