/*
 * Robolectric tests that drive the publish screen through real activities against the test server
 * held in the inherited server field. Each test signs in, opens publish from the main screen, and
 * acts on views by id. Child screens such as the channel list, the image picker and the camera are
 * opened, used, and then their result is fed back through returnTo or receiveResult, because
 * Robolectric does not pass results between activities by itself. The tests expect different
 * account states: one sign-in can publish, another is asked to complete its profile, and another
 * follows no channel. Storage state and the media store provider are set per test before publish
 * opens.
 */
package com.dorravio.sinovery.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.main.MainActivity;
import com.dorravio.sinovery.main.VMainJobTest;
import com.dorravio.sinovery.main.channel.ChannelDetailsActivity;
import com.dorravio.sinovery.main.channel.HotChannelsActivity;
import com.dorravio.sinovery.main.channel.SelectChannelActivity;
import com.dorravio.sinovery.main.my.MYActivity;
import com.dorravio.sinovery.main.my.MYTopicsActivity;
import com.dorravio.sinovery.main.publish.PublishActivity;
import com.dorravio.sinovery.router.VParams;
import com.dorravio.sinovery.widget.gallery.VGalleryAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import verystub.VeryStubServer;

public class PublishTest extends VMainJobTest {

    /** Main's "+". */
    private static PublishActivity openPublish(MainActivity main) {
        // next returns the activity that the tap started, so the publish screen is only reachable
        // after the main screen's navigation item is tapped.
        tap(main.findViewById(R.id.layout_nav_publish));
        return next(PublishActivity.class);
    }

    /** Hands the result of a screen started for a result back to Publish. */
    private static void returnTo(PublishActivity publish, Activity done) {
        // Robolectric matches the result to the pending request by comparing this rebuilt intent
        // with filterEquals, which checks action, data, type, class and categories but not extras.
        // It therefore finds the request only when the original intent named just the component of
        // done.
        shadowOf(publish).receiveResult(new Intent(publish, done.getClass()),
                shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** Waits for a shown dialog other than the last one, holding the text. */
    /** Picks the first picture in the picker that the publish screen's image button opens. */
    private static void pickFirstImage(PublishActivity publish) {
        // A plain tap on the image button opens the multi-image picker. A long press opens the
        // camera instead, as the camera tests show.
        tap(publish.findViewById(R.id.btn_select_images));
        MultiImageSelectorActivity picker = next(MultiImageSelectorActivity.class);
        // The picker's content view holds one root whose first child is the image list and whose
        // second child is the button that confirms the selection. Clicking list position 0 with id
        // 0 selects the first image found in storage.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((ListView) root.getChildAt(0)).performItemClick(null, 0, 0);
        tap(root.getChildAt(1));
        returnTo(publish, picker);
    }

    private static Dialog dialogSaying(Dialog before, String text) {
        // Comparing by identity with before means the assertion reads a newly shown dialog and not
        // an older one still showing. With null, any shown dialog passes.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(text));
        return dialog;
    }

    /**
     * The list is loaded with both channels before the filter is typed, so the filter works on the
     * full list. Waiting for Running to vanish makes position 0 the match. For example, "Hik"
     * leaves only Hiking.
     */
    private static void pickChannel(PublishActivity publish, String filter) {
        tap(publish.findViewById(R.id.layout_select_channel));
        SelectChannelActivity select = next(SelectChannelActivity.class);
        RecyclerView channels = select.findViewById(R.id.recycler_view);
        waitFor(() -> texts(channels).contains("Running") && texts(channels).contains("Hiking"));
        ((EditText) select.findViewById(R.id.edit_filter)).setText(filter);
        waitFor(() -> !texts(channels).contains("Running"));
        tap(channels.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_item));
        returnTo(publish, select);
    }

    private static void writePng(File file) throws IOException {
        // DCIM may not yet exist in Robolectric's temporary storage, so the parent folders are
        // created first.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // This writes an 8 by 8 PNG. PNG is lossless, so the quality argument of 100 has no
            // effect.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void publishesTopicWithImageToMyTopicsChannelAndFeed() throws Exception {
        // A picture in DCIM gives the picker at least one image to select at position 0.
        writePng(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "walk.png"));
        PublishActivity publish = openPublish(signIn("13800000001", "alice123").get());
        View overlay = publish.findViewById(R.id.layout_first_publish);
        // The overlay shows on the first open and goes away when tapped.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        tap(overlay);
        assertEquals(View.GONE, overlay.getVisibility());

        pickChannel(publish, "Hik");
        assertTrue(texts(publish.findViewById(R.id.layout_select_channel)).contains("Hiking"));
        ((EditText) publish.findViewById(R.id.edit_title)).setText("Ridge walk");
        ((EditText) publish.findViewById(R.id.edit_content)).setText("Clear skies all the way up.");
        pickFirstImage(publish);

        tap(publish.findViewById(R.id.btn_publish));
        // The confirmation names the channel that was picked. OK starts the upload and the publish
        // request.
        tap(dialogSaying(null, "Publish this topic to Hiking?").findViewById(R.id.btn_ok));
        // The Published toast is only read once publish has started its next screen, the user's
        // topic list.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("Published", ShadowToast.getTextOfLatestToast());
        MYTopicsActivity mine = next(MYTopicsActivity.class);
        waitFor(() -> texts(mine.getWindow().getDecorView()).contains("Ridge walk"));

        // The params passed under nav_extra choose the channel shown by the details screen. The
        // value 3 is the one this test uses for the channel that should list the new topic.
        VParams hiking = new VParams();
        hiking.what = 3;
        ChannelDetailsActivity channel = Robolectric.buildActivity(ChannelDetailsActivity.class,
                new Intent(mine, ChannelDetailsActivity.class).putExtra("nav_extra", hiking)).setup().get();
        waitFor(() -> texts(channel.getWindow().getDecorView()).contains("Ridge walk"));
        // The newest topic's image comes back from the stand-in's uploads: the picked PNG's compressed JPEG copy.
        ImageView image = channel.getWindow().getDecorView().findViewById(R.id.img_show_image);
        waitFor(() -> image.getDrawable() != null);
        String url = String.valueOf(image.getTag());
        // Passing url as the message puts the actual URL in a failure report.
        assertTrue(url, url.startsWith(server.url() + "/upload/") && url.endsWith(".jpg"));
        // A fresh main screen loads the feed again, so the topic must be stored on the server and
        // not only held in memory.
        MainActivity feed = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> texts(feed.getWindow().getDecorView()).contains("Ridge walk"));
    }

    /** A channel list refreshed after a filter is typed still shows only the matching channels. */
    @Test
    public void channelFilterHoldsForARefreshedList() {
        PublishActivity publish = openPublish(signIn("13800000001", "alice123").get());
        tap(publish.findViewById(R.id.layout_select_channel));
        SelectChannelActivity select = next(SelectChannelActivity.class);
        RecyclerView channels = select.findViewById(R.id.recycler_view);
        // The full list is waited for first, so the refresh later replaces a list that is already
        // loaded.
        waitFor(() -> texts(channels).contains("Running"));
        ((EditText) select.findViewById(R.id.edit_filter)).setText("Hik");
        View refresh = select.findViewById(R.id.refresh_layout);
        long t = SystemClock.uptimeMillis();
        // This is a pull-to-refresh gesture: press at y 10, drag to y 400 and release, which moves
        // 390 pixels downward.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
        settle();
        // The expected text lists each row followed by a newline, including the footer row, so any
        // channel that does not match the filter would make the test fail.
        assertEquals("Hiking\nNo more data\n", shown(channels));
    }

    @Test
    public void incompleteProfileIsPromptedAndOverlayShowsOnce() {
        // The test expects this account's profile to be incomplete, so publishing is blocked by a
        // prompt.
        MainActivity main = signIn("0412345678", "bob12345").get();
        PublishActivity publish = openPublish(main);
        tap(publish.findViewById(R.id.layout_first_publish));
        // Cancel on the prompt closes the publish screen.
        tap(dialogSaying(null, "Please complete your profile first").findViewById(R.id.btn_cancel));
        assertTrue(publish.isFinishing());

        // The dialog from the first visit is remembered so that dialogSaying waits for the new
        // prompt.
        Dialog before = ShadowDialog.getLatestDialog();
        publish = openPublish(main);
        // The overlay does not show on the second open, so the prompt appears without a tap.
        assertEquals(View.GONE, publish.findViewById(R.id.layout_first_publish).getVisibility());
        tap(dialogSaying(before, "Please complete your profile first").findViewById(R.id.btn_ok));
        next(MYActivity.class);
    }

    @Test
    public void noFollowedChannelLeadsToPopularChannels() {
        // The test expects this account to follow no channel.
        PublishActivity publish = openPublish(signIn("13800000004", "dave1234").get());
        tap(publish.findViewById(R.id.layout_first_publish));
        Dialog dialog = dialogSaying(null, "You have not followed any channel yet.");
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Browse channels"));
        tap(dialog.findViewById(R.id.btn_ok));
        next(HotChannelsActivity.class);
    }

    @Test
    public void failedCheckBeforePublishingClosesTheProgressAndSaysWhy() throws Exception {
        PublishActivity publish = openPublish(signIn("13800000001", "alice123").get());
        tap(publish.findViewById(R.id.layout_first_publish));
        pickChannel(publish, "Hik");
        ((EditText) publish.findViewById(R.id.edit_title)).setText("Ridge walk");
        ((EditText) publish.findViewById(R.id.edit_content)).setText("Clear skies.");
        tap(publish.findViewById(R.id.btn_publish));
        Dialog confirm = dialogSaying(null, "Publish this topic to Hiking?");
        // The port is kept so the server can be restarted at the same URL. Later tests read the
        // shared server field and would fail without the restart in finally.
        int port = server.port();
        server.stop();
        try {
            tap(confirm.findViewById(R.id.btn_ok));
            // The progress dialog is captured right after OK, before settle lets the failed
            // request finish and close it.
            Dialog progress = ShadowDialog.getLatestDialog();
            settle();
            assertFalse(progress.isShowing());
            assertEquals("Could not connect to the server", ShadowToast.getTextOfLatestToast());
        } finally {
            server = VeryStubServer.start(port);
        }
    }

    /** Publish with this title and content shows the text and no confirmation. */
    private static void refused(PublishActivity publish, String title, String content, String text) {
        ((EditText) publish.findViewById(R.id.edit_title)).setText(title);
        ((EditText) publish.findViewById(R.id.edit_content)).setText(content);
        // If the latest dialog is unchanged after the tap, no confirmation opened, and the toast
        // alone gave the reason.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(publish.findViewById(R.id.btn_publish));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void channelTitleAndContentAreRequiredWithinLimits() {
        PublishActivity publish = openPublish(signIn("13800000001", "alice123").get());
        tap(publish.findViewById(R.id.layout_first_publish));
        // The channel is checked before title and content, so it is tested first while the other
        // fields are valid.
        refused(publish, "Ridge walk", "Clear skies.", "Please choose a channel");
        pickChannel(publish, "Hik");
        // A title of only spaces counts as empty.
        refused(publish, "  ", "Clear skies.", "Please enter a title");
        // A title of 41 characters is one over the limit of 40.
        refused(publish, "x".repeat(41), "Clear skies.", "Title can be at most 40 characters");
        // Forty characters within spaces pass, as the title is trimmed.
        refused(publish, " " + "x".repeat(40) + " ", "", "Please enter some content");
        // Content of 801 characters is one over the limit of 800.
        refused(publish, "Ridge walk", "x".repeat(801), "Content can be at most 800 characters");
    }

    @Test
    public void cameraWithoutSdcardAddsNoImage() {
        // With storage removed, the camera intent gets no output file to write to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        PublishActivity publish = openPublish(signIn("13800000001", "alice123").get());
        tap(publish.findViewById(R.id.layout_first_publish));
        publish.findViewById(R.id.btn_select_images).performLongClick();
        // The long press starts the camera for a result. The intent it used is read back so that
        // receiveResult can match it.
        Intent camera = shadowOf(publish).getNextStartedActivityForResult().intent;
        assertFalse(camera.hasExtra(MediaStore.EXTRA_OUTPUT));
        // An OK result with no data and no output file adds nothing, so the gallery stays at zero
        // items.
        shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(0, ((RecyclerView) publish.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    /** The device's media store, as far as a camera intent with a file to write needs it. */
    public static class MediaStoreDouble extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void cameraShotJoinsTheImagesAndCanBeRemoved() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The provider is registered under the media store authority, so the app's calls to the
        // media store reach MediaStoreDouble.
        Robolectric.setupContentProvider(MediaStoreDouble.class, MediaStore.AUTHORITY);
        PublishActivity publish = openPublish(signIn("13800000001", "alice123").get());
        tap(publish.findViewById(R.id.layout_first_publish));
        publish.findViewById(R.id.btn_select_images).performLongClick();
        Intent camera = shadowOf(publish).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes its shot to the file the app named, and answers OK.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // The app created exactly one IMG*.jpg file for the camera. Writing PNG bytes into it
        // plays the camera's part. The file name ends in .jpg, but its content is a PNG.
        File[] shots = dcim.listFiles((dir, name) -> name.startsWith("IMG") && name.endsWith(".jpg"));
        assertEquals(1, shots.length);
        writePng(shots[0]);
        // After an OK result, the app adds the file it named to the gallery.
        shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, null);

        RecyclerView images = publish.findViewById(R.id.recycler_view);
        waitFor(() -> images.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, images.getAdapter().getItemCount());
        // The image view's tag holds the path of the shown file, which ties the row to the shot.
        assertEquals(shots[0].getPath(), images.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.img_show_image).getTag());
        // The row's delete button takes the image out of the adapter right away.
        tap(images.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_delete_image));
        assertEquals(0, images.getAdapter().getItemCount());
    }

    // Image rows

    /** Rebound once deleting is off, a picked image shows no delete button. */
    @Test
    public void imagesReboundAsNotDeletableHideTheirDeleteButton() throws Exception {
        writePng(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "walk.png"));
        PublishActivity publish = openPublish(signIn("13800000001", "alice123").get());
        tap(publish.findViewById(R.id.layout_first_publish));
        pickFirstImage(publish);

        RecyclerView images = list(publish.findViewById(R.id.recycler_view));
        View item = images.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, item.findViewById(R.id.img_delete_image).getVisibility());
        VGalleryAdapter gallery = (VGalleryAdapter) images.getAdapter();
        // setDeletable alone changes no rows that are already bound. notifyDataSetChanged rebinds
        // them.
        gallery.setDeletable(false);
        gallery.notifyDataSetChanged();
        // The row is looked up again after the rebind, because the holder at position 0 may have
        // been replaced.
        item = list(images).findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.GONE, item.findViewById(R.id.img_delete_image).getVisibility());
    }
}
