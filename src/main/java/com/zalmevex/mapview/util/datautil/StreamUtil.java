/*
 * Serializes ints, longs, floats, doubles, strings and long arrays to an OutputStream and reads
 * them back from an InputStream, using the platform's native byte order throughout. Each write has
 * a matching read, and values must be read back in the order they were written. Data only
 * round-trips between machines with the same byte order. Strings and long arrays carry a 4-byte
 * int count prefix, and every read goes through readBytes, which blocks until the full width
 * arrives or throws EOFException.
 */
package com.zalmevex.mapview.util.datautil;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.LongBuffer;

public class StreamUtil {
	/**
	 * Copies the value through a 4-byte direct buffer set to native order; the position is reset
	 * before the get so the bytes just put are the ones read back.
	 */
	private static byte[] getBytes(int value) {
		ByteBuffer bb = ByteBuffer.allocateDirect(4);
		bb.order(ByteOrder.nativeOrder());
		bb.position(0);
		bb.putInt(value);
		bb.position(0);
		byte[] ret = new byte[4];
		bb.get(ret);
		
		return ret;
	}
	
	private static byte[] getBytes(long value) {
		ByteBuffer bb = ByteBuffer.allocateDirect(8);
		bb.order(ByteOrder.nativeOrder());
		bb.position(0);
		bb.putLong(value);
		bb.position(0);
		byte[] ret = new byte[8];
		bb.get(ret);
		
		return ret;
	}
	
	private static byte[] getBytes(float value) {
		ByteBuffer bb = ByteBuffer.allocateDirect(4);
		bb.order(ByteOrder.nativeOrder());
		bb.position(0);
		bb.putFloat(value);
		bb.position(0);
		byte[] ret = new byte[4];
		bb.get(ret);
		
		return ret;
	}
	
	private static byte[] getBytes(double value) {
		ByteBuffer bb = ByteBuffer.allocateDirect(8);
		bb.order(ByteOrder.nativeOrder());
		bb.position(0);
		bb.putDouble(value);
		bb.position(0);
		byte[] ret = new byte[8];
		bb.get(ret);
		
		return ret;
	}
	
	/**
	 * Falls back to the platform default charset if UTF-8 is reported unsupported, which
	 * readString mirrors when decoding.
	 */
	private static byte[] getBytes(String value) {
		byte[] ret;
		try {
			ret = value.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			ret = value.getBytes();
			e.printStackTrace();
		}
		
		return ret;
	}
	
	
	public static void write(OutputStream os, int value) throws Exception {
		os.write(getBytes(value));
	}
	
	public static void write(OutputStream os, long value) throws Exception {
		os.write(getBytes(value));
	}
	
	public static void write(OutputStream os, float value) throws Exception {
		os.write(getBytes(value));
	}
	
	public static void write(OutputStream os, double value) throws Exception {
		os.write(getBytes(value));
	}
	
	/**
	 * The prefix is a byte count, not a character count: "é" is written as count 2 followed by its
	 * two UTF-8 bytes.
	 */
	public static void write(OutputStream os, String value) throws Exception {
		byte[] b = getBytes(value);
		byte[] len = getBytes(b.length);
		
		os.write(len);
		os.write(b);
	}
	
	public static void write(OutputStream os, long[] values) throws Exception {
		// Count prefix followed by the values, all in native byte order
		ByteBuffer bb=ByteBuffer.allocateDirect(values.length*8+4);
		bb.order(ByteOrder.nativeOrder());
		bb.position(0);
		bb.putInt(values.length);
		for(int i=0;i<values.length;i++)
		{
			bb.putLong(values[i]);
		}
		bb.position(0);
		// Three values give 4 + 3*8 = 28 bytes, sent in a single write call.
		byte[] buf=new byte[values.length*8+4];
		bb.get(buf);
		os.write(buf);
	}
	
	
	/**
	 * Reads until all 4 bytes have arrived, as a single read call may return fewer; end of stream
	 * before then throws EOFException.
	 */
	public static int readInt(InputStream is) throws Exception {
		byte[] b = readBytes(is, 4);
		
		ByteBuffer bb = ByteBuffer.allocateDirect(4);
		bb.order(ByteOrder.nativeOrder());
		bb.position(0);
		bb.put(b);
		bb.position(0);
		int ret = bb.getInt();
		
		return ret;
	}
	
	public static long readLong(InputStream is) throws Exception {
		byte[] b = readBytes(is, 8);
		
		ByteBuffer bb = ByteBuffer.allocateDirect(8);
		bb.order(ByteOrder.nativeOrder());
		bb.position(0);
		bb.put(b);
		bb.position(0);
		long ret = bb.getLong();
		
		return ret;
	}
	
	public static float readFloat(InputStream is) throws Exception {
		byte[] b = readBytes(is, 4);
		
		ByteBuffer bb = ByteBuffer.allocateDirect(4);
		bb.order(ByteOrder.nativeOrder());
		bb.position(0);
		bb.put(b);
		bb.position(0);
		float ret = bb.getFloat();
		
		return ret;
	}
	
	public static double readDouble(InputStream is) throws Exception {
		byte[] b = readBytes(is, 8);
		
		ByteBuffer bb = ByteBuffer.allocateDirect(8);
		bb.order(ByteOrder.nativeOrder());
		bb.position(0);
		bb.put(b);
		bb.position(0);
		double ret = bb.getDouble();
		
		return ret;
	}
	
	/**
	 * Reads in chunks of at most 8192 bytes and grows the output as data arrives, so a large
	 * declared length is not allocated in full up front; for len 20000 it keeps reading up to 8192
	 * bytes at a time until remaining reaches zero. A negative len throws IOException, and len 0
	 * returns an empty array without reading.
	 */
	private static byte[] readBytes(InputStream is, int len) throws Exception {
		if (len < 0) {
			throw new IOException("Invalid length: " + len);
		}
		int chunkSize = Math.min(len, 8192);
		ByteArrayOutputStream bos = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = len;
		while (remaining > 0) {
			int n = is.read(chunk, 0, Math.min(remaining, chunk.length));
			// A negative return from read marks end of stream; a short positive count just loops
			// for the rest.
			if (n < 0) {
				throw new EOFException();
			}
			bos.write(chunk, 0, n);
			remaining -= n;
		}
		return bos.toByteArray();
	}
	
	/**
	 * A negative length prefix surfaces as an IOException from readBytes.
	 */
	public static String readString(InputStream is) throws Exception {
		int len = readInt(is);
		byte[] b = readBytes(is, len);
		
		String ret;
		try {
			ret = new String(b, "utf-8");
		} catch (UnsupportedEncodingException e) {
			ret = new String(b);
			e.printStackTrace();
		}
		
		return ret;
	}
	
	
	
	public static long[] readLongArray(InputStream is) throws Exception {
		
		int len = readInt(is);
		// The upper bound is 268435455, the largest count whose len*8 still fits in an int.
		if (len < 0 || len > Integer.MAX_VALUE / 8) {
			throw new IOException("Invalid length: " + len);
		}
		byte[] buf=readBytes(is, len*8);
		long[] ret = new long[len];
		ByteBuffer bb = ByteBuffer.allocateDirect(len*8);
		bb.order(ByteOrder.nativeOrder());
		bb.position(0);
		bb.put(buf);
		bb.position(0);
		// The long view takes the byte order bb had when it was created, so the native-order
		// setting above must come before this call.
		LongBuffer lb = bb.asLongBuffer();
		lb.get(ret);
		return ret;
	}
}
