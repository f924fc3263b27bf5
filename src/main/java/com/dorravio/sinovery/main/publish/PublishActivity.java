/*
 * Collects a channel, a title, content and up to nine images, then publishes them as a topic.
 * Images come from a multi-select gallery (request 101), or from the camera on long-press (request
 * 100), and can be removed or viewed from the grid. The channel comes back from
 * SelectChannelActivity (request 102). Publishing runs in a fixed chain: input checks and a
 * confirm dialog, a server check of the user's info, background compression into temp files,
 * upload, then the publish call. Success and most failures post a VPublishEvent, whose handler
 * closes the progress dialog, deletes the temp files and shows the message.
 */
package com.dorravio.sinovery.main.publish;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.VActivity;
import com.dorravio.sinovery.VError;
import com.dorravio.sinovery.bus.VBus;
import com.dorravio.sinovery.imageloader.VImageLoader;
import com.dorravio.sinovery.main.channel.SelectChannelActivity;
import com.dorravio.sinovery.network.NetAPI;
import com.dorravio.sinovery.network.TopicAPI;
import com.dorravio.sinovery.router.VNavRouter;
import com.dorravio.sinovery.router.VParams;
import com.dorravio.sinovery.widget.VCallback;
import com.dorravio.sinovery.widget.VDialog;
import com.dorravio.sinovery.widget.VToast;
import com.dorravio.sinovery.widget.gallery.VGalleryAdapter;
import com.solbetro.develop.library.tools.adapter.VCommonListener;
import com.solbetro.develop.library.tools.utils.VMBitmapUtil;
import com.solbetro.develop.library.tools.utils.VMDateUtil;
import com.solbetro.develop.library.tools.utils.VMFileUtil;
import com.solbetro.develop.library.tools.utils.VMIME;
import com.solbetro.develop.library.tools.utils.VMLog;
import com.solbetro.develop.library.tools.utils.VMSPUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 发布话题
 *
 * Screen for publishing a topic: pick a channel, enter title and content, attach up to 9
 * images, then compress, upload and publish.
 */
public class PublishActivity extends VActivity {

    /**
     * Four-column grid of the chosen images; it is hidden while the soft keyboard is shown.
     */
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.btn_select_images) FloatingActionButton selectImagesBtn;

    @BindView(R.id.layout_first_publish) RelativeLayout firstPublishLayout;

    @BindView(R.id.img_channel_logo) ImageView channelLogoView;
    @BindView(R.id.text_channel_name) TextView channelNameView;

    @BindView(R.id.edit_title) EditText titleEdit;
    @BindView(R.id.edit_content) EditText contentEdit;

    /**
     * File URI handed to the camera app; it is set only when an sdcard is present and is read back
     * for request 100.
     */
    private Uri cameraImageUri = null;
    /**
     * The adapter holds this same list, and the image viewer is given it too, so every change must
     * be followed by an adapter notify call.
     */
    private ArrayList<String> imagePaths;
    /**
     * Filled by CompressTask, sent by uploadImages and emptied by deleteTempImages.
     */
    private ArrayList<String> imageTempPaths;// 压缩后的图片路径
    private VGalleryAdapter adapter;
    private GridLayoutManager layoutManager;

    /**
     * -1 means no channel is chosen yet; publishDialog refuses to go on until request 102 sets a
     * real id.
     */
    private int channelId = -1;
    private String channelName;
    private String channelLogo;
    /**
     * title, content and images hold the values captured by the checks and by the upload;
     * publishTopic sends these, not the live text fields.
     */
    private String title;
    private String content;
    private String images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        // Views must be bound before init, because init configures them.
        ButterKnife.bind(activity);

        init();
    }

    private void init() {
        // Both lists must exist before initImagesView, which hands imagePaths to the adapter.
        imagePaths = new ArrayList<>();
        imageTempPaths = new ArrayList<>();
        initImagesView();
        setIMEListener();

        // A long press opens the camera; a normal click goes through onClick and opens the
        // gallery.
        selectImagesBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selectCamera();
                return true;
            }
        });
    }

    private void initImagesView() {
        layoutManager = new GridLayoutManager(activity, 4);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new VGalleryAdapter(activity, imagePaths);
        // Enables the delete action that arrives as action 17 in setItemListener.
        adapter.setDeletable(true);
        recyclerView.setAdapter(adapter);
        setItemListener();
    }

    private void setItemListener() {
        adapter.setListener(new VCommonListener(){
            @Override
            public void onItemAction(int action, Object obj) {
                // For both actions, obj is the item's adapter position as a boxed Integer.
                int position = (int) obj;
                switch (action){
                    // 删除图片
                    case 17:
                        imagePaths.remove(position);
                        adapter.notifyItemRemoved(position);
                        // Rebinds every item after the removed one so their stored positions shift
                        // down, e.g. 5 images, remove index 1: 4 remain and the range (1, 3) is
                        // refreshed.
                        int itemCount = imagePaths.size() - position;
                        adapter.notifyItemRangeChanged(position, itemCount);
                        break;
                    // 查看大图
                    case 18:
                        // Opens the viewer at the tapped image, with the whole list available for
                        // paging.
                        VParams params = new VParams();
                        params.what = position;
                        params.strList = imagePaths;
                        VNavRouter.goDisplayImages(activity, params);
                        break;
                }
            }
        });
    }

    private void setIMEListener() {
        VMIME.setIMEListener(activity, new VMIME.OnIMEListener() {
            @Override
            public void onIMEChange(boolean isShow, int imeHeight) {
                if (isShow) {
                    recyclerView.setVisibility(View.GONE);
                    // The cast requires the button's parent to be a LinearLayout; gravity moves
                    // the button right while typing and back to centre afterwards.
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) selectImagesBtn.getLayoutParams();
                    lp.gravity = Gravity.RIGHT;
                    selectImagesBtn.setLayoutParams(lp);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) selectImagesBtn.getLayoutParams();
                    lp.gravity = Gravity.CENTER;
                    selectImagesBtn.setLayoutParams(lp);
                }
            }
        });
    }

    private void refreshSelectChannel() {
        // ic_channel is passed to the loader as the default drawable.
        VImageLoader.loadSmallLogo(activity, channelLogo, channelLogoView, R.drawable.ic_channel);
        // An empty name leaves the view's current text in place.
        if (!TextUtils.isEmpty(channelName)) {
            channelNameView.setText(channelName);
        }
    }

    /**
     * 拍摄照片
     */
    private void selectCamera() {
        // Nine matches the count(9) limit used by selectGallery.
        if (imagePaths.size() >= 9) {
            VToast.show(activity, R.string.image_limit, Toast.LENGTH_SHORT);
            return;
        }

        // 拍照后照片的存放路径
        String imagePath = VMFileUtil.getDCIM() + "IMG" + VMDateUtil.getDateTimeNoSpacing() + ".jpg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an sdcard, no output URI is passed and cameraImageUri is left unchanged.
        if (VMFileUtil.hasSdcard()) {
            cameraImageUri = Uri.fromFile(new File(imagePath));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        }
        activity.startActivityForResult(intent, 100);
    }

    /**
     * 相册选择图片
     */
    private void selectGallery() {
        // origin preselects the current images; the returned selection replaces imagePaths
        // completely in onActivityResult.
        MultiImageSelector.create()
                .showCamera(false)
                .origin(imagePaths)
                .count(9)
                .multi()
                .start(activity, 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled, so a cancelled pick leaves all state as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {
                List<String> paths = data.getStringArrayListExtra("select_result");
                imagePaths.clear();
                imagePaths.addAll(paths);
                adapter.notifyDataSetChanged();
            } else if (requestCode == 100 && cameraImageUri != null) {
                // Reads the URI stored by selectCamera before it launched the camera; none is stored
                // without an sdcard or after the screen was recreated.
                String path = cameraImageUri.getPath();
                imagePaths.add(path);
                adapter.notifyDataSetChanged();
            } else if (requestCode == 102) {
                // The channel screen returns the id in what, the name in arg0 and the logo in
                // arg1.
                VParams params = data.getParcelableExtra("nav_extra");
                channelId = params.what;
                channelName = params.arg0;
                channelLogo = params.arg1;
                refreshSelectChannel();
            }
        }
    }

    /**
     * 发布话题弹框
     */
    public void publishDialog() {
        // Checks run in order: channel, title, content. The first failure shows a toast and stops.
        if (channelId == -1) {
            VToast.show(activity, R.string.select_channel, Toast.LENGTH_SHORT);
            return;
        }

        // Short-circuit: when the title fails, content is neither checked nor captured.
        if(!checkTitle() || !checkContent()){
            return;
        }

        dialog = new VDialog(activity, VDialog.Type.SELECT);
        // The channel name is wrapped in a coloured font tag, inserted into the alert text and
        // rendered by Html.fromHtml.
        String message =  String.format(getString(R.string.publish_topic_alert),
                "<font color='#63caf2'>"+channelName+"</font>");
        dialog.setMessage(Html.fromHtml(message));
        dialog.setConfirmClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog is closed first, because attempt reuses the shared dialog
                // field for its own dialogs.
                dismissDialog();
                attempt();
            }
        });
        dialog.show();
    }

    /**
     * 发布话题尝试
     */
    private void attempt() {
        // When the base check reports incomplete info, the override below adds its exit handlers
        // and the chain stops before any network call.
        if(!isUserInfoIntegrityDialog()){
            return;
        }

        // The progress dialog is closed in onEventBus once the check, upload or publish fails, or
        // publishing succeeds.
        showProgressDialog();

        // 在发布之前先检查用户信息完整性
        TopicAPI.getInstance().checkUserIntegrity(new VCallback() {
            @Override
            public void onDone(Object obj) {
                // compressImages may start an AsyncTask, which must be executed from the UI
                // thread, so the callback hops there first.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        compressImages();
                    }
                });
            }

            @Override
            public void onError(int code, String error) {
                // 检查是不是关注一个频道都没有的情况
                if (code == VError.ERROR_USER_NOT_FOLLOW) {
                    // A user who follows no channel gets the follow dialog instead of an event, so
                    // the progress dialog is closed here directly.
                    dismissDialog();
                    isFollowChannelDialog();
                } else {
                    // onEventBus closes the progress dialog and shows this error.
                    VBus.send(new VPublishEvent(error));
                }
            }
        });
    }

    @Override
    public boolean isUserInfoIntegrityDialog(){
        boolean isIntegrity = super.isUserInfoIntegrityDialog();
        if(isIntegrity){
            return true;
        }else{
            // Cancelling the integrity dialog leaves the screen entirely rather than returning to
            // the form.
            dialog.setCancelClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onFinish();
                }
            });
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dismissDialog();
                        onFinish();
                    }
                    // Returning false lets the dialog still handle the back key itself.
                    return false;
                }
            });
        }
        return false;
    }

    /**
     * 如果用户没有关注频道
     */
    private void isFollowChannelDialog() {
        // Replaces whatever dialog the field held, so earlier handlers no longer apply.
        dialog = new VDialog(activity, VDialog.Type.SELECT);
        dialog.setMessage(R.string.no_follow_channel);
        // The confirm button opens the hot channel list, where the user can follow channels before
        // trying again.
        dialog.setConfirmClick(R.string.suggested_content, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
                // 跳转到热门频道列表
                VNavRouter.goHotChannels(activity);
            }
        });
        dialog.setCancelClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFinish();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissDialog();
                    onFinish();
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * 上传图片
     */
    private void uploadImages() {
        // Uploads the compressed copies, not the originals.
        NetAPI.getInstance().uploadFiles(imageTempPaths, new VCallback() {
            @Override
            public void onDone(Object obj) {
                // Temp files go once the upload has succeeded; on failure onEventBus deletes them.
                deleteTempImages();
                // The upload result string is sent as the images argument of the publish call.
                images = (String) obj;
                publishTopic();
            }

            @Override
            public void onError(int code, String error) {
                VBus.send(new VPublishEvent(error));
            }
        });
    }

    /**
     * 发布话题
     */
    private void publishTopic() {
        // The channel id is sent as a string, together with the values captured by the checks and
        // the upload.
        TopicAPI.getInstance().publishTopic(String.valueOf(channelId),
                title, content, images, new VCallback() {
                    @Override public void onDone(Object obj) {
                        // Success is also posted as an event, so the same handler closes the
                        // progress dialog and shows the message before the screen moves to My
                        // Topics and finishes.
                        VBus.send(new VPublishEvent(R.string.publish_success));
                        VNavRouter.goMyTopics(activity);
                        onFinish();
                    }

                    @Override
                    public void onError(int code, String error) {
                        VBus.send(new VPublishEvent(error));
                    }
                });
    }

    /**
     * 检测标题
     * @return 标题正确
     */
    private boolean checkTitle(){
        // The title is trimmed before its checks, so the 40-character limit counts only the
        // trimmed text.
        title = titleEdit.getText().toString().trim();
        // 检查输入
        if (TextUtils.isEmpty(title)) {
            VToast.show(activity, R.string.enter_title, Toast.LENGTH_SHORT);
            return false;
        }else if(title.length() > 40){
            VToast.show(activity, R.string.title_limit, Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * 检测内容
     * @return 内容正确
     */
    private boolean checkContent(){
        // Content is not trimmed, so leading and trailing whitespace counts toward the 800 limit.
        content = contentEdit.getText().toString();
        if (TextUtils.isEmpty(content)) {
            VToast.show(activity, R.string.enter_content, Toast.LENGTH_SHORT);
            return false;
        }else if(content.length() > 800){
            VToast.show(activity, R.string.content_limit, Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * Runs from onResume and the first-use hint; unlike attempt, it shows no progress dialog and
     * only reacts to the two known error codes.
     */
    private void checkUserIntegrity() {
        TopicAPI.getInstance().checkUserIntegrity(new VCallback() {
            @Override
            public void onDone(Object object) {
                VMLog.i("用户信息完善，不需要做处理");
            }

            @Override
            public void onError(int code, String error) {
                if (code == VError.ERROR_USER_INFO_IMPERFECT) {
                    // Stores the incomplete-info flag before showing the integrity dialog.
                    VMSPUtil.put("isUserInfoIntegrity", false);
                    isUserInfoIntegrityDialog();
                } else if (code == VError.ERROR_USER_NOT_FOLLOW) {
                    isFollowChannelDialog();
                }
            }
        });
    }

    /**
     * 检测是不是首次发布页面
     */
    private void checkFirst() {
        // Defaults to true, so the hint shows until the user taps it once.
        boolean isFirst = (Boolean) VMSPUtil.get("isFirstPublish", true);
        if (isFirst) {
            firstPublishLayout.setVisibility(View.VISIBLE);
        } else {
            checkUserIntegrity();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including the return from the camera, gallery or channel picker,
        // so the integrity check repeats each time.
        checkFirst();
    }

    /**
     * 点击事件
     */
    @OnClick({R.id.btn_select_images, R.id.btn_publish, R.id.btn_back, R.id.layout_first_publish, R.id.layout_select_channel})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_first_publish:
                // Hides the hint and stores that it was seen, then runs the check it had held
                // back.
                firstPublishLayout.setVisibility(View.GONE);
                VMSPUtil.put("isFirstPublish", false);
                checkUserIntegrity();
                break;
            case R.id.btn_back:
                this.onFinish();
                break;
            case R.id.btn_publish:
                publishDialog();
                break;
            case R.id.btn_select_images:
                selectGallery();
                break;
            case R.id.layout_select_channel:
                // The chosen channel comes back as request 102 in onActivityResult.
                VNavRouter.goForResult(activity, SelectChannelActivity.class, 102);
                break;
        }
    }

    /**
     * MAIN mode delivers the event on the UI thread, even when it is posted from a network
     * callback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(VPublishEvent event) {
        dismissDialog();
        // After a successful upload the temp list is already empty, so this does nothing then.
        deleteTempImages();
        VToast.show(activity, event, Toast.LENGTH_SHORT);
    }

    /**
     * 将图片压缩到临时目录
     */
    private void compressImages() {


        // With no images, compression and upload are skipped, and images keeps whatever value it
        // already had.
        if (imagePaths.size() == 0) {
            // 没有图片
            publishTopic();
        } else {
            AsyncTask compressTask = new CompressTask();
            // imagePaths is passed as the single parameter and read on the worker thread.
            compressTask.execute(imagePaths);

        }
    }

    class CompressTask extends AsyncTask<Object, Void, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            ArrayList<String> list = (ArrayList<String>) params[0];
            ArrayList<String> resultList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                try {
                    // Each original is compressed into a temp copy, and the new path is collected
                    // in the same order.
                    String path = VMBitmapUtil.compressTempImage(list.get(i));
                    resultList.add(path);

                } catch (IOException e) {
                    // An image that fails to compress is logged and skipped, so the upload goes
                    // ahead with fewer files; if all of them fail, an empty list is uploaded.
                    VMLog.e("compress image exception: %s", e.getMessage());
                    e.printStackTrace();
                }
            }

            return resultList;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the UI thread, replacing the temp list and then starting the upload.
            ArrayList<String> list = (ArrayList<String>) result;
            imageTempPaths.clear();
            imageTempPaths.addAll(list);
            uploadImages();
        }

    }

    private void deleteTempImages() {
        // Clearing after deletion makes repeated calls a no-op.
        if (imageTempPaths != null && imageTempPaths.size() > 0) {
            VMFileUtil.deleteFiles(imageTempPaths);
            imageTempPaths.clear();
        }
    }
}
