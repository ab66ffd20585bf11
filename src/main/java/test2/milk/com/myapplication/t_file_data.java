/*
 * Implements an in-memory byte buffer with one cursor, p, and gives it read, write, seek and skip
 * calls shaped like a random-access file. The buffer and the cursor are static, so every instance
 * and every static call works on the same array. Constructing a new instance replaces that array
 * with 10000 zeroed bytes and resets p to 0. Multi-byte values go through ByteBuffer, which uses
 * big-endian order. Reading or writing past the end of the array throws an index exception.
 */
package test2.milk.com.myapplication;

import java.nio.ByteBuffer;

public class t_file_data
{
    static public byte[] file_data;
    static public int p = 0;

    public t_file_data()
    {
        file_data = new byte[10000];
        p = 0;
    }

    public int length()
    {
        return file_data.length;
    }

    public byte readByte()
    {
        byte b = file_data[p];
        p += 1;
        return b;
    }

    public short readShort()
    {
        short b = ByteBuffer.wrap(file_data, p, 2).getShort();
        p += 2;
        return b;
    }

    public void writeShort(short i)
    {
        ByteBuffer.wrap(file_data, p, 2).putShort(i);
        p += 2;
    }

    /**
     * Writes the short high byte first. For 0x1234 it stores 0x12 and then 0x34, the same bytes
     * writeShort produces.
     */
    public void writeInvNo(short inv)
    {
        file_data[p] = (byte) ((inv >> 8) & 0xFF);  // most significant

        file_data[p + 1] = (byte) (inv & 0xFF);   // least significant

        p += 2;
    }

    static public int readInt()
    {
        int b = ByteBuffer.wrap(file_data, p, 4).getInt();
        p += 4;
        return b;
    }

    static public void writeInt(int i)
    {
        ByteBuffer.wrap(file_data, p, 4).putInt(i);
        p += 4;
    }

    static public double readDouble()
    {
        double b = ByteBuffer.wrap(file_data, p, 8).getDouble();
        p += 8;
        return b;
    }

    public void writeDouble(double s)
    {
        ByteBuffer.wrap(file_data, p, 8).putDouble(s);
        p += 8;
    }

    public void skipBytes(int size)
    {
        p += size;
    }

    static public void seek(long ptr)
    {
        p = (int) ptr;
    }

    static public void writeByte(byte b)
    {
        if (b == -56)
        {
            int x = 0;
            int i = x + 1;
        }

        file_data[p] = b;
        p++;
    }

    /**
     * Writes the type byte, then a length byte equal to the count plus one, then the count byte
     * and the string bytes. A lone space is written as length 1 and count 0, and a null or empty
     * string writes nothing. getBytes uses the platform default charset. A count above 127 becomes
     * a negative byte when cast.
     */
    public void writeString(byte type, String ss)
    {
        if (ss != null && ss.length() > 0)
        {
            byte bb[] = ss.getBytes();
            if (bb.length == 1 && bb[0] == 32)
            {
                t_file_data.writeByte(type);
                t_file_data.writeByte((byte) 1);
                t_file_data.writeByte((byte) 0);
            }
            else
            {
                if (bb.length > 0)
                {
                    t_file_data.writeByte(type);
                    t_file_data.writeByte((byte) (bb.length + 1));
                    t_file_data.writeByte((byte) bb.length);
                    for (int n = 0; n < bb.length; n++)
                    {
                        t_file_data.writeByte(bb[n]);
                    }
                }
            }
        }
    }

    /**
     * With len 0 the length comes from the byte at p. A length of 0 or 1 skips two bytes and gives
     * an empty string. Otherwise p moves to the count byte. A count from 1 to len-1 selects that
     * many bytes after it; any other count reads len bytes starting at the count byte itself. In
     * both cases p ends len bytes past the count byte. For example, len 4 with count 3 reads 3
     * bytes, and p ends just after them.
     */
    static public String get_string_fast(byte len)
    {
        String strFieldVal;

        if (len == 0)
            len = file_data[p];

        if (len <= 1)
        {
            p += 2;
            strFieldVal = "";
        }
        else
        {
            p++;
            if (file_data[p] <= (len - 1) && file_data[p] > 0)     // count byte
            {
                strFieldVal = new String(file_data, p + 1, file_data[p]);
                p += len;
            }
            else
            {                                                                    // no count byte
                strFieldVal = new String(file_data, p, len);
                p += len;
            }
        }
        return strFieldVal;
    }

    /**
     * Replaces file_data with a copy whose size changes by delta, and moves the bytes from start
     * onward to start+delta. A positive delta leaves delta zero bytes at start; for example, start
     * 10 with delta 3 moves byte 10 to 13. A negative delta drops the bytes just before start. p
     * is left unchanged.
     */
    public void make_file_gap(int start, int delta)
    {
        byte[] array = new byte[file_data.length + delta];
        System.arraycopy(file_data, 0, array, 0, start);
        System.arraycopy(file_data, start, array, start + delta, file_data.length - start);
        file_data = new byte[array.length];
        System.arraycopy(array, 0, file_data, 0, array.length);
    }
}
