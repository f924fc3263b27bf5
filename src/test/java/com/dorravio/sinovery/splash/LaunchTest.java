/*
 * Drives a first and a later launch through the splash in one test, so the state the first launch
 * leaves (the guide having been seen) decides what the second launch shows. Each step asserts or
 * waits on the activity that the previous tap or timer started.
 */
package com.dorravio.sinovery.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.VJobTest;
import com.dorravio.sinovery.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class LaunchTest extends VJobTest {

    /** First launch: the guide's four pages, Enter on the last, then Main with the feed; a later launch shows the startup image, then Main. */
    @Test
    public void firstLaunchGuidesThenLaterLaunchShowsStartupImage() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        GuideActivity guide = next(GuideActivity.class);
        ViewPager pager = guide.findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        View enter = guide.findViewById(R.id.btn_go);
        // Index 3 is the last of the four pages, and the Enter button is checked as visible only
        // once the pager sits there.
        pager.setCurrentItem(3);
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        MainActivity main = next(MainActivity.class);
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("Shoes for long runs?"));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View skip = splash.findViewById(R.id.btn_skip);
        waitFor(() -> skip.getVisibility() == View.VISIBLE);
        // Idling the main looper for six seconds lets the five-second count run out, so the splash
        // starts Main on its own rather than through Skip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        next(MainActivity.class);
        assertTrue(splash.isFinishing());
    }
}
