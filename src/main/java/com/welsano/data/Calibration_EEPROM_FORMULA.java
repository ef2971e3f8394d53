/*
 * Mirrors a 128-byte EEPROM record with a factory and a user calibration formula type, each
 * followed by 15 float coefficients. serializeData and DeserializeData use the same field order,
 * and serializeData writes little-endian.
 */
package com.welsano.data;

import com.welsano.enums.CALIBRATION_FORMULA;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * EEPROM 구조 128Byte
 **/
public class Calibration_EEPROM_FORMULA {
	public static final int	CLASS_SIZE			= 128;
	/* 공장보정 */
	public CALIBRATION_FORMULA m_calctype_factory;
	public float[] m_cal_formula_factory = new float[15];

	/* 사용자 보정 */
	public CALIBRATION_FORMULA m_calctype_user;
	public float[] m_cal_formula_user = new float[15];

	public Calibration_EEPROM_FORMULA() {
	}

	/**
	 * The formula enums are shared references, while both coefficient arrays are copied into this
	 * object's own arrays.
	 */
	public Calibration_EEPROM_FORMULA(Calibration_EEPROM_FORMULA cal) {
		this();
		m_calctype_factory = cal.m_calctype_factory;
		m_calctype_user = cal.m_calctype_user;

		System.arraycopy(cal.m_cal_formula_factory, 0, m_cal_formula_factory, 0,
			cal.m_cal_formula_factory.length);
		System.arraycopy(cal.m_cal_formula_user, 0, m_cal_formula_user, 0,
			cal.m_cal_formula_user.length);
	}

	public byte[] serializeData() {
		ByteBuffer buffer = ByteBuffer.allocate(CLASS_SIZE);
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		buffer.clear();

		// Each half is 4 + 15*4 = 64 bytes, so the two halves fill CLASS_SIZE exactly. The formula
		// types must be non-null here.
		buffer.putInt(m_calctype_factory.mValue);
		for (int i = 0; i < m_cal_formula_factory.length; i++) {
			buffer.putFloat(m_cal_formula_factory[i]);
		}

		buffer.putInt(m_calctype_user.mValue);
		for (int i = 0; i < m_cal_formula_user.length; i++) {
			buffer.putFloat(m_cal_formula_user[i]);
		}

		return buffer.array();
	}

	/**
	 * Does not set the byte order; callers must supply a little-endian buffer positioned at the
	 * record start to match serializeData.
	 */
	public void DeserializeData(ByteBuffer buffer) {
		m_calctype_factory = CALIBRATION_FORMULA.valueOf(buffer.getInt());
		for (int i = 0; i < m_cal_formula_factory.length; i++) {
			m_cal_formula_factory[i] = buffer.getFloat();
		}

		m_calctype_user = CALIBRATION_FORMULA.valueOf(buffer.getInt());
		for (int i = 0; i < m_cal_formula_user.length; i++) {
			m_cal_formula_user[i] = buffer.getFloat();
		}
	}

	/**
	 * True only when the factory and user formula types are the same constant, including when both
	 * are null.
	 */
	public boolean hasUserCalibration() {
		return m_calctype_factory == m_calctype_user;
	}
}
