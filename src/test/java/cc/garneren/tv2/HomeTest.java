/*
 * Tests the home screen through the real MainActivity: login through a QR dialog, the token's
 * reuse window, phone messages over a socket (login, connect, search) and the back-key quit
 * dialog. setUp calls Support.startApi and launches MainActivity. It then sends a Wi-Fi enabled
 * broadcast and drains the main looper, so Wi-Fi receivers have run before each test. tearDown
 * closes VLANServer, so no connection carries into the next test.
 */
package cc.garneren.tv2;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.Socket;
import java.util.List;

import cc.garneren.tv2.base.TVApplication;
import cc.garneren.tv2.db.SearchHistory;
import cc.garneren.tv2.db.SearchHistoryDao;
import cc.garneren.tv2.util.VLANServer;
import cc.garneren.tv2.view.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home screen, login by phone and the LAN messages (jobs 2 to 5). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private Application mApp;
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        Support.startApi();
        mApp = RuntimeEnvironment.getApplication();
        mMain = Support.start(new Intent(mApp, MainActivity.class));
        Intent wifi = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifi.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED);
        // The intent matches what WifiBroadcastReceiver checks: the state-changed action with an
        // explicit ENABLED extra.
        mApp.sendBroadcast(wifi);
        // Robolectric delivers broadcasts through the main looper, so idling it runs the receivers
        // now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        VLANServer.close();
    }

    /**
     * Reflection reads a private field by name; only fields declared on the runtime class itself
     * are found, not inherited ones. ListsTest uses it too.
     */
    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private String text(int id) {
        return ((TextView) mMain.findViewById(id)).getText().toString();
    }

    private boolean qrShown(Dialog dialog) {
        BitmapDrawable qr = (BitmapDrawable) ((ImageView) dialog.findViewById(R.id.iv_qrcode_login)).getDrawable();
        // The QR counts as shown once the bitmap is 480 px wide; any other width, such as the
        // loading image, means not yet.
        return qr.getBitmap().getWidth() == 480;
    }

    @Test
    public void phoneLogsInThroughTheQrDialog() throws Exception {
        mMain.findViewById(R.id.card_user).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Support.waitUntil(() -> qrShown(dialog));

        // The login message carries a session id, device name and phone IP. The assertions then
        // check the nickname, score, stored session, device label, closed dialog, toast and store
        // id that follow from it.
        Socket phone = Support.phone("{\"type\":\"login\",\"sessionid\":\"sess-xiaoming\",\"device\":\"Mi 9\",\"ip\":\"192.168.1.8\"}");
        // The profile arrives asynchronously, so the test waits for the nickname before the other
        // checks.
        Support.waitUntil(() -> "小明".equals(text(R.id.user_nickname)));
        assertEquals("120 金豆", text(R.id.user_score));
        assertEquals("sess-xiaoming", TVApplication.getInstance().getSessionid());
        assertEquals("Mi 9", text(R.id.tv_mobile_name));
        assertFalse(dialog.isShowing());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("101", TVApplication.getInstance().getUserVideostore().getString("storeid"));
        phone.close();
    }

    @Test
    public void loginDialogReusesItsTokenFor40Minutes() throws Exception {
        mMain.findViewById(R.id.card_user).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        Support.waitUntil(() -> qrShown(dialog));
        // The first click fetches a token and draws the QR; the same dialog object is shown again
        // on the next click.
        dialog.dismiss();

        mMain.findViewById(R.id.card_user).performClick();
        assertTrue(qrShown(dialog)); // 40分钟内不再请求，立即显示
        dialog.dismiss();

        Object loginDialog = field(mMain, "mLoginDialog");
        Field tokenTime = loginDialog.getClass().getDeclaredField("tokenTime");
        tokenTime.setAccessible(true);
        // Backdating tokenTime by exactly 40 minutes puts it at the expiry limit, so the next
        // click must treat the token as stale.
        tokenTime.setLong(loginDialog, System.currentTimeMillis() - 40 * 60 * 1000);
        mMain.findViewById(R.id.card_user).performClick();
        assertFalse(qrShown(dialog)); // 过期：显示加载图并重新请求
        Support.waitUntil(() -> qrShown(dialog));
    }

    @Test
    public void phoneConnectsWithTheSession() throws Exception {
        // The saved session is what the connect message's id is compared with. A match shows the
        // phone panel, records the IP and device, and broadcasts MOBILE_CONNECT.
        TVApplication.saveUserSession("sess-xiaoming");
        Socket phone = Support.phone("{\"type\":\"connect\",\"sessionid\":\"sess-xiaoming\",\"device\":\"Mi 9\",\"ip\":\"192.168.1.8\"}");
        Support.waitUntil(() -> mMain.findViewById(R.id.mobile_connect).getVisibility() == View.VISIBLE);
        assertEquals("192.168.1.8", text(R.id.tv_mobile_ip));
        assertEquals("Mi 9", TVApplication.getAppInfo().getMobileName());
        List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
        assertEquals("android.intent.action.MOBILE_CONNECT", sent.get(sent.size() - 1).getAction());
        assertTrue(VLANServer.isConnected());
        phone.close();
    }

    @Test
    public void connectWithAWrongSessionClosesTheLanServer() throws Exception {
        TVApplication.saveUserSession("sess-xiaoming");
        // A different session id is refused: a toast, no connection, the panel stays GONE and the
        // TV side closes the socket.
        Socket phone = Support.phone("{\"type\":\"connect\",\"sessionid\":\"sess-other\",\"device\":\"Mi 9\",\"ip\":\"192.168.1.8\"}");
        Support.waitUntil(() -> "用户会话无效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(VLANServer.isConnected());
        assertEquals(View.GONE, mMain.findViewById(R.id.mobile_connect).getVisibility());
        assertEquals(-1, phone.getInputStream().read()); // 连接已断开
    }

    @Test
    public void phoneSearchIsStoredOncePerKeywords() throws Exception {
        TVApplication.saveUserSession("sess-xiaoming");
        Socket phone = Support.phone("{\"type\":\"search\",\"keywords\":\"长安\",\"result\":\"[]\"}");
        // The same keywords arrive twice, first with an empty result and then with one title;
        // exactly one row must remain, holding the later result.
        Support.send(phone, "{\"type\":\"search\",\"keywords\":\"长安\",\"result\":\"[{\\\"title\\\":\\\"长安\\\"}]\"}");
        final SearchHistoryDao dao = TVApplication.getInstance().getDaoSession().getSearchHistoryDao();
        // At least two broadcasts, one per search message, must arrive before the database is
        // read.
        Support.waitUntil(() -> shadowOf(mApp).getBroadcastIntents().size() >= 2);
        List<SearchHistory> rows = dao.queryBuilder().where(SearchHistoryDao.Properties.Keywords.eq("长安")).list();
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).getResult().contains("长安"));
        Intent last = shadowOf(mApp).getBroadcastIntents().get(shadowOf(mApp).getBroadcastIntents().size() - 1);
        assertEquals("android.intent.action.SEARCH", last.getAction());
        phone.close();
    }

    @Test
    public void searchWhileLoggedOutIsRefused() throws Exception {
        // No session is saved in this test, so the search gets the login-failure toast and no row
        // is written.
        Socket phone = Support.phone("{\"type\":\"search\",\"keywords\":\"长安\",\"result\":\"[]\"}");
        Support.waitUntil(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, TVApplication.getInstance().getDaoSession().getSearchHistoryDao().count());
        phone.close();
    }

    @Test
    public void backAsksThenQuitsTheApp() throws Exception {
        // Back opens a confirmation dialog instead of finishing; confirming finishes the activity,
        // closes the dialog and leaves the LAN server unconnected.
        Support.key(mMain, KeyEvent.KEYCODE_BACK);
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        quit.findViewById(R.id.btn_confirm).performClick();
        assertTrue(mMain.isFinishing());
        assertFalse(quit.isShowing());
        assertTrue(VLANServer.isConnected() == false);
    }
}
