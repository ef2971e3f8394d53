/*
 * Holds one 128-byte little-endian EEPROM calibration record made of two 64-byte blocks of the
 * same layout, the first for factory values and the second for user values. Each block holds a
 * formula type, two short zero levels, eight float gains and offsets, and 24 reserved bytes.
 * serializeData writes the fields in declaration order into a fresh buffer, and DeserializeData
 * reads them back in the same order. Any field that is added, removed or moved must therefore
 * change in both methods and in CLASS_SIZE together.
 */
package com.welsano.data;

import com.welsano.enums.CALIBRATION_FORMULA;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Calibration_EEPROM_ZMDB {
    public CALIBRATION_FORMULA m_calctype_factory; // factory calibration 계산타입
    /**
     * Each zero level takes 2 bytes right after the 4-byte formula code, so the first float of a
     * block starts at byte 8 of that block.
     */
    public short m_Zmdzerolevel;
    public short m_Aizerolevel;
    public float m_Zmdpositivegain;
    public float m_Zmdpositiveoffset;
    public float m_Zmdnegativegain;
    public float m_Zmdnegativeoffset;
    public float m_Aipositivegain;
    public float m_Aipositiveoffset;
    public float m_Ainegativegain;
    public float m_Ainegativeoffset;
    /**
     * The reserved arrays and single bytes m_reserved1 to m_reserved6 fill the factory block from
     * byte 40 to its end at byte 64, and copy, serialize and deserialize carry them through
     * unchanged.
     */
    public byte[] m_reserved1 = new byte[2];
    public byte[] m_reserved2 = new byte[2];
    public byte[] m_reserved3 = new byte[2];
    public byte m_reserved4, m_reserved5;
    public byte[] m_reserved6 = new byte[16];
    /**
     * The user block starts here at byte 64 and is laid out exactly like the factory block.
     */
    public CALIBRATION_FORMULA m_calctype_user; // user calibration 계산타입
    public short m_Zmdzerolevel_user;
    public short m_Aizerolevel_user;
    public float m_Zmdpositivegain_user;
    public float m_Zmdpositiveoffset_user;
    public float m_Zmdnegativegain_user;
    public float m_Zmdnegativeoffset_user;
    public float m_Aipositivegain_user;
    public float m_Aipositiveoffset_user;
    public float m_Ainegativegain_user;
    public float m_Ainegativeoffset_user;
    public byte[] m_reserved7 = new byte[2];
    public byte[] m_reserved8 = new byte[2];
    public byte[] m_reserved9 = new byte[2];
    public byte m_reserved10, m_reserved11;
    public byte[] m_reserved12 = new byte[16];

    /**
     * Byte length of one record: each block is 4 + 2 + 2 + 8 × 4 + 2 + 2 + 2 + 1 + 1 + 16 = 64
     * bytes, and two blocks give the 128 that serializeData fills exactly.
     */
    public static final int CLASS_SIZE = 128;

    public Calibration_EEPROM_ZMDB(){}

    /**
     * Reserved bytes are copied element by element into this object's own arrays from the field
     * initializers, so editing them on one copy leaves the other unchanged; the formula enum
     * constants are shared.
     */
    public Calibration_EEPROM_ZMDB(Calibration_EEPROM_ZMDB other) {
        this();
        this.m_calctype_factory = other.m_calctype_factory;
        this.m_Zmdzerolevel = other.m_Zmdzerolevel;
        this.m_Aizerolevel = other.m_Aizerolevel;
        this.m_Zmdpositivegain = other.m_Zmdpositivegain;
        this.m_Zmdpositiveoffset = other.m_Zmdpositiveoffset;
        this.m_Zmdnegativegain = other.m_Zmdnegativegain;
        this.m_Zmdnegativeoffset = other.m_Zmdnegativeoffset;
        this.m_Aipositivegain = other.m_Aipositivegain;
        this.m_Aipositiveoffset = other.m_Aipositiveoffset;
        this.m_Ainegativegain = other.m_Ainegativegain;
        this.m_Ainegativeoffset = other.m_Ainegativeoffset;
        System.arraycopy(other.m_reserved1, 0, this.m_reserved1, 0, other.m_reserved1.length);
        System.arraycopy(other.m_reserved2, 0, this.m_reserved2, 0, other.m_reserved2.length);

        System.arraycopy(other.m_reserved3, 0, this.m_reserved3, 0, other.m_reserved3.length);
        this.m_reserved4 = other.m_reserved4;
        this.m_reserved5 = other.m_reserved5;
        System.arraycopy(other.m_reserved6, 0, this.m_reserved6, 0, other.m_reserved6.length);//16byte


        this.m_calctype_user = other.m_calctype_user;
        this.m_Zmdzerolevel_user = other.m_Zmdzerolevel_user;
        this.m_Aizerolevel_user = other.m_Aizerolevel_user;
        this.m_Zmdpositivegain_user = other.m_Zmdpositivegain_user;
        this.m_Zmdpositiveoffset_user = other.m_Zmdpositiveoffset_user;
        this.m_Zmdnegativegain_user = other.m_Zmdnegativegain_user;
        this.m_Zmdnegativeoffset_user = other.m_Zmdnegativeoffset_user;
        this.m_Aipositivegain_user = other.m_Aipositivegain_user;
        this.m_Aipositiveoffset_user = other.m_Aipositiveoffset_user;
        this.m_Ainegativegain_user = other.m_Ainegativegain_user;
        this.m_Ainegativeoffset_user = other.m_Ainegativeoffset_user;
        System.arraycopy(other.m_reserved7, 0, this.m_reserved7, 0, other.m_reserved7.length);
        System.arraycopy(other.m_reserved8, 0, this.m_reserved8, 0, other.m_reserved8.length);
        System.arraycopy(other.m_reserved9, 0, this.m_reserved9, 0, other.m_reserved9.length);

        this.m_reserved10 = other.m_reserved10;
        this.m_reserved11 = other.m_reserved11;
        System.arraycopy(other.m_reserved12, 0, this.m_reserved12, 0, other.m_reserved12.length);//16byte
    }

    /**
     * Returns the whole record in little-endian order as the backing array of a buffer allocated
     * on each call. A null formula type in either block throws NullPointerException when its
     * mValue is read.
     */
    public byte[] serializeData() {
        ByteBuffer body_buf = ByteBuffer.allocate(CLASS_SIZE);
        body_buf.order(ByteOrder.LITTLE_ENDIAN);
        ((Buffer) body_buf).clear();

        // The formula type is stored as its mValue code in 4 bytes.
        body_buf.putInt(m_calctype_factory.mValue);
        body_buf.putShort(m_Zmdzerolevel);
        body_buf.putShort(m_Aizerolevel);
        body_buf.putFloat(m_Zmdpositivegain);
        body_buf.putFloat(m_Zmdpositiveoffset);
        body_buf.putFloat(m_Zmdnegativegain);
        body_buf.putFloat(m_Zmdnegativeoffset);
        body_buf.putFloat(m_Aipositivegain);
        body_buf.putFloat(m_Aipositiveoffset);
        body_buf.putFloat(m_Ainegativegain);
        body_buf.putFloat(m_Ainegativeoffset);
        body_buf.put(m_reserved1, 0, m_reserved1.length);
        body_buf.put(m_reserved2, 0, m_reserved2.length);
        body_buf.put(m_reserved3, 0, m_reserved3.length);
        body_buf.put(m_reserved4);
        body_buf.put(m_reserved5);
        body_buf.put(m_reserved6, 0, m_reserved6.length);


        // The position is 64 here, because the factory fields above wrote exactly one block.
        body_buf.putInt(m_calctype_user.mValue);
        body_buf.putShort(m_Zmdzerolevel_user);
        body_buf.putShort(m_Aizerolevel_user);
        body_buf.putFloat(m_Zmdpositivegain_user);
        body_buf.putFloat(m_Zmdpositiveoffset_user);
        body_buf.putFloat(m_Zmdnegativegain_user);
        body_buf.putFloat(m_Zmdnegativeoffset_user);
        body_buf.putFloat(m_Aipositivegain_user);
        body_buf.putFloat(m_Aipositiveoffset_user);
        body_buf.putFloat(m_Ainegativegain_user);
        body_buf.putFloat(m_Ainegativeoffset_user);
        body_buf.put(m_reserved7, 0, m_reserved7.length);
        body_buf.put(m_reserved8, 0, m_reserved8.length);
        body_buf.put(m_reserved9, 0, m_reserved9.length);
        body_buf.put(m_reserved10);
        body_buf.put(m_reserved11);
        body_buf.put(m_reserved12, 0, m_reserved12.length);

        return body_buf.array();
    }

    /**
     * Reads one record from buf's current position and advances it by 128 bytes. With fewer bytes
     * remaining, a BufferUnderflowException is thrown partway, and the fields read before it stay
     * overwritten. The byte order is not set here, so the caller must put buf in little-endian
     * order to match serializeData.
     */
    public void DeserializeData(ByteBuffer buf) {

        // CALIBRATION_FORMULA.valueOf turns the 4-byte code written from mValue back into a
        // constant.
        m_calctype_factory = CALIBRATION_FORMULA.valueOf(buf.getInt());
        m_Zmdzerolevel = buf.getShort();
        m_Aizerolevel = buf.getShort();
        m_Zmdpositivegain = buf.getFloat();
        m_Zmdpositiveoffset = buf.getFloat();
        m_Zmdnegativegain = buf.getFloat();
        m_Zmdnegativeoffset = buf.getFloat();
        m_Aipositivegain = buf.getFloat();
        m_Aipositiveoffset = buf.getFloat();
        m_Ainegativegain = buf.getFloat();
        m_Ainegativeoffset = buf.getFloat();
        // Bytes are read into the existing arrays, so the array sizes decide how many bytes each
        // read consumes.
        buf.get(m_reserved1, 0, m_reserved1.length);
        buf.get(m_reserved2, 0, m_reserved2.length);
        buf.get(m_reserved3, 0, m_reserved3.length);
        m_reserved4 = buf.get();
        m_reserved5 = buf.get();
        buf.get(m_reserved6, 0, m_reserved6.length);


        m_calctype_user = CALIBRATION_FORMULA.valueOf(buf.getInt());
        m_Zmdzerolevel_user = buf.getShort();
        m_Aizerolevel_user = buf.getShort();
        m_Zmdpositivegain_user = buf.getFloat();
        m_Zmdpositiveoffset_user = buf.getFloat();
        m_Zmdnegativegain_user = buf.getFloat();
        m_Zmdnegativeoffset_user = buf.getFloat();
        m_Aipositivegain_user = buf.getFloat();
        m_Aipositiveoffset_user = buf.getFloat();
        m_Ainegativegain_user = buf.getFloat();
        m_Ainegativeoffset_user = buf.getFloat();
        buf.get(m_reserved7, 0, m_reserved7.length);
        buf.get(m_reserved8, 0, m_reserved8.length);
        buf.get(m_reserved9, 0, m_reserved9.length);
        m_reserved10 = buf.get();
        m_reserved11 = buf.get();
        buf.get(m_reserved12, 0, m_reserved12.length);
    }

    /**
     * Compares the two formula types by reference and returns true when both blocks carry the same
     * constant; two null types also count as equal.
     */
    public boolean hasUserCalibration() {
        if( m_calctype_factory == m_calctype_user ) {
            return true;
        } else {
            return false;
        }
    }

}
