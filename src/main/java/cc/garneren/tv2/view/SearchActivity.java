/*
 * Shows a search screen with a list of past searches and a list of results, and feeds the result
 * list from two sources: search broadcasts and clicks on history entries. Both sources reach
 * showResultView, which sets the tip text and refills the result array in place. On creation the
 * newest stored history entry (if any) is shown at once. A result click opens SearchDetailActivity
 * with that result as JSON text. The broadcast receiver is registered in onCreate and unregistered
 * in onDestroy.
 */
package cc.garneren.tv2.view;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import cc.garneren.tv2.R;
import cc.garneren.tv2.base.TVApplication;
import cc.garneren.tv2.db.SearchHistory;
import cc.garneren.tv2.db.SearchHistoryDao;
import cc.garneren.tv2.util.SearchBroadcastReceiver;
import cc.garneren.tv2.view.adapter.SearchHistoryAdapter;
import cc.garneren.tv2.view.adapter.SearchResultAdapter;
import cc.garneren.tv2.view.widget.focus.FocusBorder;
import cc.garneren.tv2.view.widget.tvrecyclerview.SimpleOnItemListener;
import cc.garneren.tv2.view.widget.tvrecyclerview.TvRecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class SearchActivity extends BaseActivity {
    private static final String TAG = SearchActivity.class.getSimpleName();

    private FocusBorder mFocusBorder;
    private SearchBroadcastReceiver mReceiver;

    /**
     * Backing arrays given to the two adapters at creation; they are only cleared and refilled,
     * never reassigned, so every change must be followed by notifyDataSetChanged on the matching
     * adapter.
     */
    private JSONArray mHistoryData;
    private JSONArray mResultData;

    private TextView tvResultTips;

    private TvRecyclerView historyRecyclerView;
    private TvRecyclerView resultRecyclerView;

    private SearchHistoryAdapter mHistoryAdapter;
    private SearchResultAdapter mResultAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // One border is shared by both lists; each list's onItemSelected moves it onto the newly
        // selected item, so only one item is highlighted across the screen.
        mFocusBorder = new FocusBorder.Builder()
                .asColor()
                .borderColor(getResources().getColor(R.color.item_border_color))
                .borderWidth(TypedValue.COMPLEX_UNIT_DIP, 2f)
                .shadowColor(getResources().getColor(R.color.green_bright))
                .shadowWidth(TypedValue.COMPLEX_UNIT_DIP, 5f)
                .build(this);

        tvResultTips = findViewById(R.id.tv_tips_result);
        historyRecyclerView = findViewById(R.id.search_history_recyclerview);
        resultRecyclerView = findViewById(R.id.search_result_recyclerview);

        mHistoryData = new JSONArray();
        mResultData = new JSONArray();

        mHistoryAdapter = new SearchHistoryAdapter(this, mHistoryData);
        mResultAdapter = new SearchResultAdapter(this, mResultData);

        historyRecyclerView.setSpacingWithMargins(20, 20);
        historyRecyclerView.setAdapter(mHistoryAdapter);
        historyRecyclerView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                onMoveFocusBorder(itemView, 1.0f, 0f);
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                Log.i(TAG, "onItemClick:position=" + position);
                // A history entry holds the same "keywords" and "result" keys as a search
                // broadcast, so it goes through the same display path.
                JSONObject item = mHistoryData.getJSONObject(position);
                showResultView(item);
            }
        });

        resultRecyclerView.setSpacingWithMargins(20, 20);
        resultRecyclerView.setAdapter(mResultAdapter);
        resultRecyclerView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                onMoveFocusBorder(itemView, 1.0f, 0f);
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                Log.i(TAG, "onItemClick:position=" + position);
                JSONObject item = mResultData.getJSONObject(position);
                Intent intent = new Intent(SearchActivity.this, SearchDetailActivity.class);
                // The detail screen reads this JSON text back from EXTRA_DATA and closes itself if
                // it cannot be parsed.
                intent.putExtra(SearchDetailActivity.EXTRA_DATA, item.toJSONString());
                startActivity(intent);
            }
        });

        registerBroadcastReceiver();

        refreshHistoryList();

    }

    /**
     * A scale of 1.0 and radius 0 keep the item at its own size with square corners; the null
     * check is a guard, since the border is built before any list listener is attached.
     */
    private void onMoveFocusBorder(View focusedView, float scale, float roundRadius) {
        if (mFocusBorder != null) {
            mFocusBorder.onFocus(focusedView, FocusBorder.OptionsFactory.get(scale, scale, roundRadius));
        }
    }

    private void registerBroadcastReceiver() {
        // Each search broadcast passes its parsed payload here, replacing whatever result list is
        // currently shown.
        mReceiver = new SearchBroadcastReceiver() {
            @Override
            public void onSearch(JSONObject data) {
                Log.i(TAG, "onSearch:data=" + data.toJSONString());
                showResultView(data);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SEARCH");
        registerReceiver(mReceiver, filter);
    }

    /**
     * Expects data to hold a "result" array and a "keywords" string; the keywords are formatted
     * into whichever tip fits.
     */
    private void showResultView(JSONObject data) {
        Log.i(TAG, "showResultView:data=" + data.toJSONString());

        JSONArray result = data.getJSONArray("result");
        // A non-empty result list picks tip_empty_search_result2 and an empty one picks
        // tip_empty_search_result1; in both cases the old results are cleared, so an empty search
        // leaves an empty list.
        if (result.size() > 0) {
            tvResultTips.setText(String.format(getResString(R.string.tip_empty_search_result2), data.getString("keywords")));
        } else {
            tvResultTips.setText(String.format(getResString(R.string.tip_empty_search_result1), data.getString("keywords")));
        }

        mResultData.clear();
        mResultData.addAll(result);
        mResultAdapter.notifyDataSetChanged();
    }

    /**
     * Loads at most 20 stored searches, newest first by Ymdhms, into mHistoryData; it is only
     * called from onCreate.
     */
    private void refreshHistoryList() {
        List<SearchHistory> histories = TVApplication.getInstance().getDaoSession().getSearchHistoryDao().queryBuilder()
                .orderDesc(SearchHistoryDao.Properties.Ymdhms)
                .limit(20)
                .list();

        // With nothing shown and nothing stored there is nothing to clear or notify, so the method
        // returns early.
        if (mHistoryData.size() == 0 && histories.size() == 0) {
            return;
        }

        mHistoryData.clear();
        for (int i = 0; i < histories.size(); ++i) {
            SearchHistory history = histories.get(i);
            JSONObject item = new JSONObject();
            item.put("id", history.getId());
            item.put("keywords", history.getKeywords());
            item.put("result", history.getResult());
            mHistoryData.add(item);
        }
        mHistoryAdapter.notifyDataSetChanged();

        // Index 0 is the newest entry because of the descending sort, so the newest search's
        // results appear without a click.
        if (mHistoryData.size() > 0) {
            JSONObject item = mHistoryData.getJSONObject(0);
            showResultView(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the field after unregistering means a second onDestroy pass cannot try to
        // unregister the same receiver again.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

}
