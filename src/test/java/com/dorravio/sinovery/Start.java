// The README's start, not a test: the server stand-in on 127.0.0.1, then the app on Robolectric from its
// launcher, playing the device: it draws the top screen, shows a keyboard while the app asks for one, hands
// results back and has a few pictures in DCIM. It prints what each screen shows, with toasts, the dialog of
// that screen, web pages' addresses or HTML, and what is handed to other apps. Type n to tap item [n],
// "n text" to type into it, b for back, launch for a later launch, "open URI" for a link, "push TEXT" for a
// push message, an empty line to let time pass, q to quit.
package com.dorravio.sinovery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import verystub.VeryStubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class Start {

    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private final Display display = ShadowDisplay.getDefaultDisplay();
    private final int height = display.getHeight();
    private boolean keyboard;
    private int toasts;

    @Test
    public void start() throws Exception {
        VeryStubServer server = VeryStubServer.start(0);
        System.setProperty("sinovery.server", server.url());
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        for (String name : new String[] {"banner1", "banner2", "avatar1", "push1"}) {
            Files.copy(getClass().getResourceAsStream("/verystub/img/" + name + ".png"), new File(dcim, name + ".png").toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        launch();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        List<View> items = show();
        for (String line; (line = in.readLine()) != null && !line.equals("q"); items = show()) {
            String[] cmd = line.trim().split(" ", 2);
            if (cmd[0].equals("b")) {
                Dialog dialog = dialog();
                if (dialog != null) dialog.onBackPressed();
                else if (!screens.isEmpty()) screens.peek().get().onBackPressed();
            } else if (cmd[0].equals("launch")) {
                launch();
            } else if (cmd[0].equals("open") && cmd.length > 1) {
                open(new Intent(Intent.ACTION_VIEW, Uri.parse(cmd[1])));
            } else if (cmd[0].equals("push") && cmd.length > 1) {
                System.out.println(JPushInterface.deliverMessage(app, cmd[1]) ? "(push delivered)" : "(push not delivered: push is stopped)");
            } else if (cmd[0].matches("\\d+") && Integer.parseInt(cmd[0]) < items.size()) {
                View view = items.get(Integer.parseInt(cmd[0]));
                if (cmd.length > 1 && view instanceof EditText) {
                    ((EditText) view).setText(cmd[1]);
                } else if (view.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    int position = list.getPositionForView(view);
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                } else {
                    view.performClick();
                }
            }
        }
        server.stop();
    }

    /**
     * Lets the app run a while (the server answers on real threads), following the screens it opens and
     * closes and drawing the top one as a device draws frames; then prints it.
     */
    private List<View> show() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            List<Intent> started = new ArrayList<>();
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) started.add(0, next);
            for (Intent next : started) open(next);
            for (ActivityController<? extends Activity> c : new ArrayList<>(screens)) {
                if (!c.get().isFinishing()) continue;
                boolean top = c == screens.peek();
                close(c);
                if (!top || screens.isEmpty()) continue;
                try {
                    shadowOf(screens.peek().get()).receiveResult(c.get().getIntent(), shadowOf(c.get()).getResultCode(),
                            shadowOf(c.get()).getResultIntent());
                } catch (NullPointerException notForResult) {
                    // The screen was not started for a result.
                }
                screens.peek().restart().resume();
            }
            if (screens.isEmpty()) break;
            View decor = screens.peek().get().getWindow().getDecorView();
            boolean ime = shadowOf(app.getSystemService(InputMethodManager.class)).isSoftInputVisible();
            if (ime != keyboard) {
                keyboard = ime;
                shadowOf(display).setHeight(ime ? height / 2 : height);
                decor.requestLayout();
            }
            if (decor.getWidth() > 0 && decor.getHeight() > 0) {
                decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
        List<View> items = new ArrayList<>();
        if (screens.isEmpty()) {
            System.out.println("(no screen: type launch, or q)");
        } else {
            System.out.println("== " + screens.peek().get().getClass().getSimpleName());
            print(screens.peek().get().getWindow().getDecorView(), items);
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("-- dialog");
            print(dialog.getWindow().getDecorView(), items);
        }
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            System.out.println("(toast) " + ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text"));
        }
        System.out.print("> ");
        return items;
    }

    /** Closes every screen and starts the launcher intent, as a launch from the launcher does. */
    private void launch() throws Exception {
        while (!screens.isEmpty()) close(screens.peek());
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The showing dialog of the screen shown, if it has one. */
    private Dialog dialog() {
        if (screens.isEmpty()) return null;
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context owner = dialogs.get(i).getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
            if (owner == screens.peek().get() && dialogs.get(i).isShowing()) return dialogs.get(i);
        }
        return null;
    }

    private void open(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            ComponentName own = intent.resolveActivity(app.getPackageManager());
            if (own == null) {
                Intent shared = intent.hasExtra(Intent.EXTRA_INTENT) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
                System.out.println("(hands " + intent.getAction() + " to another app: " + (shared.getData() != null ? shared.getData() + " " : "")
                        + (shared.hasExtra(Intent.EXTRA_SUBJECT) ? shared.getStringExtra(Intent.EXTRA_SUBJECT) + ": " : "")
                        + (shared.hasExtra(Intent.EXTRA_TEXT) ? shared.getStringExtra(Intent.EXTRA_TEXT).replace('\n', ' ') : "") + ")");
                return;
            }
            intent.setComponent(own);
        }
        if (!screens.isEmpty()) screens.peek().pause().stop();
        hideKeyboard();
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        screens.push(Robolectric.buildActivity(cls, intent).setup());
    }

    /** Closes a screen; the top one is paused and stopped first, the ones under it are stopped already. */
    private void close(ActivityController<? extends Activity> c) {
        if (c == screens.peek()) {
            c.pause().stop();
            hideKeyboard();
        }
        screens.remove(c);
        c.destroy();
    }

    /** The keyboard goes with the screen that asked for it. */
    private void hideKeyboard() {
        app.getSystemService(InputMethodManager.class).hideSoftInputFromWindow(null, 0);
    }

    /** Texts and loaded images as they are shown, and what web views were given; tappable and editable views and list rows get a number. */
    private void print(View view, List<View> items) {
        if (!view.isShown()) return;
        String text = view instanceof TextView ? ((TextView) view).getText().toString().trim() : "";
        if (view instanceof EditText && text.isEmpty()) text = "(" + ((EditText) view).getHint() + ")";
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            text = "[image " + ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getWidth() + "px]";
        }
        if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            text = "[web " + (web.getLastLoadedUrl() != null ? web.getLastLoadedUrl()
                    : web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data
                    : web.getLastLoadData() != null ? web.getLastLoadData().data : "") + "]";
        }
        if (view.getParent() instanceof AdapterView || view.isClickable() && view.isEnabled()) {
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
