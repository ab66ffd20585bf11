/*
 * Holds one date as three bytes, day, week and year, which other records read and write field by
 * field.
 */
package test2.milk.com.myapplication;

public class t_day_week_year
{
    public byte day;
    public byte week;
    public byte year;

    public t_day_week_year()
    {
        day = 0;
        week = 0;
        year = 0;
    }

    public void setvalues(byte d, byte w, byte y)
    {
        day = d;
        week = w;
        year = y;
    }
}
