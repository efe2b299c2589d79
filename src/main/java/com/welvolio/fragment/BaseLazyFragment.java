/*
 * Turns visibility changes from setUserVisibleHint into callbacks. Becoming visible sets
 * lazyLoaded and calls onUserVisible, which by default runs the subclass's loadData; becoming
 * hidden clears the flag.
 */
package com.welvolio.fragment;

public abstract class BaseLazyFragment extends BaseFragment{
    protected boolean lazyLoaded;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()){
            lazyLoaded=true;
            onUserVisible();
        }else {
            lazyLoaded=false;
            onUserInvisible();
        }
    }
    protected abstract void loadData();
    protected void onUserInvisible() {
    }

    protected void onUserVisible() {
        loadData();
    }
}
