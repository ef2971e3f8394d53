/*
 * Checks that a report link built from an image element's settings reads back the same way in two
 * places: through SharpURL, after a file path is put in front of it as the WebView does, and
 * through SharpElement's HTML parser. It also checks that an ordinary web address gives no result.
 */
package com.contentsauthoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.kd.report.SharpElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharpURLTest
{
	@Test
	public void reportLinkReadsBackInTheEditorAndTheReportParser()
	{
		reportaddedit image = new reportaddedit();
		image.edittype = "image";
		image.image_width = 320;
		image.image_height = 240;
		String link = SharpURL.makeSharpURL(image);

		// the WebView hands over the link resolved against the report's folder
		SharpURL su = SharpURL.parseString("file:///data/reporttemp/" + link);
		// The header must equal the link's first 28 characters, so parseString has to drop the
		// file path put in front of it.
		assertEquals(link.substring(0, 28), su.mLinkHeader);
		assertEquals("image", su.mReportAddEdit.edittype);
		assertEquals(320, su.mReportAddEdit.image_width);
		assertEquals(240, su.mReportAddEdit.image_height);
		assertNull(su.mBaseSMP);

		SharpElement el = SharpElement.parse("<a href=\"" + link + "\"><img src=\"img.jpg\"></a>");
		assertEquals(su.mLinkHeader, el.getID());
		assertEquals(240, ((reportaddedit) el._xmlValue).image_height);
	}

	@Test
	public void ordinaryUrlIsNoSharpLink()
	{
		assertNull(SharpURL.parseString("http://www.sciencecube.com/contents/index.html"));
	}
}
