/*
 * Starts the platform camera once and turns its answer into a file: the bitmap returned in the
 * "data" extra is written as a JPEG into the cache directory, and the screen finishes with its
 * path.
 */
package cn.rentetix.client.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;

import com.cjt2325.cameralibrary.CameraInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Takes one photo through the platform's camera (the front one for an avatar) and answers with
 * RESULT_PHOTO and the photo's file in the extra "path"; anything else answers RESULT_CANCELED.
 */
public class CameraActivity extends AppCompatActivity {

    private static final int TAKE_PHOTO = 1;
    public static final int RESULT_PHOTO = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when the screen is re-created, so a restored screen does not open a second
        // camera while the first answer is still due.
        if (savedInstanceState == null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("android.intent.extras.CAMERA_FACING", CameraInterface.CL ? 1 : 0);
            startActivityForResult(intent, TAKE_PHOTO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera, missing extras or a missing data bitmap all end as RESULT_CANCELED.
        Bitmap photo = resultCode == RESULT_OK && data != null && data.getExtras() != null
                ? (Bitmap) data.getExtras().get("data") : null;
        if (photo == null) {
            setResult(RESULT_CANCELED);
        } else {
            // The millisecond time stamp keeps successive photos from overwriting each other.
            File file = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                // The result is set only after compress returns; a failed write falls into the
                // catch and cancels.
                setResult(RESULT_PHOTO, new Intent().putExtra("path", file.getPath()));
            } catch (Exception e) {
                setResult(RESULT_CANCELED);
            }
        }
        // Finishes in every case, so the caller always gets an answer.
        finish();
    }
}
