package com.kd.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * 파일 / 스트림 도우미
 */
public class FileUtil {

	private static final int BUFSIZE = 8192;

	/**
	 * Object dump 의 byte 형식: Java 직렬화 byte 를 URL-safe Base64 (한 줄, '+' '/' 없음) 로 쓴 ASCII 텍스트.
	 * 텍스트이므로 String 으로 바꿨다가 다시 byte 로 바꿔도 (SharpElement : URLDecoder.decode 후 String.getBytes())
	 * 그대로 남는다.
	 */
	private static final int DUMP_BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP;

	public interface ProgressNotifier {
		/**
		 * @param workedBytes : 지금까지 처리한 byte 수
		 * @param totalBytes : 전체 byte 수 (모르면 0 이하)
		 */
		void onProgress(int workedBytes, int totalBytes);
	}

	/**
	 * Uri 가 가리키는 파일의 실제 경로. 알 수 없으면 null
	 */
	public static String getUriPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}

		Uri contentUri = uri;
		String selection = null;
		String[] selectionArgs = null;
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String[] split = docId.split(":", 2);
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				if ("primary".equalsIgnoreCase(split[0])) {
					return Environment.getExternalStorageDirectory() + File.separator + (split.length > 1 ? split[1] : "");
				}
				return null;
			}
			if ("com.android.providers.downloads.documents".equals(uri.getAuthority()) && "raw".equals(split[0])) {
				return split[1];
			}
			if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				selection = "_id=?";
				selectionArgs = new String[] { split[1] };
			}
		}

		if ("content".equalsIgnoreCase(contentUri.getScheme())) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(contentUri, new String[] { MediaStore.MediaColumns.DATA }, selection, selectionArgs, null);
				if (cursor != null && cursor.moveToFirst()) {
					return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
				}
			} catch (Exception e) {
				// _data 열이 없는 provider
			} finally {
				if (cursor != null) cursor.close();
			}
		}
		return null;
	}

	/**
	 * writeObjectDump 로 쓴 object 를 읽는다. (Base64 로 감싸지 않은 Java 직렬화 stream 도 읽는다)
	 */
	public static Object readObjectDump(InputStream inputStream) throws IOException, ClassNotFoundException {
		BufferedInputStream in = new BufferedInputStream(inputStream);
		in.mark(2);
		boolean plainSerialized = (in.read() == 0xAC && in.read() == 0xED); // ObjectStreamConstants.STREAM_MAGIC
		in.reset();

		InputStream objectBytes = in;
		if (!plainSerialized) {
			String text = readStreamAsString(in).trim();
			try {
				objectBytes = new ByteArrayInputStream(Base64.decode(text, DUMP_BASE64_FLAGS));
			} catch (IllegalArgumentException e) {
				throw new IOException("invalid object dump", e);
			}
		}

		ObjectInputStream ois = new AppObjectInputStream(objectBytes);
		return ois.readObject();
	}

	/// 이 앱이 쓰는 object dump 의 클래스만 읽는다: 앱의 패키지, java.lang / java.util 의 클래스와 그 배열
	private static class AppObjectInputStream extends ObjectInputStream {
		private static final Pattern APP_CLASS = Pattern.compile(
				"\\[*L?((com\\.(ixvivik|welsano|kd|contentsauthoring)|org\\.achartengine)\\..*|java\\.(lang|util)\\.[^.]*)|\\[+[ZBCSIJFD]");

		AppObjectInputStream(InputStream in) throws IOException {
			super(in);
		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			if (!APP_CLASS.matcher(desc.getName()).matches())
				throw new InvalidClassException(desc.getName(), "not a class of this app's object dumps");
			return super.resolveClass(desc);
		}
	}

	public static Object readObjectDumpFile(File file) throws IOException, ClassNotFoundException {
		FileInputStream fis = new FileInputStream(file);
		try {
			return readObjectDump(fis);
		} finally {
			fis.close();
		}
	}

	public static void writeObjectDump(Object object, OutputStream outputStream) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(object);
		oos.close();

		outputStream.write(Base64.encode(bos.toByteArray(), DUMP_BASE64_FLAGS));
		outputStream.flush();
	}

	public static void writeObjectDumpFile(Object object, File file, boolean overwrite) throws IOException {
		checkOverwrite(file, overwrite);
		FileOutputStream fos = new FileOutputStream(file);
		try {
			writeObjectDump(object, fos);
		} finally {
			fos.close();
		}
	}

	/**
	 * 디렉토리와 그 안의 모든 것을 지운다.
	 * @return 지웠거나 원래 없으면 true
	 */
	public static boolean deleteDirectory(File dir) {
		return delete(dir);
	}

	/**
	 * 파일을 지운다. 디렉토리이면 안의 내용까지 모두 지운다.
	 * @return 지웠거나 원래 없으면 true
	 */
	public static boolean delete(File file) {
		if (!file.exists()) {
			return true;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return file.delete();
	}

	public static boolean isHtmlFile(File file) {
		String name = file.getName().toLowerCase();
		return name.endsWith(".html") || name.endsWith(".htm");
	}

	public static void copyFile(File sourceFile, File destFile, boolean overwrite, ProgressNotifier notifier) throws IOException {
		FileInputStream fis = new FileInputStream(sourceFile);
		try {
			writeFile(fis, destFile, overwrite, notifier, (int) sourceFile.length());
		} finally {
			fis.close();
		}
	}

	/**
	 * "a/b/c.zip" -> "a/b/c" (확장자가 없으면 그대로)
	 */
	public static String getFilePathWithoutExtention(String path) {
		int dot = path.lastIndexOf('.');
		if (dot < 0 || dot < path.lastIndexOf(File.separatorChar)) {
			return path;
		}
		return path.substring(0, dot);
	}

	/**
	 * inputStream 의 내용을 destFile 에 쓴다.
	 * @param totalSize : 전체 크기 (notifier 에 그대로 전달, 모르면 0 이하)
	 * @throws CantOverwriteFileException : overwrite 가 false 인데 파일이 이미 있을 때
	 */
	public static void writeFile(InputStream inputStream, File destFile, boolean overwrite, ProgressNotifier notifier, int totalSize) throws IOException {
		checkOverwrite(destFile, overwrite);
		FileOutputStream fos = new FileOutputStream(destFile);
		try {
			byte[] buf = new byte[BUFSIZE];
			int worked = 0;
			int readLength;
			while ((readLength = inputStream.read(buf)) > 0) {
				fos.write(buf, 0, readLength);
				worked += readLength;
				if (notifier != null) notifier.onProgress(worked, totalSize);
			}
		} finally {
			fos.close();
		}
	}

	/**
	 * UTF-8 텍스트 stream 을 encoding (예: EUC-KR) 으로 바꿔 쓴다. uri 가 있으면 그 uri 에, 없으면 destFile 에.
	 */
	public static void writeTextFile(InputStream inputStream, File destFile, boolean overwrite, String encoding, ProgressNotifier notifier, int totalSize, Context context, Uri uri) throws IOException {
		byte[] encoded = readStreamAsString(inputStream).getBytes(encoding);
		InputStream encodedStream = new ByteArrayInputStream(encoded);
		if (uri == null) {
			writeFile(encodedStream, destFile, overwrite, notifier, encoded.length);
			return;
		}

		OutputStream out = context.getContentResolver().openOutputStream(uri, "w");
		try {
			out.write(encoded);
			if (notifier != null) notifier.onProgress(encoded.length, encoded.length);
		} finally {
			out.close();
		}
	}

	public static String readFileAsString(File file) throws IOException {
		FileInputStream fis = new FileInputStream(file);
		try {
			return readStreamAsString(fis);
		} finally {
			fis.close();
		}
	}

	/**
	 * stream 을 끝까지 읽어 UTF-8 문자열로
	 */
	public static String readStreamAsString(InputStream inputStream) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[BUFSIZE];
		int readLength;
		while ((readLength = inputStream.read(buf)) > 0) {
			bos.write(buf, 0, readLength);
		}
		return bos.toString("UTF-8");
	}

	/**
	 * dir 아래 모든 파일의 (dir 기준) 상대 경로를 prefix 를 붙여 fileList 에 넣는다. (하위 디렉토리 포함, 디렉토리 자체는 제외)
	 */
	public static void getWholeFileList(File dir, String prefix, ArrayList<String> fileList) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				getWholeFileList(child, prefix + child.getName() + File.separator, fileList);
			} else {
				fileList.add(prefix + child.getName());
			}
		}
	}

	/**
	 * 파일의 MD5 (소문자 16진수 32자)
	 */
	public static String getMD5CheckSum(File file) throws IOException {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}

		FileInputStream fis = new FileInputStream(file);
		try {
			byte[] buf = new byte[BUFSIZE];
			int readLength;
			while ((readLength = fis.read(buf)) > 0) {
				md.update(buf, 0, readLength);
			}
		} finally {
			fis.close();
		}

		StringBuilder sb = new StringBuilder();
		for (byte b : md.digest()) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private static void checkOverwrite(File file, boolean overwrite) {
		if (!overwrite && file.exists()) {
			throw new CantOverwriteFileException(file.getPath() + " already exists");
		}
	}
}
