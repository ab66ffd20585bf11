/*
 * Holds up to 80 delivery items for the week and works over the first n_items of them. It totals
 * the week's charge and marks one day's deliveries as cancelled. Stock details are looked up in
 * Weekf.stock at itemno minus one, so item numbers start at one.
 */
package test2.milk.com.myapplication;

public class t_week_data {
    private Weekfile Weekf;
    private int n_items;
    public t_items[] items;

    public t_week_data(Weekfile Weekf) {
        this.Weekf = Weekf;
        n_items = 0;
        items = new t_items[80];
    }

    public int getN_items() {
        return n_items;
    }

    public void setN_items(int n_items) {
        this.n_items = n_items;
    }

    public t_items getItem(int n) {
        return items[n];
    }

    public double getThisWeeksTotal() {
        double subtotal = 0;

        for (int n = 0; n < getN_items(); ++n) {
            if (items[n] != null) {
                // A cash item adds its price, or price times actual price when a special price
                // applies. Any other item adds delivered count times actual price, so 3 delivered
                // at 0.80 adds 2.40.
                if (items[n].isCash_Item()) {
                    double special = items[n].getActualPrice();
                    if (items[n].gotSpecialPrice)
                        subtotal += items[n].price * special;
                    else
                        subtotal += items[n].price;
                } else {
                    subtotal += (items[n].get_number_Delivered() * items[n].getActualPrice());
                }
            }
        }

        return subtotal;
    }

    public void cancel_day(int ft, int ddd) {
        if (ddd >= 0 && ddd <= 7) {

            for (int n = 0; n < getN_items(); ++n) {
                int itemno = items[n].itemno;

                if (Weekf.stock[itemno - 1].flag != 'C' && items[n].quant[ddd] > 0) {
                    // Items that already have a file position go through putQuant. Items without
                    // one use setQuant and setchangedNoWrite instead.
                    if (items[n].index_to_data != 0)
                        items[n].putQuant(constants.cancelled(), ddd);
                    else {
                        items[n].setQuant(constants.cancelled(), ddd);
                        items[n].setchangedNoWrite(ddd);
                    }
                }
            }
        }
    }

    public void cancel_day2(int ft, int ddd) {
        if (ddd >= 0 && ddd <= 7) {

            for (int n = 0; n < getN_items(); ++n) {
                int itemno = items[n].itemno;

                if (Weekf.stock[itemno - 1].flag != 'C' && items[n].quant[ddd] > 0) {
                    // Only the in-memory quantity changes here; nothing is written or flagged as
                    // changed.
                    items[n].quant[ddd] = constants.cancelled();
                }
            }
        }
    }
}
