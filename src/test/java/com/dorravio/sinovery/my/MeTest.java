/*
 * Drives the Me tab and the screens it opens through real taps under Robolectric, checking what
 * each screen shows and what the stub server then holds. Small helpers wrap tapping, typing,
 * reading text and confirming dialogs. signIn and openMyInfoScreen build the usual path from the
 * launcher, to a signed-in Me tab, to the profile screen. verifyByPassword puts the password check
 * in front of the change screens. Tests check their changes by opening fresh screens rather than
 * trusting the edited views. The language test also rebuilds the main screen from the intents that
 * a language change starts.
 */
package com.dorravio.sinovery.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.VJobTest;
import com.dorravio.sinovery.main.MainActivity;
import com.dorravio.sinovery.main.my.AuthEmailActivity;
import com.dorravio.sinovery.main.my.AuthPhoneActivity;
import com.dorravio.sinovery.main.my.AuthTokenActivity;
import com.dorravio.sinovery.main.my.ChangeEmailActivity;
import com.dorravio.sinovery.main.my.ChangePasswordActivity;
import com.dorravio.sinovery.main.my.ChangePhoneActivity;
import com.dorravio.sinovery.main.my.MYActivity;
import com.dorravio.sinovery.main.my.MYTopicsActivity;
import com.dorravio.sinovery.main.topic.TopicDetailsActivity;
import com.dorravio.sinovery.sign.SignActivity;
import com.dorravio.sinovery.sign.third.ThirdPartyActivity;
import com.solbetro.develop.library.tools.utils.VMFileUtil;

import java.io.File;
import java.io.FileOutputStream;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import verystub.VeryStubServer;

/** Jobs of the Me tab (#16): account overview, profile, verification, changes, topics, language, cache. */
public class MeTest extends VJobTest {

    /** Taps a view; the looper idles first, as ButterKnife takes one click per frame. */
    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
        // Idling after the click lets posted work, such as started activities and shown dialogs,
        // run before the caller looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /**
     * Sets the text directly, without key events; the view with that id must be an EditText, or
     * the cast fails.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static String toast() {
        // String.valueOf turns a missing toast into the text "null", so the equals calls inside
        // waitFor never throw.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Taps OK in the app's latest confirm dialog. */
    private static void confirm() {
        // Only the latest dialog is taken, so confirm must come right after the tap that showed
        // the dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.btn_ok));
    }

    /** The main screen from the launcher, on the Me tab. */
    private static MainActivity openMe() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.layout_nav_me);
        return main;
    }

    /** Signs in (out first, if need be) from the Me tab; the main screen that opens is shown on the Me tab. */
    private static MainActivity signIn(MainActivity main, String account, String password) {
        // The exit item shows only when signed in and the sign button only when signed out, so a
        // signed-in tab is signed out first to free the sign button.
        if (main.findViewById(R.id.item_exit).getVisibility() == View.VISIBLE) {
            tap(main, R.id.item_exit);
            confirm();
        }
        tap(main, R.id.btn_sign);
        SignActivity sign = next(SignActivity.class);
        type(sign, R.id.edit_account, account);
        type(sign, R.id.edit_password, password);
        tap(sign, R.id.btn_submit);
        // A successful sign-in finishes the sign screen and starts a new main screen; its Me tab
        // must be chosen again before it is returned.
        waitFor(sign::isFinishing);
        MainActivity signed = next(MainActivity.class);
        tap(signed, R.id.layout_nav_me);
        return signed;
    }

    private static MYActivity openMyInfo(String account, String password) {
        return openMyInfoScreen(account, password).get();
    }

    /**
     * The profile screen, kept in hand so that it can be brought back to the front, once both of its
     * answers (from onCreate and onResume) were handled, as they are on a device before a tap.
     */
    private static ActivityController<MYActivity> openMyInfoScreen(String account, String password) {
        MainActivity main = signIn(openMe(), account, password);
        tap(main, R.id.item_me_info);
        ActivityController<MYActivity> controller = open(MYActivity.class);
        // The nickname field fills only once the profile has loaded, so a non-empty nickname is
        // the sign that the screen's data has arrived.
        waitFor(() -> text(controller.get(), R.id.edit_nickname).length() > 0);
        return controller;
    }

    /** Alice's profile screen, the given change button, and her password on the verify screen. */
    private static void verifyByPassword(int button) {
        // Uses Alice's current password; once the verify screen finishes, the caller takes the
        // change screen for the tapped button from next.
        tap(openMyInfo("13800000001", "alice123"), button);
        AuthTokenActivity token = next(AuthTokenActivity.class);
        type(token, R.id.edit_old_password, "alice123");
        tap(token, R.id.btn_next);
        waitFor(token::isFinishing);
    }

    private static int iconOf(ImageView view) {
        // Robolectric records the resource id each drawable was made from, so icons are compared
        // by id rather than by pixels.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void meTabShowsTheAccountOrTheSignInButton() {
        // fragment_me has no nickname view (MYFragment binds none), so the nickname is not on the tab.
        MainActivity main = openMe();
        // Signed out, the sign button shows and the exit item is gone.
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_sign).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.item_exit).getVisibility());

        main = signIn(main, "13800000001", "alice123");
        ImageView avatar = main.findViewById(R.id.img_avatar);
        // A bitmap drawable means the avatar has loaded, so the screen's account data has arrived
        // before it is read.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
        String shown = screen(main);
        // Alice follows 1 user and has 2 fans, the same counts the user tests see.
        assertTrue(shown, shown.contains("Following: 1\nFans: 2\n"));
        assertEquals(R.drawable.ic_info_sex_woman, iconOf(main.findViewById(R.id.img_sex)));
        assertEquals(R.drawable.ic_info_language_en, iconOf(main.findViewById(R.id.img_current_language)));
        // The cache size depends on what was cached, so only its unit is checked.
        assertTrue(text(main, R.id.text_current_cache).endsWith("KB"));
        assertEquals(View.GONE, main.findViewById(R.id.btn_sign).getVisibility());
    }

    @Test
    public void editProfileSavesToTheServerAndTheMeTab() throws Exception {
        // An 8 by 8 solid blue PNG in the public pictures folder gives the image picker a picture
        // to list, and gives the later avatar check a colour to look for.
        File png = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "me.png");
        png.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        MYActivity my = openMyInfo("13800000001", "alice123");
        tap(my, R.id.btn_edit);
        type(my, R.id.edit_nickname, "Alicia");
        type(my, R.id.edit_address, "Hangzhou");
        type(my, R.id.edit_introduction, "Swims now.");
        type(my, R.id.edit_profession, "Architect");
        // Sex is set by opening its picker and tapping the man button; the avatar picker is opened
        // the same way before the gallery is chosen.
        tap(my, R.id.img_sex);
        tap(my, R.id.img_btn_sex_man);
        tap(my, R.id.img_avatar);
        tap(my, R.id.img_btn_gallery);
        MultiImageSelectorActivity picker = next(MultiImageSelectorActivity.class);
        // The picker's views are reached by position: the first child of its root is the image
        // list and the second is the confirm view, so the casts depend on that layout.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) root.getChildAt(0);
        // Clicks the first listed image, the PNG written above if the folder holds nothing else.
        list.performItemClick(null, 0, 0);
        tap(root.getChildAt(1));
        // Robolectric does not deliver a finished activity's result by itself, so the picker's
        // result is handed to the profile screen here.
        shadowOf(my).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Save is tapped only after the upload has completed.
        waitFor(() -> toast().equals("Upload complete"));
        tap(my, R.id.btn_save);
        waitFor(() -> toast().equals("Saved"));

        MainActivity main = openMe();
        ImageView avatar = main.findViewById(R.id.img_avatar);
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
        // The centre pixel of the reloaded avatar must be mostly blue, the colour of the uploaded
        // PNG.
        int pixel = ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(4, 4);
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 60);
        assertEquals(R.drawable.ic_info_sex_man, iconOf(main.findViewById(R.id.img_sex)));
        // A fresh profile screen reloads the saved fields, so these checks read what was stored,
        // not the views that were edited.
        tap(main, R.id.item_me_info);
        MYActivity again = next(MYActivity.class);
        waitFor(() -> text(again, R.id.edit_nickname).length() > 0);
        assertEquals("Alicia", text(again, R.id.edit_nickname));
        assertEquals("Hangzhou", text(again, R.id.edit_address));
        assertEquals("Swims now.", text(again, R.id.edit_introduction));
        assertEquals("Architect", text(again, R.id.edit_profession));
        assertEquals(R.drawable.ic_info_sex_man, iconOf(again.findViewById(R.id.img_sex)));
    }

    @Test
    public void cameraWithoutSdcardLeavesTheAvatarAsItWas() {
        MYActivity my = openMyInfo("13800000001", "alice123");
        tap(my, R.id.btn_edit);
        tap(my, R.id.img_avatar);
        // With external storage removed, the camera intent must carry no output file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        tap(my, R.id.img_btn_camera);
        Intent camera = shadowOf(my).getNextStartedActivityForResult().intent;
        assertFalse(camera.hasExtra(MediaStore.EXTRA_OUTPUT));
        // RESULT_OK with no data and no output file: the screen must take a result that carries no
        // image without a dialog, and stay in edit mode with save visible.
        shadowOf(my).receiveResult(camera, Activity.RESULT_OK, null);
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, my.findViewById(R.id.btn_save).getVisibility());
    }

    @Test
    public void saveSaysWhichIsMissing() {
        // Each account lacks something different: Carol has no verified phone, Bob no verified
        // email, and Alice, otherwise complete, is given an empty nickname. So each required-field
        // message is reached once.
        MYActivity carol = openMyInfo("carol@example.com", "carol123");
        tap(carol, R.id.btn_edit);
        tap(carol, R.id.btn_save);
        assertEquals("Please verify your mobile number first", toast());
        // A refused save leaves the screen in edit mode.
        assertEquals(View.VISIBLE, carol.findViewById(R.id.btn_save).getVisibility());

        MYActivity bob = openMyInfo("0412345678", "bob12345");
        tap(bob, R.id.btn_edit);
        tap(bob, R.id.btn_save);
        assertEquals("Please verify your email first", toast());

        MYActivity alice = openMyInfo("13800000001", "alice123");
        tap(alice, R.id.btn_edit);
        type(alice, R.id.edit_nickname, "");
        tap(alice, R.id.btn_save);
        assertEquals("Avatar, nickname, phone number and email are required", toast());
    }

    @Test
    public void verifyPhoneLocksTheField() {
        ActivityController<MYActivity> controller = openMyInfoScreen("carol@example.com", "carol123");
        MYActivity my = controller.get();
        assertEquals("Verify", text(my, R.id.btn_phone));
        // The code goes to the typed number; the stub server keeps the last code for each address,
        // and the test reads it back from there.
        type(my, R.id.edit_phone, "13800000003");
        tap(my, R.id.btn_phone);
        AuthPhoneActivity auth = next(AuthPhoneActivity.class);
        tap(auth, R.id.btn_send_auth_code);
        waitFor(() -> text(auth, R.id.text_state).equals("Verification code sent"));
        type(auth, R.id.edit_auth_code, server.lastCode("13800000003"));
        tap(auth, R.id.btn_auth);
        waitFor(auth::isFinishing);

        // Resuming the screen reloads the account; afterwards the button reads Change and the
        // number field is locked.
        controller.pause().resume();
        waitFor(() -> text(my, R.id.btn_phone).equals("Change"));
        assertEquals("13800000003", text(my, R.id.edit_phone));
        assertFalse(my.findViewById(R.id.edit_phone).isEnabled());
    }

    @Test
    public void verifyEmailChecksTheAddressAndTheCode() {
        ActivityController<MYActivity> controller = openMyInfoScreen("0412345678", "bob12345");
        MYActivity my = controller.get();
        // An address with nothing after the @ is refused on the profile screen with a toast,
        // before any verify screen opens.
        type(my, R.id.edit_email, "bob@");
        tap(my, R.id.btn_email);
        assertEquals("Invalid email address", toast());

        type(my, R.id.edit_email, "bob@example.com");
        tap(my, R.id.btn_email);
        AuthEmailActivity auth = next(AuthEmailActivity.class);
        tap(auth, R.id.btn_send_auth_code);
        waitFor(() -> text(auth, R.id.text_state).equals("Verification code sent"));
        // An empty code is refused on the screen, so the state text is set at once without
        // waiting. The code with an extra leading character is sent and then rejected.
        tap(auth, R.id.btn_auth);
        assertEquals("Please enter the verification code", text(auth, R.id.text_state));
        type(auth, R.id.edit_auth_code, "x" + server.lastCode("bob@example.com"));
        tap(auth, R.id.btn_auth);
        waitFor(() -> text(auth, R.id.text_state).equals("Wrong verification code"));
        type(auth, R.id.edit_auth_code, server.lastCode("bob@example.com"));
        tap(auth, R.id.btn_auth);
        waitFor(auth::isFinishing);

        controller.pause().resume();
        waitFor(() -> text(my, R.id.btn_email).equals("Change"));
        assertEquals("bob@example.com", text(my, R.id.edit_email));
    }

    @Test
    public void verifyEmailTakesCapitalsAndOneLetterLabels() {
        MYActivity my = openMyInfo("0412345678", "bob12345");
        // Capital letters and a one-letter domain label must pass the address check; the proof is
        // that the server holds a code for exactly this address.
        type(my, R.id.edit_email, "Bob.Smith@b.Example.com");
        tap(my, R.id.btn_email);
        AuthEmailActivity auth = next(AuthEmailActivity.class);
        tap(auth, R.id.btn_send_auth_code);
        waitFor(() -> server.lastCode("Bob.Smith@b.Example.com") != null);
    }

    @Test
    public void changePasswordThenSignInWithIt() {
        MainActivity main = signIn(openMe(), "13800000001", "alice123");
        tap(main, R.id.item_change_password);
        AuthTokenActivity token = next(AuthTokenActivity.class);
        // A wrong old password must be refused before the right one lets the flow go on.
        type(token, R.id.edit_old_password, "alice999");
        tap(token, R.id.btn_next);
        waitFor(() -> text(token, R.id.text_state).equals("Wrong password"));
        type(token, R.id.edit_old_password, "alice123");
        tap(token, R.id.btn_next);
        waitFor(token::isFinishing);
        ChangePasswordActivity change = next(ChangePasswordActivity.class);
        type(change, R.id.edit_password, "alice456");
        // A confirmation that does not match is caught on the screen without a request, so the
        // state text is checked at once.
        type(change, R.id.edit_password_confirm, "alice457");
        tap(change, R.id.btn_submit);
        assertEquals("Passwords do not match", text(change, R.id.text_state));
        type(change, R.id.edit_password_confirm, "alice456");
        tap(change, R.id.btn_submit);
        waitFor(() -> toast().equals("Password has been reset"));

        // signIn signs out first, as the tab still shows this account, then signs in with the new
        // password; a visible exit item means that worked.
        MainActivity again = signIn(main, "13800000001", "alice456");
        assertEquals(View.VISIBLE, again.findViewById(R.id.item_exit).getVisibility());
    }

    @Test
    public void thirdPartyAccountIsRefusedThePasswordChange() {
        MainActivity main = openMe();
        tap(main, R.id.btn_sign);
        SignActivity sign = next(SignActivity.class);
        tap(sign, R.id.text_use_third_party);
        ThirdPartyActivity third = next(ThirdPartyActivity.class);
        // Signs in through a third-party provider; an account made this way is refused the
        // password change with a toast.
        tap(third, R.id.layout_facebook);
        waitFor(third::isFinishing);
        MainActivity signed = next(MainActivity.class);
        tap(signed, R.id.layout_nav_me);
        tap(signed, R.id.item_change_password);
        assertEquals("Accounts signed in with a third party cannot change the password", toast());
    }

    @Test
    public void changePhoneAfterVerifyingByCode() {
        MYActivity my = openMyInfo("13800000001", "alice123");
        tap(my, R.id.btn_phone);
        AuthTokenActivity token = next(AuthTokenActivity.class);
        // The verify screen shows a dialog while it loads the account, and the taps below need
        // that account (see verifyByPhoneOrEmailWithoutTheAccountStays).
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        tap(token, R.id.btn_phone);
        AuthPhoneActivity auth = next(AuthPhoneActivity.class);
        tap(auth, R.id.btn_send_auth_code);
        // A code to Alice's current number proves she holds it; the new number then gets its own
        // code on the change screen.
        waitFor(() -> server.lastCode("13800000001") != null);
        type(auth, R.id.edit_auth_code, server.lastCode("13800000001"));
        tap(auth, R.id.btn_auth);
        waitFor(auth::isFinishing);
        ChangePhoneActivity change = next(ChangePhoneActivity.class);
        type(change, R.id.edit_phone, "13900000001");
        tap(change, R.id.btn_send_auth_code);
        waitFor(() -> server.lastCode("13900000001") != null);
        type(change, R.id.edit_auth_code, server.lastCode("13900000001"));
        tap(change, R.id.btn_submit);
        waitFor(() -> text(change, R.id.text_state).equals("Saved"));

        // A new Me tab and profile screen read the stored phone, not anything left on the change
        // screen.
        tap(openMe(), R.id.item_me_info);
        MYActivity again = next(MYActivity.class);
        waitFor(() -> text(again, R.id.edit_phone).equals("13900000001"));
    }

    @Test
    public void changePhoneTakesA147Number() {
        verifyByPassword(R.id.btn_phone);
        ChangePhoneActivity change = next(ChangePhoneActivity.class);
        // A number starting with 147 must pass the phone check and get a code.
        type(change, R.id.edit_phone, "14712345678");
        tap(change, R.id.btn_send_auth_code);
        // Waiting for any state text and then comparing it makes a refusal fail with its own
        // message rather than a timeout.
        waitFor(() -> text(change, R.id.text_state).length() > 0);
        assertEquals("Verification code sent", text(change, R.id.text_state));
    }

    /** Without the account (its request failed), verifying by phone or email does nothing. */
    @Test
    public void verifyByPhoneOrEmailWithoutTheAccountStays() throws Exception {
        MainActivity main = signIn(openMe(), "13800000001", "alice123");
        // The port is kept so that finally can start a new stub server on it, leaving the server
        // field running even if an assertion fails.
        int port = server.port();
        server.stop();
        try {
            tap(main, R.id.item_change_password);
            AuthTokenActivity token = next(AuthTokenActivity.class);
            // With the server down the account request fails, so neither tap may leave the verify
            // screen.
            tap(token, R.id.btn_phone);
            tap(token, R.id.btn_email);
            assertFalse(token.isFinishing());
        } finally {
            server = VeryStubServer.start(port);
        }
    }

    @Test
    public void changeEmailAfterVerifyingByPassword() {
        verifyByPassword(R.id.btn_email);
        ChangeEmailActivity change = next(ChangeEmailActivity.class);
        type(change, R.id.edit_email, "alice@example.org");
        tap(change, R.id.btn_send_auth_code);
        waitFor(() -> server.lastCode("alice@example.org") != null);
        type(change, R.id.edit_auth_code, server.lastCode("alice@example.org"));
        tap(change, R.id.btn_submit);
        waitFor(change::isFinishing);

        tap(openMe(), R.id.item_me_info);
        MYActivity again = next(MYActivity.class);
        waitFor(() -> text(again, R.id.edit_email).equals("alice@example.org"));
    }

    @Test
    public void myTopicsOpenTheirDetails() {
        MainActivity main = signIn(openMe(), "13800000001", "alice123");
        tap(main, R.id.item_me_topic);
        MYTopicsActivity topics = next(MYTopicsActivity.class);
        RecyclerView list = topics.findViewById(R.id.recycler_view);
        // Alice's topics load, and a topic by someone else must not be listed.
        waitFor(() -> screen(topics).contains("Trail notes: the ridge loop"));
        String shown = screen(topics);
        assertTrue(shown, shown.contains("Morning 5k by the river"));
        assertFalse(shown, shown.contains("Who plays on Saturday?"));
        // The first row is the ridge loop topic, as the details screen that opens then shows.
        tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_item));
        TopicDetailsActivity details = next(TopicDetailsActivity.class);
        waitFor(() -> screen(details).contains("Trail notes: the ridge loop"));
    }

    @Test
    public void languageChangesTextsAndRequestsAndStays() {
        MainActivity main = openMe();
        tap(main, R.id.item_change_language);
        // Choosing Chinese restarts the open screens; recreatedMain builds the main screen that
        // this restart starts.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.layout_zh));
        MainActivity chinese = recreatedMain();
        tap(chinese, R.id.layout_nav_me);
        assertTrue(screen(chinese).contains("个人资料"));

        // The device locale is set back to English and the application is created again, so any
        // Chinese shown afterwards can only come from the app's saved choice.
        RuntimeEnvironment.setQualifiers("en");
        RuntimeEnvironment.getApplication().onCreate();
        MainActivity restarted = openMe();
        assertTrue(screen(restarted).contains("个人资料"));
        assertEquals(R.drawable.ic_info_language_zh, iconOf(restarted.findViewById(R.id.img_current_language)));
        // The failed sign-in's message is in Chinese too, so the choice reaches requests and not
        // only the app's own texts.
        assertEquals("账号或密码错误", failedSignIn(restarted));

        tap(restarted, R.id.item_change_language);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.layout_en));
        MainActivity english = recreatedMain();
        tap(english, R.id.layout_nav_me);
        assertTrue(screen(english).contains("My profile"));
        assertEquals("Wrong account or password", failedSignIn(english));
    }

    /** The state text of a sign-in with a wrong password, from the Me tab. */
    private static String failedSignIn(MainActivity main) {
        tap(main, R.id.btn_sign);
        SignActivity sign = next(SignActivity.class);
        type(sign, R.id.edit_account, "13800000001");
        type(sign, R.id.edit_password, "alice999");
        tap(sign, R.id.btn_submit);
        waitFor(() -> text(sign, R.id.text_state).length() > 0);
        return text(sign, R.id.text_state);
    }

    /** The main screen that a language change brings back; every open screen starts itself again. */
    private static MainActivity recreatedMain() {
        // Idling first lets the language change start its activities before they are drained.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent, main = null;
        // Every started intent is drained, so later next calls see none of them; the last one
        // aimed at the main screen is kept and used to build that screen.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent().getClassName().equals(MainActivity.class.getName())) {
                main = intent;
            }
        }
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    @Test
    public void clearCacheEmptiesTheImageFolder() {
        // Home loads web images into the cache, which gives the cache a size above zero before it
        // is cleared.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View home = controller.get().findViewById(R.id.fragment_container);
        waitFor(() -> imagesShown(home) > 0);
        controller.pause().resume();
        // The drawer's channel-type icons load too, and must not land after the folder was emptied.
        settle();
        MainActivity main = controller.get();
        tap(main, R.id.layout_nav_me);
        assertNotEquals("0.00KB", text(main, R.id.text_current_cache));

        tap(main, R.id.item_clear_cache);
        confirm();
        // After confirming, the shown size reads 0.00KB and the images folder in the SD card cache
        // holds no file.
        assertEquals("0.00KB", text(main, R.id.text_current_cache));
        assertEquals(0, new File(VMFileUtil.getCacheFromSDCard() + "images").list().length);
    }

    /** How many web images the tree shows; -1 while one is still on its way. */
    private static int imagesShown(View view) {
        // Only image views whose tag starts with http count; a bitmap drawable means loaded,
        // anything else means still loading.
        if (view instanceof ImageView && String.valueOf(view.getTag()).startsWith("http")) {
            return ((ImageView) view).getDrawable() instanceof BitmapDrawable ? 1 : -1;
        }
        int shown = 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            int child = imagesShown(((ViewGroup) view).getChildAt(i));
            // One image still loading makes the whole tree report -1; two loaded and one pending
            // give -1, not 2, so imagesShown(home) > 0 holds only once every web image is in.
            if (child < 0) {
                return -1;
            }
            shown += child;
        }
        return shown;
    }
}
