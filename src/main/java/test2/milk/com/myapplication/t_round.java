/*
 * Keeps round-wide settings in static fields, so every instance shares them. Constructing an
 * instance resets most of them, and Token_item defaults to 501. readdata() reads the header from
 * the week file stream in a fixed order: two strings, the start day, skipped blocks, an id string,
 * the system type byte and the token item. It also sets GlobalData.max_valid to 251 or 36999 along
 * the way. The remaining methods each test one bit of a del_charge entry.
 */
package test2.milk.com.myapplication;

public class t_round
{
    public static String dairy[];
    public static String mrsid;
    public static short Debt_Item;
    public static short Token_item;
    public static byte sys_type_byte;
    public static byte start_day;
    public static byte lines_per_page;
    public static byte del_list_type;
    public static short numberof;
    public static short[] ends_at;
    public static String[] name;
    public static byte label_horz;
    public static byte label_vert;
    public static byte del_list_width;
    public static short invoicenum;
    public static byte[] del_charge;
    public static byte del_space_mm;
    public static double[] vat_rate;
    private Weekfile Weekf;

    public t_round(Weekfile wf)
    {
        Weekf = wf;
        dairy = new String[2];
        mrsid = "";
        start_day = 0;
        lines_per_page = 0;
        del_list_type = 0;
        numberof = 0;
        ends_at = new short[30];
        name = new String[30];
        vat_rate = new double[3];
        label_horz = 0;
        label_vert = 0;
        del_list_width = 0;
        invoicenum = 0;
        del_charge = new byte[26];
        del_space_mm = 0;
        Debt_Item = 0;
        Token_item = 501;
    }

    public void readdata()
    {
        try
        {
            dairy[0] = Weekf.get_string((byte) 0);
            dairy[1] = Weekf.get_string((byte) 0);
            start_day = Weekf.fstream.readByte();
            // The 64-byte and 662-byte skips step over header regions this class does not read.
            // They must match the file layout exactly, or every later field is read from the wrong
            // bytes.
            Weekf.fstream.skipBytes(64);
            mrsid = Weekf.get_string((byte) 0).trim();
            Weekf.fstream.skipBytes(662);
            sys_type_byte = Weekf.fstream.readByte();
            // system type bits 1 or 3 limit the valid quantity range
            if (Weekf.checkbit(sys_type_byte, 1) || Weekf.checkbit(sys_type_byte, 3))
            {
                GlobalData.max_valid = 251;
            }
            else
            {
                GlobalData.max_valid = 36999;
            }

            Weekf.fstream.skipBytes(4);
            // The token item is read after 4 more bytes are skipped, and the short is byte-swapped
            // before it is stored.
            Token_item = ByteSwapper.swap(Weekf.fstream.readShort());
        }
        catch (Exception e)
        {
            front.BIG_ERROR("Error reading T_round");
        }
    }

    public boolean DisplayRunTotals()
    {
        return Weekf.checkbit(del_charge[7], 0);
    }


    public boolean noPricesOnInvoices()
    {
        return Weekf.checkbit(del_charge[9], 0);
    }

    public boolean dontShowCash()
    {
        return Weekf.checkbit(del_charge[5], 6);
    }

}
