/*
 * Represents one order line for a customer week: an item number, seven per-day quantities, a
 * change bitmask and pricing. read() parses the line from the week file stream and records
 * index_to_data, the file offset where the quantities start. putQuant, ChangeItem, setchanged and
 * putReal use that offset to patch fields in place, and AddItem_toCust writes a whole new line and
 * sets it. Items whose stock entry has flag 'C' are cash items: they store a price and three
 * quantities in the space of seven quantities. writeBstream copies the line to the output stream
 * in the same layout read() consumes.
 */
package test2.milk.com.myapplication;

import java.io.IOException;
import java.text.DecimalFormat;

public class t_items implements Cloneable
{
    short itemno;
    short[] quant;
    byte change;
    boolean cashItem;
    boolean gotSpecialPrice;
    short cash_day;
    double price;
    double specialprice;
    long index_to_data;
    boolean valid_item;
    DecimalFormat twoPlaces = new DecimalFormat("0.00");
    DecimalFormat threePlaces = new DecimalFormat("0.000");
    private Weekfile Weekf;

    public t_items(Weekfile wf)
    {
        Weekf = wf;
        itemno = 0;
        quant = new short[7];
        change = 0;
        cashItem = false;
        gotSpecialPrice = false;
        cash_day = 0;
        price = 0;
        specialprice = 0;
        index_to_data = 0;
        valid_item = false;
        twoPlaces = new DecimalFormat("0.00");
        threePlaces = new DecimalFormat("0.000");
    }

    /**
     * Gives 18 bytes: seven two-byte quantities, a two-byte item number and two single bytes. This
     * matches the leading byte, item number, quantities and change byte that AddItem_toCust
     * writes.
     */
    static public short sizeof()
    {
        short quanSize = 14;
        return (short) (quanSize + 2 + 1 + 1);
    }

    /**
     * Copies every field into a new item on the same week file. With bin 0, the copy's
     * index_to_data is cleared, so the copy is not tied to a file position. The quantity array is
     * copied, but the DecimalFormat objects are shared with the original.
     */
    public t_items clone(int bin)
    {
        t_items Order = new t_items(Weekf);
        Order.itemno = itemno;
        System.arraycopy(quant, 0, Order.quant, 0, 7);
        Order.change = change;
        Order.cashItem = cashItem;
        Order.gotSpecialPrice = gotSpecialPrice;
        Order.cash_day = cash_day;
        Order.price = price;
        Order.specialprice = specialprice;
        if (bin == 0)
            Order.index_to_data = 0;
        else
            Order.index_to_data = index_to_data;
        Order.valid_item = valid_item;
        Order.twoPlaces = twoPlaces;
        Order.threePlaces = threePlaces;
        return Order;

    }

    /**
     * The caller has already read the item number. Item 0 and the cycle item are marked invalid,
     * but their seven quantities are still read. Items 1 to Stock_Max record the offset first. A
     * cash item's layout is an 8-byte double plus three shorts, 14 bytes in all, the same as seven
     * shorts, so every branch consumes the same length before the change byte.
     */
    public void read(short readItemno)
    {
        try
        {
            this.itemno = readItemno;
            specialprice = 0;
            gotSpecialPrice = false;

            if (itemno == 0 || itemno == constants.cycle_item())
            {
                valid_item = false;
                for (int j = 0; j < 7; j++)
                {
                    quant[j] = Weekf.fstream.readShort();
                }
            }
            else if (itemno > 0 && itemno <= Weekf.Stock_Max())
            {
                valid_item = true;
                index_to_data = Weekf.fstream.getFilePointer();
                if (Weekf.stock[readItemno - 1] != null && Weekf.stock[readItemno - 1].flag == 'C')
                {
                    cashItem = true;
                    price = Weekf.fstream.readDouble();
                    quant[4] = Weekf.fstream.readShort();
                    quant[5] = Weekf.fstream.readShort();
                    quant[6] = Weekf.fstream.readShort();
                    // The third cash quantity doubles as the day on which display() shows the
                    // price.
                    cash_day = quant[6];
                }
                else
                {
                    for (int j = 0; j < 7; j++)
                    {
                        quant[j] = Weekf.fstream.readShort();
                    }
                    // A non-cash item's price comes from its stock entry's newprice. A missing
                    // stock entry leaves the earlier price in place.
                    if (Weekf.stock[readItemno - 1] != null) price = Weekf.stock[readItemno - 1].newprice;
                    cashItem = false;
                }
            }
            else
            {
                // Out-of-range item numbers are marked invalid; their seven quantities are read
                // so the stream stays aligned.
                valid_item = false;
                for (int j = 0; j < 7; j++)
                {
                    quant[j] = Weekf.fstream.readShort();
                }
            }
            change = Weekf.fstream.readByte();
        }
        catch (Exception e)
        {
            front.BIG_ERROR("EXCEPT reading t_item" + readItemno);
        }

    }

    /**
     * Quantities at or below constants.maxvalid() count as real amounts. display() checks for the
     * code values only after this range test has failed.
     */
    public boolean good_quant(int i)
    {
        if (quant[i] <= constants.maxvalid()) return true;
        else                                return false;
    }

    public short getQuant(int day)
    {
        return quant[day];
    }

    public void setQuant(short quantity, int day)
    {
        quant[day] = quantity;
    }

    public void setAllChanged()
    {
        change = (byte) 255;
    }

    public boolean isCash_Item()
    {
        return cashItem;
    }

    public boolean isValid_Item()
    {
        return (valid_item);
    }

    /**
     * Returns true only when the value actually changes. An offset below Start_of_data reports an
     * error and changes nothing. A new value updates memory, writes the short at index_to_data +
     * 2*day when the offset is nonzero, and sets that day's change bit. For example, day 3 is
     * written at offset+6.
     */
    public boolean putQuant(short newQuant, int deltaDay)
    {
        boolean changed = false;

        if (index_to_data < Weekf.Start_of_data)
        {
            front.BIG_ERROR("INDEX IN PUTQUANT");
            changed = false;
        }
        else
        {
            try
            {
                if (quant[deltaDay] == newQuant) changed = false;
                else
                {
                    quant[deltaDay] = newQuant;
                    if (index_to_data != 0)
                    {
                        Weekf.fstream.seek(index_to_data + (deltaDay * 2));
                        Weekf.fstream.writeShort(newQuant);
                    }
                    setchanged(deltaDay);
                    changed = true;
                }
            }
            catch (IOException except)
            {
                front.BIG_ERROR("Error wrinting quant");
            }
        }
        return changed;
    }

    /**
     * Overwrites the item number stored two bytes before the quantities. Then it sets every change
     * bit, writes the change byte at offset+14, and loads the new item's price from the stock
     * table.
     */
    public void ChangeItem(short Wkno)
    {
        try
        {
            Weekf.fstream.seek(index_to_data - 2);
            Weekf.fstream.writeShort(Wkno);
            setAllChanged();
            Weekf.fstream.seek(index_to_data + 14);
            change = (byte) 255;
            itemno = Wkno;
            Weekf.fstream.writeByte(change);
            if (Wkno >= 0) price = Weekf.stock[itemno - 1].newprice;
        }
        catch (Exception e)
        {
            front.BIG_ERROR("EXCEPT in ChangeItem");
        }
    }

    /**
     * offset is where the quantities will start. The week byte goes one byte before it, at the
     * old position.
     */
    public void AddItem_toCust(int week, int offset)
    {
        if (offset < Weekf.Start_of_data)
        {
            front.BIG_ERROR("OFFSET IN ADDITEM TO CUST");
        }
        else
        {
            try
            {
                int ended_an_order = 0; // set when the item is appended at the end of the file

                index_to_data = offset;
                // This test runs before anything is written. An offset equal to the file length
                // means the line is appended, so a trailing 0xFF byte is written after it. The
                // byte at offset-1 is overwritten by the week byte.
                if (index_to_data == Weekf.fstream.length()) ended_an_order = 1;
                Weekf.fstream.seek(offset - 1);
                // The week index is stored plus 0x23, and the item number follows it.
                // index_to_data is then reset to the position just past the item number, where
                // ChangeItem and putQuant expect it.
                Weekf.fstream.writeByte((byte) (week + 0x23));
                Weekf.fstream.writeShort(itemno);
                index_to_data = Weekf.fstream.getFilePointer();
                for (int j = 0; j < 7; j++)
                    Weekf.fstream.writeShort(quant[j]);
                change = (byte) 255;
                Weekf.fstream.writeByte(change);

                if (ended_an_order == 1) Weekf.fstream.writeByte((byte) 0xFF);

                // The cycle item skips the stock lookup; any other item takes its price from
                // stock[itemno-1].
                if (itemno != constants.cycle_item()) price = Weekf.stock[itemno - 1].newprice;
            }
            catch (Exception e)
            {
                front.BIG_ERROR("EXCEPT in AddItem_toCust");
            }
        }
    }

    /**
     * A cash item shows only on cash_day: price with three decimals and a "k" when gotSpecialPrice
     * is set, otherwise two decimals. Other days show "-". The cycle item shows labels on days 0
     * and 2. For other items, 0 shows "-", valid amounts show as numbers and code values map to
     * short words. Any other value returns null.
     */
    public String display(int day)
    {
        String returnString = null;

        if (cashItem)
        {
            if (day == cash_day)
                if (gotSpecialPrice)
                    returnString = threePlaces.format(price).trim() + "k";
                else
                    returnString = twoPlaces.format(price).trim();
            else                 returnString = "-";
        }
        else if (itemno == constants.cycle_item() && day == 0)    returnString = "Cycl";
        else if (itemno == constants.cycle_item() && day == 2)    returnString = "ToGo";
        else if (quant[day] == 0)                                 returnString = "-";
        else if (quant[day] <= constants.maxvalid())              returnString = String.valueOf(quant[day]);
        else if (quant[day] == constants.not_this_week())         returnString = "ntw";
        else if (quant[day] == constants.this_week())             returnString = "thw";
        else if (quant[day] == constants.uncertain())             returnString = "??";
        else if (quant[day] == constants.cancelled())             returnString = "Can";

        return returnString;
    }

    public String delivery_line(int day, t_stock stock[])
    {
        // Item numbers above 500, or with no stock entry, give "Bad Item !!". Otherwise the line
        // is the day's display text followed by the stock entry's itm text, separated by tabs.
        if (itemno > 500 || stock[itemno - 1] == null) return "Bad Item !!";
        return ("\t" + display(day) + "\t\t" + stock[itemno - 1].itm);
    }

    public double getActualPrice()
    {
        return (gotSpecialPrice) ? specialprice : price;
    }

    /**
     * Adds up the seven days but counts only quantities in the valid range, so code values are
     * skipped. For example, 2, 0, a code and 1 give 3.
     */
    public int get_number_Delivered()
    {
        int tot = 0;

        for (int day = 0; day < 7; day++)
        {
            if (good_quant(day)) tot += quant[day];
        }
        return tot;
    }

    /**
     * Each of bits 0 to 6 marks one day. This ORs in the day's bit and writes the byte at
     * index_to_data+14, where the change byte sits. For example, change 0x01 with day 2 gives
     * 0x05.
     */
    public void setchanged(int bitnumber)
    {
        int bits = change & 0xFF;
        bits = bits | (1 << bitnumber);
        change = (byte) (bits & 0xFF);
        Weekf.write_byte(index_to_data + 14, change);
    }

    /**
     * Sets the bit as setchanged does, but the file keeps its old change byte until something
     * writes it.
     */
    public void setchangedNoWrite(int bitnumber)
    {
        int bits = change & 0xFF;
        bits = bits | (1 << bitnumber);
        change = (byte) (bits & 0xFF);
    }

    /**
     * Uses XOR, so it flips the bit: 0x05 with bit 2 gives 0x01, but 0x01 with bit 2 gives 0x05.
     */
    public void resetchanged(int bitnumber)
    {
        int bits = change & 0xFF;
        bits = bits ^ (1 << bitnumber);
        change = (byte) (bits & 0xFF);
        Weekf.write_byte(index_to_data + 14, change);
    }

    public boolean changed(int bitnumber)
    {
        // The byte is sign-extended when promoted to int, so bit 7 still tests true for a byte
        // such as 0xFF.
        return ((change & (1 << bitnumber)) > 0);
    }

    /**
     * Writes the double at index_to_data, the position where read() takes a cash item's price.
     */
    public void putReal(double C)
    {
        try
        {
            Weekf.fstream.seek(index_to_data);
            Weekf.fstream.writeDouble(C);
        }
        catch (IOException e)
        {
            front.BIG_ERROR("Fail to Write Double");
        }
    }

    /**
     * Uses the parameter rather than the field. Three bytes before the quantities is where the
     * line's leading byte sits, and the call passes -sizeof() to Weekfile.make_gap.
     */
    public void Delete_Item(long index_to_data)
    {
        Weekf.make_gap((int) index_to_data - 3, -sizeof());
    }

    /**
     * Writes the index plus 0x23 and the item number. Then it writes either the cash layout or
     * seven quantities, followed by the change byte, mirroring what read() consumes.
     */
    public void writeBstream(int i)
    {
        Weekf.bstream.writeByte((byte) (i + 0x23));

        Weekf.bstream.writeShort(itemno);

        if (isCash_Item())
        {
            Weekf.bstream.writeDouble(price);

            Weekf.bstream.writeShort(quant[4]);
            Weekf.bstream.writeShort(quant[5]);
            Weekf.bstream.writeShort(quant[6]);
        }
        else
        {
            for (int j = 0; j < 7; j++)
                Weekf.bstream.writeShort(quant[j]);
        }
        Weekf.bstream.writeByte(change);
    }
}
