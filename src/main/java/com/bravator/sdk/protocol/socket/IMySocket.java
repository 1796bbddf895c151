package com.bravator.sdk.protocol.socket;

import java.io.IOException;

public interface IMySocket {
    /** Sends the whole buffer as one packet. */
    void send(byte[] data) throws IOException;

    /** Fills the buffer from the next packet; returns its length, or 0 when none came in time. */
    int recv(byte[] buffer) throws IOException;
}
