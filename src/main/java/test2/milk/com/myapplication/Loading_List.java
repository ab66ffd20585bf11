/*
 * Builds and shows a loading list: quantities per stock item, totalled over a range of customers
 * for one delivery day or a whole week, followed by special-priced cash items due that day.
 * onCreate reads the day code and customer range from the intent, sets the title and checks the
 * stored start day. It then runs LongOperation, which reads customer records from the shared week
 * file in the background and fills the activity's loading, cheese and row-count fields. Back on
 * the UI thread, LongOperation sorts the cheese entries and hands everything to the adapter. The
 * Bluetooth print option later reads the same fields to build a text copy of the list.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class Loading_List extends Activity
{

    ListView listView;
    int dayno, daypos;
    int tot_token;
    public static final int WAIT_DIALOG = 10000;
    public static ArrayList<TypeSubtype> m_typesubtype = null;

//*****************************************************
    //  Application info
    public static GlobalData app()
    {
        return GlobalData.getInstance();
    }
    Context context;
    ProgressDialog pd;
    int rows;

    /**
     * Runs the list build off the UI thread. doInBackground writes rows, loading, gotTypes and the
     * cheese arrays, and onPostExecute reads them only after it finishes, so the adapter never
     * sees a half-built list.
     */
    private class LongOperation extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            // Method to build List
            int[] xloading = new int [500];

            // xloading holds one running total per item number, at index itemno - 1, across the
            // 500 possible stock slots.
            try
            {

                // Create customers slot list and cheese items
                //*************************************************************************************************
                int Cust_from = 0, Cust_to = 0;
                // Picks the customer range in one of three ways: from the current customer to the
                // last for a remaining list, the explicit from/to extras, or else the full range
                // after copying in and opening the week file. Only the third branch opens the
                // file, which is why the close near the end checks the same conditions.
                if (remaining)
                {
                    Cust_from = app().custno;
                    Cust_to = app().Weekf[0].Cust_Max();
                }
                else if (LLfrom > 0)
                {
                    Cust_from = LLfrom;
                    Cust_to = LLto;
                }
                else
                {
                    app().Weekf[0].CopyfiletoMemory(app().mysdcard + "Milk/" + GlobalData.week_filename);
                    app().Weekf[0].Openfile(app().data_folder + GlobalData.week_filename);
                    Cust_from = app().Weekf[0].Cust_Min();
                    Cust_to = app().Weekf[0].Cust_Max();
                }

                // The type list is rebuilt on every run, and gotTypes becomes true only if reading
                // the type/subtype record succeeds and the list is non-empty afterwards.
                app().m_typesubtype = new ArrayList<TypeSubtype>();
                if (app().Weekf[0].Read_Data(app().Weekf[0].Type_Subtype()))
                {
                    // We have Type and Subtype file
                    if (!app().m_typesubtype.isEmpty()) gotTypes = true;
                }

                int cust = 1780;
                for (int i = Cust_from; i <= Cust_to; i++)
                {
                    if (i >= cust) cust = i + 1;
                    if (app().Weekf[0].Read_Data(i))
                    {
                        // Customers whose first name starts with "*" contribute nothing to either
                        // the totals or the cheese list.
                        if (app().Weekf[0].customer.getname1().startsWith("*")) continue;

                        // For next-week lists, a customer with week[0] data is rolled forward by
                        // one before week[1] is read.
                        if (Next_Week == true)
                        {
                            if (app().Weekf[0].customer.week[0] != null)
                            {
                                app().Weekf[0].customer.roll_forward(1);
                            }
                        }

                        Log.d("Load List", Integer.toString(i) +" - " + app().Weekf[0].customer.getnicename());

                        if ( app().Weekf[0].customer.week[1] != null )
                        {
                            int no_items = app().Weekf[0].customer.week[1].getN_items();
                            for (int ii = 0; ii < no_items; ii++)
                            {
                                // Ordinary items add to the quantity totals, while cash items only
                                // feed the cheese list.
                                if (!app().Weekf[0].customer.week[1].items[ii].cashItem)
                                {
                                    // Day codes 19 and 20 sum all seven days; any other dayno
                                    // reads a single day, e.g. dayno 3 reads quant[2]. A quantity
                                    // counts only if it is above zero and no more than
                                    // constants.maxvalid().
                                    if (dayno >=19)   		// Print same thing for this or next week
                                    {
                                        int itemindex = app().Weekf[0].customer.week[1].items[ii].itemno - 1;
                                        // go through all 7 days
                                        for (int di = 0; di < 7; di++)
                                        {
                                            int dp = app().Weekf[0].customer.week[1].items[ii].quant[di];
                                            if (dp > 0 && dp <= constants.maxvalid())
                                                xloading[itemindex] += dp;			// Add to total
                                        }
                                    }
                                    else
                                    {
                                        int itemindex = app().Weekf[0].customer.week[1].items[ii].itemno - 1;
                                        int dp = app().Weekf[0].customer.week[1].items[ii].quant[dayno-1];
                                        if (dp > 0 && dp <= constants.maxvalid())
                                            xloading[itemindex] += dp;			// Add to total
                                    }
                                }
                                else
                                {
                                    // Check dayno
                                    if (  dayno == (app().Weekf[0].customer.week[1].items[ii].cash_day+1) )
                                    {
                                        // getActualPrice is called before gotSpecialPrice is
                                        // tested. A cash item due on this day, i.e. when dayno
                                        // equals cash_day + 1, is recorded only if it has a
                                        // special price. Its item number and price go into the
                                        // parallel cheese arrays at the same index.
                                        app().Weekf[0].customer.week[1].items[ii].getActualPrice();
                                        if ( app().Weekf[0].customer.week[1].items[ii].gotSpecialPrice )
                                        {
                                            cheese_item[nocheese] = app().Weekf[0].customer.week[1].items[ii].itemno;
                                            cheese_weight[nocheese] = app().Weekf[0].customer.week[1].items[ii].price;
                                            nocheese++;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Now merge items with the same mnem
                for (int i = 0; i < 499; i++)
                {
                    // Merges totals of items sharing a mnemonic into the lowest slot. For example,
                    // slots 4 and 9 both "SKM" with 6 and 2 leave slot 4 at 8 and slot 9 at 0.
                    // Later slots with a zero total or flag 'C' are not merged. s2 is used as a
                    // regex against s1, and turning "---" into "&&&" stops "---" entries from
                    // merging into each other.
                    if (app().Weekf[0].stock[i] == null) continue;
                    String s1 = app().Weekf[0].stock[i].mnem;
                    if (s1.matches("---")) s1 = "&&&";		// Force thru
                    for (int j = (i + 1); j < 500; j++)
                    {
                        if (xloading[j] != 0 && app().Weekf[0].stock[j] != null && app().Weekf[0].stock[j].flag != 'C')
                        {
                            String s2 = app().Weekf[0].stock[j].mnem;
                            if (s1.matches(s2))
                            {
                                xloading[i] += xloading[j];
                                xloading[j] = 0;
                            }
                        }
                    }
                }

                rows = 0;
                // A type list with zero or one entries is treated as having no types.
                if (app().m_typesubtype.size() <= 1) gotTypes = false;

                // With types, rows follow the type list order: loading[row][0] is the type index
                // and [1] the total. Header lines (item 0) always appear, but item lines appear
                // only with a non-zero total. Without types, [0] is the stock index, which is the
                // item number minus one.
                if (gotTypes)
                    for (int i = 0; i < app().m_typesubtype.size(); i++)
                    {
                        if (app().m_typesubtype.get(i).item == 0)
                        {
                            // Just print line
                            loading[rows][0] = i;
                            rows++;
                        }
                        else if (xloading[app().m_typesubtype.get(i).item - 1] != 0)
                        {
                            loading[rows][0] = i;
                            loading[rows][1] = xloading[app().m_typesubtype.get(i).item - 1];
                            rows++;
                        }
                    }
                else
                    for (int i = 0; i < 500; i++)
                    {
                        if (xloading[i] != 0)
                        {
                            loading[rows][0] = i;
                            loading[rows][1] = xloading[i];
                            rows++;
                        }
                    }

                // Closes the week file only in the case that opened it at the top of this method.
                if (!remaining && LLfrom <= 0)
                    app().Weekf[0].Closefile();
            }
            catch (Exception e)
            {
                // Any exception is reported through front.BIG_ERROR, and the rows built so far are
                // still shown.
                front.BIG_ERROR("BACKGROUND_PROC " + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            try
            {
                // With no quantity rows, only a toast is shown and no adapter is set, even if
                // cheese entries were found.
                if (rows == 0)
                {
                    Toast toast=Toast.makeText(context,"No Items to List", Toast.LENGTH_SHORT);
                    toast.show();
                }
                else
                {
                    // Orders cheese entries by item number. The item and weight arrays are swapped
                    // together so each weight stays with its item, and zero item numbers are
                    // skipped.
                    if (nocheese > 0)
                    {
                        // Sort items
                        for (int i = 0; i < (nocheese-1); i++)
                        {
                            for (int ii = 1; ii < (nocheese-1); ii++)
                            {
                                if (cheese_item[ii] == 0) continue;
                                if (cheese_item[ii] < cheese_item[i])
                                {
                                    int temI = cheese_item[i];
                                    cheese_item[i] = cheese_item[ii];
                                    cheese_item[ii] = temI;
                                    double temD = cheese_weight[i];
                                    cheese_weight[i] = cheese_weight[ii];
                                    cheese_weight[ii] = temD;
                                }
                            }
                        }
                    }

                    // Only the cheese data is passed in; the adapter reads rows, loading and
                    // gotTypes straight from the activity.
                    listView.setAdapter(new FunnyLookingAdapter4(context, nocheese, cheese_item, cheese_weight));
                }
            }
            finally
            {
                // Dismissing in finally closes the dialog even when building the adapter throws.
                pd.dismiss();
            }
        }

        @Override
        protected void onPreExecute()
        {
            // The dialog shown is indeterminate and cannot be cancelled, so the user waits for the
            // task.
            pd = new ProgressDialog(Loading_List.this);
            pd = ProgressDialog.show( Loading_List.this, "Getting Data",
                    "Working...", true, false);
        }
    }

    DecimalFormat twoPlaces = new DecimalFormat("0.00");
    double[] pay=new double[7];
    double[] cheque=new double[7];
    double totpay,totcheque;
    int[] token = new int[7];
    /**
     * Each used row holds an index in [0], into the type list or the stock array depending on
     * gotTypes, and a quantity in [1]; rows gives how many are filled.
     */
    int[][] loading = new int[500][2];
    boolean Next_Week=false;
    boolean remaining=false;
    boolean gotTypes = false;
    int LLfrom, LLto;		// Loading List
    String Title = "";

    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        context=this;
        setContentView(R.layout.loading_list);

        Intent inp=getIntent();
        // Defaults: day 1, from/to 0 (no explicit range) and not a remaining list. The remaining
        // flag is read under the key "Remaing".
        dayno=inp.getIntExtra("Dayno",1);
        LLfrom= inp.getIntExtra("from",0);
        LLto= inp.getIntExtra("to",0);
        remaining = inp.getBooleanExtra("Remaing", false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            invalidateOptionsMenu();		// Menu options updated

        String Titlex="";
        // Day codes: 19 is all of this week, 20 all of next week, and 8 to 11 a single day next
        // week, mapped down by 7 (e.g. 9 becomes day 2 with Next_Week set).
        if (dayno == 19)									// All this week
        {
            Next_Week=false;
            Titlex=" All This Week";
        }
        else if (dayno == 20)
        {
            Next_Week=true;
            Titlex = " All Next Week (Any Public Holidays??)";
        }
        else if (dayno==8 || dayno==9 || dayno==10 || dayno==11)
        {
            Next_Week = true;
            dayno-=7;
            Titlex = " Next Week - ";
        }
        // For example, dayno 2 with start_day 3 gives (2 + 3 - 2) % 7 = 3.
        daypos=(dayno + app().Weekf[0].c_round.start_day -2) % 7;

        // Title
        Title = Titlex;
        // Title priority: whole-week codes first, then a remaining list, then an explicit range,
        // then a plain day. Range customer numbers are shown relative to Cust_Min, so Cust_Min + 5
        // prints as 5.
        if (dayno>=19) Title = Titlex;
        else if (remaining) Title = "Remaining List Including " + app().Weekf[0].customer.getnicename() +" for " + Calendar_utils.DelDate(false, -1);
        else if (LLfrom > 0) Title = "Loading List from Cust= " + Integer.toString(LLfrom - app().Weekf[0].Cust_Min()) + " to Cust= " + Integer.toString(LLto - app().Weekf[0].Cust_Min()) + " for " + Calendar_utils.DelDate(false, -1);
        else Title = "Loading List for " + Calendar_utils.DelDate(Next_Week,dayno);
        setTitle(Title);

        // A finish() inside this call ends onCreate here, so the list task does not start.
        reset_start_day();
        if (isFinishing()) return;

        //***************************************************************************
        //* Now display list
        listView= (ListView)findViewById(R.id.Loadlist);
        // Rows fill from the top of the list.
        listView.setStackFromBottom(false);

        new LongOperation().execute("",null,"");

    }

    /**
     * Cheese arrays hold at most 100 entries, and nocheese counts how many are filled.
     */
    int[] cheese_item=new int[100];
    double[] cheese_weight=new double[100];
    int nocheese = 0;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        menu.clear();
        // The print option appears only when app().DeviceId is not null.
        if (app().DeviceId != null)
            menu.add(0,2,0,"Print to BT");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        super.onOptionsItemSelected(item);

        String eol = "\r\n";

        switch (item.getItemId())
        {
            case 2:
                // Print List to bluetooth
                char ESC = 27;
                // The print text starts with ESC @, then the window title centred in 32 columns
                // and a blank line.
                String SS = ESC + "@";
                SS += app().Justify('C',getTitle().toString(),32) + eol + eol;
                int indent = 26;
                // Prints the quantity rows first and then the cheese entries, the same order the
                // adapter uses, so index i past rows maps to cheese entry i - rows.
                for (int i = 0; i < rows + nocheese; i++)
                {
                    if (i >= rows)
                    {
                        int ii = i- rows;
                        SS += app().Justify('L',app().Weekf[0].stock[cheese_item[ii] - 1].itm,indent);
                        SS += app().Justify('R',String.format("%.2f",cheese_weight[ii]),5) + eol;
                    }
                    else
                    {
                        if (gotTypes)
                        {
                            for (int ii=0;ii<app().m_typesubtype.get(loading[i][0]).tabs;ii++) SS += "\t";
                            SS += app().m_typesubtype.get(loading[i][0]).line;
                            // Header lines end with a space instead of a line end, so the next
                            // printed line follows on the same line.
                            if (app().m_typesubtype.get(loading[i][0]).item == 0)
                                SS += " ";
                            else
                                SS += app().Justify('R',Integer.toString(loading[i][1]),5) + eol;
                        }
                        else
                        {
                            // Without types, each line is the item number (index + 1), the item
                            // name and the quantity, right-justified in 3, 23 and 5 columns.
                            SS += app().Justify('R',Integer.toString(loading[i][0]+1),3);
                            SS += app().Justify('R'," " + app().Weekf[0].stock[loading[i][0]].itm,23);
                            SS += app().Justify('R',Integer.toString(loading[i][1]),5) + eol;
                        }
                    }
                }
                // The finished string is handed to BT_Sender in its constructor.
                new BT_Sender(SS);
                break;
        }
        return true;
    }

    /**
     * Compares the start day saved in preferences with the current round's and always saves the
     * current one. On any difference, including the -1 default when nothing was saved, it shows a
     * toast, sets RESULT_OK and finishes so the caller can reload.
     */
    public void reset_start_day()
    {
        int start_dayx;
        SharedPreferences settings = getSharedPreferences(app().get_PREF_FILE_NAME(),MODE_PRIVATE);
        start_dayx = settings.getInt("start_day", -1);

        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("start_day", app().Weekf[0].c_round.start_day);
        editor.apply();

        if (start_dayx != app().Weekf[0].c_round.start_day)
        {
            Toast toast = Toast.makeText(this, "Resetting Start Day", Toast.LENGTH_SHORT);
            toast.show();
            setResult(Activity.RESULT_OK);			// Reload (forces back to main)
            finish();
        }
    }

    /**
     * Any message posted to this handler opens a new progress dialog and stores it in pd.
     */
    final Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            pd = ProgressDialog.show(context, "Getting Data", "Working...", true,false);
        }
    };

    //********************************************************************************************************************
    private class FunnyLookingAdapter4 extends BaseAdapter
    {
        Context ctxt;
        private LayoutInflater mInflater;
        double[] cheeseweight=new double[100];
        int[] cheese_items;
        int nocheese;

        /**
         * The arrays are kept as references, so they reflect the activity's arrays as they stand.
         * The inflater is taken from the outer activity's context.
         */
        FunnyLookingAdapter4(Context ctxt,int ncheese,int[] cheeseitems,double[] cheese)
        {
            this.ctxt=ctxt;
            cheeseweight=cheese;		// Cheese weights
            nocheese=ncheese;				// # cheese items
            cheese_items=cheeseitems;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            // One list row per quantity row, followed by one row per cheese entry.
            return rows+nocheese;
        }

        @Override
        public Object getItem(int pos)
        {
            return null;
        }

        @Override
        public long getItemId(int pos)
        {
            return 0;
        }

        @Override
        public View getView(int pos,View convertView,ViewGroup parent)
        {
            TextView holder1,holder2,holder3;
            // The three text views are looked up by id on every call, whether the view is new or
            // recycled.
            if (convertView==null)
            {
                convertView=mInflater.inflate(R.layout.loaditem,null);
                holder1=(TextView)convertView.findViewById(R.id.list1);
                holder2=(TextView)convertView.findViewById(R.id.list2);
                holder3=(TextView)convertView.findViewById(R.id.list3);

            }
            else
            {
                holder1=(TextView)convertView.findViewById(R.id.list1);
                holder2=(TextView)convertView.findViewById(R.id.list2);
                holder3=(TextView)convertView.findViewById(R.id.list3);
            }

            // Positions past rows map to cheese entries, e.g. with rows 5, position 6 is cheese
            // entry 1. Its name comes from the stock slot at item number - 1.
            if (pos>=rows)
            {
                //Cheese Item
                int ii=pos-rows;
                holder1.setText(app().Weekf[0].stock[cheese_item[ii]-1].itm);
                holder3.setText("");
                holder2.setText(String.format("%.2f",cheeseweight[ii]));
            }
            else if (gotTypes)
            {
                String ss="";
                for (int i=0;i<app().m_typesubtype.get(loading[pos][0]).tabs;i++) ss+="\t";
                ss+=app().m_typesubtype.get(loading[pos][0]).line;
                holder1.setText(ss);
                holder2.setText(" ");
                if (app().m_typesubtype.get(loading[pos][0]).item == 0)
                    holder3.setText(" ");
                else
                    holder3.setText(Integer.toString(loading[pos][1]));
            }
            else
            {
                // Shows the item number as stock index + 1, followed by the item name.
                holder1.setText(Integer.toString(loading[pos][0]+1)+" "+ app().Weekf[0].stock[loading[pos][0]].itm);
                holder2.setText(" ");
                holder3.setText(Integer.toString(loading[pos][1]));
            }
            return(convertView);
        }
    }


}
