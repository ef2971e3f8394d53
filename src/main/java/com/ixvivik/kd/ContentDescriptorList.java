/*
 * Holds the descriptors of one list XML file and keeps one shared instance per absolute file path
 * in a static cache. deserialize reads the file through a Persister, records where it came from
 * and builds an id index. add and remove change the list, rebuild that index and rewrite the whole
 * file. getUpdateList compares the stored entries with a newer list by id and hash.
 */
package com.ixvivik.kd;

import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@Root
public class ContentDescriptorList
{
	/**
	 * Cache keyed by absolute path, so every caller gets the same instance for a file until
	 * deserializeDownloaded drops it.
	 */
	private static HashMap<String, ContentDescriptorList> mFileHashMap = new HashMap<String, ContentDescriptorList>();
	
	@ElementList
	public List<ContentDescriptor> mList;
	/**
	 * Must be rebuilt by onDeserialized after any change to mList; get returns null while it is
	 * unset.
	 */
	private SparseArray<ContentDescriptor> mIdMap;
	
	/**
	 * Not an XML field; it is set after reading and tells serialize where to write.
	 */
	public File mFile;
	
	public static long getSizeSum(List<ContentDescriptor> list)
	{
		long sum = 0;
		for(ContentDescriptor cd : list)
		{
			sum += cd.getSize();
		}
		return sum;
	}
	
	public static long getLastModifiedTime(List<ContentDescriptor> list)
	{
		// Starts at -1, so an empty list, or one where no date parses, returns -1.
		long max = -1;
		for(ContentDescriptor cd : list)
		{
			max = Math.max(max, cd.getSummaryModifyDate());
		}
		return max;
	}
	
	public static ContentDescriptorList deserialize(File file)
	{
		String absPath = file.getAbsolutePath();
		// A failed read stores null, and HashMap.get returns null for it, so the next call tries
		// the file again.
		ContentDescriptorList desc = mFileHashMap.get(absPath);
		if(desc == null)
			{
			Log.w("CDL", "Create : " + absPath);
			Serializer serializer = new Persister();
			try
			{
				desc = serializer.read(ContentDescriptorList.class, file);
				desc.onDeserialized();
				desc.mFile = file;
			} 
			catch (Exception e)
			{
				Log.e("SK", e.toString());
				e.printStackTrace();
			}
			mFileHashMap.put(absPath, desc);
		}
		else
		{
			Log.w("CDL", "Exist : " + absPath);
		}
		
		if(desc == null)
		{
			// The fallback empty list is bound to the requested file, replacing the default path
			// that getEmptyDescriptorList sets.
			desc = getEmptyDescriptorList();
			desc.mFile = file;
		}
		
		return desc;
	}
	
	/// 새로 내려받은 파일: 전에 읽어 둔 것을 버리고 다시 읽음
	public static ContentDescriptorList deserializeDownloaded(File file)
	{
		mFileHashMap.remove(file.getAbsolutePath());
		return deserialize(file);
	}
	
	public static synchronized void serialize(ContentDescriptorList list)
	{
		Serializer serializer = new Persister();
		try
		{
			// After a successful write the list is re-cached under its path, so later deserialize
			// calls return this instance; a failure is only logged.
			serializer.write(list, list.mFile);
			String absPath = list.mFile.getAbsolutePath();
			mFileHashMap.put(absPath, list);
		} catch (Exception e)
		{
			Log.e("SK", e.toString());
			e.printStackTrace();
		}
	}
	
	public synchronized void add(ContentDescriptor desc)
	{
		// An entry with the same id is replaced in place; otherwise the new one is appended, then
		// the index is rebuilt and the file rewritten.
		int i = indexOfRaw(desc.getId());
		if(i < 0)
		{
			mList.add(desc);
		}
		else
		{
			mList.set(i, desc);
		}
		onDeserialized();
		serialize(this);
	}
	
	public synchronized void remove(ContentDescriptor desc)
	{
		// Removal matches by id, not by hash; the file is rewritten even when no entry matched.
		int i = indexOfRaw(desc.getId());
		if(i >= 0)
		{
			mList.remove(i);
		}
		onDeserialized();
		serialize(this);
	}
	
	
	// 데스크립터 리스트를 ID에 따라 쉽게쓸 수 있도록 만드는 함수
	public void onDeserialized()
	{
		mIdMap = new SparseArray<ContentDescriptor>();
		for(ContentDescriptor desc : mList)
		{
			// With duplicate ids the later entry wins here, while indexOfRaw finds the first one.
			mIdMap.put(desc.getId(), desc);
		}
	}
	
	// 로컬의 언어설정에 맞는 리스트를 반환한다.
	public synchronized List<ContentDescriptor> getElementByLocale(Locale locale)
	{
		List<ContentDescriptor> list = new ArrayList<ContentDescriptor>();
		for(ContentDescriptor desc : mList)
		{
			// Entries with an unknown language code match Locale.ENGLISH, because getLanguage
			// falls back to English.
			if(desc.getLanguage().equals(locale))
				list.add(desc);
		}
		return list;
	}
	
	// 리스트 안에 들어있는 디스크립터들의 리스트를 반환한다.
	public synchronized List<ContentDescriptor> getList()
	{
		// Returns a copy, so callers can iterate while add or remove changes mList.
		List<ContentDescriptor> list = new ArrayList<ContentDescriptor>();
		list.addAll(mList);
		return list;
	}
	
	// id탐색을 위해 테이블을 둔다.
	public synchronized ContentDescriptor get(int id)
	{
		if(mIdMap != null) return mIdMap.get(id);
		return null;
	}
	
	// 리스트에서 ID값으로 뒤져서 인덱스를 찾는다.
	private int indexOfRaw(int id)
	{
		for(int i=0; i<mList.size(); i++)
		{
			if(id==mList.get(i).getId()) return i;
		}
		return -1;
	}

	// 업데이트가 필요한 데스크립터 리스트를 반환한다. 기존 XML과 신규 XML에 있는 ID를 비교한다.
	public List<ContentDescriptor> getUpdateList(List<ContentDescriptor> newlist)
	{
		List<ContentDescriptor> updatelist = new ArrayList<ContentDescriptor>();
		for(ContentDescriptor newdesc : newlist)
		{
			// Ids that appear only in newlist are skipped; when id 3 has hash A here and hash B in
			// newlist, the local id-3 object is returned.
			ContentDescriptor exist = get(newdesc.getId());
			if(exist != null)
			{
				if(!newdesc.equals(exist))
				{
					updatelist.add(exist);	// 기존 ContentDescriptorList의 개체를 담는다.
				}
			}
		}
		return updatelist;
	}

	public static ContentDescriptorList getEmptyDescriptorList()
	{
		// Starts with a list and index that are both empty and bound to the Content list file.
		ContentDescriptorList list = new ContentDescriptorList();
		list.mList = new ArrayList<ContentDescriptor>();
		list.onDeserialized();
		list.mFile = ContentDescriptor.getListFile(ContentDescriptor.Type.Content); 
		return list;
	}
}
