// Stand-in for DanmakuFlameMaster (master.flame.danmaku): the drawing cache the danmaku code calls.
// Called members only.
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/** DrawingCacheHolder: canvas = the canvas over the cached bitmap */
public class DrawingCacheHolder {
    public Canvas canvas;
    public Bitmap bitmap;
    private int width;
    private int height;

    void build(int w, int h, int density, boolean checkSizeEquals, int bitsPerPixel) {
        boolean reuse = bitmap != null && (checkSizeEquals ? (w == width && h == height) : (w <= width && h <= height));
        if (reuse) {
            bitmap.eraseColor(0);
            return;
        }
        width = w;
        height = h;
        bitmap = Bitmap.createBitmap(w, h, bitsPerPixel == 16 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888);
        if (density > 0) bitmap.setDensity(density);
        canvas = new Canvas(bitmap);
    }

    /** hardware-accelerated displays draw from tiles; the stand-in keeps one bitmap */
    public void splitWith(int displayWidth, int displayHeight, int maxCacheWidth, int maxCacheHeight) {
    }
}
