/*
 * Builds and parses link strings that carry a serialized object: a fixed prefix, a 14-digit
 * timestamp, then the object's dump URL-encoded as ISO-8859-1 text. makeSharpURL writes a
 * reportaddedit dump through FileUtil and puts an id from getLinkIdNow in front of it. parseString
 * finds the prefix anywhere in a string, decodes what follows the id and reads the object back,
 * storing it in whichever of the three payload fields matches its type. Both sides must agree on
 * the prefix, the 28-character id length and the charset.
 */
package com.contentsauthoring;

import android.util.Log;

import com.ixvivik.kd.MeasureSetting;
import com.kd.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/// 컨텐츠/리포트의 특수 링크: "SCSHARPORT999_" + 시각(14자) = 28자 id, 그 뒤에 URL 인코딩된 객체 덤프 (바이트 단위 %XX)
public class SharpURL {
	private static final String LINK_PREFIX = "SCSHARPORT999_";
	/**
	 * 14 prefix characters plus the 14 digits of yyyyMMddHHmmss give 28.
	 */
	private static final int LINK_ID_LENGTH = 28;

	/// 시간 기반 측정 설정
	public static class BaseSMP implements Serializable {
		private static final long serialVersionUID = 1L;
		public double sampling_hz;
		public double measure_time_sec;
		public int graphtype_num;		// 100 line, 200 XY, 300 bar
	}

	/// 터치 이벤트 측정 설정
	public static class BasicEvent implements Serializable {
		private static final long serialVersionUID = 1L;
		public MeasureSetting.MEASURE_TOUCH_EVENT_OPTION event_option_num;
		public String event_xtitle;
		public int graphtype_num;
	}

	public String mLinkHeader;
	public BaseSMP mBaseSMP;
	public BasicEvent mBasicEvent;
	public reportaddedit mReportAddEdit;

	public static String getTimeStrNow() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
	}

	/**
	 * Last second given out as a link id, shared by every call and guarded by the synchronized
	 * getLinkIdNow.
	 */
	private static long sLastLinkSecond;

	/// 링크 id: 같은 초에 만든 다음 링크는 다음 초를 받아 id가 겹치지 않음
	private static synchronized String getLinkIdNow() {
		// Two links made in clock second 1000 get 1000 and then max(1000, 1001) = 1001, so ids can
		// run ahead of the clock.
		sLastLinkSecond = Math.max(System.currentTimeMillis() / 1000, sLastLinkSecond + 1);
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(sLastLinkSecond * 1000));
	}

	public static String makeSharpURL(reportaddedit value) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			FileUtil.writeObjectDump(value, bos);
			// ISO-8859-1 maps each byte to exactly one char and back, so the dump bytes survive
			// the string step; parseString must decode with the same charset.
			return LINK_PREFIX + getLinkIdNow() + URLEncoder.encode(bos.toString("ISO-8859-1"), "ISO-8859-1");
		} catch (IOException e) {
			Log.e("Critical", e.toString());
			return null;
		}
	}

	/// 특수 링크가 아니면 null
	public static SharpURL parseString(String url) {
		int linkStart = url.indexOf(LINK_PREFIX);
		// The full 28-character id must follow the prefix, otherwise the string is treated as an
		// ordinary link.
		if (linkStart < 0 || url.length() < linkStart + LINK_ID_LENGTH)
			return null;

		String link = url.substring(linkStart);
		Object value;
		try {
			String dump = URLDecoder.decode(link.substring(LINK_ID_LENGTH), "ISO-8859-1");
			value = FileUtil.readObjectDump(new ByteArrayInputStream(dump.getBytes("ISO-8859-1")));
		} catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
			Log.e("Critical", e.toString());
			return null;
		}

		SharpURL su = new SharpURL();
		su.mLinkHeader = link.substring(0, LINK_ID_LENGTH);
		// Only one payload field is set and the others stay null; an object of any other type
		// makes the whole parse fail.
		if (value instanceof BaseSMP)
			su.mBaseSMP = (BaseSMP) value;
		else if (value instanceof BasicEvent)
			su.mBasicEvent = (BasicEvent) value;
		else if (value instanceof reportaddedit)
			su.mReportAddEdit = (reportaddedit) value;
		else
			return null;
		return su;
	}
}
