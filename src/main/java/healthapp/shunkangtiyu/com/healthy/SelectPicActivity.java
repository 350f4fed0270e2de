/*
 * Shows a dialog to choose camera or gallery and returns a picture path to the screen that started
 * it. onCreate only opens the dialog, and the dialog's requests come back through
 * onActivityResult. That method picks the path for the request code, copies a gallery pick into
 * the cache, sets the result and finishes. Cancelling the dialog or a failed pick finishes without
 * a result.
 */
package healthapp.shunkangtiyu.com.healthy;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import healthapp.shunkangtiyu.com.R;
import healthapp.shunkangtiyu.com.healthy.kit.AppConstants;
import healthapp.shunkangtiyu.com.healthy.unit.FileUtils;
import healthapp.shunkangtiyu.com.healthy.unit.Tool;
import healthapp.shunkangtiyu.com.healthy.view.SelectDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The photo picker behind UiJump.SelectImgGo: takes a photo or picks one from the gallery and
 * answers RESULT_OK with the file in "photo_path" and the "no" it was given.
 */
public class SelectPicActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SelectDialog dialog = new SelectDialog(this, R.style.Dialog_image);
        // Without this the activity would stay open with nothing on screen once the dialog is
        // cancelled.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = null;
        if (resultCode == RESULT_OK && requestCode == SelectDialog.REQUEST_CAMERA) {
            // The camera case reads the path kept in AppConstants instead of anything in data.
            path = AppConstants.getInstance().getImagePath();
        } else if (resultCode == RESULT_OK && requestCode == SelectDialog.REQUEST_ALBUM && data != null && data.getData() != null) {
            path = copyToCache(data);
        }
        // A null path leaves the result unset, so the caller gets the default RESULT_CANCELED.
        if (path != null) {
            Intent result = new Intent();
            result.putExtra("photo_path", path);
            result.putExtra("no", getIntent().getStringExtra("no"));
            setResult(RESULT_OK, result);
        }
        finish();
    }

    /** The picked picture copied into the cache folder, so the upload reads a plain file. */
    private String copyToCache(Intent data) {
        // The millisecond timestamp gives each pick its own file name, of the form
        // avatar_<millis>.jpg.
        File copy = new File(getCacheDir(), "avatar_" + System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(data.getData());
            out = new FileOutputStream(copy);
            FileUtils.copy(in, out);
            return copy.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable pick yields null, which onActivityResult treats as no result; the
            // finally still closes both streams.
            return null;
        } finally {
            Tool.closeSilently(in);
            Tool.closeSilently(out);
        }
    }
}
