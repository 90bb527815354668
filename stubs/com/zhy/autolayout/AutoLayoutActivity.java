/*
 * Stand-in for com.zhy.autolayout (a layout-scaling library that no registry here serves): a small
 * working replacement. The content view is scaled from the 1920x1080 design once it is set.
 */
package com.zhy.autolayout;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.zhy.autolayout.utils.AutoUtils;

public class AutoLayoutActivity extends Activity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Real AutoLayout scales via onCreateView; views added later stay unscaled.
        View content = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        if (content != null) {
            AutoUtils.auto(content);
        }
    }
}
