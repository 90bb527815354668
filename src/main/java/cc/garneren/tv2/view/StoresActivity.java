/*
 * Shows a focusable grid of stores and loads them page by page from a list processor. onCreate
 * builds the focus border, binds an adapter to mJSONArray and requests page 1. mProcessorHandler
 * receives each response, appends its data to that same array, notifies the adapter and requests
 * the next page until the array reaches the reported total. Selecting an item moves the focus
 * border onto it, and clicking one opens StoreResourceActivity with that store's JSON.
 */
package cc.garneren.tv2.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import cc.garneren.tv2.R;
import cc.garneren.tv2.api.VideostoreProcessors;
import cc.garneren.tv2.base.Processor;
import cc.garneren.tv2.view.adapter.StoresAdapter;
import cc.garneren.tv2.view.widget.focus.FocusBorder;
import cc.garneren.tv2.view.widget.tvrecyclerview.SimpleOnItemListener;
import cc.garneren.tv2.view.widget.tvrecyclerview.TvRecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class StoresActivity extends BaseActivity {
    private static final String TAG = StoresActivity.class.getSimpleName();
    private FocusBorder mFocusBorder;
    private TvRecyclerView recyclerView;
    private StoresAdapter mAdapter;
    private JSONArray mJSONArray;
    private Processor mListProcessor = null;
    /**
     * Next page to request; starts at 1 and is advanced only in the handler, after a non-empty
     * page.
     */
    private int mPagenum = 1;
    /**
     * Total store count from the latest response, compared with the loaded size to decide whether
     * to fetch more.
     */
    private int mDataTotal = 0;

    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stores);
        mFocusBorder = new FocusBorder.Builder()
                .asColor()
                .borderColor(getResources().getColor(R.color.item_border_color))
                .borderWidth(TypedValue.COMPLEX_UNIT_DIP, 2)
                .shadowColor(getResources().getColor(R.color.green_bright))
                .shadowWidth(TypedValue.COMPLEX_UNIT_DIP, 5)
                .build(this);

        recyclerView = findViewById(R.id.stores_recyclerview);
        mJSONArray = new JSONArray();
        mAdapter = new StoresAdapter(this, mJSONArray);
        recyclerView.setSpacingWithMargins(20, 20);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                // The selected item is scaled 1.1 times on both axes, with square corners.
                onMoveFocusBorder(itemView, 1.1f, 0);

            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                // position indexes mJSONArray directly, so the adapter's rows must stay in the
                // same order as the array.
                JSONObject jsonObject = mJSONArray.getJSONObject(position);
                Intent intent = new Intent(StoresActivity.this, StoreResourceActivity.class);
                // The store is passed as a JSON string rather than as an object, so the receiving
                // activity must parse EXTRA_DATA itself.
                intent.putExtra(StoreResourceActivity.EXTRA_DATA, jsonObject.toJSONString());
                startActivity(intent);
            }

        });

        // The processor reports to mProcessorHandler, which is a field initializer and so already
        // exists when onCreate runs.
        mListProcessor = VideostoreProcessors.newStoreListProcessor(this, mProcessorHandler);
        mListProcessor.addParam("pagenum", mPagenum);
        mListProcessor.get();
    }

    private void onMoveFocusBorder(View focusView, float scale, float roundRadius) {
        if (mFocusBorder != null) {
            mFocusBorder.onFocus(focusView, FocusBorder.OptionsFactory.get(scale, scale, roundRadius));
        }

    }

    private Handler mProcessorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Responses whose arg1 does not match the processor's current request id are dropped,
            // so a reply to an earlier request cannot add rows.
            if (msg.arg1 != mListProcessor.getRequestId()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    JSONObject ret = (JSONObject) msg.obj;
                    mDataTotal = ret.getIntValue("total");
                    int pagenum = ret.getIntValue("pagenum");
                    JSONArray jsonArray = ret.getJSONArray("data");
                    // An empty data array changes nothing and also stops paging, since the next
                    // request is made only inside this branch.
                    if (jsonArray.size() > 0) {
                        // A first page replaces the list instead of appending to it, so a reload
                        // from page 1 does not duplicate stores.
                        if (pagenum == 1) {
                            mJSONArray.clear();
                        }
                        mJSONArray.addAll(jsonArray);
                        mAdapter.notifyDataSetChanged();
                        // While the list holds fewer stores than total, the next page is requested.
                        // For example, total 45 and pages of 20 request pages 2 and 3.
                        if (mDataTotal > mJSONArray.size()) {
                            mPagenum++;
                            mListProcessor.addParam("pagenum", mPagenum);
                            mListProcessor.get();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

    }

}
