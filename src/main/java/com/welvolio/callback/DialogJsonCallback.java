package com.welvolio.callback;

import android.app.Activity;

/**
 * The progress-dialog callback under the name BookAddActivity uses: shows "text" while the
 * request runs.
 */
public abstract class DialogJsonCallback extends ProgressJsonCallback {

    /**
     * Passes both arguments straight on; the behaviour is ProgressJsonCallback's.
     */
    public DialogJsonCallback(Activity activity, String text) {
        super(activity, text);
    }
}
