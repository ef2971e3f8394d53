/*
 * Base for report pieces: each supplies an optional ID and its HTML text.
 */
package com.kd.report;

public abstract class ReportNode {

	public static final String TAG_NAME_A = "a";
	public static final String ATTRIBUTE_NAME_HREF = "href";

	public abstract String getID();

	public abstract String toString();
	
}
