package com.dorravio.sinovery.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.main.MainActivity;
import com.dorravio.sinovery.main.VFeedJobTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.stream.IntStream;

/**
 * Home feed: the topics newest first under the popular header, its paging and refresh, and the
 * channel-type filter in the right drawer.
 */
public class HomeFeedTest extends VFeedJobTest {

    private static final String[] ALL = {"Shoes for long runs?", "Night walk through the old town",
            "Best hand-pulled noodles", "Trail notes: the ridge loop", "Who plays on Saturday?",
            "Morning 5k by the river"};

    /** The topic titles the feed shows, in order. */
    private static String titles(RecyclerView list) {
        String text = shown(list);
        StringBuilder out = new StringBuilder();
        for (String line : text.split("\n")) {
            for (String title : ALL) {
                if (line.equals(title)) {
                    out.append(line).append('\n');
                }
            }
        }
        return out.toString();
    }

    @Test
    public void feedShowsTopicsNewestFirstUnderPopularUsers() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = homeList(main);
        waitFor(() -> shown(list).contains("No more data") && shown(list).contains("Carol\n"));

        String text = shown(list);
        assertTrue(text, text.startsWith("Popular users\nMore\nAlice\nDave\nBob\nCarol\n"));
        assertEquals(String.join("\n", ALL) + "\n", titles(list));
        assertTrue(text, text.contains("Noodles\n2024-06-13\nBest hand-pulled noodles\n"
                + "The small place behind the market still pulls them by hand.\n"));
        assertEquals(server.url() + "/img/avatar3.png", image(row(list, "Best hand-pulled noodles"), R.id.img_avatar));
    }

    @Test
    public void pullRefreshesAndFooterLoadsTheNextPageUntilTheLast() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = homeList(main);
        waitFor(() -> shown(list).contains("No more data"));

        // Ten more topics make 16: a full first page and one topic on the second.
        postTopics("1", "Run 1", "Run 2", "Run 3", "Run 4", "Run 5", "Run 6", "Run 7", "Run 8", "Run 9", "Run 10");
        View refresh = main.findViewById(R.id.fragment_container).findViewById(R.id.refresh_layout);
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));

        // The refreshed page 1 is full; scrolling to its footer loads page 2, with the oldest topic.
        waitFor(() -> shown(list).contains("Run 10"));
        waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return shown(list).endsWith("Morning 5k by the river\nEasy pace, cool air, and the river path "
                    + "was empty at six.\nNo more data\n");
        });
        // Two headers, sixteen topics and the footer.
        assertEquals(19, list.getAdapter().getItemCount());
    }

    /** Once the third and last page is in, the footer's spinner, started for each page before it, stands still. */
    @Test
    public void footerSpinnerStopsAtTheLastPage() throws Exception {
        // Twenty-five more topics make 31: two full pages and one topic on the third.
        postTopics("1", IntStream.rangeClosed(1, 25).mapToObj(i -> "Run " + i).toArray(String[]::new));
        // Frames come only as the clock moves on, a millisecond a pass, so all three pages are in
        // while the first page's spin still runs.
        ShadowChoreographer.setPaused(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = homeList(main);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return shown(list).endsWith("No more data\n");
        });
        assertEquals(34, list.getAdapter().getItemCount());
        View icon = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.img_refresh_icon);
        float angle = icon.getRotation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(angle, icon.getRotation(), 0f);
    }

    /** Answered while Main was covered, the feed loads again when Main shows. */
    @Test
    public void feedLoadsAgainWhenItsAnswerCameWhileCovered() {
        ActivityController<MainActivity> main;
        synchronized (server) {
            main = Robolectric.buildActivity(MainActivity.class).setup();
            cover(main);
        }
        settle();
        uncover(main);
        RecyclerView list = homeList(main.get());
        waitFor(() -> titles(list).equals(String.join("\n", ALL) + "\n"));
    }

    /** Recreated (turned, or restored), Main keeps one page per tab, and a tab shows alone. */
    @Test
    public void recreatedMainKeepsOnePagePerTab() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        tap(main.get().findViewById(R.id.layout_nav_me));
        settle();
        main.recreate();
        settle();
        ViewGroup pages = (ViewGroup) main.get().findViewById(R.id.fragment_container);
        assertEquals(4, pages.getChildCount());
        assertEquals(1, shownPages(pages));
        tap(main.get().findViewById(R.id.layout_nav_me));
        settle();
        assertEquals(1, shownPages(pages));
        assertEquals(View.VISIBLE, pages.getChildAt(3).getVisibility());
    }

    private static int shownPages(ViewGroup pages) {
        int shown = 0;
        for (int i = 0; i < pages.getChildCount(); i++) {
            shown += pages.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return shown;
    }

    @Test
    public void filterShowsOnlyTopicsOfTheTickedTypes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = homeList(main);
        waitFor(() -> shown(list).contains("No more data"));

        main.findViewById(R.id.btn_filter).performClick();
        RecyclerView types = (RecyclerView) main.findViewById(R.id.fragment_right_menu).findViewById(R.id.recycler_view);
        waitFor(() -> shown(types).equals("Sport\nTravel\nFood\n"));
        row(types, "Travel").performClick();
        row(types, "Food").performClick();
        main.findViewById(R.id.tv_done).performClick();
        waitFor(() -> titles(list).equals("Night walk through the old town\nBest hand-pulled noodles\n"
                + "Trail notes: the ridge loop\n"));

        // Reopened, the drawer shows the ticks kept; clearing them all shows every topic again.
        main.findViewById(R.id.btn_filter).performClick();
        waitFor(() -> row(types, "Travel").isSelected() && row(types, "Food").isSelected()
                && !row(types, "Sport").isSelected());
        row(types, "Travel").performClick();
        row(types, "Food").performClick();
        main.findViewById(R.id.tv_done).performClick();
        waitFor(() -> titles(list).equals(String.join("\n", ALL) + "\n"));
    }
}
