package com.dorravio.sinovery.main.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.main.MainActivity;
import com.dorravio.sinovery.main.VMainJobTest;
import com.dorravio.sinovery.main.topic.TopicDetailsActivity;
import com.dorravio.sinovery.sign.SignActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FollowTest extends VMainJobTest {

    /** The Follow tab asks a signed-out user to sign in, then shows the topics of what the user follows and the followed users. */
    @Test
    public void followTabShowsTopicsOfFollowsAfterSignIn() {
        MainActivity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(guest.findViewById(R.id.layout_nav_follow));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(texts(prompt.getWindow().getDecorView()).contains("Please sign in first"));
        tap(prompt.findViewById(R.id.btn_ok));

        MainActivity main = signIn(next(SignActivity.class), "alice@example.com", "alice123").get();
        tap(main.findViewById(R.id.layout_nav_follow));
        View follow = tab(main, 1);
        waitFor(() -> shown(follow).contains("Night walk through the old town")
                && shown(follow).contains("Morning 5k by the river") && shown(follow).contains("Dave"));
        String shown = shown(follow);
        assertTrue(shown.contains("Trail notes: the ridge loop"));
        assertTrue(shown.contains("Shoes for long runs?"));
        assertFalse(shown.contains("Who plays on Saturday?"));
        assertFalse(shown.contains("Best hand-pulled noodles"));

        tap(follow.findViewById(R.id.btn_more));
        MYFollowUsersActivity users = next(MYFollowUsersActivity.class);
        waitForRow(screen(users), "Dave");
    }

    /** "My follows": a topic and a channel unfollowed by their rows' swipe button leave the lists, the Follow tab and the details. */
    @Test
    public void myFollowsUnfollowTopicsAndChannels() {
        ActivityController<MainActivity> main = signIn("0412345678", "bob12345");
        tap(main.get().findViewById(R.id.layout_nav_follow));
        View follow = tab(main.get(), 1);
        waitForRow(follow, "Who plays on Saturday?");

        tap(main.get().findViewById(R.id.layout_nav_me));
        tap(tab(main.get(), 3).findViewById(R.id.item_follow));
        cover(main);
        ActivityController<MYFollowActivity> mine = open(MYFollowActivity.class);
        View lists = mine.get().findViewById(R.id.fragment_container);
        waitForRow(lists, "Morning 5k by the river").findViewById(R.id.img_btn_delete).performClick();
        waitFor(() -> shown(lists).equals("Nothing here yet\n"));
        assertEquals("Unfollowed", ShadowToast.getTextOfLatestToast());

        ((TabLayout) mine.get().findViewById(R.id.tab_layout)).getTabAt(1).select();
        waitForRow(lists, "Running");
        row(lists, "Football").findViewById(R.id.img_btn_delete).performClick();
        waitFor(() -> row(lists, "Football") == null);
        assertTrue(shown(lists).contains("Running"));

        mine.pause().stop().destroy();
        uncover(main);
        tap(main.get().findViewById(R.id.layout_nav_follow));
        waitFor(() -> !shown(follow).contains("Who plays on Saturday?") && shown(follow).contains("Shoes for long runs?"));

        row(follow, "Morning 5k by the river").performClick();
        cover(main);
        TopicDetailsActivity details = next(TopicDetailsActivity.class);
        waitFor(() -> texts(screen(details)).contains("Morning 5k by the river"));
        assertEquals("Follow", ((Button) details.findViewById(R.id.btn_follow)).getText().toString());
    }

    /** The followed users screen: a user unfollowed by the row's swipe button leaves it and the Follow tab. */
    @Test
    public void followedUsersScreenUnfollowsAUser() {
        ActivityController<MainActivity> main = signIn("alice@example.com", "alice123");
        tap(main.get().findViewById(R.id.layout_nav_follow));
        View follow = tab(main.get(), 1);
        waitForRow(follow, "Night walk through the old town");

        tap(follow.findViewById(R.id.btn_more));
        cover(main);
        ActivityController<MYFollowUsersActivity> users = open(MYFollowUsersActivity.class);
        View list = screen(users.get());
        waitForRow(list, "Dave").findViewById(R.id.img_btn_delete).performClick();
        waitFor(() -> shown(list).contains("Nothing here yet"));
        assertEquals("Unfollowed", ShadowToast.getTextOfLatestToast());

        users.pause().stop().destroy();
        uncover(main);
        waitFor(() -> !shown(follow).contains("Night walk through the old town") && !shown(follow).contains("Dave")
                && shown(follow).contains("Morning 5k by the river"));
    }

    /** The view of a Main tab, by its index. */
    private static View tab(MainActivity main, int index) {
        return ((ViewGroup) main.findViewById(R.id.fragment_container)).getChildAt(index);
    }
}
