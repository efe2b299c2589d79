// Stand-in for uCrop (com.yalantis.ucrop, lucksiege fork, not served): the crop step, done at once
// and without a screen (see UCrop).
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The user picks no crop here: with a positive ratio the largest centred region is kept, so
 * 4000x3000 at 1:1 gives a 3000x3000 crop at x = 500, and with no positive ratio the whole image
 * is written.
 */
public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Uri source = in.getParcelableExtra(UCrop.EXTRA_SOURCE);
        Uri output = in.getParcelableExtra(UCrop.EXTRA_OUTPUT);
        float ax = in.getFloatExtra(UCrop.EXTRA_ASPECT_X, 0), ay = in.getFloatExtra(UCrop.EXTRA_ASPECT_Y, 0);
        try {
            Bitmap image;
            try (InputStream stream = getContentResolver().openInputStream(source)) {
                image = BitmapFactory.decodeStream(stream);
            }
            if (image == null) throw new IllegalArgumentException("not an image: " + source);
            int w = image.getWidth(), h = image.getHeight(), x = 0, y = 0;
            if (ax > 0 && ay > 0) {
                if (w * ay > h * ax) {
                    int cw = Math.round(h * ax / ay);
                    x = (w - cw) / 2;
                    w = cw;
                } else {
                    int ch = Math.round(w * ay / ax);
                    y = (h - ch) / 2;
                    h = ch;
                }
            }
            Bitmap cropped = Bitmap.createBitmap(image, x, y, w, h);
            try (OutputStream out = getContentResolver().openOutputStream(output)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT, output)
                    .putExtra("com.yalantis.ucrop.CropAspectRatio", w / (float) h)
                    .putExtra("com.yalantis.ucrop.ImageWidth", w).putExtra("com.yalantis.ucrop.ImageHeight", h)
                    .putExtra("com.yalantis.ucrop.OffsetX", x).putExtra("com.yalantis.ucrop.OffsetY", y));
        } catch (Exception e) {
            setResult(96, new Intent().putExtra("com.yalantis.ucrop.Error", e));
        }
        finish();
    }
}
