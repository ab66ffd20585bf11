package test2.milk.com.myapplication;

/**
 * Cancellation record: two 3-byte dates, then eight single bytes. The setters below rewrite single
 * bytes at offsets from index_to_data, so the field order in read() fixes those offsets.
 */
public class t_cancel_Data
{

    public t_day_week_year[] date;
    public boolean cancel_set;
    public byte oor_change;
    public byte spare3;
    public byte utfn;            // Unit to follow normal
    public byte Altord;          // order no in alt week
    public byte oor;             // out of routine
    public byte altwkno;        //alt week number
    public int index_to_data;
    int cancelSetByte;
    private Weekfile Weekf;

    public t_cancel_Data(Weekfile wf)
    {
        Weekf = wf;
        cancel_set = false;
        oor_change = 0;
        utfn = 0;
        Altord = 0;
        oor = 0;
        altwkno = 0;
        index_to_data = 0;
        date = new t_day_week_year[2];
        date[0] = new t_day_week_year();
        date[1] = new t_day_week_year();
    }

    public void read()
    {
        try
        {
            // The record's start offset is kept so set_oor_changed and set_oor can later rewrite
            // one byte in place.
            index_to_data = (int) Weekf.fstream.getFilePointer();
            for (int j = 0; j < 2; j++)
            {
                if (date[j] == null) date[j] = new t_day_week_year();
                date[j].day = Weekf.fstream.readByte();
                date[j].week = Weekf.fstream.readByte();
                date[j].year = Weekf.fstream.readByte();
            }//for
            cancelSetByte = Weekf.fstream.readByte();
            // Any nonzero byte counts as set.
            cancel_set = cancelSetByte != 0;

            oor_change = Weekf.fstream.readByte();           //out of routine but changed
            spare3 = Weekf.fstream.readByte();                   //read and written otherwise ignored
            utfn = Weekf.fstream.readByte();           //Unit to follow normal
            Altord = Weekf.fstream.readByte();         //order no in alt week
            oor = Weekf.fstream.readByte();            //out of routine
            altwkno = Weekf.fstream.readByte();        //alt week number
        }
        catch (Exception e)
        {
            front.BIG_ERROR("EXCEPT reading T_cancel_data");
        }
    }

    /**
     * Two dates of 3 bytes plus 8 single bytes: 6 + 8 = 14.
     */
    public static short sizeof()
    {
        final short DAY_WEEK_YEAR_SIZE = 3;
        return (short) ((DAY_WEEK_YEAR_SIZE * 2) + 8);
    }

    public void set_oor_changed(byte c)
    {
        try
        {
            // Offset 7 is the byte after the six date bytes (0-5) and the cancel byte (6), which
            // is oor_change.
            Weekf.fstream.seek(index_to_data + 7);
            Weekf.fstream.writeByte(c);
            oor_change = c;
        }
        catch (Exception e)
        {
            front.BIG_ERROR("EXCEPT SET OOR CHANGE");
        }
    }

    public void set_oor(byte c)
    {
        try
        {
            // Offset 11 counts from 0-5 dates, 6 cancel, 7 oor_change, 8 spare3, 9 utfn and 10
            // Altord, so it lands on oor.
            Weekf.fstream.seek(index_to_data + 11);
            Weekf.fstream.writeByte(c);
            oor = c;
        }
        catch (Exception e)
        {
            front.BIG_ERROR("EXCEPT SET OOR");
        }
    }

    /**
     * Nothing is written unless the record is cancelled or has an alt week number. The lead byte
     * is w + 50, and the rest follows the read order.
     */
    public void writeBstream(int w)
    {
        if (cancel_set || altwkno != 0)
        {
            Weekf.bstream.writeByte((byte) (w + 50));
            for (int i = 0; i < 2; i++)
            {
                Weekf.bstream.writeByte(date[i].day);
                Weekf.bstream.writeByte(date[i].week);
                Weekf.bstream.writeByte(date[i].year);
            }
            Weekf.bstream.writeByte((byte) 1); // cancel flag byte, always written as set
            Weekf.bstream.writeByte(oor_change);           //out of routine but changed
            Weekf.bstream.writeByte(spare3);                   //read and written otherwise ignored
            Weekf.bstream.writeByte(utfn);           //Unit to follow normal
            Weekf.bstream.writeByte(Altord);         //order no in alt week
            Weekf.bstream.writeByte(oor);            //out of routine
            Weekf.bstream.writeByte(altwkno);        //alt week number


        }
    }
}
