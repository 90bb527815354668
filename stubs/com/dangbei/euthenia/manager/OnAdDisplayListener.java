/*
 * Stand-in for the Dangbei ad service (com.dangbei.euthenia), an ad service that is not rebuilt:
 * a plain stand-in that never has an ad, so every splash ad fails and the app falls back.
 */
package com.dangbei.euthenia.manager;

/**
 * Of these callbacks, this stub's container only ever calls onFailed.
 */
public interface OnAdDisplayListener {
    void onFailed(Throwable throwable);

    void onTriggered();

    void onDisplaying();

    void onSkipped();

    void onFinished();

    void onClosed();

    void onTerminated();
}
