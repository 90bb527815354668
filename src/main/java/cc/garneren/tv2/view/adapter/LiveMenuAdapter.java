/*
 * Lists entries from a JSON array as single-line rows that show each entry's "name" in the title
 * view of item_live. Binding goes through BaseAdapter, and the focus hooks do nothing.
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

public class LiveMenuAdapter extends BaseAdapter {

    public LiveMenuAdapter(Context context, JSONArray data) {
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
            // Nothing checks for a null entry, so every element must be an object. The text comes
            // from "name", and a missing key shows as empty text.
            JSONObject segment = mData.getJSONObject(position);
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            String title = segment.getString("name");
            itemHolder.tvTitle.setText(title);
        }
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_live;
    }

    @Override
    protected void onItemFocus(View view, int position) {

    }

    @Override
    protected void onItemGetNormal(View view, int position) {

    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;

        /**
         * Finds the title view once per holder, after AutoUtils.autoSize scales the row.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            AutoUtils.autoSize(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);

        }
    }
}
