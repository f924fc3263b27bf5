package com.dorravio.sinovery.main.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.main.MainActivity;
import com.dorravio.sinovery.main.VFeedJobTest;
import com.dorravio.sinovery.sign.SignActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Popular channels from Home's channel card, and the channels of one type from the Follow tab's
 * empty view: paged rows that follow, unfollow and open the channel.
 */
public class ChannelListsTest extends VFeedJobTest {

    /** Home with the popular channel card, then its "more": the popular channels list. */
    private static RecyclerView popularChannels(MainActivity main) {
        RecyclerView home = homeList(main);
        waitFor(() -> shown(home).startsWith("Running\nMore\nRoutes, paces and races.\n"));
        row(home, "Running").findViewById(R.id.text_more).performClick();
        HotChannelsActivity hot = next(HotChannelsActivity.class);
        RecyclerView list = (RecyclerView) hot.findViewById(R.id.recycler_view);
        waitFor(() -> shown(list).contains("No more data"));
        return list;
    }

    /** The view in the tree that shows the text. */
    private static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void popularChannelsFollowUnfollowAndOpenAChannel() {
        server.setPopularShowType(2);
        RecyclerView list = popularChannels(signIn("13800000001", "alice123").get());
        assertTrue(shown(list), shown(list).startsWith("Unfollow\nRunning\n"));

        toggleFollow(list, "Football", "Unfollow");
        assertEquals("Followed", ShadowToast.getTextOfLatestToast());
        toggleFollow(list, "Running", "Follow");
        assertEquals("Unfollowed", ShadowToast.getTextOfLatestToast());

        row(list, "Noodles").findViewById(R.id.layout_item).performClick();
        ChannelDetailsActivity details = next(ChannelDetailsActivity.class);
        waitFor(() -> texts(details.getWindow().getDecorView()).contains("Where to find a good bowl."));
    }

    /** Following nothing, the Follow tab offers the channel types, and a type opens only its channels. */
    @Test
    public void channelsOfATypeFromTheFollowTabsEmptyView() {
        MainActivity main = signIn("13800000004", "dave1234").get();
        main.findViewById(R.id.layout_nav_follow).performClick();
        View follow = ((ViewGroup) main.findViewById(R.id.fragment_container)).getChildAt(1);
        waitFor(() -> withText(follow, "Travel") != null);
        // A tap on the tag's text reaches the tag, the first view up the tree that takes clicks.
        View tapped = withText(follow, "Travel");
        while (!tapped.hasOnClickListeners()) {
            tapped = (View) tapped.getParent();
        }
        tapped.performClick();

        ChannelsActivity channels = next(ChannelsActivity.class);
        RecyclerView list = (RecyclerView) channels.findViewById(R.id.recycler_view);
        waitFor(() -> shown(list).contains("No more data"));
        assertEquals("Follow\nHiking\nFollow\nCity Walks\nNo more data\n", shown(list));
        toggleFollow(list, "Hiking", "Unfollow");
        assertEquals("Followed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void followAsksToSignInThenForAProfileButUnfollowDoesNot() {
        server.setPopularShowType(2);
        RecyclerView list = popularChannels(Robolectric.buildActivity(MainActivity.class).setup().get());
        row(list, "Hiking").findViewById(R.id.btn_follow).performClick();
        assertEquals("Please sign in first", dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        // Bob signs in there; his profile lacks an e-mail: he may leave Running but not join Hiking.
        RecyclerView bobs = popularChannels(signIn(next(SignActivity.class), "0412345678", "bob12345").get());
        row(bobs, "Hiking").findViewById(R.id.btn_follow).performClick();
        assertEquals("Please complete your profile first", dialogMessage());
        assertTrue(texts(row(bobs, "Hiking")).startsWith("Follow\n"));
        toggleFollow(bobs, "Running", "Follow");
        assertEquals("Unfollowed", ShadowToast.getTextOfLatestToast());
    }
}
