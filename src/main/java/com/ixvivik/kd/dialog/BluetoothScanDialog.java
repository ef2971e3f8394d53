/*
 * Shows a dialog that lists Bluetooth devices, lets the user pick one, and either starts pairing
 * with it or hands it to a listener for connection. Paired devices are read from the adapter and
 * discovered ones come in through broadcast intents passed to onBTReceive. Each is classified by
 * its name into a BluetoothType and stored in mBtList. The views are rebuilt from that map, sorted
 * by name and split into wired, wireless-sensor and new-device lists. The isdisscovering and
 * isconnectingflg flags decide which broadcasts update the title, progress bar and scan button.
 */
package com.ixvivik.kd.dialog;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.main.kdtesla.R;
import com.welsano.WELSANO;
import com.welsano.WirelessDevice;
import com.welsano.enums.BluetoothType;
import com.welsano.enums.InterfaceType;
import com.ixvivik.kd.AppGlobalVar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Needs a WELSANO instance from the one-argument constructor. onCreate dismisses the dialog and
 * onCreateView returns no view when it is missing.
 */
public class BluetoothScanDialog extends DialogFragment {

    /**
     * onActivityResult acts only on this request code. The enable request in BluetoothStart goes
     * through activityResultLauncher instead.
     */
    public static final int BLUETTOTH_REQUEST_ENABLE_BT = 0xbb01;
    private View v;
    private ProgressBar mProgressBar;
    private TextView mTvTitle;
    private Button mBtnScan;
    private ImageButton mBtnExit;

    private LinearLayout mPairedDeviceListLayout;
    private LinearLayout mPairedDeviceWLListLayout;
    private LinearLayout mNewDeviceListLayout;
    private Button btn_UseGps;
    private LinearLayout ll_noti_gps_view;

    private ActivityResultLauncher<Intent> activityResultLauncher;

    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Keyed by device address, and only classified devices are stored. A smart cart gets a second
     * entry under its address plus "1111". The ispaired flag tells bonded entries from discovered
     * ones, so a refresh can drop one group and keep the other.
     */
    private Map<String, BTDeviceConnectinfo> mBtList = new HashMap<String, BTDeviceConnectinfo>();
    /**
     * Set true only by doDiscovery and cleared when pairing starts or discovery finishes. A
     * discovery-finished broadcast changes the views only while this is true.
     */
    private boolean isdisscovering;

    /**
     * WIRELLESS_ONLY hides the paired non-sensor list and its title in pairedBTdevice. The paired
     * wireless-sensor list stays visible.
     */
    private ScanMode mScanMode = ScanMode.FULL;
    private BluetoothScanDialogListener mBluetoothScanDialogListener = null;
    private TextView mpairedtexview;
    private WELSANO mySDK;
    /**
     * Bonded devices whose address is in this list are left out of the paired lists.
     */
    private List<String> mConnectedSensorAddressList = new ArrayList<>();
    private Map<String, String> hashMap = new HashMap();

    public BluetoothScanDialog(WELSANO mySDK) {
        this.mySDK = mySDK;
    }

    // 시스템이 다시 만든 창: SDK 를 받지 못했으니 닫는다
    public BluetoothScanDialog() {
    }

    public void setScanMode(ScanMode scanMode) {
        this.mScanMode = scanMode;
    }

    public void setConnectedSensorAddressList(List<String> connectedSensorAddressList) {
        // Appends to the list and never clears it, so repeated calls add up.
        this.mConnectedSensorAddressList.addAll(connectedSensorAddressList);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("kbm", "BluetoothScanDialog onCreate= ");
        // The Activity Result API requires registration before the fragment is started, which is
        // why this happens in onCreate. RESULT_OK means the user turned Bluetooth on, so the
        // paired list can now be read.
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    Log.e("kbm", "bluetooth ActivityResultLauncher resultCode=" + result.getResultCode());
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // 블루투스가 성공적으로 활성화되었을 때 pairedBTdevice() 호출
                        pairedBTdevice();
                    } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
                        // 블루투스 활성화가 취소되었을 때 처리
                        Log.e("kbm", "Bluetooth enable request was cancelled");
                        Toast.makeText(getActivity(), "블루투스 활성화가 취소되었습니다.", Toast.LENGTH_SHORT).show();
                    }
                });
        // Returns null on hardware without Bluetooth. Every later adapter use checks for this
        // null, except BluetoothStart, whose caller checks it.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(getActivity(), getText(R.string.bluetooth_not_valiable), Toast.LENGTH_LONG).show();
        }
        if (mySDK == null)
            dismiss();
    }

    public boolean isDialogClosed = false;

    @Override
    public void onDestroy() {
        // Discovery runs on the shared system adapter, so it has to be cancelled or it would keep
        // running after the dialog is gone.
        cancelBTDiscovery();
        isDialogClosed = true;
        super.onDestroy();
        Log.e("kbm", "MeasureRunSetupDialog onDestroy");
    }

    /**
     * Set true once the listener has been asked to connect. While true, the scan button and device
     * clicks are ignored and discovery-finished leaves the title alone, until checkconnect resets
     * it.
     */
    boolean isconnectingflg = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without the WELSANO instance no view is built, because createBTTextView needs it to look
        // up sensor names.
        if (mySDK == null)
            return null;
        v = inflater.inflate(R.layout.bluetoothscandialog, container, false);

        getDialog().setCanceledOnTouchOutside(false); // 외부 터치 방지
        mpairedtexview = (TextView) v.findViewById(R.id.title_paired_devices_if);
        mPairedDeviceListLayout = (LinearLayout) v
                .findViewById(R.id.paired_devices);
        mPairedDeviceWLListLayout = (LinearLayout) v
                .findViewById(R.id.paired_devices_wl);
        mNewDeviceListLayout = (LinearLayout) v
                .findViewById(R.id.new_devices);
        // The list layouts and mpairedtexview are found above because BluetoothStart can call
        // pairedBTdevice right away, which fills them. mTvTitle is assigned later, which is why
        // cancelBTDiscovery checks it for null.
        if (mBluetoothAdapter == null) {
            Toast.makeText(getActivity(), getText(R.string.bluetooth_not_valiable), Toast.LENGTH_LONG).show();
        } else {
            BluetoothStart();
        }

        ll_noti_gps_view = (LinearLayout) v.findViewById(R.id.ll_noti_gps_view );
        btn_UseGps =(Button) v.findViewById(R.id.btn_UseGps);
        btn_UseGps.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 위치 설정 화면으로 이동한 뒤 다이얼로그를 닫는다
                Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                gpsOptionsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                startActivity(gpsOptionsIntent);
                dismiss();
            }
        });
        mBtnScan = (Button) v.findViewById(R.id.btn_bluetooth_scan);
        mBtnScan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled after a scan starts. It is enabled again only by the
                // discovery-finished broadcast, a bond-state change or checkconnect.
                if (isconnectingflg == false) {
                    doDiscovery();
                    v.setEnabled(false);
                }
            }
        });
        mTvTitle = (TextView) v.findViewById(R.id.text_title_bluetooth);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar_bluetooth);
        mBtnExit = (ImageButton) v.findViewById(R.id.btn_bluetooth_exit);
        mBtnExit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelBTDiscovery();  // 다이얼로그 종료시 블루트스 서치 종료
                // Discovery is cancelled before the dialog closes so the adapter stops scanning at
                // once. onDestroy cancels it again.
                BluetoothScanDialog.this.getDialog().dismiss();
            }
        });

        if (true == AppGlobalVar.isChromium()) {
            v.findViewById(R.id.tv_bluetooth_dialog_ischromium).setVisibility(View.VISIBLE);
        }
        return v;
    }

    public void setBluetoothScanDialogListener(BluetoothScanDialogListener bluetoothScanDialogListener) {
        this.mBluetoothScanDialogListener = bluetoothScanDialogListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("kbm", "bluetooth onActivityResult requestCode=" + requestCode + "resultCode=" + resultCode);
        if (requestCode == BLUETTOTH_REQUEST_ENABLE_BT) {
            Log.e("kbm", "bluetooth onActivityResult =" + requestCode);
            pairedBTdevice();
        }
    }

    /**
     * Drops every entry whose key occurs inside remoteaddress. An entry stored under exactly that
     * address is removed, so createBTList can store the bonded device again with fresh data.
     */
    private void RemoveBTaddressdev(String remoteaddress) {
        Iterator<Map.Entry<String, BTDeviceConnectinfo>> iterator = mBtList.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, BTDeviceConnectinfo> entry = iterator.next();
            String key = entry.getKey();
            if (remoteaddress.contains(key)) {
                iterator.remove();
            }
        }
    }

    /**
     * Removes the entries whose ispaired equals the argument. Unboxing is safe only because every
     * createBTList call here passes a literal true or false.
     */
    private void ClearBThashmap(boolean ispaired) {
        Iterator<Map.Entry<String, BTDeviceConnectinfo>> iterator = mBtList.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, BTDeviceConnectinfo> entry = iterator.next();
            BTDeviceConnectinfo value = entry.getValue();
            if (value.ispaired.booleanValue() == ispaired) {
                iterator.remove();
            }
        }
    }

    /**
     * Rebuilds all three lists. Bonded entries are dropped and re-read from the adapter, while
     * discovered entries are kept, then everything is sorted and redrawn. It needs the connect
     * permission on Android 12 and later.
     */
    public void pairedBTdevice() {
        if (mBluetoothAdapter == null) {
            return;
        }
        if (!checkBluetoothConnectPermission()) {
            return;
        }
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        // Only bonded entries are cleared. Discovered devices survive a refresh and are placed
        // again in the new-device list further down.
        ClearBThashmap(true);
        mNewDeviceListLayout.removeAllViews();
        mPairedDeviceListLayout.removeAllViews();
        mPairedDeviceWLListLayout.removeAllViews();
        if (pairedDevices.size() > 0) {
            // Loop through paired devices
            boolean isEqual = false;
            // isEqual is reset after each excluded device so the next bonded device starts
            // unmatched.
            for (BluetoothDevice device : pairedDevices) {
                for (String address : mConnectedSensorAddressList) {
                    if (device.getAddress().equals(address)) {
                        isEqual = true;
                        break;
                    }
                }
                if (isEqual == true) {
                    isEqual = false;
                    continue;
                } else {
                    RemoveBTaddressdev(device.getAddress());
                    createBTList(device, null, true);
                }
            }
            // Sorted by name, ignoring case. A missing device or name counts as "", so such
            // entries come first.
            List<Map.Entry<String, BTDeviceConnectinfo>> entryList = new ArrayList<>(mBtList.entrySet());
            Collections.sort(entryList, (o1, o2) -> {
                String key1 = (o1.getValue() != null && o1.getValue().mBTdevice != null && o1.getValue().mBTdevice.getName() != null) ? o1.getValue().mBTdevice.getName() : "";
                String key2 = (o2.getValue() != null && o2.getValue().mBTdevice != null && o2.getValue().mBTdevice.getName() != null) ? o2.getValue().mBTdevice.getName() : "";
                return key1.compareToIgnoreCase(key2);
            });
            for (Map.Entry<String, BTDeviceConnectinfo> entry : entryList) {
                String key = entry.getKey();
                BTDeviceConnectinfo value = entry.getValue();

                // The map key is passed so the click listener finds this exact entry. For a smart
                // cart's second entry that key is the address plus "1111", 21 characters, which
                // passes the 17-character length check in the listener.
                TextView view = createBTTextView(value, null, key);
                if (view != null) {
                    if (Boolean.TRUE.equals(value.ispaired)) {
                        if (value.mIFtype == BluetoothType.WIRELESS_SENSOR) {
                            mPairedDeviceWLListLayout.addView(view);
                        } else {
                            mPairedDeviceListLayout.addView(view);
                        }
                    } else {
                        mNewDeviceListLayout.addView(view);
                    }
                }
            }

        } else {
            // No device is passed, so the view shows only the message. Its listener gets the
            // default "00000000" address, which the click handler rejects.
            mPairedDeviceListLayout.addView(createBTTextView(null, (String) getText(R.string.bluetooth_no_device_paired), null));
        }
        if (mScanMode == ScanMode.WIRELLESS_ONLY) {
            mpairedtexview.setVisibility(View.GONE);
            mPairedDeviceListLayout.setVisibility(View.GONE);
        } else {
            mpairedtexview.setVisibility(View.VISIBLE);
            mPairedDeviceListLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One classified device as listed: the adapter device, its detected type, whether it was
     * bonded when listed, and its radio type.
     */
    private class BTDeviceConnectinfo {
        public BluetoothDevice mBTdevice;
        public BluetoothType mIFtype;
        public Boolean ispaired;
        public final int mBluetoothRadioType;

        public BTDeviceConnectinfo(BluetoothDevice btdevice, BluetoothType iftype, Boolean paired) {
            this.mBTdevice = btdevice;
            this.mIFtype = iftype;
            this.ispaired = paired;
            // The radio type is read once here and later picks the label from
            // bluetoothRadioSuffix.
            this.mBluetoothRadioType = (mBTdevice != null) ? mBTdevice.getType() : BluetoothDevice.DEVICE_TYPE_UNKNOWN;
        }
    }

    /**
     * Classifies a device by substrings of its name and stores it in mBtList. It returns the new
     * entry, or null when the device is null, the type stays NONE, or the address is already
     * stored.
     */
    private BTDeviceConnectinfo createBTList(final BluetoothDevice device, String devicename, Boolean ispaired) {
        BluetoothType type = BluetoothType.NONE;
        final String address;
        if (device != null) {
            String name = device.getName();
            if (name != null) {
                Log.e("kbm", "createBTTetView  = " + name + " type : " + device.getType());
                // The first matching prefix in this chain wins, so the order of the checks decides
                // the type.
                if (name.contains(InterfaceType.FREELINKER.prifix[0]) || name.contains(InterfaceType.FREELINKER.prifix[1])) {
                    type = BluetoothType.FREELINKER;
                } else if (name.contains(InterfaceType.SMARTLINKER.prifix[1])) {
                    type = BluetoothType.FREELINKER;
                } else if (name.contains(InterfaceType.FREELINKER2.prifix[0])) {
                    type = BluetoothType.FREELINKER2;
                } else if (name.contains(InterfaceType.SMARTLINKER.prifix[0])) {
                    type = BluetoothType.SMARTLINKER;
                } else if (name.contains(InterfaceType.SMARTSENSORBOX.prifix[0])) {
                    type = BluetoothType.SENSORBOX;
                } else if (name.contains(InterfaceType.SMARTCART.prifix[0])) {
                    type = BluetoothType.SMARTCART;
                } else if (name.contains(InterfaceType.WIRELESSSENSOR.prifix[0])) {
                    type = BluetoothType.WIRELESS_SENSOR;
                } else if (name.contains(InterfaceType.KD_WEATHER.prifix[0])) {
                    // A KD_WEATHER device reporting LE-only radio is left as NONE, so it is not
                    // listed, and a toast explains why.
                    if(device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                        type = BluetoothType.NONE;
                        Toast.makeText(getActivity(), getString(R.string.message_interface_wireless_weather_is_vle), Toast.LENGTH_LONG).show();
                    }else {
                        type = BluetoothType.KD_WEATHER;
                    }
                } else {
                    Log.d("SK", "Unidentified device = " + name + " leng =" + name.length());
                }
                // This second check runs after the chain and overrides its result. Any name with
                // the wireless-sensor prefix becomes WIRELESS_SENSOR, or SMARTCART if it also
                // contains "SC:CART".
                if (name.contains(InterfaceType.WIRELESSSENSOR.prifix[0])) {
                    type = BluetoothType.WIRELESS_SENSOR;

                    if (name.contains("SC:CART")) {
                        type = BluetoothType.SMARTCART;
                    }
                } else {
                    Log.d("SK", "Unidentified device = " + name);
                }
            }
            Log.e("SK", "mBtList size.  = " + mBtList.size());
            if (type != BluetoothType.NONE) {
                address = device.getAddress();
                // If the address is already stored, nothing is replaced and null is returned, so
                // callers add no second view for a rediscovered device.
                if  (mBtList.get(address) == null) {
                    BTDeviceConnectinfo   connecteinfo1 = new BTDeviceConnectinfo(device, type, ispaired);
                    mBtList.put(address, connecteinfo1);
                    Log.e("SK", "mBtList put.  mtype= " + type);
                    // 스마트카트는 무선 센서 항목도 함께 등록
                    if (type == BluetoothType.SMARTCART) {
                        // Only the first entry is returned. addnewdevicetestview therefore shows
                        // one row, while pairedBTdevice, which reads the whole map, shows both.
                        BTDeviceConnectinfo   connecteinfo2 = new BTDeviceConnectinfo(device, BluetoothType.WIRELESS_SENSOR, ispaired);
                        mBtList.put(address + "1111", connecteinfo2);
                        Log.e("SK", "mBtList put.  mtypecart= " + type);
                    }
                    return connecteinfo1;

                }
            }
        }
        return null;
    }

    /**
     * Maps the adapter's radio type to a label string. Any value other than LE, classic or dual,
     * including unknown, gets the unknown label.
     */
    private String bluetoothRadioSuffix(int bluetoothRadioType) {
        if (bluetoothRadioType == BluetoothDevice.DEVICE_TYPE_LE) {
            return getString(R.string.bt_device_radio_mobile);
        } else if (bluetoothRadioType == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
            return getString(R.string.bt_device_radio_pc);
        } else if (bluetoothRadioType == BluetoothDevice.DEVICE_TYPE_DUAL) {
            return getString(R.string.bt_device_radio_dual);
        } else {
            return getString(R.string.bt_device_radio_unknown);
        }
    }

    /**
     * Bound to one mBtList key. A click on a bonded device passes it to the listener, and a click
     * on an unbonded one starts pairing.
     */
    private class BTDeviceClickListener implements OnClickListener {
        private String btAddress;

        public BTDeviceClickListener(String address) {
            this.btAddress = address;
        }

        @Override
        public void onClick(View v) {
            if (isconnectingflg == false) {
                if (!checkBluetoothConnectPermission()) {
                    return;
                }
                cancelBTDiscovery();  // 디바이스 연결 시도시 블루트스 서치 종료
                mBtnScan.setEnabled(false);

                // Rows with under two characters of text or with the default "00000000" address
                // are message rows, not devices.
                if (((TextView) v).getText().toString().length() < 2 || btAddress.contains("00000000")) {
                    return;
                }
                // MAC_ADDRESS_LENGTH is 17, so a normal address passes. A key with the "1111"
                // suffix, at 21 characters, also passes.
                if (MAC_ADDRESS_LENGTH <= btAddress.length()) {
                } else {
                    Toast.makeText(BluetoothScanDialog.this.getActivity(), "unSupported device", Toast.LENGTH_SHORT).show();
                    return;
                }
                BTDeviceConnectinfo device = mBtList.get(btAddress);
                if (device != null) {
                    Log.d("sjh", "블루투스 타입 = " + device.mIFtype);
                    // An unbonded device gets createBond. The outcome arrives later as
                    // ACTION_BOND_STATE_CHANGED in onBTReceive. isdisscovering is cleared so the
                    // discovery-finished broadcast from the cancel above does not reset the
                    // pairing title.
                    if (device.mBTdevice.getBondState() == BluetoothDevice.BOND_NONE) {
                        isdisscovering = false;
                        boolean bondStarted = device.mBTdevice.createBond();
                        mProgressBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(R.string.bluetooth_pairing);
                        Log.d("packet/bonding", "createBond : " + bondStarted);
                    } else {
                        // A listener must have been set with setBluetoothScanDialogListener before
                        // a bonded device is clicked.
                        mBluetoothScanDialogListener.bluetoothScanDialogResult(BluetoothScanDialog.this, device.mIFtype, device.mBTdevice.getName(), device.mBTdevice.getAddress());
                        BluetoothScanDialog.this.getDialog().setCanceledOnTouchOutside(false);
                        isconnectingflg = true;
                        mProgressBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(R.string.bluetooth_connect_device);
                    }
                }
            }
        }
    }

    /**
     * Builds a clickable row whose HTML text holds the name, the radio label and either the
     * address or the sensor name. When device is null or has type NONE, the deviceName argument is
     * used as is.
     */
    private TextView createBTTextView(BTDeviceConnectinfo device, String deviceName, String address) {
        String deviceAddress = "00000000";
        if (device != null && device.mIFtype != BluetoothType.NONE) {
            deviceAddress = device.mBTdevice.getAddress();
            String deviceNames = device.mBTdevice.getName();

            final String radioSuffix = bluetoothRadioSuffix(device.mBluetoothRadioType);

            if (deviceNames != null) {
              // When the WELSANO instance knows a name for the sensor ID in the Bluetooth name,
              // that name comes first and the raw name goes on the second line.
              String sensorname = mySDK.Wirelesssensorgetname(
                      WirelessDevice.WLSensorUtil.getSensorIDByBTname(deviceNames));
                if(sensorname != null) {
                    // Example: "XY-07" splits into ["XY", "07"], which shows as the sensor name
                    // followed by "-07". A name like "A-B-C" uses only the first two parts.
                    String[] deviceNameParts = deviceNames.split("-");
                    deviceName = "";
                    if (deviceNameParts.length >= 2 && deviceNameParts[1] != null) {
                        deviceName += "<font  color=\"#FF8030\">" + sensorname + "</font>" + " " + "<font  color=\"#FF1010\">" + "-" + deviceNameParts[1]  +"</font>"+" ";
                    } else  {
                        deviceName += sensorname;
                    }
                    deviceName += "<br/>";
                    deviceName += "<font  color=\"#A0A0A0\">" + deviceNames + "(" + radioSuffix + ")";
                }else {
                    String[] deviceNameParts = deviceNames.split("-");
                    if (deviceNameParts.length >= 2 && (deviceNameParts[1] != null)) {
                        deviceName = "<font  color=\"#FF8030\">" + deviceNameParts[0] + "</font>" + " "
                                + "<font color=\"#FF1010\">" + "-" + deviceNameParts[1] + "</font>"
                                + "<font color=\"#606060\">" + "(" + radioSuffix + ")" + "</font>";
                        deviceName += "<br/>";
                        deviceName += "<font   color=\"#909090\">" + deviceAddress;
                    } else {
                        deviceName = "<font  color=\"#FF8030\">" + deviceNames + "</font>"
                                + "<font color=\"#606060\">" + "(" + radioSuffix + ")" + "</font>";
                        deviceName += "<br/>";
                        deviceName += "<font color=\"#A0A0A0\">" + deviceAddress;
                    }
                }
            }
        }

        TextView textView = (TextView) this.getActivity().getLayoutInflater().inflate(R.layout.btdevice_name, null, false)
                .findViewById(R.id.tv_bluetooth_name);
        // No text means no row. A device whose adapter name is null leaves deviceName null, so
        // null is returned and every caller skips the view.
        if (deviceName != null) {
            textView.setText(Html.fromHtml(deviceName));
            // Without an explicit key, the listener uses the device address, or "00000000" for
            // message rows.
            if (address == null) {
                textView.setOnClickListener(new BTDeviceClickListener(deviceAddress));
            } else {
                textView.setOnClickListener(new BTDeviceClickListener(address));
            }
        } else {
            return null;
        }
        return textView;
    }

    /**
     * Builds a row from the same layout with plain, non-HTML text and no click listener.
     */
    private TextView createTextViewdel(String devicedel) {
        TextView textView = (TextView) this.getActivity().getLayoutInflater().inflate(R.layout.btdevice_name, null, false)
                .findViewById(R.id.tv_bluetooth_name);
        if (devicedel != null) {
            textView.setText(devicedel);
        }
        return textView;
    }

    /**
     * Below Android 12 this always returns true. It also returns true when the dialog has no
     * activity, since the check needs one.
     */
    private boolean checkBluetoothConnectPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12 이상에서 필요한 BLUETOOTH_CONNECT 권한 확인
            if (getActivity() != null && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                // BLUETOOTH_CONNECT 권한이 없는 경우 처리
                Log.e("BluetoothScanDialog", "BLUETOOTH_CONNECT permission not granted");
                Toast.makeText(getActivity(), "블루투스 연결 권한이 필요합니다.", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Same rule as the connect check, for the BLUETOOTH_SCAN permission that discovery and its
     * cancellation need on Android 12 and later.
     */
    private boolean checkBluetoothScanPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12 이상에서 필요한 BLUETOOTH_SCAN 권한 확인
            if (getActivity() != null && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                // BLUETOOTH_SCAN 권한이 없는 경우 처리
                Log.e("BluetoothScanDialog", "BLUETOOTH_SCAN permission not granted");
                Toast.makeText(getActivity(), "블루투스 스캔 권한이 필요합니다.", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Redraws the lists first, so leftover discovered rows are re-shown before new ACTION_FOUND
     * results are added below them.
     */
    private void doDiscovery() {
        Log.e("kbm", "doDiscovery()");
        if (mBluetoothAdapter == null) {
            return;
        }
        if (!checkBluetoothScanPermission()) {
            return;
        }
        pairedBTdevice();

        mProgressBar.setVisibility(View.VISIBLE);
        mTvTitle.setText(R.string.bluetooth_scanning);
        isdisscovering = true;
        mBluetoothAdapter.startDiscovery();
    }

    /**
     * Also resets the title, but only after the onCreateView has set mTvTitle.
     */
    private void cancelBTDiscovery() {
        if (mBluetoothAdapter == null) {
            return;
        }
        if (!checkBluetoothScanPermission()) {
            return;
        }
        mBluetoothAdapter.cancelDiscovery();

        if (mTvTitle != null) {
            mTvTitle.setText(R.string.bluetooth_select_msg);
        }
    }


    /**
     * Callers must check mBluetoothAdapter for null first. If Bluetooth is off, the enable request
     * is launched and the list is filled from its result callback instead.
     */
    public void BluetoothStart() {
        if (!checkBluetoothConnectPermission()) {
            return; // 권한이 없으면 작업을 중단
        }
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activityResultLauncher.launch(enableBtIntent);
        } else {
            pairedBTdevice();
        }
    }

    /**
     * Only a newly classified, not-yet-stored device gets a row. Duplicates and unclassified
     * devices return null from createBTList.
     */
    private void addnewdevicetestview(BluetoothDevice newdevice) {
        BTDeviceConnectinfo  deviceconnectinfo = createBTList(newdevice, null, false);
        Log.e("kbm", "new device =" + newdevice.getName() + "\n" + newdevice.getAddress() + " type:" + newdevice.getType());
        if (deviceconnectinfo != null) {
            TextView view = createBTTextView(deviceconnectinfo, null, null);
            if (view != null) {
                mNewDeviceListLayout.addView(view);
            }
        }
    }

    /**
     * Handles discovery results, the end of discovery and bond-state changes. Any other action is
     * only logged.
     */
    public void onBTReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.e("kbm", "nonBTReceive =" + action);
        // When discovery finds a device

        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            // Get the BluetoothDevice object from the Intent
            BluetoothDevice newdevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // If it's already paired, skip it, because it's been listed already

            if (checkBluetoothConnectPermission()) {
                // Bonded devices are skipped because pairedBTdevice already lists them.
                if (newdevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                    addnewdevicetestview(newdevice);
                }
            }
        }
        // When discovery is finished, change the Activity title
        else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            if (isdisscovering) {
                if (isconnectingflg == false) {
                    mProgressBar.setVisibility(View.GONE);
                    mTvTitle.setText(R.string.bluetooth_select_msg);
                    mBtnScan.setEnabled(true);
                }
                // If discovery found nothing to show, a single not-found message row is added.
                if (mNewDeviceListLayout.getChildCount() == 0) {
                    mNewDeviceListLayout.addView(createBTTextView(null, (String) getText(R.string.bluetooth_not_found), null));
                }
            }
            isdisscovering = false;
        } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
            int previousBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE);
            Log.e("SK", "ACTION_BOND_STATE_CHANGED bondState:  " + bondState + " previousBondState :" + previousBondState);

            // BOND_BONDED means pairing succeeded, and BONDING followed by NONE means it failed or
            // was cancelled. Either way the pairing UI is reset and the lists are rebuilt so the
            // device moves to its new section.
            if (bondState == BluetoothDevice.BOND_BONDED || (bondState == BluetoothDevice.BOND_NONE && previousBondState == BluetoothDevice.BOND_BONDING)) {
                mProgressBar.setVisibility(View.GONE);
                mTvTitle.setText(R.string.bluetooth_select_msg);
                mBtnScan.setEnabled(true);
                pairedBTdevice();
            }
        }
    }

    /**
     * Acts only while a connection attempt is pending. It shows the failure title and re-enables
     * scanning, and the status argument is not read.
     */
    public void checkconnect(int status) {
        if (isconnectingflg == true) {
            mTvTitle.setText(R.string.bluetooth_connect_fail);
            mProgressBar.setVisibility(View.GONE);
            isconnectingflg = false;
            mBtnScan.setEnabled(true);
        }
    }

    /**
     * Called once per click on a bonded device, with the dialog so the receiver can close it or
     * report failure through checkconnect.
     */
    public interface BluetoothScanDialogListener {
        void bluetoothScanDialogResult(BluetoothScanDialog dialog, BluetoothType iftype, String name, String address);
    }

    public enum ScanMode {
        FULL,
        WIRELLESS_ONLY
    }

    /**
     * Evaluates to 17, the length of a colon-separated six-byte address. The click listener
     * rejects shorter keys.
     */
    public static final int MAC_ADDRESS_LENGTH = "00:00:00:00:00:00".length();

}
