/*
 * Shows the program's about screen with version text, an update button, a license button and a
 * close button. The update button either reports that the app is current or opens its market page.
 * The license button loads a license text from the assets into the view. It also counts presses in
 * a static counter on AppGlobalVar; past 15 it opens an InputDialog asking for a developer code,
 * and a matching code toggles the developer flag and stores it in shared preferences.
 * developerPasswdDialog is non-null only while that prompt is open, so repeated presses cannot
 * open a second one.
 */
package com.ixvivik.kd.dialog;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.kd.util.FileUtil;
import com.main.kdtesla.R;
import com.ixvivik.kd.AppGlobalVar;

import java.io.IOException;

public class ProgramAboutDialog extends DialogFragment {
	private View myView;
	/**
	 * Set once the license text has loaded, so later presses don't read the asset again.
	 */
	private boolean isLicenseVisible;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("ProgramAbout", "onCreateView");
        myView = inflater.inflate(R.layout.programabout, container, false);
        
        // The two info text views are shown only when the locale language contains "vi"; for every
        // other language they are hidden.
        if (getResources().getConfiguration().locale.getLanguage().contains("vi") == true) { // vietnam
        	myView.findViewById(R.id.textView_setting_title_info).setVisibility(View.VISIBLE);      // 기본설정정보
        	myView.findViewById(R.id.textView_setting_system_info).setVisibility(View.VISIBLE);    // 정보
        } else {
        	myView.findViewById(R.id.textView_setting_title_info).setVisibility(View.GONE);      // 기본설정정보
        	myView.findViewById(R.id.textView_setting_system_info).setVisibility(View.GONE);    // 정보
        }
        
        TextView versionName = (TextView)myView.findViewById(R.id.textView_versionName);
        try {
        	// getVersionName declares NameNotFoundException from the package manager; if it is
        	// thrown, the version view keeps its layout text.
        	final String sVerTxt = AppGlobalVar.getInstance().getVersionName();
			versionName.setText(getString(R.string.version) + " : " + sVerTxt + " 2026.03.24");
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("Critical", "이럴일은 절대 일어나서는 안된다!");
		}
        
        // 최신버전 갱신
        final Button btnCheckUpdate = (Button)myView.findViewById(R.id.programabout_update); 
        final TextView textView_lastVersion = (TextView)myView.findViewById(R.id.programabout_confirm_lastVersion);
        
        btnCheckUpdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 마켓 URL 연결
				
				if (AppGlobalVar.getInstance().checkIsLastVersion() == true) {
					btnCheckUpdate.setVisibility(View.GONE);
					textView_lastVersion.setVisibility(View.VISIBLE);
				} else {
					btnCheckUpdate.setEnabled(false);
					
					Intent intent = new Intent(Intent.ACTION_VIEW);
			        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.main.kdtesla"));
			        startActivity(intent);
				}
			}
		});
        
        myView.findViewById(R.id.button_openlicense).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// open apache license here
				AppGlobalVar.checkDeveloperCount ++;
				
				// checkDeveloperCount is static on AppGlobalVar, so presses add up across openings
				// of this dialog. From the sixteenth press on, every press checks whether a prompt
				// is already open.
				if (AppGlobalVar.checkDeveloperCount > 15) {
					Log.d("DevMode", "개발자 모드 진입");
					if (developerPasswdDialog == null) {
						developerPasswdDialog = new InputDialog("개발자 모드 번호입력","0000", InputDialog.InputDialogType.NUMBER);
				        developerPasswdDialog.setCancelable(false);
				        developerPasswdDialog.setStyle(STYLE_NO_TITLE,0);
				        developerPasswdDialog.show(getFragmentManager(), "input_dialog");
				        developerPasswdDialog.setInputDialogResult(new InputDialog.InputDialogResult() {
							
							@Override
							public void dialogResult(String text) {
								// Cleared first so a later press can open a new prompt, even when
								// the prompt returns null.
								developerPasswdDialog = null;
								if (text == null) {
									return;
								}
								
								if (text.equals(AppGlobalVar.DeveloperPassword)) {
									// A correct code flips the flag, so entering it again turns
									// developer mode off; the new value is saved under the
									// "developer" key.
									AppGlobalVar.isCheckDeveloper = !AppGlobalVar.isCheckDeveloper;
									AppGlobalVar.setSharedPreferencesBool(getActivity(), "developer", AppGlobalVar.isCheckDeveloper);
									Toast.makeText(getContext(), "개발자 모드 : " + AppGlobalVar.isCheckDeveloper, Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(getContext(), "비밀번호 틀림", Toast.LENGTH_LONG).show();
								}
							}
						});
					}
				}
				
				if (!isLicenseVisible) {
					try {
						// The text is read only while isLicenseVisible is false; an IOException is
						// logged and leaves the flag false, so the next press retries.
						String sTemp = FileUtil.readStreamAsString(getActivity().getAssets().open("apach_2_0.txt"));
						TextView textView_apacheLisence = (TextView)myView.findViewById(R.id.textView_apache);
						textView_apacheLisence.setText(sTemp);
						isLicenseVisible = true;
					} catch (IOException e) {
						Log.e("Critical", e.toString());
					}
				}
			}
		});
        
        myView.findViewById(R.id.btn_about_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        
        return myView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle arg1) {
		Log.i("ProgramAbout", "onViewCreated");
		super.onViewCreated(view, arg1);
		
		
		// Runs after onCreateView has filled in visibility and version text, asking the whole view
		// to redraw.
		myView.invalidate();
		myView.refreshDrawableState();
	}
	
	/**
	 * Open developer-code prompt, or null when none is showing.
	 */
	InputDialog developerPasswdDialog;
}
