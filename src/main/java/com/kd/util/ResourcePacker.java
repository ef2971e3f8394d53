/*
 * Builds a zip of every file under a directory and appends one extra entry holding a serialized
 * ResourceManifest with a version string and an MD5 digest per file. It can also write a one-entry
 * manifest next to a single asset file and read such a manifest back. Directory listing, checksums
 * and object dumping and reading are delegated to FileUtil.
 */
package com.kd.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ResourcePacker {
	public static final String MD5_EXTENTION = ".md5";
	public static final String ZIP_CONTENT_MD5_FILE_NAME = "packFiles.md5";
	private static final int BUFSIZE = 8192;
	
	/**
	 * Entry names are paths relative to sourcePackDir, taken from FileUtil.getWholeFileList with
	 * an empty prefix, and the manifest entry is written after all data entries. Throws
	 * InvalidParameterException when an argument is null, the source is not a directory, or the
	 * zip name does not end in ".zip".
	 */
	public static void createPackFile(File sourcePackDir, File zipFile, String versionString) throws IOException, NoSuchAlgorithmException {
		
		if (sourcePackDir == null || zipFile == null
				|| sourcePackDir.isDirectory() == false
				|| zipFile.getName().endsWith(ZipUtil.ZIP_EXTENTION) == false)
			throw new InvalidParameterException();
		
		ArrayList<String> fileList = new ArrayList<String>();
		FileUtil.getWholeFileList(sourcePackDir, "", fileList);
		
		ResourceManifest manifest = new ResourceManifest();
		manifest._versionString = versionString;
		
		byte[] buf = new byte[BUFSIZE];
		ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(zipFile));
		
		MessageDigest md = MessageDigest.getInstance("MD5"); 
		
		String filePrefix = sourcePackDir.getPath() + File.separator;
		for(String filePath : fileList) {
			File file = new File(filePrefix + filePath);
			FileInputStream fis = new FileInputStream(file);
			int readLength;
			
			// A single digest is shared across iterations, so it is reset to make each digest
			// cover only the current file's bytes.
			md.reset();
			zipOutputStream.putNextEntry(new ZipEntry(filePath));
			
			// Each chunk feeds both the zip entry and the digest, so every file is read only once.
			while ((readLength = fis.read(buf)) > 0) {
				zipOutputStream.write(buf, 0, readLength);
				md.update(buf, 0, readLength);
			}
			
			fis.close();
			// The raw digest bytes become a String in the platform default charset and are keyed
			// by the relative path.
			manifest._md5List.put(filePath, new String(md.digest()));
		}
		
		// ZipOutputStream rejects duplicate entry names, so a top-level source file named
		// packFiles.md5 makes this call throw.
		zipOutputStream.putNextEntry(new ZipEntry(ZIP_CONTENT_MD5_FILE_NAME));
		ObjectOutputStream oos = new ObjectOutputStream(zipOutputStream);
		oos.writeObject(manifest);
		oos.flush();
		// Closing the ObjectOutputStream also closes the wrapped zip stream, which finishes the
		// archive before the next close.
		oos.close();

		zipOutputStream.close();
	}
	
	/**
	 * The manifest holds one entry keyed by the file's bare name. It is written to the same path
	 * with the text after the last dot replaced, so /data/main.obb becomes /data/main.md5. A path
	 * with no dot gives index -1, and substring then throws.
	 */
	public static void createResourceManifestFile(File mainAssetFile) throws NoSuchAlgorithmException, IOException {
		if (mainAssetFile == null || mainAssetFile.isFile() == false) 
			throw new InvalidParameterException();
		
		ResourceManifest manifest = new ResourceManifest();
		String md5 = FileUtil.getMD5CheckSum(mainAssetFile);
		manifest._md5List.put(mainAssetFile.getName(), md5);
		
		String md5Path = mainAssetFile.getPath();
		int lastDotIndex = md5Path.lastIndexOf('.');
		md5Path = md5Path.substring(0,lastDotIndex) + MD5_EXTENTION;
		FileUtil.writeObjectDumpFile(manifest, new File(md5Path), true);
	}

	/**
	 * Reads the object written by createResourceManifestFile. The cast throws ClassCastException
	 * if the file holds another type.
	 */
	public static ResourceManifest getResourceManifestFromFile(File mainAssetFile) throws ClassNotFoundException, IOException {
		if (mainAssetFile == null || mainAssetFile.isFile() == false) 
			throw new InvalidParameterException();
		
		ResourceManifest res = (ResourceManifest)FileUtil.readObjectDumpFile(mainAssetFile);
		return res;
	}

}
