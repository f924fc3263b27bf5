package com.dorravio.sinovery.main.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.VJobTest;
import com.dorravio.sinovery.main.MainActivity;
import com.dorravio.sinovery.main.topic.TopicDetailsActivity;
import com.dorravio.sinovery.main.user.UserDetailsActivity;
import com.dorravio.sinovery.network.MsgAPI;
import com.dorravio.sinovery.network.NetAPI;
import com.dorravio.sinovery.router.VNavRouter;
import com.dorravio.sinovery.sign.SignActivity;
import com.solbetro.develop.library.tools.utils.VMCryptoUtil;
import com.solbetro.develop.library.tools.utils.VMSPUtil;

import cn.jpush.android.api.JPushInterface;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Jobs of #15: the message overview on the Msg tab, push and system messages, and the push receivers.
 */
public class MsgTest extends VJobTest {

    // Retrofit answers on the main looper, as on a device, only where it sees Android's VM; else on
    // its own threads, where an answer can beat the screen's EventBus registration. (For VJobTest.)
    static {
        System.setProperty("java.vm.name", "Dalvik");
    }

    private static final String TOPIC_1 = "“Morning 5k by the river”";

    /** The overview shows the newest push and system message with their dots; deleting clears each kind. */
    @Test
    public void msgTabShowsLatestMessagesAndSwipeDeleteClearsThem() {
        ActivityController<MainActivity> main = signIn("alice@example.com", "alice123");
        View tab = showMsgTab(main.get());
        assertEquals("Weekend hiking meetup", text(tab, R.id.text_push_message));
        assertEquals("Dave liked your topic " + TOPIC_1, text(tab, R.id.text_sys_message));
        assertShown(true, tab, R.id.view_push_notify, R.id.view_sys_notify);
        assertTrue(tabDot(main.get()).isShown());

        tab.findViewById(R.id.img_btn_push_delete).performClick();
        waitFor(() -> tab.findViewById(R.id.layout_push_msg).getVisibility() == View.GONE);
        tab.findViewById(R.id.img_btn_sys_delete).performClick();
        waitFor(() -> tab.findViewById(R.id.layout_sys_msg).getVisibility() == View.GONE);
        assertShown(true, tab, R.id.layout_empty);
        assertFalse(tabDot(main.get()).isShown());

        // The server forgot them too: coming back reloads the same empty overview.
        main.pause().resume();
        waitFor(() -> tab.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
        assertShown(false, tab, R.id.layout_push_msg, R.id.layout_sys_msg);
    }

    /** A dot marks a message not yet read; reading it on its page clears its dot and then the tab's. */
    @Test
    public void dotsStayUntilTheMessagesAreRead() {
        ActivityController<MainActivity> main = signIn("alice@example.com", "alice123");
        View tab = showMsgTab(main.get());
        View dot = tabDot(main.get());

        tab.findViewById(R.id.layout_sys_msg_click).performClick();
        main.pause();
        SysMsgActivity sys = next(SysMsgActivity.class);
        waitFor(() -> ((RecyclerView) sys.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 7);
        main.resume();
        waitFor(() -> tab.findViewById(R.id.view_sys_notify).getVisibility() == View.GONE);
        assertShown(true, tab, R.id.view_push_notify);
        assertTrue(dot.isShown());

        tab.findViewById(R.id.layout_push_msg_click).performClick();
        main.pause();
        PushMsgActivity list = next(PushMsgActivity.class);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        row(rows, 0).performClick();
        PushMsgDetailsActivity details = next(PushMsgDetailsActivity.class);
        waitFor(() -> "Weekend hiking meetup".equals(text(details.getWindow().getDecorView(), R.id.text_title_bar)));
        main.resume();
        waitFor(() -> tab.findViewById(R.id.view_push_notify).getVisibility() == View.GONE);
        assertFalse(dot.isShown());
    }

    /** Push messages list, open one to its HTML, then tick several in edit mode and delete them. */
    @Test
    public void pushMessagesOpenAndDeleteSeveral() {
        ActivityController<MainActivity> main = signIn("alice@example.com", "alice123");
        showMsgTab(main.get()).findViewById(R.id.layout_push_msg_click).performClick();
        PushMsgActivity list = next(PushMsgActivity.class);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        String shown = texts(row(rows, 0)) + texts(row(rows, 1));
        assertTrue(shown, shown.contains("Weekend hiking meetup\n") && shown.contains("Welcome to the community\n"));

        row(rows, 1).performClick();
        PushMsgDetailsActivity details = next(PushMsgDetailsActivity.class);
        waitFor(() -> "Welcome to the community".equals(text(details.getWindow().getDecorView(), R.id.text_title_bar)));
        String html = shadowOf((WebView) details.findViewById(R.id.web_view))
                .getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h3>Welcome</h3>"));

        // In edit mode a tap ticks a row (a second tap unticks it) instead of opening it.
        list.findViewById(R.id.btn_edit).performClick();
        row(rows, 0).performClick();
        row(rows, 0).performClick();
        row(rows, 1).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes one tap at a time
        list.findViewById(R.id.btn_delete).performClick();
        waitFor(() -> "Deleted".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        assertTrue(texts(row(rows, 0)).contains("Weekend hiking meetup\n"));
    }

    /** Another user's comment, follow, like and reply each give a row; rows open the topic or the user. */
    @Test
    public void sysMessagesTellEachKindOpenTopicOrUserAndSwipeDelete() {
        RecyclerView rows = openSysMsgs("alice@example.com", "alice123", 6);
        assertEquals("Dave liked your topic " + TOPIC_1 + "\n", subhead(rows, 0));
        assertEquals("Carol followed you\n", subhead(rows, 2));
        assertEquals("Bob commented on your topic " + TOPIC_1 + "\n", subhead(rows, 5));
        assertShown(true, row(rows, 0), R.id.view_dot_msg);

        row(rows, 0).findViewById(R.id.layout_item).performClick();
        assertEquals(1, VNavRouter.getParcelableExtra(next(TopicDetailsActivity.class)).what);
        row(rows, 2).findViewById(R.id.layout_item).performClick();
        assertEquals(3, VNavRouter.getParcelableExtra(next(UserDetailsActivity.class)).what);

        row(rows, 5).findViewById(R.id.img_btn_delete).performClick();
        waitFor(() -> "Deleted".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> rows.getAdapter().getItemCount() == 6);
        assertEquals("Carol commented on your topic " + TOPIC_1 + "\n", subhead(rows, 4));

        // The seed's reply of Alice to Bob's comment is Bob's.
        RecyclerView bobs = openSysMsgs("0412345678", "bob12345", 3);
        assertEquals("Alice replied to your comment on " + TOPIC_1 + "\n", subhead(bobs, 1));
    }

    /** A sign-in stores its tag and alias results; a message pushed then reloads the shown Msg tab. */
    @Test
    public void pushedMessageReloadsShownMsgTabAndSignInStoresTagsAndAlias() throws Exception {
        ActivityController<MainActivity> main = signIn("alice@example.com", "alice123");
        waitFor(() -> (boolean) VMSPUtil.get("isSetTags", false) && (boolean) VMSPUtil.get("isSetAlias", false));
        View tab = showMsgTab(main.get());

        // Dave comments on Alice's topic from his own phone, and the server pushes to Alice's.
        otherPhone("dave@example.com", "dave1234", "comment/addComment.do", "topicId=3&comment=Lovely+loop");
        assertTrue(JPushInterface.deliverMessage(RuntimeEnvironment.getApplication(), "new comment"));
        waitFor(() -> ("Dave commented on your topic “Trail notes: the ridge loop”")
                .equals(text(tab, R.id.text_sys_message)));
    }

    /** Signed out, the Msg tab asks to sign in instead of opening, and push is stopped. */
    @Test
    public void signedOutMsgTabAsksToSignIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_nav_msg).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Please sign in first"));
        assertFalse(main.findViewById(R.id.img_msg).isSelected());
        assertFalse(JPushInterface.deliverMessage(main, "while signed out"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        next(SignActivity.class);
    }

    // ------------------------------------------------------------------ helpers

    /** Signs in on the sign-in screen and opens the main screen that it starts. */
    private static ActivityController<MainActivity> signIn(String account, String password) {
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        ((EditText) sign.findViewById(R.id.edit_account)).setText(account);
        ((EditText) sign.findViewById(R.id.edit_password)).setText(password);
        sign.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Taps the Msg tab and waits until all its loads are answered; returns the tab's view. */
    private static View showMsgTab(MainActivity main) {
        main.findViewById(R.id.layout_nav_msg).performClick();
        View tab = main.findViewById(R.id.layout_push_msg).getRootView();
        waitFor(() -> text(tab, R.id.text_push_message).length() > 0);
        Dispatcher calls = ((OkHttpClient) ((Retrofit) field(NetAPI.class, "retrofit", MsgAPI.getInstance()))
                .callFactory()).dispatcher();
        waitFor(() -> calls.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        return tab;
    }

    private static Object field(Class<?> type, String name, Object owner) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The red dot on the Msg tab (rows of other tabs have their own view_dot_msg). */
    private static View tabDot(MainActivity main) {
        return ((View) main.findViewById(R.id.layout_nav_msg).getParent()).findViewById(R.id.view_dot_msg);
    }

    /** Signs in and opens the system messages from the overview; returns their list once loaded. */
    private static RecyclerView openSysMsgs(String account, String password, int count) {
        showMsgTab(signIn(account, password).get()).findViewById(R.id.layout_sys_msg_click).performClick();
        RecyclerView rows = next(SysMsgActivity.class).findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter().getItemCount() == count + 1);
        return rows;
    }

    /** Another user's phone: signs in to the server and makes one request as that user. */
    private static void otherPhone(String account, String password, String path, String form) throws Exception {
        String md5 = VMCryptoUtil.cryptoStr2MD5(password);
        String token = new JSONObject(post("login.do", "loginType=0&account=" + account + "&password=" + md5))
                .getJSONObject("data").getString("token");
        assertEquals(0, new JSONObject(post(path, form + "&token=" + token)).getInt("code"));
    }

    private static String post(String path, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server.url() + "/VERY/" + path).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(http.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /** The row at a position, laid out. */
    private static View row(RecyclerView rows, int position) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String subhead(RecyclerView rows, int position) {
        return texts(row(rows, position).findViewById(R.id.text_subhead));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void assertShown(boolean shown, View root, int... ids) {
        for (int id : ids) {
            assertEquals(root.getResources().getResourceEntryName(id), shown,
                    root.findViewById(id).getVisibility() == View.VISIBLE);
        }
    }
}
