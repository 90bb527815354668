/*
 * Binds entries from a JSON array into item_store rows showing name, profile, a score line, a
 * resource count and a subscriber count. The score line and the counts are built from string
 * resources; a score of zero or less shows the free label instead. BaseAdapter handles inflation,
 * clicks and the call into onBindData; the focus hooks do nothing.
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

public class StoresAdapter extends BaseAdapter {

    public StoresAdapter(Context context, JSONArray data) {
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
            JSONObject store = mData.getJSONObject(position);
            // A null entry is skipped, so none of the row's five text views are set on that bind.
            if (store != null) {
                ItemViewHolder itemHolder = (ItemViewHolder) holder;
                itemHolder.nameTV.setText(store.getString("name"));
                itemHolder.profileTV.setText(store.getString("profile"));
                // getIntValue yields 0 for a missing score. For example, score 5 is passed as the
                // int 5 to tip_score, while 0 or a negative value shows tip_free.
                int score = store.getIntValue("score");
                if (score > 0) {
                    String format = mContext.getResources().getString(R.string.tip_score);
                    itemHolder.scoreTV.setText(String.format(format, score));
                } else {
                    itemHolder.scoreTV.setText(R.string.tip_free);
                }

                // Unlike the score, resnum and subscribers are passed as strings from getString,
                // so these formats need a string placeholder. A missing key prints as "null".
                String format = mContext.getResources().getString(R.string.tip_videostore_resnum);
                itemHolder.resnumTV.setText(String.format(format, store.getString("resnum")));
                format = mContext.getResources().getString(R.string.tip_videostore_subscribers);
                itemHolder.subscribersTV.setText(String.format(format, store.getString("subscribers")));
            }
        }
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_store;
    }

    @Override
    protected void onItemFocus(View view, int position) {

    }

    @Override
    protected void onItemGetNormal(View view, int position) {

    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView nameTV;
        private TextView profileTV;
        private TextView scoreTV;
        private TextView resnumTV;
        private TextView subscribersTV;

        public ItemViewHolder(View view) {
            super(view);
            AutoUtils.autoSize(view);
            nameTV = view.findViewById(R.id.videostore_name);
            profileTV = view.findViewById(R.id.videostore_profile);
            scoreTV = view.findViewById(R.id.videostore_score);
            resnumTV = view.findViewById(R.id.videostore_resnum);
            subscribersTV = view.findViewById(R.id.videostore_subscribers);
        }
    }
}
