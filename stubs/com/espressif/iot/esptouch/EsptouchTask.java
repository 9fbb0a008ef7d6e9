// Small working replacement for Espressif's Esptouch library, which is not served. It sends the
// credentials as plain text ("ssid\nbssid\npassword") in UDP datagrams to TARGET_ADDRESS:TARGET_PORT
// and reads the devices' answers, each the device's BSSID, on LISTEN_PORT, until the expected
// number of devices answered, it is interrupted or TIMEOUT runs out.
package com.espressif.iot.esptouch;

import android.content.Context;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class EsptouchTask implements IEsptouchTask {
    /** Settings of this replacement: where the credentials go, where answers come in, how long. */
    public static String TARGET_ADDRESS = "255.255.255.255";
    public static int TARGET_PORT = 7001;
    public static int LISTEN_PORT = 18266;
    public static int TIMEOUT = 58000;
    private static final int SEND_INTERVAL = 500;

    private final byte[] payload;
    private boolean broadcast = true;
    private IEsptouchListener listener;
    private volatile boolean interrupted;
    private volatile DatagramSocket socket;

    public EsptouchTask(String ssid, String bssid, String password, Context context) {
        // Here the credentials go out as one readable UTF-8 datagram; the Espressif library
        // instead encodes them in the lengths of many UDP packets, so a real device would not
        // understand this payload.
        payload = (ssid + "\n" + bssid + "\n" + password).getBytes(StandardCharsets.UTF_8);
    }

    public void setPackageBroadcast(boolean broadcast) {
        this.broadcast = broadcast;
    }

    public void setEsptouchListener(IEsptouchListener listener) {
        this.listener = listener;
    }

    public List<IEsptouchResult> executeForResults(int expectTaskResultCount) {
        List<IEsptouchResult> results = new ArrayList<>();
        long deadline = System.currentTimeMillis() + TIMEOUT;
        try (DatagramSocket s = new DatagramSocket(null)) {
            s.setReuseAddress(true);
            s.bind(new InetSocketAddress(LISTEN_PORT));
            s.setBroadcast(broadcast);
            socket = s;
            InetAddress target = InetAddress.getByName(TARGET_ADDRESS);
            byte[] buffer = new byte[256];
            while (!interrupted && results.size() < expectTaskResultCount
                    && System.currentTimeMillis() < deadline) {
                s.send(new DatagramPacket(payload, payload.length, target, TARGET_PORT));
                s.setSoTimeout(SEND_INTERVAL);
                try {
                    DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                    s.receive(answer);
                    String bssid = new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8).trim();
                    Result result = new Result(true, false, bssid, answer.getAddress());
                    results.add(result);
                    if (listener != null) {
                        listener.onEsptouchResultAdded(result);
                    }
                } catch (SocketTimeoutException e) {
                    // nobody answered yet: send again
                }
            }
        } catch (IOException e) {
            // interrupt closes the socket
        }
        if (results.isEmpty()) {
            results.add(new Result(false, interrupted, null, null));
        }
        return results;
    }

    public void interrupt() {
        interrupted = true;
        DatagramSocket s = socket;
        if (s != null) {
            s.close();
        }
    }

    private static class Result implements IEsptouchResult {
        private final boolean suc;
        private final boolean cancelled;
        private final String bssid;
        private final InetAddress address;

        Result(boolean suc, boolean cancelled, String bssid, InetAddress address) {
            this.suc = suc;
            this.cancelled = cancelled;
            this.bssid = bssid;
            this.address = address;
        }

        public boolean isSuc() {
            return suc;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public String getBssid() {
            return bssid;
        }

        public InetAddress getInetAddress() {
            return address;
        }
    }
}
