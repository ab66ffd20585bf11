/*
 * Holds a debt record made of a weeks-to-go count, a double value and a rate. read() takes them
 * from the week file stream in that order, and writeBstream() copies them to the output stream.
 */
package test2.milk.com.myapplication;

public class t_debt
{
    byte weekstogo;
    double value;
    byte rate;
    private Weekfile Weekf;

    public t_debt(Weekfile wf)
    {
        Weekf = wf;
        weekstogo = 0;
        value = 0;
        rate = 0;
    }

    public void read()
    {
        try
        {
            weekstogo = Weekf.fstream.readByte();
            value = Weekf.fstream.readDouble();
            rate = Weekf.fstream.readByte();
        }
        catch (Exception e)
        {
            front.BIG_ERROR("Error reading T_day_week_year");
        }
    }

    public void writeBstream()
    {
        // A zero value writes nothing, so zero debts leave no trace in the output. Otherwise a
        // leading byte comes first, then the fields in the order read() consumes them.
        if (value != 0)
        {
            Weekf.bstream.writeByte((byte) -59);
            Weekf.bstream.writeByte(weekstogo);
            Weekf.bstream.writeDouble(value);
            Weekf.bstream.writeByte(rate);
        }
    }
}
