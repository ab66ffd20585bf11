/*
 * Shows a single decimal-entry screen and hands the typed number back through the shared
 * GlobalData object rather than through a result intent. Before reading the intent it makes sure
 * the first week record holds the current customer, because the two item actions read a price and
 * a stock name from it. The starting value comes from that price or from the "input" extra. A
 * nonzero "invoice" extra enables a button that copies that value into the field. Enter stores the
 * parsed number in dialog_Value and finishes with RESULT_OK; Back, or Enter on an empty field,
 * finishes with RESULT_CANCELED.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Asks for one decimal number. The actions "Cash Value" and "Weight kg" prefill the field from
 * the customer's item price. Any other action takes the "input", "invoice" and "Caption" extras.
 */
public class Real_Input extends  Activity
{
	EditText Edit;
	Button Enter;
    Button Cancel;
	Button Back;
    Button Last;
	Button Plus;
	Button Minus;

    Context context;


    String caption;
    int  position;
	int itemno;
	int day;
	int entryvalue;
	int ft;
	int custno;

	TextView cin;
	TextView vin;


	/**
	 * Value placed in the field when the screen opens; zero leaves the field empty.
	 */
	double input_value;
    /**
     * Value the Last button copies into the field; zero keeps that button hidden.
     */
    double invoice_value;
	String s;

    // A point whatever the device's locale, so Enter's parseDouble reads the shown value back.
    DecimalFormat twoPlaces = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));

    //------------------------------------------------------------------------
    // My Static
    //------------------------------------------------------------------------
    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    //------------------------------------------------------------------------
    // Create
    //------------------------------------------------------------------------
    @Override
    public void onCreate( Bundle icicle )
    {
        super.onCreate( icicle );

        context = getApplicationContext();

        // Reloads the customer only when the cached number differs from the current one, so repeat
        // openings for the same customer reuse the loaded data.
        if (app().Weekf[0].savecustno != app().custno) {
            app().Weekf[0].customer = new t_customer(app().Weekf[0]);
            app().Weekf[0].Read_Data(app().custno);
        }


        // Get Data
        Intent inp = getIntent();
        if( inp.getAction().equals("Cash Value")) {

            // Get Data
            ft = inp.getIntExtra("ft",1);
            itemno = inp.getIntExtra("itemno",-1);
            day = inp.getIntExtra("day",-1);
            position = inp.getIntExtra( "ListPos", -1 );

            // Get Data
            input_value = app().Weekf[0].customer.week[ft].items[itemno].price;
            invoice_value = 0;

            // Get Name
            int item = app().Weekf[0].customer.week[ft].items[itemno].itemno;
            // Item numbers are 1-based while stock is 0-based: item 3 takes its name from
            // stock[2].
            caption = app().Weekf[0].stock[item - 1].itm;

        } else if (inp.getAction().equals("Weight kg")) {
            ft = inp.getIntExtra("ft",1);
            itemno = inp.getIntExtra("itemno",-1);
            day = inp.getIntExtra("day",-1);
            position = inp.getIntExtra( "ListPos", -1 );

            // Get Data
            input_value = app().Weekf[0].customer.week[ft].items[itemno].price;
            invoice_value = 0;

            // Get Name
            int item = app().Weekf[0].customer.week[ft].items[itemno].itemno;
            // Same lookup as Cash Value; only the title differs, so an item named X is titled "Kgs
            // of X".
            caption = "Kgs of " + app().Weekf[0].stock[item - 1].itm;

        } else {

            // Missing extras default to zero, which leaves the field blank and hides the Last
            // button.
            input_value   = inp.getDoubleExtra( "input",0);
            invoice_value = inp.getDoubleExtra( "invoice",0);
            caption = inp.getStringExtra( "Caption" );

        }
        setContentView( R.layout.realinput );

        //-----------------------------------------------------
        // Caption
        //-----------------------------------------------------
        setTitle( caption );

        //-----------------------------------------------------
        // Build Edit (IEDIT)
        //-----------------------------------------------------
        Edit = (EditText) findViewById(R.id.EditText02);

        s = "";
        // Formats with two decimals, so 2.5 shows as "2.50"; an exact zero stays blank rather than
        // showing "0.00".
        if (input_value != 0 )
            s = twoPlaces.format(input_value);
        Edit.setText(s);

        //-----------------------------------------------------
        // Back Button
        //-----------------------------------------------------
        Back = (Button) findViewById(R.id.real_back);
        Back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Return Failure
                setResult( Activity.RESULT_CANCELED );
                finish();
            }
        });

        //-----------------------------------------------------
        // Last Invoice Button
        //-----------------------------------------------------
        Last = (Button) findViewById(R.id.lastinv);
        Last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Edit.setText( twoPlaces.format( invoice_value));
                // Hides itself after one use; the field can still be edited afterwards.
                Last.setVisibility(View.GONE);
            }
        });
        if (invoice_value == 0 )
            Last.setVisibility( View.GONE);

        //-----------------------------------------------------
        // Enter Button
        //-----------------------------------------------------
        Enter = (Button) findViewById(R.id.real_enter);
        Enter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String s = Edit.getText().toString();
                // An empty field counts as a cancel, not as zero.
                if (s.length() == 0) {

                    setResult( Activity.RESULT_CANCELED );
                    finish();

                } else {

                    try {

                        // The result travels only through this global field, since no data intent
                        // is set; the caller must read dialog_Value after RESULT_OK.
                        app().dialog_Value = Double.parseDouble(s);

                        setResult(Activity.RESULT_OK);
                        finish();
                    } catch (NumberFormatException ex) {
                        // Text that is not a number, such as "1.2.3", leaves the screen open so
                        // the entry can be corrected.
                        return;
                    }
                }
            }
        });
    }
}
