/*
 * Shows the signed-in user's own video store as a browsable tree of directories and resources.
 * onCreate reads the store from the application and, if there is one, requests the store's details
 * and its root listing (dirid 0). Both replies arrive at mProcessorHandler, which tells them apart
 * by request id. A directory click schedules openDirRunnable, which pushes the directory onto the
 * mDirList path stack and shows its listing from mDirCacheData or fetches it. Back schedules
 * backDirRunnable, which pops the stack. All of them change mJSONArray, the adapter's list, in
 * place and then notify the adapter.
 */
package cc.garneren.tv2.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cc.garneren.tv2.R;
import cc.garneren.tv2.api.VideostoreProcessors;
import cc.garneren.tv2.base.Processor;
import cc.garneren.tv2.base.TVApplication;
import cc.garneren.tv2.view.adapter.StoreResourceAdapter;
import cc.garneren.tv2.view.widget.focus.FocusBorder;
import cc.garneren.tv2.view.widget.tvrecyclerview.SimpleOnItemListener;
import cc.garneren.tv2.view.widget.tvrecyclerview.TvRecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class StoreActivity extends BaseActivity {
    @SuppressWarnings("unused")
    private static final String TAG = StoreActivity.class.getSimpleName();
    private TvRecyclerView recyclerView;
    private TextView tvName, tvProfile, tvDir;

    private StoreResourceAdapter mAdapter;
    /**
     * Store record taken from the application in onCreate. The info reply overwrites its contents
     * in place rather than replacing the reference.
     */
    private JSONObject mStoreInfo = null;
    private String mStoreid = null;
    /**
     * -1 means there is no store. Any value of 0 or more makes onCreate start both requests.
     */
    private int mStatus = -1;
    private boolean mInfoLoading = false;
    private boolean mDirLoading = false;
    private Processor mInfoProcessor = null;
    private Processor mDirProcessor = null;
    /**
     * Delays the open and back steps, so a later removeCallbacks on the same runnable can cancel a
     * step that is still pending.
     */
    private Handler switchDirHandler = new Handler();
    private FocusBorder mFocusBorder;

    /**
     * The directory last clicked, or the top of the path after Back, and null at the root. A click
     * on a directory with the same dirid is ignored.
     */
    private JSONObject mCurrentDir = null;
    /**
     * Path stack of directory objects from the root down. When it is empty, the root listing is
     * open.
     */
    private JSONArray mDirList;
    /**
     * Backing list of the adapter. It is only cleared and refilled, never reassigned, so the
     * adapter keeps drawing this same list.
     */
    private JSONArray mJSONArray;
    /**
     * Listings keyed by dirid, each holding a reply's dirs followed by its ress. An entry is
     * overwritten when the same dirid is fetched again.
     */
    private Map<Integer, JSONArray> mDirCacheData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_store);

        mFocusBorder = new FocusBorder.Builder()
                .asColor()
                .borderColor(getResources().getColor(R.color.item_border_color))
                .borderWidth(TypedValue.COMPLEX_UNIT_DIP, 2)
                .shadowColor(getResources().getColor(R.color.green_bright))
                .shadowWidth(TypedValue.COMPLEX_UNIT_DIP, 5)
                .build(this);

        recyclerView = this.findViewById(R.id.resource_recyclerview);
        tvName = this.findViewById(R.id.tv_name);
        tvProfile = this.findViewById(R.id.tv_profile);
        tvDir = this.findViewById(R.id.tv_dir);

        mJSONArray = new JSONArray();
        mDirList = new JSONArray();
        mDirCacheData = new HashMap<>();

        mAdapter = new StoreResourceAdapter(this, mJSONArray);

        recyclerView.setSpacingWithMargins(20, 20);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                onMoveFocusBorder(itemView, 1.0f, 0);
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                // Entries that carry a dirid key are directories. Anything else is a resource,
                // passed to VideoBrowserActivity as a JSON string.
                JSONObject res = mJSONArray.getJSONObject(position);
                if (res.containsKey("dirid")) {
                    int dirid = res.getIntValue("dirid");
                    // Example: the user clicks A, then B 300 ms later. The second click replaces
                    // mCurrentDir and restarts the 500 ms delay, so only B is opened, 800 ms after
                    // the first click.
                    if (mCurrentDir == null || mCurrentDir.getIntValue("dirid") != dirid) {
                        mCurrentDir = res;
                        // debounce directory switching
                        switchDirHandler.removeCallbacks(openDirRunnable);
                        switchDirHandler.postDelayed(openDirRunnable, 500);
                    }
                } else {
                    Intent intent = new Intent(StoreActivity.this, VideoBrowserActivity.class);
                    intent.putExtra(VideoBrowserActivity.EXTRA_TYPE, VideoBrowserActivity.TYPE_VIDEOSTORE);
                    intent.putExtra(VideoBrowserActivity.EXTRA_DATA, res.toJSONString());
                    startActivity(intent);
                }
            }
        });

        mInfoProcessor = VideostoreProcessors.newStoreInfoProcessor(this, mProcessorHandler);
        mDirProcessor = VideostoreProcessors.newDirInfoProcessor(this, mProcessorHandler);

        mStoreInfo = TVApplication.getInstance().getUserVideostore();
        // An empty record means the user has no store: status stays -1, no request is sent and the
        // grid stays empty.
        if (mStoreInfo.isEmpty()) {
            mStatus = -1;
        } else {
            mStoreid = mStoreInfo.getString("storeid");
            mStatus = mStoreInfo.getIntValue("status");
            tvName.setText(mStoreInfo.getString("name"));
            tvProfile.setText(mStoreInfo.getString("profile"));
        }
        if (mStatus > -1) {
            mInfoLoading = true;
            mInfoProcessor.addParam("storeid", mStoreid);
            mInfoProcessor.get();

            mDirLoading = true;
            mDirProcessor.addParam("storeid", mStoreid);
            // dirid 0 is the root, the same key backDirRunnable reads when the path becomes empty.
            mDirProcessor.addParam("dirid", 0);
            mDirProcessor.get();
        }
    }

    private void onMoveFocusBorder(View focusedView, float scale, float roundRadius) {
        if (mFocusBorder != null) {
            mFocusBorder.onFocus(focusedView, FocusBorder.OptionsFactory.get(scale, scale, roundRadius));
        }
    }

    /**
     * Gets the replies of both processors, and arg1 says which one answered. what 1 is read as
     * success with a JSONObject payload. what 0 carries a Processor.ResponseResult whose tag is
     * checked against the open directory.
     */
    private Handler mProcessorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == mInfoProcessor.getRequestId()) {
                mInfoLoading = false;
                if (msg.what == 1) {
                    JSONObject innerData = (JSONObject) msg.obj;
                    // Clears and refills the same object, so every reference to the store record
                    // sees the new details.
                    mStoreInfo.clear();
                    mStoreInfo.putAll(innerData.getInnerMap());
                    tvName.setText(mStoreInfo.getString("name"));
                    tvProfile.setText(mStoreInfo.getString("profile"));
                }
            } else if (msg.arg1 == mDirProcessor.getRequestId()) {
                mDirLoading = false;
                // The open directory: the top of the path stack, or 0 at the root.
                Integer openDirid = mDirList.isEmpty() ? 0 : mDirList.getJSONObject(mDirList.size() - 1).getInteger("dirid");
                if (msg.what == 1) {
                    JSONObject innerData = (JSONObject) msg.obj;
                    // Subdirectories are placed before resources in the combined listing.
                    JSONArray list = new JSONArray();
                    list.addAll(innerData.getJSONArray("dirs"));
                    list.addAll(innerData.getJSONArray("ress"));
                    int dirid = innerData.getInteger("dirid");
                    mDirCacheData.put(dirid, list);

                    // Only the open directory's listing is shown; one that arrives after Back has
                    // left its directory is only cached.
                    if (dirid == openDirid) {
                        mJSONArray.clear();
                        mJSONArray.addAll(mDirCacheData.get(dirid));
                        mAdapter.notifyDataSetChanged();
                        refreshDir();
                    }
                } else if (msg.what == 0 && !mDirList.isEmpty() && openDirid.equals(((Processor.ResponseResult) msg.obj).getTag())) {
                    backDirRunnable.run(); // 打开的目录没有取到列表：退回上一级
                }
            }
        }
    };

    private Runnable openDirRunnable = new Runnable() {
        @Override
        public void run() {
            // A run still queued while the activity is finishing does nothing.
            if (isFinishing()) {
                return;
            }
            // The directory is pushed before the fetch, so the reply handler finds this dirid on
            // top and shows its listing.
            mDirList.add(mCurrentDir);
            Integer dirid = mCurrentDir.getInteger("dirid");
            // A cache hit shows the listing at once. A miss fetches it, and mProcessorHandler
            // displays it when it arrives, if the directory is still open.
            if (!mDirCacheData.containsKey(dirid)) {
                mDirLoading = true;
                mDirProcessor.addParam("dirid", dirid);
                mDirProcessor.get(dirid); // dirid作为tag，失败时据此退回
            } else {
                mJSONArray.clear();
                mJSONArray.addAll(mDirCacheData.get(dirid));
                mAdapter.notifyDataSetChanged();
                refreshDir();
            }
        }
    };

    private Runnable backDirRunnable = new Runnable() {
        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }
            // dispatchKeyEvent only posts this while mDirList is non-empty. Back presses within
            // 500 ms collapse into a single pop.
            // A directory click still pending was made in the listing being left, so it is
            // dropped.
            switchDirHandler.removeCallbacks(openDirRunnable);
            // Example: the path [A, B] becomes [A]. A's listing comes from the cache, or the list
            // is left empty if A was never stored, since no fetch is made here.
            mDirList.remove(mDirList.size() - 1);
            if (mDirList.size() > 0) {
                mCurrentDir = mDirList.getJSONObject(mDirList.size() - 1);
                Integer dirid = mCurrentDir.getInteger("dirid");
                mJSONArray.clear();
                if (mDirCacheData.containsKey(dirid)) {
                    mJSONArray.addAll(mDirCacheData.get(dirid));
                }
                mAdapter.notifyDataSetChanged();
                refreshDir();
            } else {
                mCurrentDir = null;
                mJSONArray.clear();
                // At the root, the cached listing for dirid 0 is used, or nothing if the root
                // request never succeeded.
                if (mDirCacheData.containsKey(0)) {
                    mJSONArray.addAll(mDirCacheData.get(0));
                }
                mAdapter.notifyDataSetChanged();
                refreshDir();
            }
        }
    };

    private void refreshDir() {
        // Builds the breadcrumb. For example, the path [A, B] gives "/ A / B ", and an empty path
        // gives an empty string.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < mDirList.size(); i++) {
            sb.append("/").append(" ");
            sb.append(mDirList.getJSONObject(i).getString("title")).append(" ");
        }
        tvDir.setText(sb.toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // At the root, Back is not consumed and falls through to the default handling.
                // Inside a directory it is swallowed and the pop waits 500 ms.
                if (!mDirList.isEmpty()) {
                    switchDirHandler.removeCallbacks(backDirRunnable);
                    switchDirHandler.postDelayed(backDirRunnable, 500);
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
