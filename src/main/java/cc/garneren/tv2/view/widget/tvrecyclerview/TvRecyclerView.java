/*
 * RecyclerView that lets a remote control move focus between its rows and click them. Each
 * attached row becomes focusable and reports clicks to an OnItemListener. requestChildFocus
 * records the focused adapter position as the selection and reports it. dispatchKeyEvent turns
 * D-pad keys into focus moves inside the list and hands moves that would leave it to an
 * OnInBorderKeyEventListener; centre or Enter clicks the row. requestDefaultFocus returns focus to
 * the selected position and waits for a layout pass if that row has no view yet.
 */
package cc.garneren.tv2.view.widget.tvrecyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

/**
 * 遥控器可用的列表：条目可获焦点，方向键在条目间移动，确定键点击条目
 */
public class TvRecyclerView extends RecyclerView {

    public interface OnItemListener {
        void onItemSelected(TvRecyclerView parent, View itemView, int position);

        void onItemClick(TvRecyclerView parent, View itemView, int position);
    }

    public interface OnInBorderKeyEventListener {
        boolean onInBorderKeyEvent(int direction, int position, KeyEvent event);
    }

    private OnItemListener mOnItemListener;
    private OnInBorderKeyEventListener mOnInBorderKeyEventListener;
    /**
     * Set when requestDefaultFocus ran before the selected row existed; onLayout retries until
     * that row has a view holder.
     */
    private boolean mPendingDefaultFocus = false;
    /**
     * Adapter position of the last focused row; it is 0 until a row gains focus and only changes
     * while an OnItemListener is set.
     */
    private int mSelectedPosition = 0;

    public TvRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        // Rows get focus first; the list takes focus only when no row can, which is what lets
        // requestDefaultFocus park focus on the list.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View child) {
                child.setFocusable(true);
                // A new click listener is set on every attach, replacing the earlier one on a
                // recycled view; the position is looked up at click time, so it follows adapter
                // changes.
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getChildAdapterPosition(v);
                        if (mOnItemListener != null && position != NO_POSITION) {
                            mOnItemListener.onItemClick(TvRecyclerView.this, v, position);
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View child) {
            }
        });
    }

    public void setOnItemListener(OnItemListener listener) {
        mOnItemListener = listener;
    }

    public void setOnInBorderKeyEventListener(OnInBorderKeyEventListener listener) {
        mOnInBorderKeyEventListener = listener;
    }

    /**
     * 条目之间的间距
     */
    public void setSpacingWithMargins(final int vertical, final int horizontal) {
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                // Each side gets half the spacing, so two neighbours sit a full value apart and
                // the outer edges get half; odd values lose a pixel, e.g. 15 gives 7 per side and
                // 14 between rows.
                outRect.set(horizontal / 2, vertical / 2, horizontal / 2, vertical / 2);
            }
        });
    }

    /**
     * 焦点落到选中的条目（最后获得焦点的条目，还没有时为第一个）；该条目还没有布局时先落到列表，布局后再移过去
     */
    public void requestDefaultFocus() {
        ViewHolder selected = findViewHolderForAdapterPosition(mSelectedPosition);
        if (selected != null) {
            mPendingDefaultFocus = false;
            selected.itemView.requestFocus();
        } else {
            mPendingDefaultFocus = true;
            requestFocus();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Checked after super.onLayout has bound the rows; requestDefaultFocus then clears the
        // flag, so later layouts don't pull focus back.
        if (mPendingDefaultFocus && findViewHolderForAdapterPosition(mSelectedPosition) != null) {
            requestDefaultFocus();
        }
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        // child is the direct row holding focus, so focus on a view nested inside a row still
        // selects that row.
        int position = getChildAdapterPosition(child);
        if (mOnItemListener != null && position != NO_POSITION) {
            mSelectedPosition = position;
            mOnItemListener.onItemSelected(this, child, position);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        View focusedChild = getFocusedChild();
        // Only key-down events while a row has focus are handled here; key-up events, or focus on
        // the list itself, fall through to default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN && focusedChild != null) {
            int direction = 0;
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    direction = FOCUS_UP;
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    direction = FOCUS_DOWN;
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    direction = FOCUS_LEFT;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    direction = FOCUS_RIGHT;
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // The click runs the listener set on attach, which reports onItemClick; the
                    // performClick result is returned as the consumed flag.
                    return focusedChild.performClick();
            }
            if (direction != 0) {
                // The search starts from the deepest focused view inside the row; a result outside
                // this list, or the same row, counts as reaching the border.
                View next = focusSearch(focusedChild.findFocus(), direction);
                if (next != null && next != focusedChild && isDescendant(next)) {
                    next.requestFocus(direction);
                    return true;
                }
                // 已到列表边界
                if (mOnInBorderKeyEventListener != null
                        && mOnInBorderKeyEventListener.onInBorderKeyEvent(direction, getChildAdapterPosition(focusedChild), event)) {
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Walks the parent chain up to the root; it returns true only when this list is an ancestor,
     * never for the list itself.
     */
    private boolean isDescendant(View view) {
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent == this) {
                return true;
            }
        }
        return false;
    }
}
