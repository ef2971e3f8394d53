/*
 * Describes one downloadable content package read from a resource_files.xml list by the Simple XML
 * library. Its tag codes for subject, grade, sensor and language are mapped to display text
 * through pairs of parallel arrays. It also builds the local list, zip and unpack paths and the
 * download URLs from the package Type and the file name or id. A comparator orders descriptors
 * newest first by their parsed modify date.
 */
package com.ixvivik.kd;

import android.content.Context;
import android.util.Log;

import com.renritro.common.ArrayUtil;
import com.main.kdtesla.R;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class ContentDescriptor implements Serializable
{
	private static final long serialVersionUID = -4911042728682026660L;

	/**
	 * mType is the folder name used in every path and URL below, so Content gives "content" and
	 * Manual gives "manual".
	 */
	public static enum Type
	{
		Content("content"),
		Manual("manual");
		public final String mType;
		Type(String type)
		{
			mType = type;
		}
	}

	public static final String[] FILTER_STR = {"new", "down"};

	// Contents 목록에는 항상 영어문자열만 있어야 한다.
	public static final String[] SUBJECT_STR = 			{"phy", "che", "bio", "ear"				};
	/**
	 * Matched by position with LANGUAGE_LOCALE, so "kor" at index 0 gives Locale.KOREAN; keep both
	 * arrays in the same order.
	 */
	private static final String[] LANGUAGE_STR = 		{"kor", "eng", "jpn"					};
	private static final Locale[] LANGUAGE_LOCALE = 	{Locale.KOREAN, Locale.ENGLISH, Locale.JAPANESE};
	/**
	 * Index i holds the display string for SUBJECT_STR[i], so "bio" at index 2 gives the biology
	 * string; add or reorder codes in both arrays together.
	 */
	private static final int[] SUBJECT_ID = {
		R.string.content_description_subject_physics, 		R.string.content_description_subject_chemistry,
		R.string.content_description_subject_biology, 		R.string.content_description_subject_earth_science
	};

	public static final String[] GRADE_STR = {"elementary", "middle", "high"};
	/**
	 * Paired by position with GRADE_STR, so "middle" at index 1 gives the middle-school grade
	 * string.
	 */
	private static final int[] GRADE_ID = {
		R.string.content_description_grade_elementary, 		R.string.content_description_grade_middle,
		R.string.content_description_grade_high
	};

	/**
	 * Looked up by position in SENSOR_ID, so "do" at index 23 gives content_description_sensor_do;
	 * both arrays must keep the same length and order.
	 */
	private static final String[] SENSOR_STR = 
	{
		"temperature",		"humidity",				"light",			"gas_pressure",			"barometer",
		"weather",			"acceleration",			"force",			"motion",				"radiation",
		"ultraviolet",		"voltage",				"current",			"galvanoscope",			"oscilloscope",
		"magnetic_field",	"gps",					"photogate",		"drop_count",			"o2",
		"co2",				"salinity",				"ph",				"do",					"orp",				
		"dco2",				"conductivity",			"sound",			"rgb",					"chromaticity",
		"turbidity",		"lung_capacity",		"respiration",		"ekg",					"stethoscope",
		"blood_pressure",	"heartbeat",			"charge",			"rotary_motion",		"geo_magnetic",
		"earth_temperature","volume"
	};	

	private static final int[] SENSOR_ID = 
	{
		R.string.content_description_sensor_temperature,	R.string.content_description_sensor_humidity,		R.string.content_description_sensor_light,
		R.string.content_description_sensor_gas_pressure,	R.string.content_description_sensor_barometer,		R.string.content_description_sensor_weather,		
		R.string.content_description_sensor_acceleration,	R.string.content_description_sensor_force,			R.string.content_description_sensor_motion,			
		R.string.content_description_sensor_radiation,		R.string.content_description_sensor_ultraviolet,	R.string.content_description_sensor_voltage,		
		R.string.content_description_sensor_current,		R.string.content_description_sensor_galvanoscope,	R.string.content_description_sensor_oscilloscope,
		R.string.content_description_sensor_magnetic_field,	R.string.content_description_sensor_gps,			R.string.content_description_sensor_photogate,
		R.string.content_description_sensor_drop_count,		R.string.content_description_sensor_o2,				R.string.content_description_sensor_co2,
		R.string.content_description_sensor_salinity,		R.string.content_description_sensor_ph,				R.string.content_description_sensor_do,
		R.string.content_description_sensor_orp,			R.string.content_description_sensor_dco2,			R.string.content_description_sensor_conductivity,	
		R.string.content_description_sensor_sound,			R.string.content_description_sensor_rgb,			R.string.content_description_sensor_chromaticity,
		R.string.content_description_sensor_turbidity,		R.string.content_description_sensor_lung_capacity,	R.string.content_description_sensor_respiration,
		R.string.content_description_sensor_ekg,			R.string.content_description_sensor_stethoscope,	R.string.content_description_sensor_blood_pressure,
		R.string.content_description_sensor_heartbeat,		R.string.content_description_sensor_charge,			R.string.content_description_sensor_rotary_motion,
		R.string.content_description_sensor_geo_magnetic,	R.string.content_description_sensor_earth_temperature, R.string.content_description_sensor_volume
	};

	/**
	 * Interface codes are shown as they are, with no string resource behind them.
	 */
	private static final String[] TARGET_INTERFACES = {"MBL", "SMBL", "SensorBox", "Wireless"};

	/**
	 * Parses the modify-date text in the device's default time zone into epoch milliseconds.
	 */
	private static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	// 정상적으로 파싱된 Element는 0이상이다.
	@Element private int mId = -1;
	@Element private boolean Changed;
	@Element private boolean mChanged;
	@Element private String mContentNameAlias;
	@Element private String mFileName;
	@Element private long mSize;
	@Element private String mMD5HashValue;
	@Element private String mTitle;
	@Element private String mSummaryModifyDate;
	@Element private String mLanguage;
	@Element private String mTargetDirectory;
	/**
	 * These three lists are required by Simple XML, so a list file that lacks one of them fails to
	 * read as a whole.
	 */
	@ElementList private List<String> mTagsSubject; 	 // subject tags
	@ElementList private List<String> mTagsGrade;		 // grade tags
	@ElementList private List<String> mSensors; 	// sensor tags
	
	// 다운로드 완료 여부
	private boolean ISDOWNLOADED = false;
	public void setDownloaded(){ ISDOWNLOADED = true; }
	public boolean getDownloaded(){	return ISDOWNLOADED; }

	/**
	 * Optional in the XML, so it stays null when the element is absent.
	 */
	@ElementList(required=false) private List<String> mInterfaces;		 // interfaces

	/**
	 * The list for a type lives in DIR_FILES under the type folder, beside the zip files that
	 * getZipFile builds.
	 */
	public static File getListFile(Type type)
	{
		return new File(AppGlobalVar.DIR_FILES.getAbsolutePath() + File.separator + type.mType + File.separator + "resource_files.xml");
	}
	
	public static String getListFileDownloadUrl(Type type)
	{
		// The base comes from the "kdtesla.content.url" system property, with a built-in default,
		// and must end with a slash, because the type folder and file name are appended directly.
		return System.getProperty("kdtesla.content.url", "http://files.example/kit/") + type.mType + File.separator + "resource_files.xml";
	}

	public String getTitle()
	{
		return mTitle;
	}

	/**
	 * 디스크립터의 자세한 정보를 문자열로 리턴한다.
	 */
	public String getTags(Context context)
	{
		// Order of the result: language name, subjects, grades, interfaces, then sensors; codes
		// with no match are dropped by the helpers.
		List<String> list = new ArrayList<String>();
		// getDisplayLanguage names the language in the device's default locale, so "eng" shows as
		// "English" on an English device.
		list.add(getLanguage().getDisplayLanguage());
		list.addAll(getTagsSubject(context));
		list.addAll(getTagsGrade(context));
		list.addAll(getInterfaces(context));
		list.addAll(getSensors(context));
		// Joined with ", ", so language "eng" plus subject "phy" gives "English, " followed by the
		// physics string.
		return ArrayUtil.concat(list.toArray(new String[]{}), ", ");
	}
	public List<String> getTagsSubject(Context context)
	{
		ArrayList<String> list = new ArrayList<String>();
		// Each code is looked up in SUBJECT_STR; a match picks the resource at the same index, and
		// an unknown code is logged and skipped, so the result can be shorter than mTagsSubject.
		for(String tag:mTagsSubject)	// 모든 태그에 대해서!!!
		{
			int i = ArrayUtil.indexOf(SUBJECT_STR, tag);
			if(i >= 0)
			{
				list.add(context.getString(SUBJECT_ID[i]));
			}
			else
			{
				Log.e("SK",	"심각한 오류!!! Contents 목록을 담은 XML 파일에 있는 값이 코드와 매칭되지 않는 값이 있다!!!!!\nSubject = " + tag);
			}
		}

		return list;
	}

	public boolean isContainSubject(String tag)
	{
		// Compares raw codes such as "phy", not the localized text.
		for(String t:mTagsSubject)
		{
			if(tag.equals(t)) return true;
		}
		return false;
	}
	
	public boolean isContainGrade(String tag)
	{
		// Compares raw codes such as "high", not the localized text.
		for(String t:mTagsGrade)
		{
			if(tag.equals(t)) return true;
		}
		return false;
	}

	public List<String> getTagsGrade(Context context)
	{
		ArrayList<String> list = new ArrayList<String>();
		for(String tag:mTagsGrade)	// 모든 태그에 대해서!!!
		{
			// Same lookup as for subjects, but against the grade arrays.
			int i = ArrayUtil.indexOf(GRADE_STR, tag);
			if(i >= 0)
			{
				list.add(context.getString(GRADE_ID[i]));
			}
			else
			{
				Log.e("SK",	"심각한 오류!!! Contents 목록을 담은 XML 파일에 있는 값이 코드와 매칭되지 않는 값이 있다!!!!!\nGrade = " + tag);
			}
		}

		return list;
	}

	public List<String> getInterfaces(Context context)
	{
		ArrayList<String> list = new ArrayList<String>();
		// mInterfaces는 XML에 없을 수 있다.
		if(mInterfaces == null) return list;
		for(String tag:mInterfaces)	// 모든 태그에 대해서!!!
		{
			// A matched code is returned as the code itself, for example "SensorBox".
			int i = ArrayUtil.indexOf(TARGET_INTERFACES, tag);
			if(i >= 0)
			{
				list.add(TARGET_INTERFACES[i]);
			}
			else
			{
				Log.e("SK",	"심각한 오류!!! Contents 목록을 담은 XML 파일에 있는 값이 코드와 매칭되지 않는 값이 있다!!!!!\nInterface = " + tag);
			}
		}
		return list;
	}

	public List<String> getSensors(Context context)
	{
		ArrayList<String> list = new ArrayList<String>();
		for(String tag:mSensors)	// 모든 태그에 대해서!!!
		{
			// Unknown sensor codes are logged and left out of the result.
			int i = ArrayUtil.indexOf(SENSOR_STR, tag);
			if(i >= 0)
			{
				list.add(context.getString(SENSOR_ID[i]));
			}
			else
			{
				Log.e("SK",	"심각한 오류!!! Contents 목록을 담은 XML 파일에 있는 값이 코드와 매칭되지 않는 값이 있다!!!!!\nSensor = " + tag);
			}
		}
		return list;
	}

	public Locale getLanguage()
	{
		int i = ArrayUtil.indexOf(LANGUAGE_STR, mLanguage);
		// Any code outside LANGUAGE_STR, such as "fra", is treated as English.
		if(i<0) return Locale.ENGLISH; 	// default  영문
		return LANGUAGE_LOCALE[i];
	}

	public long getSummaryModifyDate()
	{
		try 
		{
			// Returns epoch milliseconds; on a parse error it falls through to -1, which the
			// comparator and getLastModifiedTime treat as older than any real date.
			return TIME_FORMAT.parse(mSummaryModifyDate).getTime();
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
		}
		return -1;
	}

	public String getFileName()
	{
		return mFileName;
	}

	public String getMD5HashValue()
	{
		return mMD5HashValue;
	}

	public int getId()
	{
		return mId;
	}

	public long getSize()
	{
		return mSize;
	}
	
	@Override
	public boolean equals(final Object o)
	{
		if(o instanceof ContentDescriptor)
		{
			ContentDescriptor desc = (ContentDescriptor)o;
			// Equality rests only on the MD5 hash, not the id, so the same id with a new hash
			// counts as changed content in getUpdateList.
			return mMD5HashValue.equals(desc.mMD5HashValue);
		}
		return false;
	}

	/**
	 * 리소스를 풀어놓을 디렉토리를 반환한다.
	 */
	public File getUnpackDirectory(Type type)
	{
		// The unpack folder is keyed by id under the external cache; for id 7 of type Content it
		// is <cache>/content/7.
		Log.d("CD", "getUnpackDirectory = " + AppGlobalVar.DIR_EXT_CACHE.getAbsolutePath() + File.separator + type.mType + File.separator + mId);
		return new File(AppGlobalVar.DIR_EXT_CACHE.getAbsolutePath() + File.separator + type.mType + File.separator + mId);
	}

	public File getZipFile(Type type)
	{
		// The zip is kept under its XML file name in the same type folder as the list file.
		return new File(AppGlobalVar.DIR_FILES.getAbsolutePath() + File.separator + type.mType + File.separator + mFileName);
	}

	public String getDownloadUrl(Type type)
	{
		// Uses the same base URL and type folder as the list download, ending in this package's
		// file name.
		return System.getProperty("kdtesla.content.url", "http://files.example/kit/") + type.mType + File.separator + mFileName;
	}
	
	/**
	 * Sorts newest first: with t1 = 1000 and t2 = 2000 it returns 1, so one goes after two, and
	 * unparseable dates (-1) end up last.
	 */
	public static class ModifyDateDescCompare implements Comparator<ContentDescriptor>
	{
		@Override
    	public int compare(ContentDescriptor one, ContentDescriptor two)
    	{
			long t1 = one.getSummaryModifyDate();
			long t2 = two.getSummaryModifyDate();
			if(t1 < t2) return 1;
			if(t1 > t2) return -1;
			return 0;
    	}	
	}
}
