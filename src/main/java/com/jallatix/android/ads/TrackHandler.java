/*
 * Runs tracking requests for an adapter on the thread that owns this handler. A what of 1 carries
 * a record index and URL in a Bundle; a what of 2 carries the URL in msg.obj.
 */
package com.jallatix.android.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jallatix.android.ads.msg.JallaTixUtility;

class TrackHandler extends Handler{
    final TrackThread thread;
    
    TrackHandler(TrackThread thread){
        // The no-argument Handler constructor binds to the Looper of the thread that creates it,
        // so messages are handled on that thread.
        super();
        this.thread = thread;
    }
    /**
     * If track msg is coming,it will be handled
     */
    @Override
    public void handleMessage(Message msg){
        switch (msg.what) {
			case 1:
                Bundle bd = msg.getData();
                int recordIndex = bd.getInt("RECORDINDEX");
                String trackUrl = bd.getString("RECORDVAVLUE");
                // Exceptions are caught and logged, so one failing URL does not stop later
                // messages on the looper.
                try {
                    this.thread.adapter.sendTrackGet(recordIndex, trackUrl);
				} catch (Exception e) {
					JallaTixUtility.DebugLog("sendTrackmsg Eroor", e.toString());
				}
				break;
			case 2:
                trackUrl = msg.obj.toString();
				try {
                    this.thread.adapter.sendTrakMsg(trackUrl);
				} catch (Exception e) {
					JallaTixUtility.DebugLog("sendTrackmsg Eroor", e.toString());
				}
				break;
            default:
				break;
				
		}
	}

}
