/*
 * Turns the visible series of a chart into sensor descriptors and timestamped data points, then
 * shows a dialog that connects to the ScienceOn service through ScienceOnRestAPI and uploads them.
 * The caller builds the dialog with a context, calls init with the graph so Checksensor fills
 * mcsensortypes and mcollectdatas, then shows it. Connecting runs a start call and a status call,
 * which set the mInterface.myuniqid that later calls reuse. Uploading then registers the sensors,
 * sends the collected points and stops the session, each step only after the previous one
 * succeeds.
 */
package com.ixvivik.kd.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.main.kdtesla.R;
import com.ixvivik.kd.AppGlobalVar;
import com.ixvivik.kd.Misc;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;

public class SCOnInterfaceDialog extends DialogFragment {
    private GraphicalView mParentView = null;
    private EditText mSettingValueEditText;
    //지능형과학실 ON 사이트 연동
    private ScienceOnRestAPI mInterface; //SCon 서버 연동
    /**
     * One entry per uploaded point across all series, appended by Checksensor and copied to an
     * array on upload.
     */
    private ArrayList<OnCollectItem>  mcollectdatas = new ArrayList<OnCollectItem>();
    /**
     * One descriptor per visible series in chart order, plus a final entry for the event axis when
     * an event series exists.
     */
    private ArrayList<OnSesnorType>  mcsensortypes = new ArrayList<OnSesnorType>();
    private Context mycontext;
    View myView;

    /**
     * The context is kept for toasts and the input manager, and a non-null value is what lets
     * onCreate keep the dialog open.
     */
    public SCOnInterfaceDialog(Context pcontext){
        super();
        mycontext = pcontext;
        mInterface = new ScienceOnRestAPI();
        mcollectdatas.clear();
        mcsensortypes.clear();
    }
    // 시스템이 다시 만든 창: 올릴 그래프를 받지 못했으니 닫는다
    public SCOnInterfaceDialog(){
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An instance made through the no-argument constructor has no context or graph data, so it
        // closes at once.
        if (mycontext == null)
            dismiss();
    }
    public void init(GraphicalView parentview){
        mParentView = parentview;
        // Lists are not cleared here, so each call appends another full copy of the chart data.
        Checksensor();

    }
    //그래프에 포함된 실험데이터의 값을 읽어와서 일정한 형태의 데이터로 만들어 두는 작업을
    //파서블 데이터 목록을 생성.
    private boolean Checksensor(){
        XYMultipleSeriesDataset xys = mParentView.getChartDataset();
        final int ycount = xys.getSeriesCount();
        Date mymdate = new Date();
        XYSeries EventSeries = null;
        boolean iseventorgamma = false;
        for (int index = 0; index < ycount; index++) {
            XYSeries curSeries = xys.getSeriesAt(index);
            // Hidden series add neither a descriptor nor any points.
            if(!curSeries.IsShow)
                continue;
            int xcount = curSeries.getItemCount();
            // The flag never resets inside the loop, so once an event series is seen it affects
            // this series and every later one; only the first such series is kept as EventSeries.
            if (curSeries.mEventoption > 0) { //1일 경우 이벤트 처리 파형에서 1 이벤트 2인경우 유의한 값을 가지는 파형
                iseventorgamma = true;
                if (EventSeries == null) {
                    EventSeries = curSeries;
                }
            }
            // For example, a series of 4500 points shows the toast and only its first 3000 points
            // are uploaded.
            if(xcount > 3000) {
                Misc.showToastMsg(mycontext, " 실험데이터 개수가"+xcount+" 개 입니다.\r\n데이터업로드 개수는 3000개로 제한됩니다.");
                xcount = 3000;
            }
            Log.d("scon", "xcount: "+xcount);
            String sensortype = ScienceOnRestAPI.getsensortypebyunitid(curSeries.getYunitUID());
            // Starts at 1; each registered type that matches raises it to one more than the larger
            // of that type's channel number and the current code, so one match with channel number
            // 1 gives 2.
            int chanelcode = 1;
            for(OnSesnorType sensortype1 : mcsensortypes){
                if(sensortype1.sensorType == sensortype)
                    chanelcode = Math.max(sensortype1.channelnumber , chanelcode)+1 ;
            }
            OnSesnorType mcurtype = new OnSesnorType(curSeries.getYunitUID(), curSeries.getLegendTitle(), curSeries.getYunitdispstring(), chanelcode);
            mcsensortypes.add(mcurtype);
            //x값(초)을 밀리초로 환산하여 기준 시각에 더한 값을 수집 시각으로 사용
            for (int j = 0; j < xcount; j++) {
                double xv = curSeries.getX(j);
                double yv = curSeries.getY(j);
                // With an event series present, the point's index replaces its x value, so point 5
                // is stamped 5 seconds after the reference time.
                if(iseventorgamma == true)
                    xv = j;//시간축은 1초 간격을 기준으로 생성
                Date curdata = mymdate;
                Calendar cal = Calendar.getInstance();
                cal.setTime(curdata);
                // All points share the single mymdate taken before the loop, so every series
                // starts at the same instant; an x of 2.345 adds 2345 ms.
                cal.add(Calendar.MILLISECOND, (int)(xv*1000));
                OnCollectItem mCollectItem = new OnCollectItem();
                mCollectItem.sensorType = mcurtype.sensorType;
                mCollectItem.sensorNicNm  = mcurtype.sensorNicNm;
                mCollectItem.channelCode  = mcurtype.channelCode;
                mCollectItem.collectUnit  = mcurtype.unit_text;
                // Every point, including event-axis points, is sent with data type "01".
                mCollectItem.dataType = "01";
                String mcoldate= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").format(cal.getTime());
                mCollectItem.collectDate = mcoldate;
                // Values are sent as text with four decimals, for example 1.5 becomes "1.5000".
                mCollectItem.sensorData = String.format("%.4f", yv);
                mcollectdatas.add(mCollectItem);
            }
        }
        // 이벤트 파형의 x값을 별도의 센서 항목으로 추가
        if (iseventorgamma == true) {
            // The event series' x-axis title becomes an extra sensor on channel 1 with an empty
            // unit and the fixed type text shown.
            OnSesnorType mcurtype = new OnSesnorType("nuknow", EventSeries.getXAxisTitle(), "",  1);
            mcsensortypes.add(mcurtype);
            for (int j = 0; j < EventSeries.getItemCount(); j++) {
                //1초 간격의 수집 시각
                Date curdata = mymdate;
                Calendar cal = Calendar.getInstance();
                cal.setTime(curdata);
                // Each event point is placed j whole seconds after the shared reference time,
                // matching the index-based stamps above.
                cal.add(Calendar.MILLISECOND, (int)(j*1000));
                OnCollectItem mCollectItem = new OnCollectItem();
                mCollectItem.sensorType = mcurtype.sensorType;
                mCollectItem.sensorNicNm  = mcurtype.sensorNicNm;
                mCollectItem.channelCode  = mcurtype.channelCode;
                mCollectItem.collectUnit  = mcurtype.unit_text;
                mCollectItem.dataType = "01";
                String mcoldate= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").format(cal.getTime());
                mCollectItem.collectDate = mcoldate;
                // Option 1 sends the x value as a number; any other positive option sends the
                // point's stored x label text instead.
                int mevetopinfo = EventSeries.mEventoption ;
                //1: x값을 수치로, 그 외: x값 문자열을 그대로 사용
                if(mevetopinfo == 1)
                    mCollectItem.sensorData = String.format("%.4f", EventSeries.getX(j));
                else
                    mCollectItem.sensorData =  EventSeries.mXvalueText[j];
                mcollectdatas.add(mCollectItem);
            }
        }

        // Returns true on every path.
        return true;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.sconinterfacedialog, container, false);
        // Connect starts enabled and upload disabled, so upload can only run after a successful
        // connect has set myuniqid.
        Button bt = (Button) myView.findViewById(R.id.btn_scon_connect);
        bt.setEnabled(true);
        bt = (Button) myView.findViewById(R.id.btn_scon_upload);
        bt.setEnabled(false);

        mSettingValueEditText = (EditText) myView.findViewById(R.id.editText_scon_mid);
        mSettingValueEditText.setSelectAllOnFocus(false);
        // Prefills the ID saved by the last successful connect.
        mSettingValueEditText.setText(AppGlobalVar.scienceonmodumid);
        myView.findViewById(R.id.btn_zerosetdlg_ok).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                SCOnInterfaceDialog.this.getDialog().dismiss();
            }
        });
        myView.findViewById(R.id.btn_scon_connect).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard left open from typing the ID.
                InputMethodManager imm = (InputMethodManager) mycontext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(myView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                TextView tv = (TextView)myView.findViewById(R.id.textview_scon_info);
                tv.setText("--");
                EditText editmid = (EditText) myView.findViewById(R.id.editText_scon_mid);
                editmid.setSelectAllOnFocus(false);
                String mymid = editmid.getText().toString();
                // Both the start call and the status call on the returned myuniqid must succeed,
                // and either failure shows the same toast plus the service's info text.
                boolean isok =  mInterface.setScienceOnStart(mymid);
                if( isok == true ) {
                    isok = mInterface.setScienceOnStatus(mInterface.myuniqid);
                    if( isok == true ){
                        // The ID is remembered globally only after both calls succeed.
                        AppGlobalVar.scienceonmodumid = mymid;
                        Log.d("scon", "myuid: "+mInterface.myuniqid);
                        tv.setText(mInterface.myinfo);
                        //활성화 상태가 지속된다면 아래 UI처리가 필요
                        mSettingValueEditText.setEnabled(false);
                        Button bt = (Button) myView.findViewById(R.id.btn_scon_connect);
                        bt.setEnabled(false);
                        bt = (Button) myView.findViewById(R.id.btn_scon_upload);
                        bt.setEnabled(true);
                    }
                    else{
                        Misc.showToastMsg(mycontext, R.string.scon_message_no_mid);
                        tv.setText(mInterface.myinfo);

                    }
                }
                else{
                    Misc.showToastMsg(mycontext, R.string.scon_message_no_mid);
                    tv.setText(mInterface.myinfo);

                }
            }
        });
        bt = (Button) myView.findViewById(R.id.btn_scon_upload);
        bt.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                TextView tv = (TextView)myView.findViewById(R.id.textview_scon_info);
                tv.setText("--");

                // The API takes arrays, so the lists are copied element by element in their
                // current order.
                int asize = mcsensortypes.size();
                OnSesnorType[] uploadsenrotypes = new OnSesnorType[asize];
                for(int i = 0; i < asize; i++){
                    uploadsenrotypes[i] = mcsensortypes.get(i);
                }
                // Sensors must be registered before data is sent, and the session is stopped only
                // after the data call succeeds.
                boolean isok =  mInterface.setScienceOnSetSensor(mInterface.myuniqid, uploadsenrotypes );
                String alertmsg = "";
                if( isok == true ) {
                    int asize1 = mcollectdatas.size();
                    OnCollectItem[] uploadcollectdatas = new OnCollectItem[asize1];
                    for(int i = 0; i < asize1; i++){
                        uploadcollectdatas[i] = mcollectdatas.get(i);
                    }
                    isok = mInterface.setScienceOnCollection(mInterface.myuniqid, uploadcollectdatas);
                    if( isok == true ) {
                        //데이터 콜렉팅 성공
                        alertmsg = mInterface.retmsg;
                        isok =  mInterface.setScienceOnStop(mInterface.myuniqid);
                        if( isok == true ) {
                            alertmsg = mInterface.retmsg;

                            //활성화 상태가 지속된다면 아래 UI처리 가 필요
                            Button bt = (Button) myView.findViewById(R.id.btn_scon_connect);
                            // After a completed upload both buttons stay disabled, so another
                            // upload needs a new dialog.
                            bt.setEnabled(false);
                            bt = (Button) myView.findViewById(R.id.btn_scon_upload);
                            bt.setEnabled(false);
                            alertmsg = "실험데이터 업로드가 완료되었습니다.\r\n 지능형과학실 ON 사이트에서 수집된 데이터를 확인하세요.";
                        }
                        else{
                            //데이터 업로드 중도 실패
                            alertmsg = "데이터 업로드 실패\r\n 상태:"+mInterface.retmsg;
                        }
                    }
                    else{
                        //데이터 콜렉팅 실패
                        alertmsg = "데이터 업로드 실패\r\n 상태:"+mInterface.retmsg;
                    }
                    // The info view shows the result only when sensor registration succeeded.
                    tv.setText(alertmsg);
                    Log.d("scon", "alertmsg: "+alertmsg);
                }
            }
        });
        return myView;

    }
    public void UpdateSensorvalue(String keyvalue){
        // Needs the view from onCreateView, since myView stays null before it runs.
        TextView tv = (TextView)myView.findViewById(R.id.textview_zeroset_sensorvalues);
        tv.setText(keyvalue);
    }

    /**
     * Callback that passes the clicked button and an angle offset in radians.
     */
    public interface ZeroSettingDialogListener {
        public void ZeroSettingDialogResult(View button, double angleRadianOffset);
    }
}
