package com.bravator.sdk.protocol.cmd;

import java.util.Arrays;

public final class WQGlobal {

    public static void setBytesZero(byte[] buffer) {
        Arrays.fill(buffer, (byte) 0);
    }

    public static boolean isZeroByte(byte[] buffer) {
        for (byte b : buffer) {
            if (b != 0) {
                return false;
            }
        }
        return true;
    }
}
