/*
 * Edits the current customer's two phone numbers, email address and three invoice and payment
 * flags, all held in app().Weekf[0].customer. onCreate fills the views from that record. Every
 * button except swap first calls save_phone_data, which writes the edits back. Test1 then dials
 * Phone1. Test2 builds a payment-details message, writes it under a header line to a file below
 * mysdcard, and opens SMSW_send. Exit also saves the Weekf[0] data before closing.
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Get_PN extends Activity {
	/**
	 * Static access to the GlobalData singleton; every read and write here goes through
	 * app().Weekf[0], so that entry must hold the customer being edited.
	 */
	public static GlobalData app() {
        return GlobalData.getInstance();}
	
	EditText Phone1;
	EditText Phone2;
	EditText Email;
	CheckBox SMSinv;
	CheckBox PayPal;
	CheckBox EmailInv;
	Button Test1;
	Button Test2;
	Button swap;
	Button exit;
	
	
@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.get_phone_nos);
		setTitle("Enter Phone Numbers");
		Phone1=(EditText)findViewById(R.id.GPNText1);
		Phone2=(EditText)findViewById(R.id.GPNText2);
		Email =(EditText)findViewById(R.id.GPNText3);
		Email.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {}

			public void onTextChanged(CharSequence s, int start, int before,	int count) {}
		
		});	
		SMSinv=(CheckBox)findViewById(R.id.GPN_SMSinvoice);
		// Checkboxes start from the stored flags, and save_phone_data copies them back
		// unconditionally.
		SMSinv.setChecked(app().Weekf[0].customer.hasSMSInvoice());
		PayPal  = (CheckBox)findViewById(R.id.GPN_SMSPayPal);
		PayPal.setChecked(app().Weekf[0].customer.hasPaybyPaypal());
		EmailInv=(CheckBox)findViewById(R.id.GPN_Emailinvoice);
		EmailInv.setChecked(app().Weekf[0].customer.hasEmailInvoices());

		Phone1.setText(app().Weekf[0].customer.c_tele 		);
		Phone2.setText(app().Weekf[0].customer.c_tele2 		);
		Email.setText(app().Weekf[0].customer.email_address );
		Test1 = (Button) findViewById(R.id.GPNTest1);
		Test1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Save first so the stored number matches the one dialled; ACTION_CALL places the
				// call straight away rather than opening the dialler.
				save_phone_data();
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				   callIntent.setData(Uri.parse("tel:" + Phone1.getText().toString()));
	                startActivity(callIntent);
				} 			
		});  	
		
		Test2 = (Button) findViewById(R.id.GPNTest2);
		Test2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save_phone_data();
				app().Weekf[0].customer.c_tele2 = Phone2.getText().toString();
				boolean paypal_good = false;
				// PayPal is offered only when the round has an email address and the customer's
				// PayPal flag is set; that address becomes the pay-to target.
				if ((app().Weekf[0].c_email_address != null)&& app().Weekf[0].customer.hasPaybyPaypal()){
					paypal_good = true;
				}				
				// Lines are ended with CRLF.
				String eol = "\r\n";
				String message = "Your Milk Delivery" + eol +          // create message text
						"   From: " + app().Weekf[0].c_round.dairy[0] + eol +
						"Address: " + app().Weekf[0].c_round.dairy[1] + eol +
						"    Tel: " + app().Weekf[0].stock[501].itm + eol;
									

				// The mobile line is added only for more than 6 characters, so an empty or short
				// value is left out.
				if (app().Weekf[0].c_round2.telephone2.length() > 6) {
					message = message +
						"    Mob: " + app().Weekf[0].c_round2.telephone2 + eol;
				}				
				if (app().DeviceId != null && app().DeviceId.length() > 6)  {
					message = message+
					"Del_Man: " + app().DeviceId + eol ;
				}
				// The bank block is added only if the account name is longer than 4 characters; it
				// ends without a line break, so when PayPal follows, "OR" gets a break before it
				// and a blank line after.
				if (app().Weekf[0].c_round2.accountname.length()> 4) {
					message = message +
						"Bank Details:-" + eol +
						" Bank Name: " + app().Weekf[0].c_round2.bank + eol +
						"Accnt Name: " + app().Weekf[0].c_round2.accountname + eol +
						" Sort Code: " + app().Weekf[0].c_round2.sortcode + eol +
						" Accnt No.: " + app().Weekf[0].c_round2.accountno + eol +
						"Please use " + app().Weekf[0].customer.getname1() + " as reference." ;
					if (paypal_good) {
						message = message + eol + "OR" +eol+eol;
					}
				}
			
				if (paypal_good) {
					message = message +
							"Pay by PayPal to: " + app().Weekf[0].c_email_address ;
				}
				// The old file is deleted first because createNewFile returns false for an
				// existing file, and nothing would then be written.
				File ff = new File(app().mysdcard + "Milk_SMS/SMS_Text");// clean old file
				ff.delete();
				File newFile = new File(app().mysdcard + "Milk_SMS/SMS_Text");
				try {
					if (newFile.createNewFile())        {       //create  file   
				     try {
				          FileOutputStream fos = new FileOutputStream(newFile);
				          // Header format is ";" + number + ";" + name + " VCARD" + CRLF; the
				          // message text follows on the next line.
				          String header = ";"+  app().Weekf[0].customer.c_tele2 + ";"+ app().Weekf[0].customer.getname1()
				      			 + " VCARD" + eol   ;           //header line: number sent to and customer name
				          fos.write(header.getBytes());			
				          fos.write(message.getBytes());
				          fos.flush();
				          fos.close();
				             } catch (FileNotFoundException e) {front.BIG_ERROR("EXCEPT NEW FILE");}
				             catch (IOException e) {front.BIG_ERROR("EXCEPT READFILE");}
				    }  //end if
				} catch (IOException e1) {
				  front.BIG_ERROR("EXCEPT Make SMS_Text");
				}
				File myFile = new File(app().mysdcard+ "Milk_SMS/SMS_Log.log");
				myFile.delete();
				Intent intent = new Intent(Get_PN.this,SMSW_send.class);
				intent.putExtra("Caption", "Send Card");
				startActivity(intent);

	}    	
	});  
		swap = (Button) findViewById(R.id.GPNSwap);
		swap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// swap text in Phone1 and Phone2				
				Editable ss = Phone1.getText();
				Phone1.setText(Phone2.getText());
				Phone2.setText(ss);
			}}); 
		
		exit = (Button) findViewById(R.id.GPNexit);
		exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save_phone_data();
				// The customer record is updated first, then the week data is persisted, then the
				// activity closes.
				app().Weekf[0].save_data(Get_PN.this);
				finish();
			}}); 
}
/**
 * Each text field is compared with its stored value, and only a differing one is overwritten with
 * its changed flag set; the comparison is exact, so stored "0123" versus typed "0123 " counts as a
 * change. The three checkbox flags are always written.
 */
private synchronized void save_phone_data() {            //save if changed
	// compare each phone no. and email with that in the customer record
			if (!app().Weekf[0].customer.c_tele.equals(Phone1.getText().toString())) {
				app().Weekf[0].customer.setTeleChanged();
				app().Weekf[0].customer.c_tele = Phone1.getText().toString();
			}
			if (!app().Weekf[0].customer.c_tele2.equals(Phone2.getText().toString())){
				app().Weekf[0].customer.setMobileChanged();
				app().Weekf[0].customer.c_tele2 = Phone2.getText().toString();
			}
			if (!app().Weekf[0].customer.email_address.equals(Email.getText().toString())){
				app().Weekf[0].customer.setEmailChanged();
				app().Weekf[0].customer.email_address = Email.getText().toString();
			}
			
			app().Weekf[0].customer.setSMSInvoice(SMSinv.isChecked());
			app().Weekf[0].customer.setPaybyPaypal(PayPal.isChecked());					
			app().Weekf[0].customer.setEmailInvoices(EmailInv.isChecked());
			// Called on every save, so the record is put back even when only the flags changed.
			app().Weekf[0].replace_customer();
}
}
