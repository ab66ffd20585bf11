/*
 * Builds a collection summary for one round week. On creation a background task reopens the shared
 * week file and walks every customer number from Cust_Min to Cust_Max, keeping those chosen by the
 * "type" extra. For each kept customer it adds cash, cheque and token amounts into per-pay-day
 * slots 0..6 plus an "Other" slot 7, and appends a detail entry for that day. onPostExecute turns
 * the slots into a totals table in list and the per-day detail into text. When the printer setting
 * is 2, a Print button sends both over Bluetooth. The arrays, totals and tt are written by the
 * task and read later by the UI, so printing relies on the task having finished.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.DecimalFormat;

public class CollectList extends Activity {

    public static GlobalData app()
    {
        return GlobalData.getInstance();
    }



    DecimalFormat twoPlaces = new DecimalFormat( "0.00" );

    /**
     * Slots 0..6 are days counted from the round's start day; the day name for each slot is worked
     * out only when formatting.
     */
    double[] pay = new double[8];		// [7]=other
    double[] cheque = new double[8];	// [7]=other
    int[] token = new int[8];			// [7]=other
    /**
     * Per-slot detail text, one two-line entry per customer, using the same slot numbering as pay.
     */
    String[] ss = {"","","","","","","",""};
    /**
     * Holds the totals table only until it is shown, then the per-day detail text, which is what
     * the Print handler reads.
     */
    String tt = "";
    double totpay;
    double totcheque;
    int tot_token;


    int type;
    ProgressDialog pd;
    TextView list;

    Button Print;

    Button	Exit;
    public static final int WAIT_DIALOG = 10000;
    Context context;

    TextView	text;

    public static char cr	= '\r'	;
    public static char lf	= '\n'	;
    public static String SS = "";
    public String eol =  "\r\n";





    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        context = this;

        setContentView(R.layout.collect_list);
        list = (TextView) findViewById(R.id.textview_Coll1);
        type = getIntent().getIntExtra("type", 0);



        // The Print button is wired only for printer setting 2; otherwise it gets no listener.
        if (app().printer == 2) {

            Print = (Button) findViewById(R.id.Collectexit1);
            Print.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Wherever a line break is followed by thirteen spaces, the break and those
                    // spaces are removed, pulling that padded line up onto the line before it.
                    String ttt = tt.replace(eol+"             ", "");

                    // ESC @ (reset printer), ESC M 1 (select font)
                    SS = "\u001b@\u001bM1";
                    // The printed output is the totals table, then the adjusted detail, then extra
                    // blank lines at the end.
                    app().bt_output =  SS + list.getText() +
                            eol +ttt+eol+
                            eol +eol +eol+eol ;

                    new BT_Sender(app().bt_output);


                }
            });
        }


        Exit = (Button) findViewById(R.id.Collectexit);

        Exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });



        text = (TextView) findViewById(R.id.textView_coll);

        // Replaces the shared Weekf[0] that the background task fills and reads.
        app().Weekf[0] = new Weekfile();
        // start doin file work
        new LongOperation().execute();


    }

    private class LongOperation extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

            pd = ProgressDialog.show(CollectList.this, "Getting Data", "Working...", true, false);

        }

        @Override
        protected String doInBackground(String... params) {


        try {

                // The week file is taken from the Milk folder under mysdcard, then opened under
                // data_folder; it is closed once the loop ends.
                app().Weekf[0].CopyfiletoMemory(app().mysdcard+"Milk/"+app().week_filename);
                app().Weekf[0].Openfile(app().data_folder+app().week_filename);
                int temp = 2380;
                for (int k =app().Weekf[0].Cust_Min(); k <= app().Weekf[0].Cust_Max() ; ++k) {
                    // Customer numbers for which Read_Data fails are skipped.
                    if (app().Weekf[0].Read_Data(k)) {
                        Log.d("Milk ", "CollList" + Integer.toString(k));


                        if (k == temp) {
                            temp += 10;


                        }
                        boolean ok = false;

                        // Type 1 keeps customers whose bit 5 of Configbits[1] is clear; type 2
                        // keeps those whose payment was changed; any other type keeps nobody, so
                        // all figures stay zero.
                        if (type == 1) {
                            if (!app().Weekf[0].checkbit(app().Weekf[0].customer.g_flags.Configbits[1], 5))
                                ok = true;
                        }
                        if (type == 2) {
                            ok = app().Weekf[0].customer.wasPaymentChanged();
                        }

                        if (ok) {
                            // Multi-day payers spread their payment over slots 0..6 and never
                            // reach the Other slot.
                            if (app().Weekf[0].customer.isMulti_Day_Payer()) {
                                for (int i = 0; i < 7; i++) {
                                    {
                                        boolean anything = false;
                                        double c = app().Weekf[0].customer.c_daychk[i];
                                        // The day's payment includes any cheque, so cash is
                                        // payment minus cheque: a payment of 12.50 with a 5.00
                                        // cheque counts 7.50 cash.
                                        double s = app().Weekf[0].customer.c_daypay[i] - c;
                                        if (s != 0.0) {
                                            totpay += s;
                                            pay[i] += s;
                                            anything = true;
                                        }
                                        if (c != 0.0) {
                                            totcheque += c;
                                            cheque[i] += c;
                                            anything = true;
                                        }
                                        // c_tokens may be absent, in which case no tokens are
                                        // counted and the detail line shows 0.
                                        if (app().Weekf[0].customer.c_tokens != null && app().Weekf[0].customer.c_tokens.tokens[i] > 0) {
                                            token[i] += app().Weekf[0].customer.c_tokens.tokens[i];
                                            tot_token += app().Weekf[0].customer.c_tokens.tokens[i];
                                            if (app().Weekf[0].customer.c_tokens.tokens[i] != 0)
                                                anything = true;
                                        }
                                        // The entry number is the customer's offset from Cust_Min,
                                        // so customer Cust_Min+3 shows as 3; the second line is
                                        // indented 10, then cash in width 10, cheque in 8, tokens
                                        // in 4.
                                        if (anything)
                                            ss[i] += app().Justify('L', Integer.toString(k - app().Weekf[0].Cust_Min()) + " " + app().Weekf[0].customer.getname1(), 20) + eol+
                                                    "          " + app().Justify('R', twoPlaces.format(s), 10) + app().Justify('R', twoPlaces.format(c), 8) +
                                                    app().Justify('R', Integer.toString(app().Weekf[0].customer.c_tokens != null ? app().Weekf[0].customer.c_tokens.tokens[i] : 0), 4)+eol;

                                    }
                                }
                            } else {
                                // Pay days 1..7 map to slots 0..6; a pay day of 0 or less becomes
                                // 8, which is the Other slot 7.
                                int payday = app().Weekf[0].customer.d_flags.getPayday();
                                if (payday <= 0) payday = 8;
                                if (payday <= 8 && payday > 0) {
                                    // Tokens are added to the slot whatever their count, but the
                                    // customer gets a detail entry only if tokens, cash or cheque
                                    // are non-zero.
                                    token[payday - 1] += app().Weekf[0].customer.d_flags.tokens;
                                    tot_token += app().Weekf[0].customer.d_flags.tokens;
                                    double c = app().Weekf[0].customer.c_cheque;
                                    double s = app().Weekf[0].customer.c_money.paid - c;
                                    if (s != 0.0) {
                                        totpay += s;
                                        pay[payday - 1] += s;
                                    }

                                    if (app().Weekf[0].customer.d_flags.tokens > 0 || s != 0.0 || c != 0.0) {
                                        c = app().Weekf[0].customer.c_cheque;
                                        s = app().Weekf[0].customer.c_money.paid - c;
                                        ss[payday - 1] += app().Justify('L', Integer.toString(k - app().Weekf[0].Cust_Min()) + " " + app().Weekf[0].customer.getname1(), 20) + eol+
                                                "          " + app().Justify('R', twoPlaces.format(s), 10) + app().Justify('R', twoPlaces.format(c), 8) +
                                                app().Justify('R', Integer.toString(app().Weekf[0].customer.d_flags.tokens), 4)+eol;


                                    }
                                }
                                // Cheques for single-day payers are totalled here, apart from the
                                // cash above, and only when non-zero.
                                if (app().Weekf[0].customer.c_cheque != 0.0) {
                                    totcheque += app().Weekf[0].customer.c_cheque;
                                    cheque[payday - 1] += app().Weekf[0].customer.c_cheque;
                                }
                            }

                        }

                    }
                }


                app().Weekf[0].Closefile();
        } catch (Exception ie) {
            // On failure the error is reported, the dialog dismissed and the activity finished;
            // figures gathered so far stay in the arrays.
            front.BIG_ERROR("BACKGROUND_PROC " + ie.getMessage());
            pd.dismiss();
            finish();
        }

            return null;

        }

        @Override
        protected void onPostExecute(String result) {

            try {


                // Header widths 10, 10, 10 and 6 match the row fields below.
                tt = app().Justify('R',"Day",10)+app().Justify('R',"Cash",10)+app().Justify('R',"Cheque",10)
                        +app().Justify('R',"Tokens",6)+ CollectList.cr + CollectList.lf;
                int i;
                for (i = 0; i < 7; i++) {
                    // Day name index is start_day + i - 1, wrapped past 6: with start_day 3, slot
                    // 5 gives 7, wrapped to 0.
                    int ddd = app().Weekf[0].c_round.start_day + i + 1 - 2;
                    if (ddd > 6) ddd -= 7;

                    tt =tt+app().Justify('R',Calendar_utils.dayNamesLong[ddd],10) + app().Justify('R',twoPlaces.format(pay[i]),10)+
                            app().Justify('R',twoPlaces.format(cheque[i]),10) + app().Justify('R',Integer.toString(token[i]),6) +
                            CollectList.cr + CollectList.lf;

                }
                tt = tt+ app().Justify('R',"Other",10)+app().Justify('R',twoPlaces.format(pay[7]),10)+
                        app().Justify('R',twoPlaces.format(cheque[7]),10)
                            + app().Justify('R',Integer.toString(token[7]),6) + CollectList.cr + CollectList.lf;

                tt = tt+
                          app().Justify('R',"Totals",10) + app().Justify('R',twoPlaces.format(totpay),10)+
                          app().Justify('R',twoPlaces.format(totcheque),10) + app().Justify('R',Integer.toString(tot_token),6) +
                        CollectList.cr +CollectList.lf;
                // The table goes to list, and tt is cleared and reused for the detail.
                list.setText(tt);
                tt="";

                for (i = 0; i < 7; i++) {
                    int ddd = app().Weekf[0].c_round.start_day + i + 1 - 2;
                    if (ddd > 6) ddd -= 7;
                        // Days with no detail entries are left out of the detail text.
                        if (ss[i].length() > 0)
                            tt = tt+ app().Justify('C',Calendar_utils.dayNamesLong[ddd],10)+
                                    CollectList.cr+CollectList.lf+
                                  ss[i]+
                                    CollectList.cr+CollectList.lf;


                }

                    if (ss[7].length()>0)
                        tt = tt+ app().Justify('C',"Other",10)+
                                CollectList.cr+CollectList.lf+
                                     ss[7]+
                                CollectList.cr+CollectList.lf;

                // tt is left holding this detail so the Print handler can send it.
                text.setText(tt);



            }

            catch (Exception ie) {
                    front.BIG_ERROR("BACKGROUND_PROC "+ ie.getMessage());
                    finish();
                }

        finally
        {
            // The dialog is dismissed whether or not formatting succeeded.
            pd.dismiss();
        }


    }
    }
}
