/*
 * Timer task that re-sends the engine's last message while the handler's try count is below
 * MAX_TRY_TIMES; with the limit of 3, runs one to three each re-send and the fourth cancels the
 * timer and resets the engine.
 */
package com.bravator.sdk.protocol;

import android.os.Message;
import android.util.Log;

import java.util.TimerTask;

/**
 * Sends the engine's last packet again when no answer came in time, up to WQHandler.MAX_TRY_TIMES.
 */
final class RetryTask extends TimerTask {
    private final WQSDKEngineThread engine;

    RetryTask(WQSDKEngineThread engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        if (engine.handler.iTryTimes >= WQHandler.MAX_TRY_TIMES) {
            Log.d("WQSDKEngine", "no answer after " + WQHandler.MAX_TRY_TIMES + " re-sends, gave up");
            engine.handler.cancelRetryTimer();
            engine.initialState();
            return;
        }
        engine.handler.iTryTimes++;
        Log.d("WQSDKEngine", "no answer, re-send " + engine.handler.iTryTimes);
        Message message = new Message();
        // A new Message is copied from lastMessage because one already queued through a Handler
        // can't be sent again.
        message.copyFrom(engine.lastMessage);
        engine.sendHandler.sendMessage(message);
    }
}
