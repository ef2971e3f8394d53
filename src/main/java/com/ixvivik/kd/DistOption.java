/*
 * Gathers app-wide constants (language keys, text encodings, storage and download names, firmware
 * file names and latest versions) and the static firmware-update check. IsUpdate picks a rule by
 * interface type and compares the device's reported version with the known latest one. It leaves
 * its outcome in static fields: FirmwareFilenameA and FirmwareFilenameB,
 * FirmwareFilenamefornewinterface, and isnumberupdate. Because those fields are static and reset
 * on each call, only the latest call's outcome can be read. freelinkerbin_bt_name_change patches
 * three digit bytes into a firmware image in place.
 */
package com.ixvivik.kd;

import com.welsano.SMBLDevice;
import com.welsano.WirelessDevice;
import com.welsano.enums.InterfaceType;
import com.welsano.enums.SENSOR_ID_CODE;

public class DistOption {

    static public final String APP_MARKET_LINK =
            "https://play.google.com/store/apps/details?id=com.main.kdtesla";

    /**
     * Language keys are plain lowercase words, not locale codes; only Korean is paired with EUC-KR
     * below, and the other listed encodings are UTF-8.
     */
    static public final String LANGUAGE_KOREAN = "korea";
    static public final String LANGUAGE_ENGLISH = "english";
    static public final String LANGUAGE_GERMANY = "germany";
    static public final String LANGUAGE_JAPANESE = "japanese";
    static public final String LANGUAGE_TURKISH = "turkish";
    static public final String LANGUAGE_CHINESE = "chinese";
    static public final String LANGUAGE_SPANISH = "spanish";
    static public final String LANGUAGE_KAZAKHSTAN = "kazakhstan";
    static public final String LANGUAGE_VIETNAM = "vietnam";
    static public final String LANGUAGE_RUSSIA = "russia";

    static public final String ENCODING_KOREAN = "EUC-KR";
    static public final String ENCODING_ENGLISH = "UTF-8";
    static public final String ENCODING_JAPANESE = "UTF-8";
    static public final String ENCODING_TURKISH = "UTF-8";
    static public final String ENCODING_CHINESE = "UTF-8";
    static public final String ENCODING_SPANISH = "UTF-8";
    static public final String ENCODING_VIETNAM = "UTF-8";


    static public final String DefaultFolderName = "ScienceCube";
    static public final String DefaultReportTemplateName = "report_template";
    static public final String defaultUriPath = "content://com.android.externalstorage.documents/document/primary%3ADownload";

    static public final String CONTENT_DOWNLOAD_URL = "http://files.vendor.example/content/";
    static public final String CONTENT_DOWNLOAD_SENSOR_MANUAL = "sensor_manual";

    static public final String CONTENT_DOWNLOAD_LIST = "resource_files.xml";

    static public final String CONTENT_DOWNLOAD_LIST_TEMP = "resource_files_temp.xml";

    /**
     * Writes the last three decimal digits of num into the image in recv_data at a fixed offset,
     * but only where the image still holds "xxx". The array is changed in place, and true is
     * returned whether or not that placeholder was found. Any exception, such as an array too
     * short for the offset, is logged and yields false.
     */
    @SuppressWarnings("unused")
    static public boolean freelinkerbin_bt_name_change(byte[] recv_data, int num) {
        android.util.Log.d("sjh", "freelinkerbin_bt_name_change 실행 ");

        byte b_hundred;
        byte b_ten;
        byte b_one;
        try {
            android.util.Log.d("sjh", "devicenumber = " + num);
            // The 30-byte window starting here is copied out only to log the text before and after
            // the edit.
            int i_location = 59721;

            byte[] b_location = new byte[30];
            for (int i = 0; i < b_location.length; i++) {
                b_location[i] = recv_data[i + i_location];
            }
            String s_before = new String(b_location);
            android.util.Log.d("sjh", "befor = " + s_before);

            // Adding 48, the ASCII code of '0', turns each digit into its character; 7 gives
            // "007", and 1234 keeps only "234".
            b_hundred = (byte) (((num / 100) % 10) + 48);
            b_ten = (byte) (((num / 10) % 10) + 48);
            b_one = (byte) ((num % 10) + 48);

            i_location = 59721 + 15;
            // Byte 120 is ASCII 'x'; if any of the three bytes differs, the image is left as it
            // was.
            if (recv_data[i_location] == 120 && recv_data[i_location + 1] == 120 && recv_data[i_location + 2] == 120) { //기존 이름이 “xxx”일때만 변경함
                recv_data[i_location] = b_hundred;
                recv_data[i_location + 1] = b_ten;
                recv_data[i_location + 2] = b_one;
                android.util.Log.d("sjh", "해당위치 이름변경");
            }

            // i_location - 15 points back to the window's start, so the same 30 bytes are logged
            // again after the edit.
            b_location = new byte[30];
            for (int i = 0; i < b_location.length; i++) {
                b_location[i] = recv_data[i_location - 15 + i];
            }
            String s_after = new String(b_location);
            android.util.Log.d("sjh", "after = " + s_after);
        } catch (Exception e) {
            android.util.Log.e("sjh", "freelinkerbin_bt_name_change 에러", e);
            return false;
        }

        return true;
    }

    /**
     * IsUpdate sets this only for FREELINKER2, when an update is due and the current version
     * equals Freelinker2_firmwareLastVersion_bt_namechange; each call first resets it to false.
     */
    static public boolean isnumberupdate = false;
    static public final int Freelinker2_firmwareLastVersion_bt_namechange = 20200612;
    static public final int Freelinker2_firmwareLastVersion = 20250414;
    static public final String freelinker2_firmwarefilename = "freelinker2_firmware.bin";

    static public final int Maxcubetabplus_firmwareLastVersion = 20250523;
    static public final String max_cube_tab_plus_firmwarefilename = "maxcube_tabplus_firmware.bin";

    static public final String freelinker2_max1_max2_firmwarefilename = "freelinker2_max1_max2_firmware.bin";

    //===========  이전펌웨어 ===========  START
    //구형 스마트링커1
    static public final int S1_FirmwareLastVersion = 20160203;
    static public final String S1_FirmwareFilenameA = "smartlinker_frimware_a.bin";
    static public final String S1_FirmwareFilenameB = "smartlinker_frimware_b.bin";
    //구형 스마트링커2
    static public final int S2_FirmwareLastVersion = 20160203;
    static public final String S2_FirmwareFilenameA = "smartlinker2_frimware_a.bin";
    static public final String S2_FirmwareFilenameB = "smartlinker2_frimware_b.bin";
    //===========  이전펌웨어 ===========  END

    static public String FirmwareFilenameA;
    static public String FirmwareFilenameB;

    //===========  새펌웨어 ===========  START
    //스마트카트
    static public final int SMARTCART_FirmwareLastVersion = 0;
    static public final String SMARTCART_FirmwareFileName = "smart_cart_firmware.bin";
    //KD Weather
    static public final int KD_WEATHER_FirmwareLastVersion = 0;
    static public final String KD_WEATHER_FirmwareFileName = "kd_weather_firmware.bin";
    //===========  새펌웨어 ===========  END

    static public String FirmwareFilenamefornewinterface;

    /**
     * device is read only for WIRELESSSENSOR, where it must be a WirelessDevice for the cast to
     * succeed. The wireless, FREELINKER2 and MAX_CUBE_TAB_PLUS branches return from inside, so the
     * closing log runs only for the remaining types.
     */
    static public boolean IsUpdate(InterfaceType IT, int firmver, SMBLDevice device) {
        android.util.Log.d("kbm", "IsUpdate = " + firmver + " ,name =" + IT.Name);

        FirmwareFilenamefornewinterface = "";
        FirmwareFilenameA = "";
        FirmwareFilenameB = "";
        isnumberupdate = false;

        boolean bret = false;
        int FirmwareLastVersion = 0;

        if (IT == InterfaceType.WIRELESSSENSOR) {
            WirelessDevice wd = (WirelessDevice)device;
            // The latest version comes from the sensor last connected on that device, so the
            // answer depends on which sensor index it stored.
            int nowver = getNewWirelessVersion(wd.getWirelessSensorCodesIndex(wd.lastConnectSensorIndex));
            bret = (nowver > firmver);
            return bret;
        } else if (IT == InterfaceType.FREELINKER2) {

            android.util.Log.d("sjh", "FREELINKER2 최신 펌웨어 버전 = " + Freelinker2_firmwareLastVersion);
            // Example: firmver 20200612 is below 20250414, so an update is due, and because it
            // equals the bt-namechange version, isnumberupdate becomes true; firmver 20250414
            // itself gives false.
            if (Freelinker2_firmwareLastVersion > firmver) {
                if (firmver == Freelinker2_firmwareLastVersion_bt_namechange)
                    isnumberupdate = true;
                else
                    isnumberupdate = false;

                android.util.Log.d("kbm", "is freelinker2  updata....");
                FirmwareFilenamefornewinterface = freelinker2_max1_max2_firmwarefilename;
                bret = true;
            } else {
                android.util.Log.d("kbm", "is freelinker2 no updata");
                bret = false;
            }
            return bret;
        } else if (IT == InterfaceType.MAX_CUBE_TAB_PLUS) {
            android.util.Log.d("sjh", "MAX_CUBE_TAB_PLUS 최신 펌웨어 버전 = " + Maxcubetabplus_firmwareLastVersion);
            if (Maxcubetabplus_firmwareLastVersion > firmver) {
                android.util.Log.d("kbm", "is MAX_CUBE_TAB_PLUS  updata....");
                FirmwareFilenamefornewinterface = freelinker2_max1_max2_firmwarefilename;
                bret = true;
            } else {
                android.util.Log.d("kbm", "is MAX_CUBE_TAB_PLUS no updata");
                bret = false;
            }
            return bret;
        } else {
            // Versions in these two ranges return false before the type is checked: 20170505 stops
            // here, while 1000 passes on and, for SMARTLINKER, yields true since 20160203 > 1000.
            if (200000000 < firmver && firmver <= 220180101)
                return false;
            if (20000000 < firmver && firmver <= 20180101)
                return false;

            // Types with no case keep FirmwareLastVersion at 0, which forces false below.
            switch (IT) {
                case SMARTLINKER:
                    FirmwareLastVersion = S1_FirmwareLastVersion;
                    FirmwareFilenameA = S1_FirmwareFilenameA;
                    FirmwareFilenameB = S1_FirmwareFilenameB;
                    break;
                case SMARTSENSORBOX:
                    FirmwareLastVersion = S2_FirmwareLastVersion;
                    FirmwareFilenameA = S2_FirmwareFilenameA;
                    FirmwareFilenameB = S2_FirmwareFilenameB;
                    break;
                case SMARTCART:
                    FirmwareLastVersion = SMARTCART_FirmwareLastVersion;
                    FirmwareFilenamefornewinterface = SMARTCART_FirmwareFileName;
                    break;
                case KD_WEATHER:
                    FirmwareLastVersion = KD_WEATHER_FirmwareLastVersion;
                    FirmwareFilenamefornewinterface = KD_WEATHER_FirmwareFileName;
                    break;
                default:
                    bret = false;
                    break;
            }
            // The conditional binds looser than &&, so this is just latest > firmver && latest !=
            // 0.
            bret = (FirmwareLastVersion > firmver) && FirmwareLastVersion != 0 ? true : false;

        }

        android.util.Log.d("sjh", "FirmwareLastVersion : " + FirmwareLastVersion + " curver : " + firmver + " FirmwareFilenamefornewinterface : " + FirmwareFilenamefornewinterface);

        return bret;
    }

    /**
     * Returns the sensor utility's firmware version for the code as an int, which IsUpdate
     * compares directly with the device's version; the getInstance result is discarded.
     */
    static public int getNewWirelessVersion(SENSOR_ID_CODE code) {
        WirelessDevice.WLSensorUtil.getInstance();
        int bcd = WirelessDevice.WLSensorUtil.getSensorFimwareversion(code);
        return bcd;
    }

    static public final String SensorInfoFileName = "SMBLSensors.xml";
    static public final String sinewave_3khz = "sinewave3khz10sec.wav";

    static public final String DIST_DATE = "2026.03.24"; // YEAR.MONTH.DAY
}
