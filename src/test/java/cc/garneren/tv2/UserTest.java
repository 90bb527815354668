/*
 * Logs in through a saved session, opens the user screen from MainActivity and checks its fields.
 * It then checks the phone-connected view that a broadcast switches on, and logout through the
 * confirm dialog. Finally it reuses one info processor to show how a session error and a network
 * failure differ: an invalid-session answer clears the local session, while an unreachable server
 * leaves it. Both parts rely on the API server from Support.startApi and on the shared HttpHelper
 * client.
 */
package cc.garneren.tv2;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cc.garneren.tv2.api.UserProcessors;
import cc.garneren.tv2.base.Processor;
import cc.garneren.tv2.base.TVApplication;
import cc.garneren.tv2.util.HttpHelper;
import cc.garneren.tv2.view.MainActivity;
import cc.garneren.tv2.view.UserActivity;

import java.lang.reflect.Field;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The user screen, the phone connecting while it is open, and logout (job 6). */
@RunWith(RobolectricTestRunner.class)
public class UserTest {

    @Test
    public void userScreenShowsTheUserAndLogsOut() throws Exception {
        Support.startApi();
        TVApplication.saveUserSession("sess-xiaoli");
        final MainActivity main = Support.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The nickname appears only after the user info answer arrives, so the test waits for it
        // before opening the user screen.
        Support.waitUntil(() -> "小李".equals(Support.text(main, R.id.user_nickname)));
        main.findViewById(R.id.card_user).performClick();
        UserActivity user = Support.next(main);

        assertEquals("13800000004", Support.text(user, R.id.tv_user_nickname));
        assertEquals("8 金豆", Support.text(user, R.id.tv_user_score));
        assertEquals(View.VISIBLE, user.findViewById(R.id.unconnect_view).getVisibility());
        ImageView qr = user.findViewById(R.id.iv_qrcode_connect);
        // The connect QR code is drawn as a bitmap 480 pixels wide.
        assertEquals(480, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());

        TVApplication.setMobileInfo("Mi 9", "192.168.1.8");
        // Mobile info is stored first; the connect broadcast then switches the screen to its
        // connected view, which shows the stored device name.
        user.sendBroadcast(new Intent("android.intent.action.MOBILE_CONNECT").putExtra("data", "{\"device\":\"Mi 9\"}"));
        Support.waitUntil(() -> user.findViewById(R.id.connected_view).getVisibility() == View.VISIBLE);
        assertEquals("Mi 9", Support.text(user, R.id.tv_mobile_name));

        user.findViewById(R.id.tv_logout_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_confirm).performClick();
        Support.waitUntil(user::isFinishing);
        assertFalse(TVApplication.getInstance().isUserLogged());
        // Logout also resets the user info, so the username reads null afterwards.
        assertNull(TVApplication.getInstance().getUserInfo().getUsername());

        // 服务器端会话已结束：再用它请求用户信息得到4101，本地会话被清除
        TVApplication.saveUserSession("sess-xiaoli");
        final int[] what = {-1};
        Processor info = UserProcessors.newInfoProcessor(user, new android.os.Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                what[0] = msg.what;
            }
        });
        info.get();
        // what 0 marks a failed reply; together with the cleared session and the toast it shows
        // that the 4101 answer was handled.
        Support.waitUntil(() -> what[0] == 0);
        assertFalse(TVApplication.getInstance().isUserLogged());
        assertEquals("用户会话无效，请重新登录", ShadowToast.getTextOfLatestToast());

        // 连不上服务器只是请求失败：本地会话保留
        TVApplication.saveUserSession("sess-xiaoli");
        what[0] = -1;
        String port = System.getProperty("http.proxyPort");
        // Nothing listens on port 1. Pooled connections to the real port would still be reused,
        // hence evictAll, and the finally block restores the port so later requests reach the
        // server.
        System.setProperty("http.proxyPort", "1");
        // mClient is read by reflection as a static field holding the shared OkHttpClient.
        Field client = HttpHelper.class.getDeclaredField("mClient");
        client.setAccessible(true);
        ((OkHttpClient) client.get(null)).connectionPool().evictAll(); // 不用已连上的连接
        try {
            info.get();
            Support.waitUntil(() -> what[0] == 0);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // Failing to connect also gives what 0, but the session survives.
        assertTrue(TVApplication.getInstance().isUserLogged());
    }
}
