/*
 * Stand-in for the android-file-dialog library (com.lamerman.FileDialog), which no package registry here serves.
 * Own small code written from this app's callers (MainActivity, ContentViewPage, ReportViewFragment): an activity
 * that lists the folders and files of a folder, filtered by extension, and returns the chosen file (in save mode:
 * the typed name in the shown folder) as the result's data Uri (file:) and as the RESULT_PATH extra.
 */
package com.lamerman;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.main.kdtesla.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class FileDialog extends ListActivity {

	public static final String PATH_SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();

	public static final String START_PATH = "START_PATH";
	public static final String SAVE_MODE = "SAVE_MODE";
	public static final String FORMAT_FILTER = "FORMAT_FILTER";
	public static final String RESULT_PATH = "RESULT_PATH";

	/** Chooses a file to open, any extension. */
	public static void openFileDialogIntent(Activity activity, int requestCode) {
		startFileDialog(activity, PATH_SDCARD, false, null, requestCode);
	}

	/** Asks for a file to write, named with the extension (".zip", ".mprj", …). */
	public static void saveFileDialogIntent(Activity activity, int requestCode, String extension) {
		startFileDialog(activity, PATH_SDCARD, true, new String[] { extension }, requestCode);
	}

	/**
	 * Opens the dialog at startPath (a folder, or a file whose folder is used) for a kind of file:
	 * 2 CSV to write, 3 project to open, 7 HTML page to open; any other kind opens any file.
	 */
	public static void sendFileDialogIntent(Activity activity, String startPath, int kind, int requestCode) {
		switch (kind) {
		case 2:
			startFileDialog(activity, startPath, true, new String[] { ".csv" }, requestCode);
			break;
		case 3:
			startFileDialog(activity, startPath, false, new String[] { ".mprj" }, requestCode);
			break;
		case 7:
			startFileDialog(activity, startPath, false, new String[] { ".html", ".htm" }, requestCode);
			break;
		default:
			startFileDialog(activity, startPath, false, null, requestCode);
			break;
		}
	}

	private static void startFileDialog(Activity activity, String startPath, boolean save, String[] filter,
			int requestCode) {
		Intent intent = new Intent(activity, FileDialog.class);
		intent.putExtra(START_PATH, startPath);
		intent.putExtra(SAVE_MODE, save);
		intent.putExtra(FORMAT_FILTER, filter);
		activity.startActivityForResult(intent, requestCode);
	}

	private boolean mSaveMode;
	private String[] mFilter;
	private File mFolder;
	private final ArrayList<File> mEntries = new ArrayList<File>();
	private EditText mFileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_dialog_main);
		setResult(RESULT_CANCELED);
		mSaveMode = getIntent().getBooleanExtra(SAVE_MODE, false);
		mFilter = getIntent().getStringArrayExtra(FORMAT_FILTER);
		mFileName = (EditText) findViewById(R.id.fdEditTextFile);
		findViewById(R.id.fdLinearLayoutCreate).setVisibility(mSaveMode ? View.VISIBLE : View.GONE);
		findViewById(R.id.fdButtonSave).setOnClickListener(v -> {
			String name = mFileName.getText().toString().trim();
			if (name.length() == 0) {
				return;
			}
			if (mFilter != null && !matches(name)) {
				name += mFilter[0];
			}
			finishWith(new File(mFolder, name));
		});
		findViewById(R.id.fdButtonCancel).setOnClickListener(v -> finish());

		String start = getIntent().getStringExtra(START_PATH);
		File folder = new File(start != null ? start : PATH_SDCARD);
		if (!folder.isDirectory()) {
			folder = folder.getParentFile();
		}
		showFolder(folder != null && folder.isDirectory() ? folder : new File(PATH_SDCARD));
	}

	private boolean matches(String name) {
		for (String ext : mFilter) {
			if (name.toLowerCase(Locale.ROOT).endsWith(ext.toLowerCase(Locale.ROOT))) {
				return true;
			}
		}
		return false;
	}

	private void showFolder(File folder) {
		File[] files = folder.listFiles();
		if (files == null) {
			Toast.makeText(this, getString(R.string.filedialog_cant_read_folder, folder.getPath()),
					Toast.LENGTH_SHORT).show();
			return;
		}
		mFolder = folder;
		((TextView) findViewById(R.id.textview_filepath)).setText(getString(R.string.filedialog_location,
				folder.getPath()));
		Arrays.sort(files);
		mEntries.clear();
		ArrayList<String> names = new ArrayList<String>();
		if (folder.getParentFile() != null) {
			mEntries.add(folder.getParentFile());
			names.add("../");
		}
		for (File f : files) {
			if (f.isDirectory()) {
				mEntries.add(f);
				names.add(f.getName() + "/");
			}
		}
		for (File f : files) {
			if (f.isFile() && (mFilter == null || matches(f.getName()))) {
				mEntries.add(f);
				names.add(f.getName());
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, R.layout.file_dialog_row, R.id.fdrowtext, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File f = mEntries.get(position);
		if (f.isDirectory()) {
			showFolder(f);
		} else if (mSaveMode) {
			mFileName.setText(f.getName());
		} else {
			finishWith(f);
		}
	}

	private void finishWith(File file) {
		Intent result = new Intent();
		result.setData(Uri.fromFile(file));
		result.putExtra(RESULT_PATH, file.getPath());
		setResult(RESULT_OK, result);
		finish();
	}
}
