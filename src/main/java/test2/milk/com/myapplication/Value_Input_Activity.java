/*
 * Edits one number for the current customer in one of three modes chosen by intent extras: a day's
 * token count, a day's quantity of a weekly item (ft of 0 or more), or the quantity on an
 * order-on-return line (ft of -1). onCreate copies the extras into static fields, reloads the
 * customer into Weekf[0] when a different one is held, and prefills the box; Plus and Minus step
 * the value by one. Enter checks the value against max_valid, updates the in-memory customer and
 * writes token and order-on-return bytes straight to Weekf[0].fstream, while weekly quantities go
 * through change_quantity, which can also patch the delivery list.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.IOException;
import java.text.DecimalFormat;

public class Value_Input_Activity extends Activity
{
	TextView cin, vin;
	Button Back, Cancel, Enter;
	ImageButton Plus, Minus;
	Context context;
    /**
     * Formats the item price with exactly three decimals, so 0.5 shows as 0.500.
     */
    DecimalFormat threePlaces = new DecimalFormat("0.000");

	public static GlobalData app()
	{
		return GlobalData.getInstance();
	}

    /**
     * Static, so these are shared by every instance of this screen; each onCreate overwrites them
     * from the new intent before the listeners read them.
     */
    static int lispos, day, pos, daypos;
    static int ft;
    static int itemno;
    static int item,
        entryvalue;
    static EditText Edit;
    static int tokens, cancelno;
    static boolean tokeninput;

    public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		Intent inp = getIntent();

		// Defaults are ft 1, day 1 and cancelno 0; a ListPos of -1 means the delivery-list row is
		// unknown, and change_quantity searches for it when opened from the delivery list.
		app().custno = inp.getIntExtra("custno", 0);
		ft = inp.getIntExtra("ft", 1);
		itemno = inp.getIntExtra("itemno", 0);
		day = inp.getIntExtra("day", 1);
        daypos = inp.getIntExtra("DayName", 0);
		lispos = inp.getIntExtra("ListPos",-1);
        tokens = inp.getIntExtra("tokens", 0);
        cancelno = inp.getIntExtra("cancelno", 0);
        tokeninput = inp.getBooleanExtra("tokeninput", false);

        // Weekf[0] holds one customer at a time; a new t_customer is built and filled by Read_Data
        // only when savecustno differs, so reopening this screen for the same customer skips the
        // read.
        if( app().Weekf[0].savecustno != app().custno )
        {
            app().Weekf[0].customer = new t_customer( app().Weekf[0] );
            app().Weekf[0].Read_Data(app().custno);
        }

		context = this;
        setContentView(R.layout.iteminput);
        cin = (TextView) findViewById(R.id.Value_Cust);
        Edit = (EditText) findViewById(R.id.EditText01);

        // Enter is assigned further down in onCreate, which returns before any key can arrive, so
        // it is set when this runs. Returning false lets the key event carry on to its normal
        // handling too.
        Edit.setOnKeyListener(new View.OnKeyListener()
        {

            @Override
            public boolean onKey(View arg0, int arg1, KeyEvent arg2)
            {
                if (arg1 == KeyEvent.KEYCODE_ENTER)
                {
                    Enter.performClick();
                }

                return false;
            }
        });

        String s = "";
        if( tokeninput == true)
        {
            setTitle( "Token Input" );
            cin.setText("");
            // A zero token count shows an empty box rather than 0.
            s = (tokens == 0) ? "" : Integer.toString(tokens);
        }
        else
        {
            // Rotates the day index by the round's start_day and wraps past Saturday; for example,
            // day 5 with start_day 4 gives 8, which wraps to 1, MON.
            pos = day + app().Weekf[0].c_round.start_day - 1;
            if( pos > 6 ) pos -= 7;
            String [] days =
                    { "SUN",  "MON",   "TUE",   "WED", "THU", "FRI", "SAT" };
            if (ft > -1)
            {
                // item is a 1-based stock number, which is why stock is indexed with item - 1.
                item = app().Weekf[0].customer.week[ft].items[itemno].itemno;

                setTitle(app().Weekf[0].customer.getname1() + " / " + days[pos]);
                cin.setText(app().Weekf[0].stock[item - 1].itm.trim()
                        + " / " + threePlaces.format(app().Weekf[0].customer.week[ft].items[itemno].getActualPrice()) );

                // The box starts from the display text for the day, while entryvalue keeps the raw
                // stored quant value.
                s = app().Weekf[0].customer.week[ft].items[itemno].display(day);

                entryvalue = app().Weekf[0].customer.week[ft].items[itemno].quant[day];
            }
            else //	called from order on return !!!!!
            {
                // cancelno is 1-based here, so the order-on-return arrays use cancelno - 1, and
                // lispos picks the line within that block.
                item = app().Weekf[0].customer.c_order_on_return[cancelno -1][lispos].item;
                setTitle( app().Weekf[0].customer.getname1() );
                cin.setText(app().Weekf[0].stock[item -1].itm);
                entryvalue = app().Weekf[0].customer.c_order_on_return[cancelno -1][lispos].qty;
                s = Integer.toString( entryvalue);
            }
        }
        if (s != "-" && s != "Can" && s != "??") Edit.setText(s);
        else Edit.setText("");

        Minus = (ImageButton) findViewById(R.id.Minus);
        Minus.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Subtracts one from a parsed whole number and stops at zero: "3" becomes "2", "0"
                // stays "0". Empty or non-numeric text leaves the box unchanged.
                int n;
                String s = Edit.getText().toString();
                if (s.length() > 0)
                {
                    n = s.length();
                    try {
                        n = Integer.valueOf(s.substring(0, n));
                    } catch (NumberFormatException e) {
                        return;
                    }
                    if (n > 0)
                    {
                        n--;
                        s = Integer.toString(n );
                        Edit.setText(s);
                    }
                }
            }
        });

        Plus = (ImageButton) findViewById(R.id.Plus);
        Plus.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // An empty box counts as 0, so the first press shows 1; non-numeric text, or a
                // value too large for an int, leaves the box unchanged.
                int n;

                String s = Edit.getText().toString();
                if( s.length() == 0) s = "0";
                n = s.length();
                try {
                    n = Integer.valueOf(s.substring(0, n));
                } catch (NumberFormatException e) {
                    return;
                }

                n++;

                s = Integer.toString(n );
                Edit.setText(s);
            }
        });

        Back = (Button) findViewById(R.id.val_back);
        Back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Leaves without saving anything, yet still reports RESULT_OK to the caller.
                setResult( RESULT_OK);
                finish();
            }
        });

        Cancel = (Button) findViewById(R.id.val_cancel);
        if( tokeninput == true) Cancel.setVisibility(View.GONE );
            Cancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // On an order-on-return line, Cancel only puts 0 in the box and draws Enter as
                    // pressed; nothing is saved until Enter is clicked. For a weekly item it
                    // stores the cancelled() code at once, and change_quantity finishes the
                    // screen.
                    if (ft == -1)
                    {
                        Edit.setText("0");
                        Enter.setPressed( true );
                        Enter.invalidate();
                    } else
                        change_quantity(lispos, ft, itemno, constants.cancelled(), day);
                }
            });


        Enter = (Button) findViewById(R.id.val_enter);
        Enter.setOnClickListener(new View.OnClickListener()
        {
            public synchronized void onClick(View v)
            {
                int no;
                short no16;
                String s = Edit.getText().toString();

                // An empty box is taken as 0, so pressing Enter with nothing typed stores zero.
                if (s.length() == 0 ) s = "0";

                if (tokeninput == true) {
                    app().Log_Payment( "Token "+ s );
                    // Too many digits for an int leaves the screen open and unchanged, as below.
                    try {
                        no = Integer.valueOf(s);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // Values above max_valid are refused with a half-second vibration and a
                    // cleared box, which keeps the screen open for another try.
                    if (no > app().max_valid) {
                        ((Vibrator) context.getSystemService(VIBRATOR_SERVICE)).vibrate(500);
                        Edit.setText("");
                    } else {
                        if (app().Weekf[0].customer.isMulti_Day_Payer()) {
                            // Multi-day payers keep one token byte per weekday, indexed by today's
                            // day - 1; Int_to_Byte folds 128..255 into a signed byte.
                            app().Weekf[0].customer.c_tokens.tokens[app().GetYwd_date().day - 1] = Int_to_Byte(no);
                            long offset = app().Weekf[0].customer.c_tokens.offsettodata;
                            // An offset of 0 means this customer has no token block in the file
                            // yet. make_gap is asked for 8 bytes, and add_token records the
                            // returned position before the byte is written.
                            if (offset == 0) {
                                offset = app().Weekf[0].make_gap((int) offset, 8);
                                app().Weekf[0].customer.c_tokens.add_token(offset);
                            }
                            app().Weekf[0].customer.setPaymentChanged();
                            app().Weekf[0].customer.d_flags.setPayday();
                            try {
                                // Today's byte lies day - 1 bytes past the start of the token
                                // block; for example, day 3 writes at offset + 2.
                                app().Weekf[0].fstream.seek(app().GetYwd_date().day + offset - 1);
                                app().Weekf[0].fstream.writeByte(app().Weekf[0].customer.c_tokens.tokens[app().GetYwd_date().day - 1]);
                            } catch (IOException e) {
                                front.BIG_ERROR(("EXCEPT SETPAYDAY"));
                            }
                        } else {
                            // Single-day payers keep one token byte, written 4 bytes past the
                            // start of the customer's d_flags record.
                            app().Weekf[0].customer.d_flags.tokens = Int_to_Byte(no);
                            try {
                                app().Weekf[0].fstream.seek(app().Weekf[0].customer.d_flags.index_to_dflags + 4);
                                app().Weekf[0].fstream.writeByte(app().Weekf[0].customer.d_flags.tokens);
                                app().Weekf[0].customer.setPaymentChanged();
                                app().Weekf[0].customer.d_flags.setPayday();
                            } catch (IOException e) {
                                front.BIG_ERROR(("EXCEPT SETPAYDAY"));
                            }
                        }
                        setResult( RESULT_OK);
                        finish();
                    }
                } else {
                    if (ft > -1) {
                        try {
                            // Short.valueOf rejects anything outside -32768..32767; that
                            // NumberFormatException is swallowed below, leaving the screen open
                            // with the text as typed.
                            no16 = Short.valueOf(s);
                            if (no16 > app().max_valid) {
                                ((Vibrator) context
                                        .getSystemService(VIBRATOR_SERVICE))
                                        .vibrate(500);
                                Edit.setText("");
                            } else {
                                // change_quantity finishes the activity itself.
                                change_quantity(lispos, ft, itemno, no16, day);
                                setResult( RESULT_OK);
                            }
                        }
                        catch (NumberFormatException e) {
                        }
                    } else     //	CANCELLED  ITEM ON ORDER ON RETURN

                        try {
                            // Byte.valueOf accepts only -128..127, so a larger quantity throws
                            // before anything is stored or written.
                            long offset = app().Weekf[0].customer.oor_offsettodata[cancelno -1];
                            app().Weekf[0].customer.c_order_on_return[cancelno -1][lispos].qty = Byte.valueOf(s);

                            // Lines are 3 bytes apart, and the quantity byte of line lispos sits
                            // (lispos + 1) * 3 bytes past the block offset; for example, lispos 2
                            // writes at offset + 9.
                            offset += (lispos + 1) * 3;
                            try {
                                app().Weekf[0].fstream.seek(offset);
                                app().Weekf[0].fstream.writeByte(app().Weekf[0].customer.c_order_on_return[cancelno -1][lispos].qty);

                                // Marks both the cancel record and the customer as having changed
                                // order-on-return data.
                                app().Weekf[0].customer.c_cancel_Data[cancelno ].set_oor_changed((byte) 1);
                                app().Weekf[0].customer.setCancelChanged(cancelno);

                                setResult(RESULT_OK);
                                finish();

                            } catch (Exception e) {
                                front.BIG_ERROR("EXCEPT in Add Oor_toCust");
                                setResult(RESULT_CANCELED);
                            }

                        }
                            catch (NumberFormatException e) {
                            }
                    }
                }
		});
	}

    /**
     * Maps 0..255 onto a signed byte: 200 becomes 200 - 256 = -56, while 0..127 pass unchanged.
     */
    public byte Int_to_Byte( int b )
    {
        if( b > 127 ) return (byte) ( b - 256 );
        else        return (byte) b;
    }

	/**
	 * Stores the quantity through putQuant. When the screen came from the delivery list and the
	 * change is today's ft 1 entry, it also mirrors the change into m_orders. A refused putQuant
	 * gives RESULT_CANCELED, and the activity finishes in either case.
	 */
	private void change_quantity(int lispos,
			int ft,
			int itemno,
			short quant,
			int day)
	{
        if ( app().Weekf[0].customer.week[ft].items[itemno].putQuant(quant, day) == true )
		{
			if( app().from_delivery_list == true )
			{
				if( lispos == -1 )					// LOCATE THE GENERAL ITEM
				{
					// Walks from the last touched row through this customer's consecutive rows
					// looking for itemno. If none matches, n ends at the first row after that run,
					// or at the list size, and becomes the insertion point for a new row.
					int n = app().lasttouched;
					while( n < app().m_orders.size() &&
							app().custno == app().m_orders.get(n).Custno)
					{
						if( app().m_orders.get(n).itemno == itemno )
						{
							break;
						}
						n++;
					}
					lispos = n;
				}

				// day is zero-based while GetYwd_date().day is one-based, hence the - 1.
				if( day == app().GetYwd_date().day - 1 )
				{ 	// TODAY, UPDATE THE DELIVERY LIST

                    // Only ft 1 entries are reflected in the list; other entries change the week
                    // data alone.
                    if( ft == 1 )
                    {
                        // A usable existing row is rewritten in place; a position at the list end,
                        // or a row whose good_item() is false, gets a new row inserted instead.
                        if (lispos != app().m_orders.size()	// UPDATE THE GENERAL ITEM
                                && app().m_orders.get(lispos).good_item() == true )
                        {
                            Order o = app().m_orders.get(lispos);
                            int item = app().Weekf[0].customer.week[1].items[itemno].itemno;

                            if( app().Weekf[0].stock[item - 1] == null )
                            {
                                o.line[0] = "Report Bad Item";
                            }
                            else
                            {
                                o.line[0] = "\t" + app().Weekf[0].customer.week[1].items[itemno].display(day) + "\t\t"
                                        + app().Weekf[0].stock[item -1].itm;

                                // The row is flagged with "g" when week[0] has no entry for this
                                // item, or when its quantity for the day differs from the new
                                // week[1] quantity.
                                if( app().Weekf[0].customer.week[0].items[itemno] == null ||
                                   app().Weekf[0].customer.week[ft].items[itemno].quant[day]
                                      !=  app().Weekf[0].customer.week[0].items[itemno].quant[day] )
                                 {
                                    o.line[1] = "g";
                                 }
                                app().cust_changed[app().custno] = true;
                            }
                        }
                        else
                        {		// 	ADD NEW ITEM
                            Order o = new Order();
                            o.Custno = app().custno;
                            o.itemno = itemno;
                            o.line[0] = "\t" + app().Weekf[0].customer.week[1].items[itemno].display(day) + "\t\t"
                                    + app().Weekf[0].stock[item -1].itm;
                            o.line[1] = "g";
                            app().cust_changed[app().custno] = true;
                            // Inserting at lispos puts the row at the position found by the search
                            // above.
                            app().m_orders.add(lispos, o);
                        }
                    }
				}
			}
			setResult( RESULT_OK);
		}
        else setResult( RESULT_CANCELED);
		
		finish();
	}
}
