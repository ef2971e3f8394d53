package com.ixvivik.kd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.kd.util.WebUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import servers.ContentServer;
import servers.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class ServerPagesTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void contentListAndZipAreDownloaded() throws Exception
	{
		File dir = tmp.newFolder("kit", "content");
		Files.write(new File(dir, "resource_files.xml").toPath(), ("<contentDescriptorList><mList><contentDescriptor>"
				+ "<mId>7</mId><Changed>false</Changed><mChanged>false</mChanged><mContentNameAlias>c7</mContentNameAlias>"
				+ "<mFileName>c7.zip</mFileName><mSize>120</mSize><mMD5HashValue>ab</mMD5HashValue><mTitle>Boiling</mTitle>"
				+ "<mSummaryModifyDate>2026-03-24 10:00:00</mSummaryModifyDate><mLanguage>eng</mLanguage>"
				+ "<mTargetDirectory>c7</mTargetDirectory><mTagsSubject><string>phy</string></mTagsSubject>"
				+ "<mTagsGrade><string>high</string></mTagsGrade><mSensors><string>temperature</string></mSensors>"
				+ "</contentDescriptor></mList></contentDescriptorList>").getBytes(StandardCharsets.UTF_8));
		File zip = new File(dir, "c7.zip");
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
			zos.putNextEntry(new ZipEntry("main.html"));
			zos.write("<html>c7</html>".getBytes(StandardCharsets.UTF_8));
		}
		ContentServer server = new ContentServer(0, new File(tmp.getRoot(), "kit").toPath());
		System.setProperty("kdtesla.content.url", "http://127.0.0.1:" + server.port() + "/kit/");
		try {
			// as ContentLibraryActivity: the list, then the zip of an item in it
			File list = tmp.newFile("resource_files_temp.xml");
			WebUtil.fileDownloadViaHttp(ContentDescriptor.getListFileDownloadUrl(ContentDescriptor.Type.Content), list, true, null);
			ContentDescriptor cd = ContentDescriptorList.deserialize(list).mList.get(0);
			assertEquals("Boiling", cd.getTitle());
			File dest = tmp.newFile("c7.zip");
			WebUtil.fileDownloadViaHttp(cd.getDownloadUrl(ContentDescriptor.Type.Content), dest, true, null);
			assertArrayEquals(Files.readAllBytes(zip.toPath()), Files.readAllBytes(dest.toPath()));
		} finally {
			System.clearProperty("kdtesla.content.url");
			server.stop();
		}
	}

	@Test
	public void storeVersionDecidesWhetherThisIsTheLastVersion() throws Exception
	{
		AppGlobalVar app = (AppGlobalVar) RuntimeEnvironment.getApplication();	// versionName 1.0
		assertTrue(isLastVersion(app, "1.0"));
		assertFalse(isLastVersion(app, "1.0.1"));
	}

	private static boolean isLastVersion(AppGlobalVar app, String storeVersion) throws Exception
	{
		StoreServer server = new StoreServer(0, storeVersion, "com.main.kdtesla");
		System.setProperty("kdtesla.store.url", "http://127.0.0.1:" + server.port() + "/store/apps/details?id=com.main.kdtesla");
		try {
			return app.checkIsLastVersion();
		} finally {
			System.clearProperty("kdtesla.store.url");
			server.stop();
		}
	}
}
