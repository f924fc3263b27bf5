package com.dorravio.sinovery.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dorravio.sinovery.R;
import com.solbetro.develop.library.tools.utils.VMFileUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.ByteString;
import okio.Okio;

/**
 * Loads images into views. Web images are downloaded once into the disk cache, the "images" folder
 * that the Me tab sizes and clears; local paths are read as they are. Decoding runs in the
 * background and the bitmap is set on the main thread, unless the view has been given another
 * image meanwhile. Every image is scaled down to at most MAX_SIZE pixels a side, so a thumb also
 * serves the full-screen viewer.
 */
public class VImageLoader {

    private static final int MAX_SIZE = 1080;
    private static final OkHttpClient client = new OkHttpClient();
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /** Splash advert. */
    public static void loadADS(Context context, String url, ImageView imageView) {
        load(url, imageView, 0);
    }

    /** Channel banner or push message picture. */
    public static void loadBanner(Context context, String url, ImageView imageView) {
        load(url, imageView, 0);
    }

    /** Channel logo, showing the given placeholder until it arrives or when there is none. */
    public static void loadSmallLogo(Context context, String url, ImageView imageView, int placeholderResId) {
        load(url, imageView, placeholderResId);
    }

    /** User avatar; the placeholder follows sex (1 man, 2 woman, else none). */
    public static void loadAvatar(Context context, String url, ImageView imageView, int sex) {
        load(url, imageView, avatarPlaceholder(sex));
    }

    /** Avatar for the zoom viewer. */
    public static void loadBigAvatar(Context context, String url, ImageView imageView, int sex) {
        load(url, imageView, avatarPlaceholder(sex));
    }

    /** Avatar in a list row; owner is the row. */
    public static void loadItemAvatar(View owner, String url, ImageView imageView, int sex) {
        load(url, imageView, avatarPlaceholder(sex));
    }

    /** Picture from a web URL or a local file path. */
    public static void loadImageThumb(Context context, String pathOrUrl, ImageView imageView) {
        load(pathOrUrl, imageView, 0);
    }

    /** Channel type logo. */
    public static void loadIcon(Context context, String url, ImageView imageView) {
        load(url, imageView, 0);
    }

    /** Channel logo in a list row. */
    public static void loadItemIcon(Context context, String url, ImageView imageView) {
        load(url, imageView, 0);
    }

    private static int avatarPlaceholder(int sex) {
        if (sex == 1) {
            return R.drawable.ic_avatar_man;
        } else if (sex == 2) {
            return R.drawable.ic_avatar_woman;
        }
        return R.drawable.ic_avatar_none;
    }

    /**
     * Shows the placeholder (or nothing), then the image once it is decoded. The view's tag holds
     * the path it waits for.
     */
    private static void load(final String path, final ImageView imageView, int placeholder) {
        imageView.setTag(path);
        if (placeholder != 0) {
            imageView.setImageResource(placeholder);
        } else {
            imageView.setImageDrawable(null);
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(path.startsWith("http") ? fetch(path) : new File(path));
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * The cached copy of url, downloaded first when missing; null when the download fails.
     */
    private static File fetch(String url) {
        File dir = new File(VMFileUtil.getCacheFromSDCard() + "images");
        File file = new File(dir, ByteString.encodeUtf8(url).md5().hex());
        if (file.exists()) {
            return file;
        }
        dir.mkdirs();
        // A file of its own per thread, renamed into place only when complete.
        File part = new File(dir, file.getName() + "." + Thread.currentThread().getId());
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                return null;
            }
            BufferedSink sink = Okio.buffer(Okio.sink(part));
            sink.writeAll(response.body().source());
            sink.close();
        } catch (IOException e) {
            part.delete();
            return null;
        }
        return part.renameTo(file) ? file : null;
    }

    /**
     * Decodes the file, halved until it fits MAX_SIZE; null when it is missing or no image.
     */
    private static Bitmap decode(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
