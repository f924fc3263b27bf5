package com.dorravio.sinovery.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.VJobTest;
import com.dorravio.sinovery.sign.SignActivity;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * What the feed and follow job tests share: signing in on the sign-in screen, laying lists out,
 * finding rows by their text, and topics posted straight to the stand-in by another client.
 */
public abstract class VFeedJobTest extends VJobTest {

    /** Signs in on the sign-in screen and returns the main screen that the app opens then. */
    protected static MainActivity signIn(String account, String password) {
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        ((EditText) sign.findViewById(R.id.edit_account)).setText(account);
        ((EditText) sign.findViewById(R.id.edit_password)).setText(password);
        sign.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next(MainActivity.class);
    }

    /** The Home tab's topic list (the drawer holds another recycler_view). */
    protected static RecyclerView homeList(MainActivity main) {
        ViewGroup container = (ViewGroup) main.findViewById(R.id.fragment_container);
        return (RecyclerView) container.getChildAt(0).findViewById(R.id.recycler_view);
    }

    /** Lays the list out tall enough to bind every row, footer included, and gives its texts. */
    protected static String shown(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 40000);
        return texts(list);
    }

    /** The first row of the list that shows the text. */
    protected static View row(RecyclerView list, String text) {
        String all = shown(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text + " in\n" + all);
    }

    /** Taps a row's follow button and waits until the button, first in the row, shows the label. */
    protected static void toggleFollow(RecyclerView list, String text, String label) {
        row(list, text).findViewById(R.id.btn_follow).performClick();
        waitFor(() -> texts(row(list, text)).startsWith(label + "\n"));
    }

    /** The message of the dialog shown last, after checking that it shows. */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(true, dialog.isShowing());
        return texts(dialog.findViewById(R.id.text_message)).trim();
    }

    /** The path an image view was last given to load. */
    protected static String image(View view, int id) {
        return (String) view.findViewById(id).getTag();
    }

    /** Posts topics as Alice straight to the stand-in, as another client would. */
    protected static void postTopics(String channelId, String... titles) throws IOException {
        String token = JsonParser.parseString(post("login.do", "loginType=0&account=13800000001"
                + "&password=7abdccbea8473767e91378e37850d296")).getAsJsonObject()
                .getAsJsonObject("data").get("token").getAsString();
        for (String title : titles) {
            post("topic/addTopic.do", "token=" + token + "&channelId=" + channelId + "&title="
                    + URLEncoder.encode(title, "UTF-8") + "&text=More+to+read.");
        }
    }

    private static String post(String path, String form) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(server.url() + "/VERY/" + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
