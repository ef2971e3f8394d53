/*
 * A serializable project model that holds chart view settings, a list of recorded activities (each
 * a named list of XYSeries plus a MeasureSetting), and the index of the active activity.
 * newActivity and setActivity append to the list and make the new entry active, getCurrentActivity
 * reads it back, and removeData strips a series from every activity. export2CSV writes one CSV
 * file per activity beside a given path, while export2CSV_ZIP writes them into a cache directory
 * that is wiped first and then zipped. Both exports record the resulting path in the shared
 * AppGlobalVar singleton, clearing it first.
 */
package com.ixvivik.kd;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.kd.util.FileUtil;
import com.kd.util.ZipUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.achartengine.chart.XYChart;
import org.achartengine.model.XYSeries;

public class TeslaProject implements Serializable{
	
	//버전간 호환성이 지켜지도록 SVUID 적절히 검토할것
    private static final long serialVersionUID = -1869325552117817725L;
    /**
     * This prefix builds generated activity names such as EX1 and EX2.
     */
    private static final String PROJECT_ACTIVITY_NAME_FREFIX = "EX";
    
    /**
     * As a non-static inner class, every ExperimentView keeps a reference to its enclosing
     * TeslaProject, so serializing it also serializes the project.
     */
    public class ExperimentView implements Serializable
    {	
		//버전간 호환성이 지켜지도록 SVUID 적절히 검토할것
		private static final long serialVersionUID = 1300569630756151905L;
		
		public MeasureSetting.ChartType chart_type;
        public int chart_width,chart_height;
        public String chart_title;
        
        public int[] chart_ydatas = new int[16];
        public int chart_ydatas_count = 0;
        public int xychart_xsource_index = 0;
    }

    //Activity 저장
    public class  ExprimentActivity implements Serializable
    {   
		//버전간 호환성이 지켜지도록 SVUID 적절히 검토할것
		private static final long serialVersionUID = -1729507034552012143L;
		
		public String mName = ""; //이름이 있어야 한다.
        public MeasureSetting mSetting = new MeasureSetting();
        /**
         * Each series becomes one CSV column, and the first series also sets the row count and
         * supplies the X column.
         */
        public ArrayList<XYSeries> mSensorDatas = new ArrayList<XYSeries>();

        public ExprimentActivity()
        {
        }

        /**
         * The series objects stay in the list, so their titles and units still produce CSV headers
         * after the points are cleared.
         */
        public void clearDataOnly()
        {
            for(XYSeries data:mSensorDatas)
            {
                data.clear();
            }
        }

        public boolean removeSensorData(XYSeries data)
        {
            return mSensorDatas.remove(data);
        }

        /**
         * Produces a header row, then one row per point of the first series, with columns for
         * index (i = -2), X (i = -1) and each series' Y (i >= 0); every field, including the last,
         * ends with the separator. With the flag true the separator becomes ';' and '.' becomes
         * ','. For example, series A(V) and B(A) with X title "Time" give the header " Index
         * ,Time,A(V),B(A),".
         */
        public String toCSVString(boolean convertDigitSeperatorToCommaIfDecimalIsPeriod)
        {
            String lineSeperator = ",";

            if(convertDigitSeperatorToCommaIfDecimalIsPeriod)
            {
                lineSeperator = ";";
            }

            // The leading blank lines separate this table from the activity name that callers
            // prepend.
            StringBuilder buffer = new StringBuilder("\n\n");//activity 간 공백
            int n = mSensorDatas.size();

            // With no series the result is just the two newlines.
            if(n >= 1)
            {
                int itemCount = 0;
                String headerTmp = "";

                boolean isXTextValueExists = false;

                for(int i = -2; i < n; i++)//첫번째index, 두번째 시간(초), 나머지 센서갯수
                {
                    headerTmp = "";

                    if(-2 == i)
                    {
                        headerTmp = " Index ";
                    }
                    else if(-1 ==i)
                    {

                        XYSeries tmp = mSensorDatas.get(0);//첫번째 데이터에서만 시간만 뽑으면 되기 때문에.

                        // With no X axis title, the header uses the longest non-null per-point X
                        // text, and isXTextValueExists lets rows print that text instead of
                        // numbers.
                        if(tmp.getXAxisTitle().length() < 1)
                        {
                            headerTmp = "";
                            int xTitleLen = 0;

                            for(int a = 0; a < tmp.getItemCount(); a++)
                            {
                                if(tmp.mXvalueText[a] != null)
                                {
                                    if(xTitleLen < tmp.mXvalueText[a].length())
                                    {
                                        headerTmp  = tmp.mXvalueText[a];
                                        xTitleLen = tmp.mXvalueText[a].length();
                                    }
                                }
                            }
                            isXTextValueExists = true;
                        }
                        else
                        {
                            headerTmp = tmp.getXAxisTitle();

                        }
                    }
                    else
                    {
                        XYSeries seri = mSensorDatas.get(i);
                        headerTmp = seri.getLegendTitle()+"("+seri.getYunitdispstring()+")";
                    }

                    headerTmp = headerTmp+lineSeperator;
                    buffer.append(headerTmp);

                }


                buffer.append("\n");
                // The row count comes from the first series only, and the other series are read at
                // the same positions r.
                itemCount = mSensorDatas.get(0).getItemCount();
                for(int r = 0; r < itemCount; r++)
                {

                    for(int i = -2; i < n; i++)
                    {

                        String dataTmp = "";
                        XYSeries series = null;
                        double dataDbl = 0.0d;
                        int digit=0;

                        if(i >= 0)
                        {
                            series = mSensorDatas.get(i);
                        }
                        else
                        {
                            series = mSensorDatas.get(0);
                        }

                        if( i == -2)
                        {
                            // The index column is 1-based.
                            dataDbl = r+1;
                        }
                        else if(i == -1)
                        {
                            dataDbl = series.getX(r);
                            digit = series.getXdigit();
                        }
                        else
                        {
                            dataDbl = series.getY(r);
                            digit = series.getYdigit();
                        }

                        if(i == -1)
                        {
                            // Text is printed only when the header came from text values, the
                            // series is flagged for text X values, and this point has text.
                            // Otherwise the X value is formatted as a number.
                            if(true == isXTextValueExists && series.isXTextvalue && (series.mXvalueText[r] != null))
                            {
                                dataTmp =  series.mXvalueText[r];
                            }
                            else
                            {
                                // The X digit setting is taken modulo 10, so 13 formats with 3,
                                // while Y values get their digit setting unchanged.
                                dataTmp = XYChart.getLabelX(dataDbl, digit%10);
                            }

                            if(convertDigitSeperatorToCommaIfDecimalIsPeriod)
                            {
                                // The decimal swap also applies to text X labels.
                                dataTmp = dataTmp.replace('.', ',');
                            }
                        }
                        else
                        {
                            if(convertDigitSeperatorToCommaIfDecimalIsPeriod)
                            {
                                dataTmp = XYChart.getLabelY(dataDbl, digit).replace('.', ',');
                            }
                            else
                            {
                                dataTmp = XYChart.getLabelY(dataDbl, digit);
                            }
                        }

                        dataTmp = dataTmp+lineSeperator;

                        buffer.append(dataTmp);
                    }

                    buffer.append("\n");
                }
            }

            return buffer.toString();
        }

    }

    public float mContentFileScroll;
    public String mContentFileUrl;
    public ArrayList<ExperimentView> mExpViews = new ArrayList<ExperimentView>();

    /**
     * Starts at 1, so getNextChartIndex returns 1, 2, 3 and so on.
     */
    private int mChartIndex = 1;

    //DB Activity저장 항목
    public ArrayList<ExprimentActivity> mExpActivitys = new ArrayList<ExprimentActivity>();
    /**
     * -1 means there is no activity, and getCurrentActivity then returns null.
     */
    public int mActiveActivityIndex = -1; //Activity가 없을 경우 CSV EXPORT시 차트만 있는 화면만 저장

    public TeslaProject()
    {
    }

    public ExperimentView newExprimentview()
    {
        ExperimentView experimentview = new ExperimentView();
        mExpViews.add(experimentview);
        return experimentview;
    }

    //Activity 저장
    public boolean newActivity()
    {
        // The name tried first is EX plus count+1, and any clash bumps the number and rescans the
        // whole list. For example, existing EX1 and EX3 (size 2) try EX3, clash, and end with EX4.
        int num = mExpActivitys.size() + 1;
        ExprimentActivity ea = new ExprimentActivity();

        ea.mName = PROJECT_ACTIVITY_NAME_FREFIX+num;

        for(int i =0; i < mExpActivitys.size(); i++)
        {
            if(ea.mName.contentEquals(mExpActivitys.get(i).mName) == true)
            {
                num++;
                ea.mName =PROJECT_ACTIVITY_NAME_FREFIX+ num;
                // restart the scan from the first activity (loop increment brings it to 0)
                i = -1;
            }
        }

        mExpActivitys.add(ea);
        // The new activity always becomes the active one.
        mActiveActivityIndex = mExpActivitys.size() - 1;

        return true;
    }

    public boolean setActivity(Object exp)
    {
        try
        {
            // An object of another type throws ClassCastException, which is caught here, so the
            // list is left unchanged and false is returned.
            ExprimentActivity ea = (ExprimentActivity) exp;

            mExpActivitys.add(ea);
            mActiveActivityIndex = mExpActivitys.size() - 1;

            return true;

        }
        catch(Exception e)
        {
            Log.e("sjh","setActivity error : ", e);
            return false;
        }
    }

    /**
     * Each activity k (1-based) is written to the path with ".csv" removed plus "_N<k>.csv",
     * always with ',' separators and '.' decimals. For example, "/x/run.csv" gives "/x/run_N1.csv"
     * and "/x/run_N2.csv".
     */
    public void export2CSV(String saveFileURL, Activity _context, Uri folderUri)throws java.io.IOException
    {
        int activitynum = 0;
        AppGlobalVar gVar = AppGlobalVar.getInstance();
        // Cleared first, so if a write throws, the global path stays empty rather than holding a
        // stale value.
        gVar._exportCSVFilePath = "";

        String fileUrTmp  = saveFileURL;

        saveFileURL = saveFileURL.replace(".csv", "").replace(".CSV", "");

        for(ExprimentActivity activity:mExpActivitys)
        {
            activitynum = activitynum + 1;
            StringBuilder stringBuffer = new StringBuilder();
            stringBuffer.append(activity.mName);
            stringBuffer.append(activity.toCSVString(false));

            if(stringBuffer.length()  == 0)
            {
                throw new IllegalArgumentException("잘못된 값이 들어왔습니다.");
            }
            fileUrTmp = saveFileURL+"_"+"N"+activitynum+".csv";
            File saveFile = new File(fileUrTmp);
            // The text is turned into bytes with the platform default charset before being handed
            // to writeTextFile.
            InputStream sourceInputStream = new ByteArrayInputStream(stringBuffer.toString().getBytes());
            FileUtil.writeTextFile(sourceInputStream, saveFile, true, gVar.mLocaleEncodingStr, null, 0,_context, null);
            Log.i("kbm", "Project_Export_CSV  sucess ="+fileUrTmp);
        }

        // With no activities, fileUrTmp still holds the caller's path, so that path is what gets
        // recorded.
        gVar._lastExportCSVFilePath = fileUrTmp;
        gVar._exportCSVFilePath = fileUrTmp;

    }

    public void export2CSV_ZIP(boolean replaceDecimalPointWithCommaIfDotIsInPoint, String saveFileURL, Activity _context, Uri folderUri)throws java.io.IOException
    {
        AppGlobalVar gVar = AppGlobalVar.getInstance();
        gVar._exportCSVFilePath = "";

        // Deleting and recreating the cache directory ensures the zip holds only this export's
        // files.
        FileUtil.delete(AppGlobalVar.DIR_CACHE_CSV_SAVE);// 기존 파일 삭제
        AppGlobalVar.DIR_CACHE_CSV_SAVE.mkdirs();//디렉토리생성

        // The path must contain both "/" and ".zip", with the "/" first. The name keeps its
        // leading slash, so "/d/run.zip" yields "/run" and files named cache + separator +
        // "/run_N1.csv".
        String fileName = saveFileURL.substring(saveFileURL.lastIndexOf("/"), saveFileURL.lastIndexOf(".zip"));
		
		int activitycount = 0;
		for(ExprimentActivity activity:mExpActivitys)
        {
            StringBuilder stringBuffer = new StringBuilder();
            activitycount = activitycount + 1;
            stringBuffer.append(activity.mName);
            // The decimal-comma flag is passed straight through to each activity's CSV text.
            stringBuffer.append(activity.toCSVString(replaceDecimalPointWithCommaIfDotIsInPoint));

            if(stringBuffer.length()  == 0)
            {
                throw new IllegalArgumentException("잘못된 값이 들어왔습니다.");
            }

            String fileUrTmp = AppGlobalVar.DIR_CACHE_CSV_SAVE.getAbsoluteFile()+File.separator+fileName+"_"+"N"+activitycount+".csv";


            File saveFile = new File(fileUrTmp);

            InputStream sourceInputStream = new ByteArrayInputStream(stringBuffer.toString().getBytes());
            FileUtil.writeTextFile(sourceInputStream, saveFile, true, gVar.mLocaleEncodingStr, null, 0,_context, null);
        }

        // The zip is built from every file in the cache directory, which after the wipe means only
        // the CSVs just written.
        ZipUtil.createCsvZipFile(_context, AppGlobalVar.DIR_CACHE_CSV_SAVE, saveFileURL, folderUri);

        // Only the file name with its leading slash is recorded, for example "/run.zip", not the
        // full path.
        String savefilernametmp = saveFileURL.substring(saveFileURL.lastIndexOf("/"));
        gVar._exportCSVFilePath = savefilernametmp;
        gVar._lastExportCSVFilePath = savefilernametmp;
    }

    public ExprimentActivity getCurrentActivity()
    {
        if(mActiveActivityIndex < 0)
        {
            return null;
        }

        return mExpActivitys.get(mActiveActivityIndex);
    }
    
    /**
     * There is no range check, so an index outside the list throws IndexOutOfBoundsException.
     */
    public ExprimentActivity getActivity(int num)
    {
        return mExpActivitys.get(num);
    }

    public int GetActivityCount()
    {
        return mExpActivitys.size();
    }

    /**
     * Counts how many activities held the series; in each list only the first entry equal to data
     * is removed.
     */
    public int removeData(XYSeries data)
    {
        int n = 0;

        for(ExprimentActivity activity:mExpActivitys)
        {
            if(activity.removeSensorData(data))
            {
                n++;
            }

        }

        return n;
    }

    public int getNextChartIndex()
    {
        // Post-increment returns the current index and then advances it for the next chart.
        return mChartIndex++;
    }
}
