/*
 * Encodes ints, longs, floats, doubles, strings and long arrays to streams and decodes them back,
 * using the platform's native byte order throughout. Data therefore reads back correctly only on a
 * machine with the same byte order. Strings and arrays carry a 4-byte int count first, and each
 * read expects values in exactly the order they were written.
 */
package com.zalmevex.wifilocation.cobject;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.LongBuffer;

public class StreamUtil {

	/**
	 * Copies the value through a direct buffer in native order to get its raw bytes.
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
	 * Falls back to the platform default charset only if UTF-8 is reported unsupported.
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
	 * The length prefix counts encoded bytes, not characters: "ab" writes 4 + 2 bytes.
	 */
	public static void write(OutputStream os, String value) throws Exception {
		byte[] b = getBytes(value);
		byte[] len = getBytes(b.length);
		os.write(len);
		os.write(b);
	}

	/**
	 * Writes the count and all elements in one buffer: three longs take 4 + 3 * 8 = 28 bytes.
	 */
	public static void write(OutputStream os, long[] vs) throws Exception {
		ByteBuffer bb = ByteBuffer.allocateDirect(vs.length * 8 + 4);
		bb.order(ByteOrder.nativeOrder());
		bb.position(0);
		bb.putInt(vs.length);
		for (int i = 0; i < vs.length; i++) {
			bb.putLong(vs[i]);
		}
		bb.position(0);
		byte[] buf = new byte[vs.length * 8 + 4];
		bb.get(buf);
		os.write(buf);
	}

	public static int readInt(InputStream is) throws Exception {
		byte b[] = new byte[4];
		// A single read may return fewer bytes than requested, so reads go on until b is full.
		new DataInputStream(is).readFully(b);
		ByteBuffer bb = ByteBuffer.allocateDirect(4);
		bb.order(ByteOrder.nativeOrder());
		bb.position(0);
		bb.put(b);
		bb.position(0);
		return bb.getInt();
	}

	public static long readLong(InputStream is) throws Exception {
		byte b[] = new byte[8];
		new DataInputStream(is).readFully(b);
		ByteBuffer bb = ByteBuffer.allocateDirect(8);
		bb.order(ByteOrder.nativeOrder());
		bb.position(0);
		bb.put(b);
		bb.position(0);
		return bb.getLong();
	}

	public static float readFloat(InputStream is) throws Exception {
		byte b[] = new byte[4];
		new DataInputStream(is).readFully(b);
		ByteBuffer bb = ByteBuffer.allocateDirect(4);
		bb.order(ByteOrder.nativeOrder());
		bb.position(0);
		bb.put(b);
		bb.position(0);
		return bb.getFloat();
	}

	public static double readDouble(InputStream is) throws Exception {
		byte b[] = new byte[8];
		new DataInputStream(is).readFully(b);
		ByteBuffer bb = ByteBuffer.allocateDirect(8);
		bb.order(ByteOrder.nativeOrder());
		bb.position(0);
		bb.put(b);
		bb.position(0);
		return bb.getDouble();
	}

	/**
	 * Reads the byte count written by write(OutputStream, String), then exactly that many bytes;
	 * readFully throws EOFException if the stream ends first.
	 */
	public static String readString(InputStream is) throws Exception {
		String ret;
		int len = readInt(is);
		byte[] b = new byte[len];
		new DataInputStream(is).readFully(b);
		try {
			ret = new String(b, "utf-8");
		} catch (UnsupportedEncodingException e) {
			ret = new String(b);
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Mirror of write(OutputStream, long[]): reads the count, then count * 8 bytes, and views them
	 * as longs in native order.
	 */
	public static long[] readLongArray(InputStream is) throws Exception {
		int len = readInt(is);
		long[] ret = new long[len];
		byte[] buf = new byte[len * 8];
		ByteBuffer bb = ByteBuffer.allocateDirect(len * 8);
		bb.order(ByteOrder.nativeOrder());
		bb.position(0);
		new DataInputStream(is).readFully(buf);
		bb.put(buf);
		bb.position(0);
		LongBuffer lb = bb.asLongBuffer();
		lb.get(ret);
		return ret;
	}

}
