/*
 * Draws a glowing outline over the page that follows the focused view and scales that view up.
 * ColorBuilder converts the border and shadow widths to pixels and attaches the overlay to the
 * content frame. Callers then pass each newly focused view, with an Options scale and corner
 * radius, to onFocus. onFocus resets the previous view's scale, computes the scaled bounds
 * relative to the overlay and redraws. onDraw strokes a half-transparent shadow outline just
 * outside a solid border outline.
 */
package cc.garneren.tv2.view.widget.focus;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * 跟随焦点条目的发光边框，覆盖在页面内容之上
 */
public class FocusBorder extends View {
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mBorderWidth;
    private final float mShadowWidth;
    /**
     * Bounds of the scaled focused view in this overlay's own coordinates; both strokes are drawn
     * outside it.
     */
    private final RectF mRect = new RectF();
    private float mRoundRadius = 0;
    /**
     * The last view given to onFocus, kept so its scale can be reset when focus moves; while it is
     * null, onDraw draws nothing.
     */
    private View mFocusedView;

    private FocusBorder(Context context, ColorBuilder builder) {
        super(context);
        mBorderWidth = builder.mBorderWidth;
        mShadowWidth = builder.mShadowWidth;
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(builder.mBorderColor);
        mBorderPaint.setStrokeWidth(mBorderWidth);
        mShadowPaint.setStyle(Paint.Style.STROKE);
        mShadowPaint.setColor(builder.mShadowColor);
        // setAlpha after setColor replaces whatever alpha the given shadow color had, so the
        // shadow is always drawn at half opacity.
        mShadowPaint.setAlpha(128);
        mShadowPaint.setStrokeWidth(mShadowWidth);
        // Stays hidden until the first onFocus call has bounds to show.
        setVisibility(INVISIBLE);
    }

    /**
     * 边框移到获得焦点的条目上，并按选项缩放该条目
     */
    public void onFocus(View focusedView, Options options) {
        // Only a different previous view is reset; refocusing the same view keeps its scale, which
        // is set again just below.
        if (mFocusedView != null && mFocusedView != focusedView) {
            mFocusedView.setScaleX(1f);
            mFocusedView.setScaleY(1f);
        }
        mFocusedView = focusedView;
        focusedView.setScaleX(options.scaleX);
        focusedView.setScaleY(options.scaleY);
        mRoundRadius = options.roundRadius;

        int[] self = new int[2];
        int[] target = new int[2];
        getLocationInWindow(self);
        focusedView.getLocationInWindow(target);
        // The unscaled position is moved out by half the growth on each side: a 200 px wide view
        // at scaleX 1.1 moves left 10 px and spans 220 px.
        float left = target[0] - self[0] - focusedView.getWidth() * (options.scaleX - 1) / 2;
        float top = target[1] - self[1] - focusedView.getHeight() * (options.scaleY - 1) / 2;
        mRect.set(left, top, left + focusedView.getWidth() * options.scaleX, top + focusedView.getHeight() * options.scaleY);
        setVisibility(VISIBLE);
        invalidate();
    }

    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mFocusedView == null) {
            return;
        }
        // The shadow stroke is centred one full border width plus half its own width outside
        // mRect: a 4 px border and a 10 px shadow give 9 px, so the shadow covers 4 to 14 px out.
        // Radii grow by the same amount so the corners stay parallel.
        float s = mBorderWidth + mShadowWidth / 2;
        canvas.drawRoundRect(new RectF(mRect.left - s, mRect.top - s, mRect.right + s, mRect.bottom + s),
                mRoundRadius + s, mRoundRadius + s, mShadowPaint);
        // Centring the border half its width out puts its inner edge exactly on mRect, so it never
        // covers the view.
        float b = mBorderWidth / 2;
        canvas.drawRoundRect(new RectF(mRect.left - b, mRect.top - b, mRect.right + b, mRect.bottom + b),
                mRoundRadius + b, mRoundRadius + b, mBorderPaint);
    }

    public static class Builder {
        public ColorBuilder asColor() {
            return new ColorBuilder();
        }
    }

    public static class ColorBuilder {
        private int mBorderColor;
        private int mShadowColor;
        private float mBorderWidth;
        private float mShadowWidth;
        private int mBorderUnit;
        private int mShadowUnit;

        public ColorBuilder borderColor(int color) {
            mBorderColor = color;
            return this;
        }

        public ColorBuilder borderWidth(int unit, float width) {
            mBorderUnit = unit;
            mBorderWidth = width;
            return this;
        }

        public ColorBuilder shadowColor(int color) {
            mShadowColor = color;
            return this;
        }

        public ColorBuilder shadowWidth(int unit, float width) {
            mShadowUnit = unit;
            mShadowWidth = width;
            return this;
        }

        public FocusBorder build(Activity activity) {
            // Widths are kept raw with their TypedValue unit until build, where the activity's
            // display metrics turn them into pixels; a width never set is 0 and stays 0.
            mBorderWidth = TypedValue.applyDimension(mBorderUnit, mBorderWidth, activity.getResources().getDisplayMetrics());
            mShadowWidth = TypedValue.applyDimension(mShadowUnit, mShadowWidth, activity.getResources().getDisplayMetrics());
            FocusBorder border = new FocusBorder(activity, this);
            // The overlay is added last to the content frame and fills it, so it draws above the
            // page and shares the frame's origin.
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(border, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return border;
        }
    }

    /**
     * Immutable scale and corner radius for one onFocus call; outside FocusBorder they are only
     * made through OptionsFactory.get.
     */
    public static class Options {
        public final float scaleX;
        public final float scaleY;
        public final float roundRadius;

        private Options(float scaleX, float scaleY, float roundRadius) {
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.roundRadius = roundRadius;
        }
    }

    public static class OptionsFactory {
        public static Options get(float scaleX, float scaleY, float roundRadius) {
            return new Options(scaleX, scaleY, roundRadius);
        }
    }
}
