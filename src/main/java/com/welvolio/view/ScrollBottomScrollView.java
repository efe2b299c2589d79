/*
 * Reports every scroll to a listener, and reports reaching the bottom separately. After a bottom
 * report it scrolls back to the very bottom.
 */
package com.welvolio.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollBottomScrollView extends ScrollView {
    private Handler handler = new Handler();
    private ScrollBottomListener scrollBottomListener;

    public ScrollBottomScrollView(Context context) {
        super(context);
    }

    public ScrollBottomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollBottomScrollView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // With a listener set, an all-zero change is passed straight to scroll without the bottom
        // check.
        if(l == 0 && t == 0 && oldl == 0 && oldt == 0){
            if(null == scrollBottomListener){
                return;
            }
        }else{
            // The view counts as at the bottom when its visible height plus the scroll offset
            // reaches the content range: a height of 800 and an offset of 1200 against a range of
            // 2000 qualify. Such events go only to scrollBottom, never to scroll.
            if (getHeight() + t >= computeVerticalScrollRange()) {
                if(null != scrollBottomListener){
                    scrollBottomListener.scrollBottom();
                    //再次滚动到最底部
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            fullScroll(FOCUS_DOWN);
                        }
                    });
                }
                return;
            }
            if(null == scrollBottomListener){
                return;
            }
        }
        scrollBottomListener.scroll(l, t, oldl, oldt);
    }

    public void setScrollBottomListener(ScrollBottomListener listener){
        this.scrollBottomListener = listener;
    }

    public static interface ScrollBottomListener{
        void scrollBottom();
        void scroll(int l, int t, int oldl, int oldt);
    }
}
