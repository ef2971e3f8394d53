/*
 * Keeps one process-wide list of ids for content that is currently downloading. A caller adds a
 * descriptor when a download starts, removes it when the download ends, and asks exist to see
 * whether a download is in progress.
 */
package com.ixvivik.kd;

import java.util.ArrayList;
import java.util.List;

/**
 * 다운로드 아이디 저장 클래스
 */
public class ContentDownloadingState
{
	private static ContentDownloadingState _instance;
	
	public static ContentDownloadingState getInstance()
	{
		if(_instance == null) _instance = new ContentDownloadingState();
		return _instance;
	}
	
	private List<Integer> mIdList = new ArrayList<Integer>();
	
	private ContentDownloadingState()
	{
	}
	
	public void add(ContentDescriptor cd)
	{
		// Duplicates are kept, and remove takes out one occurrence per call.
		mIdList.add(cd.getId());
	}
	
	public void remove(ContentDescriptor cd)
	{
		int id = cd.getId();
		for(int i=0; i< mIdList.size(); i++)
		{
			if(id == mIdList.get(i))
			{
				mIdList.remove(i);
				return;
			}
		}
	}
	
	public boolean exist(ContentDescriptor cd)
	{
		int id = cd.getId();
		for(int i=0; i< mIdList.size(); i++)
		{
			if(id == mIdList.get(i)) return true;
		}
		return false;
	}
}
