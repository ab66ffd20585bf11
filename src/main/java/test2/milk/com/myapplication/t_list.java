/*
 * Holds up to 1000 integer pairs, with no_entries counting the pairs in use.
 */
package test2.milk.com.myapplication;

public class t_list
{
    int no_entries;
    int[][] data;

    public t_list()
    {
        no_entries = 0;
        data = new int[1000][2];
    }
}
