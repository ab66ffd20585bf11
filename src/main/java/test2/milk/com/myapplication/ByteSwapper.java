package test2.milk.com.myapplication;

/**
 * Reverses the byte order of a value: the week file keeps most of its numbers little-endian,
 * and RandomAccessFile reads and writes big-endian.
 */
public class ByteSwapper
{
	public static short swap(short value)
	{
		return Short.reverseBytes(value);
	}

	public static int swap(int value)
	{
		return Integer.reverseBytes(value);
	}

	public static double swap(double value)
	{
		return Double.longBitsToDouble(Long.reverseBytes(Double.doubleToRawLongBits(value)));
	}
}
