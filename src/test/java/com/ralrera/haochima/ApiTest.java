/*
 * Robolectric tests of the HTTP calls against an ApiServer on the port given in system property
 * api.port. They cover app open and push bind through ApiUtil, a raw POST through
 * AnsynHttpRequest, and the no-network path. Requests run on background threads, so each test
 * waits with PageDriver.await, or with a sleep and an idle, before its main-thread callbacks have
 * run.
 */
package com.ralrera.haochima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.ralrera.haochima.http.AnsynHttpRequest;
import com.ralrera.haochima.http.Network;
import com.ralrera.haochima.http.RequestResultCallback;
import com.ralrera.haochima.util.ApiUtil;
import com.ralrera.haochima.util.FileUtil;
import com.ralrera.haochima.util.PushUtil;

import java.util.Collections;

import apiserver.ApiServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    private ApiServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // A new server for each test, stopped in tearDown, so opens and bindings start empty.
        server = new ApiServer(Integer.getInteger("api.port"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void appOpenReachesTheServerKeepsTheUuidAndStoresNextcheck() throws Exception {
        FileUtil.saveString(app, "appname", "haochima");
        ApiUtil.appOpen(app);
        // NEXTCHECK turns positive once the answer has been stored, which marks the round trip as
        // done.
        PageDriver.await(() -> FileUtil.loadLong(app, FileUtil.NEXTCHECK) > 0);

        String uuid = FileUtil.loadString(app, FileUtil.UUID);
        assertEquals(Collections.singleton(uuid), server.opens.keySet());
        assertEquals("haochima", server.opens.get(uuid).get("appname"));
        long nextcheck = FileUtil.loadLong(app, FileUtil.NEXTCHECK);
        // The stored next check is in seconds, so it is compared with the current time divided by
        // 1000.
        assertTrue(nextcheck > System.currentTimeMillis() / 1000);

        ApiUtil.appOpen(app);
        // The second open sends the stored nextcheck back, and the server keeps it under the same
        // uuid.
        PageDriver.await(() -> String.valueOf(nextcheck).equals(server.opens.get(uuid).get("nextcheck")));
        assertEquals("the same uuid is reused", 1, server.opens.size());
        assertEquals(String.valueOf(nextcheck), server.opens.get(uuid).get("nextcheck"));
    }

    @Test
    public void pushBindSetsTheFlagOnlyWhenTheServerAccepts() throws Exception {
        FileUtil.saveString(app, PushUtil.ALIAS, "u1");
        ApiUtil.pushBind(app);
        // Nothing should arrive here, so there is no condition to wait for; the sleep gives a
        // request time to run before the looper is idled.
        Thread.sleep(300);
        PageDriver.idle();
        assertFalse("no channel: refused", FileUtil.loadBoolean(app, PushUtil.IS_PUSHBIND, false));

        // With a Mi registration id present, the bind goes through and the server records alias u1
        // under reg1.
        FileUtil.saveString(app, PushUtil.PUSH_MI_REG_ID, "reg1");
        ApiUtil.pushBind(app);
        PageDriver.await(() -> FileUtil.loadBoolean(app, PushUtil.IS_PUSHBIND, false));
        assertTrue(FileUtil.loadBoolean(app, PushUtil.IS_PUSHBIND, false));
        assertEquals("u1", server.bindings.get("reg1"));
    }

    /**
     * Slot 0 takes the success body and slot 1 marks a failure, so one callback serves both cases.
     */
    private final String[] got = new String[2];
    private final RequestResultCallback callback = new RequestResultCallback() {
        @Override
        public void onSuccess(Context context, String json) {
            got[0] = json;
        }

        @Override
        public void onFail(Context context, String json) {
            got[1] = "fail";
        }
    };

    @Test
    public void postGetsTheAnswerAndARefusedConnectionFails() throws Exception {
        AnsynHttpRequest.requestByPost(app, Collections.singletonMap("m", "other"), callback);
        PageDriver.await(() -> got[0] != null);
        assertEquals("{\"success\":0}", got[0]);

        // With the server stopped, the next POST cannot connect and must end in onFail.
        server.stop();
        AnsynHttpRequest.requestByPost(app, Collections.singletonMap("m", "other"), callback);
        PageDriver.await(() -> got[1] != null);
        assertEquals("fail", got[1]);
    }

    @Test
    public void noNetworkCallsOnFailAndSendsNothing() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertTrue(Network.checkNetWork(app));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(Network.checkNetWork(app));

        // onFail is checked without any wait, so with no network the callback must run before
        // requestByGet returns.
        AnsynHttpRequest.requestByGet(app, null, callback);
        assertEquals("onFail at once", "fail", got[1]);
        ApiUtil.appOpen(app);
        Thread.sleep(200);
        PageDriver.idle();
        // appOpen must send nothing while the network check fails.
        assertTrue("nothing sent", server.opens.isEmpty());
    }
}
