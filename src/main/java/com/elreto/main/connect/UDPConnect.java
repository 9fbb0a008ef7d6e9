/*
 * Carries a configuration plugin's UDP traffic. Call init for the ports and setTimeout for the
 * receive window before recvData. recvData binds the receive port, and a background thread posts
 * each datagram's trimmed UTF-8 text to the handler until the window ends or the socket is closed.
 * The receive socket is shared by recvData and stopUDPEvent, both synchronized, and a new recvData
 * closes the previous one first. sendData opens its own short-lived socket for each datagram.
 */
package com.elreto.main.connect;

import android.os.Handler;
import android.os.Message;

import com.elreto.main.constant.SmartConfigConstant.SmartConfigType;
import com.elreto.main.log.SmartLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * UDP link of the configuration plugins: sends text datagrams to a device and hands each one that
 * comes back to the plugin's handler as Message.obj.
 */
public class UDPConnect {
    private static final String TAG = "UDPConnect";

    /**
     * mType only labels log lines.
     */
    private final SmartConfigType mType;
    private final Handler mHandler;
    /**
     * The ports and timeout stay 0 until init and setTimeout run, and recvData and sendData use
     * whatever values are stored when they are called.
     */
    private int mSendPort;
    private int mRecvPort;
    private int mTimeout;
    /**
     * The socket of the current receive, or null when none has started or after stopUDPEvent.
     */
    private DatagramSocket mRecvSocket;

    public UDPConnect(SmartConfigType type, Handler handler) {
        mType = type;
        mHandler = handler;
    }

    public void init(int sendPort, int recvPort) {
        mSendPort = sendPort;
        mRecvPort = recvPort;
    }

    /**
     * How long, in milliseconds, the next recvData receives.
     */
    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }

    /**
     * Binds the receive port and receives in a thread until stopUDPEvent or the timeout.
     */
    public synchronized void recvData() {
        // Closing an earlier socket makes its thread's receive throw and end, so this object keeps
        // at most one receive open.
        stopUDPEvent();
        final DatagramSocket socket;
        try {
            // The socket is created unbound because SO_REUSEADDR must be set before bind to take
            // effect.
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(mRecvPort));
        } catch (IOException e) {
            SmartLog.loge(TAG, mType + " cannot receive on " + mRecvPort + ": " + e);
            // When the bind fails, the error is only logged, no thread starts and the handler gets
            // nothing.
            return;
        }
        mRecvSocket = socket;
        // The deadline is fixed once, so mTimeout limits the whole window, not each datagram. For
        // example, a 5000 ms timeout set at time t stops receiving at t+5000 however many packets
        // arrive. With 0 or a negative value, the loop never runs and the socket is closed at
        // once.
        final long deadline = System.currentTimeMillis() + mTimeout;
        new Thread(new Runnable() {
            public void run() {
                // The buffer is reused for every packet, and a datagram longer than 1024 bytes is
                // cut to 1024.
                byte[] buffer = new byte[1024];
                try {
                    for (long left; (left = deadline - System.currentTimeMillis()) > 0; ) {
                        // Each receive waits only for the time left in the window. left is above
                        // zero inside the loop, so the endless wait that 0 would mean never
                        // happens unless the cast overflows.
                        socket.setSoTimeout((int) left);
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        socket.receive(packet);
                        // Only the received length is decoded, so bytes left in the buffer by a
                        // longer earlier datagram are not read.
                        String info = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                        // The message has what 0 and trimmed text, so a datagram "success\n"
                        // arrives as "success".
                        mHandler.sendMessage(mHandler.obtainMessage(0, info.trim()));
                    }
                } catch (SocketTimeoutException e) {
                    // This catch must come before the IOException catch, which it extends, and it
                    // means the window ran out during a receive.
                    SmartLog.logi(TAG, mType + " receive timed out");
                } catch (IOException e) {
                    // This is reached when stopUDPEvent or a newer recvData closed the socket, or
                    // on any other I/O failure.
                    SmartLog.logi(TAG, mType + " receive stopped");
                } finally {
                    // Closing an already closed socket does nothing, so this is harmless after
                    // stopUDPEvent.
                    socket.close();
                }
            }
        }).start();
    }

    /**
     * Sends one datagram to address:sendPort; a broadcast address is allowed.
     */
    public void sendData(String address, String text) {
        // Each call uses a fresh socket with a port chosen by the system, and try-with-resources
        // closes it even when sending fails.
        try (DatagramSocket socket = new DatagramSocket()) {
            // This is required for sending to a broadcast address and makes no difference to a
            // unicast one.
            socket.setBroadcast(true);
            byte[] data = text.getBytes(StandardCharsets.UTF_8);
            // getByName also resolves host names. An unknown host throws an IOException subclass,
            // which is only logged.
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(address), mSendPort));
        } catch (IOException e) {
            SmartLog.loge(TAG, mType + " cannot send to " + address + ": " + e);
        }
    }

    /**
     * Ends receiving and frees the receive port.
     */
    public synchronized void stopUDPEvent() {
        // Does nothing when no receive was started or it was already stopped.
        if (mRecvSocket != null) {
            mRecvSocket.close();
            mRecvSocket = null;
        }
    }
}
