/*
 * Stand-in for the Dangbei ad service (com.dangbei.euthenia), an ad service that is not rebuilt:
 * a plain stand-in that never has an ad, so every splash ad fails and the app falls back.
 */
package com.dangbei.euthenia.ui;

import com.dangbei.euthenia.manager.OnAdDisplayListener;

/**
 * The stub manager's container only reports failure from open.
 */
public interface IAdContainer {
    void open();

    void setOnAdDisplayListener(OnAdDisplayListener listener);
}
