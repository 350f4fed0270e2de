/*
 * Robolectric tests of the avatar screen and the photo picker, run against the stub backend. A
 * picked photo is uploaded and shown, and a vanished file is reported with the text UploadUtil
 * uses for its code 2. SelectPicActivity either answers a gallery pick with a copied file or
 * cancels without a result. Each test drives real intents and feeds answers through the shadow
 * activity's receiveResult. Jobs.waitUntil polls for outcomes because uploads and downloads finish
 * on other threads.
 */
package healthapp.shunkangtiyu.com.healthy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import healthapp.shunkangtiyu.com.R;
import healthapp.shunkangtiyu.com.healthy.unit.ConfigProvider;
import stubbackend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class AvatorActivityTest {
    private StubBackend backend;

    @Before
    public void config() throws Exception {
        // Runs before each test: gets the stub backend from Jobs, then loads the API URLs through
        // ConfigProvider.
        backend = Jobs.backend();
        ConfigProvider.initApiUrl();
    }

    private static AvatorActivity open() {
        // setup() takes the activity through create, start and resume, with token t1 as its only
        // extra.
        return Robolectric.buildActivity(AvatorActivity.class, new Intent().putExtra("token", "t1")).setup().get();
    }

    private static int shownWidth(Activity activity) {
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.avator)).getDrawable();
        // Returns 0 when nothing is shown yet, so a wait on width 6 keeps polling instead of
        // failing on null.
        return shown == null ? 0 : shown.getBitmap().getWidth();
    }

    /** The picked photo is uploaded and shown; the next visit shows it as the current avatar. */
    @Test
    public void pickedPhotoIsUploadedShownAndLoadedNextTime() throws Exception {
        AvatorActivity activity = open();
        activity.findViewById(R.id.avator_btn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SelectPicActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The avatar screen asks the picker with no "0", and the picker's reply echoes it back.
        assertEquals("0", pick.intent.getStringExtra("no"));
        File photo = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 6×6 PNG gives a distinctive width, so seeing width 6 means this picture reached
            // the view.
            Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("photo_path", photo.getPath()).putExtra("no", "0"));
        // Waits until the server holds the file and the view shows it; the next assertion checks
        // that the bytes arrived unchanged.
        Jobs.waitUntil(() -> backend.lastAvatarFile() != null && shownWidth(activity) == 6);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(backend.lastAvatarFile()));

        // A fresh screen has had no local pick, so width 6 here means it loaded the avatar saved
        // by the first upload.
        AvatorActivity again = open();
        Jobs.waitUntil(() -> shownWidth(again) == 6);
    }

    /** A photo file that is gone is reported, not uploaded. */
    @Test
    public void missingPhotoIsReported() throws Exception {
        AvatorActivity activity = open();
        activity.findViewById(R.id.avator_btn).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("photo_path", "/nowhere/photo.png").putExtra("no", "0"));
        Jobs.waitUntil(() -> ShadowToast.getLatestToast() != null);
        // The same text UploadUtil reports with code 2 when the path is not a file.
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
    }

    /** The picker answers a gallery picture as a file with the given no; 取消 answers nothing. */
    @Test
    public void pickerAnswersGalleryPictureAsFileOrNothing() throws Exception {
        Intent start = new Intent().putExtra("no", "5");
        SelectPicActivity picker = Robolectric.buildActivity(SelectPicActivity.class, start).setup().get();
        // The picker opens its choice dialog during setup, so the latest dialog is that one.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_album).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/8");
        // The gallery result is a content URI whose stream holds three bytes, so the test can
        // check that the picker copied them into a file.
        shadowOf(picker.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Intent answer = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("5", answer.getStringExtra("no"));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(answer.getStringExtra("photo_path")).toPath()));
        assertTrue(picker.isFinishing());

        SelectPicActivity cancelled = Robolectric.buildActivity(SelectPicActivity.class, start).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        // Runs posted main-thread work so that the cancel's finish takes effect before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled.isFinishing());
        // A cancel means the picker finishes with no result intent at all.
        assertNull(shadowOf(cancelled).getResultIntent());
    }
}
