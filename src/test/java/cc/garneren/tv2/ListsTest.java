/*
 * Tests the list screens reached from the home cards: play history, recommendations, search
 * history with result details, and the live channel menu. Each test clicks a card on MainActivity
 * and takes the next started activity. It waits through Support for the TvRecyclerView rows, moves
 * focus with key events and checks the extras of the page a row opens. Opened pages carry their
 * payload as a JSON string in the data extra, which fastjson parses here.
 */
package cc.garneren.tv2;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import cc.garneren.tv2.base.TVApplication;
import cc.garneren.tv2.db.PlayHistory;
import cc.garneren.tv2.db.SearchHistory;
import cc.garneren.tv2.view.HistoryActivity;
import cc.garneren.tv2.view.LiveActivity;
import cc.garneren.tv2.view.MainActivity;
import cc.garneren.tv2.view.PlayerActivity;
import cc.garneren.tv2.view.RecommendActivity;
import cc.garneren.tv2.view.SearchActivity;
import cc.garneren.tv2.view.SearchDetailActivity;
import cc.garneren.tv2.view.VideoBrowserActivity;
import cc.garneren.tv2.view.widget.tvrecyclerview.TvRecyclerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The list screens opened from the home cards (jobs 7, 11 to 14). */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        Support.startApi();
        mMain = Support.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /**
     * The generic return lets each test assign the next activity to its own type; a wrong type
     * fails with ClassCastException at that assignment.
     */
    private <T extends android.app.Activity> T card(int id) throws Exception {
        mMain.findViewById(id).performClick();
        return Support.next(mMain);
    }

    private static JSONObject data(android.app.Activity opened) {
        return JSONObject.parseObject(opened.getIntent().getStringExtra("data"));
    }

    @Test
    public void historyListsNewestFirstAndReopensWithTheRemote() throws Exception {
        // Two plays are inserted oldest first; the screen must list them newest first, so the
        // older one ends up at row 1.
        String[][] rows = {{"旧片", "2026-01-01 10:00:00"}, {"新片", "2026-02-01 10:00:00"}};
        for (String[] r : rows) {
            TVApplication.getInstance().getDaoSession().getPlayHistoryDao().insert(
                    new PlayHistory(null, 1, "{}", r[0], "http://v.app.example/" + r[0], r[1]));
        }
        HistoryActivity history = card(R.id.card_history);
        TvRecyclerView list = Support.rows(history, R.id.history_recyclerview, 2);
        assertTrue(Support.row(list, 0).hasFocus()); // 默认焦点在第一条
        // Right moves focus to the second row, the older play, and the focus border must now be
        // showing over it.
        Support.key(history, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(Support.row(list, 1).hasFocus());
        View frame = (View) HomeTest.field(history, "mFocusBorder");
        assertEquals(View.VISIBLE, frame.getVisibility()); // 边框跟随焦点条目
        // Centre clicks the focused row through TvRecyclerView.dispatchKeyEvent, opening the
        // browser with type 3 and the older play's title.
        Support.key(history, KeyEvent.KEYCODE_DPAD_CENTER);
        VideoBrowserActivity browser = Support.next(history);
        assertEquals(3, browser.getIntent().getIntExtra("type", 0));
        assertEquals("旧片", data(browser).getString("title"));
    }

    @Test
    public void recommendationOpensTheVideoPage() throws Exception {
        RecommendActivity recommend = card(R.id.card_recommend);
        TvRecyclerView list = Support.rows(recommend, R.id.recommend_recyclerview, 3);
        // Row 1 of the three recommendations opens the browser with type 5 and that row's page
        // URL.
        VideoBrowserActivity browser = Support.open(recommend, list, 1);
        assertEquals(5, browser.getIntent().getIntExtra("type", 0));
        assertEquals("http://v.app.example/shanhai.m3u8", data(browser).getString("pageurl"));
    }

    @Test
    public void searchHistoryShowsResultsAndDetailListsEpisodes() throws Exception {
        TVApplication.saveUserSession("sess-xiaoming");
        // The older search has no results and the newer has one. The screen starts on the newest,
        // shown at row 0, and clicking row 1 switches to the empty one.
        TVApplication.getInstance().getDaoSession().getSearchHistoryDao().insert(new SearchHistory(null, "海洋", "[]", "2026-01-01 10:00:00"));
        TVApplication.getInstance().getDaoSession().getSearchHistoryDao().insert(new SearchHistory(null, "长安",
                "[{\"title\":\"长安十二时辰\",\"source\":\"视频站A\",\"type\":\"tv\",\"pageurl\":\"http://v.app.example/changan.html\"}]", "2026-02-01 10:00:00"));
        SearchActivity search = card(R.id.card_search);
        TvRecyclerView history = Support.rows(search, R.id.search_history_recyclerview, 2);
        assertEquals("“长安”的搜索结果", Support.text(search, R.id.tv_tips_result));
        Support.row(history, 1).performClick();
        assertEquals("没有找到“海洋”的相关视频", Support.text(search, R.id.tv_tips_result));

        // The SEARCH broadcast is sent directly here, with result as a JSON array rather than the
        // string form the phone sends.
        search.sendBroadcast(new Intent("android.intent.action.SEARCH").putExtra("data",
                "{\"keywords\":\"长安\",\"result\":[{\"title\":\"长安十二时辰\",\"source\":\"视频站A\",\"type\":\"tv\",\"pageurl\":\"http://v.app.example/changan.html\"}]}"));
        TvRecyclerView results = Support.rows(search, R.id.search_result_recyclerview, 1);
        SearchDetailActivity detail = Support.open(search, results, 0);
        assertEquals("视频站A", Support.text(detail, R.id.detail_source));

        // The single result's detail page lists two episodes; opening the second gives type 1, an
        // episode title and its own URL.
        TvRecyclerView episodes = Support.rows(detail, R.id.search_detail_recyclerview, 2);
        VideoBrowserActivity browser = Support.open(detail, episodes, 1);
        assertEquals(1, browser.getIntent().getIntExtra("type", 0));
        assertEquals("长安十二时辰 第2集", data(browser).getString("title2"));
        assertEquals("http://v.app.example/changan-2.m3u8", data(browser).getString("pageurl"));
    }

    @Test
    public void liveMenuCachesChannelsAndOpensThem() throws Exception {
        LiveActivity live = card(R.id.card_live);
        TvRecyclerView menu = Support.rows(live, R.id.menu_recyclerview, 3);
        final TvRecyclerView channels = Support.rows(live, R.id.channel_recyclerview, 2);
        assertTrue(Support.row(menu, 0).hasFocus());
        Support.key(live, KeyEvent.KEYCODE_DPAD_UP); // 菜单边界的上键被拦截
        assertTrue(Support.row(menu, 0).hasFocus());

        // Down moves to menu row 1, whose channels need a request. The test lets 500 ms pass,
        // waits for one channel, then runs another second to show that focus is not pulled back.
        Support.key(live, KeyEvent.KEYCODE_DPAD_DOWN);
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        Support.waitUntil(() -> channels.getAdapter().getItemCount() == 1);
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(Support.row(menu, 1).hasFocus()); // 焦点留在第二项，频道不回到第一项
        assertEquals(1, channels.getAdapter().getItemCount());
        // Returning to row 0 must restore its two channels within 500 ms of looper time.
        Support.key(live, KeyEvent.KEYCODE_DPAD_UP);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2, channels.getAdapter().getItemCount()); // 来自缓存，无需等待请求

        // The adapter was refilled, so its rows are awaited again before one is opened.
        Support.rows(live, R.id.channel_recyclerview, 2);
        // Channel 0 opens the browser with type 4; channel 1 opens the player with its stream URL,
        // and the player must still be running.
        VideoBrowserActivity browser = Support.open(live, channels, 0);
        assertEquals(4, browser.getIntent().getIntExtra("type", 0));
        PlayerActivity player = Support.open(live, channels, 1);
        assertEquals("http://v.app.example/live-zonghe-hd.m3u8", data(player).getString("url"));
        assertFalse(player.isFinishing());
    }
}
