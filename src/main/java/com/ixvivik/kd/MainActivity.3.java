package com.ixvivik.kd;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;
import com.kd.util.FileUtil;
import com.kd.util.PermissionUtil;
import com.kd.util.ZipUtil;
import com.lamerman.FileDialog;
import com.main.kdtesla.R;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.welsano.Consts;
import com.welsano.WELSANO;
import com.welsano.enums.InterfaceType;
import com.ixvivik.kd.dialog.BluetoothScanDialog;
import com.ixvivik.kd.dialog.MeasureRunSetupDialog;
import com.ixvivik.kd.dialog.MeasureSettingDialog;
import com.ixvivik.kd.dialog.ProgramAboutDialog;
import com.ixvivik.kd.dialog.ProgramSettingDialog;
import com.ixvivik.kd.dialog.SelectionPopmenuDialog;
import com.ixvivik.kd.dialog.SensorSetupDialog;
import com.ixvivik.kd.dialog.SensorZerosetDialog;
import com.ixvivik.kd.dialog.ShareExperimentDialog;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.text.DecimalFormatSymbols;
import java.util.EnumSet;
import java.util.Locale;

public class MainActivity extends SlidingFragmentActivity implements MeasureSettingDialog.MeasureSettingDialogListener, SensorZerosetDialog.ZeroSettingDialogListener, SensorSetupDialog.SensorSetupDialogListener, MeasureRunSetupDialog.MeasureRunSetupDialogListener, SelectionPopmenuDialog.SelectionPopmenuDialogListener, BluetoothScanDialog.BluetoothScanDialogListener, ContentViewPage.ContentViewURLHandler, ExperimentFragment.ExperimentFragmentSnapshotDoubleTapListener, SensorDetectTimer.SensorDetectTimerTaskListener {

    public ProgramSetting _programSetting;
    public TeslaProject mMainProject;

    private final Handler confirmHandler;

    private InterfaceType mSelectedInterfaceType;
    public WELSANO mSDK;
    private TextToSpeech mTTS;

    private MeasureSetting mMeasureRunSetting;
    public int main_master_slave_check;

    private BroadcastReceiver mBTReceiver;
    private UsbBroadcastReceiver mUsbReceiver;
    private boolean  mIsLoadedActionBar;

    private MeasureStatus mMeasureStatus;

    private NotificationManager mNotificationManager;
    public ViewPager _mainViewPager;
    public MainPagerAdapter _mainPageAdapter;
    private ContentViewPage mContentWebViewPage;

    private LinearLayout myToolbarlayout;
    private ImageButton mMenuBtnFunctionListPopup;
    private ImageButton mMenuBtnConnectInterface;
    private FrameLayout mMenuContainer_measureTime;
    private ProgressBar mMenuProgress_Measure;
    private TextView mMenuText_MeasureTimeAndHz;
    private ImageButton mMenuBtn_MeasureRunStop;
    private ImageButton mMenuBtn_BuiltInSensor;
    private ImageButton mMenuBtn_MeasureEvent;
    private ImageButton mMenuBtn_MeasureSetting;
    ShareExperimentDialog mySharedlg;

    public enum MeasureStatus {
        READY, STOP, RUN
    }
    private boolean mProjectValueChangedFlag;

    private SensorDetectTimer _sensorDetectTimer;
    private SensorSnapshotTimer _sensorSnapshotTimer;
    private SensorMeasureTimer _sensorMeasureTimer;

    public Socket main_client_socket;

    class SensorMeasureTimer extends CountDownTimer {
        private boolean bRun = false;
        public SensorMeasureTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public synchronized void __start(){
            if( bRun == false ) {
                bRun = true;
                super.start();
            }
        }
        public synchronized void __cancel(){
            bRun = false;
            super.cancel();
        }

        @Override
        public void onTick(long l) {
            if( bRun == false ) return;

            if( mMeasureStatus == MeasureStatus.RUN ){
                readMeasureData((float)mMeasureRunSetting.getSamplingRateInSecond());
                updateMeasurePerUnitTime();
                if( measure_run_time_sec > mMainProject.getCurrentActivity().mSetting.getTotalTimeInSec() ) {
                    stopMeasure();
                }
            }
        }

        @Override
        public void onFinish() {

        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public void onSnapshotDoubleTap(boolean is_multi_mode){
        if( mMenuBtnConnectInterface == null ) return;
        updateUI_ExpToolbar();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        if( NEED_TO_RESET ) return true;
        getMenuInflater().inflate(R.menu.activity_main, menu);

        Log.i("Menu", "onCreateOptionsMenu= " + menu);
        View aview = menu.getItem(0).getActionView();
        if( aview != null ) {

            myToolbarlayout = aview.findViewById(R.id.layout_main_exptoolbar);
            mMenuContainer_measureTime = aview.findViewById(R.id.measure_time_container);
            mMenuProgress_Measure = aview.findViewById(R.id.measure_run_progressbar);
            mMenuText_MeasureTimeAndHz = aview.findViewById(R.id.measure_run_text);

            mMenuBtn_MeasureRunStop = aview.findViewById(R.id.btn_measure_run);
            if( mMenuBtn_MeasureRunStop != null ) {
                mMenuBtn_MeasureRunStop.setImageResource(R.drawable.image_start_measure);
                mMenuBtn_MeasureRunStop.setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View view) {
                                onClick_MeasureStartStopButton(view);
                            }
                        }
                );
            }

            mMenuBtn_BuiltInSensor = aview.findViewById(R.id.btn_built_in_sensor);
            mMenuBtn_BuiltInSensor.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View view) {
                            if( InterfaceType.NONE != mSelectedInterfaceType ) {
                                selectInnerSensor(null);
                            }
                        }
                    }
            );

            mMenuBtn_MeasureEvent = aview.findViewById(R.id.btn_measure_event);
            if( mMenuBtn_MeasureEvent != null ) {
                mMenuBtn_MeasureEvent.setVisibility(View.GONE);
                mMenuBtn_MeasureEvent.setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View view) {
                                onClick_MeasureEventButton();
                            }
                        }
                );
            }
            mMenuBtn_MeasureSetting = aview.findViewById(R.id.btn_measure_setting);
            if( mMenuBtn_MeasureSetting != null ) {
                mMenuBtn_MeasureSetting.setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View view) {
                                onClick_MeasureSettingButton(view);
                            }
                        }
                );
            }

            mMenuBtnFunctionListPopup = aview.findViewById(R.id.btn_menu_function_list);
            if( mMenuBtnFunctionListPopup != null ){
                mMenuBtnFunctionListPopup.setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View view) {
                                PopupMenu popup = new PopupMenu(MainActivity.this, mMenuBtnFunctionListPopup );
                                MenuInflater inflater = popup.getMenuInflater();
                                inflater.inflate(R.menu.activity_main_function_list, popup.getMenu());

                                // 유럽 지역 확인 (소수점 구분자가 ','인지)
                                boolean isEuropeanLocale = false;
                                Resources resources = getResources();
                                LocaleList localeList = resources.getConfiguration().getLocales();
                                Locale currentLocale = localeList.get(0);
                                if (currentLocale != null) {
                                    DecimalFormatSymbols symbols = new DecimalFormatSymbols(currentLocale);
                                    if (symbols.getDecimalSeparator() == ',') {
                                        isEuropeanLocale = true;
                                    }
                                }
                                Log.i("kbm", "Current locale: " + currentLocale + ", isEU=" + isEuropeanLocale);

                                MenuItem euMenuItem = popup.getMenu().findItem(R.id.menu_save_csveu_zip);
                                if (euMenuItem != null) {
                                    Log.i("kbm", "menu_save_csv_zip item found. Setting visibility to: " + isEuropeanLocale);
                                    euMenuItem.setVisible(isEuropeanLocale);
                                }

                                popup.setOnMenuItemClickListener(
                                        new PopupMenu.OnMenuItemClickListener() {
                                            @Override
                                            public boolean onMenuItemClick(MenuItem item) {
                                                switch (item.getItemId()) {
                                                    case R.id.menu_settings:{
                                                        ProgramSettingDialog pdialog = new ProgramSettingDialog();
                                                        pdialog.setCancelable(false);
                                                        pdialog.init(_programSetting);
                                                        pdialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                                                        pdialog.show(getFragmentManager(), "dialog");
                                                        return true;
                                                    }
                                                    case R.id.menu_about: {
                                                        ProgramAboutDialog dlg = new ProgramAboutDialog();
                                                        dlg.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                                                        dlg.show(getSupportFragmentManager(), "dialog");
                                                        return true;
                                                    }
                                                    case R.id.menu_share:

                                                        //크롬 기반의 디바이스에서는 공유를 지원하지 않음
                                                        if (Consts.IsChromium) {
                                                            Toast.makeText(MainActivity.this, getString(R.string.message_not_supported), Toast.LENGTH_SHORT).show();

                                                        } else {
                                                            mySharedlg = new ShareExperimentDialog();
                                                            mySharedlg.SetActivity(MainActivity.this);
                                                            mySharedlg.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                                                            mySharedlg.setOnDialogCloseListener(() ->
                                                            {
                                                                if (main_client_socket != null) {
                                                                    device_disconnect_click(null);
                                                                    share_client_thread();
                                                                }
                                                            });

                                                            mySharedlg.show(getFragmentManager(), "dialog");
                                                            break;
                                                        }
                                                        return false;
                                                    case R.id.menu_prj_save:
                                                        if( PermissionUtil.checkPermissionAndRequest(MainActivity.this, EnumSet.of(PermissionUtil.PERMISSION_TYPE.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE), 4865) ) {
                                                            if( _mainPageAdapter._experimentFragment.mChartFragment.getCurrentChartIndex() == -1 ){
                                                                showToastMsg(R.string.message_exp_empty);
                                                            } else {
                                                                showFileDialog_ProjectSave(false);
                                                            }
                                                        }
                                                        return true;
                                                    case R.id.menu_prj_open:
                                                        if( PermissionUtil.checkPermissionAndRequest(MainActivity.this, EnumSet.of(PermissionUtil.PERMISSION_TYPE.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE), 4866) ) {
                                                            // 1302: project open request
                                                            FileDialog.openFileDialogIntent(MainActivity.this, 1302);
                                                        }
                                                        return true;
                                                    case R.id.menu_save_csveu_zip:
                                                        if( PermissionUtil.checkPermissionAndRequest(MainActivity.this, EnumSet.of(PermissionUtil.PERMISSION_TYPE.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE), 4872) ) {
                                                            if( mMainProject.GetActivityCount() <= 0 ) {
                                                                showToastMsg( R.string.message_exp_empty );
                                                            } else {
                                                                // 1402: CSV zip export with comma decimal separator
                                                                FileDialog.saveFileDialogIntent(MainActivity.this, 1402, ".zip");
                                                            }
                                                        }
                                                        return true;
                                                    case R.id.menu_save_csv_zip:
                                                        if( PermissionUtil.checkPermissionAndRequest(MainActivity.this, EnumSet.of(PermissionUtil.PERMISSION_TYPE.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE), 4872) ) {
                                                            if( mMainProject.GetActivityCount() <= 0 ) {
                                                                showToastMsg( R.string.message_exp_empty );
                                                            }else {
                                                                // 1401: CSV zip export
                                                                FileDialog.saveFileDialogIntent(MainActivity.this, 1401, ".zip");
                                                            }
                                                        }

                                                        return true;
                                                    case R.id.menu_help:
                                                        if( AppGlobalVar.DIR_EXT_MANUAL != null ){
                                                            String command = "file:///"+ AppGlobalVar.DIR_EXT_MANUAL.getAbsolutePath()+"/main.html";
                                                            mContentWebViewPage.loadUrl(command);
                                                        }
                                                        else{
                                                            showToastMsg(R.string.message_no_manual_resource);
                                                        }
                                                        getSlidingMenu().toggle();
                                                        return true;
                                                    default:
                                                        Log.d("kbm", "default.. ");
                                                        break;
                                                }
                                                return false;
                                            }
                                        }
                                );
                                popup.show();
                            }
                        }
                );
            }

            mMenuBtnConnectInterface = aview.findViewById(R.id.btn_connect_interface);
            mMenuBtnConnectInterface.setTag(false);
            mMenuBtnConnectInterface.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View view) {
                            if( (Boolean) view.getTag() ) {
                                if( mMeasureStatus == MeasureStatus.RUN ) {
                                    if( main_master_slave_check == 1 ){
                                        Toast.makeText(MainActivity.this,"실험을 중지시키고 나서 인터페이스를 끊을 수 있습니다.",Toast.LENGTH_SHORT).show();
                                    }else{
                                        device_disconnect_click(null);
                                    }
                                }
                                else{
                                    device_disconnect_click(null);
                                }
                            }
                            else{
                                PopupMenu popup = new PopupMenu(MainActivity.this, mMenuBtnConnectInterface );
                                popup.setOnMenuItemClickListener(
                                        new PopupMenu.OnMenuItemClickListener() {
                                            public boolean onMenuItemClick(MenuItem menu) {
                                                switch (menu.getItemId()) {
                                                    case R.id.btn_connect_interface_internal:
                                                        selectInterfaceMode(false);
                                                        break;
                                                    case R.id.btn_connect_interface_bluetooth:
                                                        selectInterfaceMode(true);
                                                        break;
                                                }
                                                return false;
                                            }
                                        }
                                );
                                MenuInflater inflater = popup.getMenuInflater();
                                inflater.inflate(R.menu.activity_main_connect_interface, popup.getMenu());
                                popup.show();
                            }
                        }
                    }
            );
        }

        mIsLoadedActionBar=true;
        updateUI_ExpToolbar();
        return true;
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        Log.i("Menu","onOptionsItemSelecteditemv= " + item.getItemId());
        switch(item.getItemId()){
            case android.R.id.home:
                toggle();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("kbm", "onActivityResult main resultCode= " + resultCode + ",requestCode=" + requestCode);
        if( resultCode != RESULT_CANCELED){

            if( requestCode == 1302 ){// project open
                Uri uri = data.getData();
                String filePath = FileUtil.getUriPath(this, uri);
                Project_Open( filePath, uri );
            }
            else if( requestCode == 1301 ) {// project save
                final ProgressDialog chartSaveProgressDialog = new ProgressDialog(MainActivity.this);
                chartSaveProgressDialog.setTitle(R.string.save);
                chartSaveProgressDialog.setIcon(R.drawable.tesla_main_icon);
                chartSaveProgressDialog.setMessage( getText(R.string.project_saving) );
                chartSaveProgressDialog.setIndeterminate(true);
                chartSaveProgressDialog.setCancelable(false);
                chartSaveProgressDialog.show();

                mMainProject.mContentFileUrl = mContentWebViewPage.getLoadUrl();
                mMainProject.mContentFileScroll = mContentWebViewPage.getScrollPos();

                final Uri uri = data.getData();
                String filePath = FileUtil.getUriPath(this, uri );

                Thread save_thd = new Thread(new Runnable() {
                    public void run() {
                        if( Project_Save(filePath, uri) ){
                            boolean isReportEmpty = _mainPageAdapter._reportViewFragment.is_report_blank;
                            Message msg = Message.obtain(confirmHandler, 1301, 0, 0);
                            confirmHandler.sendMessage(msg);
                        }
                        chartSaveProgressDialog.dismiss();
                    }
                });
                save_thd.start();
            }
            else if( requestCode == 1201 ) {// CSV export

                Uri uri = data.getData();
                exportProject2CSV_and_Progress( false, FileUtil.getUriPath(this, uri), uri);

            }
            else if( requestCode == 1401
                    || requestCode == 1402 ) {// CSV zip export (1402: comma decimal separator)

                Uri uri = data.getData();
                if(requestCode == 1402) {
                    exportProject2CSV_ZIP_and_Progress( true,  false, FileUtil.getUriPath(this, uri), uri );
                }else {
                    exportProject2CSV_ZIP_and_Progress( false,  false, FileUtil.getUriPath(this, uri), uri );
                }
            }
            else if( requestCode == 1311 ){
                String filePath = FileUtil.getUriPath(this, data.getData());
                String command = "file:///"+filePath;
                mContentWebViewPage.loadUrl(command);
            }
            else if( requestCode == 2400
                    || requestCode == 1402
                    || requestCode == 1404
                    || requestCode == 1405
                    || requestCode == 1406
                    || requestCode == 1401
                    || requestCode == 1407 ) {// report requests
                _mainPageAdapter._reportViewFragment.onActivityResult(requestCode, resultCode, data);
            }
            else if(requestCode == 36116){// content list
                Log.e("kbm", "REQUEST_ID_CONTENT_LIST...");
                ContentDescriptor cd = (ContentDescriptor) data.getSerializableExtra("result");

                if(cd != null) {

                    File tempDir = cd.getUnpackDirectory(ContentDescriptor.Type.Content);

                    if (!tempDir.exists()) {
                        tempDir.mkdirs();
                        // Unzip the content package.
                        File zipFile = cd.getZipFile(ContentDescriptor.Type.Content);
                        try {
                            ZipUtil.unzipFile
                                    (zipFile, tempDir, // The output directory of unzip operation.
                                            true,
                                            null,
                                            null,
                                            null);
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }
                    }

                    String command = "file:///" + tempDir.getAbsolutePath() + File.separator +"main.html";
                    Log.e("SK", command);
                    mContentWebViewPage.loadUrl(command);
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.i("kbm", "onKeyDown =" + mContentWebViewPage.getWebView().isSelected() + mContentWebViewPage.getWebView().isEnabled() + mContentWebViewPage.getWebView().isFocused() + ",mainviewpager=" + _mainViewPager.getCurrentItem());

                if(mContentWebViewPage.getWebView().isFocused()==true)
                {
                    return false;
                }
                else{
                        if(mProjectValueChangedFlag)
                        {
                            new AlertDialog.Builder(MainActivity.this)
                                    .setTitle(R.string.app_name)
                                    .setMessage(R.string.message_experiemnt_save)
                                    .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            showFileDialog_ProjectSave(true);
                                        }
                                    })
                                    .setNeutralButton(R.string.exit, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                                    .setNegativeButton(android.R.string.cancel, null)
                                    .show();
                            return true;
                        }
                        else
                        {
                            new AlertDialog.Builder(MainActivity.this)
                                    .setTitle(R.string.app_name)
                                    .setMessage(R.string.message_program_exit)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                                    .setNegativeButton(android.R.string.no, null).show();
                            return true;
                        }

                }
        }
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    @Override protected void onDestroy() {
        super.onDestroy();
        if( _sensorDetectTimer != null ) {
            _sensorDetectTimer.__stop();
            _sensorDetectTimer = null;
        }
        if( _sensorSnapshotTimer != null ) {
            _sensorSnapshotTimer.__cancel();
            _sensorSnapshotTimer = null;
        }
        if( _sensorMeasureTimer != null ) {
            _sensorMeasureTimer.__cancel();
            _sensorMeasureTimer = null;
        }
        if( mSDK != null ){
            mSDK.SMTClose();
            mSDK = null;
        }
        if( mTTS != null ){
            mTTS.stop();
            mTTS.shutdown();
            mTTS = null;
        }
        mMeasureRunSetting = null;
        mMainProject = null;
        mContentWebViewPage = null;

        try {
            unregisterReceiver(mBTReceiver);
            unregisterReceiver(mUsbReceiver);
            if( mNotificationManager != null ){
                // measure status notification
                mNotificationManager.cancel(65537);
            }
            _programSetting.flushToFile();
        }catch(Exception e){
            e.printStackTrace();
        }
        finish();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        _mainPageAdapter._experimentFragment.onAndroidDeviceRotated();
    }
}
