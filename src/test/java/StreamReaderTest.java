/*
 * Checks that StreamReader reads shorts and ints low byte first, with the high byte alone setting
 * the sign.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/** The level file is little-endian. */
public class StreamReaderTest {
    @Test
    public void shortsAndIntsComeLowByteFirstWithTheSignOnlyFromTheHighByte() throws Exception {
        // Read in order, ff 00 gives 255, 00 80 gives -32768, f0 ff gives -16, and fe ff ff ff
        // gives -2.
        byte[] bytes = {(byte) 0xff, 0x00, 0x00, (byte) 0x80, (byte) 0xf0, (byte) 0xff, 0x78, 0x56, 0x34, 0x12, (byte) 0xfe, (byte) 0xff, (byte) 0xff, (byte) 0xff};
        StreamReader in = new StreamReader(new DataInputStream(new ByteArrayInputStream(bytes)));
        assertEquals(255, in.readShort());
        assertEquals(-32768, in.readShort());
        assertEquals(-16, in.readShort());
        assertEquals(0x12345678, in.readInt());
        assertEquals(-2, in.readInt());
    }
}
