// The README's start, not a test: the server stand-in on 127.0.0.1, then the app on Robolectric from its
// launcher, printing what each screen shows. Type n to tap item [n], "n text" to type into it, b for back, q to quit.
package com.dorravio.sinovery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import verystub.VeryStubServer;

@RunWith(RobolectricTestRunner.class)
public class Start {

    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        VeryStubServer server = VeryStubServer.start(0);
        System.setProperty("sinovery.server", server.url());
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        List<View> items = show();
        for (String line; !screens.isEmpty() && (line = in.readLine()) != null && !line.equals("q"); items = show()) {
            String[] cmd = line.trim().split(" ", 2);
            if (cmd[0].equals("b")) {
                screens.peek().get().onBackPressed();
            } else if (cmd[0].matches("\\d+") && Integer.parseInt(cmd[0]) < items.size()) {
                View view = items.get(Integer.parseInt(cmd[0]));
                if (cmd.length > 1 && view instanceof EditText) ((EditText) view).setText(cmd[1]);
                else view.performClick();
            }
        }
        server.stop();
    }

    /** Lets the app run a while (the server answers on real threads), following the screens it opens and closes. */
    private List<View> show() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) open(next);
            for (ActivityController<? extends Activity> c : new ArrayList<>(screens)) {
                if (!c.get().isFinishing()) continue;
                boolean top = c == screens.peek();
                screens.remove(c);
                c.pause().stop().destroy();
                if (top && !screens.isEmpty()) screens.peek().start().resume();
            }
        }
        List<View> items = new ArrayList<>();
        if (screens.isEmpty()) return items;
        System.out.println("== " + screens.peek().get().getClass().getSimpleName());
        print(screens.peek().get().getWindow().getDecorView(), items);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog");
            print(dialog.getWindow().getDecorView(), items);
        }
        System.out.print("> ");
        return items;
    }

    private void open(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            System.out.println("(hands " + intent.getAction() + " to another app)");
            return;
        }
        if (!screens.isEmpty()) screens.peek().pause().stop();
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        screens.push(Robolectric.buildActivity(cls, intent).setup());
    }

    /** Texts and loaded images as they are shown; tappable and editable views get a number. */
    private void print(View view, List<View> items) {
        if (!view.isShown()) return;
        String text = view instanceof TextView ? ((TextView) view).getText().toString().trim() : "";
        if (view instanceof EditText && text.isEmpty()) text = "(" + ((EditText) view).getHint() + ")";
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            text = "[image " + ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getWidth() + "px]";
        }
        if (view.isClickable() && view.isEnabled()) {
            if (text.isEmpty() && view.getId() >>> 24 == 0x7f) text = view.getResources().getResourceEntryName(view.getId());
            System.out.println("[" + items.size() + "] " + text.replace('\n', ' '));
            items.add(view);
        } else if (!text.isEmpty()) {
            System.out.println("    " + text.replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), items);
        }
    }
}
