/*
 * Two-pane live-channel browser: a menu of channel groups and a grid of the selected group's
 * channels. On create it asks the config processor for the group table. mProcessorHandler receives
 * the replies of both processors, tells them apart by request id, flattens the groups into
 * mConfigArray and shows the first one. Moving the menu selection switches groups after a 500 ms
 * delay, reusing item lists cached by type-subtype key or fetching them through the item-list
 * processor. Clicking a channel opens VideoBrowserActivity or PlayerActivity, depending on its
 * urltype.
 */
package cc.garneren.tv2.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;

import cc.garneren.tv2.R;
import cc.garneren.tv2.api.VideoliveProcessors;
import cc.garneren.tv2.base.Processor;
import cc.garneren.tv2.view.adapter.LiveChannelAdapter;
import cc.garneren.tv2.view.adapter.LiveMenuAdapter;
import cc.garneren.tv2.view.widget.focus.FocusBorder;
import cc.garneren.tv2.view.widget.tvrecyclerview.SimpleOnItemListener;
import cc.garneren.tv2.view.widget.tvrecyclerview.TvRecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class LiveActivity extends BaseActivity {

    private static final String TAG = LiveActivity.class.getSimpleName();

    private FocusBorder mFocusBorder;

    private TvRecyclerView menuRecyclerView;
    private TvRecyclerView channelRecyclerView;
    private LiveMenuAdapter mAdapter;
    private LiveChannelAdapter mChannelAdapter;

    /**
     * Flat list of menu entries, each carrying typeid and subtypeid. It is shared with
     * LiveMenuAdapter and only changed in place.
     */
    private JSONArray mConfigArray;
    /**
     * Channels of the group currently shown, shared with LiveChannelAdapter. It is refilled in
     * place from the cache or from a fetch.
     */
    private JSONArray mItemListArray;

    /**
     * Item lists already fetched, keyed "type-subtype". Entries are never removed, so after one
     * successful fetch a group is always served from here.
     */
    private Map<String, JSONArray> mCacheData;
    /**
     * -1 means nothing has been selected yet, so the first selection event always differs from it
     * and schedules a switch.
     */
    private int mCurrentPosition = -1;
    private String mType;
    private String mSubtype;

    /**
     * Set true when a request starts and cleared when a reply with a matching id arrives, whether
     * or not it succeeded.
     */
    private boolean mLoadingFlag = false;
    private Processor mConfigProcessor = null;
    private Processor mItemListProcessor = null;

    /**
     * Replies from both processors come through here. arg1 carries the request id that identifies
     * the sender, what == 1 marks success, and obj holds the JSONArray result. Replies with any
     * other id are ignored.
     */
    private Handler mProcessorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == mConfigProcessor.getRequestId()) {
                mLoadingFlag = false;
                if (msg.what == 1) {
                    JSONArray data = (JSONArray) msg.obj;
                    // The menu is rebuilt from scratch: each group's items are appended in order
                    // into one flat list.
                    mConfigArray.clear();
                    for (int i=0; i<data.size(); i++) {
                        JSONObject group = data.getJSONObject(i);
                        String typeid = group.getString("itemid");
                        JSONArray items = group.getJSONArray("items");
                        for (int j=0; j<items.size(); j++) {
                            JSONObject item = items.getJSONObject(j);
                            // Example: a group with itemid "a" holding an item with itemid "b"
                            // yields an entry with typeid "a", subtypeid "b" and no itemid key.
                            item.put("typeid", typeid);
                            item.put("subtypeid", item.remove("itemid"));
                            mConfigArray.add(item);
                        }
                    }
                    // switchMenu indexes position 0, so the first group is shown only when at
                    // least one entry exists. Focus is still requested either way.
                    if (mConfigArray.size() > 0) {
                        switchMenu(0);
                    }
                    menuRecyclerView.requestDefaultFocus();
                }
            } else if (msg.arg1 == mItemListProcessor.getRequestId()) {
                mLoadingFlag = false;
                if (msg.what == 1) {
                    JSONArray data = (JSONArray) msg.obj;
                    // Stored under the current type-subtype key, so later switches to this group
                    // read from the cache instead of fetching.
                    mCacheData.put(mType + "-" + mSubtype, data);
                    mItemListArray.clear();
                    mItemListArray.addAll(data);
                    mChannelAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        mFocusBorder = new FocusBorder.Builder()
                .asColor()
                .borderColor(getResources().getColor(R.color.item_border_color))
                .borderWidth(TypedValue.COMPLEX_UNIT_DIP, 2f)
                .shadowColor(getResources().getColor(R.color.green_bright))
                .shadowWidth(TypedValue.COMPLEX_UNIT_DIP, 5f)
                .build(this);
        menuRecyclerView = findViewById(R.id.menu_recyclerview);
        channelRecyclerView = findViewById(R.id.channel_recyclerview);
        channelRecyclerView.addOnScrollListener(mOnScrollListener);
        menuRecyclerView.setSpacingWithMargins(20, 20);
        menuRecyclerView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                // Menu items scale to 1.1x under the border, while channel items stay at 1x.
                onMoveFocusBorder(itemView, 1.1f, 0);
                // Only a changed position restarts the delay. Each new selection cancels the
                // pending switch and posts it again 500 ms later, so moving quickly through items
                // loads only the one the selection stops on.
                if (mCurrentPosition != position) {
                    mCurrentPosition = position;
                    switchMenuHandler.removeCallbacks(switchMenuRunnable);
                    switchMenuHandler.postDelayed(switchMenuRunnable, 500);
                }
            }
            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
            }
        });

        //拦截菜单边界处的上、左、下方向键
        menuRecyclerView.setOnInBorderKeyEventListener(new TvRecyclerView.OnInBorderKeyEventListener() {
            @Override
            public boolean onInBorderKeyEvent(int direction, int position, KeyEvent event) {
                // Up, left and down are consumed at the menu's edge, which keeps focus inside it.
                // Right is not consumed and follows normal handling.
                if (direction == View.FOCUS_UP || direction == View.FOCUS_LEFT || direction == View.FOCUS_DOWN)
                    return true;
                else
                    return false;
            }
        });

        channelRecyclerView.setSpacingWithMargins(20, 20);
        channelRecyclerView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                onMoveFocusBorder(itemView, 1f, 0);
            }
            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                // With urltype 0, or a missing urltype, which reads as 0, the full item JSON goes
                // to VideoBrowserActivity as a live type. Any other value plays pageurl directly
                // in PlayerActivity with a url/title object.
                JSONObject jsonObject = mItemListArray.getJSONObject(position);
                if (jsonObject.getIntValue("urltype") == 0) {
                    Intent intent = new Intent(LiveActivity.this, VideoBrowserActivity.class);
                    intent.putExtra(VideoBrowserActivity.EXTRA_TYPE, VideoBrowserActivity.TYPE_LIVE);
                    intent.putExtra(VideoBrowserActivity.EXTRA_DATA, jsonObject.toJSONString());
                    LiveActivity.this.startActivity(intent);
                } else {
                    JSONObject object = new JSONObject();
                    String playurl = jsonObject.getString("pageurl");
                    object.put("url", playurl);
                    object.put("title", jsonObject.getString("title"));
                    Intent intent = new Intent(LiveActivity.this, PlayerActivity.class);
                    intent.putExtra(PlayerActivity.EXTRA_DATA, object.toJSONString());
                    LiveActivity.this.startActivity(intent);
                }
            }
        });

        menuRecyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When this list loses focus while the channel grid already has it, the border
                // stays visible. It hides only when focus leaves both lists.
                if (channelRecyclerView.hasFocus() && !hasFocus)
                    return;
                mFocusBorder.setVisible(hasFocus);
            }
        });

        channelRecyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Mirrors the menu listener: losing focus to the menu keeps the border shown.
                if (menuRecyclerView.hasFocus() && !hasFocus)
                    return;
                mFocusBorder.setVisible(hasFocus);
            }
        });

        // The arrays are created before the adapters that wrap them and before the processors
        // whose replies write into them.
        mCacheData = new HashMap<String, JSONArray>();
        mConfigArray = new JSONArray();
        mItemListArray = new JSONArray();
        mAdapter = new LiveMenuAdapter(this, mConfigArray);
        mChannelAdapter = new LiveChannelAdapter(this, mItemListArray);

        channelRecyclerView.setAdapter(mChannelAdapter);
        menuRecyclerView.setAdapter(mAdapter);
        menuRecyclerView.requestDefaultFocus();

        // Both processors report to mProcessorHandler. They exist before the first request is
        // sent, which matters because the handler reads both request ids on every reply.
        mConfigProcessor = VideoliveProcessors.newTypeConfigProcessor(this, mProcessorHandler);
        mItemListProcessor = VideoliveProcessors.newTypeItemListProcessor(this, mProcessorHandler);

        //加载配置表
        mLoadingFlag = true;
        mConfigProcessor.get();
    }

    private void onMoveFocusBorder(View focusedView, float scale, float roundRadius) {
        if (mFocusBorder != null)
            mFocusBorder.onFocus(focusedView, FocusBorder.OptionsFactory.get(scale, scale, roundRadius));
    }


    private RecyclerView.OnScrollListener mOnScrollListener  = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    };


    private Handler switchMenuHandler = new Handler();
    /**
     * Posted by menu selection. It does nothing once the activity is finishing, and it clamps a
     * still-unset position to 0.
     */
    private Runnable switchMenuRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing()) {
                if (mCurrentPosition < 0)
                    mCurrentPosition = 0;
                switchMenu(mCurrentPosition);
            }
        }
    };

    /**
     * Precondition: position lies within mConfigArray. On a cache hit the stored list is copied
     * into the grid. On a miss a request is fired, and the grid keeps showing the previous group
     * until mProcessorHandler receives the reply.
     */
    private void switchMenu(int position) {
        JSONObject object = mConfigArray.getJSONObject(position);
        Log.i(TAG, "switchMenu:" + object.toJSONString());
        mType = object.getString("typeid");
        mSubtype = object.getString("subtypeid");
        String cacheKey = mType + "-" + mSubtype;
        if (mCacheData.containsKey(cacheKey)) {
            mItemListArray.clear();
            mItemListArray.addAll(mCacheData.get(cacheKey));
            mChannelAdapter.notifyDataSetChanged();
        } else {
            mItemListProcessor
                    .addParam("type", mType)
                    .addParam("subtype", mSubtype)
                    .get();
        }
        // Focus returns to the menu after every switch, including the first one triggered by the
        // config reply.
        menuRecyclerView.requestDefaultFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
