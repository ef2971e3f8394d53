/*
 * Serializable point with double x and y, plus a 16-byte big-endian encoding. toByteArray writes x
 * then y as raw IEEE-754 bits, and fromByteArray reads them back in the same order, so the two
 * round-trip.
 */
package org.achartengine.model;

import java.io.Serializable;

/**
 * A class to represent a point 
 */
public class PointD implements Serializable {
  /** The serialVersionUID. */
  private static final long serialVersionUID = -7526147553632397385L;
  
  /** The byte array length of a point (two doubles, 8 bytes each). */
  public static int BYTE_LENGTH=16;
  
  /** The x. */
  public double x;
  /** The y. */
  public double y;

  /**
   * Instantiates a new point.
   * 
   * @param x the point x
   * @param y the point y
   */
  public PointD(double x, double y) {
    this.x = x;
    this.y = y;
  }
  /**
   * Bytes 0–7 become x and 8–15 become y; an array shorter than 16 makes System.arraycopy throw.
   */
  public static PointD fromByteArray(byte[] b) {
	  
	  byte[] xb=new byte[8];
	  byte[] yb= new byte[8];
	  
	  System.arraycopy(b, 0, xb, 0, 8);
	  double byteToDouble = toDouble(xb);
	  System.arraycopy(b, 8, yb, 0, 8);
	  
	  return new PointD(byteToDouble,toDouble(yb));
  }  
  private static byte[] toByte(double d) {
      // Raw bits keep NaN payloads as they are, where doubleToLongBits would fold every NaN into
      // one canonical value.
      long longBits = Double.doubleToRawLongBits(d);
     return  toByte(longBits);

  
  }
  private static byte[] toByte(long l) {
      byte[] bb = new byte[8];
   
      // Most significant byte first: 1.0 has bits 0x3FF0000000000000, so bb[0]=0x3F,
      // bb[1]=(byte)0xF0 and the rest are 0.
      bb[0] = (byte) (l >> 56);
      bb[1] = (byte) (l >> 48);
      bb[2] = (byte) (l >> 40);
      bb[3] = (byte) (l >> 32);
      bb[4] = (byte) (l >> 24);
      bb[5] = (byte) (l >> 16);
      bb[6] = (byte) (l >> 8);
      bb[7] = (byte) (l >> 0);
   
   
   
      return bb;
  }
  public static byte[] toByteArray(PointD point) {
	 
	  byte[] result=new byte[16];
	  byte[] x = toByte(point.x);
	  System.arraycopy(x, 0, result, 0, x.length);
	  byte[] y = toByte(point.y);
	  System.arraycopy(y, 0, result, x.length, y.length);
	  return result;
	  
  }
  private static double toDouble(byte[] bytes){
	  // A null array, or one not exactly 8 bytes long, decodes to 0.0 instead of failing.
	  if(bytes!=null&&bytes.length==8){
		  return Double.longBitsToDouble(toLong(bytes));
	  }else{
		  return 0.0;
	  }
  }
  private static long toLong(byte[] bytes){
	  
	   long value = 0;
	    // 由高位到低位
	    if(bytes!=null&&bytes.length==8){
	    for (int i = 0; i < 8; i++) {
	        int shift = (8 - 1 - i) * 8;
	        // Masking with 0xFF stops negative bytes from sign-extending; byte i lands at bit
	        // 56-8i, the reverse of toByte.
	        value |= (long) (bytes[i] & 0xFF) << shift;
	      }
	    }
	    return value;
  }
  
}
