/*
 * Shows the title and source of one search result and lists its items, fetched by a request
 * processor. The result arrives as JSON text in EXTRA_DATA; its "type" and "pageurl" values are
 * sent as request parameters. The reply comes back through mHandler and is matched to the current
 * request id before it fills the list. Clicking an item opens VideoBrowserActivity in search mode
 * with that item, enriched with a combined title.
 */
package cc.garneren.tv2.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import cc.garneren.tv2.R;
import cc.garneren.tv2.api.SearchProcessors;
import cc.garneren.tv2.base.Processor;
import cc.garneren.tv2.view.adapter.SearchDetailAdapter;
import cc.garneren.tv2.view.widget.focus.FocusBorder;
import cc.garneren.tv2.view.widget.tvrecyclerview.SimpleOnItemListener;
import cc.garneren.tv2.view.widget.tvrecyclerview.TvRecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class SearchDetailActivity extends BaseActivity {
    /**
     * Intent extra key for the result's JSON text, which must carry "title", "source", "type" and
     * "pageurl".
     */
    public static final String EXTRA_DATA = "data";

    private static final String TAG = SearchDetailActivity.class.getSimpleName();

    private JSONObject mSearchInfo;
    private TextView tvTitle;
    private TextView tvSource;

    private Processor mProcessor = null;
    private boolean mSearchFlag = false;

    private JSONArray mJSONArray;

    private FocusBorder mFocusBorder;
    private SearchDetailAdapter mAdapter;
    private TvRecyclerView recyclerView;

    /**
     * Built with no Looper argument during construction, so replies are handled on the thread that
     * created the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies whose arg1 does not match the processor's current request id are ignored, so
            // a late answer to an older request cannot overwrite the list.
            if (msg.arg1 == mProcessor.getRequestId()) {
                mSearchFlag = false;

                // Only what == 1 carries data (a JSONArray in obj); any other code clears the
                // search flag and leaves the list unchanged.
                if (msg.what == 1) {
                    JSONArray data = (JSONArray) msg.obj;
                    mJSONArray.clear();
                    mJSONArray.addAll(data);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_detail);

        Intent intent = getIntent();

        // If the extra cannot be parsed the screen closes and returns at once, so no view or
        // request is set up.
        try {
            mSearchInfo = JSONObject.parseObject(
                    intent.getStringExtra(EXTRA_DATA)
            );
        } catch (Exception ex) {
            finish();
            return;
        }

        tvTitle = findViewById(R.id.detail_title);
        tvSource = findViewById(R.id.detail_source);

        tvTitle.setText(mSearchInfo.getString("title"));
        tvSource.setText(mSearchInfo.getString("source"));

        mFocusBorder = new FocusBorder.Builder()
                .asColor()
                .borderColor(getResources().getColor(R.color.item_border_color))
                .borderWidth(TypedValue.COMPLEX_UNIT_DIP, 2f)
                .shadowColor(getResources().getColor(R.color.green_bright))
                .shadowWidth(TypedValue.COMPLEX_UNIT_DIP, 5f)
                .build(this);

        recyclerView = findViewById(R.id.search_detail_recyclerview);

        mJSONArray = new JSONArray();
        mAdapter = new SearchDetailAdapter(this, mJSONArray);

        recyclerView.setSpacingWithMargins(20, 20);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                onMoveFocusBorder(itemView, 1.0f, 0f);
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                JSONObject item = mJSONArray.getJSONObject(position);
                // Adds "title2" to the stored item, e.g. a result title "Show" and an item title
                // "Ep 3" give "Show Ep 3"; repeated clicks just overwrite the same key.
                item.put("title2", mSearchInfo.getString("title") + " " + item.getString("title"));

                Intent intent = new Intent(SearchDetailActivity.this, VideoBrowserActivity.class);
                intent.putExtra(VideoBrowserActivity.EXTRA_TYPE, VideoBrowserActivity.TYPE_SEARCH);
                intent.putExtra(VideoBrowserActivity.EXTRA_DATA, item.toJSONString());
                startActivity(intent);
            }
        });

        // The processor is created after the adapter and list exist, because its reply through
        // mHandler writes into mJSONArray and notifies mAdapter.
        mProcessor = SearchProcessors.newVideoDetailProcessor(this, mHandler);
        mProcessor.addParam("type", mSearchInfo.getString("type"));
        mProcessor.addParam("pageurl", mSearchInfo.getString("pageurl"));
        mProcessor.get();
    }

    private void onMoveFocusBorder(View focusedView, float scale, float roundRadius) {
        if (mFocusBorder != null) {
            mFocusBorder.onFocus(focusedView, FocusBorder.OptionsFactory.get(scale, scale, roundRadius));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
