/*
 * Reads one special price entry, an item number and a value. It applies the entry to every
 * matching item in the customer's weeks 0 to 4 by setting specialprice and gotSpecialPrice, which
 * t_items consults in getActualPrice and display.
 */
package test2.milk.com.myapplication;

public class t_special
{
    short item;
    double value;
    private Weekfile Weekf;

    public t_special(Weekfile wf)
    {
        Weekf = wf;
        item = 0;
        value = 0;
    }

    public void read()
    {
        try
        {
            item = Weekf.fstream.readShort();
            value = Weekf.fstream.readDouble();
            for (int i = 0; i < 5; i++)
            {
                // Null weeks are skipped, and only the first getN_items() entries of each week are
                // compared.
                if (Weekf.customer.week[i] != null)
                {
                    for (int k = 0; k < Weekf.customer.week[i].getN_items(); k++)
                    {
                        if (item == Weekf.customer.week[i].items[k].itemno)
                        {
                            Weekf.customer.week[i].items[k].specialprice = value;
                            Weekf.customer.week[i].items[k].gotSpecialPrice = true;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            front.BIG_ERROR("Error reading T_special");
        }
    }
}
