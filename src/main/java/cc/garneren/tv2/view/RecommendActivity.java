/*
 * Grid of recommended videos. onCreate builds the focus border and the TvRecyclerView, then asks a
 * recommend processor for the list once. The reply lands in mProcessorHandler, which refills the
 * mJSONArray that the adapter reads. A click opens VideoBrowserActivity with the chosen item as
 * JSON.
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
import cc.garneren.tv2.api.CommonProcessors;
import cc.garneren.tv2.base.Processor;
import cc.garneren.tv2.view.adapter.RecommendAdapter;
import cc.garneren.tv2.view.widget.focus.FocusBorder;
import cc.garneren.tv2.view.widget.tvrecyclerview.SimpleOnItemListener;
import cc.garneren.tv2.view.widget.tvrecyclerview.TvRecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

// 推荐页面
public class RecommendActivity extends BaseActivity {
    private static final String TAG = RecommendActivity.class.getSimpleName();
    private RecyclerView mRecyclerView;
    private RecommendAdapter mAdapter;
    private JSONArray mJSONArray;

    private Processor mListProcessor = null; // 列表加载
    /**
     * Replies are matched by the request id in arg1, and only what equal to 1 is applied, so a
     * failed load leaves the grid as it was.
     */
    private Handler mProcessorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == mListProcessor.getRequestId()) {
                if (msg.what == 1) {
                    JSONArray jsonArray = (JSONArray)msg.obj;
                    // The array is cleared and refilled in place because the adapter was built
                    // around this same instance. Assigning a new array here would leave the
                    // adapter reading the old one.
                    mJSONArray.clear();
                    mJSONArray.addAll(jsonArray);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };
    private FocusBorder mFocusBorder;
    private TvRecyclerView recyclerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        // This border is drawn around whichever item gains focus, through onMoveFocusBorder.
        mFocusBorder = new FocusBorder.Builder()
                .asColor()
                .borderColor(getResources().getColor(R.color.item_border_color)) // 边框颜色
                .borderWidth(TypedValue.COMPLEX_UNIT_DIP, 2) // 边的宽度
                .shadowColor(getResources().getColor(R.color.green_bright))
                .shadowWidth(TypedValue.COMPLEX_UNIT_DIP, 5)
                .build(this);

        recyclerView = findViewById(R.id.recommend_recyclerview);
        mJSONArray = new JSONArray();
        mAdapter = new RecommendAdapter(RecommendActivity.this, mJSONArray);
        recyclerView.setSpacingWithMargins(20,20);
        recyclerView.setAdapter(mAdapter);

        // 事件处理
        recyclerView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                // The selected item is scaled by 1.1 on both axes, so it grows by 10 percent, and
                // drawn with a corner radius of 0.
                onMoveFocusBorder(itemView, 1.1f, 0);
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                // position indexes mJSONArray directly, which matches the order the adapter shows
                // because both use the same array.
                JSONObject item = mJSONArray.getJSONObject(position);
                Intent intent = new Intent(RecommendActivity.this, VideoBrowserActivity.class);
                // TYPE_RECOMMEND marks the request as coming from this screen, and the full item
                // JSON goes in EXTRA_DATA.
                intent.putExtra(VideoBrowserActivity.EXTRA_TYPE, VideoBrowserActivity.TYPE_RECOMMEND); // 视频推荐页面
                intent.putExtra(VideoBrowserActivity.EXTRA_DATA, item.toJSONString());
                startActivity(intent);
            }
        });
        mListProcessor = CommonProcessors.newVideoRecommendProcessor(this, mProcessorHandler);
        // The list is requested only here; onResume does not load it again.
        mListProcessor.get();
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
