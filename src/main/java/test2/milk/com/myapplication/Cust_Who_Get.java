/*
 * Lists the customers who get a chosen stock item on today's day. The item number comes from the
 * "item" extra as a 1-based stock number. A background task first gathers that item and any other
 * stock items with the same mnemonic. It then reads each customer from Cust_Min to Cust_Max and
 * appends the customer's name and matching week[1] item lines to the static ss. onPostExecute
 * shows ss, or a toast if it stayed empty.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

public class Cust_Who_Get extends Activity {
    public static GlobalData app()
    {
        return GlobalData.getInstance();
    }
    ProgressDialog pd;
    Context context;
    TextView text;
    /**
     * These fields are static, so they are shared by every instance; ss is reset at the start of
     * each scan.
     */
    static int item;
    static int day;
    static String ss = "";
    public static final int WAIT_DIALOG = 10000;
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        context = this;

        setContentView(R.layout.scrolpage);
        item = getIntent().getIntExtra("item", 0);
        // The date's day is made zero-based here before being passed to gets_Item and display.
        day = app().GetYwd_date().day - 1;
        setTitle("Customers WHo Get - " + app().Weekf[0].stock[item - 1].itm);
        text = (TextView) findViewById(R.id.textView1);
        new LongOperation().execute("");


    }
    private class LongOperation extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {

            pd = ProgressDialog.show(Cust_Who_Get.this, "Getting Data", "Working...", true, false);

        }

        @Override
        protected String doInBackground(String... params) {
            int nocheck = 1;
            int[] check = new int[501];
            try {
                int from = 0, to = 0;
                from = app().Weekf[0].Cust_Min();
                to = app().Weekf[0].Cust_Max();
                // check[0] is the chosen item, and matching items of the 500 slots scanned follow
                // it as 1-based numbers. nocheck counts the filled entries.
                check[0] = item;
                ss = "";
                // also list stock items that share this item's mnemonic
                if (app().Weekf[0].stock[item - 1] != null) {
                    String mnem = app().Weekf[0].stock[item - 1].mnem;
                    // String.matches treats mnem as a regular expression that must match the whole
                    // other mnemonic, so "---" and empty mnemonics are swapped for "&&&" to keep
                    // them from grouping items under a placeholder.
                    if (mnem.matches("---") || mnem.matches("")) mnem = "&&&";
                    // Scans 500 stock slots, skipping the chosen item, which is already check[0],
                    // and empty slots.
                    for (int k = 0; k < 500; ++k) {
                        if (k != (item - 1) && app().Weekf[0].stock[k] != null) {
                            if (app().Weekf[0].stock[k].mnem.matches(mnem)) {
                                check[nocheck] = k + 1;
                                ++nocheck;
                            }
                        }
                    }
                }
                char cr = '\r';
                char lf = '\n';
                for (int k = from; k <= to; ++k) {
                    if (app().Weekf[0].Read_Data(k)) {
                        boolean any = false;
                        for (int j = 0; j < nocheck; ++j) {
                            // A customer qualifies when gets_Item gives a non-negative result for
                            // any checked item on that day.
                            if (app().Weekf[0].customer.gets_Item(check[j], day) >= 0) any = true;
                        }
                        if (any) {
                            ss += app().Weekf[0].customer.getname1() + cr + lf;
                            for (int j = 0; j < nocheck; ++j) {
                                // Each matching week[1] item line is printed with its display for
                                // the day and the stock name, indented six spaces.
                                for (int jj = 0; jj < app().Weekf[0].customer.week[1].getN_items(); ++jj) {
                                    if (app().Weekf[0].customer.week[1].items[jj].itemno == check[j]) {
                                        ss += "      " + app().Weekf[0].customer.week[1].items[jj].display(day) + "  " + app().Weekf[0].stock[check[j] - 1].itm + cr + lf;
                                    }
                                }

                            }

                        }

                    }
                }

            } catch (Exception ie) {
                // After a failure, ss keeps whatever was built before it, and onPostExecute still
                // shows that.
                front.BIG_ERROR("BACKGROUND_PROC "+ ie.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                // An empty ss means no customer qualified, or the scan failed before adding
                // anyone.
                if (ss.equals("")) {
                    Toast toast = Toast.makeText(context, "No Items to List", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    text.setText(ss);
                }

            } finally {
                // The dialog is dismissed even if showing the result throws.
                pd.dismiss();
            }
        }
    }

}
