/*
 * Shrinks a picture for upload and writes it as a new JPEG in the app cache directory. It first
 * reads the bounds without decoding pixels and picks a power-of-two sample size from them. It then
 * decodes the sampled bitmap, turns it upright from its EXIF orientation, compresses it at quality
 * 80 and returns the temporary path; the source file is only read.
 */
package com.solbetro.develop.library.tools.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.solbetro.develop.library.tools.VMTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 描述：图片工具
 */
public class VMBitmapUtil {
    // 压缩后的最大边长
    private static final int MAX_SIZE = 1280;

    /**
     * 压缩图片到缓存目录下的新临时文件，原图不变；可在后台线程调用
     *
     * @param srcPath 原图路径
     * @return 临时文件路径，用完由调用方删除
     * @throws IOException 无法读取或写入时
     */
    public static String compressTempImage(String srcPath) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels. Non-positive
        // sizes mean the file is not a readable image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Cannot decode image: " + srcPath);
        }
        int sample = 1;
        // Doubles until the longer side divided by the sample fits MAX_SIZE. E.g. 4000x3000 gives
        // 4000, then 2000, then 1000, so the sample is 4 and the bitmap is about 1000x750; 2560
        // stops at 2 because 1280 is not above the limit.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode image: " + srcPath);
        }
        // Camera shots carry their rotation in EXIF; apply it so the upload is upright.
        int degrees = new ExifInterface(srcPath).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        // Only the three plain rotations are applied; any other tag value, mirrored ones included,
        // leaves the bitmap as decoded.
        degrees = degrees == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : degrees == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : degrees == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        File file = File.createTempFile("IMG", ".jpg", VMTools.getContext().getCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
                throw new IOException("Cannot compress image: " + srcPath);
            }
        } finally {
            // Runs on both success and failure, so the stream is closed and the bitmap freed
            // before any IOException leaves.
            out.close();
            bitmap.recycle();
        }
        return file.getAbsolutePath();
    }
}
