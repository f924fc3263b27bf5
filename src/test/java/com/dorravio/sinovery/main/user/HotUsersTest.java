/*
 * Checks the popular users list that Home's users row leads to, driven by real taps under
 * Robolectric. popularUsers waits for Home's row, taps its more button, and waits until the new
 * screen's list has loaded before handing it back. The first test reads the whole list, follows
 * and unfollows from rows while checking each toast, then opens a user's details. The second test
 * checks the sign-in prompt when signed out, and the refusal when a user tries to follow themself.
 */
package com.dorravio.sinovery.main.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.main.MainActivity;
import com.dorravio.sinovery.main.VFeedJobTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Popular users from the "more" of Home's users row: rows that follow, unfollow and open the user.
 */
public class HotUsersTest extends VFeedJobTest {

    /** Home's popular users row, then its "more": the popular users list. */
    private static RecyclerView popularUsers(MainActivity main) {
        RecyclerView home = homeList(main);
        // The row must start with its header, the more label and Alice, so the tap below lands
        // after the row's data has arrived.
        waitFor(() -> shown(home).startsWith("Popular users\nMore\nAlice\n"));
        main.findViewById(R.id.btn_more).performClick();
        HotUsersActivity hot = next(HotUsersActivity.class);
        RecyclerView list = (RecyclerView) hot.findViewById(R.id.recycler_view);
        // The end-of-list text appears after the last row, so waiting for it means every row is
        // there before callers read or tap them.
        waitFor(() -> shown(list).contains("No more data"));
        return list;
    }

    @Test
    public void popularUsersFollowUnfollowAndOpenAUser() {
        RecyclerView list = popularUsers(signIn("13800000001", "alice123").get());
        // Each row reads follow label, name, then introduction; Dave's label is Unfollow because
        // Alice already follows him.
        assertEquals("Follow\nAlice\nRuns before breakfast.\nUnfollow\nDave\nWalks everywhere.\n"
                + "Follow\nBob\nPlays left back.\nFollow\nCarol\nEats her way through cities.\nNo more data\n",
                shown(list));

        // Dave goes from Unfollow to Follow and Bob the other way; the latest toast tells which
        // request each toggle made.
        toggleFollow(list, "Dave", "Follow");
        assertEquals("Unfollowed", ShadowToast.getTextOfLatestToast());
        toggleFollow(list, "Bob", "Unfollow");
        assertEquals("Followed", ShadowToast.getTextOfLatestToast());

        row(list, "Carol").findViewById(R.id.layout_item).performClick();
        UserDetailsActivity details = next(UserDetailsActivity.class);
        waitFor(() -> texts(details.getWindow().getDecorView()).contains("Best hand-pulled noodles"));
    }

    @Test
    public void followIsRefusedSignedOutAndForOneself() {
        // This main screen is built without signing in, so the tap is refused with a dialog
        // instead of a request.
        RecyclerView list = popularUsers(Robolectric.buildActivity(MainActivity.class).setup().get());
        row(list, "Dave").findViewById(R.id.btn_follow).performClick();
        assertEquals("Please sign in first", dialogMessage());

        RecyclerView alices = popularUsers(signIn("13800000001", "alice123").get());
        row(alices, "Alice").findViewById(R.id.btn_follow).performClick();
        // The refusal comes as a toast, and the Alice row still starts with Follow afterwards, so
        // nothing changed.
        waitFor(() -> "You cannot follow yourself".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(texts(row(alices, "Alice")).startsWith("Follow\n"));
    }
}
