/*
 * Tests the topic details screen opened from a home-feed row: its content, the follow and like
 * toggles, comments, replies and deletion, sharing, the image viewer, and the sign-in and profile
 * prompts that guard each action. Most tests sign in through a helper, open a topic by its title,
 * then tap views and wait on the shown texts, the latest toast or the latest dialog. The tab
 * helpers look up rows in the fragment container under the tab layout, which holds either the
 * likes list or the comments list.
 */
package com.dorravio.sinovery.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.main.MainActivity;
import com.dorravio.sinovery.main.VMainJobTest;
import com.dorravio.sinovery.main.msg.SysMsgActivity;
import com.dorravio.sinovery.main.my.MYActivity;
import com.dorravio.sinovery.main.topic.TopicDetailsActivity;
import com.dorravio.sinovery.main.user.UserDetailsActivity;
import com.dorravio.sinovery.router.VParams;
import com.dorravio.sinovery.sign.SignActivity;
import com.dorravio.sinovery.utils.VConfig;
import com.dorravio.sinovery.widget.display.DisplayImagesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue #10: reading a topic, following and liking it, commenting and replying, sharing it and
 * viewing its images, from a row of the home feed.
 */
public class TopicJobsTest extends VMainJobTest {

    /**
     * Titles of the two feed topics used here; openTopic finds the feed row by title and waits
     * until the opened screen shows that title.
     */
    private static final String RUN = "Morning 5k by the river";
    private static final String NOODLES = "Best hand-pulled noodles";

    @Test
    public void readTopic() {
        TopicDetailsActivity topic = openTopic(Robolectric.buildActivity(MainActivity.class).setup().get(), RUN);
        String shown = texts(topic.findViewById(R.id.layout_topic));
        assertTrue(shown, shown.contains("Easy pace, cool air") && shown.contains("Running"));
        RecyclerView images = topic.findViewById(R.id.recycler_view);
        assertEquals(2, images.getAdapter().getItemCount());
        // The tab labels read as the likes count then the comments count, each followed by a
        // newline, so "2\n2\n" means two likes and two comments.
        assertEquals("2\n2\n", texts(topic.findViewById(R.id.tab_layout)));

        // The comments tab shows first, and a reply is drawn inside its comment's row, so the row
        // found for the reply also carries the comment's text.
        assertTrue(texts(waitForRow(tab(topic), "@Bob: The old stone one.")).contains("Nice pace"));
        assertTrue(shown(tab(topic)).contains("Six is too early for me."));

        ((TabLayout) topic.findViewById(R.id.tab_layout)).getTabAt(0).select();
        // Tab 0 lists the users who liked the topic, and both likers must appear.
        waitFor(() -> row(tab(topic), "Dave") != null && row(tab(topic), "Bob") != null);

        tap(topic.findViewById(R.id.img_avatar));
        // The avatar tap starts the author's user details with a VParams in nav_extra, whose what
        // is checked to be 1.
        Intent author = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserDetailsActivity.class.getName(), author.getComponent().getClassName());
        assertEquals(1, ((VParams) author.getParcelableExtra("nav_extra")).what);
    }

    @Test
    public void followAndLikeTopic() {
        // This account already follows the noodles topic, so the button starts as Unfollow, and
        // each tap flips the label and toasts the new state.
        MainActivity main = signIn("13800000004", "dave1234", true);
        TopicDetailsActivity topic = openTopic(main, NOODLES);
        TextView follow = topic.findViewById(R.id.btn_follow);
        assertEquals("Unfollow", follow.getText().toString());
        tap(follow);
        waitFor(() -> "Follow".equals(follow.getText().toString()));
        assertEquals("Unfollowed", ShadowToast.getTextOfLatestToast());
        tap(follow);
        waitFor(() -> "Unfollow".equals(follow.getText().toString()));
        assertEquals("Followed", ShadowToast.getTextOfLatestToast());

        tap(topic.findViewById(R.id.layout_like));
        // Liking raises the likes count, the first number in the tab labels, from one to two.
        waitFor(() -> texts(topic.findViewById(R.id.tab_layout)).startsWith("2\n"));
        assertEquals("Liked", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_like_selected, likeIcon(topic));

        // Finishing the screen and reopening it checks that the follow and like states carry over
        // to a fresh screen.
        topic.finish();
        TopicDetailsActivity again = openTopic(main, NOODLES);
        assertEquals("Unfollow", ((TextView) again.findViewById(R.id.btn_follow)).getText().toString());
        assertTrue(texts(again.findViewById(R.id.tab_layout)).startsWith("2\n"));
        assertEquals(R.drawable.ic_like_selected, likeIcon(again));
        tap(again.findViewById(R.id.layout_like));
        // Tapping like again removes the like, taking the count back to one and the icon back to
        // ic_like_black.
        waitFor(() -> texts(again.findViewById(R.id.tab_layout)).startsWith("1\n"));
        assertEquals("Like removed", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_like_black, likeIcon(again));
    }

    @Test
    public void commentReplyAndLikeComment() {
        TopicDetailsActivity topic = openTopic(signIn("alice@example.com", "alice123", true), RUN);
        waitForRow(tab(topic), "Nice pace");
        EditText edit = topic.findViewById(R.id.edit_comment);

        // Tapping the comment bar with no row chosen writes a new top comment, and the second tab
        // count goes from two to three.
        tap(topic.findViewById(R.id.layout_comment));
        send(topic, "Thanks all");
        waitFor(() -> row(tab(topic), "Thanks all") != null
                && texts(topic.findViewById(R.id.tab_layout)).endsWith("\n3\n"));
        assertEquals("Comment posted", ShadowToast.getTextOfLatestToast());

        // Tapping a comment row aims the input at its author, shown as the hint, and the posted
        // reply shows prefixed with that author's name.
        tap(row(tab(topic), "Nice pace"));
        assertEquals("Reply Bob", edit.getHint().toString());
        send(topic, "From the park");
        waitFor(() -> reply(topic, "Nice pace", "@Bob: From the park") != null);
        assertEquals("Reply posted", ShadowToast.getTextOfLatestToast());

        // Tapping a reply aims at that reply's own author instead, so a reply to a reply carries
        // that author's prefix.
        tap(reply(topic, "Nice pace", "The old stone one."));
        assertEquals("Reply Alice", edit.getHint().toString());
        send(topic, "Left bank");
        waitFor(() -> reply(topic, "Nice pace", "@Alice: Left bank") != null);
        assertEquals("Reply posted", ShadowToast.getTextOfLatestToast());

        // The comment's like count must read 1 after the tap.
        tap(row(tab(topic), "Six is too early").findViewById(R.id.layout_comment_like));
        waitFor(() -> "1".equals(((TextView) row(tab(topic), "Six is too early")
                .findViewById(R.id.text_comment_like)).getText().toString()));
        assertEquals("Liked", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteOwnCommentAndReplyOnly() {
        TopicDetailsActivity topic = openTopic(signIn("alice@example.com", "alice123", true), RUN);
        waitForRow(tab(topic), "Nice pace");
        // Neither top comment belongs to this account, so neither shows a delete icon, while the
        // reply it wrote does.
        assertFalse(deletable(row(tab(topic), "Nice pace")));
        assertFalse(deletable(row(tab(topic), "Six is too early")));

        View ownReply = reply(topic, "Nice pace", "The old stone one.");
        assertTrue(deletable(ownReply));
        confirmDelete(ownReply);
        waitFor(() -> row(tab(topic), "The old stone one.") == null);
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());

        tap(topic.findViewById(R.id.layout_comment));
        send(topic, "Oops");
        waitFor(() -> row(tab(topic), "Oops") != null);
        assertTrue(deletable(row(tab(topic), "Oops")));
        confirmDelete(row(tab(topic), "Oops"));
        waitFor(() -> row(tab(topic), "Oops") == null);
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        // Deleting the new comment brings the comments count back to two.
        waitFor(() -> texts(topic.findViewById(R.id.tab_layout)).endsWith("\n2\n"));
    }

    @Test
    public void authorHearsOfCommentAndLike() {
        // This account comments on and likes a topic written by another account, whose message
        // screen is checked afterwards.
        TopicDetailsActivity topic = openTopic(signIn("13800000004", "dave1234", true), NOODLES);
        tap(topic.findViewById(R.id.layout_comment));
        send(topic, "Which stall?");
        waitFor(() -> row(tab(topic), "Which stall?") != null);
        tap(topic.findViewById(R.id.layout_like));
        waitFor(() -> "Liked".equals(ShadowToast.getTextOfLatestToast()));

        // Signing in as the topic's author with the false flag skips the profile wait, and the
        // system-message entry must become visible under the messages tab before it is tapped.
        MainActivity carol = signIn("carol@example.com", "carol123", false);
        tap(carol.findViewById(R.id.layout_nav_msg));
        waitFor(() -> carol.findViewById(R.id.layout_sys_msg).getVisibility() == View.VISIBLE);
        tap(carol.findViewById(R.id.layout_sys_msg_click));
        SysMsgActivity messages = next(SysMsgActivity.class);
        // Both notices name the acting user and quote the topic title in curly quotes.
        waitFor(() -> row(screen(messages), "Dave commented on your topic “" + NOODLES + "”") != null
                && row(screen(messages), "Dave liked your topic “" + NOODLES + "”") != null);
    }

    @Test
    public void shareTopic() {
        TopicDetailsActivity topic = openTopic(Robolectric.buildActivity(MainActivity.class).setup().get(), RUN);
        tap(topic.findViewById(R.id.layout_share));
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Sharing goes through a chooser that wraps the share intent, whose subject is the title
        // and whose text ends with the share URL for topic id 1.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(RUN, share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(VConfig.getShareTopicUrl(1)));
    }

    @Test
    public void viewImagesFullScreen() {
        TopicDetailsActivity topic = openTopic(Robolectric.buildActivity(MainActivity.class).setup().get(), RUN);
        // The first image in the topic's list opens the full-screen viewer at index 0.
        tap(list(screen(topic)).getChildAt(0).findViewById(R.id.img_show_image));
        DisplayImagesActivity viewer = next(DisplayImagesActivity.class);
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());

        // A fake drag of 80 percent of the pager width to the left moves far enough that the pager
        // settles on the second image.
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.8f);
        pager.endFakeDrag();
        waitFor(() -> pager.getCurrentItem() == 1);
    }

    @Test
    public void signedOutEachAsksToSignIn() {
        TopicDetailsActivity topic = openTopic(Robolectric.buildActivity(MainActivity.class).setup().get(), RUN);
        waitForRow(tab(topic), "Nice pace");
        View[] taps = {topic.findViewById(R.id.btn_follow), topic.findViewById(R.id.layout_like),
                topic.findViewById(R.id.layout_comment), row(tab(topic), "Nice pace"),
                row(tab(topic), "Six is too early").findViewById(R.id.layout_comment_like)};
        // Each guarded action runs after a dialog reset, so the assertion reads the prompt raised
        // by that tap and not an earlier one.
        for (View view : taps) {
            ShadowDialog.reset();
            tap(view);
            assertEquals("Please sign in first", dialogText());
        }
        // The OK button of the last prompt leads to the sign-in screen.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        next(SignActivity.class);
    }

    @Test
    public void incompleteProfileAsksToCompleteIt() {
        // This account signs in without a complete profile, so follow, like and comment each ask
        // for the profile, and OK opens the profile screen.
        TopicDetailsActivity topic = openTopic(signIn("0412345678", "bob12345", false), NOODLES);
        for (int id : new int[] {R.id.btn_follow, R.id.layout_like, R.id.layout_comment}) {
            ShadowDialog.reset();
            tap(topic.findViewById(id));
            assertEquals("Please complete your profile first", dialogText());
        }
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        next(MYActivity.class);
    }

    @Test
    public void blankCommentIsRefused() {
        TopicDetailsActivity topic = openTopic(signIn("alice@example.com", "alice123", true), RUN);
        tap(topic.findViewById(R.id.layout_comment));
        send(topic, "   ");
        assertEquals("Please enter some content", ShadowToast.getTextOfLatestToast());
        // The refusal is the only toast shown, with no post confirmation after it.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** A topic left while its comments and likes load shows both lists on return. */
    @Test
    public void commentsAndLikesLoadWhenLeftWhileLoading() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(waitForRow(main.findViewById(R.id.fragment_container), RUN));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The topic is built by hand from the started intent and stops at resume, so the test can
        // cover and uncover it while its lists are still loading.
        ActivityController<TopicDetailsActivity> topic = Robolectric.buildActivity(TopicDetailsActivity.class,
                intent).create().start().postCreate(null).resume();
        // Covering the screen, settling the pending loads and then uncovering it checks that both
        // lists still appear when the screen comes back.
        cover(topic);
        settle();
        uncover(topic);
        waitForRow(tab(topic.get()), "Nice pace");
        ((TabLayout) topic.get().findViewById(R.id.tab_layout)).getTabAt(0).select();
        waitForRow(tab(topic.get()), "Dave");
    }

    /** A comment row that showed "show more" for a long thread hides it for the comment shown in it next. */
    @Test
    public void showMoreLeavesARowReusedForACommentWithoutReplies() {
        TopicDetailsActivity topic = openTopic(signIn("alice@example.com", "alice123", true), RUN);
        // Five replies are added to the first comment, one per pass, each settling before the
        // next, which is enough for that row to show "show more".
        for (int i = 2; i <= 6; i++) {
            tap(waitForRow(tab(topic), "Nice pace"));
            send(topic, "Reply " + i);
            settle();
        }
        assertEquals(View.VISIBLE, row(tab(topic), "Nice pace").findViewById(R.id.text_show_more).getVisibility());

        // Posting a new top comment refreshes the list, and a comment without replies must then
        // have "show more" hidden, even in a row that showed it before.
        tap(topic.findViewById(R.id.layout_comment));
        send(topic, "Thanks all");
        waitForRow(tab(topic), "Thanks all");
        assertEquals(View.GONE, row(tab(topic), "Six is too early").findViewById(R.id.text_show_more).getVisibility());
    }

    // ---------------------------------------------------------------- helpers

    /** Signs in and waits until the main screen has found the profile complete, when it is. */
    private static MainActivity signIn(String account, String password, boolean complete) {
        // This calls the inherited two-argument signIn overload, and get() yields the main screen
        // from what it returns.
        MainActivity main = signIn(account, password).get();
        if (complete) {
            // Waiting for isUserInfoIntegrity keeps later taps from meeting the incomplete-profile
            // prompt while the profile is still loading.
            waitFor(main::isUserInfoIntegrity);
        }
        return main;
    }

    /** Taps the home feed row of the topic with this title and waits for the topic. */
    private static TopicDetailsActivity openTopic(MainActivity main, String title) {
        tap(waitForRow(main.findViewById(R.id.fragment_container), title));
        TopicDetailsActivity topic = next(TopicDetailsActivity.class);
        // The title appearing in the topic layout marks the details as loaded.
        waitFor(() -> texts(topic.findViewById(R.id.layout_topic)).contains(title));
        return topic;
    }

    /** Types into the comment box and taps send, as the input bar does while the keyboard is up. */
    private static void send(TopicDetailsActivity topic, String text) {
        ((EditText) topic.findViewById(R.id.edit_comment)).setText(text);
        tap(topic.findViewById(R.id.btn_send));
    }

    /** Taps a row's delete icon and confirms the dialog. */
    private static void confirmDelete(View row) {
        tap(row.findViewById(R.id.layout_comment_delete));
        // The dialog text is asserted before OK is tapped, so a wrong dialog fails here instead of
        // being confirmed.
        assertEquals("Delete this comment?", dialogText());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
    }

    private static boolean deletable(View row) {
        // A row counts as deletable exactly when its delete control is visible.
        return row.findViewById(R.id.layout_comment_delete).getVisibility() == View.VISIBLE;
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails when no dialog was raised or it is no longer showing, then reads its message view.
        assertTrue(dialog != null && dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.text_message)).getText().toString();
    }

    private static int likeIcon(Activity topic) {
        ImageView icon = topic.findViewById(R.id.img_like);
        // Returns the drawable resource the icon was created from, which is how ic_like_selected
        // and ic_like_black are told apart.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** The tab shown under the topic (likes or comments). */
    private static View tab(Activity topic) {
        return topic.findViewById(R.id.fragment_container);
    }

    /** The row of the reply under the comment showing the given text, or null. */
    private static View reply(Activity topic, String comment, String reply) {
        // Finds the comment's row, then the reply inside that row's nested recycler; a missing
        // comment row makes the lookup throw instead of returning null.
        return row(row(tab(topic), comment).findViewById(R.id.recycler_view), reply);
    }
}
