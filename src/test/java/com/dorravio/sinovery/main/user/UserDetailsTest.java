/*
 * Opens a user's details by tapping the avatar on a home feed topic, then checks that screen and
 * its follow button. openAuthorOf waits for the topic on Home, taps its avatar, and waits until
 * the details list holds its header row and the end-of-list text. The first test reads the header
 * (name, fan count, follow label, sex icon) and the listed topics. It then follows and unfollows,
 * with the count moving by one each way, and opens the avatar full screen. The second test shows
 * that following needs a signed-in user with a complete profile, while unfollowing does not.
 */
package com.dorravio.sinovery.main.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.main.MainActivity;
import com.dorravio.sinovery.main.VFeedJobTest;
import com.dorravio.sinovery.widget.display.DisplaySingleImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * A user's details from an avatar in the home feed: the header, that user's topics, following
 * them, and the avatar full screen.
 */
public class UserDetailsTest extends VFeedJobTest {

    /** The user details that the avatar of a home feed topic opens, loaded. */
    private static RecyclerView openAuthorOf(MainActivity main, String title) {
        RecyclerView home = homeList(main);
        waitFor(() -> shown(home).contains(title));
        row(home, title).findViewById(R.id.img_avatar).performClick();
        UserDetailsActivity details = next(UserDetailsActivity.class);
        RecyclerView list = (RecyclerView) details.findViewById(R.id.recycler_view);
        // Both conditions matter: the end-of-list text means the topics are loaded, and tests find
        // the header by the name Alice, so that row must exist first.
        waitFor(() -> shown(list).contains("No more data") && row(list, "Alice") != null);
        return list;
    }

    @Test
    public void detailsShowTheUserAndTheirTopicsAndFollowingChangesTheFans() {
        RecyclerView list = openAuthorOf(signIn("13800000004", "dave1234").get(), "Trail notes: the ridge loop");
        View header = row(list, "Alice");
        // The header reads name, fan count and button label; Dave does not follow Alice yet, so
        // she has 2 fans and the label reads Follow.
        assertEquals("Alice\n2\nFollow\n", texts(header));
        assertEquals(R.drawable.ic_info_sex_woman,
                shadowOf(((ImageView) header.findViewById(R.id.img_sex)).getDrawable()).getCreatedFromResId());
        String text = shown(list);
        assertTrue(text, text.contains("Trail notes: the ridge loop") && text.contains("Morning 5k by the river"));
        // Only this user's topics are listed; a title from elsewhere in the feed must stay out.
        assertTrue(text, !text.contains("Shoes for long runs?"));

        Button follow = (Button) header.findViewById(R.id.btn_follow);
        follow.performClick();
        // Following adds Dave to her fans, 2 to 3, and flips the label; unfollowing brings both
        // back to 2 and Follow.
        waitFor(() -> texts(header).equals("Alice\n3\nUnfollow\n"));
        assertEquals("Followed", ShadowToast.getTextOfLatestToast());
        follow.performClick();
        waitFor(() -> texts(header).equals("Alice\n2\nFollow\n"));
        assertEquals("Unfollowed", ShadowToast.getTextOfLatestToast());

        header.findViewById(R.id.img_avatar).performClick();
        DisplaySingleImageActivity avatar = next(DisplaySingleImageActivity.class);
        // The full-screen viewer must show the avatar at its URL on the stub server.
        assertEquals(server.url() + "/img/avatar1.png", image(avatar.getWindow().getDecorView(), R.id.img_avatar));
    }

    @Test
    public void followNeedsSignInAndAProfileButUnfollowDoesNot() {
        // This main screen is signed out, so the follow tap below only raises the sign-in dialog.
        RecyclerView list = openAuthorOf(Robolectric.buildActivity(MainActivity.class).setup().get(),
                "Morning 5k by the river");
        row(list, "Alice").findViewById(R.id.btn_follow).performClick();
        assertEquals("Please sign in first", dialogMessage());

        // Bob follows Alice; his profile lacks an e-mail, so he may unfollow her but not follow again.
        RecyclerView bobs = openAuthorOf(signIn("0412345678", "bob12345").get(), "Morning 5k by the river");
        View header = row(bobs, "Alice");
        // Bob starts as one of Alice's 2 fans, so his label reads Unfollow; tapping it drops the
        // count to 1.
        assertEquals("Alice\n2\nUnfollow\n", texts(header));
        header.findViewById(R.id.btn_follow).performClick();
        waitFor(() -> texts(header).equals("Alice\n1\nFollow\n"));
        header.findViewById(R.id.btn_follow).performClick();
        assertEquals("Please complete your profile first", dialogMessage());
    }
}
