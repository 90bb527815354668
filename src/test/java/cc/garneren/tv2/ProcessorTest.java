/*
 * Exercises the request layer directly against the local API server that Support.startApi brings
 * up, with only the splash screen and report dialog as UI. Replies reach mHandler, which copies
 * each Message into mReplies. reply() then runs the main looper until one is queued and takes the
 * oldest, so a test reads answers in the order they arrive. result() builds a ResponseResult
 * straight from a JSON string, so its parsing rules can be checked without any network. A test
 * should read one reply per request it expects, or a leftover message is returned by a later
 * reply() in the same test.
 */
package cc.garneren.tv2;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cc.garneren.tv2.api.CommonProcessors;
import cc.garneren.tv2.api.UserProcessors;
import cc.garneren.tv2.api.VideostoreProcessors;
import cc.garneren.tv2.base.Processor;
import cc.garneren.tv2.base.TVApplication;
import cc.garneren.tv2.view.SplashActivity;
import cc.garneren.tv2.view.widget.ReportDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** API calls with no screen (job 21) and the rules of Processor that every screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class ProcessorTest {
    private final List<Message> mReplies = new ArrayList<Message>();
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A copy is kept because the Message handed to handleMessage goes back to the pool
            // after dispatch, and its fields could be reused before the test reads them.
            mReplies.add(Message.obtain(msg));
        }
    };

    @Before
    public void setUp() throws Exception {
        // Only the first call in the JVM starts the server; later calls return at once, so every
        // test can call it.
        Support.startApi();
    }

    private Message reply() throws Exception {
        // waitUntil idles the main looper between checks, which is what lets mHandler run and fill
        // the list; it fails the test after ten seconds.
        Support.waitUntil(() -> !mReplies.isEmpty());
        return mReplies.remove(0);
    }

    private Processor.ResponseResult result(String json) {
        // A null handler is enough, because this processor only serves as the outer instance that
        // the inner ResponseResult needs; a null json stands for no answer at all.
        Processor p = CommonProcessors.newVersionProcessor(RuntimeEnvironment.getApplication(), null);
        return p.new ResponseResult(json == null ? null : JSONObject.parseObject(json));
    }

    @Test
    public void versionUploadAndReportWorkWhenCalled() throws Exception {
        Processor version = CommonProcessors.newVersionProcessor(RuntimeEnvironment.getApplication(), mHandler);
        version.get();
        Message msg = reply();
        assertEquals(1, msg.what);
        // The reply carries the request id in arg1 and the parsed data object in obj.
        assertEquals(version.getRequestId(), msg.arg1);
        assertEquals("1.1.0", ((JSONObject) msg.obj).getString("versionname"));

        // A session is saved first so the info upload is not stopped for lack of one.
        TVApplication.saveUserSession("sess-xiaoming");
        File file = File.createTempFile("face", ".png");
        UserProcessors.newInfoProcessor(RuntimeEnvironment.getApplication(), mHandler).upload("face", "face.png", file);
        assertEquals(1, reply().what); // 会话随文件一起发出

        ReportDialog report = new ReportDialog(RuntimeEnvironment.getApplication());
        report.show();
        assertTrue(report.isShowing());
    }

    @Test
    public void responseResultRules() throws Exception {
        Processor.ResponseResult noAnswer = result(null);
        // With no JSON at all the result falls back to errcode 401 and errinfo REQUEST_FAILED, the
        // same code the unreachable-server test expects.
        assertEquals(401, noAnswer.getErrcode());
        assertEquals("REQUEST_FAILED", noAnswer.getErrinfo());
        Processor.ResponseResult incomplete = result("{\"errcode\":0,\"data\":{}}");
        assertFalse(incomplete.isOK()); // 缺少errinfo：按失败处理
        // An empty array as data still counts as OK, so isOK does not need data to be an object or
        // to be non-empty.
        assertTrue(result("{\"errcode\":0,\"errinfo\":\"OK\",\"data\":[]}").isOK());

        TVApplication.saveUserSession("sess-xiaoming");
        // Just building a result with errcode 4101 clears the saved session, so the logout happens
        // while the answer is parsed, not in a handler.
        result("{\"errcode\":4101,\"errinfo\":\"SESSION_INVALID\",\"data\":null}");
        assertFalse(TVApplication.getInstance().isUserLogged());
    }

    @Test
    public void unreachableServerOrNonJsonAnswers401() throws Exception {
        // Both addresses must end in 401: nothing listens on the first port, and the second
        // answers with HTML instead of JSON.
        for (String url : new String[]{"http://127.0.0.1:1/tv/version", "http://v.app.example/ocean.html"}) { // 连不上；回答是网页
            // The anonymous Processor turns off requireSession so it sends without a login, and it
            // forwards the error code as what so the test can read it directly.
            new Processor(RuntimeEnvironment.getApplication(), url, mHandler) {
                @Override
                public boolean requireSession() {
                    return false;
                }

                @Override
                public void onSuccessHandle(ResponseResult responseResult) {
                    handleMessage(responseResult.getErrcode(), null);
                }
            }.get();
            assertEquals(401, reply().what);
        }
    }

    @Test
    public void repliesAreToldApartByRequestId() throws Exception {
        Processor list = VideostoreProcessors.newStoreListProcessor(RuntimeEnvironment.getApplication(), mHandler);
        Processor info = VideostoreProcessors.newStoreInfoProcessor(RuntimeEnvironment.getApplication(), mHandler);
        // Request ids follow the processor kind, not the instance: two kinds differ, while a
        // second store-list processor with a null handler gets the same id as the first.
        assertFalse(list.getRequestId() == info.getRequestId());
        assertEquals(list.getRequestId(), VideostoreProcessors.newStoreListProcessor(RuntimeEnvironment.getApplication(), null).getRequestId());
        // The test expects what 0 for this unknown store, with arg1 still carrying the info
        // request's id.
        info.addParam("storeid", "999").get(); // 不存在的片库
        Message msg = reply();
        assertEquals(info.getRequestId(), msg.arg1);
        assertEquals(0, msg.what);
    }

    @Test
    public void sessionIsRequiredBeforeSending() throws Exception {
        Processor dir = VideostoreProcessors.newDirInfoProcessor(RuntimeEnvironment.getApplication(), mHandler);
        // No session is saved here, so the dir-info request is stopped before it is sent: the
        // reply is what 2 with no data, plus the not-logged-in toast.
        dir.addParam("storeid", "101").addParam("dirid", 0).get();
        Message msg = reply();
        assertEquals(2, msg.what);
        assertNull(msg.obj);
        assertEquals("用户未登录", ShadowToast.getTextOfLatestToast());
        // The sleep and one more looper pass give any request that did go out time to answer, so
        // an empty list shows that nothing was sent.
        Thread.sleep(300);
        Support.waitUntil(() -> true);
        assertTrue(mReplies.isEmpty()); // 没有发出请求
    }

    @Test
    public void splashWithoutPermissionTipsAndCloses() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashActivity splash = Support.start(launch);
        // Denying the storage permission for request code 1 must show the missing-permission toast
        // and finish the splash.
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        Support.waitUntil(splash::isFinishing);
        assertEquals("没有读写存储的权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void splashAdFallsBackToTheImage() throws Exception {
        // The splash ad is turned on and the permission granted; after one second of looper time
        // the test expects the splash to have finished and started MainActivity.
        TVApplication.getAppInfo().setSplashAD(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashActivity splash = Support.start(launch);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        assertEquals("cc.garneren.tv2.view.MainActivity", shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
