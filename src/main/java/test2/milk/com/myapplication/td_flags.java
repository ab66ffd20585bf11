/*
 * Holds a customer's five-byte d-flag record and keeps index_to_dflags, the position of its first
 * payload byte. setStandingOrderChanged and setPayday use that position to rewrite the bytes at
 * offsets 0 and 1 in place. writeBstream emits the record, led by id byte 9, to the buffered
 * stream.
 */
package test2.milk.com.myapplication;

import java.util.Calendar;

public class td_flags {
    private Weekfile Weekf;

    byte standing_order_changed, payday, oddbits;
    char _collect;
    byte tokens;
    byte[] bb;
    long index_to_dflags;

    public td_flags(Weekfile Weekf) {
        this.Weekf = Weekf;
        standing_order_changed = 0;
        payday = 0;
        oddbits = 0;
        _collect = ' ';
        tokens = 0;
        bb = new byte[5];
        index_to_dflags = 0;
    }

    public void read() {
        try {
            index_to_dflags = Weekf.fstream.getFilePointer();
            standing_order_changed = Weekf.fstream.readByte();
            payday = Weekf.fstream.readByte();
            oddbits = Weekf.fstream.readByte();
            _collect = (char) Weekf.fstream.readByte();
            tokens = Weekf.fstream.readByte();
            // An out-of-range _collect becomes '1', and bit 1 (value 2) of oddbits is cleared on
            // every load.
            if ((_collect < '1') | ('6' < _collect)) _collect = '1';
            if ((oddbits & 2) != 0) oddbits &= ~2;
        } catch (java.io.IOException e) {
            front.BIG_ERROR("Error reading dflags");
        }
    }

    public void setPayday()
    {
        // Calendar_utils turns today's date into a day-week-year value, and only its day part is
        // kept and written at offset 1. Calendar months count from zero.
        Calendar date = Calendar.getInstance();
        int[] date2 = new int[3];
        date2[0] = date.get(Calendar.YEAR);
        date2[1] = date.get(Calendar.MONTH);
        date2[2] = date.get(Calendar.DAY_OF_MONTH);
        t_day_week_year ywd_date = Calendar_utils.date_to_day_week_year(date2);
        payday = ywd_date.day;
        try {
            Weekf.fstream.seek(index_to_dflags + 1);
            Weekf.fstream.writeByte(payday);
        } catch (java.io.IOException e) {
            front.BIG_ERROR("EXCEPT SETPAYDAY");
        }
    }

    public byte getPayday() {
        return payday;
    }

    public void setStandingOrderChanged() {
        try {
            // The fixed value 2 is set at offset 0, both in memory and in the file.
            standing_order_changed = 2;
            Weekf.fstream.seek(index_to_dflags);
            Weekf.fstream.writeByte(2);
        } catch (java.io.IOException e) {
            front.BIG_ERROR("EXCEPT SETPAYDAY");
        }
    }

    public void writeBstream() {
        Weekf.bstream.writeByte((byte) 9);
        Weekf.bstream.writeByte(standing_order_changed);
        Weekf.bstream.writeByte(payday);
        Weekf.bstream.writeByte(oddbits);
        Weekf.bstream.writeByte((byte) _collect);
        Weekf.bstream.writeByte(tokens);
    }
}
