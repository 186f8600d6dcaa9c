/*
 * Checks Md5Hasher.digest against known MD5 values, including inputs of 56 and 80 characters where
 * the padding of one 0x80 byte plus an 8-byte length no longer fits in one 64-byte block: 56 + 9 =
 * 65 bytes needs two blocks.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 8: the lowercase hex MD5 of a string. */
public class Md5HasherTest {
    @Test
    public void digestIsTheLowercaseHexMd5OfTheString() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", new Md5Hasher().digest("abc"));
    }

    @Test
    public void paddingSpillsIntoASecondBlockFrom56Characters() {
        Md5Hasher md5 = new Md5Hasher();
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", md5.digest(""));
        String text = "12345678901234567890123456789012345678901234567890123456";
        assertEquals(56, text.length());
        assertEquals("49f193adce178490e34d1b3a4ec0064c", md5.digest(text));
        assertEquals("57edf4a22be3c955ac49da2e2107b67a", md5.digest("12345678901234567890123456789012345678901234567890123456789012345678901234567890"));
    }
}
