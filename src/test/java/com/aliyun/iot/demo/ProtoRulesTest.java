/*
 * Checks the device protocol end to end against a simulated battery. Frames come from
 * CreateCtrDataHelper and go out through DemoApplication.StartSendDataByIotIdTimeOutByCtrType, or
 * are fed straight to FirstDataAnalysisHelper. Replies land in the DeviceWorkInfo kept for that
 * device and come back as intents whose action is the command code. setUp resets cloud and
 * Bluetooth state and registers one receiver that records every such intent in order. Each test
 * then lets time pass with idle and asserts on the recorded intents, the parsed values, resending
 * and time-outs.
 */
package com.aliyun.iot.demo;

import static com.aliyun.iot.demo.AppFlows.idle;
import static com.aliyun.iot.demo.AppFlows.resetBluetooth;
import static com.aliyun.iot.demo.AppFlows.resetCloud;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.aliyun.iot.ilop.demo.DemoApplication;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ObreDex.data.CreateCtrDataHelper;
import ObreDex.data.DeviceWorkInfo;
import ObreDex.data.FirstDataAnalysisHelper;
import ObreDex.data.JiBenDataInfo;
import alterio.bleTool.ClientManager;
import standin.SimulatedBms;

/** Device frames, their parsing into DeviceWorkInfo and broadcasts, resending and time-outs. */
@RunWith(RobolectricTestRunner.class)
public class ProtoRulesTest {
    /**
     * Intents in arrival order; tests index into it, so each index means the n-th broadcast since
     * setUp.
     */
    private final List<Intent> received = new ArrayList<>();
    private DemoApplication app;
    private SimulatedBms bms;

    @Before
    public void setUp() throws Exception {
        // Cleared before each test so a connection or cloud state from an earlier test cannot
        // answer or time out here.
        resetCloud();
        resetBluetooth();
        app = DemoApplication.getInstance();
        // Its mac identifies it over Bluetooth and its iotId over the cloud; both are compared
        // with the strIotID extra.
        bms = SimulatedBms.find("BMS-SIM-01");
        // Actions are the command codes the tests send: 0A01 basic data, 0000 a register range,
        // 0F0F the error case.
        IntentFilter filter = new IntentFilter("0A01");
        filter.addAction("0000");
        filter.addAction("0F0F");
        // The receiver only appends; assertions read the list after idle has let delivery happen.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * The checksum is the byte sum of everything between 7E and itself, written as four hex
     * digits.
     */
    @Test
    public void framesCarryLengthAndChecksum() {
        // 7E | 00 00 | 03 read | 0A01 | 0002 bytes | 0101 | sum 0012 | 0D
        assertEquals("7E0000030A01000201010012" + "0D", CreateCtrDataHelper.getReadDataByLocNumber(0, 0, "0A01", "0101"));
        // Same layout with function byte 06 for a write: 00+00+06+00+04+00+02+01+41 = 6+4+2+1+65 =
        // 78 = 0x4E.
        assertEquals("7E000006000400020141004E" + "0D", CreateCtrDataHelper.getWriteDataByLocNumber(0, 0, "0004", "0141"));
    }

    @Test
    public void batteryRepliesOverBluetoothAreParsedAndBroadcast() {
        // Connect first so the very first write succeeds and no resend is needed.
        connect();
        send(CreateCtrDataHelper.getReadDataByLocNumber(0, 0, "0A01", "0101"));
        assertEquals(1, received.size());
        // Over Bluetooth the broadcast names the device by its mac.
        assertEquals(bms.mac, received.get(0).getStringExtra("strIotID"));
        assertTrue(received.get(0).getBooleanExtra("blState", false));
        JiBenDataInfo jiben = device().getJiben_data_HashMap().get("00");
        assertEquals(75, jiben.iSOC);
        // A negative current shows the parser reads this field as a signed value.
        assertEquals(-1250, jiben.iDianLiu);
        assertEquals(7, jiben.iZuiGaoDianYaDizhi);
        assertEquals(3318, jiben.iZuiGaoDianYa);
        assertEquals(2975, jiben.iHuanJingWenDu);

        // register read: every register of the range lands in the map under its 4-hex address
        send(CreateCtrDataHelper.getReadDataByLocNumber(0, 0, "0000", "0000004B"));
        Intent registers = received.get(1);
        assertEquals("0000", registers.getStringExtra("strStartHexCmdAddress"));
        // Data 0000004B asks for 0x4B = 75 registers from 0000, so the last address is 0000 + 75 −
        // 1 = 004A.
        assertEquals("004A", registers.getStringExtra("strEndHexCmdAddress"));
        // False marks the reply to a read, not to a write.
        assertFalse(registers.getBooleanExtra("blSetCmd", true));
        assertEquals(75, device().getBatchParameterHashMap().size());
        // Register values are kept as hex text, not converted to numbers.
        assertEquals("1680", device().getBatchParameterHashMap().get("0012"));
    }

    @Test
    public void splitCorruptAndErrorFrames() {
        // request answers directly without Bluetooth, so the frames can be cut up before parsing.
        String reply = bms.request(CreateCtrDataHelper.getReadDataByLocNumber(0, 0, "0A01", "0101")).get(0);
        // The first 40 characters alone are not a whole frame: nothing may be broadcast until the
        // rest arrives for the same mac.
        FirstDataAnalysisHelper.getInstance().analysisReceiveData(bms.mac, reply.substring(0, 40));
        idle(10);
        assertTrue(received.isEmpty());
        FirstDataAnalysisHelper.getInstance().analysisReceiveData(bms.mac, reply.substring(40));
        idle(10);
        assertEquals(1, received.size());

        // One hex digit flips (0 becomes 1, anything else becomes 0), so the checksum no longer
        // matches; followed by a good frame, exactly one more broadcast shows the bad frame is
        // dropped and the next still found.
        String corrupt = reply.substring(0, 30) + (reply.charAt(30) == '0' ? '1' : '0') + reply.substring(31);
        FirstDataAnalysisHelper.getInstance().analysisReceiveData(bms.mac, corrupt + reply);
        idle(10);
        assertEquals(2, received.size());

        // An empty data field to 0F0F makes the simulated battery reply with an error frame.
        String error = bms.request(CreateCtrDataHelper.getReadDataByLocNumber(0, 0, "0F0F", "")).get(0);
        FirstDataAnalysisHelper.getInstance().analysisReceiveData(bms.mac, error);
        idle(10);
        assertFalse(received.get(2).getBooleanExtra("blState", true));
        // The message is proto_shebeicuowu formatted with the error code 01 from the reply.
        assertEquals(app.getString(R.string.proto_shebeicuowu, "01"), received.get(2).getStringExtra("strMessage"));
    }

    @Test
    public void frameIsResentUntilAnsweredOrStopSend() {
        String frame = CreateCtrDataHelper.getReadDataByLocNumber(0, 0, "0A01", "0101");
        send(frame); // not connected yet: the first write fails
        connect();
        assertTrue(received.isEmpty());
        // After one resend interval the frame goes out again, now over the open link, and is
        // answered.
        idle(DemoApplication.RESEND_INTERVAL);
        assertEquals(1, received.size());
        idle(DemoApplication.SEND_TIMEOUT * 2); // the answer ended resending and time-out
        assertEquals(1, received.size());

        // Dropping the last four characters removes 12 and 0D, so the checksum becomes 00FF
        // instead of 0012 and the battery ignores the frame.
        send(frame.substring(0, frame.length() - 4) + "FF0D"); // never answered
        // stopSend cancels both resending and the time-out, so no failure broadcast follows.
        app.stopSend();
        idle(DemoApplication.SEND_TIMEOUT * 2);
        assertEquals(1, received.size());
    }

    @Test
    public void timeOutBroadcastsTheFailureOfThatCode() throws Exception {
        connect();
        String frame = CreateCtrDataHelper.getReadDataByLocNumber(0, 0, "0A01", "0101");
        send(frame.substring(0, frame.length() - 4) + "FF0D"); // bad checksum: the battery never answers
        // 200 ms short of the time-out nothing has been reported; the next 200 ms reach it.
        idle(DemoApplication.SEND_TIMEOUT - 200);
        assertTrue(received.isEmpty());
        idle(200);
        assertEquals(1, received.size());
        assertEquals(bms.mac, received.get(0).getStringExtra("strIotID"));
        assertFalse(received.get(0).getBooleanExtra("blState", true));
        assertEquals(app.getString(R.string.proto_chaoshi), received.get(0).getStringExtra("strMessage"));

        // over the cloud the cloud's own error is reported (here: not signed in)
        app.StartSendDataByIotIdTimeOutByCtrType(bms.iotId, frame, false, true);
        idle(10);
        // Real time must pass for the cloud's answer, which comes on its worker thread; idle alone
        // does not wait for it.
        Thread.sleep(300);
        idle(DemoApplication.SEND_TIMEOUT);
        assertEquals(2, received.size());
        assertEquals(bms.iotId, received.get(1).getStringExtra("strIotID"));
        // The cloud's error text is passed through unchanged.
        assertEquals("request auth error.", received.get(1).getStringExtra("strMessage"));
    }

    private void connect() {
        // Default options; the callback is empty because the tests judge the link only by whether
        // later writes get answers.
        ClientManager.getClient().connect(bms.mac, new BleConnectOptions.Builder().build(), (code, data) -> { });
        idle(10);
    }

    /**
     * Always over Bluetooth to the mac, then idle so the reply is parsed and broadcast before the
     * caller asserts.
     */
    private void send(String frame) {
        app.StartSendDataByIotIdTimeOutByCtrType(bms.mac, frame, true, true);
        idle(10);
    }

    private DeviceWorkInfo device() {
        // Bluetooth state is looked up by mac, the same key the replies were stored under.
        return FirstDataAnalysisHelper.getInstance().getDeviceStateByDevID(bms.mac);
    }
}
