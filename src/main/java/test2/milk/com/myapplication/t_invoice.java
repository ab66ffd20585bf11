/*
 * Holds one invoice record: a two-byte number, a value, a VAT amount, a type, a week count and two
 * dates. read() pulls these fields from the week file stream in that order. writeBstream() writes
 * the same layout to the output stream, after a leading byte.
 */
package test2.milk.com.myapplication;

public class t_invoice
{
    short no;
    double value;
    double vat;
    byte inv_type;
    byte no_of_weeks;
    t_day_week_year[] date;
    private Weekfile Weekf;

    public t_invoice(Weekfile wf)
    {
        Weekf = wf;
        no = 0;
        value = 0;
        vat = 0;
        inv_type = 0;
        no_of_weeks = 0;
        date = new t_day_week_year[2];
        date[0] = new t_day_week_year();
        date[1] = new t_day_week_year();
    }

    public void read()
    {
        try
        {
            byte b1 = Weekf.fstream.readByte();
            byte b2 = Weekf.fstream.readByte();
            // Builds the number high byte first. b2 is masked so that a negative low byte still
            // adds 0 to 255. For example, the bytes 0x01 and 0xC8 give 256 + 200 = 456.
            no = (short) ((b1 << 8) + (b2 & 0xFF));

            double d = Weekf.fstream.readDouble();
            // Each double passes through ByteSwapper.swap after it is read, and writeBstream
            // applies the same swap before writing it out.
            value = ByteSwapper.swap(d);

            d = Weekf.fstream.readDouble();
            vat = ByteSwapper.swap(d);

            inv_type = Weekf.fstream.readByte();
            no_of_weeks = Weekf.fstream.readByte();
            for (int j = 0; j < 2; j++)
            {
                if (date[j] == null) date[j] = new t_day_week_year();
                date[j].day = Weekf.fstream.readByte();
                date[j].week = Weekf.fstream.readByte();
                date[j].year = Weekf.fstream.readByte();
            }
        }
        catch (Exception e)
        {
            front.BIG_ERROR("Error reading T_invoice");
        }
    }

    public void writeBstream()
    {
        Weekf.bstream.writeByte((byte) -62);
        Weekf.bstream.writeInvNo(no);

        Weekf.bstream.writeDouble(ByteSwapper.swap(value));
        Weekf.bstream.writeDouble(ByteSwapper.swap(vat));

        Weekf.bstream.writeByte(inv_type);
        Weekf.bstream.writeByte(no_of_weeks);
        for (int j = 0; j < 2; j++)
        {
            Weekf.bstream.writeByte(date[j].day);
            Weekf.bstream.writeByte(date[j].week);
            Weekf.bstream.writeByte(date[j].year);
        }
    }
}
