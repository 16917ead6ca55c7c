/*
 * Writes an int, a long, a float and a double with StreamUtil, then reads each one back from a
 * stream that delivers its bytes in two pieces. A single read returns only part of the value, so
 * the readers must keep reading until the value is complete. An empty stream must throw
 * EOFException rather than return a value.
 */
package com.zalmevex.mapview.util.datautil;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Arrays;

public class StreamUtilTest {

    /** The bytes as a network stream gives them: in two pieces, split at byte 2. */
    private static InputStream arriving(byte[] bytes) {
        // SequenceInputStream's read returns bytes from one stream at a time, so the first read
        // yields only 2 bytes.
        return new SequenceInputStream(new ByteArrayInputStream(Arrays.copyOfRange(bytes, 0, 2)),
                new ByteArrayInputStream(Arrays.copyOfRange(bytes, 2, bytes.length)));
    }

    @Test
    public void readsValuesThatArriveInPieces() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamUtil.write(out, 123456789);
        StreamUtil.write(out, 1234567890123L);
        StreamUtil.write(out, 1.5f);
        StreamUtil.write(out, 30.6541);
        byte[] all = out.toByteArray();
        // The offsets follow the value widths: int 0 to 4, long 4 to 12, float 12 to 16, double 16
        // to 24.
        assertEquals(123456789, StreamUtil.readInt(arriving(Arrays.copyOfRange(all, 0, 4))));
        assertEquals(1234567890123L, StreamUtil.readLong(arriving(Arrays.copyOfRange(all, 4, 12))));
        assertEquals(1.5f, StreamUtil.readFloat(arriving(Arrays.copyOfRange(all, 12, 16))), 0);
        assertEquals(30.6541, StreamUtil.readDouble(arriving(Arrays.copyOfRange(all, 16, 24))), 0);
    }

    @Test(expected = EOFException.class)
    public void endOfStreamIsNoValue() throws Exception {
        StreamUtil.readInt(new ByteArrayInputStream(new byte[0]));
    }
}
