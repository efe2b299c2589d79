// Stand-in for DanmakuFlameMaster (master.flame.danmaku) under the obfuscated names the SDK calls.
// Called members only.
package master.flame.danmaku.danmaku.model.android;

/** DrawingCache: i(...) = build(...), get() = the holder with the canvas to draw on */
public class f {
    private g holder;

    public void i(int width, int height, int density, boolean checkSizeEquals, int bitsPerPixel) {
        if (holder == null) holder = new g();
        holder.build(Math.max(1, width), Math.max(1, height), density, checkSizeEquals, bitsPerPixel);
    }

    public g get() {
        return holder;
    }
}
