/*
 * Robolectric tests of the SmartConfigPlugin and ICareSmartConfigPlugin actions, run through the
 * Cordova host against devices played by local UDP sockets. Setup points the broadcast and
 * Esptouch targets at the loopback address on fixed test ports and sets the timeouts, and some
 * tests shorten one timeout further. A test starts smartConfig, plays the Esptouch answer or the
 * camera announcement, and sends success to the receive port. It then reads the callback results:
 * 0 after a device reply, 2 after a timeout. Helpers check that broadcasting and sound have
 * stopped.
 */
package com.elreto.plugins.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;

import com.elreto.main.constant.SmartConfigConstant;
import com.espressif.iot.esptouch.EsptouchTask;
import com.icare.echo.EchoCancel;
import com.norrovel.smarthic.app.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Both Wi-Fi setup plugins, made by the Cordova host, against devices played on this machine. */
@RunWith(RobolectricTestRunner.class)
public class SmartConfigTest {
    /**
     * The three smartConfig arguments. The first two come back in the Esptouch datagram as "home",
     * a newline and "secret".
     */
    private static final String ARGS = "[\"home\",\"secret\",\"12-x-34\"]";
    /**
     * The text each plugin must send to the device port after Esptouch succeeds or the iCare run
     * starts.
     */
    private static final String IDS = "smarthic:aabbccffaabbccd1";
    /**
     * A new host is made in setUp for each test.
     */
    private Host host;

    @Before
    public void setUp() throws Exception {
        // These fields are static and outlive a test, so they are set again before every test. A
        // timeout one test shortens must not carry over into the next.
        SmartConfigConstant.BROADCAST_ADDR = "127.0.0.1";
        SmartConfigConstant.UDPSendPort = 19301;
        SmartConfigConstant.UDPRecvPort = 19302;
        SmartConfigConstant.ICareCameraRecvPort = 19303;
        // The chained assignment sets both the configuration window and the receive window, 5 s
        // for the plain plugin and 20 s for iCare.
        SmartConfigConstant.SMART_CFG_TIMEOUT = SmartConfigConstant.RECV_TIMEOUT = 5000;
        SmartConfigConstant.ICARE_SMART_CFG_TIMEOUT = SmartConfigConstant.ICARE_RECV_TIMEOUT = 20000;
        EsptouchTask.TARGET_ADDRESS = "127.0.0.1";
        // At 58 s, the Esptouch timeout only runs out in smartConfigWithoutAnyDeviceTimesOut,
        // which lowers it to 1 s.
        EsptouchTask.TIMEOUT = 58000;
        host = new Host(new Intent());
    }

    /**
     * SO_REUSEADDR is set while the socket is unbound, as it must be, the same way UDPConnect
     * binds.
     */
    private static DatagramSocket bind(int port) throws Exception {
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(port));
        // The 5 s timeout makes a missing datagram fail the test with an exception instead of
        // hanging it.
        socket.setSoTimeout(5000);
        return socket;
    }

    private static DatagramPacket receive(DatagramSocket socket) throws Exception {
        // 256 bytes covers the short texts exchanged here, and a longer datagram would be cut.
        DatagramPacket packet = new DatagramPacket(new byte[256], 256);
        socket.receive(packet);
        return packet;
    }

    /**
     * Only the received length is decoded, not the whole buffer.
     */
    private static String text(DatagramPacket packet) {
        return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
    }

    /**
     * Sends from a throwaway socket that is closed right after the send.
     */
    private static void send(String text, SocketAddress to) throws Exception {
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] data = text.getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(data, data.length, to));
        }
    }

    private static SocketAddress local(int port) throws Exception {
        // The loopback address, which matches BROADCAST_ADDR and TARGET_ADDRESS as set in setUp.
        return new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
    }

    /** Passes when, once what was already queued is read, no broadcast reaches the device for 2 s. */
    private static void assertBroadcastEnded(DatagramSocket device) throws Exception {
        // The pause gives the stop time to take effect and lets datagrams already in flight arrive
        // before the drain.
        Thread.sleep(1200);
        // Draining ends at the first 100 ms gap, and the timeout exception is its normal exit.
        device.setSoTimeout(100);
        try {
            while (true) {
                receive(device);
            }
        } catch (SocketTimeoutException drained) {
        }
        // Any datagram arriving within 2 s means broadcasting went on after the drain.
        device.setSoTimeout(2000);
        try {
            receive(device);
            fail("still broadcasting");
        } catch (SocketTimeoutException expected) {
        }
    }

    /** Waits until the sound has stayed silent for 2.5 s. */
    private static void assertSoundEnded(List<byte[]> written) throws Exception {
        // The first sleep lets sound already queued finish. The count taken then must not grow
        // over the next 2.5 s.
        Thread.sleep(2500);
        int played = written.size();
        Thread.sleep(2500);
        assertEquals(played, written.size());
    }

    /** Starts smartConfig and answers Esptouch as a device does, with its BSSID. */
    private Host.Results startAndAnswerEsptouch(DatagramSocket esptouch) throws Exception {
        Host.Results results = host.exec("SmartConfigPlugin", "smartConfig", ARGS);
        // The Esptouch datagram must start with "home" and a newline and end with a newline and
        // "secret".
        DatagramPacket credentials = receive(esptouch);
        assertTrue(text(credentials).startsWith("home\n"));
        assertTrue(text(credentials).endsWith("\nsecret"));
        // The reply goes to the source address and port of the Esptouch datagram, so the socket
        // that sent it has to be the one listening.
        send("18:fe:34:00:00:01", credentials.getSocketAddress());
        return results;
    }

    @Test
    public void smartConfigDeviceReplyGivesSuccess() throws Exception {
        try (DatagramSocket esptouch = bind(EsptouchTask.TARGET_PORT);
             DatagramSocket device = bind(SmartConfigConstant.UDPSendPort)) {
            Host.Results results = startAndAnswerEsptouch(esptouch);
            // Once Esptouch succeeds, the plugin sends IDS to the device port.
            assertEquals(IDS, text(receive(device)));

            // The device's confirmation goes to the receive port, and the callback then gets 0.
            send("success", local(SmartConfigConstant.UDPRecvPort));
            // The result comes through the handler, so the main looper is polled for up to 3 s.
            Host.waitFor(3000, () -> !results.messages.isEmpty());
            assertEquals("[0]", results.messages.toString());
        }
    }

    @Test
    public void smartConfigWithoutReplyTimesOut() throws Exception {
        // Esptouch still succeeds, but no device answers within the 1 s window, so the result is
        // 2.
        SmartConfigConstant.SMART_CFG_TIMEOUT = 1000;
        try (DatagramSocket esptouch = bind(EsptouchTask.TARGET_PORT)) {
            Host.Results results = startAndAnswerEsptouch(esptouch);
            Host.waitFor(3000, () -> !results.messages.isEmpty());
            assertEquals("[2]", results.messages.toString());
        }
    }

    @Test
    public void smartConfigWithoutAnyDeviceTimesOut() throws Exception {
        // Nothing answers Esptouch within 1 s, so 2 is reported without any device exchange.
        EsptouchTask.TIMEOUT = 1000;
        Host.Results results = host.exec("SmartConfigPlugin", "smartConfig", ARGS);
        Host.waitFor(3000, () -> !results.messages.isEmpty());
        assertEquals("[2]", results.messages.toString());
    }

    @Test
    public void stopSmartConfigDoesNoHarmBeforeAnyRunAndEndsTheBroadcast() throws Exception {
        // Stopping before any run must still be a valid action.
        assertTrue(host.exec("SmartConfigPlugin", "stopSmartConfig", "[]").valid);
        try (DatagramSocket esptouch = bind(EsptouchTask.TARGET_PORT);
             DatagramSocket device = bind(SmartConfigConstant.UDPSendPort)) {
            Host.Results results = startAndAnswerEsptouch(esptouch);
            // One datagram is received, so broadcasting had begun before the stop.
            receive(device);
            host.exec("SmartConfigPlugin", "stopSmartConfig", "[]");
            assertBroadcastEnded(device);
            // A success sent after the stop must give no callback result, because receiving has
            // ended too.
            send("success", local(SmartConfigConstant.UDPRecvPort));
            // The pause and the idle let any late handler message be delivered before the empty
            // check.
            Thread.sleep(500);
            Host.idle();
            assertTrue(results.messages.isEmpty());
        }
    }

    @Test
    public void icareSoundStopsOnTheCameraAnnouncementAndReplyGivesSuccess() throws Exception {
        // A CopyOnWriteArrayList is used because written buffers may be added on the playing
        // thread while the test reads the list.
        List<byte[]> written = new CopyOnWriteArrayList<>();
        // Every buffer written to any AudioTrack is recorded.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.add(data));
        try (DatagramSocket device = bind(SmartConfigConstant.UDPSendPort)) {
            Host.Results results = host.exec("ICareSmartConfigPlugin", "smartConfig", ARGS);
            // The iCare plugin sends IDS to the device port too.
            assertEquals(IDS, text(receive(device)));
            Host.waitFor(3000, () -> !written.isEmpty());
            // The expected sound is voiceEncode of "Shome\nsecret" with 12, and the first write
            // must equal its first 640 bytes.
            byte[] sound = EchoCancel.voiceEncode("Shome\nsecret", 12);
            assertArrayEquals(Arrays.copyOf(sound, 640), written.get(0));

            // The camera announcement is sent five times, 200 ms apart, to the iCare receive port.
            for (int i = 0; i < 5; i++) {
                send("iotcare_lan ICARE-0001-ABCDEF iotcare_lan", local(SmartConfigConstant.ICareCameraRecvPort));
                Thread.sleep(200);
            }
            assertSoundEnded(written);
            // Fewer than nine whole passes of the sound were written, so it stopped rather than
            // played on. For example, a 6400-byte sound allows at most 89 writes of 640 bytes.
            assertTrue(written.size() < 9 * sound.length / 640);

            // A reply after the sound has stopped still gives 0.
            send("success", local(SmartConfigConstant.UDPRecvPort));
            Host.waitFor(3000, () -> !results.messages.isEmpty());
            assertEquals("[0]", results.messages.toString());
            // Broadcasting must end on the success alone, before stopSmartConfig runs.
            assertBroadcastEnded(device);
            // Called only after the checks, so they see only the state left by the success.
            host.exec("ICareSmartConfigPlugin", "stopSmartConfig", "[]");
        }
    }

    @Test
    public void icareTimeoutEndsTheSound() throws Exception {
        // With a 1 s iCare window and nothing answering, the result is 2 and the sound must stop
        // as well.
        SmartConfigConstant.ICARE_SMART_CFG_TIMEOUT = 1000;
        List<byte[]> written = new CopyOnWriteArrayList<>();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.add(data));
        Host.Results results = host.exec("ICareSmartConfigPlugin", "smartConfig", ARGS);
        Host.waitFor(3000, () -> !results.messages.isEmpty());
        assertEquals("[2]", results.messages.toString());
        assertSoundEnded(written);
    }
}
