package com.dorravio.sinovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorravio.sinovery.imageloader.VImageLoader;
import com.dorravio.sinovery.network.ChannelAPI;
import com.dorravio.sinovery.network.HomeAPI;
import com.dorravio.sinovery.network.MsgAPI;
import com.dorravio.sinovery.network.NetAPI;
import com.dorravio.sinovery.network.SearchAPI;
import com.dorravio.sinovery.network.SignAPI;
import com.dorravio.sinovery.network.TopicAPI;
import com.dorravio.sinovery.network.UserAPI;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import verystub.VeryStubServer;

/**
 * Base of the job tests: the server stand-in on 127.0.0.1, the app pointed at it through the
 * sinovery.server setting, screens opened from the intents the app starts, and waits on the main
 * looper until the server's answer is on screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class VJobTest {

    protected static VeryStubServer server;

    /** Each test gets the stand-in's seed state afresh, on the port the app was first pointed at. */
    @Before
    public void startServer() throws Exception {
        int port = 0;
        if (server != null) {
            port = server.port();
            server.stop();
        }
        server = VeryStubServer.start(port);
        System.setProperty("sinovery.server", server.url());
    }

    /**
     * Runs what the test left queued (ButterKnife re-enables clicks app-wide from the looper) and
     * what is still on its way to the app, and keeps screens left open by one test from hearing the
     * next test's events.
     */
    @After
    public void dropSubscribers() throws Exception {
        settle();
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
        NetAPI.setToken(null);
    }

    /** Idles the main looper until the condition holds, for ten seconds at most. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Idles the main looper until no call to the server, image load or background task of the app
     * is on its way, so that every answer a screen asked for has been handled.
     */
    protected static void settle() {
        waitFor(() -> pending() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Calls of the app's API clients (each API class builds its own), image loads and AsyncTasks not yet done. */
    private static long pending() {
        long count = unfinished(ReflectionHelpers.getStaticField(VImageLoader.class, "executor"))
                + unfinished(AsyncTask.THREAD_POOL_EXECUTOR);
        for (Class<?> api : new Class<?>[] {NetAPI.class, ChannelAPI.class, HomeAPI.class, MsgAPI.class,
                SearchAPI.class, SignAPI.class, TopicAPI.class, UserAPI.class}) {
            Object instance = ReflectionHelpers.getStaticField(api, "instance");
            if (instance != null) {
                Retrofit retrofit = ReflectionHelpers.getField(instance, "retrofit");
                Dispatcher calls = ((OkHttpClient) retrofit.callFactory()).dispatcher();
                count += calls.runningCallsCount() + calls.queuedCallsCount();
            }
        }
        return count;
    }

    /** Tasks of a pool that are queued or running; a task posts its result before it counts as done. */
    private static long unfinished(Object executor) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
        return pool.getTaskCount() - pool.getCompletedTaskCount();
    }

    /** Opens the screen that the app started last, which must be of the given class. */
    protected static <T extends Activity> T next(Class<T> type) {
        return open(type).get();
    }

    /** As next(), keeping the screen's controller to cover and uncover it; what the screen asked for is handled. */
    protected static <T extends Activity> ActivityController<T> open(Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started, expected " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        settle();
        return screen;
    }

    /** Every shown text of a view tree, one per line. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
