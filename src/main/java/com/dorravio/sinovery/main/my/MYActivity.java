/*
 * Shows the user's profile and lets them edit it: avatar, sex, nickname, address, introduction,
 * profession, email and phone. queryUserInfo fetches the profile, and its callbacks post a
 * VMYEvent through VBus. onEventBus receives that event on the main thread and calls showUserInfo,
 * which copies the new* fields into the views. Edit mode reopens the views; Save locks them again,
 * reads them back through loadInputInfo, and sends the profile only when phone and email are
 * verified and a nickname and avatar are set. Avatars come from the camera or the gallery, return
 * through onActivityResult, and are uploaded, with the returned value stored in newAvatar.
 */
package com.dorravio.sinovery.main.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.VActivity;
import com.dorravio.sinovery.bus.VBus;
import com.dorravio.sinovery.imageloader.VImageLoader;
import com.dorravio.sinovery.main.bean.UserModel;
import com.dorravio.sinovery.network.NetAPI;
import com.dorravio.sinovery.network.UserAPI;
import com.dorravio.sinovery.router.VNavRouter;
import com.dorravio.sinovery.router.VParams;
import com.dorravio.sinovery.utils.VGson;
import com.dorravio.sinovery.widget.VCallback;
import com.dorravio.sinovery.widget.VToast;
import com.solbetro.develop.library.tools.utils.VMBitmapUtil;
import com.solbetro.develop.library.tools.utils.VMDateUtil;
import com.solbetro.develop.library.tools.utils.VMFileUtil;
import com.solbetro.develop.library.tools.utils.VMSPUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人中心界面
 */
public class MYActivity extends VActivity {

    @BindView(R.id.edit_nickname)      EditText nicknameEdit;
    @BindView(R.id.edit_address)       EditText addressEdit;
    @BindView(R.id.edit_introduction)  EditText introductionEdit;
    @BindView(R.id.edit_profession)    EditText professionEdit;
    @BindView(R.id.edit_email)         EditText emailEdit;
    @BindView(R.id.edit_phone)         EditText phoneEdit;

    @BindView(R.id.img_avatar)  ImageView avatarView;
    @BindView(R.id.img_sex)     ImageView sexView;

    @BindView(R.id.layout_edit_avatar) LinearLayout editAvatarLayout;
    @BindView(R.id.layout_edit_sex)    LinearLayout editSexLayout;

    @BindView(R.id.btn_email) Button emailBtn;
    @BindView(R.id.btn_phone) Button phoneBtn;
    @BindView(R.id.btn_edit)  Button editBtn;
    @BindView(R.id.btn_save)  Button saveBtn;

    /**
     * Set only when there is an sdcard to hold the photo file. If it stays null, onActivityResult
     * ignores the camera result.
     */
    private Uri cameraImageUri = null;
    /**
     * These two flags come from the server copy of the user, not from the typed text, and control
     * whether the email and phone boxes can be edited.
     */
    private boolean isAuthEmail = false;
    private boolean isAuthPhone = false;
    /**
     * While true, a profile refresh does not overwrite the unsaved new* values, except email and
     * phone.
     */
    private boolean isEditing = false;

    /**
     * The last profile received from the server. The new* fields below are the working copy that
     * the views show and that gets saved.
     */
    private UserModel user;
    private int newSex;
    private String newAvatar, newNickname, newAddress, newIntroduction, newProfession, newEmail, newPhone;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me);
        ButterKnife.bind(activity);
        init();
    }

    private void init() {
        // Makes the avatar able to take focus, so saveInfo can pull focus off the text boxes.
        avatarView.setFocusable(true);
        avatarView.setFocusableInTouchMode(true);
        avatarView.setClickable(false);
        sexView.setClickable(false);
        queryUserInfo();
    }

    private void queryUserInfo(){
        showProgressDialog();
        // Runs from init and again from onResume, so the profile is fetched again each time the
        // screen comes back, for example after the email or phone verification screens.
        UserAPI.getInstance().getUserInfo("1", null, new VCallback() {
            @Override
            public void onDone(Object object) {
                user = VGson.parseUser(object.toString());
                // Outside edit mode every working value resets to the server copy. During an edit
                // the typed values survive the refresh.
                if (!isEditing){
                    newSex = user.sex;
                    newAvatar = user.avatar;
                    newNickname = user.nickname;
                    newAddress = user.address;
                    newIntroduction = user.introduction;
                    newProfession = user.profession;
                    newEmail = user.email;
                    newPhone = user.phone;
                }
                // Non-empty server email and phone replace the working values even during an edit,
                // so a number verified on another screen shows up here.
                if (!TextUtils.isEmpty(user.email)){
                    newEmail = user.email;
                }
                if (!TextUtils.isEmpty(user.phone)){
                    newPhone = user.phone;
                }
                // This callback does not touch views itself; the event passes the work to
                // onEventBus on the main thread.
                VBus.send(new VMYEvent(true));
            }

            @Override
            public void onError(int code, String desc) {
                VBus.send(new VMYEvent(desc));
            }
        });
    }

    private void showUserInfo() {
        if (!activity.isFinishing()) {
            VImageLoader.loadAvatar(activity, newAvatar, avatarView, newSex);
        }
        // Only values 0, 1 and 2 set an icon; any other value leaves the current icon in place.
        if (newSex == 0){
            sexView.setImageResource(R.drawable.ic_info_sex_none);
        }else if (newSex == 1){
            sexView.setImageResource(R.drawable.ic_info_sex_man);
        }else if (newSex == 2){
            sexView.setImageResource(R.drawable.ic_info_sex_woman);
        }
        nicknameEdit.setText(newNickname);
        addressEdit.setText(newAddress);
        introductionEdit.setText(newIntroduction);
        professionEdit.setText(newProfession);
        emailEdit.setText(newEmail);
        phoneEdit.setText(newPhone);

        isAuthEmail = !TextUtils.isEmpty(user.email);
        isAuthPhone = !TextUtils.isEmpty(user.phone);

        emailBtn.setText(isAuthEmail ? R.string.change_bind : R.string.auth);
        phoneBtn.setText(isAuthPhone ? R.string.change_bind : R.string.auth);

        // Verified fields are locked here. Unverified ones keep their current enabled state.
        if (isAuthEmail){
            emailEdit.setEnabled(false);
        }

        if (isAuthPhone){
            phoneEdit.setEnabled(false);
        }
    }

    private void updateUserInfo(){
        // Both checks re-read the email and phone boxes. Neither value is sent in the update
        // itself.
        if (checkEmail() && checkPhone()){
            showProgressDialog();
            UserAPI.getInstance().updateUserInfo(newNickname,newAvatar,newSex,newAddress, newIntroduction,
                    newProfession,null, null,null, new VCallback() {
                        @Override
                        public void onDone(Object object) {
                            // Stores the flag in shared preferences so other screens can tell that
                            // the profile is complete.
                            VMSPUtil.put("isUserInfoIntegrity", true);
                            VBus.send(new VMYEvent(R.string.modified));
                        }

                        @Override
                        public void onError(int code, String desc) {
                            // On failure the screen reopens in edit mode, so the user can correct
                            // the values and save again.
                            activity.runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    editInfo();
                                }
                            });
                            VBus.send(new VMYEvent(desc));
                        }
                    });
        }
    }

    private void editInfo(){
        isEditing = true;
        editBtn.setVisibility(View.INVISIBLE);
        saveBtn.setVisibility(View.VISIBLE);

        avatarView.setClickable(true);
        sexView.setClickable(true);

        avatarView.setEnabled(true);
        sexView.setEnabled(true);
        nicknameEdit.setEnabled(true);
        addressEdit.setEnabled(true);
        introductionEdit.setEnabled(true);
        professionEdit.setEnabled(true);
        if (!isAuthEmail){
            emailEdit.setEnabled(true);
        }
        if (!isAuthPhone) {
            phoneEdit.setEnabled(true);
        }
    }

    private void saveInfo(){
        // The screen is locked before validation. Every failure path below calls editInfo to
        // reopen it.
        isEditing = false;
        saveBtn.setVisibility(View.INVISIBLE);
        editBtn.setVisibility(View.VISIBLE);

        editAvatarLayout.setVisibility(View.INVISIBLE);
        editSexLayout.setVisibility(View.INVISIBLE);

        avatarView.setClickable(false);
        sexView.setClickable(false);

        avatarView.setEnabled(false);
        sexView.setEnabled(false);
        nicknameEdit.setEnabled(false);
        addressEdit.setEnabled(false);
        introductionEdit.setEnabled(false);
        professionEdit.setEnabled(false);
        emailEdit.setEnabled(false);
        phoneEdit.setEnabled(false);

        // Moves focus from any text box to the avatar, which init made focusable.
        avatarView.requestFocus();
        avatarView.requestFocusFromTouch();

        // Must run before the checks below, because they test newNickname, which only this call
        // refreshes from the view.
        loadInputInfo();

        if (isAuthPhone && isAuthEmail && !TextUtils.isEmpty(newNickname) && !TextUtils.isEmpty(newAvatar)) {
            updateUserInfo();
        }else {
            // Only one toast is shown, in priority order: unverified phone, then unverified email,
            // then a missing nickname or avatar. For example, with both verified but an empty
            // nickname, the third message appears.
            if (!isAuthPhone){
                VToast.show(activity, R.string.verify_mobile_number, Toast.LENGTH_SHORT);
            }else if (!isAuthEmail){
                VToast.show(activity, R.string.verify_email, Toast.LENGTH_SHORT);
            }else {
                VToast.show(activity, R.string.avatar_nickname_phone_email_required, Toast.LENGTH_SHORT);
            }
            editInfo();
        }
    }

    private void loadInputInfo(){
        newNickname = nicknameEdit.getText().toString();
        newAddress = addressEdit.getText().toString();
        newIntroduction = introductionEdit.getText().toString();
        newProfession = professionEdit.getText().toString();
        newEmail = emailEdit.getText().toString();
        newPhone = phoneEdit.getText().toString();
    }

    private void editAvatar() {
        // isShown toggles the panel, so calling this from selectCamera or selectGallery hides the
        // panel the user just tapped in.
        if (editAvatarLayout.isShown()){
            editAvatarLayout.setVisibility(View.INVISIBLE);
        }else {
            editAvatarLayout.setVisibility(View.VISIBLE);
        }
    }

    private void editSex(){
        if (editSexLayout.isShown()){
            editSexLayout.setVisibility(View.INVISIBLE);
        }else {
            editSexLayout.setVisibility(View.VISIBLE);
        }
    }

    private void selectCamera() {
        // Saves the typed text first. When the picker returns, onResume refreshes and showUserInfo
        // writes the new* values back into the boxes.
        loadInputInfo();
        editAvatar();

        String imagePath = VMFileUtil.getDCIM() + "IMG" + VMDateUtil.getDateTimeNoSpacing() + ".jpg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (VMFileUtil.hasSdcard()) {
            cameraImageUri = Uri.fromFile(new File(imagePath));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        }
        // Request code 100 is the one onActivityResult treats as a camera result.
        activity.startActivityForResult(intent, 100);
    }

    private void selectGallery() {
        loadInputInfo();
        editAvatar();

        // Request code 101 marks a gallery result, and single mode means the result list holds one
        // path.
        MultiImageSelector.create()
                .showCamera(false)
                .single() // 单选模式
                .start(activity, 101);
    }

    private void uploadAvatar(String path){
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        NetAPI.getInstance().uploadFiles(paths, new VCallback() {
            @Override public void onDone(Object object) {
                // The server's reply becomes the new avatar, but it is sent to the server only by
                // the next successful save.
                newAvatar = (String) object;
                VBus.send(new VMYEvent(R.string.upload_complete));
                activity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        VImageLoader.loadAvatar(activity, newAvatar, avatarView, newSex);
                    }
                });
            }

            @Override public void onError(int code, String desc) {
                VBus.send(new VMYEvent(desc));
            }
        });
    }

    /**
     * Any value other than 1 shows the female icon; onClick passes only 1 or 2.
     */
    private void selectSex(int sex){
        editSex();
        newSex = sex;
        if (newSex == 1) {
            sexView.setImageResource(R.drawable.ic_info_sex_man);
        }else {
            sexView.setImageResource(R.drawable.ic_info_sex_woman);
        }
    }

    private void authEmail(){
        loadInputInfo();
        // A verified email goes to the token screen with what = 2, and the phone path uses what =
        // 1. An unverified email is validated first and then passed through arg0 to the
        // verification screen.
        if (isAuthEmail){
            VParams params = new VParams();
            params.what = 2;
            VNavRouter.goAuthToken(activity,params);
        }else {
            if (checkEmail()){
                VParams params = new VParams();
                params.arg0 = newEmail;
                VNavRouter.goAuthEmail(activity, params);
            }
        }
    }

    private void authPhone(){
        loadInputInfo();
        if (isAuthPhone){
            VParams params = new VParams();
            params.what = 1;
            VNavRouter.goAuthToken(activity,params);
        }else {
            if (checkPhone()){
                VParams params = new VParams();
                params.arg0 = newPhone;
                VNavRouter.goAuthPhone(activity, params);
            }
        }
    }

    /**
     * Called from authEmail and updateUserInfo. It overwrites newEmail with the box text whether
     * or not the text is valid.
     */
    private boolean checkEmail() {
        boolean result = false;
        newEmail = emailEdit.getText().toString();
        String emailReg = getString(R.string.reg_email); //正则表达式
        Pattern p = Pattern.compile(emailReg);
        boolean isEmail = p.matcher(newEmail).matches();

        if (!isEmail) {
            VToast.show(activity, R.string.incorrect_email, Toast.LENGTH_SHORT);
        } else {
            result = true;
        }
        return result;
    }

    private boolean checkPhone(){
        boolean result = false;
        newPhone = phoneEdit.getText().toString();

        // Both patterns come from string resources. A number passes when either one matches.
        Pattern p = Pattern.compile(getString(R.string.reg_zh_phone));
        boolean zh = p.matcher(newPhone).matches();

        p = Pattern.compile(getString(R.string.reg_en_phone));
        boolean au = p.matcher(newPhone).matches();

        if (!zh && !au){
            VToast.show(activity, R.string.incorrect_mobile_number, Toast.LENGTH_SHORT);
        }else {
            result = true;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Any other request code leaves path empty, and the server's avatar is shown again.
            String path = "";
            if (requestCode == 101) {
                ArrayList<String> selectPaths = data.getStringArrayListExtra("select_result");
                // Gallery results arrive as a list under "select_result"; single mode guarantees
                // one entry.
                path = selectPaths.get(0);
            } else if (requestCode == 100) {
                // No file was named for the camera (no sdcard), or the screen was recreated meanwhile.
                if (cameraImageUri == null) {
                    return;
                }
                path = cameraImageUri.getPath();
            }
            if (TextUtils.isEmpty(path)) {
                VImageLoader.loadAvatar(activity, user.avatar, avatarView, user.sex);
            } else {
                attemptUploadAvatar(path);
            }
        }
    }

    private void attemptUploadAvatar(String path) {
        showProgressDialog();
        try {
            // If compression throws, path keeps its original value, so the uncompressed image is
            // uploaded instead.
            path = VMBitmapUtil.compressTempImage(path);
            uploadAvatar(path);
        } catch (IOException e) {
            e.printStackTrace();
            uploadAvatar(path);
        }
    }

    /**
     * 事件响应方法
     *
     * @param event 收到的事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(VMYEvent event) {
        // Every event hides the progress dialog, because each request path ends by posting one.
        // Only refresh events redraw the views.
        dismissDialog();
        if (event.isRefresh){
            showUserInfo();
        }
        VToast.show(activity, event, Toast.LENGTH_SHORT);
    }

    @OnClick({R.id.btn_back, R.id.img_avatar,  R.id.img_btn_camera, R.id.img_btn_gallery, R.id.img_sex,
            R.id.img_btn_sex_man, R.id.img_btn_sex_woman, R.id.btn_email, R.id.btn_phone, R.id.btn_edit, R.id.btn_save})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onFinish();
                break;
            case R.id.img_avatar:
                editAvatar();
                break;
            case R.id.img_sex:
                editSex();
                break;
            case R.id.btn_edit:
                editInfo();
                break;
            case R.id.btn_save:
                saveInfo();
                break;
            case R.id.img_btn_camera:
                selectCamera();
                break;
            case R.id.img_btn_gallery:
                selectGallery();
                break;
            case R.id.img_btn_sex_man:
                selectSex(1);
                break;
            case R.id.img_btn_sex_woman:
                selectSex(2);
                break;
            case R.id.btn_email:
                authEmail();
                break;
            case R.id.btn_phone:
                authPhone();
                break;
        }
    }

    /**
     * Refreshes the profile after the screen returns from another activity, such as a picker or a
     * verification screen.
     */
    @Override public void onResume() {
        super.onResume();
        queryUserInfo();
    }
}
