/*
 * Represents a marker anchor split into three parts: the text before the marker, the marker link
 * up to the next double quote, and the rest. The link's tail is URL-decoded and read back as an
 * object.
 */
package com.kd.report;

import android.util.Log;

import com.kd.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;

public class SharpElement extends ReportNode {

	public final String _header, _href, _href_id, _href_xml, _footer;
	public final Object _xmlValue;

	public SharpElement(String header, String href, String href_id, String href_xml, String footer) {
		_header = header;
		_href = href;
		_href_id = href_id;
		_href_xml = href_xml;
		_footer = footer;
		
		Object value = null;
		// Read failures are only logged, leaving _xmlValue null.
		try {
			String xml = URLDecoder.decode(href_xml, "UTF-8");
			value = FileUtil.readObjectDump(new ByteArrayInputStream(xml.getBytes()));
		} catch (IOException e) {
			Log.e("Critical", e.toString());
		} catch (ClassNotFoundException e) {
			Log.e("Critical", e.toString());
		}
		_xmlValue = value;
	}

	public static SharpElement parse(String href) {
		int linkStart = href.indexOf("SCSHARPORT999_");
		int linkEnd = href.indexOf("\"", linkStart);

		String header = href.substring(0, linkStart);
		String link = href.substring(linkStart, linkEnd);
		String footer = href.substring(linkEnd);

		// the first 28 characters of the link are its id, the rest is the encoded payload
		String id = link.substring(0, 28);
		String xml = link.substring(28);

		return new SharpElement(header, link, id, xml, footer);
	}

	@Override
	public String toString() {
		// The decoded value plays no part here, so the original markup is reproduced unchanged.
		return _header + _href + _footer;
	}

	@Override
	public String getID() {
		return _href_id;
	}

}
