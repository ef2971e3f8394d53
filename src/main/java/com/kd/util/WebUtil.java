/*
 * Two HTTP GET helpers. One returns a page body as a single string, and the other streams a
 * response body into a file through FileUtil.writeFile, passing the server's content length for
 * progress reporting.
 */
package com.kd.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebUtil {
	/**
	 * Returns null on a non-200 status or any exception, which is logged. readLine strips line
	 * breaks, so lines are joined with no separator. Only a 10-second connect timeout is set.
	 */
	public static String getWebPageAsString(String targetUrl) {
		HttpURLConnection conn = null;
		URL url;
		
		try {
			url = new URL(targetUrl);
			conn = (HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setUseCaches(false);
			
			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
				BufferedReader in = new BufferedReader(
						new InputStreamReader(conn.getInputStream()));
		
				String retVal;		
				StringBuilder sb = new StringBuilder();
				
				while ((retVal = in.readLine()) != null) {
					sb.append(retVal);
				}
				return sb.toString();
			}
		}
		catch(Exception e) {
			Log.e("Critical", e.toString());
		}
		
		return null;
	}

	/**
	 * IOExceptions reach the caller. getContentLength returns -1 when the server sends no length,
	 * and that value is passed to writeFile unchanged.
	 */
	public static void fileDownloadViaHttp(String downloadUrl, File destFile, boolean overwrite, FileUtil.ProgressNotifier notifier) throws IOException {
		HttpURLConnection conn;
		InputStream inputStream = null;
		
		URL url;
		
		url = new URL(downloadUrl);
		conn = (HttpURLConnection)url.openConnection();
		conn.setUseCaches(false);
		conn.connect();
		
		inputStream = conn.getInputStream();
		// The length is read after the input stream is obtained; it only sizes the progress
		// reports and does not limit the copy.
		int fileLength = conn.getContentLength();
		
		Log.i("Web Util", downloadUrl + " (" + fileLength + ")");
		FileUtil.writeFile(inputStream, destFile, overwrite, notifier, fileLength);
		inputStream.close();
	}
}
