package com.dorravio.sinovery.main;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.VJobTest;
import com.dorravio.sinovery.sign.SignActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Job tests that sign in through the sign-in screen and work the app's lists row by row.
 */
public abstract class VMainJobTest extends VJobTest {

    /** Signs in on the given sign-in screen, as a user does, and returns the Main screen it opens. */
    protected static ActivityController<MainActivity> signIn(SignActivity sign, String account, String password) {
        ((EditText) sign.findViewById(R.id.edit_account)).setText(account);
        ((EditText) sign.findViewById(R.id.edit_password)).setText(password);
        tap(sign.findViewById(R.id.btn_submit));
        waitFor(sign::isFinishing);
        return open(MainActivity.class);
    }

    /** Signs in from a fresh sign-in screen. */
    protected static ActivityController<MainActivity> signIn(String account, String password) {
        return signIn(Robolectric.buildActivity(SignActivity.class).setup().get(), account, password);
    }

    /** Another screen opens over this one: it pauses and stops, as on a device. */
    protected static void cover(ActivityController<?> screen) {
        screen.pause().stop();
    }

    /** The screen over this one closed: it shows again, and what it asks for on resume is handled. */
    protected static void uncover(ActivityController<?> screen) {
        screen.restart().resume();
        settle();
    }

    /** The shown list under a view: the first visible RecyclerView, laid out. */
    protected static RecyclerView list(View root) {
        RecyclerView found = find(root);
        assertNotNull("no list shown", found);
        found.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        found.layout(0, 0, 1080, 4000);
        return found;
    }

    /** Every shown text under a view, its list laid out afresh first. */
    protected static String shown(View root) {
        list(root);
        return texts(root);
    }

    /** The row of the shown list whose texts hold the given text, or null. */
    protected static View row(View root, String text) {
        RecyclerView list = list(root);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (texts(child).contains(text)) {
                return child;
            }
        }
        return null;
    }

    /** Waits until the shown list has a row with the given text, and returns it. */
    protected static View waitForRow(View root, String text) {
        waitFor(() -> row(root, text) != null);
        return row(root, text);
    }

    /** The whole of a screen's window. */
    protected static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Taps a view once the main looper is idle, as ButterKnife takes one tap per looper pass. */
    protected static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
    }

    private static RecyclerView find(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
