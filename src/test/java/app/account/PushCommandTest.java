/*
 * PushStub is installed once for the class, so at start the push module queries its route and
 * opens a channel. Each test waits until that channel is connected. PushServerChannel stands in
 * for the server side: deliver feeds in a message as if it came from the server, received lists
 * what the client sent back, and openCount counts channel opens. PushTokenTest reuses
 * awaitPushConnected as well.
 */
package app.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import stubs.server.PushStub;
import testsupport.AppTestBase;

/**
 * Push commands arriving on the channel that the push module opened at start.
 */
public class PushCommandTest extends AppTestBase {
    private Application app;

    @BeforeClass
    public static void pushStandIn() {
        PushStub.install();
    }

    @Before
    public void awaitChannel() throws Exception {
        app = RuntimeEnvironment.getApplication();
        awaitPushConnected(app);
    }

    /** The push module queries the route (TRS) and connects at start; waits for both. */
    static void awaitPushConnected(Application app) throws InterruptedException {
        // Polls up to 200 times, 50 ms apart, about 10 seconds, until the route config is valid
        // and the channel is connected; the assertion checks only the connection.
        for (int i = 0; i < 200 && !(TrsConfig.getInstance(app).isValid() && ChannelMgr.getChannel(app).isConnected()); i++) {
            Thread.sleep(50);
        }
        assertTrue("push channel connected", ChannelMgr.getChannel(app).isConnected());
    }

    @Test
    public void registerReplyRegistersOrClosesTheChannel() {
        // A register reply with result 0 marks the channel registered.
        PushServerChannel.deliver(new DeviceRegisterRspMessage((byte) 0));
        assertTrue(ChannelMgr.getChannel(app).isRegistered());

        // A register reply with result 1 closes the channel instead.
        PushServerChannel.deliver(new DeviceRegisterRspMessage((byte) 1));
        assertFalse(ChannelMgr.getChannel(app).isConnected());
    }

    @Test
    public void duplicateDataMessageIsAcknowledgedButDeliveredOnce() {
        byte[] msgId = {7, 1, (byte) 0xF0};
        PushDataReqMessage msg = new PushDataReqMessage(msgId, (byte) 1, "tok", "com.example.client", 0, "hello".getBytes());
        PushServerChannel.deliver(msg);
        // The same message, with the same id, arrives twice.
        PushServerChannel.deliver(msg);

        List<Intent> delivered = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> MsgReceiver.ACTION_RECEIVE.equals(i.getAction())).collect(Collectors.toList());
        // Only one broadcast reaches the client package, so the duplicate was not delivered again.
        assertEquals(1, delivered.size());
        assertEquals("com.example.client", delivered.get(0).getPackage());
        assertArrayEquals("hello".getBytes(), delivered.get(0).getByteArrayExtra("msg_data"));
        List<PushDataRspMessage> acks = PushServerChannel.received().stream()
                .filter(m -> m instanceof PushDataRspMessage).map(m -> (PushDataRspMessage) m)
                .filter(m -> Arrays.equals(msgId, m.getMsgId())).collect(Collectors.toList());
        // Both copies are acknowledged, and the second acknowledgement reports result 0 just like
        // the first.
        assertEquals(2, acks.size());
        assertEquals(0, acks.get(1).getResult());
    }

    @Test
    public void decoupledTokenMessageSavesTokensAndEndsTheWait() throws Exception {
        // Marks the package as waiting for a token with the value "0".
        PendingTokenStore.getInstance(app).put("com.example.waiting", "0");
        // The rets entry gives the waiting package the token T-1 with ret 0.
        JSONObject json = new JSONObject("{\"cmdid\":249,\"rets\":[{\"pkgName\":\"com.example.waiting\","
                + "\"userId\":\"0\",\"token\":\"T-1\",\"ret\":0}]}");
        PushServerChannel.deliver(new DecoupledPushMessage(json));

        assertEquals("T-1", TokenStore.getInstance(app).getToken("com.example.waiting"));
        // The pending value becomes the empty string, which ends the wait.
        assertEquals("", PendingTokenStore.getInstance(app).get("com.example.waiting"));
    }

    @Test
    public void serverResponseFailureClosesAndReconnects() {
        // Counts opens before the failure, so the reconnect shows up as exactly one more open.
        int opens = PushServerChannel.openCount();
        PushServerChannel.failResponse();

        assertEquals(opens + 1, PushServerChannel.openCount());
        assertTrue(ChannelMgr.getChannel(app).isConnected());
    }

    @Test
    public void unknownCommandIdGivesNoHandler() {
        // An anonymous message with command id 0x7F gets no handler from the factory.
        assertNull(CommandHandlerFactory.createHandler(new PushMessage((byte) 0x7F) { }));
    }
}
