/*
 * Ordered list of XYSeries, with helpers that pick an x-axis source and derive scale (axis)
 * numbers for the series. The methods that add, remove and read list entries synchronize on the
 * dataset; from getXAxis on, methods take no lock of their own. refreshScaleNumber assigns each
 * series a scale number, sharing one between series whose Y unit ids have a prefix relation.
 * getDistinctUnitScaleIndexies then maps those scale numbers to the scale each series depends on.
 */
package org.achartengine.model;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A series of XY series used in the XY chart types.
 */
public class XYMultipleSeriesDataset implements Serializable {
  public static final String TAG="XYMultipleSeriesDataset";
  public boolean IsEmpty=false;
  
  /**  serialVersionUID. */
  private static final long serialVersionUID = 2156285900803099286L;
  
	/** The list of all XY series of data. */
  private List<XYSeries> mSeries = new ArrayList<XYSeries>();
  /**
   * Set without any check; getXAxis returns null when it falls outside the list.
   */
  private int xychart_xsource_index=0;

  public synchronized void addSeries(XYSeries series) {
    mSeries.add(series);
  }

  public synchronized void addSeries(int index, XYSeries series) {
	    mSeries.add(index,series);
	  }
  public synchronized int indexOf(XYSeries series) {
	    return mSeries.indexOf(series);
	  }
  /**
   * True when any series has this scale number and the same analyze flag.
   */
  public synchronized boolean isExist(int scaleNum,boolean IsAnalyze)
  {
	  for(XYSeries xys:mSeries)
	  {
		 if(xys.getScaleNumber()==scaleNum && xys.IsAnalyze==IsAnalyze)
			 return true;
	  }
	  return false;
  }
  /**
   * Removes a series.
   * 
   * @param index a series index
   */
  public synchronized void removeSeries(int index) {
    mSeries.remove(index);
  }

  public synchronized void removeSeries(XYSeries delobj) {
	    mSeries.remove(delobj);
	  }

  /**
   * Removes all the existing series.
   */
  public synchronized void clear() {
    mSeries.clear();
  }

  /**
   * Returns a series at a given index.
   * 
   * @param index the series index
   * @return an XY series
   */
  public synchronized XYSeries getSeriesAt(int index) {
    return mSeries.get(index);
  }

  public synchronized boolean contains(XYSeries series) {
    return mSeries.contains(series);
  }
  /**
   * Returns the series amount.
   * 
   * @return the series count
   */
  public synchronized int getSeriesCount() {
    return mSeries.size();
  }

  /**
   * Returns all the series as an array.
   * 
   * @return the XY series as an array
   */
  public synchronized XYSeries[] toArray() {
    return mSeries.toArray(new XYSeries[0]);
  }
  
  public XYSeries getXAxis() {
    // Also covers an empty list and a negative index.
    if (xychart_xsource_index>=0&&xychart_xsource_index<mSeries.size())
      return mSeries.get(xychart_xsource_index);
    else
      return null;
  }
  
  public int getXAxisIndex() {
    return xychart_xsource_index;
  }
  
  public void setXAxisIndex(int index) {
    this.xychart_xsource_index=index;
  }
  
  public String[] getSeriesTitles() {
    int len=mSeries.size();
    String[] titles=new String[len];
    for(int i=0;i<len;i++){
      titles[i]=mSeries.get(i).getTitle();
    }
    return titles;
  }
  
  public String[] getSeriesLegendTitles() {
	    int len=mSeries.size();
	    String[] titles=new String[len];
	    for(int i=0;i<len;i++){
	      titles[i]=mSeries.get(i).getLegendTitle();
	    }
	    return titles;
	  }
  
  /**
   * An out-of-range index, including -1, is ignored.
   */
  public void setSeriesLegendTitle(int index,String newtext) {
	  Log.d(TAG, "setSeriesLegendTitle mSeries size is "+mSeries.size());
	    if(index>=0 && mSeries.size()>index){
	    	Log.d(TAG, "setSeriesLegendTitle : "+newtext);
	      mSeries.get(index).setLegendTitle(newtext);
	    }
	  }
  public void setSeriesLegendTitle(XYSeries series,String newtext) {
	  // indexOf gives -1 for a series not in the list, so the call below then does nothing.
	  int index= indexOf(series);
	  setSeriesLegendTitle(index,newtext);
	  
  }
  
  /**
   * Returns the distinct ids of the series Y scale
   * @return 
   */
  public int[] getDistinctUnitScaleIndexies() {
	    // Each series writes to the slot given by its scale number when that is not -1 and is
	    // below the count, else to its own index. The stored value is its dependency scale number,
	    // or the slot itself when that is -1, and a later series overwrites an earlier one in the
	    // same slot. Example: scales 0,0,1 with no dependencies give yIds [0,1,0] and max=1. The
	    // result is then trimmed to [0,1].
	    int len=getSeriesCount();
	    int[] yIds=new int[len];
	    int max=-1;
	   for(int index=0;index<len;index++){
	     int id=mSeries.get(index).getScaleNumber();
	     int yunitTotal=mSeries.get(index).getDependecyScaleNumber();
		 int realID=0;	    
		 if(-1!=id && len>id)
		 {
			 realID=id;
		 }else{realID=index;}
	     
	     if(-1==yunitTotal){
	     yIds[realID]= realID;}
	     else
	     {yIds[realID]= yunitTotal;}
	     
	     max=Math.max(max, realID);
	   }
	   // An empty dataset leaves max at 0, so the empty array is returned.
	   max++;
	   if(max<len){
	     int[] res=new int[max];
	     System.arraycopy(yIds, 0, res, 0, max);
	     
	     return res;
	   }
	   return yIds;
	  }
  /**
   * 获得最大的坐标轴编号
   * @return
   */
  public  int getMaxScaleNum()
  {
	  // With no series, -Integer.MAX_VALUE is returned as is.
	  int rt=-Integer.MAX_VALUE;
	  int len=getSeriesCount();
	  for(int i=0;i<len;i++)
	  {
		  rt=Math.max(rt, getSeriesAt(i).getScaleNumber());
	  }
	  return rt;
  }
  /**
   * 提取结果的个数（计算项目数量）
   * 
   * @return
   */
  public int getAnalyzeSeriesCount()
  {
	  int rt=0;
	  int len=getSeriesCount();
	  for(int i=0;i<len;i++)
	  {
		  if(getSeriesAt(i).IsAnalyze)
			  rt++;
	  }
	  return rt;
  }
  
  /**
   * Returns the analyze series with the given unique code, or null if none.
   */
  public XYSeries getAnalyzeSeriesByUniqueId(int uniqueid)
  {
	  int len=getSeriesCount();
	  for(int i=0;i<len;i++)
	  {
		  XYSeries xys=getSeriesAt(i);
		  // Only analyze series match, and the first one in list order wins.
		  if(xys.IsAnalyze==true && uniqueid==xys.Analyze_uniqe_code)
			  return xys;
	  }
	  return null;
  }
  
  /**
   * 刷新坐标轴编号
   */
  public void refreshScaleNumber()
  {
	  // Resetting every scale to -1 first means that, in the pass below, series not yet handled
	  // read as -1.
	  for(int i=0;i<mSeries.size();i++)
		  mSeries.get(i).setScaleNumber(-1);
	  for(int i=0;i<mSeries.size();i++)
	  {
		 XYSeries dd=mSeries.get(i);
		 String yunitUID= mSeries.get(i).getYunitUID();
		 int scaleNumMax=-1;int scaleIndex=-1;

		 for(int j=0;j<mSeries.size();j++)
		 {
			 if(i==j){continue;}
			 XYSeries seriesdd= mSeries.get(j);
			 // startsWith also matches equal ids. The first such series j in list order is taken,
			 // even if its scale is still -1 because it comes after i.
			 if(!seriesdd.IsAnalyze && yunitUID.startsWith(seriesdd.getYunitUID())==true)
			 {
				 Log.i("kbm", " scaleNumMax="+scaleNumMax+",seriesdd.getYunitUID()="+seriesdd.getYunitUID()+",yunitUID="+yunitUID + "scaleIndex=-1");
				 scaleIndex=seriesdd.getScaleNumber();
				 break;
			 }
			 // Holds the largest scale among series scanned before a match.
			 scaleNumMax=Math.max(scaleNumMax, seriesdd.getScaleNumber());
		 }
		  Log.i("kbm", " scaleIndex="+scaleIndex);
		 // Example with non-analyze ids "A","B","A1": "A" finds no match and gets 0, and "B" gets
		 // 0+1=1. "A1" matches "A" and shares scale 0.
		 if(-1==scaleIndex)
		 {
			 scaleIndex=scaleNumMax+1;
		 }
		 dd.setScaleNumber(scaleIndex);
	  }//for
  }
}
