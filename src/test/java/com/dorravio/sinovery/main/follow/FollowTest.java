package com.dorravio.sinovery.main.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.main.MainActivity;
import com.dorravio.sinovery.main.VFeedJobTest;
import com.dorravio.sinovery.main.topic.TopicDetailsActivity;
import com.dorravio.sinovery.network.HomeAPI;
import com.dorravio.sinovery.network.UserAPI;
import com.dorravio.sinovery.sign.SignActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;

public class FollowTest extends VFeedJobTest {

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

    /**
     * The Follow tab's first load, answered while Main was covered, is made again on return; a
     * refresh whose followed users are answered first ends with its page, so scrolling to the end
     * loads the next page and not the same one again.
     */
    @Test
    public void followTabLoadsAgainAfterCoverAndItsPagesComeOnce() throws Exception {
        // 27 more topics in Running, which Alice follows, make 31: two full pages and one more.
        String[] runs = new String[27];
        for (int i = 0; i < runs.length; i++) {
            runs[i] = "Run " + (i + 1);
        }
        postTopics("1", runs);
        ActivityController<MainActivity> main = signIn("alice@example.com", "alice123");
        // While the test holds the server, it answers nothing.
        synchronized (server) {
            tap(main.get().findViewById(R.id.layout_nav_follow));
            shadowOf(Looper.getMainLooper()).idle();
            cover(main);
        }
        settle();
        uncover(main);
        View follow = tab(main.get(), 1);
        waitForRow(follow, "Run 27");
        settle();

        // Refreshed, the tab asks for its followed users and its first page; the topics are slow to
        // come, and the list is scrolled to its end once the followed users' answer is handled.
        Dispatcher topicCalls = client(HomeAPI.getInstance()).dispatcher();
        Dispatcher userCalls = client(UserAPI.getInstance()).dispatcher();
        int maxCalls = topicCalls.getMaxRequests();
        RecyclerView list = list(follow);
        try (ServerSocket silent = new ServerSocket(0)) {
            // A call that is never answered takes the only place the topics' client has for calls.
            topicCalls.setMaxRequests(1);
            client(HomeAPI.getInstance()).newCall(new Request.Builder()
                    .url("http://127.0.0.1:" + silent.getLocalPort()).build()).enqueue(new Callback() {
                        @Override public void onFailure(Call call, IOException e) {
                        }

                        @Override public void onResponse(Call call, Response response) {
                        }
                    });
            AtomicBoolean usersAnswered = new AtomicBoolean();
            userCalls.setIdleCallback(() -> usersAnswered.set(true));
            tap(main.get().findViewById(R.id.layout_nav_home));
            tap(main.get().findViewById(R.id.layout_nav_follow));
            waitFor(usersAnswered::get);
            shadowOf(Looper.getMainLooper()).idle();
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            list(follow);
            shadowOf(Looper.getMainLooper()).idle();
            // The topics' client then answers its calls one by one, in the order they were made.
            silent.close();
            settle();
        } finally {
            topicCalls.setMaxRequests(maxCalls);
            userCalls.setIdleCallback(null);
        }
        settle();
        waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return shown(list).endsWith("No more data\n");
        });
        settle();
        // The users' header, 31 topics and the footer.
        assertEquals(33, list.getAdapter().getItemCount());
    }

    /**
     * The lists of "My follows" and of the followed users, answered while covered, load again on
     * return; recreated, the followed users screen keeps one list.
     */
    @Test
    public void myFollowListsLoadAgainAfterCoverAndRecreation() {
        ActivityController<MainActivity> main = signIn("0412345678", "bob12345");
        tap(main.get().findViewById(R.id.layout_nav_me));
        tap(tab(main.get(), 3).findViewById(R.id.item_follow));
        cover(main);
        ActivityController<MYFollowActivity> mine = answeredWhileCovered(MYFollowActivity.class);
        View lists = mine.get().findViewById(R.id.fragment_container);
        waitForRow(lists, "Morning 5k by the river");
        synchronized (server) {
            ((TabLayout) mine.get().findViewById(R.id.tab_layout)).getTabAt(1).select();
            shadowOf(Looper.getMainLooper()).idle();
            cover(mine);
        }
        settle();
        uncover(mine);
        waitForRow(lists, "Football");
        mine.pause().stop().destroy();

        uncover(main);
        tap(main.get().findViewById(R.id.layout_nav_follow));
        View follow = tab(main.get(), 1);
        waitForRow(follow, "Who plays on Saturday?");
        tap(follow.findViewById(R.id.btn_more));
        cover(main);
        ActivityController<MYFollowUsersActivity> users = answeredWhileCovered(MYFollowUsersActivity.class);
        waitForRow(screen(users.get()), "Alice");
        users.recreate();
        settle();
        assertEquals(1, ((ViewGroup) users.get().findViewById(R.id.fragment_container)).getChildCount());
        waitForRow(screen(users.get()), "Alice");
    }

    /** Opens the screen the app started last; the server answers its first load only once it is covered. */
    private static <T extends Activity> ActivityController<T> answeredWhileCovered(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen;
        synchronized (server) {
            screen = Robolectric.buildActivity(type, intent).setup();
            cover(screen);
        }
        settle();
        uncover(screen);
        return screen;
    }

    /** The HTTP client of one of the app's API classes. */
    private static OkHttpClient client(Object api) {
        return (OkHttpClient) ((Retrofit) ReflectionHelpers.getField(api, "retrofit")).callFactory();
    }

    /** The view of a Main tab, by its index. */
    private static View tab(MainActivity main, int index) {
        return ((ViewGroup) main.findViewById(R.id.fragment_container)).getChildAt(index);
    }
}
