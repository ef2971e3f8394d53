/*
 * Shows a dialog where the user picks a data source, an analysis formula and numeric parameters
 * for a chart analysis, then reports the choice back to the parent GraphicalView. init must run
 * before the view is created: it fills the source title, color and visibility arrays from the
 * chart and stores the starting formula, source index and parameters, which onCreateView turns
 * into source radio buttons, the checked formula and EditText values. Picking a formula updates
 * mAnalyzeFormula and which EditTexts are enabled, while the check boxes work as an accordion that
 * expands one formula section at a time. Confirming parses the EditTexts back into
 * mAnalyzeUserParam and calls AnalyzeSetupDialogResult; any other close sends ANALYZE_TYPE.None
 * from onDestroyView instead.
 */
package com.ixvivik.kd.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.kd.util.ArrayPairMap;
import com.kd.util.GRadioGroup;
import com.main.kdtesla.R;

import org.achartengine.GraphicalView;
import org.achartengine.chart.AbstractChart;
import org.achartengine.chart.SMBLMathAnalyze.ANALYZE_TYPE;

import java.util.Locale;

public class AnalyzeSetupDialog extends DialogFragment {
    private View myView;
    ///////////////////////////////////////////////////////////////////////////////////////////////
    /////// DATA

    private GraphicalView mParentView = null;
    /// 원본 데이터의 개수와 제목, 색상, 표시 여부
    private int SourceDataTitle_count = 0;
    /**
     * Fixed at 32 slots; the count returned by the chart in init says how many leading entries are
     * used, and index i of all three arrays describes the same source.
     */
    private String[] SourceDataTitle = new String[32];
    private int[] SourceDataTitle_color = new int[32];
    private boolean[] SourceDataIsShow = new boolean[32];

    /// Analyze 에서 사용할 데이터들...
    private ANALYZE_TYPE mAnalyzeFormula = ANALYZE_TYPE.LINEAR;
    private int mAnalyzeSourceIndex = 0;
    /**
     * Slot i holds the value of the EditText at editIds[i] when there is one; slots without an
     * EditText pass from init to the result unchanged unless code here writes them directly.
     */
    private double[] mAnalyzeUserParam = new double[16];
    private EditText[] mEditText_UserParam = new EditText[16];
    private EditText mEditText_ESVXTitle = null;

    /**
     * Set only in onOKButtonClick, so onDestroyView can tell a confirmed close from a cancel, an
     * outside touch or any other dismissal.
     */
    private boolean mClosedByOKButton = false;

    /**
     * Shared by every source radio button created at runtime: full width, height wrapped to the
     * text.
     */
    private ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /////// 여기서부터 안드로이드용 UI 관련 data
    private RadioGroup mRadioGroup_Source;
    private GRadioGroup mRadioGroup_Formula;
    ///////////////////////////////////////////////////////////////////////////////////////////////

    private final static Integer[] FORMULAR_RADIOBUTTON_IDS = {
            R.id.radio_analyze_Linear,
            R.id.radio_analyze_Quadratic,
            R.id.radio_analyze_Derivative,
            R.id.radio_analyze_Integral,
            R.id.radio_analyze_CumulativeIntegral,
            R.id.radio_analyze_Statistics,
            R.id.radio_analyze_lawofenergy_ep,
            R.id.radio_analyze_lawofenergy_ek,
            R.id.radio_analyze_lawofenergy_em,
            R.id.radio_analyze_log,
            R.id.radio_analyze_power,
            R.id.radio_analyze_exp_ab,
            R.id.radio_analyze_exp_abc,
            R.id.radio_analyze_exp_abcd,
            R.id.radio_analyze_osc,
            R.id.radio_analyze_polynomial,
            R.id.radio_analyze_dataconvert_y1,
            R.id.radio_analyze_dataconvert_y2,
            R.id.radio_analyze_dataconvert_x1,
            R.id.radio_analyze_dataconvert_x2,
            R.id.radio_analyze_content_battery_exp1,
            R.id.radio_analyze_content_battery_exp2,
    };

    /**
     * Read by position alongside FORMULAR_RADIOBUTTON_IDS in onCreateView, so both arrays must
     * keep the same length and order; a 0 entry leaves that button's layout text as is, with no
     * description appended.
     */
    private final static Integer[] FORMULAR_STRING_IDS = {
            R.string.analyze_formular_linear,
            R.string.analyze_formular_quadratic,
            0,
            0,
            0,
            0,
            R.string.analyze_formular_ep,

            R.string.analyze_formular_ek,
            R.string.analyze_formular_em,
            R.string.analyze_formular_log,
            R.string.analyze_formular_power,
            R.string.analyze_formular_exp_ab,
            R.string.analyze_formular_exp_abc,
            R.string.analyze_formular_exp_abcd,
            0,
            R.string.analyze_formular_polynomial,
            R.string.analyze_formular_dataconvert_y1,
            R.string.analyze_formular_dataconvert_y2,
            R.string.analyze_formular_dataconvert_y1,
            R.string.analyze_formular_dataconvert_y2,
            R.string.analyze_formular_content_battery_exp1,
            R.string.analyze_formular_content_battery_exp2,
    };

    private final static ANALYZE_TYPE[] FORMULAR_INDEXIES = {
            ANALYZE_TYPE.LINEAR,
            ANALYZE_TYPE.QUADRATIC,
            ANALYZE_TYPE.DERIVATEVE_N1,
            ANALYZE_TYPE.INTEGNAL_N1,
            ANALYZE_TYPE.INTEGNAL_N2,
            ANALYZE_TYPE.STATISTICS,
            ANALYZE_TYPE.LAWOFENERGY_EP,
            ANALYZE_TYPE.LAWOFENERGY_EK,
            ANALYZE_TYPE.LAWOFENERGY_EM,
            ANALYZE_TYPE.LOG,
            ANALYZE_TYPE.POWER,
            ANALYZE_TYPE.EXP_AB,
            ANALYZE_TYPE.EXP_ABC,
            ANALYZE_TYPE.EXP_ABCD,
            ANALYZE_TYPE.OSC,
            ANALYZE_TYPE.POLYNOMIAL,
            ANALYZE_TYPE.DATACONVERSION_Y1,
            ANALYZE_TYPE.DATACONVERSION_Y2,
            ANALYZE_TYPE.DATACONVERSION_X1,
            ANALYZE_TYPE.DATACONVERSION_X2,
            ANALYZE_TYPE.BATTERY_EXP_1,
            ANALYZE_TYPE.BATTERY_EXP_2
    };

    /**
     * Both arrays are passed side by side, so the i-th radio id only pairs with the i-th
     * ANALYZE_TYPE while FORMULAR_RADIOBUTTON_IDS and FORMULAR_INDEXIES keep the same order and
     * length.
     */
    private ArrayPairMap<Integer,ANALYZE_TYPE> mRadioBtnId2FormularIndexMap = new ArrayPairMap<>(
            FORMULAR_RADIOBUTTON_IDS,
            FORMULAR_INDEXIES
    );

    private final static Integer[] CHECKBUTTON_IDS = {
            R.id.checkBox_analyze_basic,
            R.id.checkBox_analyze_energy,
            R.id.checkBox_analyze_advence,
            R.id.checkBox_analyze_dataconvert,
            R.id.checkBox_analyze_dataconvert_x,
            R.id.checkBox_analyze_battery,
    };
    private final static Integer[] LAYOUT_IDS = {
            R.id.layout_analyze_basic,
            R.id.layout_analyze_energy,
            R.id.layout_analyze_advance,
            R.id.layout_analyze_dataconvert,
            R.id.layout_analyze_dataconvert_x,
            R.id.layout_analyze_content_battery,
    };

    /**
     * Pairs each section check box with the layout it expands; layoutShowHide looks the layout up
     * here and logs and returns when a button id is missing.
     */
    private ArrayPairMap<Integer,Integer> mCheckBtnId2LayoutIdMap = new ArrayPairMap<>(
            CHECKBUTTON_IDS,
            LAYOUT_IDS
    );

    /**
     * Position i is the index into mAnalyzeUserParam and mEditText_UserParam; a 0 means no
     * EditText for that slot, and slots 14 and 15 lie past the end of the array, so
     * mEditText_UserParam stays null at all of these.
     */
    private static final int[] editIds = new int[] {
            /// 0
            R.id.editText_energy_m,
            /// 1~4
            0,0,0,0,
            /// 5
            R.id.editText_datacvt_a,
            R.id.editText_datacvt_b,
            R.id.editText_datacvt_c,
            /// 8-10
            0,0,0,
            /// 11
            R.id.editText_datacvt_a_x,
            R.id.editText_datacvt_b_x,
            R.id.editText_datacvt_c_x,
    };

    /**
     * Must be called before the dialog is shown, because onCreateView builds its widgets from the
     * values stored here.
     */
    public void init(GraphicalView aParent, AbstractChart chart, ANALYZE_TYPE an_tpye, int sourceIndex, double[] param){
        this.mParentView = aParent;
        // The chart fills the three title arrays and returns how many sources it wrote; 0 later
        // hides the source radio group.
        if( 0 < (SourceDataTitle_count = chart.getAnalyzeSourceTitle(SourceDataTitle, SourceDataTitle_color, SourceDataIsShow)) ){
            Log.i("kbm","showAnalyzeDialog titles="+SourceDataTitle[0]);
        }
        mAnalyzeFormula = an_tpye;
        mAnalyzeSourceIndex = sourceIndex;
        // Copies param.length values, so param must hold no more than 16; slots past its length
        // keep their earlier values.
        System.arraycopy(param, 0, mAnalyzeUserParam, 0, param.length);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /// Inflate the Layout
        View view = myView = inflater.inflate(R.layout.analyzesetupdialog, container, false);
        /// 밖을 클릭하면 닫히게 한다.
        getDialog().setCanceledOnTouchOutside(true);
        /// 다이얼로그가 열릴 때 키보드를 숨긴다.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        /// EditText ui init
        for(int i = 0; i<editIds.length; i++){
            int id;
            // Skips the 0 placeholders so findViewById is only called for real ids.
            if( 0 == ( id = editIds[i] ) ) continue;
            EditText edit = (EditText)view.findViewById(id);
            edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            // The value is narrowed to float and printed with six decimals, so 9.8 shows as
            // 9.800000; Locale.US keeps '.' as the separator, matching the parsing in
            // onOKButtonClick.
            edit.setText(String.format(Locale.US, "%f", (float)mAnalyzeUserParam[i] ));
            mEditText_UserParam[i] = edit;
        }

        /// Edit Text for data conversion
        mEditText_ESVXTitle = view.findViewById(R.id.editText_datacvt_x_title);
        // Resets the title to the chart_create_time text each time the view is created, whatever
        // the user typed before.
        mEditText_ESVXTitle.setText(getText(R.string.chart_create_time));
        /// Radio Group for SourceData
        mRadioGroup_Source = view.findViewById(R.id.radiobtngruop_analyze_source);
        {
            if (SourceDataTitle_count > 0) { /// if there is no source data, it would be gone, otherwise will be visible
                mRadioGroup_Source.removeAllViews();
                int firstShowIndex = -1;
                /// 동적으로 Radio Button 을 생성한다.
                for( int i=0; i< SourceDataTitle_count; i++){
                    /// 개별 Radio Button 에 대한 처리
                    if( SourceDataIsShow[i] == false ) continue;
                    RadioButton addButton = new RadioButton(getActivity());
                    addButton.setText(SourceDataTitle[i]);
                    // The source index doubles as the view id, so getCheckedRadioButtonId in
                    // onOKButtonClick returns the source index directly.
                    addButton.setId(i);
                    addButton.setTextColor(SourceDataTitle_color[i]);
                    mRadioGroup_Source.addView(addButton, params);
                    // Remembers the first visible source as a fallback selection; for example,
                    // with visibility [false, true, true], firstShowIndex becomes 1.
                    if(-1 == firstShowIndex) firstShowIndex = i;
                }
                int checkId = mAnalyzeSourceIndex;
                // The 32 bound matches the array size and stops the SourceDataIsShow lookup from
                // going out of range; a hidden or out-of-range stored index falls through to the
                // first visible source.
                if(0 <= checkId
                        && checkId < 32
                        && SourceDataIsShow[checkId]  == true ){ /// 유효하다면...
                    mRadioGroup_Source.check(checkId);
                }else{
                    // When every source is hidden, nothing is checked and the group is still shown
                    // empty.
                    if(firstShowIndex >=0) mRadioGroup_Source.check(firstShowIndex);
                }
                mRadioGroup_Source.setVisibility(View.VISIBLE);
            }else{
                mRadioGroup_Source.setVisibility(View.GONE);
            }
        }
        /// Radio Group for Analyze formula
        mRadioGroup_Formula = new GRadioGroup(view, FORMULAR_RADIOBUTTON_IDS);
        /// 각 RadioButton 에 설명을 추가한다.
        for(int i=0;i<FORMULAR_RADIOBUTTON_IDS.length;i++){
            int id = FORMULAR_RADIOBUTTON_IDS[i];
            int descriptionId = FORMULAR_STRING_IDS[i];
            if( descriptionId != 0 ){
                RadioButton rb = (RadioButton)view.findViewById(id);
                // Prepends the button's layout text, then parses the result as HTML, so
                // description strings can carry markup.
                String desc = rb.getText() + " " + getString(descriptionId);
                rb.setText(Html.fromHtml(desc));
            }
        }
        mRadioGroup_Formula.setOnCheckedChangeListener(new GRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int id = checkedId;
                Log.i("kbm", "rg_formula  ==" + id);


                setEditTextViewsEnabledCheck(id);

                // Ids missing from the map fall back to STATISTICS.
                ANALYZE_TYPE type = mRadioBtnId2FormularIndexMap.getValue(id);
                if(type == null) type = ANALYZE_TYPE.STATISTICS;
                mAnalyzeFormula = type;

                switch(id){
                    case R.id.radio_analyze_lawofenergy_ep:
                    case R.id.radio_analyze_lawofenergy_ek:
                    case R.id.radio_analyze_lawofenergy_em:
                        // Overwrites slot 1 on every pick of an energy formula; editIds[1] is 0,
                        // so this value has no EditText and reaches the parent only through
                        // mAnalyzeUserParam.
                        if(mAnalyzeUserParam[1] != 9.8) mAnalyzeUserParam[1] = 9.8; // for 중력가속도 Default
                        break;
                }
            }
        });
        /// init
        Integer setFormularRadioButton = mRadioBtnId2FormularIndexMap.getKey(mAnalyzeFormula);
        // A type missing from the map, such as None, resets both the stored formula and the
        // checked button to LINEAR.
        if(setFormularRadioButton == null){
            mAnalyzeFormula = ANALYZE_TYPE.LINEAR;
            setFormularRadioButton = R.id.radio_analyze_Linear;
        }
        mRadioGroup_Formula.check(setFormularRadioButton); /// Check Default Formular
        setEditTextViewsEnabledCheck(setFormularRadioButton);

        // Expands the section that holds the restored formula's button; LINEAR, QUADRATIC, the
        // derivative and integral types, STATISTICS and any other type open the basic section.
        switch(mAnalyzeFormula){
            case BATTERY_EXP_1:
            case BATTERY_EXP_2:
                layoutShow(R.id.checkBox_analyze_battery);
                break;
            case LAWOFENERGY_EP:
            case LAWOFENERGY_EK:
            case LAWOFENERGY_EM:
                layoutShow(R.id.checkBox_analyze_energy);
                break;
            case LOG:
            case POWER:
            case EXP_AB:
            case EXP_ABC:
            case EXP_ABCD:
            case OSC:
            case POLYNOMIAL:
                layoutShow(R.id.checkBox_analyze_advence);
                break;
            case DATACONVERSION_Y1:
            case DATACONVERSION_Y2:
                layoutShow(R.id.checkBox_analyze_dataconvert);
                break;
            case DATACONVERSION_X1:
            case DATACONVERSION_X2:
                layoutShow(R.id.checkBox_analyze_dataconvert_x);
                break;
            default:
                layoutShow(R.id.checkBox_analyze_basic);
                break;
        }
        /// OK Button Init
        view.findViewById(R.id.btn_analyzesetup_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /// 확인 버튼을 눌렀다.
                onOKButtonClick();
            }
        });

        ////////////////// for About Dialog
        /// 확인 버튼
        view.findViewById(R.id.btn_about_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /// 확인 버튼을 눌렀다.
                onOKButtonClick();
            }
        });
        /// 취소 버튼
        view.findViewById(R.id.btn_about_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /// 취소 버튼을 눌렀다.
                dismiss();
            }
        });

        // Checking a box expands only its section, while unchecking collapses just that section;
        // layoutShow unchecks the others, which calls back here with false, and that second call
        // ends because those boxes are already unchecked.
        CompoundButton.OnCheckedChangeListener checkChangeListener =
                new CompoundButton.OnCheckedChangeListener(){
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked == true){
                            layoutShow(buttonView.getId());
                        }else{
                            layoutShowHide(buttonView.getId(), false);
                        }
                    }
                };

        for(int id : CHECKBUTTON_IDS){
            CheckBox cb = view.findViewById(id);
            cb.setOnCheckedChangeListener(checkChangeListener);
        }

        return view;
    }

    private void setEditTextViewsEnabledCheck(int id) {
        boolean enable;
        /// 에너지 법칙 공식에서만 질량 입력을 허용한다.
        enable = id == R.id.radio_analyze_lawofenergy_ep
                || id == R.id.radio_analyze_lawofenergy_ek
                || id == R.id.radio_analyze_lawofenergy_em ;
        // Relies on the EditTexts at slots 0, 5 to 7 and 11 to 13 already being found by the loop
        // in onCreateView, so this must run after that loop.
        mEditText_UserParam[0].setEnabled(enable);

        /// for recording data conversion
        enable = false;
        // Only the second Y conversion takes the a, b and c coefficients; the first leaves them
        // disabled.
        if(id == R.id.radio_analyze_dataconvert_y2){
            enable = true;
        }
        mEditText_UserParam[5].setEnabled(enable);
        mEditText_UserParam[6].setEnabled(enable);
        mEditText_UserParam[7].setEnabled(enable);

        boolean enable_esx = false;
        // Both X conversions enable the title field, but only X2 enables its coefficients: for X1
        // slots 11 to 13 stay disabled and the title is enabled.
        if(id == R.id.radio_analyze_dataconvert_x1) enable_esx = true;

        enable = false;
        if(id == R.id.radio_analyze_dataconvert_x2){
            enable = true;
            enable_esx = true;
        }
        mEditText_UserParam[11].setEnabled(enable);
        mEditText_UserParam[12].setEnabled(enable);
        mEditText_UserParam[13].setEnabled(enable);
        mEditText_ESVXTitle.setEnabled(enable_esx);
    }

    /////////////////////////////////////////////////////////////////////
    /////// CHECK Box 처리
    private void layoutShow(int btnid){

        // Opens the chosen section first, then closes every other one, so at most one section
        // stays expanded.
        layoutShowHide(btnid, true);
        /// 나머지는 숨긴다.
        for (int id : CHECKBUTTON_IDS)
        {
            if( id == btnid ) continue;
            layoutShowHide(id, false);
        }
    }

    private void layoutShowHide(final int btnid, final boolean show){
        Integer layoutId = mCheckBtnId2LayoutIdMap.getValue(btnid);
        // An id outside CHECKBUTTON_IDS has no layout, so nothing is changed.
        if(layoutId == null){
            Log.e("Critical", "AnalyzeSetupDialog.onCheckedChanged // \uc54c \uc218 \uc5c6\ub294 \uccb4\ud06c\ubc15\uc2a4!");
            return;
        }
        /// Show..
        CheckBox cb = (CheckBox)myView.findViewById(btnid);
        LinearLayout layout = (LinearLayout)myView.findViewById(layoutId);
        if(show){
            // Calls setChecked only when the state differs, which keeps the check box listener
            // from firing again for a state already set.
            if(cb.isChecked() == false) cb.setChecked(true);
            // An expanded section's box offers the hide label, a collapsed one the show label.
            cb.setText(getText(R.string.hide));
            layout.setVisibility(View.VISIBLE);
        }else{
            if(cb.isChecked() == true) cb.setChecked(false);
            cb.setText(getText(R.string.show));
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Reached from both OK buttons in the layout.
     */
    private void onOKButtonClick(){
        Log.i("kbm", "AnalyzeSetupDialog onDestroy");
        /// edit text 에서 정보를 뽑아낸다.
        for(int i=0;i<mEditText_UserParam.length; i++){
            // Skips the slots without an EditText, whose values stay as they were.
            if(mEditText_UserParam[i] == null) continue;
            double value = mAnalyzeUserParam[i];
            try {
                // Accepts a comma as decimal separator, so "1,5" becomes 1.5; text that still
                // fails to parse leaves the earlier value in place.
                value = Double.valueOf(
                    mEditText_UserParam[i].getText().toString().trim().replace(',', '.'));
                } catch (NumberFormatException e) { }
            mAnalyzeUserParam[i] = value;
        }
        mClosedByOKButton = true;
        // Returns the source index set as the button id, or -1 when no source button is checked.
        int rb_id = mRadioGroup_Source.getCheckedRadioButtonId();

        String esx_str = mEditText_ESVXTitle.getText().toString();
        // The flag is set before dismiss so that onDestroyView, which runs as part of closing,
        // does not send a second result.
        mParentView.AnalyzeSetupDialogResult(mAnalyzeFormula, rb_id, mAnalyzeUserParam, esx_str);
        dismiss();
    }

    @Override
    public void onDestroyView() {
        // Any close other than OK reports None with -1 and null parameters, so the parent always
        // gets one result call per dialog.
        if(mClosedByOKButton == false && mParentView != null ){
            /// 확인 버튼 이외의 방법으로 닫힌 경우, 분석창이 닫혔음을 parent 에 알린다.
            mParentView.AnalyzeSetupDialogResult(ANALYZE_TYPE.None, -1,  null, null);
        }
        super.onDestroyView();
    }
}
