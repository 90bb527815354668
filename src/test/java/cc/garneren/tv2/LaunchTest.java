/*
 * Runs the real launcher path at a 1920x1080 mdpi TV configuration with native graphics, so the
 * view tree can be drawn into a real bitmap.
 */
package cc.garneren.tv2;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import cc.garneren.tv2.view.MainActivity;
import cc.garneren.tv2.view.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the launcher intent opens the splash, which passes to the home screen after 1 s on a
 * 1920x1080 TV screen; the home screen is saved as target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @Test
    public void launcherShowsHomeScreen() throws Exception {
        Support.startApi();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Support.start(launch);

        // Advancing the main looper clock by one second runs the splash's delayed step, after
        // which the splash must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        MainActivity main = Support.next(splash);

        assertEquals("用户登录", ((TextView) main.findViewById(R.id.user_nickname)).getText().toString());
        // Only the prefix is checked, so the test doesn't depend on the network name reported.
        assertTrue(((TextView) main.findViewById(R.id.tv_wifi_name)).getText().toString().startsWith("WIFI: "));

        View decor = main.getWindow().getDecorView();
        // The decor view is drawn at its laid-out size; at mdpi one dp is one pixel, so the 1920
        // dp wide screen gives a 1920 px bitmap.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        // The path is relative to the working directory, and the target folder must already exist,
        // otherwise FileOutputStream throws.
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        assertEquals(1920, bitmap.getWidth());
    }
}
