/*
 * Holds one sensor calibration function: Simple XML fills the annotated fields, and the plain
 * fields hold derived and coefficient state. After loading, XmlStringToNumber turns the
 * calFunction name into an enum and a point count. copy and the copy constructor duplicate every
 * field and allocate a new FunctionParams array.
 */
package com.welsano.data;

import com.welsano.enums.SENSOR_CAL_FUNCS;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.Root;

@Root
public class CalibrationFunction {
	public CalibrationFunction() {
		funcIndex = 0;
		ktype_coefficients_factory = new double[8][2];
		ktype_coefficients_user = new double[8][2];
		FunctionParams = null;
	}
	/**
	 * Runs the default constructor first so the 8x2 coefficient arrays exist before copy writes
	 * into them.
	 */
	public CalibrationFunction(CalibrationFunction cal) {
		this();
		CalibrationFunction.copy(cal, this);
	}

	    /**
	     * Copies element by element into dst's existing coefficient arrays, which must be at least
	     * 8x2. FunctionParams gets a new array, and a null source stays null.
	     */
	    public static void copy(CalibrationFunction src, CalibrationFunction dst) {
		dst.funcIndex = src.funcIndex;
		dst.calFunction = src.calFunction;
		dst.ncalFunction = src.ncalFunction;
		dst.issetuser = src.issetuser;
		dst.ncalpoint = src.ncalpoint;

		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 2; j++) {
				dst.ktype_coefficients_factory[i][j] = src.ktype_coefficients_factory[i][j];
				dst.ktype_coefficients_user[i][j] = src.ktype_coefficients_user[i][j];
			}
		}
		// FunctionParams
		if (src.FunctionParams != null) {
			dst.FunctionParams = new double[src.FunctionParams.length];
			for (int j = 0; j < src.FunctionParams.length; j++)
				dst.FunctionParams[j] = src.FunctionParams[j];
		} else {
			dst.FunctionParams = null;
		}
	}
            public void XmlStringToNumber()
            {
                // For a KTYPE function, the point count is its offset from the 1-point constant
                // plus one, so the 1-point constant itself gives 1. Any other function leaves
                // ncalpoint unchanged.
                this.ncalFunction = SENSOR_CAL_FUNCS.parse(this.calFunction);
                if (SENSOR_CAL_FUNCS.CAL_FUNC_KTYPE_1POINT.mValue <= this.ncalFunction.mValue && this.ncalFunction.mValue <= SENSOR_CAL_FUNCS.CAL_FUNC_KTYPE_7POINT.mValue)
                {
                    this.ncalpoint = this.ncalFunction.mValue - SENSOR_CAL_FUNCS.CAL_FUNC_KTYPE_1POINT.mValue + 1;
                }
            }
	        @ElementArray
		public double[] FunctionParams;
		@Element
		public int	funcIndex;
		@Element
		public String calFunction;
		/**
		 * These fields have no XML annotation, so they are set by XmlStringToNumber, copy or the
		 * constructor rather than read from XML.
		 */
		public SENSOR_CAL_FUNCS ncalFunction;
	        public double[][] ktype_coefficients_factory;
	        public double[][] ktype_coefficients_user;
	        public boolean issetuser = false;
	        public int ncalpoint = 0;
}
