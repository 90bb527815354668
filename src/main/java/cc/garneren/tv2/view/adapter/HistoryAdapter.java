/*
 * Shows history entries from a JSON array, one row each with the entry's title and a source label
 * chosen from its integer type. BaseAdapter inflates item_history, builds an ItemViewHolder for it
 * and calls onBindData for each position. The focus hooks do nothing here.
 */
package cc.garneren.tv2.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cc.garneren.tv2.R;
import cc.garneren.tv2.view.VideoBrowserActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zhy.autolayout.utils.AutoUtils;

public class HistoryAdapter extends BaseAdapter {

    public HistoryAdapter(Context context, JSONArray data) {
        super(context, data);
    }

    @Override
    protected int getCount() {
        // mData is non-null here because BaseAdapter.getItemCount checks it before calling this.
        return mData.size();
    }

    @Override
    protected RecyclerView.ViewHolder setViewHolder(View itemView) {
        return new ItemViewHolder(itemView);
    }

    @Override
    protected void onBindData(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            JSONObject history = mData.getJSONObject(position);
            // A null entry is skipped, so none of the row's text is set on that bind.
            if (history != null) {
                // getString returns null for a missing title, and the text view shows null as
                // empty text.
                itemHolder.tvTitle.setText(history.getString("title"));
                // getIntValue gives 0 for a missing type. Any type other than 1 or 2 clears tvType,
                // so a recycled row doesn't keep its last label.
                int type = history.getIntValue("type");
                history.getJSONObject("data");

                // 来自: 1.搜索, 2.片库推荐列表
                if (VideoBrowserActivity.TYPE_SEARCH == type) {
                    itemHolder.tvType.setText("来自搜索");
                } else if (VideoBrowserActivity.TYPE_VIDEOSTORE == type) {
                    itemHolder.tvType.setText("来自片库");
                } else {
                    itemHolder.tvType.setText("");
                }
            }
        }
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_history;
    }

    @Override
    protected void onItemFocus(View view, int position) {

    }

    @Override
    protected void onItemGetNormal(View view, int position) {

    }

    /**
     * Looks up both text views once per holder, after AutoUtils.autoSize has scaled the inflated
     * row for the screen.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvType;

        public ItemViewHolder(View itemView) {
            super(itemView);
            AutoUtils.autoSize(itemView);
            tvTitle = itemView.findViewById(R.id.item_title);
            tvType = itemView.findViewById(R.id.item_type);
        }
    }
}
