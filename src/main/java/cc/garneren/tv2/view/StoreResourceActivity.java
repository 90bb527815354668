/*
 * Shows a store passed as JSON in the EXTRA_DATA extra as a browsable tree of directories and
 * resources, and decides whether a resource may be opened. onCreate parses the extra and closes
 * the screen unless the status is 1. It then requests the store's details and root listing, and
 * both replies reach mProcessorHandler, which tells them apart by request id and also refreshes
 * the owner, free and subscribed flags. Directory clicks and Back wait 500 ms on switchDirHandler
 * and move the mDirList path stack, whose top decides which fetched listing is shown. Resource
 * clicks check the flags to either open VideoBrowserActivity or show a toast.
 */
package cc.garneren.tv2.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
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

public class StoreResourceActivity extends BaseActivity {
    private static final String TAG = StoreResourceActivity.class.getSimpleName();
    /**
     * Intent extra key. Its value is the store as a JSON string, which must carry storeid and a
     * status of 1.
     */
    public static final String EXTRA_DATA = "data";

    private TvRecyclerView recyclerView;
    private TextView tvName, tvProfile, tvSubscribed, tvDir;

    private StoreResourceAdapter mAdapter;
    /**
     * Parsed from the extra, then overwritten in place by the info reply.
     */
    private JSONObject mStoreInfo;
    private String mStoreid = null;
    private Handler switchDirHandler = new Handler();
    private FocusBorder mFocusBorder;

    /**
     * The directory last clicked, or the top of the path after Back, and null at the root. A click
     * on a directory with the same dirid is ignored.
     */
    private JSONObject mCurrentDir = null;
    /**
     * Path stack of directory objects from the root down. When it is empty, the root listing is
     * shown.
     */
    private JSONArray mDirList;
    /**
     * Backing list of the adapter. It is only cleared and refilled, so the adapter keeps drawing
     * this same list.
     */
    private JSONArray mJSONArray;
    /**
     * Listings keyed by dirid, each a reply's dirs followed by its ress. An entry is overwritten
     * when a dirid is fetched again.
     */
    private Map<Integer, JSONArray> mDirCacheData;
    private boolean mInfoLoading = false;
    private boolean mDirLoading = false;
    private Processor mInfoProcessor = null;
    private Processor mDirProcessor = null;

    /**
     * Access flags, all false until a reply sets them. The info reply and the directory reply both
     * overwrite them, so the latest reply of either kind wins.
     */
    private boolean mOwner = false;
    private boolean mFree = false;
    private boolean mSubscribed = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_store_resource);

        // Created before the early returns, so dispatchKeyEvent finds a list even when onCreate
        // finishes the activity.
        mDirList = new JSONArray();
        Intent intent = this.getIntent();
        // Any exception while logging or parsing the extra closes the activity before any view or
        // request is set up.
        try {
            Log.i(TAG, intent.getStringExtra(EXTRA_DATA));
            mStoreInfo = JSONObject.parseObject(intent.getStringExtra(EXTRA_DATA));
            mStoreid = mStoreInfo.getString("storeid");
            int status = mStoreInfo.getIntValue("status");
            // Only status 1 is accepted. Status 0, or a missing status that getIntValue reads as
            // 0, closes the screen.
            if (status != 1) {
                finish();
                return;
            }
        } catch (Exception e) {
            finish();
            return;
        }

        recyclerView = this.findViewById(R.id.resource_recyclerview);
        tvName = this.findViewById(R.id.tv_name);
        tvProfile = this.findViewById(R.id.tv_profile);
        tvSubscribed = this.findViewById(R.id.tv_subscribed);
        tvDir = this.findViewById(R.id.tv_dir);
        tvName.setText(mStoreInfo.getString("name"));
        tvProfile.setText(mStoreInfo.getString("profile"));

        mFocusBorder = new FocusBorder.Builder()
                .asColor()
                .borderColor(getResources().getColor(R.color.item_border_color))
                .borderWidth(TypedValue.COMPLEX_UNIT_DIP, 2)
                .shadowColor(getResources().getColor(R.color.green_bright))
                .shadowWidth(TypedValue.COMPLEX_UNIT_DIP, 5)
                .build(this);

        mJSONArray = new JSONArray();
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
                // Entries with a dirid key are directories, and all others are resources.
                JSONObject res = mJSONArray.getJSONObject(position);
                if (res.containsKey("dirid")) {
                    int dirid = res.getIntValue("dirid");
                    // Example: the user clicks A, then B 300 ms later. The second click replaces
                    // mCurrentDir and restarts the delay, so only B opens, 800 ms after the first
                    // click.
                    if (mCurrentDir == null || mCurrentDir.getIntValue("dirid") != dirid) {
                        mCurrentDir = res;
                        // debounce directory switching
                        switchDirHandler.removeCallbacks(openDirRunnable);
                        switchDirHandler.postDelayed(openDirRunnable, 500);
                    }
                } else {
                    // A free store opens for anyone. Otherwise the user must be logged in and be
                    // either the owner or subscribed.
                    if (mFree) {
                        Intent intent = new Intent(StoreResourceActivity.this, VideoBrowserActivity.class);
                        intent.putExtra(VideoBrowserActivity.EXTRA_TYPE, VideoBrowserActivity.TYPE_VIDEOSTORE);
                        intent.putExtra(VideoBrowserActivity.EXTRA_DATA, res.toJSONString());
                        startActivity(intent);
                    } else {
                        if (TVApplication.getInstance().isUserLogged()) {
                            if (mOwner) {
                                Intent intent = new Intent(StoreResourceActivity.this, VideoBrowserActivity.class);
                                intent.putExtra(VideoBrowserActivity.EXTRA_TYPE, VideoBrowserActivity.TYPE_VIDEOSTORE);
                                intent.putExtra(VideoBrowserActivity.EXTRA_DATA, res.toJSONString());
                                startActivity(intent);
                            } else {
                                // Example: free 0, logged in, owner 0 and subscribed 0 leads to
                                // the subscribe toast, and nothing opens.
                                if (mSubscribed) {
                                    Intent intent = new Intent(StoreResourceActivity.this, VideoBrowserActivity.class);
                                    intent.putExtra(VideoBrowserActivity.EXTRA_TYPE, VideoBrowserActivity.TYPE_VIDEOSTORE);
                                    intent.putExtra(VideoBrowserActivity.EXTRA_DATA, res.toJSONString());
                                    startActivity(intent);
                                } else {
                                    toast(R.string.msg_videostore_subscribe_no);
                                }
                            }
                        } else {
                            // When the store is not free, a logged-out user gets only the login
                            // toast, whatever the other flags say.
                            toast(R.string.msg_videostore_login_no);
                        }
                    }
                }
            }
        });

        mInfoProcessor = VideostoreProcessors.newStoreInfo2Processor(this, mProcessorHandler);
        mDirProcessor = VideostoreProcessors.newDirInfo2Processor(this, mProcessorHandler);

        mInfoLoading = true;
        mInfoProcessor.addParam("storeid", mStoreid);
        mInfoProcessor.get();

        mDirLoading = true;
        mDirProcessor.addParam("storeid", mStoreid);
        // dirid 0 is the root, the same key backDirRunnable reads when the path becomes empty.
        mDirProcessor.addParam("dirid", 0);
        mDirProcessor.get();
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
                    // Clears and refills the same object. The flags and labels below are read from
                    // the new contents.
                    mStoreInfo.clear();
                    mStoreInfo.putAll(innerData.getInnerMap());
                    // A flag is set only when its field equals 1. A missing field reads as 0,
                    // which means false.
                    mOwner = mStoreInfo.getIntValue("owner") == 1;
                    mFree = mStoreInfo.getIntValue("free") == 1;
                    mSubscribed = mStoreInfo.getIntValue("subscribed") == 1;
                    tvName.setText(mStoreInfo.getString("name"));
                    tvProfile.setText(mStoreInfo.getString("profile"));
                    if (mSubscribed) {
                        tvSubscribed.setText(R.string.tip_subscribe_yes);
                    } else {
                        tvSubscribed.setText(R.string.tip_subscribe_no);
                    }
                }
            } else if (msg.arg1 == mDirProcessor.getRequestId()) {
                mDirLoading = false;
                // The open directory: the top of the path stack, or 0 at the root.
                Integer openDirid = mDirList.isEmpty() ? 0 : mDirList.getJSONObject(mDirList.size() - 1).getInteger("dirid");
                if (msg.what == 1) {
                    JSONObject innerData = (JSONObject) msg.obj;
                    JSONArray list = new JSONArray();
                    // Subdirectories come before resources in the combined listing.
                    list.addAll(innerData.getJSONArray("dirs"));
                    list.addAll(innerData.getJSONArray("ress"));
                    // The directory reply carries the same three flags and overwrites whatever the
                    // info reply set.
                    mOwner = innerData.getIntValue("owner") == 1;
                    mFree = innerData.getIntValue("free") == 1;
                    mSubscribed = innerData.getIntValue("subscribed") == 1;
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
            Log.i(TAG, "mCurrentDir="+mCurrentDir.toJSONString());
            // The directory is pushed before the fetch, so the reply handler finds this dirid on
            // top and shows its listing. A cache hit is shown at once.
            mDirList.add(mCurrentDir);
            Integer dirid = mCurrentDir.getInteger("dirid");
            // A cache miss fetches the listing, and mProcessorHandler displays it when it arrives,
            // if the directory is still open.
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
            // Only posted while mDirList is non-empty. Presses within 500 ms collapse into one
            // pop.
            // A directory click still pending was made in the listing being left, so it is
            // dropped.
            switchDirHandler.removeCallbacks(openDirRunnable);
            // Example: the path [A, B] becomes [A]. A's listing is taken from the cache, or the
            // list is left empty if A was never stored, since no fetch is made here.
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
        // clears the label.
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
                // Inside a directory it is swallowed, and each press cancels and reposts the
                // pending pop.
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
