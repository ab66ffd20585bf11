/*
 * Extended add-or-edit form for app().Weekf[0].customer with two phone numbers, an email address,
 * three invoice and payment tick boxes, a dial button, a contact-card SMS button and a button that
 * swaps the phone fields. onCreate loads the record as the simpler form does, chosen by the "Old"
 * intent extra, and remembers the tick-box states at load. save_data writes the form back and is
 * run by the dial, card and exit buttons, so the customer is stored before a call, before a card
 * is sent and before leaving. Exit then calls Weekf[0].save_data and finishes.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class New_Cust2 extends Activity {
	EditText      name, add, det, flag, Phone1, Phone2,Email;
	Button exit, Test1, Test2, swap;
	RadioButton dispname, dispadd;
	CheckBox SMSinv, PayPal, EmailInv;
	
	/**
	 * Tick-box states at load; save_data compares the boxes against these, not against the record,
	 * and never updates them, so each later save reapplies a changed box and marks it again.
	 */
	boolean smsInvoiceAtLoad, paypalAtLoad, emailInvoiceAtLoad;
	/**
	 * Static, so shared by every instance; save_data sets it to true after adding a new customer.
	 */
	static Boolean oldcust;
    
    public static GlobalData app() {
  	  return GlobalData.getInstance();
  	}
	    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.new_cust2);
        
    	name = (EditText) findViewById(R.id.CustName);
    	add = (EditText) findViewById(R.id.CustAdd);
    	det = (EditText) findViewById(R.id.CustDetail);
    	flag = (EditText) findViewById(R.id.Custflag);
        dispname = (RadioButton) findViewById(R.id.NCDispName);
    	dispname.setChecked(true);
    	// selecting name display clears address display
        dispname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dispname.setChecked(true);
            	dispadd.setChecked(false);
           }
        });
       
        
    	dispadd = (RadioButton) findViewById(R.id.NCDispAdd);
    	dispadd.setChecked(false);
    	// selecting address display clears name display
    	dispadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dispname.setChecked(false);
            	dispadd.setChecked(true);
            }});
    	  
    	// load the existing details
    	Intent intent = getIntent();
    	 oldcust = intent.getBooleanExtra("Old", false);
    	 
    	if (oldcust == false) {
    		app().Weekf[0].customer = new t_customer(app().Weekf[0]);
    		name.setText("");
        	add.setText("");
        	flag.setText(" ");
        	dispname.setChecked(true);
        	dispadd.setChecked(false);
    	} else {
    		setTitle("Edit Customer Details");
    		if (app().Weekf[0].customer.name[0] != null) {
    			// A stored name starting with "* " is shown blank and cleared to "" in the record
    			// itself.
    			if (app().Weekf[0].customer.name[0].startsWith("* ")) {
    				name.setText("");
    				app().Weekf[0].customer.name[0] = "";
    			} else {
    				name.setText(app().Weekf[0].customer.name[0]);
    			}
    		}
    		if (app().Weekf[0].customer.name[1] != null) {
    			if (app().Weekf[0].customer.name[1].startsWith("* ")) {
    				add.setText("");
    				app().Weekf[0].customer.name[1] = "";
    			} else {
    				add.setText(app().Weekf[0].customer.name[1]);
    			}
    		}

    		det.setText(app().Weekf[0].customer.c_details);
    		flag.setText(String.valueOf(app().Weekf[0].customer.c_flags.collection));
     		// Print 1 ticks the name display; any other value ticks the address display.
     		if (app().Weekf[0].customer.c_flags.Print == 1) {
     			dispname.setChecked(true);
        		dispadd.setChecked(false);
         	} else {
         		dispname.setChecked(false);
        		dispadd.setChecked(true);
        	}	
    	}
    	
    	Phone1 = (EditText) findViewById(R.id.GPNText1);
	    Phone2 = (EditText) findViewById(R.id.GPNText2);
	    Email = (EditText) findViewById(R.id.GPNText3);
	    
	  	Email.addTextChangedListener(new TextWatcher()
	    {
	      public void afterTextChanged(Editable s)
	      {
	      }
	      
	      public void beforeTextChanged(CharSequence s, int start, int count, int after)
	      {
	       	       
	      }
	      
	      public void onTextChanged(CharSequence s, int start, int before, int count)
	      { 	        	
	      }
	    });
	  	
	  	SMSinv = (CheckBox) findViewById(R.id.GPN_SMSinvoice);
		// Read from whatever record is in the slot, which for a new customer is the fresh one made
		// above.
		SMSinv.setChecked(app().Weekf[0].customer.hasSMSInvoice());
		smsInvoiceAtLoad = SMSinv.isChecked();
	
		PayPal = (CheckBox) findViewById(R.id.GPN_SMSPayPal);
		PayPal.setChecked(app().Weekf[0].customer.hasPaybyPaypal());
		paypalAtLoad = PayPal.isChecked();
	
		EmailInv = (CheckBox) findViewById(R.id.GPN_Emailinvoice);
		EmailInv.setChecked(app().Weekf[0].customer.hasEmailInvoices());
		emailInvoiceAtLoad = EmailInv.isChecked();
		
		Phone1.setText(app().Weekf[0].customer.c_tele);
    	Phone2.setText(app().Weekf[0].customer.c_tele2);
    	Email.setText(app().Weekf[0].customer.email_address);
    	
    	// The dial and card buttons get click listeners only when DeviceId is set.
    	if (app().DeviceId != null) {
	    	// dial current phone number
			Test1 = (Button) findViewById(R.id.GPNTest1);
			Test1.setOnClickListener(new View.OnClickListener() {
	           @Override
	           public void onClick(View v) {
	        	   // The dialled number comes from the Phone1 field, not the record, so it is used
	        	   // even when save_data stores nothing because name and address are blank.
	        	   save_data();
	        	   Intent callIntent = new Intent(Intent.ACTION_CALL);
	        	   callIntent.setData(Uri.parse("tel:" + Phone1.getText().toString()));
	        	   startActivity(callIntent);
	           }
			});
    	}
    	
    	if (app().DeviceId != null) {
	    	// send the customer a contact card by SMS
			Test2 = (Button) findViewById(R.id.GPNTest2);
			Test2.setOnClickListener(new View.OnClickListener() {
	           @Override
	           public void onClick(View v) {
	        	   save_data();

		        	   // Set directly because save_data skips everything when name and address are
		        	   // blank; the file header below takes the number from this field.
		        	   app().Weekf[0].customer.c_tele2 = Phone2.getText().toString();
		        	   // PayPal is offered only when Weekf[0].c_email_address is set and this
		        	   // customer pays by PayPal.
		        	   boolean paypal_good = false;
		        	   if ((app().Weekf[0].c_email_address != null) &&
		        			   (app().Weekf[0].customer.hasPaybyPaypal() == true)) paypal_good = true;
		        	   
		        	   String eol = "\r\n";

		        	   // Lines end in CRLF; each optional line below is added only when its source
		        	   // passes a check: stock item 501 present, mobile and DeviceId longer than 6
		        	   // characters, account name longer than 4.
		        	   String message = "Your Milk Delivery" + eol + "   From: " 
		        	   + t_round.dairy[0] + eol + "Address: " + t_round.dairy[1] + eol;
		        	   if (app().Weekf[0].stock[501] != null) 
		        	   		message += "    Tel: " + app().Weekf[0].stock[501].itm + eol;
		        	   if (app().Weekf[0].c_round2.telephone2.length() > 6) 
		        		   message += "    Mob: " + app().Weekf[0].c_round2.telephone2 + eol;
		        	   if (app().DeviceId.length() > 6) 
		        		   message += "Del_Man: " + app().DeviceId + eol;
		        	   if ((app().Weekf[0].c_round2 != null) &&
		        		   (app().Weekf[0].c_round2.accountname.length() > 4)) {
		        		   message += "Bank Details:-" + eol +
		        	   		   " Bank Name: " + app().Weekf[0].c_round2.bank + eol +
		        	   		   "Accnt Name: " + app().Weekf[0].c_round2.accountname + eol +
		        	   		   " Sort Code: " + app().Weekf[0].c_round2.sortcode + eol +
		        	   		   " Accnt No.: " + app().Weekf[0].c_round2.accountno + eol +
		        	   		   "Please use " + app().Weekf[0].customer.getname1() + " as reference.";
		        	   		   // With both bank details and PayPal, an "OR" line and a blank line
		        	   		   // separate the two payment options.
		        	   		   if (paypal_good) message += eol + "OR"+eol+eol;
		        	   }
		        	   if (paypal_good) {
	    			        message += "Pay by PayPal to: " + app().Weekf[0].c_email_address;
	    		   }
		        	   // make and send text
		        	   File ff = new File(app().mysdcard+"Milk_SMS/SMS_Text");
			    	   ff.delete();
			    	   File newFile = new File(app().mysdcard+"Milk_SMS/SMS_Text");
			    	   try {
			    		   if (newFile.createNewFile()) {
			    			   FileOutputStream fos;
			    			   try {
			    				   fos = new FileOutputStream(newFile);
				    			   // Header line format is ";<mobile>;<name> VCARD" then CRLF,
				    			   // followed by the message body.
				    			   String s = ";"+(app().Weekf[0].customer.c_tele2)+
				    				   ";"+(app().Weekf[0].customer.getname1()) + " VCARD" + eol;
				    			   fos.write(s.getBytes());
				    			   fos.write(message.getBytes());
				    			   fos.flush();
				    			   fos.close();
			    			   } catch (FileNotFoundException e) {
			    				   front.BIG_ERROR("EXCEPT NEW FILE");
			    			   } catch (IOException e) {
			    				   front.BIG_ERROR("EXCEPT READFILE");
			    			   }
		    			   }
		    		   } catch (IOException e) {
		    			   front.BIG_ERROR("EXCEPT Make SMS_Text");
		    		   }
		    		   
		    		   // delete existing log file
		        	   File myFile = new File(app().mysdcard+"Milk_SMS/SMS_Log.log");
		        	   myFile.delete();
		        	   
		           Intent intent = new Intent(New_Cust2.this, SMSW_send.class);
		           intent.putExtra("Caption","Send Card");
		           startActivity(intent);   
	           }
			});
    	}
    	
    	
    	// swap the two phone numbers
	    swap = (Button) findViewById(R.id.GPNSwap);
	    // Phone1's text is held in ss before being overwritten so it can be written into Phone2;
	    // swapping changes only the fields until a save.
	    swap.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
				Editable ss = Phone1.getText();
				Phone1.setText(Phone2.getText());
				Phone2.setText(ss);
	    	}});
    
    	exit = (Button) findViewById(R.id.GPNexit);
    	exit.setOnClickListener(new View.OnClickListener() {
    		@Override
			public  void onClick(View v) {
				// Stores the form into the record, then calls Weekf[0].save_data with this
				// activity and closes without setting a result.
				save_data();
				app().Weekf[0].save_data(New_Cust2.this);
				finish();
    		}});
    }
  
    
    /**
     * Returns true when the two flags differ: (true, false) maps to 'T' and 'F', which differ,
     * giving true; (false, false) gives false.
     */
    private boolean compare_boolean(boolean b1, boolean b2) {
    	char c1, c2;
    	
    	if (b1 == true) c1 = 'T'; else c1 = 'F';
    	if (b2 == true) c2 = 'T'; else c2 = 'F';
    	
    	if (c1 != c2) return true; else return false;
    }

    
    /**
     * Copies the form into Weekf[0].customer and marks each changed field. Returns without storing
     * anything when both name and address are blank. It runs before dialling, before sending a
     * card and on exit, so it can run more than once per screen. For a new customer the first call
     * that stores anything starts a fresh record and adds it; later calls edit that customer.
     */
    private void save_data() {
    	// test if all empty
		if ((name.getText().toString().trim().length() == 0) && (add.getText().toString().trim().length() == 0)) return;
		
		// A new customer is rebuilt from scratch, dropping the record made in onCreate, and gets
		// fresh tc_flags before any comparison.
		if (oldcust == false) {
			app().Weekf[0].customer = new t_customer(app().Weekf[0]);
			app().Weekf[0].customer.c_flags = new tc_flags(app().Weekf[0]);
		}
 			
 		String ss = Phone1.getText().toString();
 		// Phones are compared ignoring case; a differing value is stored as typed, untrimmed, and
 		// marked changed.
 		if (!app().Weekf[0].customer.c_tele.equalsIgnoreCase(ss)) {
			app().Weekf[0].customer.setTeleChanged();
			app().Weekf[0].customer.c_tele = ss;
		}
 		ss = Phone2.getText().toString();
 		if (!app().Weekf[0].customer.c_tele2.equalsIgnoreCase(ss)) {
			app().Weekf[0].customer.setMobileChanged();
			app().Weekf[0].customer.c_tele2 = ss;
		}
 		
 		// An existing record may lack g_flags; it is created so the stored record always has one.
 		if (app().Weekf[0].customer.g_flags == null) {
			app().Weekf[0].customer.g_flags = new tg_flags(app().Weekf[0]);
		}
 		
 		
		ss = Email.getText().toString();
 		String tt = app().Weekf[0].customer.email_address;
 		// An empty Email field never clears the stored address; only non-empty text that differs
 		// ignoring case replaces it.
 		if (ss.length() > 0) {
 		if (!tt.equalsIgnoreCase(ss)) {
			app().Weekf[0].customer.setEmailChanged();
			app().Weekf[0].customer.email_address = ss;
		}}
 		
 				
		// save tick boxes ....
		if (compare_boolean(smsInvoiceAtLoad,SMSinv.isChecked())){
	    	// The record gets the box's current state whenever it differs from the state at load.
	    	app().Weekf[0].customer.setSMSInvoice(SMSinv.isChecked());
			app().Weekf[0].customer.setSMSInvoiceChanged();
		}

		if (compare_boolean(paypalAtLoad,PayPal.isChecked())){
			app().Weekf[0].customer.setPaybyPaypal(PayPal.isChecked());
			app().Weekf[0].customer.setPaybyPaypalChanged();
		}
		
		if (compare_boolean(emailInvoiceAtLoad,EmailInv.isChecked())){
			app().Weekf[0].customer.setEmailInvoices(EmailInv.isChecked());
			app().Weekf[0].customer.setEmailInvoiceChanged();
		}
		
		// Stored Print 2 with name ticked becomes Print 1, alt 2, and is marked changed; a
		// matching choice is left alone.
		byte print = app().Weekf[0].customer.c_flags.Print;
			
		if (dispname.isChecked()) {
			// set print alternate as address print default
			if (print != 1) {
				app().Weekf[0].customer.c_flags.setPrint(1);
				app().Weekf[0].customer.c_flags.alt = 2;
				app().Weekf[0].customer.setPrintChanged();
			}
		} else {
			if (print != 2) {
				// set print alternate as name print default
				app().Weekf[0].customer.c_flags.setPrint(2);
				app().Weekf[0].customer.c_flags.alt = 1;
				app().Weekf[0].customer.setPrintChanged();
			}
		}
			
		if (flag.getText().toString().trim().length() > 0) {
			// Only the first non-space character is kept, so " bx " stores 'b'; a blank field
			// leaves the flag unchanged.
			char C = flag.getText().toString().trim().charAt(0);
			if (app().Weekf[0].customer.c_flags.collection != C) {
				app().Weekf[0].customer.c_flags.setCollection(C);
				app().Weekf[0].customer.setCollectFlagChanged();
			}
		} 
			
		if (oldcust == false) {
			app().Weekf[0].customer.name[0] = name.getText().toString().trim();
			app().Weekf[0].customer.name[1] = add.getText().toString().trim();
			app().Weekf[0].customer.c_details = det.getText().toString().trim();
			
			app().Weekf[0].customer.d_flags = new td_flags(app().Weekf[0]);
			app().Weekf[0].customer.c_money = new t_money(app().Weekf[0]);
				
			app().Weekf[0].add_new_customer();
			// From here on the screen edits the customer it added, so a later save does not add
			// them again.
			oldcust = true;
			
			
		} else {
			// Existing name, address and details are compared after trimming, so a difference only
			// in outer spaces is not marked.
			if (app().Weekf[0].customer.name[0].trim().equals(name.getText().toString().trim()) == false) {
				app().Weekf[0].customer.setNameChanged();
				app().Weekf[0].customer.name[0] = name.getText().toString().trim();
			}
			if (app().Weekf[0].customer.name[1].trim().equals(add.getText().toString().trim()) == false) {
				app().Weekf[0].customer.setAddressChanged();
				app().Weekf[0].customer.name[1] = add.getText().toString().trim();
			}
				
			if (app().Weekf[0].customer.c_details.trim().equals(det.getText().toString().trim()) == false) {
				app().Weekf[0].customer.setDetailsChanged();
				app().Weekf[0].customer.c_details = det.getText().toString().trim();
			}
		
			// Runs on every save of an existing customer, changed or not.
			app().Weekf[0].replace_customer();
		}
   }

}
