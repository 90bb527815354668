/*
 * Drives the player, browser, settings, help and upgrade screens under Robolectric, checking what
 * each shows and how it is left. all() flattens a view tree into its texts, so an assertion can
 * find a title and a URL anywhere inside the custom player view. Tests that load pages or
 * downloads call Support.startApi first. The upgrade tests feed a version in through
 * Beta.offerUpgrade and then start whatever activity that launched.
 */
package cc.garneren.tv2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.download.DownloadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cc.garneren.tv2.base.TVApplication;
import cc.garneren.tv2.view.BrowserActivity;
import cc.garneren.tv2.view.HelpActivity;
import cc.garneren.tv2.view.PlayerActivity;
import cc.garneren.tv2.view.SettingsActivity;
import cc.garneren.tv2.view.UpgradeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Player, browser, settings, help and upgrade (jobs 16 to 20). */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Context mApp = RuntimeEnvironment.getApplication();

    /**
     * Depth-first: each TextView adds its text plus a newline, so adjacent title and URL views
     * read as "title\nurl". A TextView's own children are not walked, and views that are neither
     * groups nor text add nothing.
     */
    private static String all(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(all(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    @Test
    public void playerPlaysTheUrlAndAsksBeforeLeaving() throws Exception {
        // The data extra is a JSON object with url, title and request headers; the player view
        // must show the title followed by the url.
        PlayerActivity player = Support.start(new Intent(mApp, PlayerActivity.class)
                .putExtra("data", "{\"url\":\"http://v.app.example/earth.mp4\",\"title\":\"流浪星球\",\"headers\":{\"Referer\":\"http://v.app.example/\"}}"));
        assertTrue(all(player.findViewById(R.id.video_player)).contains("流浪星球\nhttp://v.app.example/earth.mp4"));
        // The first Back opens a confirm dialog instead of leaving. Cancel closes it and keeps the
        // player, while confirm after a second Back finishes it.
        player.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.btn_cancel).performClick();
        assertFalse(exit.isShowing());
        player.onBackPressed();
        exit.findViewById(R.id.btn_confirm).performClick();
        assertTrue(player.isFinishing());

        // Data that is not JSON makes the player finish at once.
        PlayerActivity broken = Support.start(new Intent(mApp, PlayerActivity.class).putExtra("data", "not json"));
        assertTrue(broken.isFinishing());
    }

    @Test
    public void browserShowsThePageAndAsksBeforeLeaving() throws Exception {
        Support.startApi();
        final BrowserActivity browser = Support.start(new Intent(mApp, BrowserActivity.class).putExtra("pageurl", "http://v.app.example/changan.html"));
        final org.xwalk.core.XWalkView page = browser.findViewById(R.id.browser_walkview);
        // The wait ends when the page title matches, which needs the API server to serve the page
        // through the proxy.
        Support.waitUntil(() -> "长安十二时辰".equals(page.getTitle()));
        browser.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Finishing may only happen after the looper runs, hence the wait rather than a direct
        // assertion.
        Support.waitUntil(browser::isFinishing);
    }

    @Test
    public void settingsAreKeptAcrossARestart() throws Exception {
        SettingsActivity settings = Support.start(new Intent(mApp, SettingsActivity.class));
        // On first start the rb_player_ijk option is checked, and the version line combines the
        // app's version name with the Android release.
        assertTrue(((RadioButton) settings.findViewById(R.id.rb_player_ijk)).isChecked());
        assertEquals("版本 1.0.0（Android 15）", Support.text(settings, R.id.tv_version));
        settings.findViewById(R.id.rb_player_media).performClick();
        settings.findViewById(R.id.rb_player_decode_soft).performClick();

        TVApplication.saveUserSession("sess-xiaoming");
        // A fresh TVApplication attached to the same context and created again acts as a restart,
        // so the player choices and the session must come back from storage, not from the old
        // instance.
        TVApplication restarted = new TVApplication();
        shadowOf(restarted).callAttach(mApp);
        restarted.onCreate();
        settings = Support.start(new Intent(mApp, SettingsActivity.class));
        assertTrue(((RadioButton) settings.findViewById(R.id.rb_player_media)).isChecked());
        assertTrue(((RadioButton) settings.findViewById(R.id.rb_player_decode_soft)).isChecked());
        assertEquals("sess-xiaoming", TVApplication.getInstance().getSessionid()); // 会话在重启后仍在
    }

    @Test
    public void helpShowsTheVersion() throws Exception {
        HelpActivity help = Support.start(new Intent(mApp, HelpActivity.class));
        // Help shows the same version text as settings, under a different view id.
        assertEquals("版本 1.0.0（Android 15）", Support.text(help, R.id.iv_version));
    }

    @Test
    public void offeredUpgradeDownloadsWithProgressAndLabels() throws Exception {
        Support.startApi();
        UpgradeInfo info = new UpgradeInfo();
        info.versionName = "1.1.0";
        // 3500000 bytes must show as 3M, so the size label keeps only a whole number of megabytes.
        info.fileSize = 3500000;
        info.newFeature = "新功能";
        info.apkUrl = "http://dl.app.example/tv2-1.1.0.apk";
        Beta.offerUpgrade(mApp, info); // 升级服务下发新版本
        // offerUpgrade starts the upgrade screen from the application, so its intent is taken from
        // the application's shadow and started here.
        final UpgradeActivity upgrade = Support.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("新版本：1.1.0", Support.text(upgrade, R.id.tv_version));
        assertEquals("大小：3M", Support.text(upgrade, R.id.tv_size));
        final Button start = upgrade.findViewById(R.id.btn_start);
        assertEquals("开始下载", start.getText().toString());

        start.performClick();
        // The first click starts the download; the button turns into the install label only once
        // progress has reached 100.
        Support.waitUntil(() -> "安装".equals(start.getText().toString()));
        assertEquals(100, ((ProgressBar) upgrade.findViewById(R.id.progress_bar)).getProgress());
        assertEquals("100%", Support.text(upgrade, R.id.tv_progress));
        start.performClick(); // 安装
        // With the download done, the second click launches an ACTION_VIEW intent, the usual way
        // an APK is handed to the system to install.
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        // Setting the task to paused by hand and calling updateBtn checks the label mapping
        // without a real pause. Cancel must then delete the task and close the screen.
        Beta.getStrategyTask().setStatus(DownloadTask.PAUSED);
        upgrade.updateBtn(Beta.getStrategyTask());
        assertEquals("继续下载", start.getText().toString());
        upgrade.findViewById(R.id.btn_cancel).performClick();
        assertEquals(DownloadTask.DELETED, Beta.getStrategyTask().getStatus());
        assertTrue(upgrade.isFinishing());
    }

    @Test
    public void backOnUpgradeGoesHomeAndQuits() throws Exception {
        UpgradeInfo info = new UpgradeInfo();
        info.versionName = "1.1.0";
        info.apkUrl = "http://dl.app.example/tv2-1.1.0.apk";
        Beta.offerUpgrade(mApp, info);
        UpgradeActivity upgrade = Support.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Support.key(upgrade, KeyEvent.KEYCODE_BACK);
        // Back on the upgrade screen does not return into the app: it starts the home screen and
        // finishes.
        assertTrue(shadowOf(upgrade).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(upgrade.isFinishing());
    }
}
