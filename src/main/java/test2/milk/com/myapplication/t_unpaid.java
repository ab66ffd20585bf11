/*
 * Reads one unpaid item entry from the week file's stream: a price, three quantities and a change
 * byte.
 */
package test2.milk.com.myapplication;

public class t_unpaid {
    private Weekfile Weekf;

    /**
     * These fields are static, so all instances share them, and each constructor call or read
     * overwrites them.
     */
    public static int itemno;
    public static byte change;
    public static long index_to_data;
    public static double price;

    public static boolean special;
    short[] quant = new short[7];

    public static boolean cash, cash_value;

    public t_unpaid(Weekfile Weekf) {
        this.Weekf = Weekf;
        itemno = 0;
        change = 0;
        cash = false;
        cash_value = false;
        special = false;
        price = 0;

        index_to_data = 0;
        for (int n = 0; n < 7; ++n)
            quant[n] = 0;
    }

    public static short sizeof() {
        return 18;
    }

    public void read(int item) {
        try {
            itemno = item;
            price = ByteSwapper.swap(Weekf.fstream.readDouble());
            // Only days 4 to 6 are filled here; quant[0..3] keep the zero set by the constructor.
            for (int j = 4; j < 7; ++j)
                quant[j] = ByteSwapper.swap(Weekf.fstream.readShort());
            change = Weekf.fstream.readByte();
        } catch (Exception e) {
            front.BIG_ERROR("Error reading t_unpaid");
        }
    }
}
