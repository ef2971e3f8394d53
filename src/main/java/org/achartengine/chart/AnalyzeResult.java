/*
 * Serializable holder for one calculation result: a 32-slot array of numeric values plus text for
 * the formula, its name, and the detailed and short results.
 */
package org.achartengine.chart;

import java.io.Serializable;

public class AnalyzeResult implements Serializable {
	public double[] rvalue;

	public AnalyzeResult() {
		rvalue = new double[32];
	}

	public String formula;
	public String detailresult;

	/**
	 * 格式化后的最简计算结果，如dn=400mm
	 */
	public String smallresult;

	/**
	 * 公式名称，如水的密度
	 */
	public String formula_name;
	/**
	 * The serialVersionUID
	 */
	private static final long serialVersionUID = 4474140619591077096L;
}
