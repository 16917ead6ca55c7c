/*
 * Reduces a string to letters and digits. The string is encoded as GBK, and each two-byte code in
 * isChinese's range becomes one letter from lettersForGBK. ASCII letters and digits are kept and
 * all other bytes are dropped. changeLetter then forces ASCII case.
 */
package com.zalmevex.mapview.util.utils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class WordUtil {
	
	public static String getStringLetters(String str, boolean bigletter) {
		String ret = "";
		ByteBuffer bb = null;
		int len = 0;
		try {
			byte[] bs = str.getBytes("GBK");
			bb = ByteBuffer.allocateDirect(bs.length);
			bb.order(ByteOrder.nativeOrder());
			bb.put(bs);
			len = bs.length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		for (int i = 0; i < len; ++i) {
			// A pair needs two bytes left, and a matching code consumes both, so the extra ++i
			// skips its second byte.
			if (len - i > 1 && isChinese(getwchar(bb, i))) {
				ret += getFirstLetterOfChinise(getwchar(bb, i));
				++i;
			}
			else if (isLetter((char)((char)bb.get(i) & 0x00ff))) {
				ret += (char)((char) bb.get(i) & 0x00ff);
			}
		}
		
		return changeLetter(ret, bigletter);
	}
	
	public static String changeLetter(String str, boolean isbig) {
		String ret = "";
		char[] c = str.toCharArray();
		for (int i = 0; i < c.length; ++i) {
			if (isbig) {
				if ('a' <= c[i] && c[i] <= 'z') {
					c[i] -= ('a' - 'A');
				}
			}
			else {
				if ('A' <= c[i] && c[i] <= 'Z') {
					c[i] += ('a' - 'A');
				}
			}
			ret += c[i];
		}
		return ret;
	}
	
	private static char getwchar(ByteBuffer b, int offset) {
		char c = 0;
		byte high = b.get(offset);
		byte low = b.get(offset + 1);
		// The bytes are joined big-endian, with masks removing sign extension: high 0xC4 and low
		// 0x3F give 0xC43F.
		c |= ((char) low) & 0x00FF; // 低字节被写入低位
		c |= (((char) high) << 8) & 0xFF00; // 高字节被写入高位
		return c;
	}
	
	private static boolean isChinese(char c) {
		int letter = c & 0xffff;
		return 0xb0a1 <= letter && letter <= 0xD7F9;
	}
	
	
	private static boolean isLetter(char c) {
		return ('a' <= c && c <= 'z') ||
				('A' <= c && c <= 'Z') || 
				('0' <= c && c <= '9');
	}
		
	private static char getFirstLetterOfChinise(char c) {
		// Scans from the last entry down and returns 'a' + index of the first nonzero entry not
		// above c. Zero entries never match, and c is returned unchanged if none does.
		for (int i = lettersForGBK.length - 1; i >= 0; --i) {
			if (c >= lettersForGBK[i] && lettersForGBK[i] > 0) {
				return (char)('a' + i);
			}
		}
		return c;
	}
	
	// first GB2312 code of each pinyin initial a..z (0: no hanzi starts with it)
	private static int[] lettersForGBK = new int[] {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0,
			0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0, 0, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1};
}
