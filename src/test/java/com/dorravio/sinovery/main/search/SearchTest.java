/*
 * Drives the search screens through Robolectric against the test server inherited from
 * VMainJobTest. Each test either builds a SearchActivity directly or reaches it from the Follow
 * tab, types a word, and takes the started SearchResultActivity with next or open. Server answers
 * come asynchronously, so tab contents are read as text through shown and row inside waitFor
 * polls. Recent words outlive the screen that searched them, as a second SearchActivity in one
 * test shows. The helpers results and pull are shared: results starts a search from a fresh
 * screen, and pull finds the visible result tab and drags its refresh layout down.
 */
package com.dorravio.sinovery.main.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.main.MainActivity;
import com.dorravio.sinovery.main.VMainJobTest;
import com.dorravio.sinovery.main.channel.ChannelDetailsActivity;
import com.dorravio.sinovery.sign.SignActivity;
import com.dorravio.sinovery.widget.item.VTagView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends VMainJobTest {

    /** The Follow tab's search box, the hot words, a typed word's three result tabs, a row's follow button and its details. */
    @Test
    public void searchShowsEachKindOfMatchAndFollowsFromARow() {
        MainActivity main = signIn("alice@example.com", "alice123").get();
        tap(main.findViewById(R.id.layout_nav_follow));
        // The Follow page is the child at index 1 of fragment_container, which holds one page per
        // bottom tab.
        View follow = ((ViewGroup) main.findViewById(R.id.fragment_container)).getChildAt(1);
        tap(follow.findViewById(R.id.text_search));
        SearchActivity search = next(SearchActivity.class);
        ViewGroup hot = search.findViewById(R.id.view_group_hot);
        // Hot words come from the server, so the wait polls until all four tags are added instead
        // of reading them at once.
        waitFor(() -> hot.getChildCount() == 4);
        assertEquals("running\nnoodles\nhiking\nfootball\n", texts(hot));

        EditText edit = search.findViewById(R.id.edit_search);
        edit.setText("run");
        // Submitting through the keyboard's search action records the word in the recent list at
        // once, which the next assertion checks before the results screen is taken.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("run\n", texts(search.findViewById(R.id.view_group_recently)));
        SearchResultActivity result = next(SearchResultActivity.class);
        View tabs = result.findViewById(R.id.fragment_container);
        waitForRow(tabs, "Shoes for long runs?");
        assertEquals("Follow\nShoes for long runs?\nRunning\nNo more data\n", shown(tabs));

        ((TabLayout) result.findViewById(R.id.tab_layout)).getTabAt(1).select();
        View running = waitForRow(tabs, "Running");
        assertEquals("Unfollow\nRunning\nNo more data\n", shown(tabs));
        // Alice already follows Running, so the button reads Unfollow; this click unfollows, and
        // the click below follows again, each confirmed by its toast.
        running.findViewById(R.id.btn_follow).performClick();
        waitFor(() -> shown(tabs).contains("Follow\n"));
        assertEquals("Unfollowed", ShadowToast.getTextOfLatestToast());
        row(tabs, "Running").findViewById(R.id.btn_follow).performClick();
        waitFor(() -> shown(tabs).contains("Unfollow\n"));
        assertEquals("Followed", ShadowToast.getTextOfLatestToast());

        ((TabLayout) result.findViewById(R.id.tab_layout)).getTabAt(2).select();
        // For "run" the third tab has no match and shows only its empty text.
        waitFor(() -> shown(tabs).equals("Nothing here yet\n"));

        ((TabLayout) result.findViewById(R.id.tab_layout)).getTabAt(1).select();
        waitForRow(tabs, "Running").findViewById(R.id.layout_item).performClick();
        next(ChannelDetailsActivity.class);
    }

    /** Empty and over-long words are refused with their texts; searched words are kept newest first, once each, until cleared. */
    @Test
    public void searchWordsAreCheckedAndRememberedNewestFirstOnce() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText edit = search.findViewById(R.id.edit_search);
        View go = search.findViewById(R.id.btn_search);
        // Blanks alone trim to nothing and are refused with the prompt toast.
        edit.setText("   ");
        tap(go);
        assertEquals("Please enter some content", ShadowToast.getTextOfLatestToast());
        // Twenty-one letters, one past the 20-character limit the toast names.
        edit.setText("abcdefghijklmnopqrstu");
        tap(go);
        assertEquals("Search text can be at most 20 characters", ShadowToast.getTextOfLatestToast());
        // Neither refused word starts the results screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The surrounding spaces are trimmed, so the recent list shows "run".
        edit.setText(" run ");
        tap(go);
        ViewGroup hot = search.findViewById(R.id.view_group_hot);
        waitFor(() -> hot.getChildCount() == 4);
        // Tapping the second hot word, noodles, searches it too and puts it first: the recent list
        // becomes noodles, run.
        hot.getChildAt(1).performClick();
        ViewGroup recent = search.findViewById(R.id.view_group_recently);
        assertEquals("noodles\nrun\n", texts(recent));
        // Tapping the older recent word run moves it to the front instead of adding it twice,
        // giving run, noodles.
        recent.getChildAt(1).performClick();
        assertEquals("run\nnoodles\n", texts(recent));

        // A fresh SearchActivity reads the same recent list, so the words are kept beyond the
        // screen that searched them.
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ViewGroup kept = again.findViewById(R.id.view_group_recently);
        assertEquals("run\nnoodles\n", texts(kept));
        again.findViewById(R.id.img_btn_clear).performClick();
        assertEquals("", texts(kept));
    }

    /** A tag's text takes a size resource in pixels as it is, on a screen of twice the baseline density. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void tagTextSizeFromResourceIsNotScaledTwice() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.edit_search)).setText("run");
        tap(search.findViewById(R.id.btn_search));
        // The word just searched is the first tag in the recent group.
        VTagView tag = (VTagView) ((ViewGroup) search.findViewById(R.id.view_group_recently)).getChildAt(0);
        // 14sp at density 2.
        tag.setTagTextSize(R.dimen.abc_text_size_body_1_material);
        // 14sp at density 2 gives 28 pixels; scaling the resource's pixel size again would give
        // 56.
        assertEquals(28f, ((TextView) tag.findViewById(R.id.text_tag)).getTextSize(), 0f);
    }

    /** A signed-out tap on a row's follow button asks to sign in; signed in, the server's refusal shows. */
    @Test
    public void rowFollowAsksToSignInThenShowsServerRefusal() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.edit_search)).setText("a");
        search.findViewById(R.id.btn_search).performClick();
        SearchResultActivity result = next(SearchResultActivity.class);
        View tabs = result.findViewById(R.id.fragment_container);
        ((TabLayout) result.findViewById(R.id.tab_layout)).getTabAt(2).select();
        // Matching ignores case: Alice and Carol are listed, while Bob, with no a at all, is not.
        waitForRow(tabs, "Carol");
        assertFalse(shown(tabs).contains("Bob"));
        waitForRow(tabs, "Alice").findViewById(R.id.btn_follow).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(texts(prompt.getWindow().getDecorView()).contains("Please sign in first"));
        // OK on the prompt starts SignActivity, which next takes below.
        prompt.findViewById(R.id.btn_ok).performClick();

        MainActivity main = signIn(next(SignActivity.class), "alice@example.com", "alice123").get();
        // Waits until MainActivity reports the user info complete before the follow is tried
        // again.
        waitFor(main::isUserInfoIntegrity);
        row(tabs, "Alice").findViewById(R.id.btn_follow).performClick();
        // Alice is the signed-in user, so the server refuses and its message is toasted.
        waitFor(() -> "You cannot follow yourself".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A follow from the channels tab is told once, by that tab alone, though the topics tab hears it too. */
    @Test
    public void followIsHandledByItsOwnTabOnly() {
        signIn("alice@example.com", "alice123");
        SearchResultActivity result = results("run").get();
        View tabs = result.findViewById(R.id.fragment_container);
        ((TabLayout) result.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Counting the toasts before the click lets the last assertion prove exactly one new
        // toast, not one per tab that hears the follow.
        int toasts = ShadowToast.shownToastCount();
        waitForRow(tabs, "Running").findViewById(R.id.btn_follow).performClick();
        waitFor(() -> shown(tabs).contains("Follow\n"));
        assertEquals("Unfollowed", ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    /** Each tab left while it refreshes ends that refresh, and refreshes again on return. */
    @Test
    public void tabLeftWhileRefreshingRefreshesOnReturn() {
        ActivityController<SearchResultActivity> result = results("a");
        // The same steps run for each of the three result tabs in turn.
        for (int tab = 0; tab < 3; tab++) {
            ((TabLayout) result.get().findViewById(R.id.tab_layout)).getTabAt(tab).select();
            settle();
            // While the pulled refresh runs, its header is visible.
            View header = pull(result.get());
            assertEquals(View.VISIBLE, header.getVisibility());
            // Covering the screen during the refresh and letting the looper settle must end it, so
            // the header is gone after uncovering.
            cover(result);
            settle();
            uncover(result);
            assertEquals("tab " + tab, View.GONE, header.getVisibility());
        }
    }

    /** Searches for the word from a new search screen and opens its results. */
    private static ActivityController<SearchResultActivity> results(String word) {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.edit_search)).setText(word);
        search.findViewById(R.id.btn_search).performClick();
        // open hands back the started SearchResultActivity as a controller, so tests can cover and
        // uncover it.
        return open(SearchResultActivity.class);
    }

    /** Pulls the shown tab's list down past its refresh header and lets go; returns the header. */
    private static View pull(SearchResultActivity result) {
        ViewGroup tabs = result.findViewById(R.id.fragment_container);
        int shown = 0;
        // The result tabs stack in fragment_container with only the selected one visible, so the
        // first visible child is the shown tab.
        while (tabs.getChildAt(shown).getVisibility() != View.VISIBLE) {
            shown++;
        }
        ViewGroup refresh = tabs.getChildAt(shown).findViewById(R.id.refresh_layout);
        long t = SystemClock.uptimeMillis();
        // Down near the top, a move 390 pixels lower (10 to 400) and a release, all at one
        // timestamp, drag the list past its header.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
        // The refresh layout's first child is its header view, whose visibility the caller checks.
        return refresh.getChildAt(0);
    }
}
