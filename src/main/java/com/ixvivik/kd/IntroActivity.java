/*
 * Shows the intro screen while the app starts: after runtime permissions are handled, it
 * optionally compares a server content list with the local one, asks the user before downloading
 * newer packages, then downloads and unpacks the accepted packages, loads assets and sensor data,
 * and hands over to MainActivity. Control runs from onCreate or onRequestPermissionsResult to
 * initTasks, then to CheckContentsUpdateTask (or straight to AppInitTask), an optional
 * confirmation dialog, AppInitTask and MainActivity. The two AsyncTasks share state through
 * mInitStep, mNeedContentDownload, mUpdateCandidateContents and mLocalContents, which the check
 * step fills before the init step reads them.
 */
package com.ixvivik.kd;

import static com.kd.util.PermissionUtil.PERMISSION_TYPE.PERMISSION_REQUEST_ACCESS_COARSE_LOCATION;
import static com.kd.util.PermissionUtil.PERMISSION_TYPE.PERMISSION_REQUEST_ACCESS_FINE_LOCATION;
import static com.kd.util.PermissionUtil.PERMISSION_TYPE.PERMISSION_REQUEST_BLUETOOTH;
import static com.kd.util.PermissionUtil.PERMISSION_TYPE.PERMISSION_REQUEST_BLUETOOTH_CONNECT;
import static com.kd.util.PermissionUtil.PERMISSION_TYPE.PERMISSION_REQUEST_BLUETOOTH_SCAN;
import static com.kd.util.PermissionUtil.PERMISSION_TYPE.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE;
import static com.kd.util.PermissionUtil.PERMISSION_TYPE.PERMISSION_REQUEST_READ_MEDIA_AUDIO;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kd.util.FileUtil;
import com.kd.util.PermissionUtil;
import com.kd.util.WebUtil;
import com.kd.util.ZipUtil;
import com.main.kdtesla.R;
import com.ixvivik.kd.ContentDescriptor.Type;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

/*
 * 이 Activity는 인트로 레이아웃만 표시해주고 모든 처리가 끝나면 바로 MainActivity를 통해 메인화면을 표시해준다.
 */
public class IntroActivity extends Activity
{
	/**
	 * Launching intent, kept so AppInitTask can forward a file path from an ACTION_VIEW launch to
	 * MainActivity.
	 */
	private Intent mStartIntent;
	
	private static final String TAG = "IntroActivity";

	/**
	 * The check task records which stage follows; only WAIT_DOWNLOAD_USER_CONFIRM makes it show
	 * the download dialog instead of starting AppInitTask directly.
	 */
	enum InitSteps
	{
		CHECK_FOR_UPDATE,
		WAIT_DOWNLOAD_USER_CONFIRM,
		INIT_APPLICATIION,
	};
	private InitSteps mInitStep = InitSteps.CHECK_FOR_UPDATE;

	/**
	 * Server entries newer than the local ones, set by checkContentFileUpdate and cleared when the
	 * user declines the update.
	 */
	private List<ContentDescriptor> mUpdateCandidateContents;
	/**
	 * AppInitTask reads this to decide whether to download; the check sets it when updates exist,
	 * and the dialog button then sets the final value.
	 */
	private boolean mNeedContentDownload = false;
	/**
	 * True when the active connection is mobile data, which adds a warning line to the download
	 * dialog.
	 */
	private boolean mIsMobileNetwork;

	/**
	 * Parsed local content list; it stays null when the list file is absent or invalid, and each
	 * downloaded package is appended to it.
	 */
	private ContentDescriptorList mLocalContents;
	private File mLocalListFile;

	// Progress bar
	private ProgressBar mLoadingProgress;
	private TextView mLoadingMsg;

	/**
	 * An AsyncTask instance can run only once, so initTasks creates fresh instances before
	 * starting either one.
	 */
	private AppInitTask mAppInitTask;
	private CheckContentsUpdateTask mCheckContentUpdateTask;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate!");
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Starts initialisation at once when checkPermissionAndRequest returns true; otherwise the
		// only other path into initTasks is onRequestPermissionsResult.
		if (PermissionUtil.checkPermissionAndRequest(this,
				EnumSet.of(PERMISSION_REQUEST_ACCESS_COARSE_LOCATION, PERMISSION_REQUEST_ACCESS_FINE_LOCATION,
						PERMISSION_REQUEST_READ_EXTERNAL_STORAGE, PERMISSION_REQUEST_READ_MEDIA_AUDIO, PERMISSION_REQUEST_BLUETOOTH,
						PERMISSION_REQUEST_BLUETOOTH_CONNECT, PERMISSION_REQUEST_BLUETOOTH_SCAN), 4864))
		{
			initTasks();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		StringBuilder deniedPermissions = new StringBuilder();
		boolean allPermissionsGranted = true;
		boolean isReadStoragePermissionGranted = false;

		// Only denied location or Bluetooth permissions count as a failure; a denied storage or
		// audio permission is logged and listed but does not trigger the warning dialog.
		for (int i = 0; i < grantResults.length; i++)
		{
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
			{
				Log.d("kbm", "Permission DENIED: " + permissions[i]);

				deniedPermissions.append(permissions[i]).append("\n");

				if (permissions[i].contains("LOCATION") || permissions[i].contains("BLUETOOTH"))
				{
					allPermissionsGranted = false;
				}
			}
			else
			{
				Log.d("kbm", "Permission GRANTED: " + permissions[i]);

				if (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE))
				{
					isReadStoragePermissionGranted = true;
				}
			}
		}

		if (isReadStoragePermissionGranted)
		{
			// The ScienceCube folder under the external root is created only when read-storage
			// access was granted in this result.
			File scienceCubeDir = new File(AppGlobalVar.DIR_EXT_ROOT.getAbsolutePath() + File.separator + "ScienceCube" + File.separator);

			if (!scienceCubeDir.exists())
			{
				scienceCubeDir.mkdir();
			}
		}

		// Denial does not stop startup: the dialog cannot be cancelled and its OK button runs
		// initTasks, so both branches end in the same initialisation.
		if (!allPermissionsGranted)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(R.string.message_permission_denied_title);
			builder.setMessage(R.string.message_permission_denied_message);

			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					initTasks();
				}
			});

			builder.setCancelable(false).show();
		}
		else
		{
			initTasks();
		}
	}

	/**
	 * Builds the intro layout before any task starts, because setProgressMsg writes to
	 * mLoadingProgress and mLoadingMsg, which are looked up here.
	 */
	private synchronized void initTasks()
	{
		Log.i("kbm", "  intro initTasks");
		AppGlobalVar.getInstance().initLocale();

		setContentView(R.layout.activity_intro);

		mStartIntent = getIntent();

		{
			TextView versionView = findViewById(R.id.textView_version_text);
			String versionStr = "";

			try
			{
				versionStr = AppGlobalVar.getInstance().getVersionName();
				versionView.setText(getString(R.string.version) + " " + versionStr);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				Log.e("Critical", "이런일은 절대 일어나서는 안된다!");
			}
		}

		// progress bar //
		{
			mLoadingProgress = findViewById(R.id.intro_loading_progressBar);
			mLoadingMsg = findViewById(R.id.intro_loading_msg_textView);
			mLoadingProgress.setProgress(0);
		}

		// Baseline for _printDeltaTime, so the first timing log measures from this point.
		mTimeCheck = System.currentTimeMillis();

		{
			// Must be set before the check task runs, since checkContentFileUpdate reads this file
			// and places the temporary server list beside it.
			mLocalListFile = ContentDescriptor.getListFile(Type.Content);

			mAppInitTask = new AppInitTask();
			mCheckContentUpdateTask = new CheckContentsUpdateTask();

			// With the update check disabled, AppInitTask runs with mNeedContentDownload still
			// false, so no content is downloaded.
			if (ProgramSetting.getInstance()._onStart_CheckContentUpdate)
			{
				mCheckContentUpdateTask.execute((Void) null, null);
			}
			else
			{
				mAppInitTask.execute((Void) null, null);
			}

		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();

		// Cancelling stops whichever task is still running, so that its onPostExecute does not
		// start MainActivity after the user has left.
		if (mCheckContentUpdateTask != null)
		{
			mCheckContentUpdateTask.cancel(true);
		}

		if (mAppInitTask != null)
		{
			mAppInitTask.cancel(true);
		}

		finish();
	}

	private class CheckContentsUpdateTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			mInitStep = InitSteps.CHECK_FOR_UPDATE;
			mNeedContentDownload = false;

			// Network and file work run off the UI thread; onPostExecute then uses the returned
			// step to decide whether to ask the user or start initialisation.
			mInitStep = checkContentFileUpdate();

			return null;
		}

		@Override
		protected void onPostExecute(final Void result)
		{
			Log.i("SK", "Check Update End~~~~");
			super.onPostExecute(result);

			if (InitSteps.WAIT_DOWNLOAD_USER_CONFIRM == mInitStep)
			{
				String dialogMsg = getString(R.string.content_update_dialog_message);

				// Converts the byte total to megabytes, e.g. 5,242,880 bytes over 1,048,576 gives
				// 5, shown as "5 MB" by the grouping pattern.
				double dataSizeSum = ContentDescriptorList.getSizeSum(mUpdateCandidateContents) / (1024 * 1024);
				DecimalFormat df = new DecimalFormat("#,###");

				String dataSizeText = df.format(dataSizeSum) + " MB";
				long modTime = ContentDescriptorList.getLastModifiedTime(mUpdateCandidateContents);

				{ // 다운로드 여부 질문
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
					dialogMsg += "\n(" + formatter.format(new Date(modTime)) + ", size=" + dataSizeText + ")";

					if (mIsMobileNetwork)
					{
						dialogMsg += "\n" + getString(R.string.content_update_dialog_mobile_network_warning);
					}

					// One listener serves both buttons: positive keeps the candidates for
					// download, negative drops them, and either way AppInitTask starts.
					DialogInterface.OnClickListener dl = new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							mInitStep = InitSteps.INIT_APPLICATIION;

							if (DialogInterface.BUTTON_POSITIVE == which)
							{
								mNeedContentDownload = true;
							}
							else
							{
								mNeedContentDownload = false;
								mUpdateCandidateContents = null;
							}

							mAppInitTask.execute((Void) null, null);
						}
					};

					final AlertDialog.Builder adb = new AlertDialog.Builder(IntroActivity.this);

					adb.setTitle(R.string.content_update_dialog_title).setMessage(dialogMsg).setCancelable(false)
							.setPositiveButton(R.string.update, dl).setNegativeButton(R.string.later, dl);
					adb.show();
				}

			}
			else
			{
				Log.v("kbm", "INIT_APPLICATIIONStart : ");
				mAppInitTask.execute((Void) null, null);
			}

			// Cleared so onBackPressed no longer tries to cancel a finished task.
			mCheckContentUpdateTask = null;
		}
	}

	private class AppInitTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(final Void... params)
		{
			Log.v("kbm", "AppInitTask Task Start : " + mNeedContentDownload);
			_printDeltaTime("mAppInitTask - 2");
			try
			{
				// Downloads run only after the check step found candidates and the user accepted,
				// so mUpdateCandidateContents and mLocalContents are non-null here.
				if (mNeedContentDownload)
				{
					String downloadMsg = getResources().getString(R.string.intro_msg_download_content_file);
					String unzipMsg = getResources().getString(R.string.intro_msg_unpack_content_file);

					for (ContentDescriptor cd : mUpdateCandidateContents)
					{
						// A failing package is logged and skipped and is not added to
						// mLocalContents; the remaining packages still download.
						try
						{
							final String strMsgDownload = downloadMsg + " : " + cd.getTitle();
							setProgressMsg(0, strMsgDownload);

							// download, then unzip into a fresh folder named after the zip file
							String srcUrl = cd.getDownloadUrl(Type.Content);
							File dstFile = cd.getZipFile(Type.Content);
							WebUtil.fileDownloadViaHttp(srcUrl, dstFile, true, new FileUtil.ProgressNotifier()
							{
								@Override
								public void onProgress(int workedBytes, int totalBytes)
								{
									if (totalBytes > 0)
									{
										// Percentage of bytes received, e.g. 512 of 2048 gives 25;
										// when the server reports no total, the bar is shown full.
										int progress = (int) ((float) workedBytes / totalBytes * 100);
										setProgressMsg(progress, strMsgDownload);
									}
									else
									{
										setProgressMsg(100, strMsgDownload);
									}
								}
							});

							setProgressMsg(100, unzipMsg + " : " + cd.getTitle());

							// The target folder is the zip path without its extension; any earlier
							// folder there is removed first, so no stale files remain after
							// unzipping.
							File unzipDir = new File(FileUtil.getFilePathWithoutExtention(dstFile.getPath()) + File.separator);

							if (true == unzipDir.exists())
							{
								FileUtil.delete(unzipDir);
							}
							unzipDir.mkdirs();
							ZipUtil.unzipFile(dstFile, unzipDir, true, null, null, null);
							FileUtil.delete(cd.getUnpackDirectory(Type.Content));	// the library's open unpacks the new zip again

							mLocalContents.add(cd);
						}
						catch (IOException e)
						{
							Log.e("Critical", cd.getFileName() + " file 다운로드에 실패했습니다.\n" + e.toString());
						}
					}
				}
				_printDeltaTime("mAppInitTask - 3");

				// Assets and sensor data load whether or not content was downloaded; any exception
				// here is only logged, and startup still reaches MainActivity.
				AppGlobalVar.getInstance().initAssetFile();

				setProgressMsg(100, getResources().getString(R.string.intro_msg_loading_sensor_info));
				AppGlobalVar.getInstance().initSensorInfos();
			}
			catch (Exception e)
			{
				Log.e("Critical", "AppInitTask error: " + e.toString());
			}

			return null;
		}

		@Override
		protected void onPostExecute(final Void result)
		{
			Log.i("SK", "Task End!~!!!!");
			super.onPostExecute(result);

			AppGlobalVar.getInstance().updateLocale();

			Intent intent = new Intent(IntroActivity.this, MainActivity.class);
			// When the app is opened from a file browser, the path of the opened file goes to
			// MainActivity as the "project_file_path" extra.
			if (Intent.ACTION_VIEW.equals(mStartIntent.getAction()))
			{
				Log.i("Intent", "Executed by File Browser");
				intent.putExtra("project_file_path", mStartIntent.getData().getPath());

			}
			startActivity(intent);
			IntroActivity.this.finish();

			mAppInitTask = null;
		}
	}

	/**
	 * Returns WAIT_DOWNLOAD_USER_CONFIRM only when the server list holds newer entries. No
	 * network, no usable local list, no local entries for the current locale, a failed download or
	 * an unreadable server list each return INIT_APPLICATIION, so existing local content is used.
	 */
	private InitSteps checkContentFileUpdate()
	{
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connManager.getActiveNetworkInfo();

		Log.i("kbm", "checkContentFileUpdate : " + mLocalListFile);
		// 네트워크 사용 불가능 상태면 로컬의 리소스 사용
		if (netInfo == null || !netInfo.isConnectedOrConnecting())
		{
			Log.i("kbm", "Check Update // Network is not Available");
			return InitSteps.INIT_APPLICATIION;
		}
		else
		// 네트워크 사용이 가능하면
		{
			// 1. 로칼의 list 파일을 로드하여 기존에 설치된 컨테츠를 찾는다.
			// 2. 서버에서 최신 list를 받아서 신/구 비교하여 업데이트 대상 컨테츠를 찾아낸다
			// 3. 업데이트 대상 컨테츠에 대한 다운로드 동의를 구한다.
			String downUrl;

			if (mLocalListFile.exists())
			{
				Log.i("kbm", "local resource_files.xml is  exists ");
				mLocalContents = ContentDescriptorList.deserialize(mLocalListFile);
			}

			// 1. 로칼 리스트 리소스 파일이 없으면 패스
			if (mLocalContents == null)
			{
				Log.i("kbm", "local resource_files.xml is not exists or invalid!!!");
				return InitSteps.INIT_APPLICATIION;
			}

			// 현재 리소스 언어에 해당하는 collection을 얻음
			Locale currLangLocale = AppGlobalVar.getInstance().mContentLocale;
			// Only local entries for the current content locale are passed to getUpdateList.
			List<ContentDescriptor> localContentsByLocale = mLocalContents.getElementByLocale(currLangLocale);

			// 로칼의 모든 리소스 파일이 다른 언어의 것이었다면
			if (localContentsByLocale.isEmpty())
			{
				Log.i("kbm", "local contents is empty!!!");
				return InitSteps.INIT_APPLICATIION;
			}

			mIsMobileNetwork = (netInfo.getType() == ConnectivityManager.TYPE_MOBILE);
			setProgressMsg(100, getString(R.string.intro_msg_check_content_update));

			downUrl = ContentDescriptor.getListFileDownloadUrl(Type.Content);
			Log.i("kbm", "downUrl :" + downUrl);

			// The server list goes to a separate temp file beside the local list, so this download
			// does not overwrite the local list file.
			File tempListFile = new File(mLocalListFile.getParent() + File.separator + "resource_files_temp.xml");

			try
			{
				WebUtil.fileDownloadViaHttp(downUrl, tempListFile, true, null);
			}
			catch (IOException e)
			{
				Log.i("SK", "Check Update // Can't download XML");
				return InitSteps.INIT_APPLICATIION;
			}

			// 2. 서버에서 최신 list를 받아서 신/구 비교. 업데이트 대상 컨테츠리스트를 얻을 수 있다.
			ContentDescriptorList updatedContents = ContentDescriptorList.deserializeDownloaded(tempListFile);
			if (updatedContents == null)
			{
				return InitSteps.INIT_APPLICATIION;
			}
			List<ContentDescriptor> updateList = updatedContents.getUpdateList(localContentsByLocale);

			if (!updateList.isEmpty())
			{
				mUpdateCandidateContents = updateList;
				// Set here but overwritten by the dialog's choice before AppInitTask reads it.
				mNeedContentDownload = true;

				return InitSteps.WAIT_DOWNLOAD_USER_CONFIRM;
			}
			else
			{
				Log.i("SK", "이미 최신 컨텐츠 파일을 가지고 있습니다.");
				return InitSteps.INIT_APPLICATIION;
			}
		}
	}

	/**
	 * Posts view updates to the UI thread, because the tasks call this from their doInBackground
	 * worker thread and views may only be changed on the UI thread.
	 */
	private void setProgressMsg(final int progress, final String msg)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mLoadingProgress.setProgress(progress);
				mLoadingMsg.setText(msg);
			}
		});
	}

	private long mTimeCheck = 0;

	/**
	 * Logs the milliseconds since the previous call (or since initTasks) and resets the reference
	 * time.
	 */
	private void _printDeltaTime(String tag)
	{
		long currTime = System.currentTimeMillis();
		Log.d("TimeCheck", tag + " // " + (currTime - mTimeCheck));
		mTimeCheck = currTime;
	}
}
