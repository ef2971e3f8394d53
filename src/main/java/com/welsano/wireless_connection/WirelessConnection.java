package com.welsano.wireless_connection;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.welsano.SMBLBluetoothDevice;
import com.welsano.WELSANO;
import com.welsano.WirelessSensorMessage;
import com.welsano.data.ScSensorInfo;
import com.welsano.enums.SENSOR_ID_CODE;

import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 무선센서 1개와의 연결 (BLE 또는 Classic).
 * 받은 바이트는 listener(WirelessDevice) 로 넘기고, 측정/스냅샷 패킷의 값(9byte payload)을 센서값으로 바꾼다.
 */
public abstract class WirelessConnection {
    private static final String TAG = "WirelessConnection";

    public interface WirelessConnectionListener {
        void onConnectStateChanged(int bufferIndex, SMBLBluetoothDevice.ConnectState state);
        void onReceivedData(int bufferIndex, byte[] buffer, int length);
        void onConnected(int bufferIndex);
        void onDisconnected(int bufferIndex);
    }

    public Queue<ByteBuffer> SensorDataQueue = new LinkedBlockingQueue<ByteBuffer>(); // 측정 패킷 값 (ACK_MEASURE)
    public int unitCount = 1;                   // 센서의 단위 개수 = 패킷 1개의 값 개수
    public boolean issensor_realtime = false;   // 이벤트형 센서(포토게이트, 낙하카운터) 는 받은 시각이 측정시간
    public double[] mSensorDoubleValue = new double[16];
    public int mRemainedIgnoreDataCount = 0;
    public WirelessSensorMessage.WirelessSensorMessageRecvParser mWirelessParser = new WirelessSensorMessage.WirelessSensorMessageRecvParser(4096);

    protected final BluetoothDevice mDevice;
    protected final int mIndex;
    protected final WirelessConnectionListener mListener;

    private SENSOR_ID_CODE mSensorIDCode = SENSOR_ID_CODE.SC_UNKNOWN;
    private int mPhotogateMode, mPhotogateOffset, mPhotogateShutter;

    protected WirelessConnection(BluetoothDevice device, int index, WirelessConnectionListener listener) {
        mDevice = device;
        mIndex = index;
        mListener = listener;
    }

    public abstract void connect();
    public abstract void disconnect();
    public abstract int write(byte[] buffer, int offset, int count);
    public abstract String getWirelessConnectionType();

    public String getDevicename() {
        return mDevice.getName();
    }

    public String getDeviceAddress() {
        return mDevice.getAddress();
    }

    public SENSOR_ID_CODE GetSensorIDCODE() {
        return mSensorIDCode;
    }

    // 스냅샷 패킷 안에서 이 센서 값의 번호 (연결 하나에 센서 하나: 0)
    public int GetSensorIndex() {
        return 0;
    }

    public void SetSensorConnect(SENSOR_ID_CODE code) {
        mSensorIDCode = code;
        issensor_realtime = (code == SENSOR_ID_CODE.WIRELESS_PHOTOGATE_120 || code == SENSOR_ID_CODE.WIRELESS_DROPCOUNT_130);
        unitCount = 1;
        if (WELSANO.SMBLSensorInfos != null) {
            ScSensorInfo info = WELSANO.SMBLSensorInfos.findSensorInfoBySensorID(code);
            if (info != null) {
                unitCount = info.BasicInfo.UnitList.size();
            }
        }
        Log.d(TAG, mIndex + " SetSensorConnect " + code + " unitCount=" + unitCount);
    }

    public void SetSensorDisConnect() {
        mSensorIDCode = SENSOR_ID_CODE.SC_UNKNOWN;
        SensorDataQueue.clear();
    }

    public void setPhotogaetmode(int mode, int offset, int shutter) {
        mPhotogateMode = mode;
        mPhotogateOffset = offset;
        mPhotogateShutter = shutter;
    }

    /**
     * 패킷 payload 의 현재 위치부터 단위별 값(int32 LE)을 읽어 mSensorDoubleValue 에 넣는다.
     * @return 읽은 값의 개수
     */
    public int getSensorValuesfrombuffer(ByteBuffer bb) {
        int count = 0;
        while (count < unitCount && bb.remaining() >= 4) {
            mSensorDoubleValue[count++] = bb.getInt();
        }
        return count;
    }

    /** 큐의 측정 패킷 1개를 values[offset..] 에, 시각 time_sec 으로 넣는다 (이벤트형 센서용). */
    public void getSensorValuesfrombufferdouble(double[] values, int offset, double[] times, double time_sec) {
        ByteBuffer bb = SensorDataQueue.poll();
        if (bb == null) {
            return;
        }
        int count = getSensorValuesfrombuffer(bb);
        for (int i = 0; i < count; i++) {
            values[offset + i] = mSensorDoubleValue[i];
            times[offset + i] = time_sec;
        }
    }

    /**
     * 큐의 측정 패킷 count 개를 values[offset..] 에 넣는다. 시각은 start_sec 부터 interval_sec 간격.
     * @return 꺼낸 패킷(샘플) 개수
     */
    public int getSensorValuesBatch(double[] values, int offset, double[] times, double start_sec, double interval_sec, int count) {
        int samples = 0;
        for (; samples < count; samples++) {
            ByteBuffer bb = SensorDataQueue.poll();
            if (bb == null) {
                break;
            }
            int n = getSensorValuesfrombuffer(bb);
            for (int i = 0; i < unitCount; i++) {
                int index = offset + samples * unitCount + i;
                values[index] = i < n ? mSensorDoubleValue[i] : 0;
                times[index] = start_sec + samples * interval_sec;
            }
        }
        return samples;
    }
}
