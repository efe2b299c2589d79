// Stand-in for banner 1.4.x (com.youth.banner, not served): a tap on the picture at position.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
