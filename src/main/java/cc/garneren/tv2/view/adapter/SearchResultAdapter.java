/*
 * Binds search results from a JSON array into item_search_result rows that show each result's
 * title and source. BaseAdapter inflates the layout, creates holders and drives binding; the focus
 * hooks do nothing.
 */
package cc.garneren.tv2.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cc.garneren.tv2.R;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zhy.autolayout.utils.AutoUtils;

public class SearchResultAdapter extends BaseAdapter {

    public SearchResultAdapter(Context context, JSONArray data) {
        super(context, data);
    }

    @Override
    protected int getCount() {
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
            // There is no null check here, so every element must be a JSON object. Missing title
            // or source keys come back null and display as empty text.
            JSONObject result = mData.getJSONObject(position);
            itemHolder.tvTitle.setText(result.getString("title"));
            itemHolder.tvSource.setText(result.getString("source"));
        }
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_search_result;
    }

    @Override
    protected void onItemFocus(View view, int position) {

    }

    @Override
    protected void onItemGetNormal(View view, int position) {

    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvSource;

        /**
         * Both views are found once per holder, after AutoUtils.autoSize scales the row for the
         * screen.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            AutoUtils.autoSize(itemView);
            tvTitle = itemView.findViewById(R.id.item_title);
            tvSource = itemView.findViewById(R.id.item_source);
        }
    }
}
