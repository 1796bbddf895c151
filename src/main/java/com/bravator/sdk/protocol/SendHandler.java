package com.bravator.sdk.protocol;

import android.os.Handler;
import android.os.Message;

import com.bravator.sdk.protocol.cmd.WQGlobal;
import com.bravator.sdk.protocol.cmd.WQGlobal.WQ_NET_COMM_TYPE;

import java.util.Timer;

final class SendHandler extends Handler {
    private WQSDKEngineThread engine;
    SendHandler(WQSDKEngineThread engine)
    {
        super();
        this.engine = engine;
    }

    public final void handleMessage(Message msg) {
        try {
            final byte[] sendBuffer = (byte[]) msg.obj;
            if (this.engine.socket != null) {
                this.engine.socket.send(sendBuffer);
            }
            if (msg.what != WQ_NET_COMM_TYPE.enum_SEND_NO_RECV.getValue()) {
                if (msg.what == WQ_NET_COMM_TYPE.enum_SEND_ASYNC.getValue()) {
                    this.engine.lastMessage = new Message();
                    this.engine.lastMessage.copyFrom(msg);
                    if (this.engine.recvHandler != null) {
                        this.engine.handler.cancelRetryTimer();
                        this.engine.handler.m_RetryTimer = new Timer();
                        this.engine.handler.m_TimerCount ++;
                        this.engine.retryCount++;
                        this.engine.retryTask = new RetryTask(this.engine);
                        this.engine.handler.m_RetryTimer.schedule(this.engine.retryTask ,3000);
                        Message message = this.engine.recvHandler
                                .obtainMessage();
                        message.what = msg.what;
                        this.engine.recvHandler.sendMessage(message);
                    }
                } else if (msg.what == WQ_NET_COMM_TYPE.enum_SEND_SYNC.getValue()) {
                    this.engine.lastMessage = new Message();
                    this.engine.lastMessage.copyFrom(msg);
                    if (this.engine.recvHandler != null) {
                        this.engine.handler.cancelRetryTimer();
                        this.engine.handler.m_RetryTimer = new Timer();
                        this.engine.handler.m_TimerCount ++;
                        this.engine.retryTask = new RetryTask(this.engine);
                        this.engine.handler.m_RetryTimer.schedule(this.engine.retryTask ,3000);
                        synchronized (WQHandler.lock) {
                            synchronized (this.engine.syncLock) {
                                try {
                                    Message message = this.engine.recvHandler
                                            .obtainMessage();
                                    message.what = msg.what;
                                    this.engine.recvHandler.sendMessage(message);
                                    this.engine.syncLock.wait(2900);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (!WQGlobal.isZeroByte(this.engine.recvBuffer)) {
                                this.engine.handler
                                        .setRecvBuf(this.engine.recvBuffer
                                                .clone());
                                WQHandler.lock.notify();
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
