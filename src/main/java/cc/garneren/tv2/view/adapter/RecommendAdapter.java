/*
 * Binds video entries from a JSON array into item_recommend rows: a cover image loaded by Glide,
 * plus tags, source and title text. BaseAdapter creates the holders and calls onBindData for each
 * position; the focus hooks do nothing.
 */
package cc.garneren.tv2.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.garneren.tv2.R;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.zhy.autolayout.utils.AutoUtils;

public class RecommendAdapter extends BaseAdapter {

    public RecommendAdapter(Context context, JSONArray data) {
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
            JSONObject video = mData.getJSONObject(position);
            // A null entry is skipped, so the row keeps whatever its holder last showed.
            if (video != null) {
                ItemViewHolder itemHolder = (ItemViewHolder) holder;
                // Glide.with(mContext) ties the load to that context's lifecycle. Calling into on
                // a recycled ImageView replaces its earlier request, so a reused row does not end
                // up showing the previous cover.
                Glide.with(mContext).load(video.getString("image")).into(itemHolder.coverIV);
                itemHolder.tagsTV.setText(video.getString("tags"));
                // The source text goes into the view found by the id video_score.
                itemHolder.sourceTV.setText(video.getString("source"));
                itemHolder.titleTV.setText(video.getString("title"));
            }
        }
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_recommend;
    }

    @Override
    protected void onItemFocus(View view, int position) {

    }

    @Override
    protected void onItemGetNormal(View view, int position) {

    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverIV;
        private TextView tagsTV;
        private TextView sourceTV;
        private TextView titleTV;

        /**
         * Views are found once per holder, after AutoUtils.autoSize scales the row.
         */
        public ItemViewHolder(View view) {
            super(view);
            AutoUtils.autoSize(view);
            coverIV = view.findViewById(R.id.video_image);
            tagsTV = view.findViewById(R.id.video_tags);
            sourceTV = view.findViewById(R.id.video_score);
            titleTV = view.findViewById(R.id.video_title);
        }
    }
}
