/*
 * Fits curves and computes statistics, derivatives, integrals, energies and value conversions over
 * chart data held in parallel x and y arrays. AnalyzeDatas picks a routine from the ANALYZE_TYPE
 * constant. That routine fills the caller's coefficient array (result.rvalue) and the
 * xInterSet/yInterSet arrays with the curve to plot, and AnalyzeDatas then builds display strings
 * from fixed slots of that array. The fits and statistics work on the index range sp to ep, while
 * the energy and conversion routines transform all num points. Routines return a small count of
 * written slots, 0 for the pointwise transforms, or an error code made by OR-ing a flag with a
 * count; AnalyzeDatas reports success only below 100. No state is shared: all data passes through
 * the arrays, which must hold at least num entries.
 */
package org.achartengine.chart;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.achartengine.R;

/**
 * Middle level math functions. This math functions do some required
 * calculations for real math functions,like statistic,fit curve...)
 */
public class SMBLMathAnalyze {
	
	/**
	 * Each constant carries an offset and three string resource ids: a title, a formula text and a
	 * format pattern for the fitted-parameter summary. The last id is 0 exactly for the types
	 * whose case in AnalyzeDatas does not use smallresult_format, and None has 0 everywhere.
	 * Offsets are not unique: DATACONVERSION_Y1 and Y2 both use 40, and the X pair both use 50, so
	 * a constant cannot be recovered from its offset alone.
	 */
	public enum ANALYZE_TYPE{
		None(0,0,0,0),		
		STATISTICS(1,R.string.formular_title_statistic, R.string.formular_title_statistic, 0),
		LINEAR(2,R.string.formular_title_linear, R.string.formular_linear, R.string.formular_linear_format),
		QUADRATIC(3,R.string.formular_title_quadratic, R.string.formular_quadratic, R.string.formular_quadratic_format),
		DERIVATEVE_N1(4,R.string.formular_title_derivative, R.string.formular_title_derivative, 0),
		LAWOFENERGY_EP(5,R.string.formular_title_potential, R.string.formular_potential, 0),
		LAWOFENERGY_EK(6,R.string.formular_title_kinetic, R.string.formular_kinetic, 0),
		LAWOFENERGY_EM(7,R.string.formular_title_mechanical, R.string.formular_mechanical, 0),
		INTEGNAL_N1(10,R.string.formular_title_integral, R.string.formular_title_integral, 0),
		INTEGNAL_N2(11,R.string.formular_title_integral, R.string.formular_title_integral, 0),
		LOG(20,R.string.formular_title_log, R.string.formular_log, R.string.formular_log_format),
		POWER(21,R.string.formular_title_power, R.string.formular_power, R.string.formular_power_format),
		EXP_AB(22,R.string.formular_title_exp, R.string.formular_exp_ab, R.string.formular_exp_ab_format),
		EXP_ABC(23,R.string.formular_title_exp, R.string.formular_exp_abc, R.string.formular_exp_abc_format),
		EXP_ABCD(24,R.string.formular_title_exp, R.string.formular_exp_abcd, R.string.formular_exp_abcd_format),
		OSC(25,R.string.formular_title_osc, R.string.formular_osc, R.string.formular_osc_format),
		POLYNOMIAL(30,R.string.formular_title_polynomial, R.string.formular_polynomial, R.string.formular_polynomial_format),
		DATACONVERSION_Y1(40,R.string.formular_title_dataconvert_y, R.string.formular_dataconvert1, 0),
		DATACONVERSION_Y2(40,R.string.formular_title_dataconvert_y, R.string.formular_dataconvert2, 0),
		DATACONVERSION_X1(50,R.string.formular_title_dataconvert_x, R.string.formular_dataconvert1, 0),
		DATACONVERSION_X2(50,R.string.formular_title_dataconvert_x, R.string.formular_dataconvert2, 0),
		BATTERY_EXP_2(60,R.string.formular_title_exp, R.string.formular_battery_exp_2, R.string.formular_battery_exp_2_format),
		BATTERY_EXP_1(61,R.string.formular_title_exp, R.string.formular_battery_exp_1, R.string.formular_battery_exp_1_format)
		;
		
		public final int offset;
		public final int titleStringId;
		public final int formularStringId;
		public final int formatableFormularId;
		ANALYZE_TYPE(final int offset, final int titleID, final int formularID, final int formatableFormularId){
			this.offset=offset;
			this.titleStringId=titleID;
			this.formularStringId=formularID;
			this.formatableFormularId=formatableFormularId;
		}
	};

	/**
	 * Runs the analysis chosen by type and fills result. formula_name and formula are copied from
	 * the arguments. smallresult comes from smallresult_format, or from a fixed pattern for
	 * STATISTICS. detailresult joins resource format strings, read through ctx, with <br/> breaks;
	 * both strings are null for the derivative, energy, integral and conversion types. Each case
	 * reads fixed rvalue slots, so the slot numbers here must match the layout the called routine
	 * writes. rvalue is not cleared first, so after an error return the strings are built from
	 * whatever it held before.
	 */
	public static boolean AnalyzeDatas(
			Context ctx, ANALYZE_TYPE type, int sp, int ep,
			int num, double[] px_base, double[] py_base, double[] xInterSet, 
			double[] yInterSet,double[] parms, AnalyzeResult result,String formula_name,
			String formulaStr, String smallresult_format){
		int retnum = 0;
		double batteryA;	// battery fits: A of y = Ae^(Bx-D)+C written in x alone, A*e^(-D)
		switch(type){
		case STATISTICS: 		
			// analyze_statistics layout: 0 count, 1 min, 2 max, 3 midpoint of min and max, 4
			// arithmetic mean, 5 t-scaled interval, 9 RMSE, 10 population variance, 11 population
			// deviation, 12 x span, 13 and 14 start and end x, 15 mode, 16 mode count, 17 and 18
			// the x values where min and max occur.
			retnum = analyze_statistics(sp, ep, num, px_base, py_base, xInterSet, yInterSet, result.rvalue);			
			result.formula_name = formula_name;
			result.formula = formulaStr;
			// Uses a fixed pattern instead of smallresult_format: min, max and the arithmetic mean
			// from slot 4, each to three decimals.
			result.smallresult = String.format("min=%.3f,max=%.3f,mean=%.3f",
					result.rvalue[1],result.rvalue[2],result.rvalue[4] );
			result.detailresult = String.format(ctx.getString(R.string.analyze_data_count)+"<br/>",
					(int)result.rvalue[0]);
			// The time line receives the x span followed by the start and end x values (slots 12,
			// 13, 14).
			result.detailresult +=String.format(ctx.getString(R.string.analyze_data_analysisTime)+"<br/>",
					result.rvalue[12], result.rvalue[13] , result.rvalue[14]);
			result.detailresult += String.format(ctx.getString(R.string.analyze_data_min)+"<br/>",
					result.rvalue[1],result.rvalue[17]);
			result.detailresult += String.format(ctx.getString(R.string.analyze_data_max)+"<br/>",
					result.rvalue[2],result.rvalue[18]);
			// The string labelled mean receives slot 3, the midpoint of min and max, while the one
			// labelled average receives slot 4, the sum over the count; for 1, 2, 6 they are 3.5
			// and 3.
			result.detailresult += String.format(ctx.getString(R.string.analyze_data_mean)+"<br/>",
					result.rvalue[3]);
			result.detailresult += String.format(ctx.getString(R.string.analyze_data_average)+"<br/>",
					result.rvalue[4]);	
			// Mode value and how many times it occurs, the count cast to int for an integer
			// conversion.
			result.detailresult += String.format(ctx.getString(R.string.analyze_data_mode)+"<br/>",
					result.rvalue[15], (int)result.rvalue[16]);
			// Slot 5 holds the t value times the sample deviation divided by the square root of
			// the count.
			result.detailresult += String.format(ctx.getString(R.string.analyze_data_delta)+"<br/>",
					result.rvalue[5]);
			result.detailresult += String.format(ctx.getString(R.string.analyze_data_variance)+"<br/>",
					result.rvalue[10]);
			result.detailresult += String.format(ctx.getString(R.string.analyze_data_standarddeviation)+"<br/>",
					result.rvalue[11]);
			result.detailresult += String.format(ctx.getString(R.string.analyze_data_rmse)+"<br/>",
					result.rvalue[9]);
		break;
	
		case LINEAR: 
			retnum = analyze_linear(sp, ep, num, px_base, py_base, xInterSet, yInterSet, result.rvalue);
			result.formula_name = formula_name;
			result.formula = formulaStr;
			// analyze_linear stores the slope A in slot 1 and the intercept B in slot 2, so the
			// format gets the slope first.
			result.smallresult = String.format(smallresult_format, result.rvalue[1],result.rvalue[2] );
			result.detailresult = result.formula + "<br/>";
			result.detailresult += String.format(ctx.getString(R.string.analyze_data_count)+"<br/>",
					(int)result.rvalue[0]);
			// Order here is x span, end x, start x (slots 7, 9, 8), unlike the span, start, end
			// order of the statistics case.
			result.detailresult +=String.format(ctx.getString(R.string.analyze_data_analysisTime)+"<br/>", 
					result.rvalue[7],result.rvalue[9], result.rvalue[8]);
			result.detailresult += "A=" + String.format("%.6f", result.rvalue[1])+"<br/>";
			result.detailresult += "B=" + String.format("%.6f", result.rvalue[2])+"<br/>";
			// Slot 6 is the squared correlation between data and fit; slot 5 is the root of the
			// summed squared residuals over the count.
			result.detailresult += "R-squared=" + String.format("%.6f", result.rvalue[6])+"<br/>";
			result.detailresult += "RMSE=" + String.format("%.6f", result.rvalue[5])+"<br/>";			
		break;
		
		case QUADRATIC: 
			retnum = analyze_quadratic(sp, ep, num, px_base, py_base, xInterSet, yInterSet, result.rvalue);	
			result.formula_name = formula_name;
			result.formula = formulaStr;
			// The polynomial routine stores coefficients from the constant term upward from slot
			// 7, so slots 9, 8, 7 give the x², x and constant coefficients in that order.
			result.smallresult = String.format(smallresult_format, result.rvalue[9],result.rvalue[8],result.rvalue[7]);
			result.detailresult = result.formula + "<br/>";
			result.detailresult += String.format(ctx.getString(R.string.analyze_data_count)+"<br/>",
					(int)result.rvalue[0]);
			// Polynomial layout has slot 4 x span, 5 start x and 6 end x; they are passed as span,
			// end, start.
			result.detailresult +=String.format(ctx.getString(R.string.analyze_data_analysisTime)+"<br/>",
					result.rvalue[4], result.rvalue[6] , result.rvalue[5]);
			
			result.detailresult += "A=" + String.format("%.6f", result.rvalue[9])+"<br/>";
			result.detailresult += "B=" + String.format("%.6f", result.rvalue[8])+"<br/>";
			result.detailresult += "C=" + String.format("%.6f", result.rvalue[7])+"<br/>";
			result.detailresult += "R-squared=" + String.format("%.6f", result.rvalue[2])+"<br/>";
			result.detailresult += "RMSE=" + String.format("%.6f", result.rvalue[3])+"<br/>";
			
		break;		
		
		case DERIVATEVE_N1: 
			// Type 0 selects plain finite differences, which fill slots 0 to 2 (count, largest and
			// smallest derivative) and the plotted curve; no summary text is built.
			retnum = analyze_derivative(sp, ep, num, 0, px_base, py_base, xInterSet, yInterSet, result.rvalue);
			result.formula_name = formula_name;
			result.formula = formulaStr;
			result.smallresult = null;
			result.detailresult = null;
			break;

		case LAWOFENERGY_EP: 
			// parms supplies the factors the energy routines read: slot 0 for every energy type,
			// and slot 1 also for EP and EM.
			retnum = analyze_lawofenergy_ep(sp, ep, num, 0, px_base, py_base, xInterSet, yInterSet, parms,result.rvalue);			
			result.formula_name = formula_name;
			result.formula = formulaStr;
			result.smallresult = null;
			result.detailresult = null;
			break;

		case LAWOFENERGY_EK: 
			retnum = analyze_lawofenergy_ek(sp, ep, num, 0, px_base, py_base, xInterSet, yInterSet, parms,result.rvalue);
			result.formula_name = formula_name;
			result.formula = formulaStr;
			result.smallresult = null;
			result.detailresult = null;
			break;

		case LAWOFENERGY_EM: 
			retnum = analyze_lawofenergy_em(sp, ep, num, 0, px_base, py_base, xInterSet, yInterSet, parms,result.rvalue);
			result.formula_name = formula_name;
			result.formula = formulaStr;
			result.smallresult = null;
			result.detailresult = null;
			break;
			
		case INTEGNAL_N1: 
		case INTEGNAL_N2: 
			// INTEGNAL_N2 integrates |y| from a fresh array, so py_base keeps its signs; N1 passes
			// py_base itself.
			double[] py_input = py_base;
			if(ANALYZE_TYPE.INTEGNAL_N2 == type){
				py_input = new double[py_base.length];
				for(int i=0;i< py_base.length;i++){
					py_input[i] = Math.abs(py_base[i]);
				}
			}				
			// Type 0 produces only the running sum in yInterSet, so the total area is the
			// cumulative value at index ep, while rvalue[1] receives 0.
			retnum = analyze_integral(sp, ep, num, 0, px_base, py_input, xInterSet, yInterSet, result.rvalue);			
			if(retnum <= 0){
				Log.e("kbm", "analyze_integral error "+" retnum=="+retnum+"sp="+sp+"ep="+ep+"num_yv="+num);
			}
			result.formula_name = formula_name;
			result.formula = formulaStr;
			result.smallresult = null;
			result.detailresult = null;
			break;
			
		case LOG: 
			retnum = analyze_curve_logarithmic(sp, ep, num, px_base, py_base, xInterSet, yInterSet, result.rvalue);
			result.formula_name = formula_name;
			result.formula = formulaStr;
			// The logarithmic routine puts the constant term in slot 1 and the coefficient of ln x
			// in slot 2, matching y = a + b*ln(x).
			result.smallresult = String.format(smallresult_format, result.rvalue[1],result.rvalue[2]);
			result.detailresult = result.formula + "<br/>";
			result.detailresult += "A=" + String.format("%.6f", result.rvalue[1])+"<br/>";
			result.detailresult += "B=" + String.format("%.6f", result.rvalue[2])+"<br/>";
			result.detailresult += "R-squared=" + String.format("%.6f", result.rvalue[3])+"<br/>";
			result.detailresult += "RMSE=" + String.format("%.6f", result.rvalue[4])+"<br/>";
		break;
		
		case POWER: 
			retnum = analyze_curve_power(sp, ep, num, px_base, py_base, xInterSet, yInterSet, result.rvalue);
			result.formula_name = formula_name;
			result.formula = formulaStr;
			// Power layout: slot 1 factor A, 2 exponent B, 3 and 4 their standard errors, 5
			// R-squared; there is no RMSE slot.
			result.smallresult = String.format(smallresult_format, result.rvalue[1], result.rvalue[2]);
			result.detailresult = result.formula + "<br/>";
			result.detailresult += "A=" + String.format("%.9f", result.rvalue[1])+"<br/>";
			result.detailresult += "B=" + String.format("%.9f", result.rvalue[2])+"<br/>";
			result.detailresult += "Standard Error(A)=" + String.format("%.9f", result.rvalue[3])+"<br/>";
			result.detailresult += "Standard Error(B)=" + String.format("%.9f", result.rvalue[4])+"<br/>";
			result.detailresult += "R-squared=" + String.format("%.9f", result.rvalue[5])+"<br/>";
		break;
			
		case EXP_AB:
			retnum = analyze_curve_exponential_ab(sp, ep, num, px_base, py_base, xInterSet, yInterSet, result.rvalue);
			result.formula_name = formula_name;
			result.formula = formulaStr;
			result.smallresult = String.format(smallresult_format, result.rvalue[1], result.rvalue[2]);

			result.detailresult = result.formula + "<br/>";
			result.detailresult += "A=" + String.format("%.9f", result.rvalue[1])+"<br/>";
			result.detailresult += "B=" + String.format("%.9f", result.rvalue[2])+"<br/>";
			result.detailresult += "Standard Error(A)=" + String.format("%.9f", result.rvalue[3])+"<br/>";
			result.detailresult += "Standard Error(B)=" + String.format("%.9f", result.rvalue[4])+"<br/>";
			result.detailresult += "R-squared=" + String.format("%.9f", result.rvalue[5])+"<br/>";
		break;

		case EXP_ABC:
			retnum = analyze_curve_exponential_abc(sp, ep, num, px_base, py_base, xInterSet, yInterSet, result.rvalue);
			result.formula_name = formula_name;
			result.formula = formulaStr;
			// Slots 1 to 3 are A, B, C of y = A*e^(B(x-x0)) + C with x0 the first x of the range,
			// so A and C describe the curve relative to that start, not to x = 0.
			result.smallresult = String.format(smallresult_format, result.rvalue[1], result.rvalue[2], result.rvalue[3]);
			
			result.detailresult = result.formula + "<br/>";
			result.detailresult += "A=" + String.format("%.9f", result.rvalue[1])+"<br/>";
			result.detailresult += "B=" + String.format("%.9f", result.rvalue[2])+"<br/>";
			result.detailresult += "C=" + String.format("%.9f", result.rvalue[3])+"<br/>";
			result.detailresult += "R-squared=" + String.format("%.9f", result.rvalue[4])+"<br/>";
			result.detailresult += "RMSE=" + String.format("%.6f", result.rvalue[5])+"<br/>";

		break;		
		
		case EXP_ABCD:
			retnum = analyze_curve_exponential_abcd(sp, ep, num, px_base, py_base, xInterSet, yInterSet, result.rvalue);
			result.formula_name = formula_name;
			result.formula = formulaStr;
			// analyze_curve_exponential_abcd stores D in slot 3 and C in slot 4, so the format
			// receives A, B, D, C while the detail lines below print C before D.
			result.smallresult = String.format(smallresult_format, result.rvalue[1], result.rvalue[2], result.rvalue[3], result.rvalue[4]);
			
			result.detailresult = result.formula + "<br/>";
			result.detailresult += "A=" + String.format("%.9f", result.rvalue[1])+"<br/>";
			result.detailresult += "B=" + String.format("%.9f", result.rvalue[2])+"<br/>";
			result.detailresult += "C=" + String.format("%.9f", result.rvalue[4])+"<br/>";
			result.detailresult += "D=" + String.format("%.9f", result.rvalue[3])+"<br/>";
			result.detailresult += "R-squared=" + String.format("%.9f", result.rvalue[5])+"<br/>";
			result.detailresult += "RMSE=" + String.format("%.6f", result.rvalue[6])+"<br/>";
		break;		
		
		case OSC: //type for oscillation
			retnum = analyze_oscillation(sp, ep, num, px_base, py_base, xInterSet, yInterSet, result.rvalue);
			result.formula_name = formula_name;
			result.formula = formulaStr;
			// The oscillation routine stores the envelope factor A in slot 10 and the envelope
			// offset C in slot 12; slot 11 is the envelope exponent.
			result.smallresult = String.format(smallresult_format, result.rvalue[10], result.rvalue[12]);
			
			result.detailresult = result.formula + "<br/>";
			result.detailresult += "A=" + String.format("%.6f", result.rvalue[10  ])+"<br/>";
			result.detailresult += "B=" + String.format("%.6f", result.rvalue[11  ])+"<br/>";
			result.detailresult += "C=" + String.format("%.6f", result.rvalue[12  ])+"<br/>";
			// β is the negated envelope exponent (slot 3), and ω the angular frequency (slot 13).
			result.detailresult += "β=" + String.format("%.6f", result.rvalue[3 ])+"<br/>";
			result.detailresult += "ω=" + String.format("%.6f", result.rvalue[13 ])+"<br/>";
			result.detailresult += "RMSE=" + String.format("%.6f", result.rvalue[9])+"<br/>";
		break;		
		
		case POLYNOMIAL: 
			// Degree 3 gives 11 slots, with coefficients c0 to c3 in slots 7 to 10, so A here is
			// the cubic coefficient and D the constant.
			retnum = analyze_curve_polynomial(sp, ep, num, 3, px_base, py_base, xInterSet, yInterSet, result.rvalue);
			result.formula_name = formula_name;
			result.formula = formulaStr;
			result.smallresult = String.format(smallresult_format, result.rvalue[10],result.rvalue[9],result.rvalue[8],result.rvalue[7] );
			
			result.detailresult = result.formula + "<br/>";
			result.detailresult += "A=" + String.format("%.6f", result.rvalue[10])+"<br/>";
			result.detailresult += "B=" + String.format("%.6f", result.rvalue[9])+"<br/>";
			result.detailresult += "C=" + String.format("%.6f", result.rvalue[8])+"<br/>";
			result.detailresult += "D=" + String.format("%.6f", result.rvalue[7])+"<br/>";
			// Slot 3 is the root-mean-square residual of the fit.
			result.detailresult += "RMS=" + String.format("%.6f", result.rvalue[3])+"<br/>";			
		break;		

		case DATACONVERSION_Y1: //dataconversion  y := 1/y
			// Y1 replaces each y by its reciprocal.
			retnum = analyze_dataconversion_y1(sp, ep, num, 0, px_base, py_base, xInterSet, yInterSet, parms,result.rvalue);
			result.formula_name = formula_name;
			result.formula = formulaStr;
			result.smallresult = null;
			result.detailresult = null;
			break;
			
		case DATACONVERSION_Y2: //   y:= m*(y^n)+i
			// Y2 reads m, n and the offset from parms slots 5, 6 and 7.
			retnum = analyze_dataconversion_y2(sp, ep, num, 0, px_base, py_base, xInterSet, yInterSet, parms,result.rvalue);
			result.formula_name = formula_name;
			result.formula = formulaStr;
			result.smallresult = null;
			result.detailresult = null;
			break;
				
		case DATACONVERSION_X1:  // x := 1/x
			retnum = analyze_dataconversion_x1(sp, ep, num, 0, px_base, py_base, xInterSet, yInterSet, parms,result.rvalue);
			result.formula_name = formula_name;
			result.formula = formulaStr;
			result.smallresult = null;
			result.detailresult = null;
			break;
				
		case DATACONVERSION_X2: // x := m*(x^n)+i
			// X2 reads m, n and the offset from parms slots 11, 12 and 13.
			retnum = analyze_dataconversion_x2(sp, ep, num, 0, px_base, py_base, xInterSet, yInterSet, parms,result.rvalue);
			result.formula_name = formula_name;
			result.formula = formulaStr;
			result.smallresult = null;
			result.detailresult = null;
			break;

		case BATTERY_EXP_2: //fitted with exp_abcd
			retnum = analyze_curve_exponential_abcd(sp, ep, num, px_base, py_base, xInterSet, yInterSet, result.rvalue);
			result.formula_name = formula_name;
			result.formula = formulaStr;
			// Since e^(Bx-D) = e^(-D)*e^(Bx), batteryA = A*e^(-D) turns the fit into
			// batteryA*e^(Bx) + C with x used directly; for A = 2 and D = ln 2 it gives 1.
			batteryA = result.rvalue[1]*Math.exp(-result.rvalue[3]);
			// The fitted curve batteryA*e^(Bx) + C equals A2*(1 - e^(-B2*x)) + C2 with A2 =
			// -batteryA, B2 = -B and C2 = batteryA + C, the three values passed here.
			result.smallresult = String.format(smallresult_format, -batteryA, -result.rvalue[2], batteryA+result.rvalue[4]);
			
			result.detailresult = result.formula + "<br/>";
			result.detailresult += "A=" + String.format("%.9f", -batteryA)+"<br/>";
			result.detailresult += "B=" + String.format("%.9f", -result.rvalue[2])+"<br/>";
			result.detailresult += "C=" + String.format("%.9f", batteryA+result.rvalue[4])+"<br/>";
			result.detailresult += "R-squared=" + String.format("%.9f", result.rvalue[5])+"<br/>";
			result.detailresult += "RMSE=" + String.format("%.6f", result.rvalue[6])+"<br/>";

		break;		
		
		case BATTERY_EXP_1: //fitted with exp_abcd
			retnum = analyze_curve_exponential_abcd(sp, ep, num, px_base, py_base, xInterSet, yInterSet, result.rvalue);
			result.formula_name = formula_name;
			result.formula = formulaStr;
			batteryA = result.rvalue[1]*Math.exp(-result.rvalue[3]);
			// Here the same curve is reported as A1*e^(-B1*x) + C1 with A1 = batteryA, B1 = -B and
			// C1 = C.
			result.smallresult = String.format(smallresult_format, batteryA, -result.rvalue[2], result.rvalue[4]);
			
			result.detailresult = result.formula + "<br/>";
			result.detailresult += "A=" + String.format("%.9f", batteryA)+"<br/>";
			result.detailresult += "B=" + String.format("%.9f", -result.rvalue[2])+"<br/>";
			result.detailresult += "C=" + String.format("%.9f", result.rvalue[4])+"<br/>";
			result.detailresult += "R-squared=" + String.format("%.9f", result.rvalue[5])+"<br/>";
			result.detailresult += "RMSE=" + String.format("%.6f", result.rvalue[6])+"<br/>";
		break;		
			
		default: 
			// Unlisted types, None included, report success with result left untouched.
			retnum=0;
		break;

		}
		// Success means a count below 100, and every error code is far larger: two points in a fit
		// needing three give 0x302 = 770, short exponential fits give 0xA00 | n, few oscillation
		// peaks give 0x6400 | peaks, and a singular fit gives 0xFF00.
		return  (retnum < 100);
	}


	/**
	 * y=ax2+bx+c
	 */
	public static int analyze_quadratic(int sp, int ep,
			int num_voltage, double[] px, double[] py, double[] xInterSet,
			double[] yInterSet, double[] result) {
		// Degree 2 through the polynomial routine; result slots 7, 8, 9 hold the constant, x and
		// x² coefficients, the reverse of a, b, c in y = ax²+bx+c.
		return (analyze_curve_polynomial(sp, ep, num_voltage, 2, px, py, xInterSet, yInterSet, result));
	}

	/**
	 * Statistics (min, max, mean, mode, deviations...) of the points sp..ep-1.
	 */
	public static int analyze_statistics(
			int sp, int ep,
			int num, double[] px, double[] py, double[] xInterSet,
			double[] yInterSet, double[] result
			) {
		
		// Works on the points sp..ep-1 (retnum of them) but also reads px[ep] for the time span,
		// so ep must be a valid index. yInterSet is filled with the mean and xInterSet with px for
		// indices 0..num-1, and result needs 19 slots.
		int retnum = 0;	
		
		// Start values for the running min and max of y; despite the x_ prefix these track y,
		// while x_minv and x_maxv keep the x where each value first occurs.
		double x_min = Integer.MAX_VALUE , x_max = -Integer.MAX_VALUE ;
		double x_minv = 0 , x_maxv = 0;
		double squareysum = 0;
		double sumy = 0;
		double x_mode = 0;
		retnum = ep - sp;
		// Fewer than three points gives 0x300 | count, which is 0x302 = 770 for two points.
		if (retnum < 3) return 0x300 | retnum;	//points is too small
		double dataMean = 0.0;
		double RMSE = 0.0;
		double variance=0.0;	
		double sqrtvariance = 0.0;
		double delta = 0.0;
		double standarddeviation = 0.0;
		double rootmeansquare = 0.0;
		double populationdeviation = 0.0;
		double range = 0.0; 
		// one-sided t values for the degrees of freedom in Df
		double ts[] = {2.015, 1.943, 1.895, 1.860, 1.833, 1.812, 1.796, 1.782, 1.771, 1.761, 1.753, 1.746, 1.740, 1.734, 1.729, 1.725, 1.721, 1.717, 1.714, 1.711, 1.708, 1.706, 1.703, 1.701, 1.699, 1.697, 1.684, 1.676, 1.671, 1.664, 1.660, 1.658, 1.645 };
		double Df[] =  {5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 40, 50, 60, 80, 100, 120, 500 };
		double t = 0.0;
		int i = sp;
		int j = 0;
		ArrayList<Double> listi = new ArrayList<Double>();
		ArrayList<Double> listpi = new ArrayList<Double>();
		double listp = 0.0;
		
		while (j < retnum){	
		
			//x_min & x_max & x_minv & x_maxv			
			if (x_min > py[i] ){
				x_min = py[i];
				x_minv = px[i];
			}
			
			if (x_max < py[i] ){
				x_max = py[i];
				x_maxv = px[i];
			}	
			// The sums of y and y² feed the one-pass sample variance below.
			squareysum += py[i]*py[i];
			sumy += py[i];
			
			i++;
			j++;
		}	
		
		if ((retnum != 0)&&(retnum != 1)){
			
			// When all values are equal, the mean is taken straight from them, which avoids the
			// rounding of sum/count.
			if(x_min == x_max){
					 dataMean = x_max;
			}else {
					dataMean = sumy/retnum;
			} 		
			// Sample standard deviation s = sqrt((nΣy² - (Σy)²)/(n(n-1))), where abs keeps a
			// numerator made negative by rounding from giving NaN. For y = 1, 2, 3: (3*14 -
			// 36)/(3*2) = 1, so s = 1.
			sqrtvariance = java.lang.Math.sqrt( java.lang.Math.abs(( retnum*squareysum - sumy*sumy  )/((retnum-1)*retnum)));
			
			// s divided by √n, stored under the name standarddeviation; 1/√3 = 0.577 for the
			// example.
			standarddeviation = sqrtvariance / java.lang.Math.sqrt(retnum); 
			// Root mean square of y itself: sqrt(14/3) = 2.160 for 1, 2, 3.
			rootmeansquare = java.lang.Math.sqrt(squareysum / retnum);
			// Midpoint of min and max: 1 + (3 - 1)/2 = 2.
			delta = x_min + (x_max - x_min)/2;
		
		}
		
		// Df ascends, so the last entry with Df ≤ retnum-1 wins: 12 points give 11 degrees of
		// freedom and t = 1.796, and below 6 points t stays 0.
		for (int i6 = 0; i6 <= 32; i6++){
			if ((retnum - 1) >= Df[i6]) t = ts[i6];
		}
		// Scales t by s/√n; slot 5 holds this product.
		t = (retnum != 0) ? t*sqrtvariance/java.lang.Math.sqrt(retnum) : 0;
		 
		
		// Every index below num gets the mean, not only sp..ep-1. The RMSE loop then compares each
		// y with this mean, so with ep ≤ num the RMSE equals the population deviation.
		for(i=0; i  < num ;i++){		
				yInterSet[i] = dataMean;
				xInterSet[i] = px[i];
		}		
		
		//variance of population
		for(i = 0 ; i < retnum ; i++){			
			variance += java.lang.Math.pow( (dataMean - py[sp+i]),2.0 );
			//RMSE, rms deviation
			RMSE += Math.pow((py[sp+i]-yInterSet[sp+i]), 2.0 );
		}
		//RMSE
		RMSE = java.lang.Math.sqrt(RMSE/retnum);
		
		// Population variance divides by n, not n-1: for 1, 2, 3 it is 2/3, against the sample
		// value 1.
		variance = variance/retnum;
		populationdeviation = java.lang.Math.sqrt(variance);
		
		//analysis period time
		range = px[ep] - px[sp];
		
		//mode: the most usual value and how often it occurs
		i = sp;
		// listpi gathers the distinct y values in first-seen order, compared by exact double
		// equality, and listi all values; the counting is quadratic in the number of points.
		for (j = 0; j < retnum; j++){
			listi.add(py[i]);
			boolean found = false;
			for (int k2 = 0; k2 < listpi.size(); k2++){
				if (listpi.get(k2).doubleValue() == py[i]){
					found = true;
				}
			}
			if (!found){
				listpi.add(py[i]);
			}
			i++;
		}
		
		int listi_tmp_ary[] = new int[listpi.size()];				
		
		int max_listi_tmp = 0;
		int k = 0;
		for ( j = 0 ; j < listi_tmp_ary.length ; j++ ){
			listp = listpi.get(j);
			
			for (Double value : listi){
				if (value.doubleValue() == listp) listi_tmp_ary[j]++;			
			}				

			// Strict comparison keeps the earliest distinct value on a tie: for 2, 5, 5, 2 the
			// mode is 2 with count 2.
			if (max_listi_tmp < listi_tmp_ary[j]){
				max_listi_tmp = listi_tmp_ary[j];
				k = j;
			}	
		}
		
		x_mode = listpi.get(k);
		
		result[0] =retnum ;
		result[1] = x_min;
		result[2] = x_max;
		result[3] = delta;
		result[4] = dataMean;
		result[5] = t;
		result[6] = sqrtvariance;
		result[7] = standarddeviation;
		result[8] = rootmeansquare;
		result[9] = RMSE;
		result[10] = variance;
		result[11] = populationdeviation;
		result[12] = range;
		result[13] = px[sp];
		result[14] = px[ep];
		result[15] = x_mode;
		result[16] = max_listi_tmp;	
		result[17] = x_minv;	
		result[18] = x_maxv;	
		
		return 19;
	}

	/**
	 * y=Ax+B
	 */
	public static int analyze_linear(
			int sp, int ep, int num, 
			double[] px, double[] py, 
			double[] xInterSet, double[] yInterSet, 
			double[] result) {
		// Least-squares line y = A*x + B over sp..ep-1, also giving standard errors, R-squared and
		// RMSE; afterwards yInterSet holds the line for all indices below num. Returns 10 on
		// success, 0x300 | count for under three points, or 0xFF00 when all x are equal.
		int retnum = 0;	
		retnum = ep - sp;
		if (retnum < 3) 
			return 0x300 | retnum;	//points is too small
		
		double sumx = 0.0;
		double sumy = 0.0;
		double sumx2 = 0.0;
		double sumxy = 0.0;
		double A = 0.0;
		double B = 0.0;
		double SumErr = 0.0;
		double RMSE = 0.0;
		double Xj= 0.0;
		double Yj= 0.0;
		double SXY= 0.0;
		double SXX= 0.0;
		double SYY= 0.0;
		double Rs= 0.0;
		
		int i = sp;
		int j = 0;
		while(j < retnum){
			double xv = px[i];
			double yv = py[i];
			sumx += xv;
			sumy += yv;
			sumx2 += xv * xv;	
	  		sumxy += xv * yv;
	  		i++;
	  		j++;
		}
		double meanx = sumx / retnum;
		if (sumx2*retnum - sumx*sumx == 0) return 0xFF00;// equals 0
		// For (0,1), (1,3), (2,5): Σx=3, Σy=9, Σx²=5, Σxy=13 and the denominator is 3*5-9 = 6, so
		// A = (39-27)/6 = 2 and B = (45-39)/6 = 1.
		A = (retnum*sumxy - sumx*sumy ) / (retnum*sumx2 - sumx*sumx );
		B = ( sumy*sumx2 - sumx*sumxy) / (retnum*sumx2 - sumx*sumx );
		
		i = sp;
		j = 0;
		while(j < retnum){
			double yv = A*px[i] + B;
			yInterSet[i] = yv;
			SumErr += Math.pow(py[i]-yv, 2.0);
			i++;
			j++;
		}
		
		//standard errors of slope and intercept
		double residual = SumErr / (retnum - 2);
		double meanx2 = meanx * meanx;
		double sxx = sumx2 - retnum*meanx2;
		if (sxx == 0) return 0xFF00;
		// The standard errors use the residual variance SSE/(n-2), which n ≥ 3 keeps finite. seB
		// for the intercept uses 1/n + mean²/Sxx and seA for the slope uses 1/√Sxx; seA goes to
		// slot 3 and seB to slot 4.
		double seB = Math.sqrt(residual) * Math.sqrt(1.0/retnum + meanx2/sxx);
		double seA = Math.sqrt(residual) / Math.sqrt(sxx);
		
		i = sp;
		for (j = 0; j < retnum; j++){
			// Xj and Yj become the means of the observed and the fitted y, not of x.
			Xj += py[i]; //sigma(xj)
			Yj += yInterSet[i]; //sigma(yj)
			i++;
		}
		Xj /= retnum;
		Yj /= retnum;
		
		i = sp;
		for (j = 0; j < retnum; j++){
			SXY +=  (py[i]-Xj)*(yInterSet[i]-Yj); //S(Xj*Yj)
			SXX +=  Math.pow(py[i]-Xj, 2.0); //S(Xj^2)
			SYY +=  Math.pow(yInterSet[i]-Yj, 2.0); //S(Yj^2)
			RMSE += Math.pow(py[i]-yInterSet[i], 2.0);
			i++;
		}
		
		// tt1 is sqrt(SSE/n), the value shown as RMSE.
		double tt1 = Math.sqrt(RMSE/retnum); //sqrt(S(Yj-Y^j)^2/n)
		double tt2 = Math.sqrt(SXX*SYY); //sqrt(S(Xj-X)^2*S(Yj-Y)^2)
		
		if(tt2 != 0){
			// R-squared is the squared correlation of observed and fitted y; it is 0 when either
			// has no spread, for example a flat line through flat data.
			Rs = Math.pow(((SXY/tt2)), 2.0);
		}else {
			Rs = 0;
		}

		// insert or append data into dataset
		for(i = 0; i < num ; i++){
			
			// Extends the line over every index below num, rewriting sp..ep-1 with the same
			// values.
			yInterSet[i] = A*px[i] + B;	
			xInterSet[i] =px[i];
		}
		// Slot 7 is the x span px[ep]-px[sp], with start and end x in slots 8 and 9, so ep must
		// index px.
		result[0] =retnum ;
		result[1] =A;
		result[2] =B;
		result[3] =seA;
		result[4] =seB;
		result[5] =tt1;
		result[6] =Rs;
		result[7] =px[ep]- px[sp];
		result[8] =px[sp];
		result[9] =px[ep];
		return 10;
	}

	/**
	 * Polynomial fit of degree k by orthogonal polynomials.
	 */
	public static int analyze_curve_polynomial(
			int sp, int ep, int num, int k, double[] px,
			double[] py, double[] xInterSet, double[] yInterSet, double[] result
			) {
		// Fits a degree-k polynomial to sp..ep-1 with a three-term recurrence of polynomials
		// orthogonal over the data points, then expands them into power coefficients c[0..k], so
		// no system of normal equations is solved. Needs at least three points, returns 8 + k, and
		// fills yInterSet with the polynomial for every index below num.
		int n = ep-sp; 	
		if (n < 3) return 0x300 | n;
		double R = 0.0;
		double RMSE = 0.0;
	    // The fixed length 15, and the 16 rows of p, cap the degree: the loop writes e[k+1],
	    // h[k+1] and p[k+2], so k may be at most 13.
	    double  h[] = new double[15];
		double  d[] = new double[15];
		double  e[] = new double[15];
		double  a[] = new double[15];
		double  b[] = new double[15];
		double  w[] = new double[15];
		double  g[] = new double[15];
		double  c[] = new double[15];
		double  r[] = new double[15];
		// p is shifted one row: p[m+1][j] is the degree-m orthogonal polynomial at point j, and
		// p[0] is the zero polynomial the recurrence starts from. x[] holds the weight of each
		// point.
		double p[][] = new double[16][n+2];
		double x[] = new double[n+2];
		int i = sp;		
		int j = 0;
		int k2 = 0;

		for ( i = 0; i < 16 ; i++)
			for( j = 0 ; j < (n+2); j++){
				p[i][j]=0.0;
				x[j]=0.0;
			}
	
   		for ( i = 0; i < 15 ; i++){
   			h[i] = 0.0; d[i] = 0.0; e[i] = 0.0; a[i] = 0.0; b[i] = 0.0; w[i] = 0.0; g[i] = 0.0;
   			c[i] = 0.0; r[i] = 0.0;
   		}
   		h[0] = 0.0;
   		d[0] = 0.0;
   		e[0] = 0.0;
   		a[0] = 0.0;
   		b[0] = 0.0;
   		p[0][0] = 0.0;
   		w[0] = 0.0;
   		r[0] = 0.0;
   		g[0] = 0.0;
   		c[0] = 0.0;
   		x[0] = 0.0;
   		
   		// All weights are 1, p[1] is the constant polynomial 1, and h[0] becomes the point count.
   		for( i = 0; i < n; i++){
   			x[i] = 1;
   			p[1][i] = 1.0;
   			p[0][i] = 0.0;
   			h[0] += x[i];
   		}
   		
		for(k2=0 ; k2<=k ; k2++) {
			d[ k2 ] = 0.0;			
			i = sp;
			for( j=0; j<n ; j++){
				// d[k2] = Σ y·P_k2, so a[k2] = d/h is the projection of the data on P_k2; the h
				// guard gives 0 instead of dividing by zero.
				d[ k2 ] += x[j]*py[i]*p[k2+1][j];
				i++;
		   }
         a[k2] = ( h[k2]!=0.0 ) ? (d[k2]/h[k2]) : 0.;

		  e[k2+1] = 0.0;
		  i = sp;
		  for(j=0;j<n ;j++){
			 if(h[k2]!=0){
				 // e[k2+1] = Σ x·P_k2² / h[k2], the shift used in the recurrence.
				 e[k2+1] += x[j]*px[i]*Math.pow(p[k2+1][j], 2.0) / h[k2];
			 }else {
				 e[k2+1] += 0.0;
			 }
			 i++;
		  }
		  
		  i = sp;
		  for(j=0; j < n ; j++){
			  // P_{k+1}(x) = (x - e[k+1])·P_k(x) - g[k]·P_{k-1}(x), evaluated at each data x. g[0]
			  // stays 0, which together with the zero row p[0] makes the first step (x - e[1])·1.
			  p[k2+2][j] = ( px[i] - e[k2+1] )*p[k2+1][j] - g[k2]*p[k2][j];
			  i++;
		  }		
		  h[k2+1] = 0.0;
		  for(j=0;j<n;j++){
			  h[k2+1] += x[j]*Math.pow(p[k2+2][j], 2.0);
		  }
		  // g[k2+1] = h[k2+1]/h[k2], the ratio of successive squared norms used in the next step.
		  g[k2+1] = ( h[k2]!=0 ) ? (h[k2+1]/h[k2]) : 0.;
		    
		}

		for( i=0;i<k;i++){
			c[i] = 0.0;
			r[i] = 0.0;
			w[i] = 0.0;
			b[i] = 0.0;
		}

		// convert the orthogonal polynomials into power coefficients c[]
		b[0] = 1.0;
		c[0] += a[0]*b[0];
		// b[], w[] and r[] hold the power coefficients of the current, previous and pre-previous
		// orthogonal polynomial, advanced by the same recurrence, and c[] adds a[j]·b. For k = 1
		// and points (0,1), (1,3), (2,5): a0 = 3, e1 = 1 and a1 = 4/2 = 2, so c0 = 3 - 2·1 = 1 and
		// c1 = 2, giving y = 1 + 2x.
		for(j=1; j<=k ; j++){
			r[0] = w[0];
			w[0] = b[0];
			b[0] = -e[j]*w[0] - g[j-1]*r[0];
			c[0] += a[j]*b[0];
			for( i = 1 ; i <= j ; i++){
				r[i] = w[i];
			    w[i] = b[i];
			    // The x^i coefficient of the next polynomial is w[i-1], from multiplying by x,
			    // minus the e and g terms; entries above the previous degree are still 0 from the
			    // start.
			    b[i] = w[i-1] - e[j]*w[i] - g[j-1]*r[i];
			    c[i] += a[j]*b[i];
			 }
		  }			
					
		i = sp;
		double SY = 0.0;
		double SY2 = 0.0;
		RMSE = 0.0;
		// Evaluates the power form at each data point to get the residuals, then RMSE =
		// sqrt(SSE/n).
		for(j=0;j<n;j++){ 
			double xv = px[i];	
			
			yInterSet[i]=c[0];
			for(k2=1; k2<=k; k2++) {
				yInterSet[i] += c[k2]*Math.pow(xv, k2);
			}						
			RMSE += Math.pow((py[i]-yInterSet[i]),2.0);
			i++;
		}
		
		RMSE = Math.sqrt(RMSE/n);
				
		// Same evaluation over every index below num for plotting; this also sets xInterSet.
		for(i=0; i<num ; i++){	
			double xv = xInterSet[i] = px[i];	
			yInterSet[i]=c[0];
			for(k2=1; k2<=k; k2++) {
				yInterSet[i] += c[k2]*Math.pow(xv, k2);
			}		
		}

		i = sp;

		for(j=0 ;j<n ;j++){
				SY  += py[i];
				SY2 += yInterSet[i];
				i++;
		}
		SY  /= n;
		SY2 /= n;
		i = sp;
		double SXY = 0.0;
		double SX = 0.0;
		double SY3 = 0.0;
		for(j=0;j<n;j++){
			// R-squared is the squared correlation of observed and fitted values over sp..ep-1; it
			// is 0 when either has no spread.
			SXY +=  (py[i]-SY)*(yInterSet[i]-SY2);//S(Xj*Yj)
			SX +=  Math.pow(py[i]-SY, 2.0);
			SY3 +=  Math.pow(yInterSet[i]-SY2, 2.0);
			i++;
		}
		double tt = Math.sqrt(SX*SY3);
		if( tt != 0 ){
			R = Math.pow( ( SXY/tt ), 2.0);}
		else {
			
			R = 0;
		}

		// Layout: 0 count, 1 degree, 2 R-squared, 3 RMSE, 4 x span, 5 start x, 6 end x, then c0 up
		// to ck from slot 7. The returned length is 8 + k: 10 for a quadratic, 11 for a cubic.
		result[0] =n ;
		result[1] =k;
		result[2] =R;
		result[3] =RMSE;
		result[4] =px[ep]- px[sp];
		result[5] =px[sp];
		result[6] =px[ep];
		int index = 7;
		for(k2=0; k2<=k; k2++){
				result[index++] =c[k2];
		}
			
		return index;
	}



	public static int analyze_integral(int sp, int ep, int num, int type, double[] px, double[] py, double[] xInterSet,
			double[] yInterSet, double[] result
			) {
			// Numerical integration of y over x. Type 0 builds a running sum per point over sp..ep
			// inclusive, while types 1 to 4 add segment rules with one fixed step h into Sp.
			// Returns 2, or 0x400 | count when ep - sp is below 4.
			int n = ep-sp; 
			if (n < 4) return 0x400 | n;

			// The step comes from the first two x values, and only types 1 to 4 use it, so those
			// types assume evenly spaced x.
			double h = px[1] - px[0];
			double Sp = 0.0;
			int i,j,segments;
			
		// Clears the plotted curve for all indices below num, so points outside sp..ep plot as 0.
		for (i = 0 ; i < num ; i++){
			xInterSet[i] = px[i];
			yInterSet[i] = 0;
		}
		switch (type){
			case 0:// Rectangle, cumulative curve only
				double width;
				double sum = 0.0;
				// Each point's width is half the gap to each neighbour, and the first and last
				// points get only the inner half. For x = 0, 1, 2, 3 and y = 2 everywhere, the
				// widths are 0.5, 1, 1, 0.5 and the running sum is 1, 3, 5, 6.
				for (i = sp ; i <= ep ; i++){ 			
					if (sp==i) width = 0;
					else width = ( px [i] - px [i-1] )/2;
					
					if (ep != i) width += (px[i+1] - px[i])/2;
					sum += py[i]*width;
					yInterSet[i] = sum;
				}
				break;
			case 1:// Trapezoidal rule
				for (i = 0 ; i < n ; i++){
					// Starts from the pair (sp-1, sp), so sp must be at least 1 here.
					Sp += h*(py[sp-1]+py[sp])/2;
						sp++;
				}
				break;
			case 2:// Simpson rule
				segments = (n-1)/2;
				for (j = 0 ; j< num ; j++) yInterSet[j]= py[j];
				for (i = 0 ; i < segments ; i++){
					// Segment i starts at index 2·(sp + i) and spans three points.
					j = 2*sp;
					Sp += h*(py[j]+4*py[j+1]+py[j+2])/3 ;
					sp++;
				}
				break;
			case 3:// Simpson 3/8 rule
				segments = (n-1)/3;
				for (i = 0 ; i < segments ; i++){
					j = 3*sp;
					Sp += h*(3*py[j]+9*py[j+1]+9*py[j+2]+3*py[j+3])/8 ;
					sp++;
				}
				break;
			case 4:// Boole rule
				segments = (n-1)/4;
				for (i = 0 ; i < segments ; i++){
					j = 4*sp;
					Sp += h*( 14*py[j] + 64*py[j+1]+24*py[j+2] + 64*py[j+3] + 14*py[j+4])/45 ;
					sp++;
				}
				break;
		}
		
		// Only types 1 to 4 add into Sp, so type 0 puts 0 in slot 1 and leaves the area in
		// yInterSet[ep].
		result[0] =n ;
		result[1] =Sp;
		return 2;

	}


	public static int analyze_derivative(int sp, int ep, int num, int type, double[] px, double[] py, double[] xInterSet,
			double[] yInterSet, double[] result) {
		// Differentiates y with a fixed step h = px[1]-px[0]: central differences where both
		// neighbours exist, and a two-step one-sided difference at index 0 and at num-1. Type 0
		// returns 3 slots (count, max and min of the derivative over sp..ep-1). Type 1 adds a
		// straight-line fit of the derivative, and type 2 replaces the curve by the slope of such
		// a fit.
		int n = ep-sp; 
		if (n < 3) return 0x300 | n;
		double h = px[1]-px[0];
		double A = 0;
		double B = 0;
		double yy =0.0;
		double yv =0.0; 
		int retnum = 3;

		double derivativeMax = -Double.MAX_VALUE;
		double derivativeMin = Double.MAX_VALUE;  
		
		// central difference, one-sided at the ends of the data
		for (int i = sp; i < ep ; i++){
			
			// Index 0 uses (y2 - y0)/(2h), the last index (y[i] - y[i-2])/(2h), and all others
			// (y[i+1] - y[i-1])/(2h). For y = 0, 1, 4, 9 with h = 1, the derivatives are 2, 2, 4,
			// 4.
			yv = (i<=0) ? py[i] : ( ( i>=(num-1) ) ? py[i-2] : py[i-1] );
			yy = (i<=0) ? py[i+2] : ( ( i>=(num-1) ) ? py[i] : py[i+1] );
			A = (yy - yv) / (2*h);
			yInterSet[i] = A;			
			xInterSet[i] = px[i];
				
		    //derivative max & min		   
			derivativeMax = (derivativeMax < A) ? A : derivativeMax;
			derivativeMin = (derivativeMin > A) ? A : derivativeMin;
		} //end of for
		
			int bound = 0;
			for(int i  = 0; i < num ;i++){
				// bound is 0 outside sp..ep-1, where the derivative is filled in by the same rule,
				// so the plotted curve covers all num points.
				bound = (
					((i >= 0) && (i < sp)) || ((i >= ep) && (i < num))
				) ? 0 : 1;
				if(bound == 0){
					yv = (i<=0) ? py[i] : ( ( i>=(num-1) ) ? py[i-2] : py[i-1] );
					yy = (i<=0) ? py[i+2] : ( ( i>=(num-1) ) ? py[i] : py[i+1] );
					A = (yy - yv) / (2*h);	
					yInterSet[i] = A;
				} 					
				xInterSet[i] = px[i];					
			}
	
		if(type == 2){//linear
			// Temporary arrays for analyze_linear, which writes num entries into them, so num must
			// not exceed 131072. The line is fitted to the derivative values, and its slope
			// (result[1]) becomes the flat plotted value and slot 3.
			double tmp_xInterSet[] = new double[131072], tmp_yInterSet[] = new double[131072];
			analyze_linear(sp, ep, num, px, yInterSet, tmp_xInterSet, tmp_yInterSet, result);
			for(int i  = 0; i < num ;i++){				
				yInterSet[i] = result[1];
			}
			
			result[0] = n;
			result[1] = derivativeMax;
			result[2] = derivativeMin;
			result[3] = yInterSet[0];
			
			retnum =4; 

		} else {
			result[0] = n;
			result[1] =derivativeMax;
			result[2] =derivativeMin;
			
			// Least-squares line through the derivative values in sp..ep-1, with the same
			// R-squared and RMSE measures as analyze_linear.
			if(type == 1){//linear fit of the derivative
				double sumx = 0.0;
				double sumy = 0.0;
				double sumx2 = 0.0;
				double sumxy = 0.0;
				for(int i = sp ; i < ep ; i++){
					sumx += px[i];
					sumy += yInterSet[i];
					sumx2 += px[i]*px[i];
					sumxy += px[i]*yInterSet[i];
				}
				// dM is zero when all x in the range are equal, which returns 0xFF00.
				double dM = n*sumx2 - sumx*sumx;
				if (dM == 0) return 0xFF00;
				A = (n*sumxy - sumx*sumy) / dM;
				B = (sumy*sumx2 - sumx*sumxy) / dM;
				
				double RMSE = 0.0;
				double avgy = 0.0;
				double avgfit = 0.0;
				for(int i = sp ; i < ep ; i++){
					double fit = px[i]*A + B;
					RMSE += Math.pow(yInterSet[i] - fit, 2.0);
					avgy += yInterSet[i];
					avgfit += fit;
				}
				avgy /= n;
				avgfit /= n;
				RMSE = Math.sqrt(RMSE/n);
				
				double SXY = 0.0;
				double SXX = 0.0;
				double SYY = 0.0;
				for(int i = sp ; i < ep ; i++){
					double fit = px[i]*A + B;
					double dy = yInterSet[i] - avgy;
					double dfit = fit - avgfit;
					SXY += dy*dfit;
					SXX += Math.pow(dy, 2.0);
					SYY += Math.pow(dfit, 2.0);
					// The derivative is replaced by the fitted line only after dy has been taken
					// from it; in the other order the fit would be compared with itself.
					yInterSet[i] = fit;
				}
				double tt = Math.sqrt(SXX*SYY);
				double Rs = (tt != 0) ? Math.pow(SXY/tt, 2.0) : 0;
				
				for(int k = 0; k < num ; k++){
					xInterSet[k] =px[k];
					// Outside the range, the plotted curve also becomes the fitted line.
					if (k < sp || k >= ep){
						yInterSet[k] = A*px[k]+B;
					}
				}

				result[3] =A;
				result[4] =B;
				result[5] =Rs;
				result[6] =RMSE;
				retnum =7;
			}
		}
			
		return retnum;
	}


	/**
	 * potential energy
	 * @param pm:  array of parameters
	 */
	public static int analyze_lawofenergy_ep(int sp, int ep, int num, int type, double[] px, double[] py, double[] xInterSet,
			double[] yInterSet, double[] pm,  double[] result) {
		// Potential energy for every index below num: pm[0] times pm[1] times y, so pm = {2, 9.8}
		// and y = 1 give 19.6. Returns 0, which AnalyzeDatas counts as success.
		double coefficient = pm[0];
		double gravitation = pm[1];
		for(int i = 0; i< num ; i++){			
			
			yInterSet[i] = coefficient * gravitation * py[i];	
			xInterSet[i] = px[i];
		}

		return 0;
	}


	public static int analyze_lawofenergy_ek(int sp, int ep, int num, int type, double[] px, double[] py, double[] xInterSet,
			double[] yInterSet, double[] pm, double[] result) {
		double coefficient = pm[0];

		for(int i = 1; i< num ; i++){			
			
			// Speed is the slope between points i-1 and i, and kinetic energy is pm[0]·v²/2. Equal
			// neighbouring x give an infinite or NaN value, since double division does not throw.
			double sp1 = (py[i-1]-py[i]) / (px[i-1]-px[i]);
			yInterSet[i] = coefficient * 0.5 * sp1 * sp1;	
			xInterSet[i] = px[i];
		}
		// Index 0 has no earlier neighbour and copies index 1, so num must be at least 2.
		yInterSet[0] = yInterSet[1];
		xInterSet[0] = px[0];  
		
		return 0;
	}


	public static int analyze_lawofenergy_em(int sp, int ep, int num, int type, double[] px, double[] py, double[] xInterSet,
			double[] yInterSet, double[] pm, double[] result) {
		
		double coefficient = pm[0];
		double gravitation = pm[1];
		for(int i = 0; i< num ; i++){			
			// Point 0 borrows the slope of the first interval; every other point uses the interval
			// ending at it.
			int i1 = (i==0) ? 1 : i;
			double speed = (py[i1-1] - py[i1]) / (px[i1-1] - px[i1]);
	        // Kinetic plus potential energy: pm[0]·v²/2 + pm[1]·pm[0]·y.
	        yInterSet[i] = coefficient*0.5*speed*speed + gravitation*coefficient*py[i];	
	        xInterSet[i] = px[i];

		}
		
		return 0;
	}

	/**
	 * y= a + b*ln(x)
	 */
	public static int analyze_curve_logarithmic(int sp, int ep, int num, double[] px_baseVoltage, double[] py_baseVoltage,
			double[] xVoltageInterSet, double[] yVoltageInterSet, double[] result) {
		// Fits y = B + A·ln(x) over sp..ep-1 by a straight-line fit of y against ln x. In the
		// local names A is the coefficient of ln x and B the constant, stored in slots 2 and 1.
		// Returns 5, 0x300 | count for under three points, or 0xFF00 when all ln x are equal.
		int n = ep-sp; 
		if (n < 3) return 0x300 | n;	//points is too small
			
		int i = 0; 
		i  = sp;
		double Xj = 0.0;
		double x2j= 0.0;
		double x2j2p= 0.0;
		double yj= 0.0;
		double A = 0.0;
		double B = 0.0;
		double r = 0.0;
		double  RMSE = 0.0;
		double Xjm = 0.0;
		double Yjm = 0.0;
		double Dxj2jp = 0.0;
		double RDxj2jp = 0.0;
		double Dyj2 = 0.0;
		
		for(int j = 0; j < n ; j++){
			double xv = px_baseVoltage[i];
			double yv = py_baseVoltage[i];
			
			// ln of a zero or negative x makes the sums infinite or NaN, so x must be positive
			// here.
			x2j += Math.log(xv);
			yj += yv;
			Xj += Math.log(xv) * yv;
			x2j2p += Math.pow(Math.log(xv),2.0);
	  		i++;
		}
		
		if ((x2j2p * n - Math.pow(x2j, 2.0)) == 0) return 0xFF00;// equals 0
		
		// For x = 1, e, e² and y = 1, 3, 5: Σln x = 3, Σy = 9, Σy·ln x = 13 and Σln²x = 5, so A =
		// (39 - 27)/(15 - 9) = 2 and B = (9 - 6)/3 = 1, i.e. y = 1 + 2 ln x.
		A = (Xj*n - yj*x2j) / (x2j2p*n - Math.pow(x2j, 2.0));
		B = ( yj - x2j*A) / n;

		// fitted values in the analysed range
		i = sp;
		for(int j = 0; j < n ; j++){	
			double xv = px_baseVoltage[i];	
			// x = 0 is evaluated as 1e-10, so the plotted value stays finite.
			double yv = A*Math.log (xv==0?1e-10:xv)+B;
			yVoltageInterSet[i] =yv;
			RMSE += Math.pow(  ( py_baseVoltage[i]-yv ), 2.0);			
			i++;
		}
		//result[] rms deviation
		RMSE = Math.sqrt(RMSE/n);

		// original data average	
		i = sp;
		for(int j = 0; j < n ; j++){		
			Xjm += py_baseVoltage[i];
			Yjm += yVoltageInterSet[i];
			i++;
		}
		
		Xjm /= n;
		Yjm /= n;
	
		i = sp;
		double sumDx2p =0.0;
		for(int j = 0; j < n ; j++){
			Dxj2jp  += Math.pow(py_baseVoltage[i]-Xjm, 2.0);//S(Xj-X)^2
			Dyj2  += Math.pow(yVoltageInterSet[i]-Yjm, 2.0);			
			sumDx2p += ( (py_baseVoltage[i] - Xjm) * (yVoltageInterSet[i]-Yjm) );//S(Xj-X)*(Yj-Y)
			
			i++;
		}
		
		//R = S(Xj-X)*(Yj-Y)/sqrt(S(Xj-X)^2*S(Yj-Y)^2)
		RDxj2jp  = Math.sqrt( Dxj2jp  *  Dyj2 );
		// Squared correlation of observed and fitted y, 0 when either has no spread.
		r = ( RDxj2jp  != 0 ) ? ( Math.pow( sumDx2p/RDxj2jp  , 2.0 ) ) : 0 ;	
		
		for(int j=0; j < num ; j++){	
			double xv = px_baseVoltage[j];	
			xVoltageInterSet[j] = px_baseVoltage[j];
			// Outside the analysed range the fit is extended for plotting; inside it, the values
			// computed above remain.
			if (j < sp || j >= ep){
				yVoltageInterSet[j] =A*Math.log (xv==0?1e-10:xv)+B;
			}
		}
		
		result[0] =n ;
		result[1] =B;
		result[2] =A;
		result[3] =r;
	    result[4]=RMSE;
	    
		return 5;
	}


	/**
	 * y= ax^b
	 */
	public static int analyze_curve_power(int sp, int ep, int num, double[] px_base, double[] py_base, double[] xInterSet,
			double[] yInterSet, double[] result) {
		// Fits y = A·x^B by regressing ln y on ln x over sp..ep-1, so all x and y must be
		// positive. Returns 6, 0x300 | count for under three points, or 0xFF00 when ln x or x has
		// no spread.
		int n = ep-sp; 
		if(n<3) return 0x300 | n;
		int i = 0;
		i = sp;
		double SX = 0.0;
		double SXX = 0.0;
		double SX2 = 0.0;//sum of ln(x)
		double SX3 = 0.0;//sum of ln(x)^2
		double SY = 0.0;//sum of ln(y)
		double SX2Y = 0.0;//sum of ln(x)*ln(y)
		for( int j=0 ; j < n ; j++){
			double xv = px_base[i];
			double yv = py_base[i];			
			SX  += xv;
			SXX += xv * xv;
			SX2 += Math.log( xv ); //lnx
			SY  += Math.log( yv );//lny
			SX2Y += Math.log( xv ) * Math.log( yv );//lnxlny
			SX3  += Math.log( xv ) * Math.log( xv );//(lnx)^2
			i++;
		}
		double meanx = SX / n;
		if(( SX3*n - SX2*SX2 ) == 0) return 0xFF00;
		// The slope of ln y on ln x gives B, and the exponentiated intercept gives A; for (1,2),
		// (2,8), (4,32) this yields B = 2 and A = 2, i.e. y = 2x².
		double B = (n*SX2Y - SX2*SY) / (n*SX3-SX2*SX2);
		double A = Math.exp( (SY - B*SX2 ) / n );

		//RMSE
		i = sp;
		double RMSE = 0.0;
		for(int j = 0 ; j<n; j++){
			double yv = A*Math.pow( px_base[i], B);
			yInterSet[i] = yv;
			RMSE += Math.pow(py_base[i]-yv, 2.0);
			i++;
		}		
	
		//SE of A and B
		double residual = RMSE / (n-2);
		double meanx2 = meanx*meanx;
		double sxx = SXX - n*meanx2;
		if(sxx == 0) return 0xFF00;
		// The standard errors use the residuals of y itself over n-2 degrees of freedom and the
		// spread Sxx of raw x, following the straight-line formulas of analyze_linear.
		double A_ram = Math.sqrt(residual) * Math.sqrt(1.0/n + meanx2/sxx);
		double B_ram = Math.sqrt(residual) / Math.sqrt(sxx);
		
		//square rs
		double Yp = 0.0, YYp = 0.0;
		i = sp;
		for(int j = 0 ; j<n; j++){
			Yp += py_base[i];
			YYp += yInterSet[i];
			i++;
		}
		Yp /= n;
		YYp /= n;
		double Dxx = 0.0, Dyy = 0.0, Dxy = 0.0;
		i = sp;
		for(int j = 0 ; j<n; j++){
			Dxy += (py_base[i]-Yp) * (yInterSet[i]-YYp);
			Dxx += Math.pow(py_base[i]-Yp, 2.0);
			Dyy += Math.pow(yInterSet[i]-YYp, 2.0);
			i++;
		}
		double Rs = 0.0;
		double tmp = Math.sqrt(Dxx*Dyy);
		if(tmp != 0){
			// R-squared is the squared correlation of observed and fitted y; it stays 0 if either
			// has no spread.
			Rs = Math.pow(Dxy/tmp, 2.0);
		}
		
		//insert dataset
		for(i = 0 ; i < num ; i++){
			xInterSet[i] = px_base[i];
			// Extends the curve outside sp..ep-1 for plotting.
			if (i < sp || i >= ep){
				yInterSet[i] = A*Math.pow(px_base[i],B);
			}
		}
		
		// Logs A, B and n at error level on every call.
		Log.e("kbm", "analyze_curve_power  a=="+A+",b="+B+",n="+n);
		
		int index = 0;
		result[index++] = n;
		result[index++] = A;
		result[index++] = B;
		result[index++] = A_ram;
		result[index++] = B_ram;
		result[index++] = Rs;
					
		return index;
	}

	/**
	 * y=Ae^(Bx)
	 */
	public static int analyze_curve_exponential_ab(int sp, int ep, int num,
			double[] px_base, double[] py_base, double[] xInterSet,
			double[] yInterSet, double[] result) {

		// Fits y = A·e^(Bx) over sp..ep-1. B comes from a y-weighted regression of ln y on x; A is
		// then the average of the values each neighbouring pair implies for that B. Needs positive
		// y, and returns 6, 0x300 | count or 0xFF00.
		int n = ep-sp; 
		if(n < 3) return 0x300 | n;
		int i = sp;
	    double A = 0;
	    double B = 0;
	   	double RMSE=0;
		double SX =0;
		double SY=0;
		double SXX=0;
		double SX2Y=0;
		double SYLny=0; 
		double SXY=0; 
		double SXYLny=0; 

		for(int j = 0; j < n ; j++){		
			double xv = px_base[i];
			double yv = py_base[i];
			SX += xv; 			//SumX
		    SY += yv;
		    SXX += xv*xv;
		    SX2Y += Math.pow(xv, 2.0)*yv; //sum(xi*xi*yi)
		    SYLny += Math.log( yv )* yv; //sum(yi*lnyi)
		    SXY += xv*yv;  //sum(xi*yi)
		    SXYLny += xv*yv*Math.log(yv);  //sum(xi*yi*lnyi) 
		    i++;
		}
		double meanx = SX / n;
		if ((SX2Y*SY - Math.pow(SXY, 2.0)) == 0) return 0xFF00;//if = 0;
		// Weighted log-linear slope B = (Σy·Σxy ln y - Σxy·Σy ln y)/(Σx²y·Σy - (Σxy)²); the
		// weights y give large values more pull than a plain ln-y fit would.
		B =(SY*SXYLny-SXY*SYLny) / (SX2Y*SY - Math.pow(SXY, 2.0));
	
		// A as average of the pointwise estimates
		double m = 0;
		for( i = sp; i < sp + n - 1; i++){
			   // Each pair gives A = Δy/Δe^(Bx); for exact data y = 3e^(0.5x) every term is 3. If
			   // e^(Bx) is equal at two neighbours, for example at repeated x, the term is
			   // infinite or NaN.
			   m += (py_base[i+1]-py_base[i]) / (Math.exp(px_base[i+1]*B) - Math.exp(px_base[i]*B));
		}

		// The n-1 pair estimates are averaged.
		A = m / (n-1);
		
			i = sp;		
			for(int j = 0; j < n ; j++){    
			   yInterSet[i] = (Math.exp(px_base[i]*B))*A;
			   RMSE += Math.pow(py_base[i]-yInterSet[i], 2.0);
			      i++;
			}
			
			double residual = RMSE / (n-2);
			double meanx2 = meanx*meanx;
			double index = SXX - n*meanx2;
			if (index == 0) return 0xFF00;
			// The standard errors use the raw x spread and the residual variance SSE/(n-2), as in
			// analyze_linear.
			double sta = Math.sqrt(residual)*Math.sqrt(1.0/n + meanx2/index); //est SD A
			double sb = Math.sqrt(residual)/Math.sqrt(index);//est SD B

			double Jvi = 0, Sy2 = 0;
			for(i = sp; i < ep ;i++){		
				Jvi +=py_base[i];
				Sy2 +=yInterSet[i];			
			}	
			Jvi /=  n;
			Sy2 /= n;
			
			double RDxj2jp = 0.0;
			double RDyj2jp = 0.0;
			double Rp = 0.0;
			double Rs;
			for(i = sp;i < ep;i++){
				double xv = py_base[i];
				double yv = yInterSet[i];
				Rp += ( (xv-Jvi) * (yv - Sy2) ) ;	
				RDxj2jp +=  Math.pow(xv-Jvi, 2.0);
				RDyj2jp +=  Math.pow(yv-Sy2, 2.0);
			}
			double tmpR = Math.sqrt(RDxj2jp*RDyj2jp);
			if (tmpR != 0){
				Rs = Math.pow(Rp/tmpR, 2.0);	
			} 
			else {
				Rs = 0;
			}

			// Extends the curve outside sp..ep-1 for plotting; xInterSet covers all num indices.
			for(i=0; i < num ; i++){
				xInterSet[i] = px_base[i];
				if (i < sp || i >= ep){
					yInterSet[i] = (Math.exp(px_base[i]*B))*A;
				}
			}
			Log.e("kbm", "analyze_curve_exponential_ab  a=="+A+",b="+B+",n="+n);
			 int tmpindex = 0;			
			result[tmpindex++] = n;
			result[tmpindex++] = A;
			result[tmpindex++] = B;
			result[tmpindex++] = sta;
			result[tmpindex++] = sb;
			result[tmpindex++] = Rs;
			return tmpindex;
	}


	/**
	 * y=Ae^(B(x-x0))+C, x0 being the first x of the range
	 */
	public static int analyze_curve_exponential_abc(
			int sp, int ep, int num, double[] px_base,
			double[] py_base,  double[] xInterSet, double[] yInterSet, double[] result
			) {
		
		// Here the range is inclusive, sp..ep, so n counts ep too. At least 10 points are needed,
		// else the code returns 0xA00 | n.
		int n = ep - sp +1;
		if(n < 10) return 0xA00 | n;
		double A=0.0,B=0.0,C=0.0,RMSE=0.0;
		int S;
		double shift = py_base[ep];
		int i,j,q,k;

		// a rising curve is mirrored so that it decays
		if (py_base[sp]<py_base[ep]){
			// Rising data are negated and shifted by py[ep], so the working copy falls to 0 at ep;
			// S and shift undo this for A and C below.
			S = -1;
		} else {
			S = 1;
			shift = 0.0;
		}
        for(j=sp; j<=ep; j++){
        	// yInterSet[sp..ep] serves as the working copy until the fitted values overwrite it.
        	yInterSet[j]=S*py_base[j];
             if (S==-1){yInterSet[j]+=shift;}
        }
        double x0 = px_base[sp];
        int sp_1 = sp + 1;

        // rate estimate from the ratio of neighbouring slopes
        k=0;
        double SC = 0.0;
        // For y = a·e^(Bx)+c with even spacing d, the slope over q+2..q+4 divided by the slope
        // over q..q+2 is e^(2Bd), so ln(ratio)·2/(x[q+4]-x[q]) estimates B. With d = 1 and B =
        // -0.5 the ratio is e^(-1) and the estimate is (-1)·2/4 = -0.5. Only positive ratios
        // count, and repeated x returns 0xFF00.
        for(q = sp_1; q < (ep-4); q++){
        	double dx42 = px_base[q+4] - px_base[q+2];
        	if (dx42 == 0) return 0xFF00;
        	double slope42 = (yInterSet[q+4] - yInterSet[q+2]) / dx42;
        	double dx20 = px_base[q+2] - px_base[q];
        	if (dx20 == 0) return 0xFF00;
        	double slope20 = (yInterSet[q+2] - yInterSet[q]) / dx20;
        	if (slope20 != 0){
        		double ratio = slope42 / slope20;
        		if (ratio > 0){
        			double dx40 = px_base[q+4] - px_base[q];
        			if (dx40 == 0) return 0xFF00;
        			SC += Math.log(ratio) * 2.0 / dx40;
        			k++;
        		}
        	}
        }
        // With no usable ratio, the rate stays 0.
        double rateGuess = (k > 0) ? SC / k : 0.0;

        // amplitude estimate
        k=0;
        double SD = 0.0;
        // Each neighbour pair gives an amplitude Δy/Δe^(rate·(x-x0)), and these are averaged;
        // pairs whose exponentials coincide are skipped.
        for(q = sp_1; q < (ep-2); q++){
        	double de = Math.exp((px_base[q+1] - x0)*rateGuess) - Math.exp((px_base[q] - x0)*rateGuess);
        	if (de != 0){
        		SD += (yInterSet[q+1] - yInterSet[q]) / de;
        		k++;
        	}
        }
        double ampGuess = (k > 0) ? SD / k : 0.0;
        // At x0 the exponential is 1, so the first working value minus the amplitude estimates the
        // baseline.
        double baseGuess = yInterSet[sp] - ampGuess;

        // weighted log-linear fit of y-baseGuess
        int heapflag = 0;
        double SX=0.0,SY=0.0,SXX=0.0,SYLny=0.0,SXYLny=0.0;
        // A log-linear fit of the points above that baseline, weighted by their height, gives lnA
        // and B; the guessed rate only steers the baseline. If no point lies above it, 0xFF00 is
        // returned.
        for(q = sp_1; q < (ep-2); q++){
        	double yval = yInterSet[q] - baseGuess;
            if  (yval > 0){
            	double xval = px_base[q] - x0;
            	SXX += Math.pow(xval, 2.0) * yval;
            	SYLny += Math.log(yval) * yval;
            	SX += xval * yval;
            	SY += yval;
            	SXYLny += xval * yval * Math.log(yval);
            	heapflag++;
            }
        }
        if (heapflag <= 0) return 0xFF00;
        double dM = SXX*SY - Math.pow(SX, 2.0);
        double lnA = (SXX*SYLny - SX*SXYLny) / dM;
        B = (SY*SXYLny - SYLny*SX) / dM;
        A = Math.exp(lnA) * S;
        // Both branches make C = py[sp] - A, so the fitted curve passes through the first data
        // point: with S = -1, A = -e^lnA and C works out to py[sp] + e^lnA.
        C = S * (yInterSet[sp] - A*S) + shift;

        i = sp;
        for(j=0;j<n;j++){
        	// Fitted values and RMSE cover all n points sp..ep.
        	double yval = Math.exp((px_base[i] - x0)*B)*A + C;
        	yInterSet[i] = yval;
        	RMSE += Math.pow(py_base[i] - yval, 2.0);
        	i++;
        }
        RMSE = Math.sqrt(RMSE/n);

		double Yp =0.0, YYp =0.0;
		i=sp;
		for(j=0;j<n;j++){
			Yp += py_base[i];
			YYp += yInterSet[i];
			i++;
		}
		Yp /= n;
		YYp /= n;
		double Dxx = 0.0, Dyy = 0.0, Dxy = 0.0;
		i=sp;
		for(j=0;j<n;j++){
			Dxy += (py_base[i] - Yp) * (yInterSet[i] - YYp);
			Dxx += Math.pow(py_base[i] - Yp, 2.0);
			Dyy += Math.pow(yInterSet[i] - YYp, 2.0);
			i++;
		}
		double R_t = Math.sqrt(Dxx*Dyy);
		double R_sq = (R_t != 0) ? Math.pow(Dxy/R_t, 2.0) : 0.0;

		for(i=0; i<num; i++){
			xInterSet[i] = px_base[i];
			// Extends the curve outside the range; index ep is recomputed with the same formula.
			if (i < sp || i >= ep){
				yInterSet[i] = Math.exp((px_base[i] - x0)*B)*A + C;
			}
		}

		result[0] = n;			
		result[1] = A;
	    result[2] = B;
	    result[3] = C;
	    result[4] = R_sq;
		result[5] = RMSE;

	    return 6;
			
	}


	/**
	 * y=Ae^(Bx-D)+C
	 */
	public static int analyze_curve_exponential_abcd(int sp, int ep,
			int num, double[] px_base, double[] py_base, double[] xInterSet,
			double[] yInterSet, double[] result) {

		// Same estimation as the A·e^(B(x-x0))+C fit, but n = ep - sp leaves ep out of the count,
		// the fitted values and the RMSE, while the mirroring still reads and writes index ep.
		// Returns 7, 0xA00 | n under ten points, or 0xFF00.
		int n = ep-sp ; 
		if(n < 10) return 0xA00 | n;
		double A=0.0,B=0.0,C=0.0,D=0.0,RMSE=0.0;
		int S;
		double shift = py_base[ep];
		int i,j,q,k;

		// a rising curve is mirrored so that it decays
		if (py_base[sp]<py_base[ep]){
			S = -1;
		} else {
			S = 1;
			shift = 0.0;
		}
		// Working copy of sp..ep, mirrored when the data rise, as in the ABC fit.
		for(j=sp; j<=ep; j++){
			yInterSet[j]=S*py_base[j];
			if (S==-1){yInterSet[j]+=shift;}
		}
		double x0 = px_base[sp];
		int sp_1 = sp + 1;

		// rate estimate from the ratio of neighbouring slopes
		k=0;
		double SC = 0.0;
		// The rate, amplitude and baseline estimates repeat the ABC fit step for step.
		for(q = sp_1; q < (ep-4); q++){
			double dx42 = px_base[q+4] - px_base[q+2];
			if (dx42 == 0) return 0xFF00;
			double slope42 = (yInterSet[q+4] - yInterSet[q+2]) / dx42;
			double dx20 = px_base[q+2] - px_base[q];
			if (dx20 == 0) return 0xFF00;
			double slope20 = (yInterSet[q+2] - yInterSet[q]) / dx20;
			if (slope20 != 0){
				double ratio = slope42 / slope20;
				if (ratio > 0){
					double dx40 = px_base[q+4] - px_base[q];
					if (dx40 == 0) return 0xFF00;
					SC += Math.log(ratio) * 2.0 / dx40;
					k++;
				}
			}
		}
		double rateGuess = (k > 0) ? SC / k : 0.0;

		// amplitude estimate
		k=0;
		double SD = 0.0;
		for(q = sp_1; q < (ep-2); q++){
			double de = Math.exp((px_base[q+1] - x0)*rateGuess) - Math.exp((px_base[q] - x0)*rateGuess);
			if (de != 0){
				SD += (yInterSet[q+1] - yInterSet[q]) / de;
				k++;
			}
		}
		double ampGuess = (k > 0) ? SD / k : 0.0;
		double baseGuess = yInterSet[sp] - ampGuess;

		// weighted log-linear fit of y-baseGuess
		int m = 0;
		double SX=0.0,SY=0.0,SXX=0.0,SYLny=0.0,SXYLny=0.0;
		for(q = sp_1; q < (ep-2); q++){
			double yval = yInterSet[q] - baseGuess;
			if (yval > 0){
				double xval = px_base[q] - x0;
				SXX += Math.pow(xval, 2.0) * yval;
				SYLny += Math.log(yval) * yval;
				SX += xval * yval;
				SY += yval;
				SXYLny += xval * yval * Math.log(yval);
				m++;
			}
		}
		// No point above the estimated baseline leaves nothing to fit.
		if (m <= 0) return 0xFF00;
		double dM = SXX*SY - Math.pow(SX, 2.0);
		double lnA = (SXX*SYLny - SX*SXYLny) / dM;
		B = (SY*SXYLny - SYLny*SX) / dM;
		A = Math.exp(lnA) * S;
		C = S * (yInterSet[sp] - A*S) + shift;
		// D = x0·B makes e^(Bx - D) equal e^(B(x - x0)), so the curve is the x0-relative fit
		// written in absolute x.
		D = x0 * B;

		i = sp;
		for(j=0;j<n;j++){
			// At x = x0 the exponential is 1 and C = py[sp] - A, so the fit passes through py[sp]
			// as in the ABC fit.
			double yval = Math.exp(px_base[i]*B - D)*A + C;
			yInterSet[i] = yval;
			RMSE += Math.pow(py_base[i] - yval, 2.0);
			i++;
		}
		RMSE = Math.sqrt(RMSE/n);

		double Yp =0.0, YYp =0.0;
		i=sp;
		for(j=0;j<n;j++){
			Yp += py_base[i];
			YYp += yInterSet[i];
			i++;
		}
		Yp /= n;
		YYp /= n;
		double Dxx = 0.0, Dyy = 0.0, Dxy = 0.0;
		i=sp;
		for(j=0;j<n;j++){
			Dxy += (py_base[i] - Yp) * (yInterSet[i] - YYp);
			Dxx += Math.pow(py_base[i] - Yp, 2.0);
			Dyy += Math.pow(yInterSet[i] - YYp, 2.0);
			i++;
		}
		double R_t = Math.sqrt(Dxx*Dyy);
		double Rs = (R_t != 0) ? Math.pow(Dxy/R_t, 2.0) : 0.0;

		for(i=0; i<num; i++){
			xInterSet[i] = px_base[i];
			if (i < sp || i >= ep){
				yInterSet[i] = Math.exp(px_base[i]*B - D)*A + C;
			}
		}

	    // Slot 3 is D and slot 4 is C, the order AnalyzeDatas follows when it prints them.
	    result[0] = n;			
		result[1] = A;
	    result[2] = B;
	    result[3] = D;
	    result[4] = C;
	    result[5] = Rs;
	    result[6] = RMSE;
	    return  7;
	}


	/**
	 * damped oscillation y=(Ae^(B(x-t0))+C)*cos(w(x-t0))+y0, t0 being the time of the first peak
	 */
	public static int analyze_oscillation(int sp, int ep, int num,
			double[] px_base, double[] py_base, double[] xInterSet,
			double[] yInterSet, double[] result) {
		// Fits a damped oscillation. It finds peaks and troughs in sp..ep, takes the mean peak
		// spacing as the period and the average peak/trough midpoint as the centre line. It then
		// fits an exponential envelope to the peak heights with the same rate, amplitude and
		// log-linear steps as the exponential fits. Returns 14, 0x300 | count for a short range,
		// 0x6400 | peaks under ten peaks, or 0xFF00 for a singular envelope fit.
		int n = ep - sp;
		if (n < 3)
 			return 0x300 | n;

		// Room for 100 peaks and troughs; recording stops once either count reaches 100.
		double DMax[] = new double[100];
		double DMin[] = new double[100];
		double TMax[] = new double[100];
		double TMin[] = new double[100];
		int ni=0, mj=0, i=0, j=0, fmax=0, fmin=0, peaks=0, k=0, q=0;

		// peaks and troughs
		i = sp+1;
		// Examines each triple py[i-1], py[i], py[i+1] for i from sp+1, so the loop reads up to
		// py[ep].
		while(i < ep ){
			double y0 = py_base[i-1]; 
			double y1 = py_base[i];
			i++;
			double y2 = py_base[i];
			
			if( ni < 100 && mj < 100 ) {
				// A strictly rising triple overwrites the current peak candidate with its last
				// value, so a rising run ends holding its highest point. The trough index advances
				// only when a rise follows a fall, and the peak index only when a fall follows a
				// rise; plateaus match neither branch.
				if( y0 < y1 && y1 < y2 ){       
					DMax[ni]=y2;
					TMax[ni]=px_base[i];
					if (fmin == 1){
						mj++;
						fmin = 0;
					}
					fmax = 1;
				}else if( y0 > y1 && y1 > y2){
					DMin[mj]=y2;
					TMin[mj]=px_base[i];
					if (fmax == 1){
						ni++;
						fmax = 0;
					}
					fmin = 1;
				}
				// peaks counts the rising runs already closed by a fall.
				peaks = ni;
			}
		}
		// Seven peaks give 0x6407 = 25607, which AnalyzeDatas treats as a failure.
		if (peaks < 10) return peaks | 0x6400;

		// Spacing intervals run from peak 1 to peak peaks-1, leaving out the interval after peak
		// 0.
		int last = peaks - 2;

		// mean period of the peaks
		double period = 0.0;
		int cnt = 0;
		// Mean spacing of neighbouring peaks; with at least ten peaks, cnt is at least 8.
		for (i = 1; i <= last; i++){
			period += Math.abs(TMax[i+1] - TMax[i]);
			cnt++;
		}
		period /= cnt;

		// frequency from the periods near the mean one
		double freq = 0.0;
		cnt = 0;
		for (i = 1; i <= last; i++){
			double dt = Math.abs(TMax[i+1] - TMax[i]);
			// Only spacings within 0.1 x units of the mean contribute 1/dt; if none does, freq
			// becomes 0/0 = NaN.
			if (Math.abs(dt - period) < 0.1){
				freq += 1.0 / dt;
				cnt++;
			}
		}
		freq /= cnt;

		// centre line between the peaks and the troughs
		double mid = 0.0;
		cnt = 0;
		for (i = 1; i < last; i++){
			// Midpoint of peak i and trough i, averaged over i = 1..last-1, with peaks and troughs
			// paired by index.
			mid = mid + DMin[i] + (DMax[i] - DMin[i]) / 2.0;
			cnt++;
		}
		mid /= cnt;
		double t0 = TMax[0];
		// Peak heights become relative to the centre line, and peak times relative to the first
		// peak t0.
		for (i = 0; i < peaks; i++){
			DMax[i] -= mid;
			TMax[i] -= t0;
		}

		// decay rate estimate from the ratio of neighbouring slopes of the peaks
		k = 0;
		double SC = 0.0;
		// Same slope-ratio estimate of the decay rate as in the exponential fits, applied to the
		// peak envelope.
		for (q = 1; q < peaks - 4; q++){
			double slope42 = (DMax[q+4] - DMax[q+2]) / (TMax[q+4] - TMax[q+2]);
			double slope20 = (DMax[q+2] - DMax[q]) / (TMax[q+2] - TMax[q]);
			if (slope20 != 0){
				double ratio = slope42 / slope20;
				if (ratio > 0){
					SC += Math.log(ratio) * 2.0 / (TMax[q+4] - TMax[q]);
					k++;
				}
			}
		}
		double rate = (k > 0) ? SC / k : 0.0;

		// amplitude estimate
		k = 0;
		double SD = 0.0;
		for (q = 1; q < last; q++){
			double de = Math.exp(TMax[q+1]*rate) - Math.exp(TMax[q]*rate);
			if (de != 0){
				SD += (DMax[q+1] - DMax[q]) / de;
				k++;
			}
		}
		double amp = (k > 0) ? SD / k : 0.0;
		// At t = 0 the envelope term is 1, so the first peak minus the amplitude gives the
		// envelope baseline.
		double base = DMax[0] - amp;

		// weighted log-linear fit of the envelope
		double SX = 0.0, SY = 0.0, SXX = 0.0, SYLny = 0.0, SXYLny = 0.0;
		for (q = 1; q < last; q++){
			double yval = DMax[q] - base;
			if (yval > 0){
				SXX += Math.pow(TMax[q], 2.0) * yval;
				SYLny += Math.log(yval) * yval;
				SX += TMax[q] * yval;
				SY += yval;
				SXYLny += TMax[q] * yval * Math.log(yval);
			}
		}
		double dM = SY*SXX - Math.pow(SX, 2.0);
		if (dM == 0) return 0xFF00;
		double B = (SY*SXYLny - SX*SYLny) / dM;
		double A = Math.exp((SXX*SYLny - SX*SXYLny) / dM);
		// C makes the envelope A + C equal the first peak height at t = 0.
		double C = DMax[0] - A;
		double beta = -B;
		// omega is freq times the constant 6.283184, and f0 divides omega0 by the same constant.
		double omega = freq * 6.283184;
		double omega0 = Math.sqrt(Math.pow(beta, 2.0) + Math.pow(omega, 2.0));
		double omega02 = Math.pow(omega0, 2.0);
		double f0 = omega0 / 6.283184;
		double qfactor = (beta != 0) ? omega / (beta * 2.0) : 0.0;
		double damping = (omega02 != 0) ? beta * 2.0 / omega02 * 1.0 : 0.0;
		// omega0² - beta² equals omega² apart from rounding.
		double omegaDiff = Math.pow(omega0, 2.0) - Math.pow(beta, 2.0);

		double RMSE = 0.0;
		i = sp;
		for (j = 0; j < n; j++){
			double t = px_base[i] - t0;
			// Model (A·e^(Bt) + C)·cos(omega·t) + mid with t = x - t0, which gives the first peak
			// value at t = 0; only sp..ep-1 is written.
			double yv = (Math.exp(t*B)*A + C)*Math.cos(t*omega) + mid;
			yInterSet[i] = yv;
			RMSE += Math.pow(py_base[i] - yv, 2.0);
			i++;
		}
		RMSE = Math.sqrt(RMSE/n);

		double Yp = 0.0, YYp = 0.0;
		i = sp;
		for (j = 0; j < n; j++){
			Yp += py_base[i];
			YYp += yInterSet[i];
			i++;
		}
		Yp /= n;
		YYp /= n;
		double Dxx = 0.0, Dyy = 0.0, Dxy = 0.0;
		i = sp;
		for (j = 0; j < n; j++){
			Dxy += (py_base[i] - Yp) * (yInterSet[i] - YYp);
			Dxx += Math.pow(py_base[i] - Yp, 2.0);
			Dyy += Math.pow(yInterSet[i] - YYp, 2.0);
			i++;
		}
		double R_t = Math.sqrt(Dxx*Dyy);
		double R_sq = (R_t != 0) ? Math.pow(Dxy/R_t, 2.0) : 0.0;

		// xInterSet is filled for all of px_base rather than num entries, so it must be at least
		// as long as px_base; yInterSet outside sp..ep-1 is left as it was.
		for (i = 0; i < px_base.length; i++){
			xInterSet[i] = px_base[i];
		}

		// Layout: 0 peak count, 1 f0, 2 freq, 3 beta, 4 quality factor omega/(2·beta), 5 omega², 6
		// damping 2·beta/omega0², 7 centre line, 8 R-squared, 9 RMSE, and 10 to 13 A, B, C, omega.
		result[0] = peaks;
		result[1] = f0;
		result[2] = freq;
		result[3] = beta;
		result[4] = qfactor;
		result[5] = omegaDiff;
		result[6] = damping;
		result[7] = mid;
		result[8] = R_sq;
		result[9] = RMSE;
		result[10] = A;
		result[11] = B;
		result[12] = C;
		result[13] = omega;
	    return 14;
	}

	public static int analyze_dataconversion_y1( int sp, int ep, int num, int type, double[] px, double[] py, double[] xInterSet,
			double[] yInterSet, double[] pm, double[] result){

		for (int i = 0; i < num; i++){

			// Reciprocal of every y below num; y = 0 gives an infinite value.
			yInterSet[i] = 1/py[i];
			xInterSet[i] =  px[i];

		}
		 
		return 0;
	}

	public static int analyze_dataconversion_y2( int sp, int ep, int num, int type, double[] px, double[] py, double[] xInterSet,
			double[] yInterSet, double[] pm, double[] result){
		// y becomes m·y^n + offset, using parms slots 5 to 7; m = 2, n = 2, offset 1 and y = 3
		// give 19.
		double m = pm[5];
		double n = pm[6];
		double ii =pm[7];
		
		for (int i = 0; i < num; i++){
			yInterSet[i] = m*(Math.pow(py[i] , n))+ii;
			xInterSet[i] =  px[i];
		}
		return 0;
	}

	public static int analyze_dataconversion_x1( int sp, int ep, int num, int type, double[] px, double[] py, double[] xInterSet,
			double[] yInterSet, double[] pm, double[] result){
		
		for (int i = 0; i < num; i++){
			// Reciprocal of every x below num, with x = 0 mapped to 0; y is copied unchanged.
			xInterSet[i] = (px[i]!=0)?1/px[i] : 0;
			yInterSet[i] =py[i] ;
		}
		return 0;
	}

	public static int analyze_dataconversion_x2( int sp, int ep, int num, int type, double[] px, double[] py, double[] xInterSet,
			double[] yInterSet, double[] pm, double[] result){
		
	
		// x becomes m·x^n + offset from parms slots 11 to 13, so parms needs at least 14 entries.
		double m = pm[11];
		double n = pm[12];
		double ii =pm[13];
		for (int i = 0; i < num; i++){
			xInterSet[i] = m*(Math.pow(px[i] , n))+ii;
			yInterSet[i] =py[i];
		}
		return 0;
	}

}
