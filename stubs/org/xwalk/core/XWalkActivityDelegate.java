/*
 * Stand-in for Crosswalk (org.xwalk.core), a whole browser engine that cannot be had here: a plain
 * stand-in with only the members tv2 calls.
 */
package org.xwalk.core;


import android.app.Activity;

/** The stand-in engine is always present: the first onResume completes at once. */
public class XWalkActivityDelegate {
    private final Runnable mCompleteCommand;
    private boolean mReady = false;

    /**
     * Activity and cancelCommand are ignored; Crosswalk runs cancelCommand when its runtime dialog
     * is cancelled.
     */
    public XWalkActivityDelegate(Activity activity, Runnable cancelCommand, Runnable completeCommand) {
        mCompleteCommand = completeCommand;
    }

    public void onResume() {
        if (!mReady) {
            mReady = true;
            mCompleteCommand.run();
        }
    }

    public boolean isXWalkReady() {
        return mReady;
    }

    public boolean isSharedMode() {
        return false;
    }

    public boolean isDownloadMode() {
        return false;
    }

    public XWalkDialogManager getDialogManager() {
        return new XWalkDialogManager();
    }
}
