// Stand-in for the TT / CSJ (Pangle) ad SDK (com.bytedance.sdk.openadsdk): plain, no network, nothing paid. Called members only.
package com.bytedance.sdk.openadsdk;

import android.graphics.Bitmap;

/** a full-screen feed video; the stand-in plays none */
public class TTDrawFeedAd extends TTFeedAd {
    TTDrawFeedAd(String codeId, int index) {
        super(codeId, index);
    }

    public void setCanInterruptVideoPlay(boolean canInterrupt) {
    }

    public void setPauseIcon(Bitmap icon, int sizeDp) {
    }
}
