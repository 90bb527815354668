/*
 * Base for RecyclerView adapters whose rows come from a fastjson JSONArray; subclass hooks supply
 * the layout, count, holder creation and binding. RecyclerView first calls onCreateViewHolder,
 * which inflates the subclass layout and passes the view to setViewHolder. It then calls
 * onBindViewHolder, which attaches the click callback if one is set and hands off to onBindData.
 * Subclasses share the context, array and inflater through protected fields.
 */
package cc.garneren.tv2.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;

public abstract class BaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context mContext;
    protected JSONArray mData;
    protected LayoutInflater mInflater;
    private OnItemClickListener mListener;
    /**
     * -1 means no row holds focus; resetFocusPosition puts it back to -1.
     */
    public int focusPosition = -1;

    public BaseAdapter(Context context, JSONArray data) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    /**
     * Set this before rows are bound. onBindViewHolder attaches click handlers only while a
     * listener exists, so rows bound earlier have none until they are bound again.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false lets the parent supply layout params while RecyclerView adds the view to
        // the list itself.
        View view = mInflater.inflate(getItemLayoutId(), parent, false);
        return setViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (mListener != null) {
            // The handler captures the position of this bind, so a row bound at position 3 reports
            // 3 until it is rebound.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(v, position);
                }
            });
        }
        onBindData(holder, position);
    }

    private void focusStatus(View view, int position) {
        if (view == null)
            return;
        onItemFocus(view, position);
    }

    private void normalStatus(View view, int position) {
        if (view == null)
            return;
        onItemGetNormal(view, position);
    }

    @Override
    public int getItemCount() {
        // Subclasses reach getCount only with a non-null array, which is why their mData.size()
        // calls need no check; a null array shows an empty list.
        if (mData != null)
            return getCount();
        return 0;
    }

    public int getFocusPosition() {
        return focusPosition;
    }

    public void resetFocusPosition() {
        focusPosition = -1;
    }

    /**
     * onItemFocus and onItemGetNormal are called from focusStatus and normalStatus, which skip a
     * null view before delegating.
     */
    protected abstract int getItemLayoutId();
    protected abstract int getCount();
    protected abstract RecyclerView.ViewHolder setViewHolder(View itemView);
    protected abstract void onBindData(RecyclerView.ViewHolder holder, int position);
    protected abstract void onItemFocus(View view, int position);
    protected abstract void onItemGetNormal(View view, int position);
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
