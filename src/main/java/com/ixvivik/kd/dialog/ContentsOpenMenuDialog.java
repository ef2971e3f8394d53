/*
 * Shows a menu of four content-opening choices plus a cancel button. The caller hands in one
 * shared click handler through init before the dialog is shown, and onCreateView attaches it to
 * all four menu buttons. The handler therefore has to tell the choices apart by the clicked view's
 * id. Cancel is wired inside the dialog and only dismisses it.
 */
package com.ixvivik.kd.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.main.kdtesla.R;

public class ContentsOpenMenuDialog extends DialogFragment
{
    /**
     * Shared by all four menu buttons; stays null until init is called.
     */
    private View.OnClickListener _clickHandler = null;

    // 전달받은 click handler 를 설정한다!
    public void init(View.OnClickListener onClick)
    {
        _clickHandler = onClick;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View myView = inflater.inflate(R.layout.contentsopenmenudialog, container, false);

        // Cancel is wired before the null check, so it still dismisses the dialog even when no
        // handler was given.
        myView.findViewById(R.id.btn_content_library_cancel).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dismiss();
            }
        });

        // click event 핸들러가 등록되지 않았을 경우는, 개발자의 실수이다!
        if (_clickHandler == null)
        {
            Log.e("Critical", "ButtonClickHandler 가 지정되지 않고, Dialog 가 호출되었다!!!!");
            // Returning early leaves the four menu buttons with no listener, so tapping them does
            // nothing.
            return myView;
        }

        // 버튼에 클릭 핸들러를 새롭게 등록한다!
        ((Button) myView.findViewById(R.id.btn_content_menu_local)).setOnClickListener(_clickHandler);
        ((Button) myView.findViewById(R.id.btn_content_menu_web)).setOnClickListener(_clickHandler);
        ((Button) myView.findViewById(R.id.btn_content_menu_web_url)).setOnClickListener(_clickHandler);
        ((Button) myView.findViewById(R.id.btn_content_menu_local_file)).setOnClickListener(_clickHandler);

        return myView;
    }

}
