/*
 * Builds a plain-text list of the customers whose weekly record holds changes, shows it in a
 * scrolling text view and, when the printer setting is 2, lets a button send that text to a
 * Bluetooth printer. onCreate puts a new Weekfile into slot 0 of the shared GlobalData and starts
 * LongOperation. LongOperation opens the progress dialog first, then walks every customer number
 * in the week file off the UI thread and appends one block per changed customer, and last shows
 * the finished text and closes the dialog. The task and the print button share only the text view,
 * the dialog field and the GlobalData singleton.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.DecimalFormat;

public class Check_for_changes extends Activity {
public static final int WAIT_DIALOG = 10000 ;
	ProgressDialog pd;
	Context context;
	/**
	 * Formats money amounts with exactly two decimals, so 3.5 becomes "3.50" in the payment lines.
	 */
	DecimalFormat twoPlaces = new DecimalFormat("0.00");
	int LLfrom, LLto ;
	TextView text ;
	/**
	 * Line break used by the print button; doInBackground declares its own local eol with the same
	 * value.
	 */
	String eol = "\n" ;
    Button Print;
	
	/**
	 * Shortcut to the GlobalData singleton; the week file, printer setting, folders and Bluetooth
	 * output all go through it.
	 */
	public static GlobalData app()
	{
		return GlobalData.getInstance() ;
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		context = this;
	   setContentView(R.layout.scrolpage) ;
	   text = (TextView) findViewById(R.id.textView1) ;
	   // The print button gets a listener only when the printer setting is 2; with any other value
	   // this code attaches nothing to it.
	   if(app().printer == 2)
       {
           Print = (Button) findViewById(R.id.Collectexit2);
           Print.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   String SS = "" ;
                   String LF = eol ;
                   // ESC @ resets the printer, ESC M 1 selects the small font
                   SS += "\u001b" + "@" + "\u001b" + "M1" ;

                   // The view's text is read when the button is clicked, so a click before the
                   // task finishes prints whatever the view holds at that moment; the five
                   // trailing line breaks follow the report text.
                   SS += text.getText()+LF+LF+LF+LF+LF ;
                   app().bt_output = SS ;
                   // The string is stored in GlobalData and the same string is passed to the
                   // BT_Sender constructor.
                   new BT_Sender(app().bt_output);
               }
           });
       }

	   // Slot 0 must hold this fresh Weekfile before the task starts, because doInBackground
	   // copies, opens, reads and closes it through that slot.
	   app().Weekf[0] = new Weekfile();

	  // The single empty-string argument is never read by doInBackground.
	  new LongOperation().execute("");
	}
	
	   private class LongOperation  extends AsyncTask<String, Void, String> {

	     
		    @Override
		    protected String doInBackground(String... params) {

	          String ss = "" ;
	          String eol = "\n" ;
              int kln ;
              int ft ;
              boolean changed ;
              // One flag per week slot 0 to 4, cleared for every customer, so the listing stage
              // knows which section headings to print.
              boolean wkchanged[] = new boolean[5] ;
              int dy, no, j ;
              int from, to;
              int C_next_report ;

	          try {


                   // The week file is copied from the Milk folder on the SD card path and then
                   // opened from data_folder under the same file name; both steps come before the
                   // customer range is read.
                   app().Weekf[0].CopyfiletoMemory(app().mysdcard + "Milk/"+ app().week_filename);
                   app().Weekf[0].Openfile(app().data_folder+app().week_filename);
                   from =  app().Weekf[0].Cust_Min() ;
                   to = app().Weekf[0].Cust_Max() ;
                   C_next_report = 729;
                   // Customer numbers run from Cust_Min to Cust_Max inclusive; if the minimum is
                   // above the maximum the loop is skipped and the screen shows the no-changes
                   // message.
                   for(kln=from;kln<=to;kln++)
                   {
                       if(kln == C_next_report) C_next_report += 10 ;
                       // The customer fields used below are only read after Read_Data returns true
                       // for this number; numbers where it returns false add nothing to the
                       // report.
                       if(app().Weekf[0].Read_Data(kln))
                       {
                           // Customers whose first name line starts with "*" are left out
                           // entirely, whatever changed.
                           if(!app().Weekf[0].customer.getname1().startsWith("*")) {
                               changed = false ;
                               // A customer counts as changed when any item in any non-null week
                               // slot has a nonzero change value; the same scan marks which slots
                               // had such an item.
                               for(ft=0;ft<5;ft++)
                               {
                                   wkchanged[ft] = false ;
                                   if(app().Weekf[0].customer.week[ft] != null) {
                                       no = app().Weekf[0].customer.week[ft].getN_items();
                                       for (j = 0; j < no; j++) {
                                           if (app().Weekf[0].customer.week[ft].items[j].change != 0) {
                                               changed = true;
                                               wkchanged[ft] = true ;
                                           }
                                       }
                                   }
                               }

                               // A customer with both last week's position and ucn at 0 is handled
                               // as new: always listed, with name, address, details and collect
                               // flag printed below.
                               if(app().Weekf[0].customer.c_lastweeksposition == 0 && app().Weekf[0].customer.c_ucn == 0) changed = true ;
                               if(app().Weekf[0].customer.wasPrintChanged()) changed = true ;
                               if(app().Weekf[0].customer.wasPaymentChanged()) changed = true ;
                               if(app().Weekf[0].customer.wasChequeChanged()) changed = true ;
                               if(app().Weekf[0].customer.wasPaymentReset()) changed = true ;
                               if(app().Weekf[0].customer.wasPaybyPaypalChanged()) changed = true ;
                               if(app().Weekf[0].customer.wasSMSInvoicesChanged()) changed = true ;
                               // Cancel periods are numbered 1 to 3; once changed is true the
                               // remaining checks are skipped.
                               for(j=1;j<4;j++)
                               {
                                   if(!changed && app().Weekf[0].customer.wasCancelChanged(j))
                                   {
                                       changed = true ;
                                   }
                               }


                               if(changed) {
                                   // Each block starts with the position relative to the first
                                   // customer number; with from = 100 and kln = 103 the line
                                   // begins "3 ".
                                   ss = ss + Integer.toString(kln-from) + " " +
                                           app().Weekf[0].customer.getnicename() + eol;
                                   if(app().Weekf[0].customer.c_lastweeksposition == 0 && app().Weekf[0].customer.c_ucn == 0)
                                   {
                                       ss += "     NEW NAME = " + app().Weekf[0].customer.name[0] + eol ;
                                       ss += "  NEW ADDRESS = " + app().Weekf[0].customer.name[1] + eol ;
                                       ss += "  NEW DETAILS = " + app().Weekf[0].customer.c_details + eol ;
                                       ss += "  CollectFlag = " + app().Weekf[0].customer.c_flags.collection + eol ;
                                   }
                                   if(app().Weekf[0].customer.wasPrintChanged())   ss += "     PRINT NAME/ADDRESS Changed "+ eol ;
                                   // Name, address, details, phone, mobile, email, collect flag
                                   // and email-invoice changes are printed only when one of the
                                   // checks above already marked the customer; on their own they
                                   // do not put the customer on the list.
                                   if(app().Weekf[0].customer.wasNameChanged())    ss += "     NEW NAME = " + app().Weekf[0].customer.name[0] + eol ;
                                   if(app().Weekf[0].customer.wasAddressChanged())  ss += "  NEW ADDRESS = " + app().Weekf[0].customer.name[1] + eol ;
                                   if(app().Weekf[0].customer.wasDetailsChanged())  ss += "  NEW DETAILS = " + app().Weekf[0].customer.c_details + eol ;
                                   if(app().Weekf[0].customer.wasTeleChanged())   ss += "   NEW TEL No = " + app().Weekf[0].customer.c_tele + eol ;
                                   if(app().Weekf[0].customer.wasMobileChanged())   ss += "   NEW MOB No = " + app().Weekf[0].customer.c_tele2 + eol ;
                                   // An email change is shown only when the stored address is not
                                   // empty.
                                   if(app().Weekf[0].customer.email_address.length() > 0 && app().Weekf[0].customer.wasEmailChanged())   ss += "   NEW EMAIL  = " + app().Weekf[0].customer.email_address + eol ;
                                   if(app().Weekf[0].customer.wasCollectFlagChanged()) ss += "  CollectFlag = " + app().Weekf[0].customer.c_flags.collection + eol ;
                                   if(app().Weekf[0].customer.wasSMSInvoicesChanged())
                                   {
                                       if(app().Weekf[0].customer.hasSMSInvoice())  ss += "  SMS invoives - Yes" + eol ;
                                       else ss += "  SMS invoives - No" + eol ;
                                   }
                                   if(app().Weekf[0].customer.wasPaybyPaypalChanged())
                                   {
                                       if( app().Weekf[0].customer.hasPaybyPaypal())  ss += "  Via PayPal - Yes" + eol ;
                                       else ss += "  Via PayPal - No" + eol ;
                                   }
                                   if(app().Weekf[0].customer.wasEmailInvoicesChanged())
                                   {
                                       if(app().Weekf[0].customer.hasEmailInvoices())  ss += "  Email Invoice - Yes" + eol ;
                                       else ss += "  Email Invoice - No" + eol ;
                                   }
                                   for(j=1;j<4;j++)
                                   {
                                       if(app().Weekf[0].customer.wasCancelChanged(j))
                                       {
                                           // matches tests the whole string, so only a cancel line
                                           // that is exactly "Blank" is reported as a reset.
                                           if(Calendar_utils.Cancel_Line(j).matches("Blank"))
                                           {
                                               ss = ss + "  Cancel " + Integer.toString(j) + " Reset" + eol ;
                                           }
                                           else
                                           {
                                               ss += "  " + Calendar_utils.Cancel_Line(j) +  eol ;

                                               // The second if is the body of the first, so
                                               // order-on-return lines need the cancel to be set
                                               // and both oor and oor_change above zero.
                                               if(app().Weekf[0].customer.c_cancel_Data[j].cancel_set)
                                               if (app().Weekf[0].customer.c_cancel_Data[j].oor > 0 && app().Weekf[0].customer.c_cancel_Data[j].oor_change > 0)
                                               {
                                                   ss += "   Order on Return" + eol ;
                                                   // c_cancel_Data is indexed by j itself, while the
                                                   // order-on-return count and entries use j-1; for
                                                   // cancel 1 the entries come from row 0.
                                                   for(int k=0;k<app().Weekf[0].customer.n_order_on_return[j-1];k++)
                                                   {
                                                       // Stock is indexed by item number minus one, so item
                                                       // 1 is stock[0]; the name and quantity go through
                                                       // app().Justify with widths 24 and 5.
                                                       ss += app().Justify('R',app().Weekf[0].stock[app().Weekf[0].customer.c_order_on_return[j-1][k].item-1].itm.trim(),24) ;
                                                       ss += app().Justify('R',Integer.toString(app().Weekf[0].customer.c_order_on_return[j-1][k].qty),5) + eol ;
                                                   }
                                               }
                                           }
                                       }
                                   }

                                   // Slot 0 is the standing order, slot 1 this week, and slots 2
                                   // to 4 the three cancel periods headed by Cancel_Line(1) to
                                   // Cancel_Line(3); a heading is printed only for a slot flagged
                                   // in the scan above.
                                   for (ft = 0; ft < 5; ft++) {
                                       if (wkchanged[ft]) {
                                           switch (ft) {
                                               case 0:
                                                   ss = ss + "  Standing Order" + eol;
                                                   break;
                                               case 1:
                                                   ss = ss + "  This Week" + eol;
                                                   break;
                                               case 2:
                                                   ss += "  " +  Calendar_utils.Cancel_Line(1)  + eol ;
                                                   break;
                                               case 3:
                                                   ss += "  " +  Calendar_utils.Cancel_Line(2)  + eol ;
                                                   break;
                                               case 4:
                                                   ss += "  " +  Calendar_utils.Cancel_Line(3)  + eol ;
                                                   break;
                                           }
                                       }
                                       if (app().Weekf[0].customer.week[ft] != null) {
                                           no = app().Weekf[0].customer.week[ft].getN_items();
                                           for (j = 0; j < no; j++) {
                                               if (app().Weekf[0].customer.week[ft].items[j].change != 0) {
                                                   // A change value of -1 prints the whole item row
                                                   // with all seven days; any other nonzero value
                                                   // prints one line per day where changed(dy) is true,
                                                   // with the weekday name.
                                                   if (app().Weekf[0].customer.week[ft].items[j].change == -1) {
                                                       ss = ss +  " "+ app().Justify('R',app().Weekf[0].stock[app().Weekf[0].customer.week[ft].items[j].itemno - 1].itm.trim(), 20)  +" ";
                                                       for (dy = 0; dy < 7; dy++) {
                                                           ss = ss + app().Weekf[0].customer.week[ft].items[j].display(dy) + " ";
                                                       }
                                                       ss = ss + eol;
                                                   } else {
                                                       for (dy = 0; dy < 7; dy++) {
                                                           if (app().Weekf[0].customer.week[ft].items[j].changed(dy)) {
                                                               ss = ss + app().Justify('R',app().Weekf[0].stock[app().Weekf[0].customer.week[ft].items[j].itemno - 1].itm.trim(),20) + " "+ Calendar_utils.Week_Day(dy) + " " + app().Weekf[0].customer.week[ft].items[j].display(dy) + eol;
                                                           }

                                                       }
                                                   }
                                               }
                                           }
                                       }
                                   }

                                   // The reset banner does not depend on the payment-changed check
                                   // below and can appear without it.
                                   if(app().Weekf[0].customer.wasPaymentReset())   ss += "   ****** PAYMENT RESET ******" + eol ;

                                   // Payment lines start with the pay date; a multi-day payer then
                                   // gets one line each for every nonzero day payment, cheque and
                                   // token count, in day order 0 to 6.
                                   if (app().Weekf[0].customer.wasPaymentChanged())
                                   {
                                       ss = ss + "       Paid on " + Calendar_utils.Get_Date_From_day_number(app().Weekf[0].customer.c_paydate) + eol;
                                       if(app().Weekf[0].customer.isMulti_Day_Payer())
                                       {
                                           for(dy=0;dy<7;dy++)
                                           {
                                               if(app().Weekf[0].customer.c_daypay[dy] != 0)
                                               {
                                                   ss += "   " + Calendar_utils.Week_Day(dy)
                                                           + " " + twoPlaces.format(app().Weekf[0].customer.c_daypay[dy]) ;
                                                   ss = ss + eol;
                                               }
                                               if(app().Weekf[0].customer.c_daychk[dy] != 0)
                                               {
                                                   ss += "   CK= " + twoPlaces.format(app().Weekf[0].customer.c_daychk[dy])  ;
                                                   ss = ss + eol;
                                               }
                                               if(app().Weekf[0].customer.c_tokens.tokens[dy] != 0)
                                               {
                                                   ss += "   TK= " + Integer.toString(app().Weekf[0].customer.c_tokens.tokens[dy])  ;
                                                   ss = ss + eol;
                                               }
                                           }
                                       }
                                       else {

                                           // Single payers show the total paid, with the cheque
                                           // amount added only when it is nonzero, and a token
                                           // line only when d_flags.tokens is nonzero.
                                           if(app().Weekf[0].customer.c_cheque == 0) {
                                               ss += "       Paid = " + twoPlaces.format(app().Weekf[0].customer.c_paid)  ;
                                               ss = ss + eol;
                                           }
                                           else {

                                               ss += "       Paid = " + twoPlaces.format(app().Weekf[0].customer.c_paid)
                                                       + " By Cheque " + twoPlaces.format(app().Weekf[0].customer.c_cheque);
                                               ss = ss + eol;
                                           }

                                           if(app().Weekf[0].customer.d_flags.tokens != 0) {
                                               ss += "     Tokens = " + Integer.toString(app().Weekf[0].customer.d_flags.tokens) ;
                                               ss = ss + eol;
                                           }
                                       }

                                       // The cheque banner sits inside the payment-changed branch,
                                       // so a cheque change alone puts the customer on the list
                                       // but prints this banner only when the payment changed too.
                                       if (app().Weekf[0].customer.wasChequeChanged())
                                       {
                                           ss += "   ***CHEQUE VALUE CHANGED ***" + twoPlaces.format(app().Weekf[0].customer.c_cheque) + eol;
                                       }
                                   }

                                   // A dashed line closes each customer block.
                                   ss += "  ---------------------------" + eol ;

                               }
                           }
                       }
                   }
                   // Closefile is reached only when the loop ends normally; an exception jumps
                   // straight to the catch.
                   app().Weekf[0].Closefile();


           } catch (Exception e) {

               // Any exception is passed to front.BIG_ERROR with its message, and the text built
               // before the failure is still returned and shown.
               front.BIG_ERROR(  "BACKGROUND_PROC "+e.getMessage()  ) ;
	          }

			  return ss ;
		    }

		    @Override
	      protected void onPostExecute(String result) {
	          // An empty result means no customer qualified, so a fixed message replaces the blank
	          // report.
	          if(result.length() == 0)
	          {
	        	  text.setText(" NO CHANGES TO LIST ");
	          }
	          else
	          {
	              text.setText(result);
	          }
	          // Dismissing relies on onPreExecute having already created the dialog, which
	          // AsyncTask runs before doInBackground.
	          pd.dismiss();
		    }

		    @Override
		    protected void onPreExecute() {

			    // The dialog is indeterminate and cannot be cancelled by the user, so it stays up
			    // until onPostExecute dismisses it.
			    pd = ProgressDialog.show(Check_for_changes.this, "Getting Data",
			            "Working...", true, false);

		    }
	   }
}
