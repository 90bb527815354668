package cc.garneren.tv2.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cc.garneren.tv2.R;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zhy.autolayout.utils.AutoUtils;

/**
 * Each row shows a channel's title, live time and an optional profile line.
 */
public class LiveChannelAdapter extends BaseAdapter {

    public LiveChannelAdapter(Context context, JSONArray data) {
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
            // There is no null check on the entry, so every entry must be an object. "profile" is
            // optional.
            JSONObject channel = mData.getJSONObject(position);
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.tvTitle.setText(channel.getString("title"));
            itemHolder.tvTime.setText(channel.getString("livetime"));

            String subtitle = channel.getString("profile");
            // A missing or empty profile uses GONE so the line takes no space, and its text is
            // cleared. Both branches set visibility because a recycled holder may arrive hidden.
            if (subtitle == null || subtitle.isEmpty()) {
                itemHolder.tvSubtitle.setVisibility(View.GONE);
                itemHolder.tvSubtitle.setText("");
            } else {
                itemHolder.tvSubtitle.setVisibility(View.VISIBLE);
                itemHolder.tvSubtitle.setText(subtitle);
            }
        }
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_live_channel;
    }

    @Override
    protected void onItemFocus(View view, int position) {

    }

    @Override
    protected void onItemGetNormal(View view, int position) {

    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvTime;
        private TextView tvSubtitle;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // The row is scaled before the three text views are looked up.
            AutoUtils.autoSize(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvSubtitle = itemView.findViewById(R.id.tv_subtitle);

        }
    }
}
