/*
 * Builds the engine's IMySocket for the "udp" type only: one DatagramSocket with a 2500 ms receive
 * timeout that sends each buffer as one datagram to the given address and port.
 */
package com.bravator.sdk.protocol.socket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

public final class WQSocketFactory {
    /** How long recv waits for a packet, shorter than the engine's 2.9 s wait for a sync reply. */
    static final int RECV_TIMEOUT = 2500;

    public static IMySocket getSocket(String type, final InetAddress address, final int port) throws IOException {
        if (!"udp".equals(type)) {
            throw new IOException("unsupported socket type " + type);
        }
        final DatagramSocket socket = new DatagramSocket();
        // Without this timeout, receive would block with no end and recv could never report 0 for
        // "none came in time".
        socket.setSoTimeout(RECV_TIMEOUT);
        return new IMySocket() {
            public void send(byte[] data) throws IOException {
                socket.send(new DatagramPacket(data, data.length, address, port));
            }

            public int recv(byte[] buffer) throws IOException {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    return 0;
                }
                // The datagram's length, not the buffer's; bytes past it keep their old contents,
                // and a datagram longer than the buffer is cut to fit.
                return packet.getLength();
            }
        };
    }
}
