package com.elviro.annetconsultation.samescreen;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;

import server.TestServer;

/** The same-screen connection of a consultation (SameScreenServer). */
@RunWith(RobolectricTestRunner.class)
public class SameScreenServerTest {

    /** The relay drops the connection during a meeting: the app no longer shows the same screen as on. */
    @Test
    public void droppedConnectionEndsServing() throws Exception {
        try (ServerSocket relay = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            SameScreenServer sameScreen = SameScreenServer.getInstance();
            assertTrue(sameScreen.startConnectServer("127.0.0.1", relay.getLocalPort(), 5, 5000));
            sameScreen.setResponseState(true);
            relay.accept().close();
            TestServer.await("the dropped connection closed", () -> !sameScreen.getIsSameScreenServerIng());
        }
    }
}
