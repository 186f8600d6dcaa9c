/*
 * Reads values from a DataInputStream in little-endian order by assembling single bytes, since the
 * stream's own readShort and readInt are big-endian.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class StreamReader
{

    public StreamReader(DataInputStream input)
    {
        r = input;
    }

    public final byte readByte()
        throws IOException
    {
        return r.readByte();
    }

    // Little-endian 16-bit value
    public final short readShort()
        throws IOException
    {
        // Only the low byte is masked, and the cast trims the high byte's sign extension; bytes
        // 0x34, 0x12 give 0x1234.
        return (short)(r.readByte() & 0xff | r.readByte() << 8);
    }

    // Little-endian 32-bit value
    public final int readInt()
        throws IOException
    {
        byte first = r.readByte();
        byte second = r.readByte();
        byte third = r.readByte();
        byte fourth = r.readByte();
        // Bytes 01 00 00 00 give 1.
        return (fourth & 0xff) << 24 | (third & 0xff) << 16 | (second & 0xff) << 8 | first & 0xff;
    }

    public final void close()
        throws IOException
    {
        r.close();
    }

    public final long skip(long count)
        throws IOException
    {
        // Returns the number of bytes actually skipped, which may be fewer than count.
        return r.skip(count);
    }

    private DataInputStream r;
}
