/*
 * Builds a delivery note or receipt for the customer loaded into app().Weekf[0] on today's
 * delivery day and sends it out. On creation it reads the destination, brought-forward amount and
 * receipt type from the launching intent, then chooses an output. Destination 1 is a Bluetooth
 * printer, with either page-layout commands or ESC/POS line text depending on app().printer.
 * Destination 2 writes an SMS text file and starts the SMS sender, and destination 3 offers an
 * email through a share chooser. Each shown path logs payments, may log an HTML snapshot of the
 * week when the customer's payment was reset, and then finishes. print_header supplies the heading
 * for every format, and make_html_delnote writes an HTML version to storage and opens it in a web
 * view.
 */
package test2.milk.com.myapplication;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.widget.Toast;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

@SuppressLint("NewApi")
public class Printdelnote extends Activity {

    /**
     * Line ending put after every printed or written line. The payment-reset block in onCreate
     * declares a local eol of "<br>" that hides this field there.
     */
    String eol = "\r\n";
    private static final UUID MY_UUID =
            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
   /**
    * Output destination taken from the intent extra "dest". 1 is the Bluetooth printer, 2 is the
    * SMS file and 3 is email. Any other value builds no text, but the payment-reset log still runs
    * and the activity still finishes.
    */
   int dest;
    static final public String DEVICE_NAME = "device_name";
    static final public String TOAST = "toast";

    private Context context;
    /**
     * Brought-forward balance from the intent extra "BFWD", or 0 when absent. Some branches
     * replace it with the customer's c_money.bfwd before printing.
     */
    Double bfwd;

    /**
     * Prefix for payment log entries, which are followed by the amount formatted to two places.
     */
    String Ticket="Ticket Received With Thanks ";
    private static OutputStream mmOutStream;
    private  static InputStream mmInStream;
    /**
     * Selects the kind of output from the intent extra "Receipt_type". 0 builds a delivery note
     * and any value above 0 prints the receipt header. 1 adds a balance section, 2 replaces the
     * SMS or email text with a receipt only, and -1 picks the "out when called" email subject.
     */
    int Receipt_type;
    /**
     * Returns ESC t 0, which selects character code table 0, but only for the printer destination.
     * Other destinations get an empty string, so the same text builders can feed SMS and email
     * without control bytes.
     */
    public String EscPos_Codetable_0() {
        if (dest==1)
        {
            return esc +"t" + (char) 0;
        }
        return "";
    }

    /**
     * The ESC control character, code 27, which starts every ESC/POS command built here.
     */
    char esc = 27;

    /**
     * Mode bits that are added together to form the ESC ! byte. For example,
     * PDoubleHigh+PDoubleWidt gives 48, which is double height and double width at once.
     */
    int PFont_A = 0;
    int PFont_B = 1;
    int PEmphasized = 8;     // Text in bold
    int PDoubleHigh = 16;    // Vertically double sized text
    int PDoubleWidt = 32;    // Horizontally double sized text
    int Pwhat       = 64;
    int PUnderline  = 128;   // Underlined text

    /**
     * Every customer, round, stock and printer setting is read through this singleton. A customer
     * must therefore already be loaded into Weekf[0] before this activity starts.
     */
    public static GlobalData app() {
        return  GlobalData.getInstance();
    }

    /**
     * Returns ESC ! followed by the summed mode bits, or an empty string when the destination is
     * not the printer.
     */
    public String EscPos_PrintMode(int mode) {
        if (dest==1)
        {
            return  esc+"!"+(char)mode;
        }
        return "";
    }
    @SuppressLint("SimpleDateFormat")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        String SS;
        Intent callingIntent = getIntent();
        // Read before anything else is built, because the EscPos helpers and print_header's
        // control codes depend on dest.
        dest = callingIntent.getIntExtra("dest", 0);
        bfwd = callingIntent.getDoubleExtra("BFWD", 0);
        DecimalFormat twoPlaces = new DecimalFormat("0.00");
        DecimalFormat threePlaces = new DecimalFormat("0.000");
        // Subtracting one turns the date's day field into the zero-based index used for
        // quant[day], c_daypay[day], tokens[day] and cash_day.
        int day = app().GetYwd_date().day - 1;

        Date today = Calendar.getInstance().getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("E dd MMM yyyy HH:mm");
        formatter.format(today);
        Receipt_type = callingIntent.getIntExtra("Receipt_type", 0);

        switch (dest) {
            case 1:
                    // A Bluetooth address must be set. Without one, a toast is shown and nothing
                    // is printed or logged here, although the reset log and finish() below still
                    // run.
                    if (app().bt_add.length() > 0) {
                       // Printer type 1 gets page-layout commands with an absolute y position for
                       // every text line. All other printer types get ESC/POS line text.
                       if (app().printer==1)
                       {
                           // Counts the lines used only for sizing the form. It starts at 1 and
                           // adds one for each item with a positive quantity today, and each
                           // counted item is given two lines of height (2*dy) below.
                           int num_items = 1 ;
                        for (int i = 0; i < app().Weekf[0].customer.week[1].getN_items(); i++) {
                            if (app().Weekf[0].customer.week[1].items[i].quant[day] > 0) {
                                num_items++;
                            }
                        }
                        // Three header lines hold the dairy name, the heading and the date, plus
                        // one for each customer name not starting with "*". This matches
                        // print_header, which skips those same names.
                        int numheadlines=3;
                        if (!app().Weekf[0].customer.getname1().startsWith("*"))  numheadlines++;
                        if (!app().Weekf[0].customer.getname2().startsWith("*"))  numheadlines++;

                        // font is inserted into every TEXT command, and dy is the height of one
                        // body line in dots. top is the header height; for example, with both
                        // names shown it is 5*45 = 225.
                        String font="5 1 ";
                        int dy=42;
                        int Header_v_space=45;
                        int top=Header_v_space*numheadlines;
                        int actual_formlen=num_items*2*dy+top+84;
                        int total_formlen=actual_formlen+202;
                        // The default margin of 101 is half of the 202 added above, so the text
                        // sits in the middle of a form that has not been padded.
                        int topntail=101;
                        // pad short forms so the text sits in the middle of the minimum form length
                        if (total_formlen < 203*app().print_min_length)
                        {
                            // Worked example with both names shown and three items delivered:
                            // num_items 4, top 225, actual 645, total 847. With print_min_length 5
                            // the minimum is 1015, so each margin becomes (1015-645)/2 = 185 and
                            // the form is 1015 dots high.
                            topntail=(203*app().print_min_length-actual_formlen)/2;
                            total_formlen=203*app().print_min_length;

                        }
                        // Every body y coordinate is computed from top, so adding the margin here
                        // moves the whole body down together with the header.
                        top+=topntail;
                        // The header must start SS because its first line opens the page with the
                        // total form length.
                        SS=print_header("DELIVERY NOTE",total_formlen,topntail,Header_v_space);

                        // lineno starts at 1, so the first item sits one line below the header.
                        // RHS is the right edge used for price and total lines. With the worked
                        // example above, the first item's y is 1*42 + 225 + 185 = 452.
                        int lineno = 1;
                        int RHS = 350;
                        double total = 0.0;
                        // Only items with a positive quantity today are printed. The quantity goes
                        // in a narrow right-aligned column ending at 60 and the stock name at x
                        // 90, with an optional price line taking a second line.
                        for (int i = 0; i < app().Weekf[0].customer.week[1].getN_items(); i++) {
                            {
                                if (app().Weekf[0].customer.week[1].items[i].quant[day] > 0) {
                                    SS += "RIGHT "+60+eol;
                                    SS+= "TEXT "+font+"0 "+Integer.toString(lineno*dy+top)+eol + app().Weekf[0].customer.week[1].items[i].display(day)+eol;
                                    SS += "LEFT "+eol;
                                    // Item numbers are one-based, so itemno-1 indexes the stock
                                    // table.
                                    SS+= "TEXT "+font+"90 "+Integer.toString(lineno*dy+top)+eol + app().Weekf[0].stock[app().Weekf[0].customer.week[1].items[i].itemno-1].itm+eol;
                                    lineno++;
                                    if (app().Weekf[0].customer.showCashonDelNotes()) {
                                        SS += "RIGHT "+Integer.toString(RHS)+eol;
                                        SS+= "TEXT "+font+"0 "+Integer.toString(lineno*dy+top)+eol;
                                        if (!app().Weekf[0].c_round.noPricesOnInvoices())
                                        {
                                            SS += "@ " + threePlaces.format(app().Weekf[0].customer.week[1].items[i].getActualPrice());
                                        }
                                        // The line value is today's quantity times the actual
                                        // price. For example, a quantity of 2 at 0.650 prints "@
                                        // 0.650 = 1.30", and the "@" part is left out when the
                                        // round hides prices.
                                        SS += " = " + twoPlaces.format(app().Weekf[0].customer.week[1].items[i].quant[day] *app().Weekf[0].customer.week[1].items[i].getActualPrice())+eol;
                                        lineno++;
                                    }
                                    // Added to total whether or not prices are shown, so Todays
                                    // Total always covers every delivered item.
                                    total += app().Weekf[0].customer.week[1].items[i].quant[day] * app().Weekf[0].customer.week[1].items[i].getActualPrice();
                                }
                            }
                        }

                        // Unlike the ESC/POS branch, the separator and Todays Total lines are
                        // printed here even when the customer does not show cash on delivery
                        // notes.
                        SS += "RIGHT "+Integer.toString(RHS)+eol;
                        SS+= "TEXT "+font+"0 "+Integer.toString(lineno*dy+top)+eol +"--------"+eol;
                        lineno++;
                        SS+= "TEXT "+font+"0 "+Integer.toString(lineno*dy+top)+eol +"Todays Total = " + twoPlaces.format(total) + eol;

                        // A payment taken today prints a received line and logs the amount. The
                        // brought-forward line is added only when its magnitude is above 0.005.
                        if (app().Weekf[0].customer.c_daypay[day] > 0.0) {
                            if (Math.abs(bfwd) > 0.005) {
                                lineno++;
                                SS+= "TEXT "+font+"0 "+Integer.toString(lineno*dy+top)+eol ;
                                SS += "Brought Forward = " + twoPlaces.format(bfwd) + eol;
                            }
                            SS += "CENTER"+eol;
                            lineno++;
                            SS += "CENTER"+eol;
                            SS+= "TEXT "+font+"0 "+Integer.toString(lineno*dy+top)+eol ;
                            SS += "Received " + twoPlaces.format(app().Weekf[0].customer.c_daypay[day]) + " With Thanks!"+eol;
                            app().Log_Payment(Ticket+ twoPlaces.format(app().Weekf[0].customer.c_daypay[day]));
                        }
                        // Tokens taken today are printed and logged separately from cash.
                        if (app().Weekf[0].customer.c_tokens.tokens[day] > 0) {
                            lineno++;
                            SS += "CENTER"+eol;
                            SS += "TEXT "+font+"0 "+Integer.toString(lineno*dy+top)+eol ;
                            SS += "Received " + Integer.toString(app().Weekf[0].customer.c_tokens.tokens[day]) + " Tokens With Thanks!"+eol;
                            app().Log_Payment("Ticket Tokens "+Integer.toString(app().Weekf[0].customer.c_tokens.tokens[day]));
                        }

                        // PRINT ends the page opened by print_header's first line.
                        SS += "PRINT" + eol + " ";


                           // The finished command text is handed to BT_Sender.
                           new BT_Sender(SS);
                       }
                       else
                       {
                           // ESC @ resets the printer, which clears any print mode left over from
                           // an earlier job before the header sets its own.
                           SS = esc + "@";
                           String currency = "GBP";
                           double total = 0.0;
                           // tot feeds the "Items Delivered" line. Cash items count as one each;
                           // other items add today's quantity, but only when it does not exceed
                           // constants.maxvalid().
                           int tot = 0;
                           // Receipts print only the header here, and the item list and day totals
                           // are skipped.
                           if (Receipt_type > 0) {
                               SS += print_header("R E C E I P T", 0, 0, 0);
                           } else {
                               SS += print_header("DELIVERY NOTE", 0, 0, 0);

                               for (int i = 0; i < app().Weekf[0].customer.week[1].getN_items(); i++) {

                                   int width = 5;
                                   int chars = 7;

                                   String TT = "";
                                   // A cash item recorded for today is listed through this branch
                                   // even when its quantity for today is zero. Its amount joins
                                   // total only when cash is shown on delivery notes.
                                   if (app().Weekf[0].customer.week[1].items[i].isCash_Item() && app().Weekf[0].customer.week[1].items[i].cash_day == day) {
                                       SS += app().Justify('R', app().Weekf[0].customer.week[1].items[i].display(day), chars) + "   " + app().Weekf[0].stock[app().Weekf[0].customer.week[1].items[i].itemno - 1].itm + eol;
                                       tot++;
                                       if (app().Weekf[0].customer.showCashonDelNotes()) {
                                           if (!app().Weekf[0].c_round.noPricesOnInvoices()) {
                                               TT = "@ " + threePlaces.format(app().Weekf[0].customer.week[1].items[i].getActualPrice());
                                           } else {
                                               TT = "";
                                           }
                                           double sub = app().Weekf[0].customer.week[1].items[i].price * app().Weekf[0].customer.week[1].items[i].getActualPrice();
                                           SS += app().Justify('R', TT + " = " + twoPlaces.format(sub), 32) + eol;
                                           total += sub;

                                       }
                                   } else {
                                       // Non-cash items are listed only when delivered today.
                                       // Their value is added to total even when prices are
                                       // hidden.
                                       if (app().Weekf[0].customer.week[1].items[i].quant[day] > 0) {
                                           SS += app().Justify('R', app().Weekf[0].customer.week[1].items[i].display(day), width) + "   " + app().Weekf[0].stock[app().Weekf[0].customer.week[1].items[i].itemno - 1].itm + eol;
                                           if (app().Weekf[0].customer.week[1].items[i].getQuant(day)<= constants.maxvalid()) {
                                               tot += app().Weekf[0].customer.week[1].items[i].getQuant(day);
                                           }
                                           if (app().Weekf[0].customer.showCashonDelNotes()) {
                                               if (!app().Weekf[0].c_round.noPricesOnInvoices()) {
                                                   TT = "@ " + threePlaces.format(app().Weekf[0].customer.week[1].items[i].getActualPrice());
                                               } else {
                                                   TT = "";
                                               }

                                               SS += app().Justify('R', TT + " = " + twoPlaces.format(app().Weekf[0].customer.week[1].items[i].quant[day] * app().Weekf[0].customer.week[1].items[i].getActualPrice()), 32) + eol;
                                           }
                                           total += app().Weekf[0].customer.week[1].items[i].quant[day] * app().Weekf[0].customer.week[1].items[i].getActualPrice();

                                       }
                                   }
                               }
                               // The item count line is left out entirely when nothing counted was
                               // delivered.
                               if (tot > 0) {
                                   SS += app().Justify('R', "----", 5) + eol + app().Justify('R', String.valueOf(tot), 5) + " " + app().Justify('L', "Items Delivered", 22) + eol;
                               }

                               if (app().Weekf[0].customer.showCashonDelNotes()) {
                                   SS += app().Justify('R', "--------", 32) + eol;

                                   SS += app().Justify('R', "Todays Total = " + twoPlaces.format(total), 32) + eol;
                               }
                           }
                           // A payment taken today is shown with an optional brought-forward line.
                           // Otherwise, delivery notes may show the running balance instead.
                           if (app().Weekf[0].customer.c_daypay[day] > 0.0) {
                               if (Math.abs(bfwd) > 0.005) {
                                   SS += app().Justify('R', "Brought Forward = " + twoPlaces.format(bfwd), 32) + eol;
                               }
                               SS += app().Justify('R', "Received " + twoPlaces.format(app().Weekf[0].customer.c_daypay[day]) + " With Thanks!", 32) + eol;
                               app().Log_Payment(Ticket+ twoPlaces.format(app().Weekf[0].customer.c_daypay[day]));
                           } else {
                               if (Receipt_type == 0) {
                                   if (app().Weekf[0].customer.showCashonDelNotes()) {

                                       // This branch overwrites the intent's brought-forward with
                                       // the customer's stored balance.
                                       bfwd = app().Weekf[0].customer.c_money.bfwd;
                                       SS += eol;
                                       SS += app().Justify('R', "Brought Forward = " + twoPlaces.format(bfwd), 32) + eol;
                                       // For customers whose collection flag is not 'A', Total =
                                       // this week's total + brought forward. For example, 5.10 +
                                       // 3.20 gives 8.30. For 'A' customers only a thank-you line
                                       // is printed.
                                       if (!(app().Weekf[0].customer.c_flags.collection == 'A')) {
                                           total = app().Weekf[0].customer.week[1].getThisWeeksTotal();
                                           SS += app().Justify('R', "This Week = " + twoPlaces.format(total), 32) + eol;
                                           total += bfwd;
                                           SS += app().Justify('R', "Total = " + twoPlaces.format(total), 32) + eol;
                                       } else {
                                           SS += eol+app().Justify('C',"Thank you for your business!",32)+eol;
                                       }
                                   }
                                   SS += eol;
                                   // An earlier payment recorded as made today is printed large.
                                   // Double width halves the characters per line, so the amount is
                                   // centred in 16 columns instead of 32, followed by the
                                   // code-table command and "GBP".
                                   if (app().Weekf[0].customer.c_money.paid > 0.01 && app().Weekf[0].customer.paid_today()) {
                                       SS += EscPos_PrintMode(PDoubleHigh+PDoubleWidt)+esc +"t" + (char) 0;
                                       SS+=app().Justify('C',twoPlaces.format(app().Weekf[0].customer.c_money.paid),16)+EscPos_Codetable_0()+currency+eol;
                                       // Emphasized mode is switched on for the thank-you line,
                                       // which also clears the double-size bits set above.
                                       SS += EscPos_PrintMode(PEmphasized)+app().Justify('C',"Received With Thanks!",32)+eol;
                                       app().Log_Payment(Ticket+twoPlaces.format(app().Weekf[0].customer.c_money.paid));
                                   }
                               }
                           }

                           if (app().Weekf[0].customer.c_tokens.tokens[day] > 0) {
                               SS += app().Justify('R', "Received " + Integer.toString(app().Weekf[0].customer.c_tokens.tokens[day]) + " Tokens With Thanks!", 32) + eol;
                               app().Log_Payment("Ticket Tokens "+Integer.toString(app().Weekf[0].customer.c_tokens.tokens[day]));
                           }


                           // Receipt type 1 appends a balance section using the bfwd from the
                           // intent. That value is not replaced here, because the replacement
                           // branch above runs only for type 0.
                           if (Receipt_type == 1) {
                               SS += eol;
                               SS += app().Justify('R', "Brought Forward = " + twoPlaces.format(bfwd), 32) + eol;
                               if (!(app().Weekf[0].customer.c_flags.collection == 'A')) {
                                   total = app().Weekf[0].customer.week[1].getThisWeeksTotal();
                                   SS += app().Justify('R', "This Week = " + twoPlaces.format(total), 32) + eol;
                                   total += bfwd;
                                   SS += app().Justify('R', "Total = " + twoPlaces.format(total), 32) + eol;

                               }
                               SS += app().Justify('R', "Received " + twoPlaces.format(app().Weekf[0].customer.c_money.paid) + " With Thanks!", 32) + eol;
                               // When the payment was not made today, its date is printed from the
                               // customer's stored day number.
                               if (!app().Weekf[0].customer.paid_today()) {
                                   SS += app().Justify('R', "Received on " + Calendar_utils.Get_Date_From_day_number(app().Weekf[0].customer.c_paydate), 32) + eol;
                               }
                               app().Log_Payment(Ticket+twoPlaces.format(app().Weekf[0].customer.c_daypay[day]));
                           }
                           // Five line ends after the text advance the paper before the job ends.
                           SS += eol + eol + eol + eol + eol;

                           new BT_Sender(SS);
                       }
                   } else
                   {
                       Toast.makeText(getApplicationContext(),
                               "BT Device NOT Selected", Toast.LENGTH_LONG).show();
                   }
                break;


            // SMS and email share one plain-text body. The EscPos helpers add nothing here because
            // dest is not 1.
            case 2:
            case 3:
                if (Receipt_type > 0) {
                    SS = print_header("R E C E I P T", 0, 0, 0);
                } else
                {
                    SS = print_header("DELIVERY NOTE", 0, 0, 0);
                }
                // For type 1, the balance section comes before the item list.
                if (Receipt_type == 1) {
                    SS += eol;
                    SS += app().Justify('R', "Brought Forward = " + twoPlaces.format(bfwd), 32) + eol;
                    if (!(app().Weekf[0].customer.c_flags.collection == 'A')) {
                        double total = app().Weekf[0].customer.week[1].getThisWeeksTotal();
                        SS += app().Justify('R', "This Week = " + twoPlaces.format(total), 32) + eol;
                        total += bfwd;
                        SS += app().Justify('R', "Total = " + twoPlaces.format(total), 32) + eol;
                    }
                    SS += app().Justify('R', "Received " + twoPlaces.format(app().Weekf[0].customer.c_money.paid) + " With Thanks!", 32) + eol;
                    if (!app().Weekf[0].customer.paid_today()) {
                        SS += app().Justify('R', "Received on " + Calendar_utils.Get_Date_From_day_number(app().Weekf[0].customer.c_paydate), 32) + eol;
                    }
                    app().Log_Payment(Ticket+twoPlaces.format(app().Weekf[0].customer.c_daypay[day]));
                }
                SS += eol;
                double total = 0.0;
                int tot = 0;
                // width1a is the column width that the day total and payment lines are aligned to.
                // It is reset to 26 for each listed non-cash item, grows by 8 when the unit price
                // is shown and by 11 for the line value, so it reaches at most 26+8+11 = 45.
                int width1a = 26;
                for (int i = 0; i < app().Weekf[0].customer.week[1].getN_items(); i++) {

                    int chars = 7;
                    // Cash items use a 7-character quantity column. Other items use 4 characters
                    // plus a 22-character name, so their prices line up in columns.
                    if (app().Weekf[0].customer.week[1].items[i].isCash_Item() && app().Weekf[0].customer.week[1].items[i].cash_day == day) {
                        SS += app().Justify('R', app().Weekf[0].customer.week[1].items[i].display(day), chars) + "   " + app().Weekf[0].stock[app().Weekf[0].customer.week[1].items[i].itemno - 1].itm + eol;
                        tot++;
                        if (app().Weekf[0].customer.showCashonDelNotes()) {
                            String TT = "";
                            if (!app().Weekf[0].c_round.noPricesOnInvoices()) {
                                TT = "@ " + threePlaces.format(app().Weekf[0].customer.week[1].items[i].getActualPrice());
                            }
                            double sub = app().Weekf[0].customer.week[1].items[i].price * app().Weekf[0].customer.week[1].items[i].getActualPrice();
                            SS += app().Justify('R', TT + " = " + twoPlaces.format(sub), 32) + eol;
                            total += sub;
                        }
                    } else {
                        int width = 4;
                        if (app().Weekf[0].customer.week[1].items[i].quant[day] > 0) {
                            SS += app().Justify('R', app().Weekf[0].customer.week[1].items[i].display(day), width) + " " +
                                    app().Justify('L', app().Weekf[0].stock[app().Weekf[0].customer.week[1].items[i].itemno - 1].itm, 22);
                            width1a = 26;
                            if (app().Weekf[0].customer.week[1].items[i].getQuant(day) <= constants.maxvalid()) {
                                tot += app().Weekf[0].customer.week[1].items[i].getQuant(day);
                            }


                            if (app().Weekf[0].customer.showCashonDelNotes()) {
                                if (!app().Weekf[0].c_round.noPricesOnInvoices()) {
                                    SS += "@ " + app().Justify('R', threePlaces.format(app().Weekf[0].customer.week[1].items[i].getActualPrice()), 8);
                                    width1a += 8;

                                }
                                SS += " = " + app().Justify('R', twoPlaces.format(app().Weekf[0].customer.week[1].items[i].quant[day] * app().Weekf[0].customer.week[1].items[i].getActualPrice()), 8);
                                width1a += 11;
                            }
                            SS+=eol;
                            total += app().Weekf[0].customer.week[1].items[i].quant[day] * app().Weekf[0].customer.week[1].items[i].getActualPrice();
                        }
                    }
                }
                if (tot > 0) {
                    SS += app().Justify('R', "----", 5) + eol + app().Justify('R', String.valueOf(tot), 5) + " " + app().Justify('L', "Items Delivered", 22) + eol + eol;
                }
                if (app().Weekf[0].customer.showCashonDelNotes()) {
                    SS += app().Justify('R', "--------", width1a ) + eol;
                    SS += app().Justify('R', "Todays Total = " + twoPlaces.format(total), width1a ) + eol;
                }
                // Only the amount is aligned to width1a, and " With Thanks!" is appended after it.
                if (app().Weekf[0].customer.c_daypay[day] > 0.0) {
                    if (Math.abs(bfwd) > 0.005) {
                        SS += app().Justify('R', "Brought Forward = " + twoPlaces.format(app().Weekf[0].customer.c_money.bfwd), width1a) + eol;
                    }
                    SS += app().Justify('R', "Received " + twoPlaces.format(app().Weekf[0].customer.c_daypay[day]), width1a )  + " With Thanks!" + eol;
                    app().Log_Payment(Ticket+ twoPlaces.format(app().Weekf[0].customer.c_daypay[day]));

                }
                // The token line is not aligned, since plain text has no fixed column width.
                if (app().Weekf[0].customer.c_tokens.tokens[day] > 0) {
                    SS += "Received " + Integer.toString(app().Weekf[0].customer.c_tokens.tokens[day]) + " Tokens With Thanks!" + eol;
                    app().Log_Payment("Ticket Tokens "+Integer.toString(app().Weekf[0].customer.c_tokens.tokens[day]));

                }
                // Receipt type 2 throws away everything built above and keeps only the header,
                // balance and payment lines. The payment and token logging above has already
                // happened.
                if (Receipt_type == 2) {
                    SS = print_header("R E C E I P T", 0, 0, 0);
                    SS += eol;
                    SS += app().Justify('R', "Brought Forward = " + twoPlaces.format(app().Weekf[0].customer.c_money.bfwd), 32) + eol;
                    if (!(app().Weekf[0].customer.c_flags.collection == 'A')) {
                        total = app().Weekf[0].customer.week[1].getThisWeeksTotal();
                        SS += app().Justify('R', "This Week = " + twoPlaces.format(total), 32) + eol;
                        total += bfwd;
                        SS += app().Justify('R', "Total = " + twoPlaces.format(total), 32) + eol;
                    }

                    SS += app().Justify('R', "Received " + twoPlaces.format(app().Weekf[0].customer.c_money.paid) + " With Thanks!", 32) + eol;
                    if (!app().Weekf[0].customer.paid_today()) {
                        SS += app().Justify('R', "Received on " + Calendar_utils.Get_Date_From_day_number(app().Weekf[0].customer.c_paydate), 32) + eol;
                    }
                    app().Log_Payment(Ticket+twoPlaces.format(app().Weekf[0].customer.c_daypay[day]));
                    SS += eol + eol + eol + eol + eol;
                }
                // For SMS, a do-not-reply notice and contact details are added unless main_mobile
                // is set.
                if (dest == 2) {
                    if (!app().main_mobile) SS += "PLEASE DO NOT REPLY TO THIS TEXT" + eol + app().Weekf[0].getContactDetails();
                    File SMSfile = new File(app().mysdcard + "Milk_SMS/SMS_Text");
                    // The old file is deleted first, so createNewFile succeeds and the file holds
                    // only this message. If creation still fails, nothing is written and no error
                    // is shown.
                    SMSfile.delete();
                    File del = new File(app().mysdcard + "Milk_SMS/SMS_Text");
                    try {
                        if (del.createNewFile()) {
                            try {
                                FileOutputStream out = new FileOutputStream(del);
                                // The first line carries the phone number and first name,
                                // separated by semicolons, followed by the message text.
                                out.write((";" + app().Weekf[0].customer.c_tele2 + ";" + app().Weekf[0].customer.getname1() + eol).getBytes());
                                out.write(SS.getBytes());
                                out.flush();
                                out.close();

                            } catch (FileNotFoundException e) {
                                front.BIG_ERROR("EXCEPT NEW FILE");
                            } catch (IOException e) {
                                front.BIG_ERROR("EXCEPT READFILE");
                            }


                        }
                    } catch (IOException e1) {
                        front.BIG_ERROR("EXCEPT Make SMS_Text");
                    }

                    File SMSlog = new File(app().mysdcard + "Milk_SMS/SMS_Log.log");
                    // The previous SMS log is removed before the sender activity starts.
                    SMSlog.delete();
                    Intent intent = new Intent(this, SMSW_send.class);
                    intent.putExtra("Caption", "Send Now");
                    startActivity(intent);
                } else {
                    // For email, a do-not-reply notice and contact details are added unless
                    // main_email is set, and the recipient is the customer's email address.
                    if (!app().main_email) SS += "PLEASE DO NOT REPLY TO THIS EMAIL" + eol + app().Weekf[0].getContactDetails();
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_EMAIL,
                            new String[]{app().Weekf[0].customer.email_address});
                    if (app().Weekf[0].c_email_address != null) {
                        sendIntent.putExtra(Intent.EXTRA_EMAIL,
                                new String[]{app().Weekf[0].customer.email_address});

                    }
                    // Any recorded payment above 0.01 gives the receipt subject. Otherwise the
                    // subject depends on Receipt_type, and other types are sent with no subject.
                    if (app().Weekf[0].customer.c_money.paid > 0.01) {
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Receipt from Your Supplier.");
                    } else {
                        if (Receipt_type == 0) {
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Delivery Note.");
                        } else {
                            if (Receipt_type == -1) {
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "You were out when your Milk Man called.");
                            }
                        }

                    }

                    sendIntent.putExtra(Intent.EXTRA_TEXT, SS);
                    sendIntent.setType("plain/text");
                    // The chooser lets the user pick which mail app sends the message.
                    startActivity(Intent.createChooser(sendIntent, "Send mail..."));

                }
                break;
            default:
                break;
        }
        // When the customer's payment was reset, an HTML table of week[1] is logged for every
        // destination, showing each item's display value for all seven days.
        if (app().Weekf[0].customer.wasPaymentReset()) {
            int ft=1;
            String eol="<br>";
            String ss = "State on Printing Delivery Note" + eol;
            int no;
            if (app().Weekf[0].customer.week[ft] != null) {
                no = app().Weekf[0].customer.week[ft].getN_items();
                ss += "<table><tr><td></td>";
                for (int p = 0; p < 7; p++) {
                    // Day columns start at the round's start day and wrap around the week. For
                    // example, start_day 3 gives day indices 2,3,4,5,6,0,1.
                    int dd = app().Weekf[0].c_round.start_day + p - 1;
                    if (dd > 6) dd = dd - 7;
                    ss += "<td>" + app().days[dd] + "</td>";
                }

                for (int i = 0; i < no; i++) {
                    ss += "</tr><tr><td>" + app().Weekf[0].stock[app().Weekf[0].customer.week[ft].items[i].itemno - 1].itm.trim() + "</td>";

                    for (int n = 0; n < 7; n++) {
                        ss += "<td>" + app().Weekf[0].customer.week[ft].items[i].display(n) + "</td>";
                    }
                    ss += "</tr>";
                }

                ss += "</table>";
                app().Log_Payment(ss);

                // A totals line follows the table in the payment log.
                app().Log_Payment("Totals = " + app().get_totals_line());

            }
       }
       // The activity has no screen of its own and closes on every path once output is sent or
       // handed off.
       finish();
    }

    /**
     * This builds the header for the current printer type. formlen, top_of_print and dy are dot
     * values used only by printer type 1: page height, first line y and line spacing.
     */
    public String  print_header(String header,int formlen ,int top_of_print,int dy)
    {
        String month;
        int y=top_of_print;
        // The date comes from the default locale's date format. sdf prefixes it with the time,
        // followed by a space.
        month = DateFormat.getDateInstance().format(new Date());
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm ");
        // The dairy name is the first entry of dairy[0] up to its first comma, or the whole entry
        // when there is no comma.
        int n = app().Weekf[0].c_round.dairy[0].indexOf(",");
        String AA;
        String dairyname;
        String font_h="";
        int len=0;
        if (n == -1) {
            dairyname = app().Weekf[0].c_round.dairy[0];
        } else {
            dairyname = app().Weekf[0].c_round.dairy[0].substring(0, n);
        }
        if (app().printer==1)
        {

              // print_width 2 or 3 sets the page width in dots, which is used to right-align the
              // date at len-2.
              if (app().print_width==2)
              {
                  len=384;
                  font_h=" 7 1 ";
              } else
              {
                  if (app().print_width==3)
                  {
                      len=568;
                      font_h=" 7 1 ";
                  }
              }
            // The "!" line opens a page formlen dots high. ML starts a block whose lines are dy
            // apart.
            AA="! 0 200 200 "+Integer.toString(formlen) +" 1" +eol
                    +"CENTER"+eol
                     +"ML "+Integer.toString(dy)+eol
                    +"TEXT"+font_h+"0 "+Integer.toString(top_of_print)+eol
                    +dairyname.trim()+eol
                    +header+eol
            +"ENDML" +eol;
            // y moves past the dairy name and heading lines. For example, top_of_print 101 and dy
            // 45 put the date at 191 and the customer names at 236, leaving the body to start at
            // 326.
            y=y+dy*2;
            AA+="RIGHT"+eol
                    +"TEXT"+font_h+ Integer.toString(len-2)+" "+Integer.toString(y)+" " + sdf.format(new Date())+ month + eol
                    +"LEFT"+eol
            +"ML "+Integer.toString(dy)+eol ;
            y=y+dy;
            // Customer names are printed as a multi-line block at x 25. Names starting with "*"
            // are skipped, just as onCreate leaves them out of its height count.
            AA+="TEXT"+font_h+"25 "+Integer.toString(y) +eol;

            if (!app().Weekf[0].customer.getname1().startsWith("*"))
            {
                AA+= app().Weekf[0].customer.getname1() + eol;
                y= y+dy;
            }
            if (!app().Weekf[0].customer.getname2().startsWith("*"))
            {
                AA+= app().Weekf[0].customer.getname2() + eol;
                y= y+dy;
            }
            AA+="ENDML"+eol;
        }
        else
        {
            if (app().printer==2)
            {
                // Printer type 2 prints the dairy name and heading centred in 32 columns in
                // emphasized mode, each followed by the code-table command. The date and time are
                // right-aligned and the customer names sit between blank lines.
                int width=32;
                AA=eol
                        +EscPos_PrintMode(PEmphasized)+app().Justify('C',dairyname.trim(),width) + EscPos_Codetable_0() +eol + eol
                        +EscPos_PrintMode(PEmphasized)+app().Justify('C',header,width) + EscPos_Codetable_0() + eol + eol
                        + app().Justify('R', sdf.format(new Date()) + month, width)+eol;

                AA+=eol;
                if (!app().Weekf[0].customer.getname1().startsWith("*"))
                {
                    AA+= app().Weekf[0].customer.getname1() + eol;
                }
                if (!app().Weekf[0].customer.getname2().startsWith("*"))
                {
                    AA+= app().Weekf[0].customer.getname2() + eol;
                }
                AA+=eol;

            }
            else
            {
                // Other printer types, including SMS and email text for those printers, use a
                // 40-column centred layout with no control codes.
                int width=40;
                AA=eol +app().Justify('C',dairyname.trim(),width) +eol + eol
                        + app().Justify('C',header,width)+eol + eol
                        + app().Justify('R', sdf.format(new Date()) + month, width)+eol;
                if (!app().Weekf[0].customer.getname1().startsWith("*"))
                {
                    AA+= app().Weekf[0].customer.getname1() + eol;
                }
                if (!app().Weekf[0].customer.getname2().startsWith("*"))
                {
                    AA+= app().Weekf[0].customer.getname2() + eol;
                }
            }
        }
        return(AA);
    }



    @SuppressLint("SimpleDateFormat")
    public void make_html_delnote(double bfwd) {
        int day;
        DecimalFormat twoPlaces = new DecimalFormat("0.00");
        DecimalFormat threePlaces = new DecimalFormat("0.000");
        String SS;
        SS = "<html>"
                + "<style type='text/css'>"
                + "P.Head { color: black; font: 40px/40px verdana, arial, helvetica, sans-serif; margin: 0px 0px 15px 0px; text-align:center; so-language: en-US; font-weight: 700;}"
                + "P.Add { color: black; font: 25px/25px verdana, arial, helvetica, sans-serif; margin: 0px 0px 15px 0px;	text-align:left;so-language: en-US;font-weight: 500;}"
                + "P.date {color: black; font: 25px/25px verdana, arial, helvetica, sans-serif;margin: 0px 0px 15px 0px;	text-align: right;so-language: en-US;font-weight: 500;	}"
                + "table {color: black; font: 20px/25px verdana, arial, helvetica, sans-serif;margin: 0px 0px 0px 0px;so-language: en-US;	}"
                + "td { padding: 10; margin: 0;}"
                + ".body { margin-top:0px; margin-right:0px; margin-bottom:0px; margin-left:0px; width: 392px; }"
                + "#container { margin:auto; width: 392px; background: #ffffff;}"
                + "</style>"
                + "<body>"
                + "<div id='container'><p class=head><b>";
        // n first holds the comma position in the dairy entry and is reused later as the item loop
        // index.
        int n = app().Weekf[0].c_round.dairy[0].indexOf(",");
        String month;
        month = DateFormat.getDateInstance().format(new Date());
        day = app().GetYwd_date().day - 1;
        String dairyname;
        if (n == -1) {
            dairyname = app().Weekf[0].c_round.dairy[0];
        } else {
            dairyname = app().Weekf[0].c_round.dairy[0].substring(0, n);
        }
        SS += dairyname + "<br><br>DELIVERY NOTE</p>";
        if (!app().Weekf[0].customer.getname1().startsWith("*"))
        {
            SS += "<p class=add>" + app().Weekf[0].customer.getname1() + "<br>";
        }
        if (!app().Weekf[0].customer.getname2().startsWith("*"))
        {
            SS += app().Weekf[0].customer.getname2() + "<br>";
        }

        SS += "</p><p class=date>" + month + "</p><div width=392>";


        double total = 0.0;
        SS += "<table width=95%  border='1' align='center'>";
        // There is one table row per item delivered today. The price cells appear only when cash
        // is shown, and the "@" cell only when the round does not hide prices.
        for (n = 0; n < app().Weekf[0].customer.week[1].getN_items(); n++) {
            if (app().Weekf[0].customer.week[1].items[n].quant[day] > 0) {
                SS += "<tr><td align='right'>" + app().Weekf[0].customer.week[1].items[n].display(day);
                SS += "<td>" + app().Weekf[0].stock[app().Weekf[0].customer.week[1].items[n].itemno - 1].itm;
                if (app().Weekf[0].customer.showCashonDelNotes()) {
                    if (!app().Weekf[0].c_round.noPricesOnInvoices()) {
                        SS += "<td>@ " + threePlaces.format(app().Weekf[0].customer.week[1].items[n].getActualPrice());
                    }
                    SS += "<td> = " + twoPlaces.format(app().Weekf[0].customer.week[1].items[n].quant[day] * app().Weekf[0].customer.week[1].items[n].getActualPrice());

                }
                total += app().Weekf[0].customer.week[1].items[n].quant[day] * app().Weekf[0].customer.week[1].items[n].getActualPrice();

                SS += "</tr>";
            }
        }
        SS += "<tr><td><td align='right'><br>Todays Total = <td>--------<br>" + twoPlaces.format(total);
        // The brought-forward and received rows appear only when there is a payment today and the
        // balance magnitude is above 0.005. This is stricter than the printed notes, which show
        // the received line without a balance.
        if (app().Weekf[0].customer.c_daypay[day] > 0.0 && Math.abs(bfwd) > 0.005) {
            SS += "</tr><tr><td><td>Brought Forward = <td>" + twoPlaces.format(bfwd);
            SS += "</tr><tr><td><td>Received " + twoPlaces.format(app().Weekf[0].customer.c_daypay[day]) + " With Thanks!";
        }
        SS += "</tr></table></div></div>" + "</body></html>";

        FileOutputStream fstream = null;
        try {
            // Opened with append set to false, so each call replaces the previous HTML file.
            fstream = new FileOutputStream(app().mysdcard+ "/delnote.html", false);
        } catch (FileNotFoundException e) {
            // When the file cannot be opened, the device vibrates for 500 ms, an error is shown
            // and no web view is started.
            Vibrator vb = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vb.vibrate(500);
            front.BIG_ERROR(e.getMessage());
        }
        if (fstream == null) {
            return;
        }

        DataOutputStream dos = new DataOutputStream(fstream);
            try {
                // writeBytes keeps only the low eight bits of each character.
                dos.writeBytes(SS);
                dos.flush();
                dos.close();
            } catch (IOException e) {
            front.BIG_ERROR(e.getMessage());
        }

        Intent myIntent = new Intent(this, HelloWebView.class);
        // The web view is given a file URL to the HTML just written, with the Print flag set.
        myIntent.putExtra("URL", "file://" + app().mysdcard + "/delnote.html");
        myIntent.putExtra("Print", true);
        startActivity(myIntent);

    }


}
