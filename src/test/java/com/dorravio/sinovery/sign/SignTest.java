/*
 * Robolectric tests for sign-up, sign-in, third-party sign-in, password reset and sign-out. Most
 * start from a fresh main screen's Me tab, and all of them check what VMSPUtil stored (userId,
 * signType, token, account), screen text or toasts. The sign screen holds its sign-in form at
 * child 0 and its sign-up form at child 1 of the fragment container, and helpers fill these forms
 * by id. Verification codes are read from the test server with lastCode. The system property
 * sharesdk.result sets the third-party outcome and is cleared after each test.
 */
package com.dorravio.sinovery.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.VJobTest;
import com.dorravio.sinovery.main.MainActivity;
import com.dorravio.sinovery.sign.third.ThirdPartyActivity;
import com.solbetro.develop.library.tools.utils.VMSPUtil;

import cn.jpush.android.api.JPushInterface;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs #8: sign up, sign in, third-party sign in, reset a password, sign out.
 */
public class SignTest extends VJobTest {

    @After
    public void resetPlatform() {
        // This clearing stops the "cancel" outcome set by one test from leaking into third-party
        // sign-ins in later tests.
        System.clearProperty("sharesdk.result");
    }

    @Test
    public void signUpWithPhoneOpensMainAsTheNewAccount() {
        SignActivity sign = openSign();
        click(sign, R.id.btn_sign_up);
        View up = form(sign, 1);
        type(up, R.id.edit_phone, "13900000009");
        click(up, R.id.btn_send_auth_code);
        // The code is read from the server only after it has been recorded. The button label
        // ending in "s" shows a countdown, during which the button stays disabled.
        waitFor(() -> server.lastCode("13900000009") != null);
        waitFor(() -> text(up, R.id.btn_send_auth_code).endsWith("s"));
        assertFalse(up.findViewById(R.id.btn_send_auth_code).isEnabled());
        type(up, R.id.edit_auth_code, server.lastCode("13900000009"));
        click(up, R.id.btn_next);
        waitFor(() -> up.findViewById(R.id.layout_second).getVisibility() == View.VISIBLE);
        type(up, R.id.edit_password, "newpass1");
        type(up, R.id.edit_password_confirm, "newpass1");
        click(up, R.id.btn_submit);

        waitFor(sign::isFinishing);
        String me = meTab(next(MainActivity.class), "Sign out");
        assertTrue(me, me.contains("Following: 0\nFans: 0\n"));
        // The test expects new accounts to get ids of 1000 or above, which keeps them apart from
        // the prepared users 1 to 4.
        assertTrue((int) VMSPUtil.get("userId", 0) >= 1000);
        assertEquals(0, (int) VMSPUtil.get("signType", -1));
    }

    @Test
    public void signUpRefusesAWrongCodeAndDifferingPasswordsAndShowsTheTerms() {
        SignActivity sign = openSign();
        click(sign, R.id.btn_sign_up);
        View up = form(sign, 1);
        type(up, R.id.edit_phone, "13900000009");
        click(up, R.id.btn_send_auth_code);
        waitFor(() -> server.lastCode("13900000009") != null);
        // "0" is never a valid code, so the form stays on its first step.
        type(up, R.id.edit_auth_code, "0");
        click(up, R.id.btn_next);
        waitFor(() -> text(up, R.id.text_state).equals("Wrong verification code"));
        assertEquals(View.GONE, up.findViewById(R.id.layout_second).getVisibility());

        type(up, R.id.edit_auth_code, server.lastCode("13900000009"));
        click(up, R.id.btn_next);
        waitFor(() -> up.findViewById(R.id.layout_second).getVisibility() == View.VISIBLE);
        type(up, R.id.edit_password, "newpass1");
        type(up, R.id.edit_password_confirm, "newpass2");
        click(up, R.id.btn_submit);
        // The mismatch is reported on the form, and no token is stored.
        assertEquals("Passwords do not match", text(up, R.id.text_state));
        assertEquals("", VMSPUtil.get("token", ""));

        click(up, R.id.text_agreement);
        WebView web = next(OurTermsActivity.class).findViewById(R.id.web_view);
        // The terms screen loads a bundled asset page, not a remote URL.
        assertEquals("file:///android_asset/OurTerms.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void signInWithEmailShowsThatUserOnTheMeTab() {
        SignActivity sign = openSign();
        signIn(sign, "alice@example.com", "alice123");
        waitFor(sign::isFinishing);
        // meTab waits until the follower counts for this user have loaded.
        meTab(next(MainActivity.class), "Following: 1\nFans: 2\n");
        assertEquals(1, (int) VMSPUtil.get("userId", 0));
    }

    @Test
    public void signInShowsTheServersMessageAndRefusesABadAccountBeforeAnyRequest() {
        SignActivity sign = openSign();
        signIn(sign, "13800000001", "wrong123");
        waitFor(() -> text(form(sign, 0), R.id.text_state).equals("Wrong account or password"));
        assertFalse(sign.isFinishing());

        // "alice" is neither a phone number nor an email address, so it is refused before any
        // request is sent.
        signIn(sign, "alice", "alice123");
        assertEquals("Enter a valid phone number or email", text(form(sign, 0), R.id.text_state));
        // The stored account is still the one from the earlier request, which shows the invalid
        // account was never saved.
        assertEquals("13800000001", VMSPUtil.get("account", ""));
    }

    @Test
    public void thirdPartySignInIsTheSameUserEachTime() {
        MainActivity main = signInWithWechat(openSign());
        int first = (int) VMSPUtil.get("userId", 0);
        // The test expects signType 4 after a WeChat sign-in.
        assertEquals(4, (int) VMSPUtil.get("signType", -1));
        assertTrue(first >= 1000);
        signOut(main);
        click(main, R.id.btn_sign);
        signInWithWechat(next(SignActivity.class));
        // Signing in a second time with the same platform maps to the same user id.
        assertEquals(first, (int) VMSPUtil.get("userId", 0));
    }

    @Test
    public void thirdPartyCancelStaysSignedOut() {
        // This property makes the third-party authorization report a cancel.
        System.setProperty("sharesdk.result", "cancel");
        SignActivity sign = openSign();
        click(form(sign, 0), R.id.text_use_third_party);
        ThirdPartyActivity third = next(ThirdPartyActivity.class);
        click(third, R.id.layout_qq);
        waitFor(() -> "Authorization cancelled".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The third-party screen stays open after a cancel, so the user can pick another platform.
        assertFalse(third.isFinishing());
        assertEquals("", VMSPUtil.get("token", ""));
    }

    @Test
    public void resetByPhoneSignsInWithTheNewPasswordOnly() {
        SignActivity sign = openSign();
        click(form(sign, 0), R.id.text_forget_password);
        click(next(ForgetPasswordActivity.class), R.id.btn_phone);
        FindPasswordByPhoneActivity find = next(FindPasswordByPhoneActivity.class);
        type(find.getWindow().getDecorView(), R.id.edit_phone, "13800000001");
        // The reset confirms with a toast and then reopens the sign screen.
        reset(find, "13800000001", "newpass9");

        SignActivity again = next(SignActivity.class);
        // The old password no longer works. Only the new one signs user 1 in.
        signIn(again, "13800000001", "alice123");
        waitFor(() -> text(form(again, 0), R.id.text_state).equals("Wrong account or password"));
        signIn(again, "13800000001", "newpass9");
        waitFor(again::isFinishing);
        assertEquals(1, (int) VMSPUtil.get("userId", 0));
    }

    @Test
    public void resetByEmailSignsInWithTheNewPassword() {
        SignActivity sign = openSign();
        click(form(sign, 0), R.id.text_forget_password);
        click(next(ForgetPasswordActivity.class), R.id.btn_email);
        FindPasswordByEmailActivity find = next(FindPasswordByEmailActivity.class);
        type(find.getWindow().getDecorView(), R.id.edit_email, "carol@example.com");
        reset(find, "carol@example.com", "newpass9");

        SignActivity again = next(SignActivity.class);
        signIn(again, "carol@example.com", "newpass9");
        waitFor(again::isFinishing);
        assertEquals(3, (int) VMSPUtil.get("userId", 0));
    }

    @Test
    public void signOutShowsTheSignInButtonAndStopsPush() {
        SignActivity sign = openSign();
        signIn(sign, "13800000004", "dave1234");
        waitFor(sign::isFinishing);
        MainActivity main = next(MainActivity.class);
        meTab(main, "Sign out");
        signOut(main);
        assertEquals(View.GONE, main.findViewById(R.id.item_exit).getVisibility());
        assertEquals("", VMSPUtil.get("token", ""));
        // After sign-out, the test expects push to deliver no message.
        assertFalse(JPushInterface.deliverMessage(main, "hello"));
    }

    // ------------------------------------------------------------ helpers

    /** The Me tab's sign-in button on a fresh main screen. */
    private static SignActivity openSign() {
        // A fresh main screen starts signed out, so the Me tab offers the sign button.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.layout_nav_me);
        click(main, R.id.btn_sign);
        return next(SignActivity.class);
    }

    /** The Me tab of a main screen, once it shows the expected text. */
    private static String meTab(MainActivity main, String expected) {
        click(main, R.id.layout_nav_me);
        // The root view of the exit item covers the whole Me tab. Its text is polled because the
        // profile loads by request.
        View me = main.findViewById(R.id.item_exit).getRootView();
        waitFor(() -> texts(me).contains(expected));
        return texts(me);
    }

    /** Exit on the Me tab, confirmed. */
    private static void signOut(MainActivity main) {
        click(main, R.id.layout_nav_me);
        click(main, R.id.item_exit);
        // Sign-out asks for confirmation. OK on that dialog signs out, and the wait ends when the
        // sign button shows again.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> main.findViewById(R.id.btn_sign).getVisibility() == View.VISIBLE);
    }

    /** The sign-in (0) or sign-up (1) form of the sign screen. */
    private static View form(SignActivity sign, int index) {
        return ((ViewGroup) sign.findViewById(R.id.fragment_container)).getChildAt(index);
    }

    private static void signIn(SignActivity sign, String account, String password) {
        View in = form(sign, 0);
        type(in, R.id.edit_account, account);
        type(in, R.id.edit_password, password);
        click(in, R.id.btn_submit);
    }

    private static MainActivity signInWithWechat(SignActivity sign) {
        click(form(sign, 0), R.id.text_use_third_party);
        ThirdPartyActivity third = next(ThirdPartyActivity.class);
        click(third, R.id.layout_wechat);
        // A successful WeChat sign-in closes the third-party screen and starts the main screen.
        waitFor(third::isFinishing);
        return next(MainActivity.class);
    }

    /** Code, Next, the new password twice, Submit: the reset is confirmed by a toast. */
    private static void reset(Activity find, String to, String password) {
        View root = find.getWindow().getDecorView();
        click(root, R.id.btn_send_auth_code);
        // The code is typed only after the server has recorded it for the given phone or email.
        waitFor(() -> server.lastCode(to) != null);
        type(root, R.id.edit_auth_code, server.lastCode(to));
        click(root, R.id.btn_next);
        waitFor(() -> root.findViewById(R.id.layout_second).getVisibility() == View.VISIBLE);
        type(root, R.id.edit_password, password);
        type(root, R.id.edit_password_confirm, password);
        click(root, R.id.btn_submit);
        waitFor(() -> "Password has been reset".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** A tap, then the main looper idles: ButterKnife takes no second tap until then. */
    private static void click(Object screen, int id) {
        // screen may be an activity, whose window's decor view is searched, or a view searched
        // directly.
        View root = screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView() : (View) screen;
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(View root, int id, String value) {
        ((TextView) root.findViewById(id)).setText(value);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
