/*
 * Shows one customer's account from the shared GlobalData (app().Weekf[0].customer) and records
 * payments against it: paying the arrears, in full, double, some amount, a cheque, or resetting
 * with Kill. Each payment button changes fields on the customer, writes them to the data through
 * write_double or write_daypay, refreshes the shown texts, and rewrites the payment row that
 * follows app().lasttouched in app().m_orders. Day payers keep amounts in per-day arrays
 * (c_daypay, c_daychk); other customers use c_money.paid. Paint recomputes bfwd, total and the
 * token figures that the buttons then reuse, so it has to run after anything that changes the
 * customer. Values typed on other screens come back through app().dialog_Value and are handled in
 * onActivityResult by request code.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Screen for one customer's payments; its fields cache views and the amounts Paint last computed.
 */
public class PayView extends Activity {

	
	  /**
	   * Request codes passed to startActivityForResult and matched in onActivityResult; each value
	   * is distinct, so one switch case handles each returning screen.
	   */
	  private static final int PAY_SOMETHING = 1;
	private static final int CHEQUE_VALUE = 2;
	private static final int SET_PERIOD_CANCEL = 3;
	private static final int EDIT_WEEK = 4;
	private static final int TOKEN_QUANTITY = 5;
	private static final int NEW_CUST = 6;
	/**
	 * The shown customer's c_paid as it was when the screen, Prev or Next brought them up. Kill
	 * restores c_paid to this value.
	 */
	private double c_paid_onentry;
	


	/**
	 * Token rows come in two sets: the DP views are used for day payers and the NDP views for the
	 * others. Paint shows one set and hides the other.
	 */
	LinearLayout  T_DP,T_NDP;
	TextView pay_tokens_DP,pay_tokens_NDP;
	Button WithTokens_DP,WithTokens_NDP;
	
	Button Prev,Next;
	/**
	 * Read from the intent extra keyed "app().StartofWeek" (default false) and passed to
	 * payment_line whenever the list row is rebuilt.
	 */
	boolean StartofWeek;
	Button Edit_Button,SetCan,Details;
	TextView NoPhone;
	TextView Bfwd;
	TextView ThWk;
	TextView Totl;
	TextView Paid;
	TextView Day_or_week;
	Button Pay_Arrears,DelNote;
	Button Pay_Some;
	Button Pay_Infull;
	Button Pay_Infullx2;
	Button Cheque_Val;
	Button Kill;
	
	CheckBox ByCheque;
	TextView lastpaid;
	TextView selection;
	/**
	 * Set by Paint. For a day payer, bfwd is the stored balance plus the unpaid balance of earlier
	 * days, and total is today's goods. For other customers, total is this week's goods plus the
	 * stored bfwd. Pay Infull and Pay 2x read these values directly.
	 */
	double total,bfwd;
	Dialog Edit,Value;
	TextView name1,name2;
	Context context;
	private GestureDetector detector;
	public LinearLayout V;
	  
	/**
	 * Every customer, date and list value on this screen is reached through this shared GlobalData
	 * instance.
	 */
	public static GlobalData app(){ return GlobalData.getInstance(); }  
	/**
	 * Filled by Paint from the customer's token count and token price; token_quant is also sent to
	 * the token input screen.
	 */
	double token_total=0;
	int token_quant=0;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Global state has to be put back before the lines below read m_orders at lasttouched.
        if (savedInstanceState != null)
        {
        	RestoreInstanceState(savedInstanceState);
        }
        else
        {
        	Log.d("PayView  onCreate","savedInstanceState = NULL!!!");
        }
         
      
    	// The screen is meant for a row whose itemno is -1. For any other row, finish() is
    	// requested.
    	Order current=app().m_orders.get(app().lasttouched);   
    	if (current.itemno != -1)
        	finish();
    	
 		// The customer is re-read only when the loaded one (savecustno) is not the selected
 		// custno. A fresh t_customer is created first, so Read_Data fills an empty record.
 		if (app().Weekf[0].savecustno != app().custno)
   		{
    		
   			app().Weekf[0].customer=new t_customer(app().Weekf[0]);
    		app().Weekf[0].Read_Data(app().custno); 			
   		}   
 		// Snapshot kept for Kill, which puts c_paid back to this value.
 		c_paid_onentry=app().Weekf[0].customer.c_paid;
 		
 		setContentView(R.layout.payment);
  		context=this.getApplicationContext();
  		V=(LinearLayout)findViewById(R.id.PayView_layout);
 		StartofWeek=getIntent().getBooleanExtra("app().StartofWeek", false);
 		
 		// Cleared so that a value left over from an earlier input screen is not taken as a new
 		// payment.
 		app().dialog_Value = 0.0;
		
 		
        lastpaid=(TextView) findViewById(R.id.pay_Lastpaid);          
        NoPhone=(TextView) findViewById(R.id.pay_NoPhone); 
 // TOKENS
        
         T_DP=(LinearLayout) findViewById(R.id.pay_tokinp_DP);   
         T_NDP=(LinearLayout) findViewById(R.id.pay_tokinp_NDP);
         pay_tokens_DP=(TextView) findViewById(R.id.pay_tok);   
         pay_tokens_NDP=(TextView) findViewById(R.id.pay_tok2);              
         WithTokens_DP=(Button) findViewById(R.id.pay_tokens);  
         WithTokens_NDP=(Button) findViewById(R.id.pay_tokens_weekpay);  
         // Opens Value_Input_Activity in token mode with the current quantity. The TOKEN_QUANTITY
         // result only repaints, so the new count shows only once it is in the customer record.
         WithTokens_DP.setOnClickListener(new Button.OnClickListener() {        	
        	 public void onClick(View v) {
        		 synchronized (this) {
        			 Bundle Value = new Bundle();
						Value.putBoolean("tokeninput", true);
						Value.putInt("tokens", token_quant);
						Intent intent = new Intent(PayView.this, Value_Input_Activity.class);      					
						intent.putExtras(Value);
						intent.setAction("Get Value");
						intent.setType("Value_Input");
						intent.putExtra("custno", app().custno);
						startActivityForResult(intent, TOKEN_QUANTITY);	 
        		 }
        			 
        	 }
         });
         // Same token input as the day-payer button, for weekly payers.
         WithTokens_NDP.setOnClickListener(new Button.OnClickListener() {        	
        	 public void onClick(View v) {
        		 synchronized (this) {
        			 Bundle Value = new Bundle();
						Value.putBoolean("tokeninput", true);
						Value.putInt("tokens", token_quant);
						Intent intent = new Intent(PayView.this, Value_Input_Activity.class);      					
						intent.putExtras(Value);
						intent.setAction("Get Value");
						intent.setType("Value_Input");
						intent.putExtra("custno", app().custno);
						startActivityForResult(intent, TOKEN_QUANTITY);	 
        		 }
        			 
        	 }
         });
        
    	// When the round has no tokens, every token view is hidden. Paint only changes token
    	// visibility when uses_tokens() is true, so they stay hidden.
    	if (app().Weekf[0].uses_tokens() == false)
    	{
    		T_DP.setVisibility(View.GONE);  
    		T_NDP.setVisibility(View.GONE);
    		pay_tokens_DP.setVisibility(View.GONE);        		
        	pay_tokens_NDP.setVisibility(View.GONE);        		
    		WithTokens_DP.setVisibility(View.GONE); 
    		WithTokens_NDP.setVisibility(View.GONE);
    		
    	}
         //end TOKENS
        Day_or_week=(TextView) findViewById(R.id.dayorweek);
        // First label only; Paint replaces it with "Upto Today =" or "This Week =".
        if (app().Weekf[0].customer.isMulti_Day_Payer()) 		         
     	   Day_or_week.setText("Today =");
     	else
       	   Day_or_week.setText("This Week=");
         
        // *********** pay part
         
        
         
       Pay_Arrears=(Button) findViewById(R.id.pay_arrears);       
       // Pay Arrears sets the amount paid to what was brought forward, leaving this week's goods
       // unpaid.
       Pay_Arrears.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View v) {
        		synchronized (this) {

        			// Nothing is paid when the brought-forward amount is below zero. For day
        			// payers that amount is Paint's bfwd, which includes earlier days; for others
        			// it is the stored c_money.bfwd.
        			if ((app().Weekf[0].customer.isMulti_Day_Payer() ? bfwd : app().Weekf[0].customer.c_money.bfwd) < 0.0f)
        				return;        					        				
        			
        			// An index_to_paid below Start_of_data gives no valid place to write paid, so
        			// the phone vibrates and an error is reported instead of writing.
        			if (app().Weekf[0].customer.c_money.index_to_paid < app().Weekf[0].Start_of_data)
        			{        				
        				  ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
          				front.BIG_ERROR("EXCEPT PAYVIEW 1");
          				return;        				
        			}
        			        			
        			// Any cheque value is cleared before the cash amount is stored.
        			Reset_Cheque();
					
        			if (app().Weekf[0].customer.isMulti_Day_Payer())
        			{					
        				// Today's slot is day-1; on day 3 the value goes into c_daypay[2].
        				app().Weekf[0].customer.c_daypay[app().GetYwd_date().day-1]=bfwd;
        				long offset = app().Weekf[0].customer.c_daypay_offset[app().GetYwd_date().day-1];
        				// write_daypay takes the slot's old offset and returns the offset to keep,
        				// which is stored back for the next write. Payment slots are written with
        				// flag 0 and cheque slots with flag 1.
        				app().Weekf[0].customer.c_daypay_offset[app().GetYwd_date().day-1] = app().Weekf[0].write_daypay(offset,(byte)(app().GetYwd_date().day+130),(byte)0,bfwd);
        				app().Weekf[0].customer.c_money.paid=bfwd;     				
            			
            			app().Weekf[0].customer.c_paid=bfwd;           	 					
        			}	
        			else					
        				app().Weekf[0].customer.c_money.paid=app().Weekf[0].customer.c_money.bfwd+token_total;   // Paid = What you owe
        							
					// Both payer kinds have paid written at index_to_paid, and c_paid mirrors it
					// for the Last Paid text.
					app().Weekf[0].write_double(app().Weekf[0].customer.c_money.index_to_paid, app().Weekf[0].customer.c_money.paid);      			
        			app().Weekf[0].customer.c_paid=app().Weekf[0].customer.c_money.paid;
        			
        			// Tag 'A' marks an arrears payment. The other buttons use 'F', 'P' or ' '.
        			app().Weekf[0].customer.setPaymentInfo('A');   	
        			
					
        			lastpaid.setText(getLastpaidText());
          	 		lastpaid.invalidate();        			        			        			        		 					 				 					 				 							 				
        							
        			// The shown amount is logged with an "A " prefix.
        			Paid.setText(String.format("%.2f",app().Weekf[0].customer.c_money.paid));   
        			app().Log_Payment("A "+Paid.getText());      			
        			
        			// When the screen was opened from the payment list, the row after lasttouched
        			// holds this customer's payment line. It is rebuilt from the new figures and
        			// given colour code "g".
        			if (! app().from_delivery_list)
    				{
	        			Order order=(app().m_orders).get(app().lasttouched+1);
	        			order.line[0]=app().Weekf[0].customer.payment_line(StartofWeek); 	        			
	        			order.line[1]="g";	
	        			app().m_orders.set(app().lasttouched+1,order);
    				}        			
        		}
        	}
        	});
       
       
       
       //=======================Pay Some
       
       Pay_Some=(Button) findViewById(R.id.pay_paysome);       
       // Opens Real_Input starting at 0.0, with the last invoice number. The amount returns in
       // app().dialog_Value under PAY_SOMETHING.
       Pay_Some.setOnClickListener(new Button.OnClickListener() {
    	   	public void onClick(View v) {
        		synchronized (this) {
	        				final Intent myintent=new Intent(context, Real_Input.class);
    	   				myintent.setAction("Get Check Value"); 
    	   				myintent.putExtra("input", 0.0);    
    	   				myintent.putExtra("invoice", app().Weekf[0].customer.c_lastinvoice);   					
    	   				myintent.putExtra("Caption","Paid Something");   				
    	   				startActivityForResult(myintent,PAY_SOMETHING);  
    	   				
    	   				// startActivityForResult returns at once, so this row still shows the
    	   				// figures from before the amount is typed. onActivityResult rebuilds the
    	   				// row again afterwards.
    	   				if (! app().from_delivery_list)
        				{
        					Order order=(app().m_orders).get(app().lasttouched+1);
        					order.line[0]=app().Weekf[0].customer.payment_line(StartofWeek);
        					order.line[1]="g";
        					app().m_orders.set(app().lasttouched+1,order);
        				}
    	   			}    				
        		}
        });
			         
       //=======================Pay Infull
       
       
       Pay_Infull=(Button) findViewById(R.id.pay_infull);       
       // Pay Infull pays the full amount owed as Paint computed it.
       Pay_Infull.setOnClickListener(new Button.OnClickListener() {
    	   	public void onClick(View v) {
        		synchronized (this) {
        			// Nothing is paid when the amount owed including tokens is below zero, which
        			// means the customer is in credit.
        			if (total+bfwd+token_total < 0.0f)				        			
        				return;        					        			
        			
	        		
        			if (app().Weekf[0].customer.c_money.index_to_paid < app().Weekf[0].Start_of_data)
        			{        				
        				  ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
          				front.BIG_ERROR("EXCEPT PAYVIEW 2");
          				return;        				
        			}
        			    			
	        		// Zero-based index of today in the per-day arrays.
	        		int d= app().GetYwd_date().day-1;	        		
	        		if (app().Weekf[0].customer.isMulti_Day_Payer())
	        		{	        			
	        			// For a day payer, today's payment becomes today's goods plus bfwd (which
	        			// already holds earlier days) plus tokens. Example: bfwd 5.00 and goods
	        			// 2.40 give 7.40. The total field keeps this sum until the next Paint.
	        			total=total+bfwd+token_total;           //      So paid = Whole week + Bfwd	        			
	        			
	        			app().Weekf[0].customer.c_daypay[d]=total;	        					 		      		
		        		long offset = app().Weekf[0].customer.c_daypay_offset[d];
	        			app().Weekf[0].customer.c_daypay_offset[d] = app().Weekf[0].write_daypay(offset,(byte)(app().GetYwd_date().day+130),(byte)0,total);
	        			app().Weekf[0].customer.c_money.paid=total; 	        			
	        			
              			app().Weekf[0].customer.c_paid=total;  	        			      			              	 	 			        					        	   												
						app().Weekf[0].customer.setPaymentInfo(' ');   
	        		}
	        		else
	        		{	        			
	        			// For a weekly payer, total already holds this week's goods plus the
	        			// stored bfwd, as set by Paint.
	        			app().Weekf[0].customer.c_money.paid=total;
	        			
						app().Weekf[0].write_double(app().Weekf[0].customer.c_money.index_to_paid, app().Weekf[0].customer.c_money.paid);
	        			
						app().Weekf[0].customer.c_paid=total;	        			
						app().Weekf[0].customer.setPaymentInfo('F');    				 
	        		}
					
        			lastpaid.setText(getLastpaidText());
          	 		lastpaid.invalidate();        			        			        			        		 					 				 					 				 							 				
        							
        				Paid.setText(String.format("%.2f",app().Weekf[0].customer.c_money.paid)); 
        				app().Log_Payment("F "+Paid.getText());
	        					
	        		 Reset_Cheque();			
					
					if (! app().from_delivery_list)
					{
    					Order order=(app().m_orders).get(app().lasttouched+1);
    					order.line[0]=app().Weekf[0].customer.payment_line(StartofWeek);
    					order.line[1]="g";
    					app().m_orders.set(app().lasttouched+1,order);
					}       	        			
        		}
        	}
        });
       //===========================Pay 2x
       
       Pay_Infullx2=(Button) findViewById(R.id.pay_infullx2); 
       // Paying double is offered only to weekly payers.
       if (app().Weekf[0].customer.isMulti_Day_Payer())
    	   Pay_Infullx2.setVisibility(View.GONE);

    	
       Pay_Infullx2.setOnClickListener(new Button.OnClickListener() {
    	   	public void onClick(View v) {
        		synchronized (this) {
	        		
        				if (total+bfwd+token_total < 0.0f)				        			
        					return;        					        			
        				
	        			if (app().Weekf[0].customer.c_money.index_to_paid < app().Weekf[0].Start_of_data)
	        			{        				
	        				  ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
	          				front.BIG_ERROR("EXCEPT PAYVIEW 2");
	          				return;        				
	        			}
	        		        							
        							
        				// Twice Paint's total, which is this week plus bfwd. Example: total 15.00
        				// is stored as 30.00 with tag 'P'; the log line still uses "F ".
        				app().Weekf[0].customer.c_money.paid=total*2;    		    			
	        			      			            
	        			app().Weekf[0].write_double(app().Weekf[0].customer.c_money.index_to_paid, app().Weekf[0].customer.c_money.paid);
	        					
	        			app().Weekf[0].customer.c_paid=total*2; 	        			      			            						        	   												
        				app().Weekf[0].customer.setPaymentInfo('P');
        							
        				lastpaid.setText(getLastpaidText());
	          	 		lastpaid.invalidate();        			        			        			        		 					 				 					 				 							 				
        							
        				Paid.setText(String.format("%.2f",app().Weekf[0].customer.c_money.paid)); 
        				app().Log_Payment("F "+Paid.getText());
	        					
	        			Reset_Cheque();			
        						
                       	if (! app().from_delivery_list)
		    			{
	        				Order order=(app().m_orders).get(app().lasttouched+1);
		        			order.line[0]=app().Weekf[0].customer.payment_line(StartofWeek);
		        			order.line[1]="g";
		        			app().m_orders.set(app().lasttouched+1,order);
		    			}
        		}
        	}
        });
      //===========================CHEQUE
       
       Cheque_Val=(Button) findViewById(R.id.pay_chequevalue); 
       // Enters a cheque amount, starting from the current c_cheque. The result is handled under
       // CHEQUE_VALUE.
       Cheque_Val.setOnClickListener(new Button.OnClickListener() {
    	   	public void onClick(View v) {
        		synchronized (this) {
	        		final Intent myintent=new Intent(context, Real_Input.class);
    	   				myintent.setAction("Get Check Value");     
    	   				myintent.putExtra("input", app().Weekf[0].customer.c_cheque);   					
    	   				myintent.putExtra("Caption","Input Cheque Value");    					
    	   				startActivityForResult(myintent,CHEQUE_VALUE); 
    	   			}
        		}
			
        });
       
       //=================================================================BY CHEQUE CHECKBOX=============================================
       
       
       ByCheque=(CheckBox) findViewById(R.id.pay_bycheck);  			 
       // The box is ticked exactly when a non-zero cheque amount is stored.
       ByCheque.setChecked(app().Weekf[0].customer.c_cheque == 0 ? false : true);       

      
      
       // Tapping the box asks for the cheque amount, starting from the amount paid. If the input
       // is cancelled, the CHEQUE_VALUE handler unticks the box again.
       ByCheque.setOnClickListener(new Button.OnClickListener() {

		public void onClick(View v) {
			synchronized (this) {
				final Intent myintent=new Intent(context, Real_Input.class);
				myintent.setAction("Get Check Value");   
				myintent.putExtra("input", app().Weekf[0].customer.c_money.paid);   					
				myintent.putExtra("Caption","Input Cheque Value");    					
				startActivityForResult(myintent,CHEQUE_VALUE); 
				
			}
		}
	});
       
       
       // Prints a delivery note (dest 1), passing the bfwd last computed by Paint.
       DelNote=(Button) findViewById(R.id.del_note);       
       DelNote.setOnClickListener(new Button.OnClickListener() {
      	public void onClick(View v) {
	    			Bundle mybundle = new Bundle();
	    			mybundle.putDouble("BFWD",bfwd);
	    			mybundle.putInt("dest",1);
		 			Intent intent = new Intent(context,Printdelnote.class); 
		      		intent.putExtras(mybundle);						      					
		      		startActivity(intent);
		      			      			     					      		
	      	}
      });       
        
       Kill= (Button) findViewById(R.id.pay_kill); //		
       // Kill undoes today's payment: it logs the customer's week, zeroes paid and cheque, and
       // puts back c_paid.
       Kill.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View v) {
        		synchronized (this) {

	        		if (app().Weekf[0].customer.c_money.index_to_paid < app().Weekf[0].Start_of_data)
        			{        				
	        			Vibrator vv = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	        			vv.vibrate(500);  			
	        			front.BIG_ERROR("EXCEPT PAYVIEW 3");        
	        			return;        				
        			}
		        		// Saved before the reset, while the paid figures are still in place.
		        		app().Weekf[0].save_data(PayView.this);
		        		String ss="State Before Kill"+"<br>";
		        		
		        		// Builds an HTML table with one column per day and one row per item of
		        		// week[1]. It is logged together with the totals and the shown Paid
		        		// amount.
		        		if (app().Weekf[0].customer.week[1] != null)
	            		{
	        				int no=app().Weekf[0].customer.week[1].getN_items();	    					
		        			 
		        				 ss=ss+"<table><tr><td>"+""+"</td>";
		        				 for(int i=0;i<7;i++)
		        					 ss=ss+"<td>"+app().days[((app().Weekf[0].c_round.start_day+i-1)> 6 ? (app().Weekf[0].c_round.start_day+i-1)-7:(app().Weekf[0].c_round.start_day+i-1))]+"</td>";
		        					
		        				 for(int j=0;j<no;j++)
		        				 {
		        					 // itemno counts from 1, so the stock entry sits at itemno-1.
		        					 ss=ss+"</tr><tr><td>"+app().Weekf[0].stock[app().Weekf[0].customer.week[1].items[j].itemno-1].itm.trim()+"</td>";
		        					 for(int i=0;i<7;i++)
		        						 ss=ss+"<td>"+app().Weekf[0].customer.week[1].items[j].display(i)+"</td>";
		
		        					 ss=ss+"</tr>";
		        				 }
		        				ss=ss+"</table>";
		        				
		        				app().Log_Payment(ss);          					
		        				app().Log_Payment("Totals = "+app().get_totals_line());	    					
		        				app().Log_Payment("### Kill ###  "+Paid.getText());   			
	            		}
		        		// For day payers, today's cheque and payment slots are cleared both in
		        		// memory and in the data. Flag 1 writes the cheque slot and flag 0 the
		        		// payment slot.
		        		if (app().Weekf[0].customer.isMulti_Day_Payer())
		     			{		     				
		     				app().Weekf[0].customer.c_daychk[app().GetYwd_date().day-1]=0;     				
		     				app().Weekf[0].customer.c_daypay[app().GetYwd_date().day-1]=0;
		     				
		     				long offset = app().Weekf[0].customer.c_daypay_offset[app().GetYwd_date().day-1];
		        			app().Weekf[0].customer.c_daypay_offset[app().GetYwd_date().day-1] = app().Weekf[0].write_daypay(offset,(byte)(app().GetYwd_date().day+130),(byte)0,0.0);
		     				
		     				offset = app().Weekf[0].customer.c_daychk_offset[app().GetYwd_date().day-1];
		        			app().Weekf[0].customer.c_daychk_offset[app().GetYwd_date().day-1] = app().Weekf[0].write_daypay(offset,(byte)(app().GetYwd_date().day+130),(byte)1,0.0);
		     			}      
		     			
	        		app().Weekf[0].customer.c_money.paid=0;
	        		
					app().Weekf[0].write_double(app().Weekf[0].customer.c_money.index_to_paid, app().Weekf[0].customer.c_money.paid);
					
    				Reset_Cheque();  				
    				// Puts back the c_paid this customer had on entry.
    				app().Weekf[0].customer.c_paid=c_paid_onentry;
    				
    				// The payment tag is blanked first, then setPaymentReset is applied.
    				app().Weekf[0].customer.setPaymentInfo(' '); 
    				app().Weekf[0].customer.setPaymentReset();
    				
    				lastpaid.setText(getLastpaidText());
    	 			lastpaid.invalidate();
    	 		
    				Paid.setText(String.format("%.2f",app().Weekf[0].customer.c_money.paid));			
    					
					if (! app().from_delivery_list)
					{
    					Order order=(app().m_orders).get(app().lasttouched+1);
    					order.line[0]=app().Weekf[0].customer.payment_line(StartofWeek);
    					order.line[1]="g";
    					app().m_orders.set(app().lasttouched+1,order);
					}    	        			
        		}
        	}
        });
        //*********************** Prev
        
        Prev=(Button) findViewById(R.id.pay_prev); 
        // Prev and Next run in this order: updateList rewrites the rows of the customer being
        // left, which relies on savecustno still naming them. Then the customer moves, the new
        // customer's c_paid is snapshotted for Kill, and the screen is repainted.
        Prev.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View v) {	       		
        		updateList();
        		app().dialog_Value=0;        		
        		app().getNextPayListCustomer(-1);       			
        		c_paid_onentry=app().Weekf[0].customer.c_paid;
    			Paint();
				}
        	});       
        
        Next=(Button) findViewById(R.id.pay_next); 
        Next.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View v) {	       		
				updateList();
				app().dialog_Value=0;
				app().getNextPayListCustomer(1);       			
				c_paid_onentry=app().Weekf[0].customer.c_paid;
    			Paint();
				}
        });
        
        //****************** Edit
        
        Edit_Button=(Button) findViewById(R.id.pay_edit);//		     
        // Opens WeekView. The EDIT_WEEK result saves and repaints; a left swipe leads there too.
        Edit_Button.setOnClickListener(new Button.OnClickListener() {       
			public void onClick(View v) {	
				 Intent intent = new Intent(context,WeekView.class); 					      					
	    		 startActivityForResult(intent,EDIT_WEEK);
			}          
        }); 
        
        SetCan=(Button) findViewById(R.id.pay_setcan);//		     
       // Opens SetCancel. Its result applies the cancel and refreshes the list rows.
       SetCan.setOnClickListener(new Button.OnClickListener() {    	
 		public void onClick(View v) {	
 			  Intent intent = new Intent(context,SetCancel.class); 			
 		      startActivityForResult(intent,SET_PERIOD_CANCEL); 
 		}          
       });
       
       //***************************** Details Button
       
       Details=(Button) findViewById(R.id.pay_details);		  	  
        // Opens the customer details screen on this existing customer ("Old"). The result only
        // repaints.
        Details.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View v) {				
        			Intent intent = new Intent(context,New_Cust2.class);
        			intent.putExtra("Old",true);	        			
        			startActivityForResult(intent,NEW_CUST);
        	}          
        });
        
        // Swipes are turned into key presses for onKeyDown: a right swipe acts as DPAD_LEFT and
        // closes the screen, and a left swipe acts as DPAD_RIGHT and opens WeekView. Touches go to
        // the listener's inherited gestureDetector.
        V.setOnTouchListener(new OnSwipeTouchListener(this, null) {
        	
            public void onSwipeRight() {
               PayView.this.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);

            }

            public void onSwipeLeft() {
               PayView.this.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null); 

            }        

            public boolean onTouch(View v, MotionEvent event) {
               return gestureDetector.onTouchEvent(event);
            }

        });
        
        // Fills every value only after the views and listeners above exist.
        Paint();
				        
    }

	/* Creates the menu items */
	public boolean onCreateOptionsMenu(Menu menu) {
		// A placeholder item is added here; onPrepareOptionsMenu clears the menu and rebuilds it
		// for the customer now shown.
		super.onCreateOptionsMenu(menu);
		menu.add(0, 0, 0, "Blank");
		return true;
	}

	/* Rebuilds the menu items */
	public boolean onPrepareOptionsMenu(Menu menu) {
					
		// Rebuilt on each opening. Paint also calls invalidateOptionsMenu on API 11 and above, so
		// the items follow Prev and Next. Item ids: 0 SMS, 1 email, 2 call, 3 print receipt, 4 SMS
		// receipt, 5 email receipt.
		menu.clear();
		
		if (app().DeviceId != null)
	 	{
			if (app().Weekf[0].customer.gotgoodTele1() || app().Weekf[0].customer.gotgoodTele2())
				menu.add(0,2, 0, "Call");					 			
	 	}
		
		if (! app().Weekf[0].customer.isMulti_Day_Payer())
		{
			// "While you were out" is offered only to weekly payers who owe more than 0.01. On
			// days 1 to 3 that is the stored bfwd; from day 4 it is Paint's total, which includes
			// bfwd.
			if ((app().GetYwd_date().day < 4 && app().Weekf[0].customer.c_money.bfwd > 0.01 ) || (app().GetYwd_date().day > 3 && total > 0.01))
			{
				if (app().issmsCapable && app().Weekf[0].customer.gotgoodTele2())  		 
					menu.add(0, 0, 0, "While you were out - SMS");
					
				if (app().Weekf[0].customer.gotgoodEmail())
					menu.add(0, 1, 0, "While you were out - email");
			}
		}
			
		// Receipts are offered only once something has been paid: by a day payer, today.
		if((app().Weekf[0].customer.isMulti_Day_Payer()&& app().Weekf[0].customer.c_daypay[app().GetYwd_date().day-1] > 0.01 ) || app().Weekf[0].customer.c_money.paid > 0.01)
		{   			
			// Printing is offered only when a printer address is set (bt_add is non-empty).
			if (app().bt_add.length() > 0)
				menu.add(0, 3, 0, "Print Receipt ");
					
			if (app().issmsCapable && app().Weekf[0].customer.gotgoodTele2())
				menu.add(0, 4, 0, "SMS Receipt ");
				
			if ((app().DeviceId != null) && app().Weekf[0].customer.gotgoodEmail())
				menu.add(0, 5, 0, "Email Receipt ");
		}
		
        return true;
	}

	/* Handles item selections */
  public boolean onOptionsItemSelected(MenuItem item) {

  	// The message is built for every item but used only by the email and SMS cases. On days 1 to 3
  	// it quotes the shown Bfwd, and later in the week the shown Total, both as set by Paint.
  	super.onOptionsItemSelected(item);
  	String eol = "\r\n";
  	String message="You were out when your Milk Man called."+eol;
  	
  	if (app().GetYwd_date().day < 4)
		message+="Owing from last week = " + Bfwd.getText()+eol;
  	else
  		message+="Owing at end of this week = " + Totl.getText()+eol;
  	
  	
    Calendar c = Calendar.getInstance(); 

    Date date = c.getTime();
	// Weekday and month abbreviations, day, year and 24-hour time, in the device's default locale.
	SimpleDateFormat formatter = new SimpleDateFormat("E dd MMM yyyy HH:mm");	
	String ext = formatter.format(date);
	
	message+=ext+eol;

  
  switch (item.getItemId()) {
  	case 1:{
  		
  		
  		message+="PLEASE DO NOT REPLY TO THIS EMAIL"+eol+"Contact Details:-"+eol;
  		
  		// Stock entry 501, when present, supplies the text of the Tel line.
  		if (app().Weekf[0].stock[501] != null)
  			message+="    Tel: "+app().Weekf[0].stock[501].itm+eol;
  		
  		// A mobile number is added only when it is longer than 6 characters.
  		if (app().Weekf[0].c_round2.telephone2.length() > 6)
			message+="    Mob: "+app().Weekf[0].c_round2.telephone2+eol; 
  		
  		if (app().Weekf[0].c_email_address != null)
 			message+="  Email: "+app().Weekf[0].c_email_address+eol; 
		
  		
  		
  		// Sends the text through ACTION_SEND to the customer's email address, letting the user
  		// pick the mail app.
  		Intent sendIntent = new Intent(Intent.ACTION_SEND);
  		
  		

  		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {app().Weekf[0].customer.email_address });
  		
  		if (app().Weekf[0].c_email_address != null)
  			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {app().Weekf[0].customer.email_address });
  		
  		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "You were out when your Milk Man called.");
  		sendIntent.putExtra(Intent.EXTRA_TEXT, message);
  		sendIntent.setType("plain/text");
  		startActivity(Intent.createChooser(sendIntent, "Send mail..."));  	  	
    	
    	break;
    }
  	
  	case 0:{ 	
		// The "do not reply" line and the contact details are added only when this is not the main
		// mobile.
		if (! app().main_mobile)
			message+="PLEASE DO NOT REPLY TO THIS TEXT"+eol+app().Weekf[0].getContactDetails();  		
		  		
  		//**************************************************
		{
			// The old file is deleted first because File.createNewFile returns false, and nothing
			// is written, when the file already exists.
			File ff=new File(app().mysdcard+"Milk_SMS/SMS_Text");  
			ff.delete();
			
			File file = new File(app().mysdcard+"Milk_SMS/SMS_Text");
							
			try{
				if( file.createNewFile()) {						
					try{
						FileOutputStream data_out=new FileOutputStream(file);        								
						// First line is ";" + mobile + ";" + name, followed by the message text.
						data_out.write((";"+app().Weekf[0].customer.c_tele2+";"+app().Weekf[0].customer.getname1()+eol).getBytes());											
						data_out.write(message.getBytes()); 											
						data_out.flush();
						data_out.close();
					}
					catch (FileNotFoundException e){ 
						front.BIG_ERROR("EXCEPT NEW FILE");					
					}
					catch (IOException e) {
						front.BIG_ERROR("EXCEPT READFILE"); 
						} 
					
					
				}
		}
		catch (IOException e) {
			front.BIG_ERROR("EXCEPT Make SMS_Text");
		}   		
		// Any previous SMS log is removed before SMSW_send starts.
		new File(app().mysdcard+"Milk_SMS/SMS_Log.log").delete();  		
		}
		//**************************************************
		
		Intent intent = new Intent(PayView.this,SMSW_send.class); 	
		intent.putExtra("Caption", "Send Now");				
		startActivity(intent);    	
    	
    	break;
    }
  	
    case 2:{ 		// CALL/TEXT DIALOG
    	
    	Intent intent = new Intent(this,Make_Call.class); 					      					
  		startActivity(intent);
  		
    	break;
    }
    
    // Each receipt option starts Printdelnote with the stored bfwd. Print uses type 1 and dest 1,
    // SMS uses type 2 and dest 2, and email uses type 2 and dest 3.
    case 3:{ 		// Print Receipt
        	
    	Intent intent = new Intent(this,Printdelnote.class);    		
    	intent.putExtra("Receipt_type", 1);
    	intent.putExtra("dest",1);
    	intent.putExtra("BFWD",app().Weekf[0].customer.c_money.bfwd);    				
    	startActivity(intent);
      		
        	break;
        }
        
    case 4:{ 		// SMS Receipt
        	
    	 Intent intent = new Intent(this,Printdelnote.class);  
    	 intent.putExtra("Receipt_type", 2);
  		 intent.putExtra("dest",2);    				
    	 intent.putExtra("BFWD",app().Weekf[0].customer.c_money.bfwd);
  		 startActivity(intent);
  		
        	break;
        }
        
    case 5:{ 		// Email Receipt
        	
    	 Intent intent = new Intent(this,Printdelnote.class);  
    	 intent.putExtra("Receipt_type", 2);
  		 intent.putExtra("dest",3);    				
    	 intent.putExtra("BFWD",app().Weekf[0].customer.c_money.bfwd);
  		 startActivity(intent);
  		
        	break;
        }
        
        

	}
	  // Reported as handled for every item.
	  return true;
  }

	/**
	 * The customer's rows start at lasttouched. Consecutive rows whose Custno matches savecustno
	 * are removed, stopping at the list end, and fresh rows are inserted in their place. Example:
	 * rows 10 and 11 belong to the customer and temp has 2 lines, so both are replaced in place.
	 */
	public void updateList()  // replace this customer's entries
	{
		 display_list1.t_orders temp;
		
		if (app().from_delivery_list)
			temp=app().get_Delivery_line();  
		else 
			temp=app().get_Payment_line();			
		
		// delete!
		while (app().lasttouched < app().m_orders.size() && app().m_orders.get(app().lasttouched).Custno == app().Weekf[0].savecustno )
			app().m_orders.remove(app().lasttouched);					
		
		//Insert
		for(int m=0;m<temp.size();m++)		
			app().m_orders.add(app().lasttouched+m, temp.get(m));		
	}
	
	/**
	 * Shows the box unticked and zeroes c_cheque. The zero is written only when the customer
	 * already has a cheque slot (index above 0).
	 */
	public void Reset_Cheque()
	{
		ByCheque.setChecked(false);
		ByCheque.setVisibility(View.VISIBLE);
		app().Weekf[0].customer.c_cheque=0;
		if (app().Weekf[0].customer.c_cheque_index_to_data > 0)
			app().Weekf[0].write_double(app().Weekf[0].customer.c_cheque_index_to_data,app().Weekf[0].customer.c_cheque);  
	}
	
	
	public void set_NoPhone_text()
	{
		// Lists the missing contact kinds. With no landline and no email the text is "NoPhone
		// NoEmail"; with all three present it is empty.
		String caption1="";
		
		if (!app().Weekf[0].customer.gotgoodTele1())
			caption1="NoPhone";
		
		if (!app().Weekf[0].customer.gotgoodTele2())
			caption1+=" NoMobile";
		
		if (!app().Weekf[0].customer.gotgoodEmail())
			caption1+=" NoEmail";
		
        NoPhone.setText(caption1);             		
        NoPhone.invalidate();		
	}

	/**
	 * The keys saved here are the same ones RestoreInstanceState reads back into GlobalData: day,
	 * file week and year, screen density, the touched row, and the order list.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putInt("dayno", app().GetYwd_date().day);
		outState.putInt("filewk",app().get_filewk());
		outState.putInt("fileyr",app().get_fileyr());
		
		outState.putInt("densityDpi", app().densityDpi);
		outState.putInt("last_touched", app().lasttouched);	
				
		outState.putParcelable("list_data", app().m_orders); 
	}	
	
	public void RestoreInstanceState(Bundle savedState){
				
			
		// The date is set up first, then its day is replaced with the saved one.
		app().Set_Ywd_date();
		app().ywd_date.day=(byte)savedState.getInt("dayno");		
		app().filewk=savedState.getInt("filewk");
		app().fileyr=savedState.getInt("fileyr");
		
		app().densityDpi=savedState.getInt("densityDpi");
		app().lasttouched=savedState.getInt("last_touched");
		 
		app().m_orders=(display_list1.t_orders) savedState.getParcelable("list_data");
		}
	
	@Override
	protected  synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case PAY_SOMETHING:  {   // vvvv PAY SOMETHING ^^^^
				if (resultCode == RESULT_OK) {
					// With no valid paid position, the error is reported and break skips the whole
					// payment.
					if (app().Weekf[0].customer.c_money.index_to_paid < app().Weekf[0].Start_of_data)
    				{        				    				  				
	          				front.BIG_ERROR("EXCEPT PAYVIEW 4");
	          				break;        				
    				}        				
					
					app().Log_Payment("P "+String.format("%.2f", app().dialog_Value));
										
					// For a day payer, the amount is today's payment only. It goes into c_daypay
					// and its slot, and c_money.paid is left unchanged.
					if (app().Weekf[0].customer.isMulti_Day_Payer()) 							// Paid on dialog is for 1 day only!
 		        	 {
 		        		 app().Weekf[0].customer.c_daypay[app().GetYwd_date().day-1] = app().dialog_Value;
 		        		 
 		        		long offset = app().Weekf[0].customer.c_daypay_offset[app().GetYwd_date().day-1];        				
		        		app().Weekf[0].customer.c_daypay_offset[app().GetYwd_date().day-1] = app().Weekf[0].write_daypay(offset,(byte)(app().GetYwd_date().day+130),(byte)0,app().dialog_Value);
 			        		 
		        		app().Weekf[0].customer.setPaymentInfo(' ');     
 		        	 }	        			        	
 		        	 else
 		        	 {
 		        		
 		        		 // For a weekly payer, the amount becomes the week's paid, is tagged 'P',
 		        		 // and is written at index_to_paid.
 		        		 app().Weekf[0].customer.c_money.paid = app().dialog_Value;  // Only use value for single day payers  										       										    
 		        			       		        	 													
 		        		
 		        		 app().Weekf[0].customer.setPaymentInfo('P');      
 		        		 
		                 	app().Weekf[0].write_double(app().Weekf[0].customer.c_money.index_to_paid, app().dialog_Value);
		                 	lastpaid.setText(getLastpaidText());		                 	 
		                 	lastpaid.invalidate();	
 		        	 }
				           
				    // c_paid takes the typed amount for both payer kinds, for the Last Paid text
				    // and for Kill's snapshot on the next customer.
				    app().Weekf[0].customer.c_paid=app().dialog_Value;
				   
					ByCheque.setVisibility(View.VISIBLE);  // *** Bring it back!	  		      	 					 	  		        						
				
					Paint();   
					
					// Saved after Paint, once the stored values are final.
					app().Weekf[0].save_data(PayView.this); 
					
					
					if (! app().from_delivery_list)
					{
						Order order=(app().m_orders).get(app().lasttouched+1);
						order.line[0]=app().Weekf[0].customer.payment_line(StartofWeek);
						order.line[1]="g";
						app().m_orders.set(app().lasttouched+1,order);
					}
				}
				break;
			}      
			
		case CHEQUE_VALUE:  {   // vvvv CHEQUE VALUE ^^^^
			
			if (resultCode == RESULT_OK) {
				
				// A day payer's cheque is also kept per day, in c_daychk, and written with flag 1.
				if (app().Weekf[0].customer.isMulti_Day_Payer())
					{       
						app().Weekf[0].customer.c_daychk[app().GetYwd_date().day-1]=app().dialog_Value;
					
   				   		long offset = app().Weekf[0].customer.c_daychk_offset[app().GetYwd_date().day-1];        				
   				   		app().Weekf[0].customer.c_daychk_offset[app().GetYwd_date().day-1] = app().Weekf[0].write_daypay(offset,(byte)(app().GetYwd_date().day+130),(byte)1,app().dialog_Value);
					}
   			     
   			   
   			   app().Weekf[0].customer.c_cheque=app().dialog_Value;
   			   
			   // A customer without a cheque slot gets one first: make_gap(0, 9) returns an index,
			   // which AddCheque_toCust attaches to the customer before the value is written
			   // there.
			   if (app().Weekf[0].customer.c_cheque_index_to_data == 0)
	  		   {
		   	   int cheque_index=app().Weekf[0].make_gap(0, 9);	
		   	   app().Weekf[0].customer.AddCheque_toCust(cheque_index); 
		   	   
	  		   }
					           
			   app().Weekf[0].write_double(app().Weekf[0].customer.c_cheque_index_to_data,app().dialog_Value);
      			        		        		       		
			   // The cheque-changed mark is set only when no payment change is already flagged.
			   if (! app().Weekf[0].customer.e_flags.wasPaymentChanged())
				   app().Weekf[0].customer.setChequeChanged();
			   
			   if (app().Weekf[0].customer.c_cheque != 0)
				   Cheque_Val.setVisibility(View.VISIBLE);  // *** Bring it back!	  		      	 					 	  		        						
			}
			else	if (requestCode == CHEQUE_VALUE) 
			{
				// When the input is cancelled, the box is unticked and today's day-payer cheque is
				// zeroed in memory.
				ByCheque.setChecked(false);
				if (app().Weekf[0].customer.isMulti_Day_Payer())
					app().Weekf[0].customer.c_daychk[app().GetYwd_date().day-1]=0;
			}
			
			// For both OK and cancel: repaint, save, and rebuild the list row.
			Paint();   
			
			app().Weekf[0].save_data(PayView.this);
			
			if (! app().from_delivery_list)
			{
				Order order=(app().m_orders).get(app().lasttouched+1);
				order.line[0]=app().Weekf[0].customer.payment_line(StartofWeek);
				order.line[1]="g";
				app().m_orders.set(app().lasttouched+1,order);
			}
			break;
		}      
     						  			          					      	
		case NEW_CUST:  {   // vvvv NEW_CUST ^^^^
			Paint(); 
			break;
		}
			case SET_PERIOD_CANCEL:  {   // vvvv Set Period Cancel Dialog ^^^^
				// Applies the cancel set on SetCancel to the loaded week, then puts the customer
				// back into the week data.
				WeekView.ft=1;
				WeekView.apply_simple_cancel(0);
				app().Weekf[0].replace_customer();
				
				if (app().from_delivery_list)
				{   						
					int position=app().lasttouched;
					
					// When opened from the delivery list, each following row of the same customer
					// is rebuilt with the delivery line and colour for DelList1.day. The loop
					// stops at the list end or at the first row of another customer.
					if (position != -1)
					{
						int cust1=(app().m_orders).get(position).Custno;
						
						// refresh the delivery lines of the following entries of the same customer
						while (position < (app().m_orders).size()-1 && cust1 == (app().m_orders).get(position+1).Custno)
						{							
							position++;
							Order order=(app().m_orders).get(position);
							// The row's itemno indexes the customer's week[1] items.
							order.line[0]=app().Weekf[0].customer.week[1].items[order.itemno].delivery_line(DelList1.day, app().Weekf[0].stock);
							order.line[1]=app().delivery_line_colour(order.itemno, DelList1.day);
							app().m_orders.set(position,order);
						}
					}
				}
				Paint();   
				
				app().Weekf[0].save_data(PayView.this);     // To capture cancelling
											
				break;
			}
			
			case EDIT_WEEK:  {   // vvvv EDIT WEEK ^^^^
			// Saved before repainting so that edits made in WeekView are kept.
			app().Weekf[0].save_data(PayView.this);     // To capture Edit week		
			Paint(); 
			if (! app().from_delivery_list)
			{
				Order order=(app().m_orders).get(app().lasttouched+1);
				order.line[0]=app().Weekf[0].customer.payment_line(StartofWeek);
				order.line[1]="g";
				app().m_orders.set(app().lasttouched+1,order);
			}
					
			break;
		}    	
		
		case TOKEN_QUANTITY:  {   // vvvv TOKEN QUANTITY ^^^^
				
			// Token counts are re-read from the customer by Paint.
			Paint();

			if (! app().from_delivery_list)
			{
				Order order=(app().m_orders).get(app().lasttouched+1);
				order.line[0]=app().Weekf[0].customer.payment_line(StartofWeek);
				order.line[1]="g";
				app().m_orders.set(app().lasttouched+1,order);
			}

			break;
		}    	

		} // end-switch
		
	} // end/------ onActivityResult()

	/**
	 * Java bytes are signed, so stored counts above 127 come back negative; adding 256 gives
	 * 0..255. Example: 200 is stored as -56 and returned as 200.
	 */
	public int Byte_to_Int(byte x)
	{
		return (x < 0 ? x +256: x);			
	 }
	   
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		Intent intent;   
	
		switch (keyCode) { 
			
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				Log.d("PayView ", "Slide <<< to WEEK VIEW");
				intent = new Intent(context,WeekView.class); 					      					
	    		startActivityForResult(intent,EDIT_WEEK);
				break;
				
			case KeyEvent.KEYCODE_DPAD_LEFT:
				Log.d("PayView ", "Slide >>> EXIT" );
				// Leaving reports RESULT_OK to the screen that opened this one.
				setResult(RESULT_OK);
				finish(); 
				break;
				
		default:
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	/**
	 * Builds "Last Paid " + date + c_paid, followed by "-Day Payer" and the pay day name when
	 * these apply. Without a stored pay date only the suffix is returned, after a space.
	 */
	public String getLastpaidText()
	{
		String ss="";
		if (app().Weekf[0].customer.isMulti_Day_Payer())
     		ss="-Day Payer";
     	
     	if (app().Weekf[0].customer.d_flags.getPayday() > 0)
     		{        
    	 	// The day name comes from (today + start_day - 2) mod 7. Example: day 1 with start_day
    	 	// 1 gives index 0.
    	 	int day=(app().GetYwd_date().day+app().Weekf[0].c_round.start_day-2)%7;        	    	 				
			ss+=" ("+app().days[day]+")";
     		}        	
			
		if (app().Weekf[0].customer.c_paydate_offset != 0)			
			return "Last Paid "+Calendar_utils.Get_Date_From_day_number(app().Weekf[0].customer.c_paydate)+String.format("%.2f",app().Weekf[0].customer.c_paid)+ss;
		
		return " "+ss;
		
	}
	
	//======================================================================
	private void Paint()
	{
    	// Repaints the whole screen from the customer, recomputing bfwd, total and the token
    	// figures that the pay buttons and the menu read.
    	setTitle(" "+app().Weekf[0].customer.getnicename());
 		
 		lastpaid.setText(getLastpaidText());
    	
 		lastpaid.invalidate();		        	
 		
 		
 		double token_price=0.0;
        
        if (app().Weekf[0].uses_tokens())
        {        			          	                  
	          // Token cost is the customer's own price for the round's token item.
	          token_price=app().Weekf[0].customer.get_special_price(t_round.Token_item);   	  	         	  
        	 String s;
                
        	 if (app().Weekf[0].customer.isMulti_Day_Payer())
        	 {	 
        	 			// For a day payer, only today's token count is used. Example: 3 tokens at
        	 			// 0.75 show "3 T (2.25)"; a count of 0 shows an empty text.
        	 			token_quant=Byte_to_Int(app().Weekf[0].customer.c_tokens.tokens[app().GetYwd_date().day-1]);
        	 			token_total=token_quant*token_price;
        	 			if (token_quant == 0)
        	 	       		pay_tokens_DP.setText("");
        	 			else
        	 			{ 
        	 				s=Integer.toString(token_quant)+" T ("+String.format("%.2f",token_total)+")"; 
        	 				pay_tokens_DP.setText(s);      		
        	 			}  
        	           	T_DP.setVisibility(View.VISIBLE);        	        	
        	    		pay_tokens_DP.setVisibility(View.VISIBLE);        		
        	    		WithTokens_DP.setVisibility(View.VISIBLE); 
        	    		
        	    		T_NDP.setVisibility(View.GONE);        		
            	    	pay_tokens_NDP.setVisibility(View.GONE);        		
            	    	WithTokens_NDP.setVisibility(View.GONE); 
            	    	
        	    		pay_tokens_DP.invalidate();
        	    	    	     	
        	 }	        		
        	 else
        	 {
		    			token_quant=0;
		  				for(int i=0;i<7;i++)
		  					token_quant+=app().Weekf[0].customer.c_tokens.tokens[i];
		    			
		    			// For a weekly payer, the shown count is taken from d_flags.tokens.
		    			token_quant=Byte_to_Int(app().Weekf[0].customer.d_flags.tokens); //TOKENS
		    			token_total=token_quant*token_price;        		        	        	
		    	       				    	       	        	
		    	       	if (token_quant == 0)
		    	       		pay_tokens_NDP.setText("");
		    	       	else
		       			{ 
		       				s=Integer.toString(token_quant)+" T ("+String.format("%.2f",token_total)+")"; 
		       				pay_tokens_NDP.setText(s);      		
		       			}  
		    	    	    	        
		    	       	T_NDP.setVisibility(View.VISIBLE);        	        	
		    	    	pay_tokens_NDP.setVisibility(View.VISIBLE);        		
		    	    	WithTokens_NDP.setVisibility(View.VISIBLE);
		    	    	
		    	    	T_DP.setVisibility(View.GONE);        		
	    	    		pay_tokens_DP.setVisibility(View.GONE);        		
	    	    		WithTokens_DP.setVisibility(View.GONE);   
	    	    		
	    	    		pay_tokens_NDP.invalidate();
	    	    	    	    					    		  	       		       	
	       	 	}
        	 
        		T_DP.invalidate();
        		T_NDP.invalidate();
			}   // endif uses_tokens()     	
        
		set_NoPhone_text();
	             
	    if (app().Weekf[0].customer.isMulti_Day_Payer())
	    {   	
		  		
	    		// For each day, dtot sums quantity times actual price over the week's items.
	    		// Quantities at or below 0, or at or above maxvalid, are skipped.
	    		double[] dtot=new double[7];	    		
		  		
		  		int d=app().GetYwd_date().day-1;
		  		for (int day=0;day<7;day++)
    		  	{					            	       				   	
		  				for(int n=0;n<app().Weekf[0].customer.week[1].getN_items();n++)
		  				{				
		  					if (app().Weekf[0].customer.week[1].items[n].quant[day] <= 0 ||  app().Weekf[0].customer.week[1].items[n].quant[day] >= constants.maxvalid())
		  						continue;  // skip if no items or item is invalid
		  					
		  					dtot[day]+=app().Weekf[0].customer.week[1].items[n].quant[day]	* app().Weekf[0].customer.week[1].items[n].getActualPrice();
		  				}			  				
    		  	}
		  		
		  		
				total=0.0;
				bfwd=app().Weekf[0].customer.c_money.bfwd;
				
				// Each earlier day adds its goods minus its payment plus its token cost. Example:
				// stored bfwd 4.00 on day 3, day 1 goods 2.00 paid 2.00, day 2 goods 1.50 paid 0,
				// gives bfwd 5.50.
				for(int day=0;day<d;day++)
				{		        			  		
				  	bfwd+=dtot[day]-app().Weekf[0].customer.c_daypay[day]+ Byte_to_Int(app().Weekf[0].customer.c_tokens.tokens[day])*token_price;
				  		
				}
	
				total=dtot[d];  // This days total (after Bfwd changed) //
				
				Bfwd=(TextView) findViewById(R.id.pay_bfwd);
		 		Bfwd.setText(String.format("%.2f",bfwd));
		 		Bfwd.invalidate();
	
		 		ThWk=(TextView) findViewById(R.id.pay_thisweek);
		 		ThWk.setText(String.format("%.2f",total));
		 		ThWk.invalidate();
		 		
		 		Totl=(TextView) findViewById(R.id.pay_total);
		 		// The total shown to a day payer is bfwd plus today's goods plus today's tokens.
		 		Totl.setText(String.format("%.2f",bfwd+total+token_total));
		 		Totl.invalidate();      
		 		
		 		Paid=(TextView) findViewById(R.id.pay_amount);
	    		Paid.setText(String.format("%.2f", app().Weekf[0].customer.c_daypay[d]));      // Todays payment, not total
	    		Paid.invalidate();	    			    	
	    		
	    		Day_or_week.setText("Upto Today =");
	    		
	    		DelNote.setVisibility(View.VISIBLE);
	    		
		 		}
	    	    	    	  	
	    else
	    {
	    	Bfwd=(TextView) findViewById(R.id.pay_bfwd);
	    	// A weekly payer's shown Bfwd includes the token cost, but the stored bfwd is what
	    	// gets added into total below.
	    	Bfwd.setText(String.format("%.2f",app().Weekf[0].customer.c_money.bfwd+ token_quant*token_price));  // TOKENS
	    	Bfwd.invalidate();
	    	
	    	// An empty week (week[1] null) counts as 0.00.
	    	total=app().Weekf[0].customer.week[1] == null?0.0: app().Weekf[0].customer.week[1].getThisWeeksTotal();
				    	
	    	ThWk=(TextView) findViewById(R.id.pay_thisweek);
    		ThWk.setText(String.format("%.2f",total));
    		ThWk.invalidate();
    	
	    	Paid=(TextView) findViewById(R.id.pay_amount);
    		Paid.setText(String.format("%.2f", app().Weekf[0].customer.c_money.paid));
    		Paid.invalidate();
    		
    		
    		// From here on, total means the amount owed. Example: week 8.60 plus bfwd 3.00 gives
    		// 11.60, which Pay Infull stores as paid.
    		total+=app().Weekf[0].customer.c_money.bfwd;
    		Totl=(TextView) findViewById(R.id.pay_total);
    		Totl.setText(String.format("%.2f",total));
    		Totl.invalidate();
    		
    		Day_or_week.setText("This Week =");
    		   	    		
    		DelNote.setVisibility(View.GONE);
	    }
	    
	    if (app().Weekf[0].customer.d_flags.getPayday() == 0)
	    {          
	    	// When a payment exists but the customer has no pay day set, the screen turns red, the
	    	// phone vibrates, and "NO DAY SET!" is appended to the Last Paid text.
	    	if (!Paid.getText().toString().matches("0.00"))
	    	 {
	    		V.setBackgroundColor(getResources().getColor(R.color.red));
	    		 ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
	   
	  		 
	    		lastpaid.setText(getLastpaidText()+" NO DAY SET!");
	    		lastpaid.invalidate(); 
	    	
	    	 }
	    }
	    
	    // The cheque box and the cheque-value button are shown only while a cheque amount is
	    // stored.
	    if (app().Weekf[0].customer.c_cheque == 0)
	    {
	    	ByCheque.setChecked(false);
    		ByCheque.setVisibility(View.GONE); 
    		
	    	Cheque_Val.setVisibility(View.GONE);
	    	
	    	
	    }
	    else

	    {
	    	ByCheque.setChecked(true);
	    	ByCheque.setVisibility(View.VISIBLE); 
    		
		    Cheque_Val.setVisibility(View.VISIBLE);
		    
	    }
	    
	    // Once something is paid, the box is shown again so that the payment can be marked as a
	    // cheque.
	    if (app().Weekf[0].customer.c_money.paid != 0) 		// Leave it on!
	    	ByCheque.setVisibility(View.VISIBLE);
	    
	    // invalidateOptionsMenu exists from API 11 (Honeycomb). It makes the menu rebuild for the
	    // customer now shown.
	    if (     Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	      invalidateOptionsMenu();  	
   
	}
		
}
