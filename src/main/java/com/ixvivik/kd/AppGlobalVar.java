/*
 * Holds app-wide state as the manifest Application subclass. onCreate stores the single instance,
 * resolves and creates the storage folders, and restores the developer flag; other code then reads
 * the static folder fields and calls getInstance(). initLocale picks the program language, content
 * locale and file encoding from the device locale, and it reruns on every configuration change.
 * initAssetFile copies bundled assets into those folders, and initSensorInfos reads the sensor
 * file that it copies into the setting folder.
 */
package com.ixvivik.kd;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.util.Log;

import com.kd.util.FileUtil;
import com.welsano.Consts;
import com.welsano.WELSANO;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * 앱 전역 변수 (manifest 의 Application 클래스)<br>
 * 폴더 경로, 언어 설정, 개발자 모드 등 앱 전체에서 쓰는 값을 가진다.
 */
public class AppGlobalVar extends Application
{
	/**
	 * Name of the private preferences file used both by the developer-flag read in onCreate and by
	 * setSharedPreferencesBool.
	 */
	private static final String PREF_NAME = "appglobal";

	/**
	 * Assigned in onCreate. Before that, getInstance returns null and getAppContext throws a
	 * NullPointerException.
	 */
	private static AppGlobalVar _instance = null;

	// 폴더 (앱 자신의 저장소 아래)
	public static File DIR_FILES;
	public static File DIR_CACHE;
	public static File DIR_CACHE_CSV_SAVE;
	public static File DIR_SETTING;
	public static File DIR_EXT_ROOT;
	public static File DIR_EXT_CACHE;
	public static File DIR_EXT_MANUAL;
	public static File DIR_EXT_SENSOR_MANUAL;

	// 개발자 모드
	public static boolean isCheckDeveloper = false;
	public static int checkDeveloperCount = 0;
	public static String DeveloperPassword = "1234";

	// ScienceOn 모둠 아이디
	public static String scienceonmodumid = "";

	// 언어 설정 (initLocale)
	public String xml_language = null;
	public Locale mContentLocale = Locale.ENGLISH;
	public String mLocaleEncodingStr = DistOption.ENCODING_ENGLISH;

	// 마지막으로 사용한 경로
	public String _lastProjectOpenPath = null;
	public String _lastProjectFileSavedPath = null;
	public String _lastExportCSVFilePath = null;
	public String _exportCSVFilePath = "";

	@Override
	public void onCreate()
	{
		super.onCreate();
		_instance = this;

		DIR_FILES = getFilesDir();
		DIR_CACHE = getCacheDir();
		DIR_CACHE_CSV_SAVE = new File(DIR_CACHE, "csv_save");
		DIR_SETTING = new File(DIR_FILES, "setting");
		// getExternalFilesDir and getExternalCacheDir return null when shared storage is
		// unavailable, so the internal folders take their place and every DIR_EXT_* path still
		// resolves.
		DIR_EXT_ROOT = getExternalFilesDir(null) != null ? getExternalFilesDir(null) : DIR_FILES;
		DIR_EXT_CACHE = getExternalCacheDir() != null ? getExternalCacheDir() : DIR_CACHE;
		DIR_EXT_MANUAL = new File(DIR_EXT_ROOT, ContentDescriptor.Type.Manual.mType);
		DIR_EXT_SENSOR_MANUAL = new File(DIR_EXT_ROOT, DistOption.CONTENT_DOWNLOAD_SENSOR_MANUAL);
		// mkdirs just returns false when the folder already exists, so these calls can run on
		// every launch.
		DIR_SETTING.mkdirs();
		new File(DIR_FILES, ContentDescriptor.Type.Content.mType).mkdirs();
		DIR_EXT_MANUAL.mkdirs();
		DIR_EXT_SENSOR_MANUAL.mkdirs();

		Consts.IsChromium = getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
		// Only the developer flag is restored from preferences; checkDeveloperCount starts again
		// at zero on each launch.
		isCheckDeveloper = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean("developer", false);
	}

	public static AppGlobalVar getInstance()
	{
		return _instance;
	}

	public static Context getAppContext()
	{
		return _instance.getApplicationContext();
	}

	/** 크롬북(ARC) 에서 실행 중인지 */
	public static boolean isChromium()
	{
		return Consts.IsChromium;
	}

	public static void setSharedPreferencesBool(Context context, String key, boolean value)
	{
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
	}

	public String getVersionName() throws PackageManager.NameNotFoundException
	{
		return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
	}

	/** 앱스토어의 버전과 비교해 최신 버전이면 true */
	public boolean checkIsLastVersion()
	{
		// A system property can replace the store address. An unknown store version (null) counts
		// as not latest.
		String storeVersion = Misc.getAppStoreVersionName(System.getProperty("kdtesla.store.url", DistOption.APP_MARKET_LINK));
		if (storeVersion == null)
		{
			return false;
		}
		try
		{
			// Compares dotted parts as integers after stripping non-digits, padding the shorter
			// version with zeros. For example, 1.2.10 against 1.2.9 gives 10 > 9, so true. A part
			// with no digits becomes "" and makes parseInt throw, which returns false.
			String[] cur = getVersionName().split("\\.");
			String[] store = storeVersion.split("\\.");
			for (int i = 0; i < Math.max(cur.length, store.length); i++)
			{
				int c = i < cur.length ? Integer.parseInt(cur[i].replaceAll("\\D", "")) : 0;
				int s = i < store.length ? Integer.parseInt(store[i].replaceAll("\\D", "")) : 0;
				if (c != s)
				{
					return c > s;
				}
			}
			// Every part is equal, so the installed version matches the store and counts as
			// latest.
			return true;
		}
		catch (PackageManager.NameNotFoundException | NumberFormatException e)
		{
			return false;
		}
	}

	/** 기기의 언어로 프로그램 언어, 콘텐츠 언어, 파일 인코딩을 정한다. */
	public void initLocale()
	{
		// Only the first, most preferred locale decides the language.
		Locale locale = getResources().getConfiguration().getLocales().get(0);
		String lang = locale.getLanguage();
		if (Locale.KOREAN.getLanguage().equals(lang))
		{
			xml_language = DistOption.LANGUAGE_KOREAN;
			mContentLocale = Locale.KOREAN;
			mLocaleEncodingStr = DistOption.ENCODING_KOREAN;
		}
		else if (Locale.JAPANESE.getLanguage().equals(lang))
		{
			xml_language = DistOption.LANGUAGE_JAPANESE;
			mContentLocale = Locale.JAPANESE;
			mLocaleEncodingStr = DistOption.ENCODING_JAPANESE;
		}
		else
		{
			// These languages change only the program language; content locale and encoding stay
			// English.
			xml_language = "de".equals(lang) ? DistOption.LANGUAGE_GERMANY
					: "tr".equals(lang) ? DistOption.LANGUAGE_TURKISH
					: "zh".equals(lang) ? DistOption.LANGUAGE_CHINESE
					: "es".equals(lang) ? DistOption.LANGUAGE_SPANISH
					: "vi".equals(lang) ? DistOption.LANGUAGE_VIETNAM
					: "ru".equals(lang) ? DistOption.LANGUAGE_RUSSIA
					: "kk".equals(lang) ? DistOption.LANGUAGE_KAZAKHSTAN : DistOption.LANGUAGE_ENGLISH;
			mContentLocale = Locale.ENGLISH;
			mLocaleEncodingStr = DistOption.ENCODING_ENGLISH;
		}
		Log.i("AppGlobalVar", "initLocale " + locale + " -> " + xml_language);
	}

	/** 설정이 바뀌었을 수 있으므로 언어를 다시 읽는다. */
	public void updateLocale()
	{
		initLocale();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Rereads the locale so a language change made while the app is running takes effect.
		updateLocale();
	}

	/** assets 에 담긴 파일 (센서 정보, 매뉴얼) 을 읽는 쪽이 쓰는 폴더로 복사한다. */
	public void initAssetFile()
	{
		try
		{
			// Each copy overwrites existing files. An IOException in one copy skips the copies
			// after it.
			copyAsset(getAssets(), DistOption.SensorInfoFileName, new File(DIR_SETTING, DistOption.SensorInfoFileName));
			copyAsset(getAssets(), ContentDescriptor.Type.Manual.mType, DIR_EXT_MANUAL);
			copyAsset(getAssets(), DistOption.CONTENT_DOWNLOAD_SENSOR_MANUAL, DIR_EXT_SENSOR_MANUAL);
		}
		catch (IOException e)
		{
			Log.e("AppGlobalVar", "initAssetFile: " + e);
		}
	}

	private static void copyAsset(AssetManager am, String path, File dest) throws IOException
	{
		// AssetManager.list returns the entries of an asset folder and an empty array for a file,
		// so a non-empty result is treated as a folder and recursed into.
		String[] children = am.list(path);
		if (children != null && children.length > 0)
		{
			dest.mkdirs();
			for (String child : children)
			{
				copyAsset(am, path + "/" + child, new File(dest, child));
			}
			return;
		}
		// A path with no entries that cannot be opened ends in FileNotFoundException. That
		// exception is only logged, so the sibling assets are still copied.
		try (InputStream in = am.open(path))
		{
			// The parent folders are created first because writeFile opens a FileOutputStream on
			// the destination directly. The total size of 0 marks the size as unknown.
			dest.getParentFile().mkdirs();
			FileUtil.writeFile(in, dest, true, null, 0);
		}
		catch (FileNotFoundException e)
		{
			Log.i("AppGlobalVar", "no asset " + path);
		}
	}

	/** 센서 정보 XML 을 읽는다. */
	public void initSensorInfos()
	{
		WELSANO.loadSensorinfoFromXml(new File(DIR_SETTING, DistOption.SensorInfoFileName).getPath());
	}
}
