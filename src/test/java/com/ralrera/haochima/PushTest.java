/*
 * Robolectric tests of Mi Push handling through PushUtil and the page. They cover registration at
 * start, topic and alias binding, binding again on a new registration id, and notifications opened
 * from the tray. The server records bindings by registration id. The page's side is driven through
 * PageDriver's bridge calls, the PushPlugin register exec and sent.
 */
package com.ralrera.haochima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ralrera.haochima.util.FileUtil;
import com.ralrera.haochima.util.PushUtil;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import apiserver.ApiServer;
import org.apache.cordova.CordovaWebView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // reset clears PushUtil.MI_PUSH_INITED so that each test starts push setup afresh.
        PageDriver.reset();
        server = new ApiServer(Integer.getInteger("api.port"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads a stored boolean flag, which is false when unset.
     */
    private boolean flag(String name) {
        return FileUtil.loadBoolean(app, name, false);
    }

    private static HashSet<String> set(String... values) {
        return new HashSet<String>(Arrays.asList(values));
    }

    @Test
    public void startRegistersAndThePageBindsItsAlias() throws Exception {
        // A plain launch must register, store the default accept time, and set the topic-all and
        // accept-time flags.
        MainActivity activity = PageDriver.launch(new Intent(app, MainActivity.class));
        String regId = FileUtil.loadString(app, PushUtil.PUSH_MI_REG_ID);
        assertFalse("registered at start", regId.isEmpty());
        assertEquals(PushUtil.DEFAULT_TIME, FileUtil.loadString(app, PushUtil.ACCEPTTIME));
        assertTrue(flag(PushUtil.IS_TOPICALL));
        assertTrue(flag(PushUtil.IS_ACCEPTTIME));

        CordovaWebView webView = PageDriver.webView(activity);
        int secret = PageDriver.startBridge(webView);
        // The page registers with ecb onPush, which names the JavaScript function that is later
        // called with the bind result.
        PageDriver.exec(webView, secret, "PushPlugin", "register", "[{\"ecb\":\"onPush\"}]");
        PageDriver.call(webView, "setAlias", "u1");
        PageDriver.call(webView, "setTag", "t1");
        // Waiting on IS_PUSHBIND lets the background bind finish before the alias and topic flags
        // are checked.
        PageDriver.await(() -> flag(PushUtil.IS_PUSHBIND));

        assertTrue(flag(PushUtil.IS_ALIAS));
        assertTrue(flag(PushUtil.IS_TOPIC));
        assertEquals("u1", server.bindings.get(regId));
        // The page is told the appid, the registration id as channel_id, the alias as user_id, and
        // partner xiaomi.
        assertTrue(PageDriver.sent(webView, secret).contains("onPush({\"appid\":\"" + PushUtil.APP_ID
                + "\",\"channel_id\":\"" + regId + "\",\"user_id\":\"u1\",\"partner\":\"xiaomi\"})"));
    }

    @Test
    public void newTopicOrAliasDropsTheOldOnesButKeepsAll() throws Exception {
        PushUtil.setTopic(app, "t1");
        PushUtil.setAlias(app, "u1");
        // Before any registration id exists, setTopic and setAlias send no command.
        assertTrue("not registered: nothing sent", MiPushClient.getAllTopic(app).isEmpty());
        // checkBind with reg1 then sends the saved topic and alias, plus the all topic.
        PushUtil.checkBind(app, "reg1");
        PageDriver.idle();
        assertEquals(set("all", "t1"), new HashSet<String>(MiPushClient.getAllTopic(app)));
        assertEquals(Collections.singletonList("u1"), MiPushClient.getAllAlias(app));

        PushUtil.setTopic(app, "x");
        PushUtil.setAlias(app, "u2");
        PageDriver.idle();
        // A new topic replaces t1 while all stays, and a new alias replaces u1.
        assertEquals(set("all", "x"), new HashSet<String>(MiPushClient.getAllTopic(app)));
        assertTrue(flag(PushUtil.IS_TOPIC));
        assertEquals(Collections.singletonList("u2"), MiPushClient.getAllAlias(app));

        // Three numbers are not a valid accept time, so the stored default stays.
        PushUtil.setAcceptTime(app, "9,0,22");
        assertEquals("not four numbers: ignored", PushUtil.DEFAULT_TIME, FileUtil.loadString(app, PushUtil.ACCEPTTIME));
    }

    @Test
    public void checkBindRedoesOnlyWhatANewIdNeeds() throws Exception {
        FileUtil.saveString(app, PushUtil.ALIAS, "u1");
        PushUtil.checkBind(app, "reg1");
        PageDriver.await(() -> flag(PushUtil.IS_PUSHBIND));
        // The broadcast count stands for the commands sent, so an unchanged count shows that the
        // second call with the same id sent nothing.
        int sent = shadowOf(app).getBroadcastIntents().size();

        PushUtil.checkBind(app, "reg1");
        assertEquals("same id, all done: nothing sent", sent, shadowOf(app).getBroadcastIntents().size());
        assertTrue(flag(PushUtil.IS_PUSHBIND));

        // A different id clears IS_PUSHBIND at once and binds again, ending with alias u1 under
        // reg2.
        PushUtil.checkBind(app, "reg2");
        assertFalse("new id: bound again", flag(PushUtil.IS_PUSHBIND));
        PageDriver.await(() -> flag(PushUtil.IS_PUSHBIND));
        assertEquals("u1", server.bindings.get("reg2"));
    }

    @Test
    public void openedNotificationHandsItsExtrasToThePage() throws Exception {
        Intent launch = new Intent(app, MainActivity.class);
        // The notification's extras travel under key_message; the percent-encoded title is
        // expected back decoded.
        launch.putExtra("key_message", new MiPushMessage(Collections.singletonMap("title", "%E5%A5%BD")));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        PageDriver.idle();
        CordovaWebView webView = PageDriver.webView(controller.get());
        int secret = PageDriver.startBridge(webView);
        // Before the page registers, the click is held back rather than sent.
        assertFalse("kept until the page registers", PageDriver.sent(webView, secret).contains("click"));

        // Registering returns the held click, with its extras as JSON text in custom_content.
        assertTrue(PageDriver.exec(webView, secret, "PushPlugin", "register", "[{\"ecb\":\"onPush\"}]").contains(
                "onPush({\"action\":\"click\",\"custom_content\":\"{\\\"title\\\":\\\"好\\\"}\"})"));

        Intent later = new Intent(app, MainActivity.class);
        later.putExtra("key_message", new MiPushMessage(Collections.singletonMap("id", "7")));
        // Once the page has registered, a notification opened through a new intent is sent to it
        // immediately.
        controller.newIntent(later);
        assertTrue("sent at once", PageDriver.sent(webView, secret).contains("\\\"id\\\":\\\"7\\\""));
    }
}
