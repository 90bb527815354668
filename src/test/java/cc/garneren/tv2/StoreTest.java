/*
 * Walks the store screens from MainActivity: my store behind login, the store list, and one
 * store's resources with their folder navigation and viewing rules. setUp starts the API and a new
 * main screen for each test. openStore resets the session, then opens a store and waits until both
 * the first row and the subscription label have loaded. openDir and back give folder changes 500
 * ms of looper time and then check the path label, which is the only view the tests have of which
 * folder is showing.
 */
package cc.garneren.tv2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.Socket;
import java.time.Duration;

import cc.garneren.tv2.base.TVApplication;
import cc.garneren.tv2.view.MainActivity;
import cc.garneren.tv2.view.StoreActivity;
import cc.garneren.tv2.view.StoreResourceActivity;
import cc.garneren.tv2.view.StoresActivity;
import cc.garneren.tv2.view.VideoBrowserActivity;
import cc.garneren.tv2.view.widget.tvrecyclerview.TvRecyclerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My store, the store list and a store's resources (jobs 8 to 10). */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        Support.startApi();
        mMain = Support.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    private StoreResourceActivity openStore(String storeid, String session) throws Exception {
        // Clearing first makes a null session mean a guest, even after an earlier call in the same
        // test saved one.
        TVApplication.getInstance().cleanUserSession();
        if (session != null) {
            TVApplication.saveUserSession(session);
        }
        Intent intent = new Intent(mMain, StoreResourceActivity.class).putExtra("data", "{\"storeid\":\"" + storeid + "\",\"status\":1}");
        final StoreResourceActivity store = Support.start(intent);
        Support.rows(store, R.id.resource_recyclerview, 1);
        // Waiting on the subscription label as well as the first row makes sure the subscription
        // check has answered before playOpens relies on it.
        Support.waitUntil(() -> !Support.text(store, R.id.tv_subscribed).isEmpty());
        return store;
    }

    /** Clicks the last row of the root (a resource) and tells whether the video page opened. */
    private static boolean playOpens(Activity store) throws Exception {
        TvRecyclerView list = store.findViewById(R.id.resource_recyclerview);
        // At the root the last row is taken to be a resource, so the click either opens the video
        // page or is refused with a toast.
        Support.row(list, list.getAdapter().getItemCount() - 1).performClick();
        return shadowOf(store).getNextStartedActivity() != null;
    }

    /** Opens the folder in that row, waits until its listing shows. */
    private static void openDir(Activity store, int position, final String path) throws Exception {
        Support.row((TvRecyclerView) store.findViewById(R.id.resource_recyclerview), position).performClick();
        // Idling 500 ms of main looper time runs any delayed work the click posted before the path
        // label is waited on.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Support.waitUntil(() -> path.equals(Support.text(store, R.id.tv_dir)));
    }

    private static void back(Activity store, String path) {
        Support.key(store, KeyEvent.KEYCODE_BACK);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(path, Support.text(store, R.id.tv_dir));
    }

    @Test
    @Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void myStoreNeedsLoginThenBrowsesFolders() throws Exception {
        // Without a session the card opens nothing; a not-logged-in toast and a dialog appear
        // instead, and the dialog is dismissed before logging in.
        mMain.findViewById(R.id.card_store).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(mMain).getNextStartedActivity());
        assertEquals("用户未登录", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        TVApplication.saveUserSession("sess-xiaoming");
        // User info with a videostore object is set along with the session before the card is
        // clicked again.
        TVApplication.getInstance().setUserInfo(JSONObject.parseObject("{\"username\":\"13800000001\",\"videostore\":{\"storeid\":\"101\",\"status\":1,\"name\":\"小明的片库\"}}"));
        mMain.findViewById(R.id.card_store).performClick();
        final StoreActivity store = Support.next(mMain);
        TvRecyclerView list = Support.rows(store, R.id.resource_recyclerview, 3);
        Support.waitUntil(() -> "电视剧和纪录片".equals(Support.text(store, R.id.tv_profile)));
        View row = Support.row(list, 0);
        assertEquals(row.findViewById(R.id.item_title).getHeight(), row.findViewById(R.id.item_remark).getHeight()); // 目录行的说明完整显示

        // Path labels start with "/ ", separate levels with " / " and end each name with a space;
        // at the root the label is empty.
        openDir(store, 0, "/ 电视剧 ");
        openDir(store, 0, "/ 电视剧 / 古装 ");
        back(store, "/ 电视剧 ");
        assertEquals(3, list.getAdapter().getItemCount()); // 古装 + 2集
        back(store, "");
        assertEquals(3, list.getAdapter().getItemCount());
        // Back at the root closes the screen instead of changing folder.
        Support.key(store, KeyEvent.KEYCODE_BACK);
        assertTrue(store.isFinishing()); // 根目录时Back关闭页面
    }

    @Test
    public void storeListOpensAStoreWhoseResourceOpensTheVideoPage() throws Exception {
        // Row 1 of the store list must open store 102, and that store's first resource opens the
        // video page with type 2.
        StoresActivity stores = (StoresActivity) cardStores();
        TvRecyclerView list = Support.rows(stores, R.id.stores_recyclerview, 3);
        StoreResourceActivity store = Support.open(stores, list, 1);
        assertEquals("102", JSONObject.parseObject(store.getIntent().getStringExtra("data")).getString("storeid"));
        TvRecyclerView ress = Support.rows(store, R.id.resource_recyclerview, 1);
        VideoBrowserActivity browser = Support.open(store, ress, 0);
        assertEquals(2, browser.getIntent().getIntExtra("type", 0));
    }

    private Activity cardStores() throws Exception {
        mMain.findViewById(R.id.card_stores).performClick();
        return Support.next(mMain);
    }

    @Test
    public void resourceOpensOnlyWhenFreeOwnedOrSubscribed() throws Exception {
        // Store 102 opens for a guest. Store 101 opens for its owner's session and for a
        // subscriber's session, but not for an unsubscribed session or for a guest, and each
        // refusal has its own toast.
        assertTrue(playOpens(openStore("102", null))); // 免费
        assertTrue(playOpens(openStore("101", "sess-xiaoming"))); // 主人
        assertTrue(playOpens(openStore("101", "sess-xiaohong"))); // 已订阅

        StoreResourceActivity store = openStore("101", "sess-xiaogang");
        assertEquals("未订阅", Support.text(store, R.id.tv_subscribed));
        assertTrue(!playOpens(store));
        assertEquals("订阅片库后才能观看", ShadowToast.getTextOfLatestToast());

        assertTrue(!playOpens(openStore("101", null)));
        assertEquals("登录后才能观看", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storeResourceFoldersAndBack() throws Exception {
        StoreResourceActivity store = openStore("101", "sess-xiaohong");
        assertEquals("已订阅", Support.text(store, R.id.tv_subscribed));
        TvRecyclerView list = store.findViewById(R.id.resource_recyclerview);
        // holdApi keeps the API server, which handles one request at a time, busy, so the folder
        // request sent by the click stays unanswered for now.
        Socket hold = Support.holdApi(); // 服务器忙：动画的列表迟到
        Support.row(list, 1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Back is pressed while that request is still pending, so the screen returns to the root
        // before the answer exists.
        back(store, "");
        // Sending the missing body byte and reading the reply frees the server, which then answers
        // the delayed folder request. The sleep and looper pass let that late answer arrive before
        // the row count is checked.
        hold.getOutputStream().write('x');
        hold.getInputStream().read();
        hold.close();
        Thread.sleep(300);
        Support.waitUntil(() -> true);
        assertEquals(3, list.getAdapter().getItemCount()); // 迟到的列表不替换根目录

        openDir(store, 1, "/ 动画 ");
        back(store, "");
        openDir(store, 0, "/ 电视剧 ");
        Support.key(store, KeyEvent.KEYCODE_BACK);
        // A folder click within 500 ms of Back must be ignored, leaving the label at the root;
        // after that, folders open normally again.
        Support.row(list, 0).performClick(); // Back后500毫秒内点子目录
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("", Support.text(store, R.id.tv_dir));
        openDir(store, 0, "/ 电视剧 ");
        openDir(store, 0, "/ 电视剧 / 古装 ");
        back(store, "/ 电视剧 ");
    }
}
