/*
 * Stand-in for the Dangbei ad service (com.dangbei.euthenia), an ad service that is not rebuilt:
 * a plain stand-in that never has an ad, so every splash ad fails and the app falls back.
 */
package com.dangbei.euthenia.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.dangbei.euthenia.ui.IAdContainer;

/**
 * open only posts onFailed on the main looper, whereas the real SDK would load and show a splash
 * ad.
 */
public class DangbeiAdManager {
    private static final DangbeiAdManager INSTANCE = new DangbeiAdManager();

    public static DangbeiAdManager getInstance() {
        return INSTANCE;
    }

    public IAdContainer createSplashAdContainer(Activity activity) {
        return new IAdContainer() {
            private OnAdDisplayListener mListener;

            @Override
            public void open() {
                // reported on the main looper, after the caller has set its listener
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onFailed(new IllegalStateException("no ad"));
                        }
                    }
                });
            }

            @Override
            public void setOnAdDisplayListener(OnAdDisplayListener listener) {
                mListener = listener;
            }
        };
    }
}
