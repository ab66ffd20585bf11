/*
 * Holds the bfwd and paid amounts and an index_to_paid offset. writeBstream outputs a leading
 * byte, then bfwd and paid as doubles.
 */
package test2.milk.com.myapplication;

public class t_money
{
    double bfwd;
    double paid;
    long index_to_paid;
    private Weekfile Weekf;

    public t_money(Weekfile wf)
    {
        Weekf = wf;
        bfwd = 0;
        paid = 0;
        index_to_paid = 0;
    }

    public void writeBstream()
    {
        Weekf.bstream.writeByte((byte) 4);
        Weekf.bstream.writeDouble(bfwd);
        Weekf.bstream.writeDouble(paid);
    }
}
