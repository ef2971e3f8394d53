package com.kd.util;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UrlWrapper {
	static private final String PROTOCOL_DELIMINATOR = "://";
	static private final String SEPERATOR = "/";
	static private final String FILE_EXT_DELIMINATOR = ".";
	
	private URL mUrl;
	/**
	 * Null until exists() first runs, then holds the cached answer.
	 */
	private Ref<Boolean> mExist = null;
	private String mRoot = null;
	private String mName = null;
	private String mParent = null;
	private boolean mIsDirectory = false;
	private boolean mUrlParsed = false;
	
	public UrlWrapper(String urlString) throws MalformedURLException {
		mUrl = new URL(urlString);
		
		parsingUrl();
	}
	
	/**
	 * Any status other than 200, and any IOException, count as not existing. Later calls return
	 * the cached value without connecting again.
	 */
	public boolean exists() {
		if (mExist == null) {
			HttpURLConnection conn;
			
			try {
				conn = (HttpURLConnection) mUrl.openConnection();
				conn.setUseCaches(false);
				conn.connect();
				
				if (HttpURLConnection.HTTP_OK == conn.getResponseCode())
					mExist = new Ref<Boolean>(true);
				else
					mExist = new Ref<Boolean>(false);
			}
			catch (IOException e) {
				mExist = new Ref<Boolean>(false);
			}
		}
		
		return mExist._value;
	}
	
	public String getRoot() {
		return mRoot;
	}
	
	public String getName() {
		return mName;
	}
	
	public String getParent() {
		return mParent;
	}
	
	public UrlWrapper getParentURL() {
		try {
			return new UrlWrapper(mRoot + mParent);
		} catch (MalformedURLException e) {
			Log.e("Critical", e.toString());
			return null;
		}
	}
	
	public String getPath() {
		return mRoot + mParent + (mName == null ? "" : mName); 
	}
	
	public boolean isDirectory() {
		return mIsDirectory;
	}
	
	public boolean isFile() {
		return mIsDirectory == false;
	}

	/**
	 * Returns the character count of parent plus name, not a byte size: "/a/b.txt" gives 8.
	 */
	public long length() {
		long length = mParent.length() + (mName == null ? 0 : mName.length());  
		return length;
	}


	private void parsingUrl() {
		if (mUrlParsed)
			return;
		
		mRoot = mUrl.getProtocol() + PROTOCOL_DELIMINATOR + mUrl.getAuthority();
		
		String path = mUrl.getPath();
		
		// An empty or one-character path is treated as the root directory, with parent "/" and no
		// name.
		if (path == null || path.isEmpty() || 1 == path.length()) {
			mParent = SEPERATOR;
			mName = null;
			mIsDirectory = true;
		} else if (path.endsWith(SEPERATOR)) {
			String newPath = path.substring(0, path.length() - 1);
			int start = newPath.lastIndexOf(SEPERATOR) + 1;
			
			mParent = newPath.substring(0, start);
			mName = newPath.substring(start); 
			mIsDirectory = true;
		}
		else {
			int start = path.lastIndexOf(SEPERATOR) + 1;
			mParent = path.substring(0, start);
			mName = path.substring(start);
			// The dot test looks at the whole path, so "/v1.2/readme" counts as a file and "/a/b"
			// as a directory.
			mIsDirectory = (path.lastIndexOf(FILE_EXT_DELIMINATOR) <= 0);
		}
		
		mUrlParsed = true;
	}
}
