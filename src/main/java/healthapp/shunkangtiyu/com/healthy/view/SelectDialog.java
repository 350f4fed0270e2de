/*
 * Shows camera, album and cancel buttons over an activity and starts the matching picture request
 * on that activity, whose result arrives under REQUEST_CAMERA or REQUEST_ALBUM. The camera path
 * writes to a new file, and its path and URI are kept in AppConstants. Cancelling, by the button
 * or by back, answers MainActivity's pending mFilePathCallback with null and clears it.
 */
package healthapp.shunkangtiyu.com.healthy.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;

import healthapp.shunkangtiyu.com.R;
import healthapp.shunkangtiyu.com.healthy.MainActivity;
import healthapp.shunkangtiyu.com.healthy.kit.AppConstants;

import java.io.File;

/**
 * Asks where a picture comes from: the camera (request code 2) or the gallery (request code 3).
 * Cancelling tells a waiting page that no file was chosen.
 */
public class SelectDialog extends Dialog implements View.OnClickListener {
    public static final int REQUEST_CAMERA = 2;
    public static final int REQUEST_ALBUM = 3;
    private final Activity activity;

    public SelectDialog(Activity activity, int theme) {
        super(activity, theme);
        this.activity = activity;
        // Only cancel() and back fire this; the dismiss() calls in the camera and album branches
        // do not, so those leave the callback set.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (MainActivity.mFilePathCallback != null) {
                    MainActivity.mFilePathCallback.onReceiveValue(null);
                    // Cleared after answering so the same callback is not answered twice.
                    MainActivity.mFilePathCallback = null;
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select);
        findViewById(R.id.btn_camera).setOnClickListener(this);
        findViewById(R.id.btn_album).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_camera) {
            dismiss();
            // The app-specific pictures directory; mkdirs creates it on first use and does nothing
            // when it already exists.
            File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            // A millisecond timestamp keeps file names distinct between shots.
            File photo = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            // The camera app gets a content URI from the FileProvider whose authority is the
            // package name plus ".fileprovider", which must match the provider declared for the
            // app.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photo);
            // Kept in AppConstants because the camera writes straight to the file, and its result
            // intent need not carry the path.
            AppConstants.getInstance().setImagePath(photo.getAbsolutePath());
            AppConstants.getInstance().setCameraUri(uri);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Grants the camera app permission to write the photo through the URI.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(intent, REQUEST_CAMERA);
        } else if (id == R.id.btn_album) {
            dismiss();
            // Picks from the device's image store; the chosen item's URI comes back as the result
            // intent's data.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            activity.startActivityForResult(intent, REQUEST_ALBUM);
        } else {
            // The cancel button goes through cancel() so that the listener above runs.
            cancel();
        }
    }
}
