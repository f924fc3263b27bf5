/*
 * Tests the later-launch splash: the startup image with its counting Skip button, a tap on the
 * image that opens its link, the fall-through to Main when there is no image or no server, and
 * deep links routed to a topic, a channel or Main. A @Before marks the guide as seen, so every
 * test starts past it. The helpers build the splash with or without a VIEW intent, and they check
 * for started activities only after draining the main looper.
 */
package com.dorravio.sinovery.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.VJobTest;
import com.dorravio.sinovery.main.MainActivity;
import com.dorravio.sinovery.main.channel.ChannelDetailsActivity;
import com.dorravio.sinovery.main.topic.TopicDetailsActivity;
import com.dorravio.sinovery.webview.WebActivity;
import com.google.gson.JsonObject;
import com.solbetro.develop.library.tools.utils.VMSPUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import verystub.VeryStubServer;

public class SplashTest extends VJobTest {

    /** A later launch: the guide has been seen. */
    @Before
    public void guideSeen() {
        VMSPUtil.put("isFirstRun", false);
    }

    private static SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static SplashActivity openLink(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private static boolean started() {
        // Draining pending main-looper work first means an activity start posted by the splash is
        // recorded before the peek, and peeking leaves it queued for next() to take.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }

    /** Waits until the splash shows the startup image with its counting Skip button. */
    private static View showsImage(SplashActivity splash) {
        ImageView image = splash.findViewById(R.id.img_splash_ads);
        waitFor(() -> image.getDrawable() != null);
        View skip = splash.findViewById(R.id.btn_skip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        return skip;
    }

    /** The count runs down on Skip; its end opening Main is LaunchTest's later launch. */
    @Test
    public void startupImageCountsDownAndSkipOpensMain() {
        SplashActivity splash = launch();
        View skip = showsImage(splash);
        assertEquals("Skip 5s", texts(skip).trim());
        // One second of looper time takes the label from 5s to 4s, and nothing has started yet
        // because the count has not ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Skip 4s", texts(skip).trim());
        assertTrue(!started());
        skip.performClick();
        next(MainActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void tappedStartupImageOpensItsLinkThenMain() {
        SplashActivity splash = launch();
        showsImage(splash);
        splash.findViewById(R.id.img_splash_ads).performClick();
        WebActivity web = next(WebActivity.class);
        ViewGroup container = web.findViewById(R.id.web_view_container);
        WebView page = (WebView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        assertEquals(server.url() + "/img/startup.png", shadowOf(page).getLastLoadedUrl());
        web.findViewById(R.id.btn_back).performClick();
        next(MainActivity.class);
        assertTrue(web.isFinishing());
        // Six seconds runs past the five-second count, and the check is that the splash's timer
        // does not start Main a second time after the image tap has already led there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue("the count goes on to no second Main", !started());
    }

    @Test
    public void withoutImageOrServerMainOpensAtOnce() throws Exception {
        // The stand-in's state: no startup image set.
        Field field = server.getClass().getDeclaredField("startup");
        field.setAccessible(true);
        ((JsonObject) field.get(server)).remove("appStartupImg");
        // With the image key removed, the splash goes straight to Main and Skip stays GONE.
        SplashActivity splash = launch();
        waitFor(SplashTest::started);
        next(MainActivity.class);
        assertEquals(View.GONE, splash.findViewById(R.id.btn_skip).getVisibility());

        // The port is kept so that the finally block restarts the server on the same port, even
        // when an assertion in between fails.
        int port = server.port();
        server.stop();
        try {
            // With the server stopped, the splash gets no startup data and still reaches Main with
            // Skip hidden.
            splash = launch();
            waitFor(SplashTest::started);
            next(MainActivity.class);
            assertEquals(View.GONE, splash.findViewById(R.id.btn_skip).getVisibility());
        } finally {
            server = VeryStubServer.start(port);
        }
    }

    @Test
    public void topicLinkOpensMainThenTheTopic() {
        // A topic link starts the topic details first and Main after it, and the topic then shows
        // its title from the server.
        openLink("sinovery://topic?topicId=1");
        TopicDetailsActivity topic = next(TopicDetailsActivity.class);
        next(MainActivity.class);
        waitFor(() -> texts(topic.getWindow().getDecorView()).contains("Morning 5k by the river"));
    }

    @Test
    public void channelLinkOpensTheChannelAndOtherLinksMain() {
        openLink("sinovery://channel?channelId=3");
        ChannelDetailsActivity channel = next(ChannelDetailsActivity.class);
        next(MainActivity.class);
        waitFor(() -> texts(channel.getWindow().getDecorView()).contains("Trails, gear and trip reports."));

        // Each of these links (an unknown host, a topic link with no topicId and a channel link
        // with an empty channelId) must start Main and nothing else. The loop drains every started
        // intent and fails on any intent that is not Main.
        for (String link : new String[]{"sinovery://promo?id=2", "sinovery://topic", "sinovery://channel?channelId="}) {
            openLink(link);
            Intent intent;
            int mains = 0;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                assertEquals(link, MainActivity.class.getName(), intent.getComponent().getClassName());
                mains++;
            }
            assertTrue(link, mains > 0);
        }
    }
}
