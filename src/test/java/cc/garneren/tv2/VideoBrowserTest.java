/*
 * Opens the video page with a type and a JSON data extra and checks what it decides. That covers
 * whether the URL, or the page it loads, leads to a playable stream, the player intent it starts
 * and the PlayHistory rows it writes. play() gives the page up to 3 s. A page that has finished by
 * then counts as having started the player, which play() starts in turn. All tests use the DAO
 * taken from the application's DaoSession in setUp.
 */
package cc.garneren.tv2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import cc.garneren.tv2.base.TVApplication;
import cc.garneren.tv2.db.PlayHistory;
import cc.garneren.tv2.db.PlayHistoryDao;
import cc.garneren.tv2.view.PlayerActivity;
import cc.garneren.tv2.view.VideoBrowserActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video page: stream detection, the history it keeps, keys and exit (job 15). */
@RunWith(RobolectricTestRunner.class)
public class VideoBrowserTest {
    private PlayHistoryDao mDao;

    @Before
    public void setUp() throws Exception {
        Support.startApi();
        mDao = TVApplication.getInstance().getDaoSession().getPlayHistoryDao();
    }

    /** Opens the page and returns the player it starts, or null when it finds no stream. */
    private PlayerActivity play(int type, String data) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoBrowserActivity.class)
                .putExtra("type", type).putExtra("data", data);
        final VideoBrowserActivity browser = Support.start(intent);
        // Unlike waitUntil, this loop ends quietly after 3 s, because a page that finds no stream
        // simply stays open.
        long end = System.currentTimeMillis() + 3000;
        while (!browser.isFinishing() && System.currentTimeMillis() < end) {
            Support.waitUntil(() -> true);
            Thread.sleep(20);
        }
        // A page still open after 3 s gives null, meaning no stream was found.
        return browser.isFinishing() ? Support.<PlayerActivity>next(browser) : null;
    }

    private static String page(String url) {
        return "{\"title\":\"片\",\"pageurl\":\"" + url + "\"}";
    }

    @Test
    public void videoPageFindsTheStreamSavesHistoryAndPlays() throws Exception {
        PlayerActivity player = play(5, "{\"title\":\"流浪星球\",\"pageurl\":\"http://v.app.example/earth.mp4\"}");
        JSONObject data = JSONObject.parseObject(player.getIntent().getStringExtra("data"));
        assertEquals("http://v.app.example/earth.mp4", data.getString("url"));
        // The player's headers must include a User-Agent, and the single history row keeps the
        // given title and the type passed in.
        assertTrue(data.getJSONObject("headers").containsKey("User-Agent"));
        PlayHistory row = mDao.queryBuilder().unique();
        assertEquals("流浪星球", row.getTitle());
        assertEquals(5, row.getType());
    }

    @Test
    public void streamTypesAreTold() throws Exception {
        // Each case's comment names the content type the API server sends. Plain text counts as a
        // stream only when the URL ends in .m3u8 or the body starts with #EXTM3U.
        assertTrue(play(4, page("http://v.app.example/changan-1.m3u8")) != null); // application/vnd.apple.mpegurl
        assertTrue(play(4, page("http://v.app.example/changan-2.m3u8")) != null); // application/x-mpegURL
        assertTrue(play(4, page("http://v.app.example/live-hunan.m3u8")) != null); // text/plain 以.m3u8结尾
        assertTrue(play(4, page("http://v.app.example/live-news")) != null); // text/plain 内容以#EXTM3U开头
        assertNull(play(4, page("http://v.app.example/live-hunan.txt"))); // 普通文本
        assertNull(play(4, page("http://v.app.example/ocean.html"))); // 没有视频的网页
        assertNull(play(4, page("http://v.app.example/notype"))); // 没有内容类型
        // For an HTML page the stream comes from its video element. The player gets the page's own
        // title, while the history keeps the title passed in.
        PlayerActivity player = play(5, "{\"title\":\"长安十二时辰 第1集\",\"pageurl\":\"http://v.app.example/changan.html\"}"); // 网页中的<video>
        JSONObject data = JSONObject.parseObject(player.getIntent().getStringExtra("data"));
        assertEquals("http://v.app.example/changan-1.m3u8", data.getString("url"));
        assertEquals("长安十二时辰", data.getString("title"));
        assertEquals("长安十二时辰 第1集", mDao.queryBuilder().where(PlayHistoryDao.Properties.Pageurl.eq("http://v.app.example/changan.html")).unique().getTitle());
    }

    @Test
    public void historyRowsKeepOnePerPage() throws Exception {
        play(2, "{\"title\":\"长安\",\"episodeid\":2,\"pageurl\":\"http://v.app.example/changan-2.m3u8\"}");
        // Opening the same page twice leaves one row. For type 2 with an episodeid, the saved
        // title is the title joined with the episode number.
        play(2, "{\"title\":\"长安\",\"episodeid\":2,\"pageurl\":\"http://v.app.example/changan-2.m3u8\"}");
        List<PlayHistory> rows = mDao.loadAll();
        assertEquals(1, rows.size());
        assertEquals("长安第2集", rows.get(0).getTitle());

        // Reopening with the row's id, as type 3, updates that row: its type stays 2 and only the
        // timestamp changes.
        JSONObject again = new JSONObject();
        again.put("id", rows.get(0).getId());
        again.put("type", 2);
        again.put("data", rows.get(0).getData());
        again.put("title", "长安第2集");
        again.put("pageurl", "http://v.app.example/changan-2.m3u8");
        String before = rows.get(0).getYmdhms();
        // Sleeping more than a second lets a timestamp that is kept to the second come out
        // different.
        Thread.sleep(1100);
        play(3, again.toJSONString());
        // detachAll drops the cached entities, so loadAll reads the updated row from the database
        // rather than the cached object.
        mDao.detachAll();
        rows = mDao.loadAll();
        assertEquals(1, rows.size());
        assertEquals(2, rows.get(0).getType()); // 历史记录原地更新
        assertFalse(before.equals(rows.get(0).getYmdhms()));
    }

    @Test
    public void backAsksToExit() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoBrowserActivity.class)
                .putExtra("type", 1).putExtra("data", page("http://v.app.example/ocean.html"));
        VideoBrowserActivity browser = Support.start(intent);
        // DPAD_UP opens the exit dialog just as Back does. The negative button keeps the page, and
        // the positive one closes it.
        Support.key(browser, KeyEvent.KEYCODE_DPAD_UP);
        final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Support.waitUntil(() -> !dialog.isShowing());
        assertFalse(browser.isFinishing());
        Support.key(browser, KeyEvent.KEYCODE_BACK);
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Support.waitUntil(browser::isFinishing);
    }

    @Test
    public void unknownTypeCloses() throws Exception {
        // Type 9 is unknown and no data is given; the page must close without writing history or
        // starting anything.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoBrowserActivity.class).putExtra("type", 9);
        assertTrue(Support.start(intent).isFinishing());
        assertEquals(0, mDao.count());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
