/*
 * Lists directory and file entries from a JSON array in item_store_resource rows. onBindData tells
 * the two kinds apart by the "dirid" key and picks a folder or video icon. It then builds a remark
 * line from string resources, using counts for a directory and an episode id for a file.
 * BaseAdapter supplies inflation and click handling; the focus hooks do nothing.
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

public class StoreResourceAdapter extends BaseAdapter {

    public StoreResourceAdapter(Context context, JSONArray data) {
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
            JSONObject res = mData.getJSONObject(position);
            if (res != null) {
                itemHolder.titleTV.setText(res.getString("title"));
                // Only the presence of "dirid" matters, not its value, so an entry whose "dirid"
                // is 0 is still treated as a directory.
                if (res.containsKey("dirid")) {// 是目录数据
                    Glide.with(mContext).load(R.mipmap.ic_folder).into(itemHolder.typeIV);
                    String remark = "";
                    // A missing dirnum reads as 0, and then the directory-count part is left out.
                    // For example, dirnum 3 with resnum 12 gives the dirnum text for "3", four
                    // spaces, then the resnum text for "12".
                    int dirnum = res.getIntValue("dirnum");
                    if (dirnum > 0) {
                        // The counts are passed as strings from getString, so these format
                        // resources need a string placeholder such as %s. A missing resnum is
                        // printed as "null".
                        String format = mContext.getResources().getString(R.string.tip_dir_dirnum);
                        remark = String.format(format, res.getString("dirnum")) + "    ";// 目录数量   资源数量
                    }
                    String format = mContext.getResources().getString(R.string.tip_dir_resnum);

                    remark += String.format(format, res.getString("resnum"));
                    itemHolder.remarkTV.setText(remark);
                } else {// 是文件数据
                    // A missing episodeid reads as 0 and clears the remark, so a recycled holder
                    // does not keep a directory's counts.
                    Glide.with(mContext).load(R.mipmap.ic_video).into(itemHolder.typeIV);
                    int episodeid = res.getIntValue("episodeid");
                    if (episodeid > 0) {
                        String format = mContext.getResources().getString(R.string.tip_videostore_episodeid);
                        itemHolder.remarkTV.setText(String.format(format, res.getString("episodeid")));
                    } else {
                        itemHolder.remarkTV.setText("");
                    }
                }
            }
        }
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_store_resource;
    }

    @Override
    protected void onItemFocus(View view, int position) {

    }

    @Override
    protected void onItemGetNormal(View view, int position) {

    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView typeIV;
        public TextView titleTV;
        public TextView remarkTV;

        public ItemViewHolder(View view) {
            super(view);
            AutoUtils.autoSize(view);
            typeIV = view.findViewById(R.id.item_type);
            titleTV = view.findViewById(R.id.item_title);
            remarkTV = view.findViewById(R.id.item_remark);
        }
    }
}
