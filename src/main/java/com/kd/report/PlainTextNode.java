/*
 * Report node holding raw HTML text; its null ID keeps it out of ReportDocument's index.
 */
package com.kd.report;

public class PlainTextNode extends ReportNode {
	
	private final String _value;
	
	public PlainTextNode(String value) {
		_value = value;
	}
	
	@Override
	public String toString() {
		return _value;
	}

	@Override
	public String getID() {
		return null;
	}

}
