package com.bravator.sdk.protocol;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bravator.sdk.protocol.socket.IMySocket;
import com.bravator.sdk.protocol.socket.WQSocketFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.util.TimerTask;

public class WQSDKEngineThread extends Thread {
	WQHandler handler;
	IMySocket socket;
	Handler sendHandler,recvHandler;
	byte[] recvBuffer = new byte[65535];
    byte[] syncLock = new byte[0];
    boolean isRunning;
    TimerTask retryTask;
    Message lastMessage;
    int retryCount;

    static {
        // built but never read
        byte[] altPingPattern = new byte[] {0x3B, 0x29, 39, 0x13};
        byte[] altPongPattern = new byte[] {(byte)0xd2,0x15,0x3f,(byte)0xa8};
    }

    private final static byte[] ackPattern = new byte[] {
            (byte) 0xC0, (byte) 0xA8, 0x01, (byte) 0x83 };
    private final static byte[] pingPattern = new byte[] {0x3B, 0x29, 39, 0x5D};
    private final static byte[] pongPattern = new byte[]{(byte)0xd2,0x15,0x3f,(byte)0xb3};

    public WQSDKEngineThread(WQHandler handler) throws IOException {
        this.handler = handler;
        this.isRunning = false;
        this.retryCount = 0;
        this.connectSocket();
        WQRecvThread t = new WQRecvThread(this);
        t.start();
    }
    public void initialState()
    {
        this.handler.iTryTimes=0;
    }

	@Override
	public void run() {
		Looper.prepare();
		sendHandler = new SendHandler(this);
        this.handler.setSendHandler(this.sendHandler);
		Looper.loop();
	}

    final void connectSocket() throws IOException {
        socket = WQSocketFactory.getSocket("udp",
                InetAddress.getByName("adwaken.cn"), 23925);
    }

    public static class WQRecvThread extends Thread {
        WQSDKEngineThread engine;
        public WQRecvThread(WQSDKEngineThread engine)
        {
            super();
            this.engine = engine;
        }
        public void run() {
            Looper.prepare();
            engine.recvHandler = new RecvHandler(this);
            Looper.loop();
        }
    }
}
