/*
 * Stand-in for com.zhy.autolayout.utils.AutoUtils (a layout-scaling library that no registry here
 * serves): scales px sizes of a 1920x1080 design to the screen's width and height.
 */
package com.zhy.autolayout.utils;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AutoUtils {
    /**
     * Fixed here; the real AutoLayout reads the design size from manifest meta-data.
     */
    private static final int DESIGN_WIDTH = 1920;
    private static final int DESIGN_HEIGHT = 1080;
    private static final int TAG_SCALED = 0x7f7f0001;

    /**
     * Scales the view and every view inside it: sizes, margins, paddings and text sizes.
     */
    public static void auto(View view) {
        if (view.getTag(TAG_SCALED) != null) {
            return;
        }
        autoSize(view);
        float sx = scaleX(view);
        float sy = scaleY(view);
        view.setPadding(Math.round(view.getPaddingLeft() * sx), Math.round(view.getPaddingTop() * sy),
                Math.round(view.getPaddingRight() * sx), Math.round(view.getPaddingBottom() * sy));
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) lp;
            mp.setMargins(Math.round(mp.leftMargin * sx), Math.round(mp.topMargin * sy),
                    Math.round(mp.rightMargin * sx), Math.round(mp.bottomMargin * sy));
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * sy);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                auto(group.getChildAt(i));
            }
        }
    }

    /**
     * Scales the view's own width and height (once).
     */
    public static void autoSize(View view) {
        if (view.getTag(TAG_SCALED) != null) {
            return;
        }
        view.setTag(TAG_SCALED, Boolean.TRUE);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            if (lp.width > 0) {
                lp.width = Math.round(lp.width * scaleX(view));
            }
            if (lp.height > 0) {
                lp.height = Math.round(lp.height * scaleY(view));
            }
        }
    }

    private static float scaleX(View view) {
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        return (float) Math.max(dm.widthPixels, dm.heightPixels) / DESIGN_WIDTH;
    }

    private static float scaleY(View view) {
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        return (float) Math.min(dm.widthPixels, dm.heightPixels) / DESIGN_HEIGHT;
    }
}
