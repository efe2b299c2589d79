// Stand-in for DanmakuFlameMaster (master.flame.danmaku): the drawing cache the danmaku code calls.
// Called members only.
package master.flame.danmaku.danmaku.model.android;

/** DrawingCache: get() = the holder with the canvas to draw on */
public class DrawingCache {
    private DrawingCacheHolder holder;

    public void build(int width, int height, int density, boolean checkSizeEquals, int bitsPerPixel) {
        if (holder == null) holder = new DrawingCacheHolder();
        holder.build(Math.max(1, width), Math.max(1, height), density, checkSizeEquals, bitsPerPixel);
    }

    public DrawingCacheHolder get() {
        return holder;
    }
}
