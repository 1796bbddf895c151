package com.bravator.sdk.protocol;

import android.os.Looper;

public class WQSDKEngineThread$WQRecvThread extends Thread {
    WQSDKEngineThread engine;
    public WQSDKEngineThread$WQRecvThread(WQSDKEngineThread engine)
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
