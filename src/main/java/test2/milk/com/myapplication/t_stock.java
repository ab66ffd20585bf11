/*
 * Holds one stock item record and fills it from the week file's shared stream. read takes a
 * leading byte, the item string, new and old prices, the mnemonic string, six single-byte fields,
 * a byte, a customer number and a trailing byte, in that order. Any read failure goes to
 * front.BIG_ERROR and leaves the fields partly filled.
 */
package test2.milk.com.myapplication;

public class t_stock {
    private Weekfile Weekf;

    String itm;
    double newprice, oldprice;
    String mnem;
    byte flag, vat, bits,
            itmtype, subtype, spare;
    short read_custno;
    boolean cashitem = false;

    public t_stock(Weekfile Weekf) {
        this.Weekf = Weekf;
        itm = "";
        newprice = 0;
        oldprice = 0;
        mnem = "---";
        flag = 0;
        vat = 0;
        bits = 0;
        // Parsing "0" in base 16 gives zero, the same as the other byte defaults.
        itmtype = Byte.valueOf("0", 16).byteValue();
        subtype = 0;
        spare = 0;
        read_custno = 0;
        cashitem = false;
    }

    public void read() {
        try {
            Weekf.fstream.readByte();
            itm = Weekf.get_string((byte) 0);
            newprice = ByteSwapper.swap(Weekf.fstream.readDouble());
            oldprice = ByteSwapper.swap(Weekf.fstream.readDouble());
            mnem = Weekf.get_string((byte) 0);
            flag = Weekf.fstream.readByte();
            vat = Weekf.fstream.readByte();
            bits = Weekf.fstream.readByte();
            itmtype = Weekf.fstream.readByte();
            subtype = Weekf.fstream.readByte();
            spare = Weekf.fstream.readByte();
            // cashitem is only ever set here and never cleared, so it stays true once a record
            // with flag 'C' has been read.
            if (flag == 'C') cashitem = true;     //cash item
            Weekf.fstream.readByte();
            read_custno = ByteSwapper.swap(Weekf.fstream.readShort());

            Weekf.fstream.readByte();
        } catch (Exception e) {
            front.BIG_ERROR("Error reading T_stock");
        }
    }
}
