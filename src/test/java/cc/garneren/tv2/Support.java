/*
 * Helpers shared by every test class: one API server per JVM reached through the HTTP proxy
 * properties, a wait loop that keeps the Robolectric main looper running, and starting activities
 * from the intents the app fires. Most helpers assume startApi has run. Whenever the app must
 * react to network answers or posted work, the caller goes through waitUntil.
 */
package cc.garneren.tv2;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cc.garneren.tv2.view.widget.tvrecyclerview.TvRecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the API replacement (one per test JVM, reached through the proxy setting),
 * waiting for answers while the main looper runs, and starting the activity an intent names.
 */
public class Support {
    private static ApiServer sApi;

    public static synchronized void startApi() throws Exception {
        if (sApi == null) {
            // Port 0 lets the operating system pick a free port; the answers come from the file
            // named by ApiServer.DATA_FILE.
            sApi = ApiServer.start(0, new File(ApiServer.DATA_FILE));
            // Pointing http.proxyHost and http.proxyPort at the local server sends the app's plain
            // HTTP requests to it, whatever host they name. The properties stay set for the rest
            // of the JVM.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(sApi.getPort()));
        }
    }

    /** Keeps the API replacement, which serves one request at a time, busy until this socket sends one more byte. */
    public static Socket holdApi() throws Exception {
        Socket socket = new Socket("127.0.0.1", sApi.getPort());
        // The header promises a one-byte body but sends none, so the server keeps waiting on this
        // connection. The request line uses the absolute URL, the form a proxy receives, and the
        // 100 ms sleep gives the server time to take the request before the caller goes on.
        socket.getOutputStream().write("POST http://api.app.example/tv/version HTTP/1.1\r\nHost: api.app.example\r\nContent-Length: 1\r\n\r\n".getBytes("UTF-8"));
        Thread.sleep(100);
        return socket;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The condition is checked after every idle pass, so a condition of true simply runs the
        // looper once.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The deadline is checked only after a failed check, so a condition that holds on the
            // last pass still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Starts the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws Exception {
        // The class is loaded from the component name, so the intent must be explicit; an intent
        // with no component throws here.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        // setup runs create, start, postCreate, resume and visible, so the returned activity is
        // already on screen.
        return controller.setup().get();
    }

    /** The activity that this one started last, started in turn. */
    public static <T extends Activity> T next(Activity from) throws Exception {
        // Throws when from started nothing, since the next started intent is then null.
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** The phone's end of the LAN link: connects and sends one JSON line. */
    public static Socket phone(String line) throws Exception {
        // The connection fails unless the app's LAN listener is running on this fixed port.
        Socket socket = new Socket("127.0.0.1", 12305);
        send(socket, line);
        return socket;
    }

    public static void send(Socket socket, String line) throws Exception {
        OutputStream out = socket.getOutputStream();
        // Each message is one UTF-8 line ended by a newline, and flush sends it at once.
        out.write((line + "\n").getBytes("UTF-8"));
        out.flush();
    }

    /** The list, once it shows at least n rows. */
    public static TvRecyclerView rows(final Activity activity, int id, final int n) throws Exception {
        final TvRecyclerView list = activity.findViewById(id);
        // Checking the holder as well as the count makes sure row n−1 is laid out, not just
        // counted, so row() can use it right away.
        waitUntil(() -> list.getAdapter().getItemCount() >= n && list.findViewHolderForAdapterPosition(n - 1) != null);
        return list;
    }

    public static View row(TvRecyclerView list, int position) {
        // Only rows that are laid out have a holder; for any other position this throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks a row, then starts what it opened. */
    public static <T extends Activity> T open(Activity activity, TvRecyclerView list, int position) throws Exception {
        row(list, position).performClick();
        return next(activity);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void key(Activity activity, int keyCode) {
        // Activity handles Back on the key-up event, so both halves are sent before idling runs
        // whatever the key posted.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
