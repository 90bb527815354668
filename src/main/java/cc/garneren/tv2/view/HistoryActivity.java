/*
 * Lists up to the 50 most recent play-history records, newest first, in a focusable TV grid.
 * onCreate gives the adapter one JSONArray and then calls refreshHistoryList, which rebuilds that
 * array from the DAO session and notifies the adapter. Clicking an item opens VideoBrowserActivity
 * with the history type and that item's JSON as data.
 */
package cc.garneren.tv2.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import cc.garneren.tv2.R;
import cc.garneren.tv2.base.TVApplication;
import cc.garneren.tv2.db.PlayHistory;
import cc.garneren.tv2.db.PlayHistoryDao;
import cc.garneren.tv2.view.adapter.HistoryAdapter;
import cc.garneren.tv2.view.widget.focus.FocusBorder;
import cc.garneren.tv2.view.widget.tvrecyclerview.SimpleOnItemListener;
import cc.garneren.tv2.view.widget.tvrecyclerview.TvRecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class HistoryActivity extends BaseActivity {

    private static final String TAG = HistoryActivity.class.getSimpleName();

    private TvRecyclerView recyclerView;
    private FocusBorder mFocusBorder;

    private HistoryAdapter mAdapter;

    /**
     * Passed to HistoryAdapter in onCreate and only ever cleared and refilled in place. Because of
     * that, click positions index the same list the adapter was given.
     */
    private JSONArray mJSONArray;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        mFocusBorder = new FocusBorder.Builder()
                .asColor()
                .borderColor(getResources().getColor(R.color.item_border_color))
                .borderWidth(TypedValue.COMPLEX_UNIT_DIP, 2f)
                .shadowColor(getResources().getColor(R.color.green_bright))
                .shadowWidth(TypedValue.COMPLEX_UNIT_DIP, 5f)
                .build(this);
        recyclerView = findViewById(R.id.history_recyclerview);
        mJSONArray = new JSONArray();
        mAdapter = new HistoryAdapter(this, mJSONArray);
        recyclerView.setSpacingWithMargins(20, 20);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                // Selection only moves the focus border, at scale 1 so the item is not enlarged,
                // with no corner radius.
                onMoveFocusBorder(itemView, 1f, 0);
            }
            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                // position indexes mJSONArray directly, whose order matches the query's
                // newest-first order.
                JSONObject jsonObject = mJSONArray.getJSONObject(position);
                Intent intent = new Intent(HistoryActivity.this, VideoBrowserActivity.class);
                //明确指定为历史播放
                intent.putExtra(VideoBrowserActivity.EXTRA_TYPE, VideoBrowserActivity.TYPE_HISTORY);
                intent.putExtra(VideoBrowserActivity.EXTRA_DATA, jsonObject.toJSONString());
                HistoryActivity.this.startActivity(intent);
            }
        });

        refreshHistoryList();
    }

    /**
     * Does nothing when the border is null. The same scale is passed for both axes.
     */
    private void onMoveFocusBorder(View focusedView, float scale, float roundRadius) {
        if (mFocusBorder != null)
            mFocusBorder.onFocus(focusedView, FocusBorder.OptionsFactory.get(scale, scale, roundRadius));
    }

    private void refreshHistoryList() {
        // Newest first by the Ymdhms property, capped at 50 rows. An empty table gives an empty
        // list.
        List<PlayHistory> data = TVApplication.getInstance().getDaoSession().getPlayHistoryDao()
                .queryBuilder().orderDesc(PlayHistoryDao.Properties.Ymdhms).limit(50).list();
        Log.i(TAG, "data.size="+data.size());
        // When both the shown list and the query are empty, the method returns early and skips the
        // notify and focus request. When the list had items and the query now returns none, it
        // falls through and clears it.
        if (mJSONArray.size() == 0 && data.size() == 0) {
            return;
        }
        mJSONArray.clear();

        for (int i=0; i<data.size(); i++) {
            PlayHistory item = data.get(i);
            // Copies five fields of each record into a JSON object. A click sends this object's
            // JSON string as EXTRA_DATA.
            JSONObject obj = new JSONObject();
            obj.put("id", item.getId());
            obj.put("data", item.getData());
            obj.put("type", item.getType());
            obj.put("title", item.getTitle());
            obj.put("pageurl", item.getPageurl());
            mJSONArray.add(obj);
        }
        Log.i(TAG, "data="+mJSONArray.toJSONString());
        mAdapter.notifyDataSetChanged();
        // Focus is requested only after a rebuild; the early return above leaves focus untouched.
        recyclerView.requestDefaultFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
