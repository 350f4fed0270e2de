/*
 * Static helpers for file paths, byte copies and bitmaps; none keeps state. Both copy helpers go
 * through copy, which moves bytes in 8 KB chunks. rotateImage reads the EXIF tag from a file path,
 * so it needs the photo on disk rather than only a decoded bitmap.
 */
package healthapp.shunkangtiyu.com.healthy.unit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files and images for the pages' file inputs.
 */
public class FileUtils {

    public static String getFileName(File file) {
        return file.getName();
    }

    /** The path of a file:// URL. */
    public static String removeFile(String fileUrl) {
        return fileUrl.startsWith("file://") ? fileUrl.substring("file://".length()) : fileUrl;
    }

    public static void setMkdir(String dir) {
        // Parent folders are created too; the boolean result is ignored, so an existing folder and
        // a failed one look the same.
        new File(dir).mkdirs();
    }

    public static void copyFile(String from, String to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            copy(in, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Tool.closeSilently(in);
            Tool.closeSilently(out);
        }
    }

    /** Copies the rest of in to out; closes neither. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 only at the end of the stream, and each round only the first n bytes of
        // the buffer are valid.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    public static Bitmap getBitmapFromUri(Context context, Uri uri) throws FileNotFoundException, IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            // Data that is not an image decodes to null; the stream is closed either way.
            return BitmapFactory.decodeStream(in);
        } finally {
            Tool.closeSilently(in);
        }
    }

    /** The bitmap turned upright by the EXIF orientation of the photo file at path. */
    public static Bitmap rotateImage(String path, Bitmap bitmap) throws IOException {
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int degrees = 0;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            degrees = 90;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            degrees = 180;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            degrees = 270;
        }
        // With no rotation (a missing tag reads as normal) the same bitmap object comes back.
        if (degrees == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // A 90 or 270 degree turn swaps width and height in the new bitmap; the bitmap passed in
        // is left as it is.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
