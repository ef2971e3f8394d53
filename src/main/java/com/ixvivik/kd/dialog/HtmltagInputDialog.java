/*
 * Edits an HTML snippet in a multi-line text field and hands the final text back through a
 * listener. init has to be called first to supply the starting text, an edit flag, an index and
 * the callback. The flag and index are not used here and are passed back unchanged. Four helper
 * buttons split the current text at the cursor, insert a fixed tag there and move the cursor into
 * a useful spot. OK hides the keyboard, reports the text and dismisses the dialog. Cancel hides
 * the keyboard and dismisses without calling back.
 */
package com.ixvivik.kd.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.main.kdtesla.R;

// htmltag input 을 위한 dialog
public class HtmltagInputDialog extends DialogFragment {
    private View myView;

    /**
     * Obtained in onCreate and used to hide the soft keyboard before the dialog closes.
     */
    private InputMethodManager mInputManager;
    private EditText mEditText_UserInput;

    /**
     * Starts as the text passed to init and is rewritten from the field on each insert or on OK,
     * so it always holds the latest field text.
     */
    private String mTagString;
    private boolean mEditEnable;
    private int mEditIndex;

    /**
     * May be null; OK then closes the dialog without reporting.
     */
    private HtmltagInputDialogListener mCallbackHandler;

    public interface HtmltagInputDialogListener {
        void HtmltagInputDialogResult(boolean editenable, int editindex, String result);
    }

    /**
     * Has to be called before onCreateView, which copies htmltag into the field once.
     */
    public void init(boolean editenable, int editindex, String htmltag, HtmltagInputDialogListener onfinished) {
        mTagString = htmltag;
        mEditEnable = editenable;
        mEditIndex = editindex;
        mCallbackHandler = onfinished;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.htmltaginputdialog, container, false);

        mEditText_UserInput = (EditText) myView.findViewById(R.id.editText_html_input);

        mEditText_UserInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        mEditText_UserInput.setText(mTagString);

        View.OnClickListener onclick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {

                    case R.id.button_htmlinput_ok:

                        // keyboard 감춘다..
                        mInputManager.hideSoftInputFromWindow(mEditText_UserInput.getWindowToken(), 0);

                        // 사용자 입력 데이터를 받아오기
                        mTagString = mEditText_UserInput.getText().toString();

                        if (mCallbackHandler != null) {
                            mCallbackHandler.HtmltagInputDialogResult(mEditEnable, mEditIndex, mTagString);
                        }
                        getDialog().dismiss();
                        break;


                    case R.id.button_htmlinput_cancle:
                        mInputManager.hideSoftInputFromWindow(mEditText_UserInput.getWindowToken(), 0);
                        getDialog().dismiss();
                        break;

                    case R.id.button_htmlinput_tag: {
                        // The insert position is where the selection starts; any selected text is
                        // kept and the tag goes in front of it.
                        int selectedTextPositon = mEditText_UserInput.getSelectionStart();

                        mTagString = mEditText_UserInput.getText().toString();

                        String tmp1 = mTagString.substring(0, selectedTextPositon);
                        String tmp2 = mTagString.substring(selectedTextPositon);

                        mTagString = tmp1 + "<>" + tmp2;

                        mEditText_UserInput.setText(mTagString);
                        // Offset 1 lands between "<" and ">", ready for typing a tag name.
                        mEditText_UserInput.setSelection(selectedTextPositon + 1);
                    }

                    break;

                    case R.id.button_htmlinput_br: {
                        int selectedTextPositon = mEditText_UserInput.getSelectionStart();

                        mTagString = mEditText_UserInput.getText().toString();

                        String tmp1 = mTagString.substring(0, selectedTextPositon);
                        String tmp2 = mTagString.substring(selectedTextPositon);

                        mTagString = tmp1 + "<br>" + tmp2;

                        mEditText_UserInput.setText(mTagString);
                        // Offset 4 puts the cursor just after the inserted "<br>".
                        mEditText_UserInput.setSelection(selectedTextPositon + 4);
                    }

                    break;

                    case R.id.button_htmlinput_link: {
                        int selectedTextPositon = mEditText_UserInput.getSelectionStart();

                        mTagString = mEditText_UserInput.getText().toString();

                        String tmp1 = mTagString.substring(0, selectedTextPositon);
                        String tmp2 = mTagString.substring(selectedTextPositon);

                        mTagString = tmp1 + "<a href=\" \" >  </a>" + tmp2;

                        mEditText_UserInput.setText(mTagString);
                        // Offset 13 is just past the opening tag's ">", so the cursor sits in the
                        // blank link text before "</a>".
                        mEditText_UserInput.setSelection(selectedTextPositon + 13);

                    }

                    break;

                    case R.id.button_htmlinput_iframe: {
                        int selectedTextPositon = mEditText_UserInput.getSelectionStart();

                        mTagString = mEditText_UserInput.getText().toString();

                        String tmp1 = mTagString.substring(0, selectedTextPositon);
                        String tmp2 = mTagString.substring(selectedTextPositon);

                        mTagString = tmp1 + "<br> <iframe width=\"640\" height=\"360\" src=   ></iframe>" + tmp2;

                        mEditText_UserInput.setText(mTagString);
                        // Offset 38 puts the cursor right before "src=" in the inserted iframe
                        // tag.
                        mEditText_UserInput.setSelection(selectedTextPositon + 38);

                    }

                    break;

                    default:
                        // Reached only if this listener is attached to a view id not handled
                        // above.
                        Log.e("Critical", "HtmltagInputDialog // " + "동작을 정하지 않은 버튼에 대해, OnClickListener 가 지정되었습니다. 처리 코드를 추가해야 합니다.!");
                        break;
                }
            }
        };

        // Every button shares the one listener, which branches on the view id.
        myView.findViewById(R.id.button_htmlinput_cancle).setOnClickListener(onclick);
        ((Button) myView.findViewById(R.id.button_htmlinput_ok)).setOnClickListener(onclick);
        ((Button) myView.findViewById(R.id.button_htmlinput_tag)).setOnClickListener(onclick);
        ((Button) myView.findViewById(R.id.button_htmlinput_br)).setOnClickListener(onclick);
        ((Button) myView.findViewById(R.id.button_htmlinput_link)).setOnClickListener(onclick);
        ((Button) myView.findViewById(R.id.button_htmlinput_iframe)).setOnClickListener(onclick);

        return myView;
    }

}
