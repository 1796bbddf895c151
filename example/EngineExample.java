/*
 * The UDP command engine's example (README): starts WQSDKEngineThread with a WQHandler, asks the command
 * server for a command once sync and once async, and prints the replies. The engine's threads run on
 * Android Loopers, so Robolectric hosts it here as it would a device.
 */

import com.bravator.sdk.protocol.WQHandler;
import com.bravator.sdk.protocol.WQSDKEngineThread;
import com.bravator.sdk.protocol.cmd.WQGlobal;
import com.bravator.sdk.protocol.cmd.WQGlobal.WQ_NET_CMD_CODE;
import com.bravator.sdk.protocol.cmd.WQGlobal.WQ_NET_COMM_TYPE;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EngineExample {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(EngineExample.class).wasSuccessful() ? 0 : 1);
    }

    static String describe(byte[] packet) {
        return packet == null ? "no reply" : "code " + packet[1] + " payload '"
                + new String(WQHandler.payloadOf(packet), StandardCharsets.UTF_8) + "'";
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        WQHandler handler = new WQHandler() {
            @Override
            public byte[] RP_CMD(byte[] received) {
                byte[] answer = super.RP_CMD(received);
                if (!WQGlobal.isZeroByte(received))
                    System.out.println("async: received " + describe(received) + ", answered " + describe(answer));
                return answer;
            }
        };
        WQSDKEngineThread engine = new WQSDKEngineThread(handler);
        engine.start();
        byte[] request = WQHandler.pack(WQ_NET_CMD_CODE.enum_GET_CMD, "hello".getBytes(StandardCharsets.UTF_8));
        System.out.println("sync: sending GET_CMD");
        System.out.println("sync: reply " + describe(handler.send(request, WQ_NET_COMM_TYPE.enum_SEND_SYNC)));
        System.out.println("async: sending GET_CMD");
        handler.send(request, WQ_NET_COMM_TYPE.enum_SEND_ASYNC);
        Thread.sleep(14000);
    }
}
