package com.dorravio.sinovery.main.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.main.MainActivity;
import com.dorravio.sinovery.main.VMainJobTest;
import com.dorravio.sinovery.main.topic.TopicDetailsActivity;
import com.dorravio.sinovery.main.user.UserDetailsActivity;
import com.dorravio.sinovery.router.VNavRouter;
import com.dorravio.sinovery.sign.SignActivity;
import com.solbetro.develop.library.tools.utils.VMCryptoUtil;
import com.solbetro.develop.library.tools.utils.VMSPUtil;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Issue #15: the message overview on the Msg tab, push and system messages, and the push receivers.
 */
public class MsgTest extends VMainJobTest {

    private static final String RUN = "“Morning 5k by the river”";
    private static final String WEEKEND = "Weekend hiking meetup";
    private static final String WELCOME = "Welcome to the community";

    /** The overview shows the newest push and system message with their dots; deleting clears each kind. */
    @Test
    public void msgTabShowsLatestMessagesAndSwipeDeleteClearsThem() {
        ActivityController<MainActivity> main = signIn("alice@example.com", "alice123");
        View tab = showMsgTab(main.get());
        assertEquals(WEEKEND, text(tab, R.id.text_push_message));
        assertEquals("Dave liked your topic " + RUN, text(tab, R.id.text_sys_message));
        assertShown(true, tab, R.id.view_push_notify, R.id.view_sys_notify);
        assertTrue(tabDot(main.get()).isShown());

        tap(tab.findViewById(R.id.img_btn_push_delete));
        waitFor(() -> tab.findViewById(R.id.layout_push_msg).getVisibility() == View.GONE);
        tap(tab.findViewById(R.id.img_btn_sys_delete));
        waitFor(() -> tab.findViewById(R.id.layout_sys_msg).getVisibility() == View.GONE);
        assertShown(true, tab, R.id.layout_empty);
        assertFalse(tabDot(main.get()).isShown());

        // The server forgot them too: coming back reloads the same empty overview.
        cover(main);
        uncover(main);
        waitFor(() -> tab.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
        assertShown(false, tab, R.id.layout_push_msg, R.id.layout_sys_msg);
    }

    /** A dot marks a message not yet read; reading it on its page clears its dot and then the tab's. */
    @Test
    public void dotsStayUntilTheMessagesAreRead() {
        ActivityController<MainActivity> main = signIn("alice@example.com", "alice123");
        View tab = showMsgTab(main.get());
        View dot = tabDot(main.get());

        tap(tab.findViewById(R.id.layout_sys_msg_click));
        cover(main);
        waitForRow(screen(next(SysMsgActivity.class)), "Bob commented");
        uncover(main);
        waitFor(() -> tab.findViewById(R.id.view_sys_notify).getVisibility() == View.GONE);
        assertShown(true, tab, R.id.view_push_notify);
        assertTrue(dot.isShown());

        tap(tab.findViewById(R.id.layout_push_msg_click));
        cover(main);
        tap(waitForRow(screen(next(PushMsgActivity.class)), WEEKEND));
        View details = screen(next(PushMsgDetailsActivity.class));
        waitFor(() -> WEEKEND.equals(text(details, R.id.text_title_bar)));
        uncover(main);
        waitFor(() -> tab.findViewById(R.id.view_push_notify).getVisibility() == View.GONE);
        assertFalse(dot.isShown());
    }

    /** Push messages: the list, one opened to its HTML, then several ticked in edit mode and deleted. */
    @Test
    public void pushMessagesOpenAndDeleteSeveral() {
        ActivityController<MainActivity> main = signIn("alice@example.com", "alice123");
        tap(showMsgTab(main.get()).findViewById(R.id.layout_push_msg_click));
        cover(main);
        ActivityController<PushMsgActivity> list = open(PushMsgActivity.class);
        View screen = screen(list.get());
        waitForRow(screen, WEEKEND);
        assertNotNull(row(screen, WELCOME));

        tap(row(screen, WELCOME));
        cover(list);
        PushMsgDetailsActivity details = next(PushMsgDetailsActivity.class);
        waitFor(() -> WELCOME.equals(text(screen(details), R.id.text_title_bar)));
        String html = shadowOf((WebView) details.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h3>Welcome</h3>"));
        uncover(list);

        // In edit mode a tap ticks a row (a second tap unticks it) instead of opening it.
        tap(screen.findViewById(R.id.btn_edit));
        tap(row(screen, WEEKEND));
        tap(row(screen, WEEKEND));
        tap(row(screen, WELCOME));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // Bound again, as when scrolled off and back, the rows keep their ticks.
        list(screen).getAdapter().notifyDataSetChanged();
        assertTrue(row(screen, WELCOME).findViewById(R.id.img_checkbox).isSelected());
        assertFalse(row(screen, WEEKEND).findViewById(R.id.img_checkbox).isSelected());
        tap(screen.findViewById(R.id.btn_delete));
        waitFor(() -> "Deleted".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> row(screen, WELCOME) == null);
        assertNotNull(row(screen, WEEKEND));
    }

    /** Another user's comment, follow, like and reply each give a row; rows open the topic or the user. */
    @Test
    public void sysMessagesTellEachKindOpenTopicOrUserAndSwipeDelete() {
        View alices = openSysMsgs("alice@example.com", "alice123");
        View liked = waitForRow(alices, "Dave liked your topic " + RUN);
        assertNotNull(row(alices, "Carol followed you"));
        assertNotNull(row(alices, "Bob commented on your topic " + RUN));
        assertShown(true, liked, R.id.view_dot_msg);

        tap(liked.findViewById(R.id.layout_item));
        assertEquals(1, VNavRouter.getParcelableExtra(next(TopicDetailsActivity.class)).what);
        tap(row(alices, "Carol followed you").findViewById(R.id.layout_item));
        assertEquals(3, VNavRouter.getParcelableExtra(next(UserDetailsActivity.class)).what);

        tap(row(alices, "Bob commented").findViewById(R.id.img_btn_delete));
        waitFor(() -> "Deleted".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> row(alices, "Bob commented") == null);
        assertNotNull(row(alices, "Carol commented on your topic " + RUN));

        // The seed's reply of Alice to Bob's comment is Bob's.
        waitForRow(openSysMsgs("0412345678", "bob12345"), "Alice replied to your comment on " + RUN);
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
        waitFor(() -> "Dave commented on your topic “Trail notes: the ridge loop”"
                .equals(text(tab, R.id.text_sys_message)));
    }

    /** Signed out, the Msg tab asks to sign in instead of opening, its refresh ends, and push is stopped. */
    @Test
    public void signedOutMsgTabAsksToSignIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        View msgPage = ((ViewGroup) main.findViewById(R.id.fragment_container)).getChildAt(2);
        assertEquals(View.GONE, ((ViewGroup) msgPage.findViewById(R.id.refresh_layout)).getChildAt(0).getVisibility());
        tap(main.findViewById(R.id.layout_nav_msg));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Please sign in first"));
        assertFalse(main.findViewById(R.id.img_msg).isSelected());
        assertFalse(JPushInterface.deliverMessage(main, "while signed out"));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        next(SignActivity.class);
    }

    // ------------------------------------------------------------------ helpers

    /** Taps the Msg tab and waits until all its loads are answered; returns the tab's view. */
    private static View showMsgTab(MainActivity main) {
        tap(main.findViewById(R.id.layout_nav_msg));
        View tab = main.findViewById(R.id.layout_push_msg).getRootView();
        waitFor(() -> text(tab, R.id.text_push_message).length() > 0);
        settle();
        return tab;
    }

    /** Signs in and opens the system messages from the overview; returns their screen. */
    private static View openSysMsgs(String account, String password) {
        tap(showMsgTab(signIn(account, password).get()).findViewById(R.id.layout_sys_msg_click));
        return screen(next(SysMsgActivity.class));
    }

    /** The red dot on the Msg tab (rows of other tabs have their own view_dot_msg). */
    private static View tabDot(MainActivity main) {
        return ((View) main.findViewById(R.id.layout_nav_msg).getParent()).findViewById(R.id.view_dot_msg);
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
