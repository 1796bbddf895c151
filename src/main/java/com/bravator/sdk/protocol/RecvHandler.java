package com.bravator.sdk.protocol;

import android.os.Handler;
import android.os.Message;

import com.bravator.sdk.protocol.cmd.WQGlobal;
import com.bravator.sdk.protocol.cmd.WQGlobal.WQ_NET_CMD_CODE;
import com.bravator.sdk.protocol.cmd.WQGlobal.WQ_NET_COMM_TYPE;

// handles receiving packets from the server
final  class RecvHandler extends Handler {

    private WQSDKEngineThread.WQRecvThread recvThread;
    RecvHandler(WQSDKEngineThread.WQRecvThread thread)
    {
        super();
        this.recvThread = thread;
    }
    public final void handleMessage(Message msg) {
        try {
            WQGlobal.setBytesZero(this.recvThread.engine.recvBuffer);
            if (this.recvThread.engine.socket != null) {
                this.recvThread.engine.socket.recv(this.recvThread.engine.recvBuffer);
            }
            if (msg.what == WQ_NET_COMM_TYPE.enum_SEND_ASYNC.getValue()) {
                byte[] sendBuf = this.recvThread.engine.handler.RP_CMD(this.recvThread.engine.recvBuffer);
                if (sendBuf != null
                        && sendBuf[1] != WQ_NET_CMD_CODE.enum_UNKNOW
                        .getValue()) {
                    Message message = this.recvThread.engine.sendHandler
                            .obtainMessage();
                    message.obj = sendBuf;
                    message.what = msg.what;
                    this.recvThread.engine.sendHandler.sendMessage(message);
                }
            } else if (msg.what == WQ_NET_COMM_TYPE.enum_SEND_SYNC.getValue()) {
                synchronized (this.recvThread.engine.syncLock) {
                    this.recvThread.engine.syncLock.notify();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
