/*
 * Fixed short codes above any valid quantity mark special states; maxvalid() is one below
 * not_this_week(), that is 32751.
 */
package test2.milk.com.myapplication;

public class constants {
    public  static  short this_week() {return 32753; }
    public  static  short	not_this_week() { return 32752; }
    public  static  short maxvalid() {return 32752 - 1; }
    public  static  short	uncertain() {return 32754; }
    public  static  short	cancelled() {return 32755; }

    public final static short
            cycle_item() {return 1001; }
}
