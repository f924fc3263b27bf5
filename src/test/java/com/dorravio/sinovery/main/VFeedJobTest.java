package com.dorravio.sinovery.main;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dorravio.sinovery.R;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * What the feed and follow job tests share besides VMainJobTest's: Home's list, a row's follow
 * button, the dialog shown, the image a view loads, and topics posted by another client.
 */
public abstract class VFeedJobTest extends VMainJobTest {

    /** The Home tab's topic list (the drawer holds another recycler_view). */
    protected static RecyclerView homeList(MainActivity main) {
        ViewGroup container = (ViewGroup) main.findViewById(R.id.fragment_container);
        return (RecyclerView) container.getChildAt(0).findViewById(R.id.recycler_view);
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
