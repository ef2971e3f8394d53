package com.welsano;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.hardware.SensorManager;
import android.hardware.usb.UsbManager;
import android.util.Log;
import com.welsano.enums.BluetoothType;
import com.welsano.enums.ConnectionType;
import com.welsano.enums.InterfaceType;
import com.welsano.enums.SMBL_DEVICE_STATE;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class SMBLInterface
{
    public SMBLDevice InterfaceDevice = null;
    public SMBLDevice InterfaceDevice_usb = null;
    public String usb_debug_msg = "";
    private int current_interface_type;
    private int wlsensor_channel_by_detect;
    private boolean isInterfaceConnected;

    private int[] mSensorDetectFlg;
    private int[] m_SensorIOFlg_lo;
    private int[] m_SensorIOFlg_hi;
    private int[] mSensorRange;

    private WaiterThread mWaiterThread;

    private static class SyncObject
    {
        public final String mTag;
        public CommandStatus mFlag = CommandStatus.WAIT;

        public SyncObject(String tag)
        {
            mTag = tag;
        }
    }

    private enum CommandStatus
    {
        WAIT,
        OK,
        FAIL
    }

    private boolean WaitforACK(SyncObject syncObj, int timeout)
    {
        long long_timeout;
        long starttime;
        long_timeout = timeout;
        starttime = System.currentTimeMillis();

        synchronized (syncObj)
        {
            try
            {

                syncObj.wait(long_timeout);

                CommandStatus result = syncObj.mFlag;
                switch (result)
                {
                    case OK:
                        return true;
                    default:
                    case FAIL:
                        return false;
                }
            } catch (InterruptedException e)
            {
                Log.e("packet/Ack/Exception", "WaitforACK InterruptedException.........", e);
                Log.e("kbm", "WaitforACK InterruptedException.........");
                return false;
            }
        }
    }

    private boolean WaitforACK(int timeout)
    {
        synchronized (mWaitAckSyncObj)
        {
            try
            {
                mWaitAckSyncObj.wait(timeout);
                CommandStatus result = mWaitAckSyncObj.mFlag;
                switch (result)
                {
                    case OK:
                        return true;
                    default:
                    case FAIL:
                        return false;
                }
            } catch (InterruptedException e)
            {
                Log.e("packet/Ack/Exception", "WaitforACK InterruptedException.........", e);
                Log.e("kbm", "WaitforACK InterruptedException.........");
                return false;
            }
        }
    }

    private final SyncObject mWaitAckSyncObj;
    private final SyncObject mWaitAckSyncObj_FirmwareUpdate;


    /***********************************************
     * Battery Status
     ***********************************************/

    private int mBatteryFlag;

    private BatteryNotifier.BatteryState mLastBatteryState;

    // last notified values, so the notifier is only called on a change
    private int mLastBatteryRemain;

    private BatteryNotifier.BatteryState getBatteryState()
    {
        if (mBatteryFlag < 0)
            return BatteryNotifier.BatteryState.Unknown;
        else if (10000 <= mBatteryFlag)
        {
            if (100 <= getBatteryRemains())
                return BatteryNotifier.BatteryState.FullCharged;
            else
                return BatteryNotifier.BatteryState.Charge;
        } else
        {
            if (getBatteryRemains() < 15)
                return BatteryNotifier.BatteryState.LowAlert;
            else
                return BatteryNotifier.BatteryState.Discharge;
        }
    }

    private int getBatteryRemains()
    {
        if (mBatteryFlag < 0)
            return -1;
        if (100 <= (mBatteryFlag % 1000))
            return 100;
        else
            return (mBatteryFlag % 100);
    }

    private BatteryNotifier mBatteryNotifier;

    public void setBatteryNotifier(BatteryNotifier notifier)
    {
        mBatteryNotifier = notifier;
    }

    public void setBatteryFlag(int flag)
    {
        mBatteryFlag = flag;
        notifyBatteryState();
    }


    private void notifyBatteryState()
    {
        if (mBatteryNotifier != null)
        {
            BatteryNotifier.BatteryState state = getBatteryState();
            int remain = getBatteryRemains();
            if (mLastBatteryState != state || mLastBatteryRemain != remain)
            {
                mBatteryNotifier.onBatteryStatusChanged(state, remain);
                mLastBatteryState = state;
                mLastBatteryRemain = remain;
            }
        }
    }

    public boolean initDevice(Context context, int itype, int btKind, String macAddress, String btDevice
            , UsbManager usbManager, PendingIntent usbPI, SensorManager SensorManger)
    {

        if (InterfaceDevice != null)
        {
            if (InterfaceDevice_usb != null)
            {
                if (InterfaceDevice_usb != InterfaceDevice)
                {
                    InterfaceDevice.setDisconnect();
                    InterfaceDevice.closeDevice();
                    InterfaceDevice = null;
                }
            } else
            {
                InterfaceDevice.setDisconnect();
                InterfaceDevice.closeDevice();
                InterfaceDevice = null;
            }
        }

        isInterfaceConnected = false;

        switch (itype)
        {
            case 3: // Bluetooth
                switch (BluetoothType.values()[btKind])
                {
                    case WIRELESS_SENSOR:
                        InterfaceDevice = new WirelessDevice(context, this, macAddress, btKind, btDevice);
                        break;
                    case SENSORBOX:
                        InterfaceDevice = new SmartLinker(context, this, macAddress, btKind, btDevice);
                        break;
                    case SMARTLINKER:
                        InterfaceDevice = new SmartLinker(context, this, macAddress, btKind, btDevice);
                        break;
                    case SMARTCART:
                        InterfaceDevice = new SmartLinker(context, this, macAddress, btKind, btDevice);
                        break;
                    case KD_WEATHER:
                        InterfaceDevice = new SmartLinker(context, this, macAddress, btKind, btDevice);
                        break;
                    case MAX_CUBE_TAB_PLUS:
                    case FREELINKER2:
                        InterfaceDevice = new FreeLinker2(context, this, macAddress, btKind, btDevice);
                        break;
                    case FREELINKER:
                        InterfaceDevice = new FreeLinker(context, this, macAddress, btKind, btDevice);
                        break;
                    case NONE:
                        break;
                    default:
                        throw new IllegalArgumentException("타입이 추가되어야 합니다.");
                }
                break;
            case 1: // USB
                if (InterfaceDevice_usb == null)
                    InterfaceDevice_usb = new SMBLUSBDevice(usbManager, usbPI);
                InterfaceDevice = InterfaceDevice_usb;
                break;
            case 2: // TCP
                InterfaceDevice = new SMBLTCPDevice();
                break;
            case 4: // internal sensors
                InterfaceDevice = new SMBLInternalDevice(SensorManger, btKind);
                break;
        }

        current_interface_type = itype;

        if (InterfaceDevice == null)
            return false;

        for (int i = 0; i < 4; i++)
        {
            mSensorDetectFlg[i] = 0;
            m_SensorIOFlg_hi[i] = 0;
            m_SensorIOFlg_lo[i] = 0;
        }
        Arrays.fill(mSensorRange, 1);
        setSensorRange(0, null);

        return SMBL_DEVICE_STATE.DEVICE_CONNECTED._state == CheckInterfaceConnect();
    }

    public void closeinterface()
    {
        InterfaceDevice.closeDevice();
        oneshotmsgbuff[0] = (byte) 0x98;
        oneshotmsgbuff[1] = 0x27;
        if (mWaiterThread != null && mWaiterThread.isRun)
        {
            mWaiterThread.stopflg = false;
            mWaiterThread.isRun = false;
        }
        InterfaceDevice = null;
    }

    private byte oneshotmsgbuff[];


    public int CheckInterfaceConnect()
    {
        isInterfaceConnected = false;
        if (InterfaceDevice == null)
            return SMBL_DEVICE_STATE.DEVICE_NOT_CONNECT._state;
        else
        {

            int devstate = InterfaceDevice.connect();
            if (InterfaceDevice.getDeviceConnectType() == ConnectionType.USB && InterfaceDevice instanceof SMBLUSBDevice)
            {
                usb_debug_msg = ((SMBLUSBDevice) InterfaceDevice).debug_msg;
            }

            if (devstate == SMBL_DEVICE_STATE.DEVICE_CONNECTED._state)
            {
                if (mWaiterThread == null)
                    mWaiterThread = new WaiterThread();
                if (!mWaiterThread.isRun)
                {
                    mWaiterThread.isRun = true;
                    mWaiterThread.stopflg = true;
                    mWaiterThread.start();

                    oneshotmsgbuff[0] = (byte) 0x98;
                    oneshotmsgbuff[1] = 0x27;
                }
                isInterfaceConnected = true;
            }

            return devstate;
        }
    }

    public String getInterfaceName()
    {
        return InterfaceDevice.getDeviceType().Name;
    }

    public ConnectionType getInterfaceConnectType()
    {
        return InterfaceDevice.getDeviceConnectType();
    }

    private int FirmwareVersion;

    public String getFirmwareVersion()
    {
        int errcount;
        Log.d("kbm", "getFirmwareVer : dtype : " + InterfaceDevice.getDeviceType().toString());
        if (InterfaceDevice.getDeviceType() == InterfaceType.WIRELESSSENSOR)
        {
            WirelessDevice dev_wireless = (WirelessDevice) InterfaceDevice;
            int result = 0;
            for (int lp = 0; lp < 2; lp++)
            {
                dev_wireless.getfrimwareversionrequest(wlsensor_channel_by_detect);
                boolean _ack = WaitforACK(InterfaceDevice.getAckTimeoutMS());
                if (_ack)
                {
                    result = dev_wireless.getfrimwareversion(wlsensor_channel_by_detect);
                    Log.d("kbm", "getfrimwareversionrequest  _ack  fver= " + result);
                    if (0 < result)
                        break;
                }
            }
            dev_wireless.setDeviceType(BluetoothType.WIRELESS_SENSOR);
            return String.valueOf(result);
        }


        if (InterfaceDevice.getDeviceType() == InterfaceType.TCP || InterfaceDevice.getDeviceType() == InterfaceType.INTERNAL)
            return String.valueOf(0);

        boolean _ack = false;
        // firmware version request
        SMBLMessage FirmwareVersionRequestmessage = SMBLMessage.createMessage(0x10000027, null, 0, 0);
        for (errcount = 0; errcount < 2; errcount++)
        {
            mWaitAckSyncObj.mFlag = CommandStatus.WAIT;
            InterfaceDevice.writeBytes(FirmwareVersionRequestmessage.getByteArray(), FirmwareVersionRequestmessage.length(), null);

            _ack = WaitforACK(InterfaceDevice.getAckTimeoutMS());
            if (_ack)
            {
                Log.d("kbm", "FirmwareVer _ack= " + FirmwareVersion);
                break;
            } else
            {
                Log.e("kbm", "getFirmwareVer= WaitforACK timeout");
            }
        }

        // no answer: the device type is left as it is
        if (!_ack)
            return String.valueOf(0);

        if (InterfaceDevice.getDeviceType() == InterfaceType.WIRELESSSENSOR)
        {
            WirelessDevice dev_wireless = (WirelessDevice) InterfaceDevice;
            dev_wireless.setDeviceType(BluetoothType.WIRELESS_SENSOR);
            return String.valueOf(FirmwareVersion);
        }

        BluetoothType btType = BluetoothType.SMARTLINKER;

        // the leading digit of the reported version tells the device kind
        int BT_RealVersion = 0;
        if (700000000 < FirmwareVersion)
        {
            btType = BluetoothType.KD_WEATHER;
            BT_RealVersion = FirmwareVersion - 700000000;
        } else if (600000000 < FirmwareVersion)
        {
            btType = BluetoothType.SMARTCART;
            BT_RealVersion = FirmwareVersion - 600000000;
        } else if (500000000 < FirmwareVersion)
        {
            btType = BluetoothType.MAX_CUBE_TAB_PLUS;
            BT_RealVersion = FirmwareVersion - 500000000;
        } else if (400000000 < FirmwareVersion)
        {
            btType = BluetoothType.FREELINKER2;
            BT_RealVersion = FirmwareVersion - 400000000;
        } else if (200000000 < FirmwareVersion)
        {
            btType = BluetoothType.SENSORBOX;
            BT_RealVersion = FirmwareVersion - 200000000;
        } else
        {
            btType = BluetoothType.SMARTLINKER;
            BT_RealVersion = FirmwareVersion;
        }

        if (InterfaceDevice instanceof SMBLBluetoothDevice)
            ((SMBLBluetoothDevice) InterfaceDevice).setDeviceType(btType);
        else if (InterfaceDevice instanceof SMBLUSBDevice)
            ((SMBLUSBDevice) InterfaceDevice).setDeviceType(btType);

        if (InterfaceDevice instanceof FreeLinker)
        {
            FreeLinker FL = (FreeLinker) InterfaceDevice;
            Log.e("sjh", "getFirmwareVer : " + FL.getFirmwareVersion());
            return FL.getFirmwareVersion();
        } else
            return String.valueOf(BT_RealVersion);
    }


    public boolean isnewInterface_for_update()
    {

        boolean result = false;

        switch (InterfaceDevice.getDeviceType())
        {
            case MAX_CUBE_TAB_PLUS:
            case FREELINKER2:
            case SMARTCART:
            case WIRELESSSENSOR:
            case KD_WEATHER:
                result = true;
                break;
            default:
                result = false;
        }


        return result;
    }

    private int FirmwareUpdate_version_index;

    public boolean frimwareUpdate_for_kdprotocol(byte[] firmware)
    {
        // send start
        Log.d("kbm", "frimwareUpdate_for_kdprotocol  length=" + firmware.length);
        ByteBuffer payload_bb;
        payload_bb = ByteBuffer.allocate(4);
        payload_bb.order(ByteOrder.LITTLE_ENDIAN);
        payload_bb.clear();
        payload_bb.putInt(firmware.length);
        SMBLMessage startmsg = SMBLMessage.createMessage(0x1000001B, payload_bb.array(), 0, payload_bb.capacity());
        boolean _ack;

        mWaitAckSyncObj.mFlag = CommandStatus.WAIT;
        InterfaceDevice.writeBytes(startmsg.getByteArray(), startmsg.length(), null);
        _ack = WaitforACK(2000);

        if (_ack)
        {

            int binsize = firmware.length;
            int firmwareUpdateReqBlockLength = 0, block_count = 0;
            firmwareUpdateReqBlockLength = binsize / 256 + 1;
            block_count = firmwareUpdateReqBlockLength;
            int download_data_size = firmwareUpdateReqBlockLength * 256;
            byte[] firmwareUpdateReq = new byte[download_data_size];
            for (int j = 0; j < download_data_size; j++) firmwareUpdateReq[j] = (byte) 0xff;
            int checksum = 0;
            for (int l = 0; l < binsize; l++)
            {
                checksum += (firmware[l] & 0xff);
                firmwareUpdateReq[l] = firmware[l];
            }
            // send data , block by block
            ByteBuffer uploaddata_bb = ByteBuffer.allocate(256 + 8);
            uploaddata_bb.order(ByteOrder.LITTLE_ENDIAN);


            for (int n = 0; n < block_count; n++)
            {
                uploaddata_bb.clear();
                uploaddata_bb.putInt(n * 256);
                uploaddata_bb.put(firmwareUpdateReq, n * 256, 256);
                Log.i("kbm", "try firmware write // block=" + n);

                SMBLMessage firmwareUpdateReqmsg = SMBLMessage.createMessage(0x1000001F, uploaddata_bb.array(), 0, 256 + 8);

                boolean ProdRespOk = false;
                mWaitAckSyncObj_FirmwareUpdate.mFlag = CommandStatus.WAIT;
                for (int r = 0; r < 3; r++)
                {
                    Log.i("kbm", "Send CheckSum = 0x" + Integer.toHexString(firmwareUpdateReqmsg.getCheckSum()));
                    InterfaceDevice.writeBytes(firmwareUpdateReqmsg.getByteArray(), firmwareUpdateReqmsg.length(), null);
                    _ack = WaitforACK(mWaitAckSyncObj_FirmwareUpdate, 1000);
                    if (_ack)
                    {
                        ProdRespOk = true;
                        break;
                    } else
                        Log.e("kbm", "frimwareUpdate_for_newinterface download wait ack TIMEOUT!! ....block=" + n);

                }
                if (!ProdRespOk)
                {
                    Log.e("kbm", "frimwareUpdate_for_newinterface download error...block=" + n + " downerrorcount : 1");
                    return false;
                }
            }
            // send end ...
            ByteBuffer sendend_bb = ByteBuffer.allocate(12);
            sendend_bb.order(ByteOrder.LITTLE_ENDIAN);
            sendend_bb.clear();
            sendend_bb.putInt(FirmwareUpdate_version_index + 1);
            sendend_bb.putInt(checksum);
            sendend_bb.putInt(binsize);
            Log.i("kbm", "frimwareUpdate_for_newinterface FirmwareUpdate_version_index=" + (FirmwareUpdate_version_index) + ",checksum=" + checksum + ",binsize=" + binsize);
            SMBLMessage endmsg = SMBLMessage.createMessage(0x1000001D, sendend_bb.array(), 0, 12);
            boolean downloadend_result = false;
            mWaitAckSyncObj.mFlag = CommandStatus.WAIT;
            for (int r = 0; r < 5; r++)
            {
                InterfaceDevice.writeBytes(endmsg.getByteArray(), endmsg.length(), null);
                boolean TestAck = true;
                _ack = WaitforACK(2000);
                if (TestAck == _ack)
                {
                    downloadend_result = true;
                    Log.i("kbm", "frimwareUpdate_for_newinterface end OK...");
                    break;
                } else
                    Log.e("kbm", "frimwareUpdate_for_newinterface end error...");
            }
            return (downloadend_result);
        } else
        {
            Log.e("kbm", "frimwareUpdate_for_newinterface init  error..");
            return false;
        }
    }

    public boolean frimwareUpdate_for_newinterface(byte[] firmware, final ProgressDialog pd, final Activity activity)
    {
        final int FirmwareUpdateReqLengthMaxSize;
        int MaxRetryCount;
        int AckTimeOut;

        switch (InterfaceDevice.getDeviceType())
        {
            case SMARTCART:
                FirmwareUpdateReqLengthMaxSize = 2048;
                MaxRetryCount = 100;
                AckTimeOut = 300;
                break;
            case KD_WEATHER:
                FirmwareUpdateReqLengthMaxSize = 256;
                MaxRetryCount = 10;
                AckTimeOut = 2000;
                break;
            default:
                FirmwareUpdateReqLengthMaxSize = 256;
                MaxRetryCount = 20;
                AckTimeOut = 200;
        }

        SMBLMessage startmsg = SMBLMessage.createMessage(0x1000001B, null, 0, 0);
        boolean _ack;
        Log.d("kbm", "frimwareUpdate_for_newinterface// startmsg.length()=" + startmsg.length());

        mWaitAckSyncObj.mFlag = CommandStatus.WAIT;
        InterfaceDevice.writeBytes(startmsg.getByteArray(), startmsg.length(), null);
        _ack = WaitforACK(2000);

        if (_ack)
        {
            int binsize = firmware.length;
            final int firmwareUpdateReqBlockLength, block_count;
            if (binsize % FirmwareUpdateReqLengthMaxSize != 0)
            {
                firmwareUpdateReqBlockLength = binsize / FirmwareUpdateReqLengthMaxSize + 1;
            } else
            {
                firmwareUpdateReqBlockLength = binsize / FirmwareUpdateReqLengthMaxSize;
            }

            block_count = firmwareUpdateReqBlockLength;

            final int download_data_size = firmwareUpdateReqBlockLength * FirmwareUpdateReqLengthMaxSize;
            byte[] firmwareUpdateReq = new byte[download_data_size];

            for (int j = 0; j < download_data_size; j++)
                firmwareUpdateReq[j] = (byte) 0xff;

            int checksum = 0;

            for (int l = 0; l < binsize; l++)
            {
                checksum += (firmware[l] & 0xff);
                firmwareUpdateReq[l] = firmware[l];
            }

            // send data , block by block
            ByteBuffer uploaddata_bb = ByteBuffer.allocate(FirmwareUpdateReqLengthMaxSize + 8);
            uploaddata_bb.order(ByteOrder.LITTLE_ENDIAN);
            int downerrorcount = 0;
            final int writeLength = FirmwareUpdateReqLengthMaxSize;
            for (int n = 0; n < block_count; n++)
            {
                uploaddata_bb.clear();
                uploaddata_bb.putInt(n);
                uploaddata_bb.putInt(writeLength);
                uploaddata_bb.put(firmwareUpdateReq, n * writeLength, writeLength);
                Log.i("kbm", "try firmware write // block=" + n + " / " + block_count);

                final int size = writeLength + 8;
                SMBLMessage firmwareUpdateReqmsg = SMBLMessage.createMessage(0x1000001F, uploaddata_bb.array(), 0, size);

                boolean ProdRespOk = false;
                for (int r = 0; r < MaxRetryCount; r++)
                {
                    final int currentSize = n * writeLength;
                    final int download_data_size_copy = download_data_size;
                    final int percent = (int) (((float) currentSize / download_data_size_copy) * 100);
                    Log.i("kbm", "Send CheckSum = 0x" + Integer.toHexString(firmwareUpdateReqmsg.getCheckSum()) + " length : " + firmwareUpdateReqmsg.length());
                    InterfaceDevice.writeBytes(firmwareUpdateReqmsg.getByteArray(), firmwareUpdateReqmsg.length(), null);
                    mWaitAckSyncObj_FirmwareUpdate.mFlag = CommandStatus.WAIT;
                    _ack = WaitforACK(mWaitAckSyncObj_FirmwareUpdate, AckTimeOut);
                    if (_ack)
                    {
                        ProdRespOk = true;
                        activity.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {

                                pd.setMessage(percent + "% (" + currentSize + "/" + download_data_size_copy + ")");
                            }
                        });
                        break;
                    } else
                    {
                        final int fFretryCount = r;
                        Log.e("kbm", "frimwareUpdate_for_newinterface download wait ack TIMEOUT!! ....block=" + n + " retry : " + fFretryCount);
                        activity.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                pd.setMessage(percent + "% (" + currentSize + "/" + download_data_size_copy + ") retry : " + fFretryCount);
                            }
                        });
                    }

                }
                if (ProdRespOk)
                    downerrorcount++;
                else
                {
                    Log.e("kbm", "frimwareUpdate_for_newinterface download error...block=" + n + " downerrorcount : " + downerrorcount);
                    return false;
                }
            }

            // send end ...
            ByteBuffer sendend_bb = ByteBuffer.allocate(12);
            sendend_bb.order(ByteOrder.LITTLE_ENDIAN);
            sendend_bb.clear();
            sendend_bb.putInt(FirmwareUpdate_version_index + 1);
            sendend_bb.putInt(checksum);
            sendend_bb.putInt(binsize);
            Log.i("kbm", "frimwareUpdate_for_newinterface FirmwareUpdate_version_index=" + (FirmwareUpdate_version_index) + ",checksum=" + checksum + ",binsize=" + binsize);

            SMBLMessage endmsg = SMBLMessage.createMessage(0x1000001D, sendend_bb.array(), 0, 12);
            boolean downloadend_result = false;
            mWaitAckSyncObj.mFlag = CommandStatus.WAIT;
            for (int r = 0; r < 5; r++)
            {
                InterfaceDevice.writeBytes(endmsg.getByteArray(), endmsg.length(), null);
                _ack = WaitforACK(2000);
                if (true == _ack)
                {
                    downloadend_result = true;
                    Log.i("kbm", "frimwareUpdate_for_newinterface end OK...");
                    break;
                } else
                    Log.e("kbm", "frimwareUpdate_for_newinterface end error...");
            }

            return (downloadend_result);
        } else
        {
            Log.e("kbm", "frimwareUpdate_for_newinterface init  error..");
            return false;
        }
    }

}
