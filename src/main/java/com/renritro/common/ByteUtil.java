/*
 * Converts between Java numeric values and fixed-width byte sequences in a caller-chosen byte
 * order, and between bytes and hex or character text. Every integer and float encoder goes through
 * __castIntXX_To_ByteArray and every decoder through __castByteArray_To_IntXX, which handle 2, 3
 * or 4 bytes. The public wrappers differ only in how they narrow their input or widen their
 * output, so signedness is decided in the wrappers. Each encoder has two forms: one allocates a
 * new array, and the other writes into the caller's array at an offset.
 */
package com.renritro.common;

import java.nio.ByteOrder;

public class ByteUtil
{
    /**
     * Shared by every call of toHexString(byte); each call overwrites both chars before the String
     * is built from them.
     */
    private static char[] _TO_HEX_BUFFER = new char[2];
    
    /**
     * Writes the low size bytes of nValue into outData starting at outOffsetBytes, and higher bits
     * are dropped. For example, 0x12345678 with size 3 gives 34 56 78 in big-endian and 78 56 34
     * in little-endian. outData must have size bytes from the offset, or an
     * ArrayIndexOutOfBoundsException is thrown partway through.
     */
    private static void __castIntXX_To_ByteArray(int nValue, int size, ByteOrder byteOrder,
                                                 byte[] outData, int outOffsetBytes)
    {
        if (byteOrder == ByteOrder.BIG_ENDIAN)
        {
            int lastIdx = size - 1;
            // The first byte gets the largest shift, so the most significant of the kept bytes
            // comes first.
            for (int i = 0; i < size; ++i)
                outData[outOffsetBytes + i] = (byte) (nValue >> (8 * (lastIdx - i)));
        }
        else
        {
            for (int i = 0; i < size; ++i)
                outData[outOffsetBytes + i] = (byte) (nValue >> (8 * i));
        }
    }
    /**
     * Builds an int from size bytes at offset, masking each byte with 0xFF so a negative Java byte
     * does not spread sign bits. Nothing is sign-extended from the top byte, so sizes 2 and 3
     * always give a non-negative value, and only size 4 can give a negative int. Big-endian 12 34
     * 56 with size 3 gives 0x123456.
     */
    private static int __castByteArray_To_IntXX(int size, byte[] data, int offset, ByteOrder byteOrder)
    {
        int result = 0;

        if (byteOrder == ByteOrder.BIG_ENDIAN)
        {
            int lastIdx = size - 1;
            for (int i = 0; i < size; ++i)
                result |= (lastIdx == i) ? (data[offset + i] & 0xFF) : ((data[offset + i] & 0xFF) << (8 * (lastIdx - i)));
        }
        else
        {
            for (int i = 0; i < size; ++i)
                result |= (0 == i) ? (data[offset + i] & 0xFF) : ((data[offset + i] & 0xFF) << (8 * i));
        }

        return result;
    }

    public static byte[] castInt32_To_ByteArray(int nValue, ByteOrder byteOrder)
    {
        byte[] bResult = new byte[4];
        __castIntXX_To_ByteArray(nValue, 4, byteOrder, bResult, 0);
        return bResult;
    }
    public static void castInt32_To_ByteArray(int nValue, ByteOrder byteOrder,
                                                byte[] outData, int outOffsetBytes)
    {
        __castIntXX_To_ByteArray(nValue, 4, byteOrder, outData, outOffsetBytes);
    }
    public static int castByteArray_To_Int32(byte[] data, int offset, ByteOrder byteOrder)
    {
        // All 32 bits are filled, so the high bit of the top byte becomes the sign: FF FF FF FE
        // reads as -2.
        return __castByteArray_To_IntXX(4, data, offset, byteOrder);
    }

    public static byte[] castInt24_To_ByteArray(int nValue, ByteOrder byteOrder)
    {
        byte[] bResult = new byte[3];
        __castIntXX_To_ByteArray(nValue, 3, byteOrder, bResult, 0);
        return bResult;
    }
    public static void castInt24_To_ByteArray(int nValue, ByteOrder byteOrder,
                                                byte[] outData, int outOffsetBytes)
    {
        __castIntXX_To_ByteArray(nValue, 3, byteOrder, outData, outOffsetBytes);
    }
    public static int castByteArray_To_Int24(byte[] data, int offset, ByteOrder byteOrder)
    {
        // The result is not sign-extended, so FF FF FF reads as 16777215, not -1, the same as
        // castByteArray_To_Uint24.
        return __castByteArray_To_IntXX(3, data, offset, byteOrder);
    }

    public static byte[] castInt16_To_ByteArray(short nValue, ByteOrder byteOrder)
    {
        byte[] bResult = new byte[2];
        // The short is sign-extended to int, but only its low 2 bytes are written: (short) -2
        // becomes FF FE in big-endian.
        __castIntXX_To_ByteArray((int) nValue, 2, byteOrder, bResult, 0);
        return bResult;
    }
    public static void castInt16_To_ByteArray(short nValue, ByteOrder byteOrder,
                                                byte[] outData, int outOffsetBytes)
    {
        __castIntXX_To_ByteArray((int) nValue, 2, byteOrder, outData, outOffsetBytes);
    }
    public static short castByteArray_To_Int16(byte[] data, int offset, ByteOrder byteOrder)
    {
        // The decoder gives 0 to 65535; narrowing to short restores the sign, so FF FE gives 65534
        // and then -2.
        return (short) __castByteArray_To_IntXX(2, data, offset, byteOrder);
    }

    public static byte[] castUint32_To_ByteArray(long lValue, ByteOrder byteOrder)
    {
        byte[] bResult = new byte[4];

        // Keeps only the low 32 bits: 4294967295L becomes -1 and is written as FF FF FF FF.
        int iValue = (int) lValue;
        __castIntXX_To_ByteArray(iValue, 4, byteOrder, bResult, 0);

        return bResult;
    }
    public static void castUint32_To_ByteArray(long lValue, ByteOrder byteOrder,
                                                byte[] outData, int outOffsetBytes)
    {
        int iValue = (int) lValue;
        __castIntXX_To_ByteArray(iValue, 4, byteOrder, outData, outOffsetBytes);
    }
    public static long castByteArray_To_Uint32(byte[] data, int offset, ByteOrder byteOrder)
    {
        long result = __castByteArray_To_IntXX(4, data, offset, byteOrder);
        // The decoded int is sign-extended when widened to long, so the mask clears the upper 32
        // bits: FF FF FF FF becomes 4294967295 instead of -1.
        return 0xFFFFffffL & result;
    }

    public static byte[] castUint24_To_ByteArray(int iValue, ByteOrder byteOrder)
    {
        byte[] bResult = new byte[3];
        __castIntXX_To_ByteArray(iValue, 3, byteOrder, bResult, 0);
        return bResult;
    }
    public static void castUint24_To_ByteArray(int iValue, ByteOrder byteOrder,
                                               byte[] outData, int outOffsetBytes)
    {
        __castIntXX_To_ByteArray(iValue, 3, byteOrder, outData, outOffsetBytes);
    }
    public static int castByteArray_To_Uint24(byte[] data, int offset, ByteOrder byteOrder)
    {
        return __castByteArray_To_IntXX(3, data, offset, byteOrder);
    }

    public static byte[] castUint16_To_ByteArray(int iValue, ByteOrder byteOrder)
    {
        byte[] bResult = new byte[2];
        __castIntXX_To_ByteArray(iValue, 2, byteOrder, bResult, 0);
        return bResult;
    }
    public static void castUint16_To_ByteArray(int iValue, ByteOrder byteOrder,
                                                byte[] outData, int outOffsetBytes)
    {
        __castIntXX_To_ByteArray(iValue, 2, byteOrder, outData, outOffsetBytes);
    }
    public static int castByteArray_To_Uint16(byte[] data, int offset, ByteOrder byteOrder)
    {
        // Always between 0 and 65535, because the decoder does not sign-extend.
        return __castByteArray_To_IntXX(2, data, offset, byteOrder);
    }

    public static byte[] castFloat_To_ByteArray(float fValue, ByteOrder byteOrder)
    {
        // The IEEE 754 bit pattern is written as a 32-bit integer, so 1.0f becomes 3F 80 00 00 in
        // big-endian.
        int iValue = Float.floatToIntBits(fValue);
        byte[] bResult = new byte[4];
        __castIntXX_To_ByteArray(iValue, 4, byteOrder, bResult, 0);
        return bResult;
    }
    public static void castFloat_To_ByteArray(float fValue, ByteOrder byteOrder,
                                               byte[] outData, int outOffsetBytes)
    {
        int iValue = Float.floatToIntBits(fValue);
        __castIntXX_To_ByteArray(iValue, 4, byteOrder, outData, outOffsetBytes);
    }
    public static float castByteArray_To_Float(byte[] data, int offset, ByteOrder byteOrder)
    {
        int iValue = __castByteArray_To_IntXX(4, data, offset, byteOrder);
        return Float.intBitsToFloat(iValue);
    }

    public static String toHexString(byte b)
    {
        // The high nibble is shifted down and masked, which removes the sign bits of a negative
        // byte: (byte) 0xA5 gives 'A' then '5'. Digits here are uppercase, unlike the array
        // overload.
        _TO_HEX_BUFFER[0] = _toHexChar((b >> 4) & 0x0F);
        _TO_HEX_BUFFER[1] = _toHexChar(b & 0x0F);
        return new String(_TO_HEX_BUFFER);
    }
    public static String toHexString(byte[] ab, int offset, int length)
    {
        StringBuilder sb = new StringBuilder(length * 2);

        // offset becomes the end index while the loop starts at the original offset: offset 2 and
        // length 3 visit indices 2, 3 and 4.
        offset += length;
        for (int i = offset - length; i < offset; i += 1)
        {
            // %02x prints each byte as its unsigned value in two lowercase digits, so (byte) -1
            // gives ff.
            sb.append(String.format("%02x", ab[i]));
        }
        
        return sb.toString();
    }
    public static byte[] hexStringToByteArray(String s)
    {
        // Each byte needs exactly two digits, so an odd length is rejected before any parsing. An
        // empty string gives an empty array.
        if ((s.length() % 2) != 0)
            throw new IllegalArgumentException(String.format("The binary key cannot have an odd number of digits: %s", s));
        
        byte[] ret = new byte[s.length() / 2];
        for (int i = 0; i < ret.length; ++i)
        {
            // A pair that is not hex digits makes Integer.parseInt throw NumberFormatException.
            int arrayOffset = i * 2;
            // parsed as int so that digit pairs above 7f map to negative bytes
            ret[i] = (byte) Integer.parseInt(s.substring(arrayOffset, arrayOffset + 2), 16);
        }
        
        return ret;
    }
    public static int[] byteArrayToIntArray(byte[] ab)
    {
        int[] result = new int[ab.length];
        for (int i = 0; i < ab.length; i += 1)
        {
            // Each byte is sign-extended, so 0xFF becomes -1 rather than 255.
            result[i] = ab[i];
        }
        return result;
    }
    public static byte[] intArrayToByteArray(int[] ai)
    {
        byte[] result = new byte[ai.length];
        for (int i = 0; i < ai.length; i += 1)
        {
            // Only the low 8 bits are kept: 255 becomes -1 and 256 becomes 0.
            result[i] = (byte) ai[i];
        }
        return result;
    }

    public static String asciiBytesToString(byte[] bytes, int bytesLength)
    {
        // Only the first bytesLength bytes are read; a null array or a zero length gives an empty
        // string.
        if (null == bytes || bytesLength == 0)
        {
            return "";
        }

        char[] chars = new char[bytesLength];
        for (int i = 0; i < bytesLength; i += 1)
        {
            // Each byte is widened with its sign. Bytes 0x00 to 0x7F map to the same char, while a
            // byte such as 0x80 becomes char 0xFF80.
            chars[i] = (char) bytes[i];
        }

        return new String(chars);
    }
    
    /**
     * Maps 0 to 15 to uppercase hex digits; any other value gives '?'.
     */
    private static char _toHexChar(int halfByte)
    {
        switch (halfByte)
        {
            case 0: return '0';
            case 1: return '1';
            case 2: return '2';
            case 3: return '3';
            case 4: return '4';
            case 5: return '5';
            case 6: return '6';
            case 7: return '7';
            case 8: return '8';
            case 9: return '9';
            case 10: return 'A';
            case 11: return 'B';
            case 12: return 'C';
            case 13: return 'D';
            case 14: return 'E';
            case 15: return 'F';
        }
        return '?';
    }
}
