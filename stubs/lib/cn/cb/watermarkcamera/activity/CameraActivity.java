// Stand-in for the camera screen of the watermark camera module (cn.cb.watermarkcamera). No
// device camera is used: the "photo" is a blank grey canvas of the requested resolution with the
// watermark ("bitmap" extra) drawn at the "gravity" edge. It is written as a JPEG into the
// "outPath" folder and its path is returned under "path" with RESULT_OK.
package cn.cb.watermarkcamera.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        byte[] stamp = intent.getByteArrayExtra("bitmap");
        int gravity = intent.getIntExtra("gravity", Gravity.BOTTOM);
        int width = intent.getIntExtra("resolution", 1080);
        int height = width * 4 / 3;

        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.GRAY);
        if (stamp != null) {
            Bitmap watermark = BitmapFactory.decodeByteArray(stamp, 0, stamp.length);
            float top = gravity == Gravity.TOP ? 0 : height - watermark.getHeight();
            canvas.drawBitmap(watermark, 0, top, null);
        }

        File dir = new File(intent.getStringExtra("outPath"));
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
