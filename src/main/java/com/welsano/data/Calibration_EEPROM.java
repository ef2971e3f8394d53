/*
 * Mirrors a 128-byte EEPROM calibration record with a factory half and a user half. Each half
 * holds a formula type, calibration points, raw AD values and reserved bytes. serializeData writes
 * the fields in declaration order into a little-endian array, DeserializeData reads them back in
 * the same order, and the copy constructor duplicates every array.
 */
package com.welsano.data;

import com.welsano.enums.CALIBRATION_FORMULA;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Calibration_EEPROM {
	// ---------------공장보정 시작-----------------
    public CALIBRATION_FORMULA m_calctype_factory;

    /* 최대 7point 까지 설정 가능 */
    public float[] m_cal_point_factory = new float[7];

    // 최대 7point
    public short[] m_cal_ad_data_factory = new short[8];
    /**
     * Reserved bytes are carried unchanged through serialization and copying, keeping the user
     * half at its fixed offset of 64.
     */
    public byte[] m_reserved1 = new byte[16];
    // ---------------공장보정 끝------------------

    // 사용자 보정
    public CALIBRATION_FORMULA m_calctype_user;

    public float[] m_cal_point_user = new float[7]; // 최대 7point
    public short[] m_cal_ad_data_user = new short[8]; // 최대 7point
    public byte[] m_reserved2 = new byte[16];

    public Calibration_EEPROM() {
    }

    /**
     * The formula enums are shared references; the arrays are copied into this object's own
     * arrays.
     */
    public Calibration_EEPROM(Calibration_EEPROM cal) {
    	this();

    	m_calctype_factory = cal.m_calctype_factory;
    	System.arraycopy(cal.m_cal_point_factory, 0, m_cal_point_factory, 0,
    		cal.m_cal_point_factory.length);
    	System.arraycopy(cal.m_cal_ad_data_factory, 0, m_cal_ad_data_factory, 0,
    		cal.m_cal_ad_data_factory.length);
    	System.arraycopy(cal.m_reserved1, 0, m_reserved1, 0, cal.m_reserved1.length);

    	m_calctype_user = cal.m_calctype_user;
    	System.arraycopy(cal.m_cal_point_user, 0, m_cal_point_user, 0,
    		cal.m_cal_point_user.length);
    	System.arraycopy(cal.m_cal_ad_data_user, 0, m_cal_ad_data_user, 0,
    		cal.m_cal_ad_data_user.length);
    	System.arraycopy(cal.m_reserved2, 0, m_reserved2, 0, cal.m_reserved2.length);
	}

	public byte[] serializeData() {
		final int	EEPROM_BUFFER_SIZE	= 128;
		ByteBuffer buffer = ByteBuffer.allocate(EEPROM_BUFFER_SIZE);
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		buffer.clear();
		// Each half is 4 + 7*4 + 8*2 + 16 = 64 bytes, so the two halves fill the 128-byte buffer
		// exactly, and growing any array overflows it. Both formula types must be non-null before
		// serializing.
		buffer.putInt(m_calctype_factory.mValue);

		for (int i = 0; i < m_cal_point_factory.length; i++) {
			buffer.putFloat(m_cal_point_factory[i]);
		}
		for (int i = 0; i < m_cal_ad_data_factory.length; i++) {
			buffer.putShort(m_cal_ad_data_factory[i]);
		}

		buffer.put(m_reserved1, 0, m_reserved1.length);

		buffer.putInt(m_calctype_user.mValue);
		for (int i = 0; i < m_cal_point_user.length; i++) {
			buffer.putFloat(m_cal_point_user[i]);
		}
		for (int i = 0; i < m_cal_ad_data_user.length; i++) {
			buffer.putShort(m_cal_ad_data_user[i]);
		}

		buffer.put(m_reserved2, 0, m_reserved2.length);

		return buffer.array();
	}

	/**
	 * Reads in the same order as serializeData but does not set the byte order. The caller must
	 * pass a little-endian buffer with at least 128 bytes remaining, and its position advances by
	 * 128.
	 */
	public void DeserializeData(ByteBuffer buffer) {
		m_calctype_factory = CALIBRATION_FORMULA.valueOf(buffer.getInt());

		for (int i = 0; i < m_cal_point_factory.length; i++) {
			m_cal_point_factory[i] = buffer.getFloat();
		}
		for (int i = 0; i < m_cal_ad_data_factory.length; i++) {
			m_cal_ad_data_factory[i] = buffer.getShort();
		}

		buffer.get(m_reserved1, 0, m_reserved1.length);

		m_calctype_user = CALIBRATION_FORMULA.valueOf(buffer.getInt());
		for (int i = 0; i < m_cal_point_user.length; i++) {
			m_cal_point_user[i] = buffer.getFloat();
		}
		for (int i = 0; i < m_cal_ad_data_user.length; i++) {
			m_cal_ad_data_user[i] = buffer.getShort();
		}

		buffer.get(m_reserved2, 0, m_reserved2.length);
	}

	/**
	 * Must stay equal to the 128 bytes serializeData produces.
	 */
	public static final int	CLASS_SIZE	= 128;
}
