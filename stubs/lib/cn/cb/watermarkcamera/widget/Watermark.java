// Stand-in for the Watermark widget of the watermark camera module (cn.cb.watermarkcamera):
// draws the stamp (time, date, address, name) into a bitmap and encodes a bitmap as PNG bytes.
package cn.cb.watermarkcamera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;

public class Watermark {

    /**
     * The time in large type, then the date, the address and the name, white on translucent black.
     */
    public static Bitmap getStyle1(String time, String date, String address, String nickname, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        Paint big = new Paint(Paint.ANTI_ALIAS_FLAG);
        big.setColor(Color.WHITE);
        big.setTextSize(32 * density);
        Paint small = new Paint(Paint.ANTI_ALIAS_FLAG);
        small.setColor(Color.WHITE);
        small.setTextSize(14 * density);

        String[] lines = {date, address, nickname};
        float pad = 10 * density;
        float width = big.measureText(time);
        for (String line : lines) width = Math.max(width, small.measureText(String.valueOf(line)));
        float lineHeight = small.getFontSpacing();
        float height = big.getFontSpacing() + lines.length * lineHeight;

        Bitmap bitmap = Bitmap.createBitmap((int) (width + 2 * pad), (int) (height + 2 * pad), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.argb(110, 0, 0, 0));
        float y = pad - big.ascent();
        canvas.drawText(time, pad, y, big);
        y += big.descent() - small.ascent();
        for (String line : lines) {
            canvas.drawText(String.valueOf(line), pad, y, small);
            y += lineHeight;
        }
        return bitmap;
    }

    public static byte[] bitmap2ByteArr(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
