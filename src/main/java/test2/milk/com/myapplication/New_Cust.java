/*
 * Add-or-edit form for the customer record held in app().Weekf[0].customer. onCreate reads the
 * "Old" intent extra: false puts a fresh t_customer in that slot and blanks the form, true fills
 * the form from the stored record. The save button copies the form back, calling a set...Changed
 * method only for parts that differ. It then passes the record to add_new_customer for a new
 * customer or replace_customer for an existing one, and finishes with RESULT_OK.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

public class New_Cust extends Activity {
	EditText      name, add, det, flag;
	Button exit;
	RadioButton dispname, dispadd;
	/**
	 * Static, so one value is shared by every instance; onCreate sets it and the save button reads
	 * it.
	 */
	static Boolean oldcust;
    
    public static GlobalData app() {
  	  return GlobalData.getInstance();
  	}
	    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.new_cust);
        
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
    	 // A missing "Old" extra reads as false, meaning a new customer.
    	 oldcust = intent.getBooleanExtra("Old", false);
    	 
    	if (!oldcust) {
    		app().Weekf[0].customer = new t_customer(app().Weekf[0]);
    		name.setText("");
        	add.setText("");
        	flag.setText(" ");
        	dispname.setChecked(true);
        	dispadd.setChecked(false);
    	} else {
    		if (app().Weekf[0].customer.name[0] != null) {
    			// A stored name starting with "* " is shown blank and also cleared to "" in the
    			// record, so saving compares against "" rather than the starred text.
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
    	
    	exit = (Button) findViewById(R.id.GPNexit);
    	exit.setOnClickListener(new View.OnClickListener() {
    		@Override
			public synchronized  void onClick(View v) {
				// test if all empty
				if ((name.getText().toString().trim().length() == 0) && (add.getText().toString().trim().length() == 0)) {
					// Nothing is written to Weekf[0] when both are blank, yet the caller still
					// gets RESULT_OK.
					setResult(RESULT_OK);
	    			finish();
	    			return;
				}
		
				if (oldcust == false) {
					// Replaces the record made in onCreate, so a new customer is built afresh at
					// save time.
					app().Weekf[0].customer = new t_customer(app().Weekf[0]);
				}
     						
				if (app().Weekf[0].customer.g_flags == null) {
					app().Weekf[0].customer.g_flags = new tg_flags(app().Weekf[0]);
				}
				
				if (oldcust == false) {
					app().Weekf[0].customer.c_flags = new tc_flags(app().Weekf[0]);
				}
    			
    			// Read first so the change mark is set only when the choice differs: stored Print
    			// 2 with name ticked becomes Print 1, alt 2, marked changed; stored Print 1 with
    			// name ticked is left alone.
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
    			
    		
    			if (flag.getText().toString().trim().length() > 0)
    			{
    				// Only the first non-space character is kept, so " bx " stores 'b'; a blank
    				// field, such as the single space set for a new customer, leaves the flag
    				// unchanged.
    				char C = flag.getText().toString().trim().charAt(0);
    				if (app().Weekf[0].customer.c_flags.collection != C) {
    					app().Weekf[0].customer.c_flags.setCollection(C);
    					app().Weekf[0].customer.setCollectFlagChanged();
    				}
    			}
    			
				// A new customer takes the trimmed fields without change marks, gets fresh
				// td_flags and t_money, and is added; an existing one compares trimmed text, so a
				// difference only in outer spaces is not marked.
				if (oldcust == false) {
					app().Weekf[0].customer.name[0] = name.getText().toString().trim();
					app().Weekf[0].customer.name[1] = add.getText().toString().trim();
					app().Weekf[0].customer.c_details = det.getText().toString().trim();
					app().Weekf[0].customer.d_flags = new td_flags(app().Weekf[0]);
					app().Weekf[0].customer.c_money = new t_money(app().Weekf[0]);
					app().Weekf[0].add_new_customer();
				} else {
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
					
					app().Weekf[0].replace_customer();
				}
				
				setResult(RESULT_OK);
				finish();
    			
    		}});
    }
  
}
