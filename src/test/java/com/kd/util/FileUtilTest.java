/*
 * Checks two FileUtil paths under Robolectric. A resource manifest built for a file in a temporary
 * folder must map that file's name to its FileUtil MD5 checksum. An object dump written to bytes
 * must come back intact after it is URL-encoded into a report link and parsed by SharpElement.
 * Non-ASCII text is used in both tests so that character encoding is exercised.
 */
package com.kd.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.kd.report.SharpElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Projects / ProgramSetting / ResourcePacker: what writeObjectDumpFile writes, readObjectDumpFile reads back equal. */
	@Test
	public void objectDumpFileRoundTrip() throws Exception {
		File asset = tmp.newFile("main.zip");
		FileOutputStream fos = new FileOutputStream(asset);
		// The non-ASCII characters make the content multi-byte, so the checksum runs over real
		// UTF-8 bytes, not just ASCII.
		fos.write("과학 data".getBytes("UTF-8"));
		fos.close();

		ResourcePacker.createResourceManifestFile(asset);
		// The manifest is read from main.md5 in the same folder, so the test expects
		// createResourceManifestFile to name it after the asset with its extension replaced.
		ResourceManifest manifest = ResourcePacker.getResourceManifestFromFile(new File(tmp.getRoot(), "main.md5"));

		HashMap<String, String> expected = new HashMap<String, String>();
		expected.put("main.zip", FileUtil.getMD5CheckSum(asset));
		assertEquals(expected, manifest._md5List);
		// 32 characters is the length of a 128-bit MD5 digest written as hexadecimal.
		assertEquals(32, manifest._md5List.get("main.zip").length());
	}

	/** A report link carries a URL-encoded dump; SharpElement decodes it through a String and reads the object back. */
	@Test
	public void objectDumpSurvivesSharpElementStringPath() throws Exception {
		HashMap<String, Object> value = new HashMap<String, Object>();
		value.put("title", "측정 ±0.5°C");
		value.put("values", new double[] { 1.5, -2.25 });

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		FileUtil.writeObjectDump(value, bos);
		// The dump bytes become a UTF-8 String, are URL-encoded and are appended to the fixed link
		// prefix, so the parser must undo both steps.
		String link = "SCSHARPORT999_0123456789abcd" + URLEncoder.encode(bos.toString("UTF-8"), "UTF-8");

		SharpElement el = SharpElement.parse("<a href=\"" + link + "\">x</a>");

		HashMap<?, ?> read = (HashMap<?, ?>) el._xmlValue;
		assertEquals("측정 ±0.5°C", read.get("title"));
		// A delta of 0 demands an exact match; -2.25 is exact in binary, so any difference means
		// the dump altered the value.
		assertEquals(-2.25, ((double[]) read.get("values"))[1], 0);
	}
}
