/*
 * Shows one of three things in a single scrolling text view: the SMS text file, the SMS log file,
 * or an invoice for the current customer covering wks weeks. Settings and week data come from the
 * GlobalData singleton returned by app(). For the invoice, onCreate first checks Bluetooth when
 * printing is on, then fills the week arrays and opens the history file for each earlier week.
 * LongOperation reads the records and builds the invoice text off the UI thread. onPostExecute
 * shows that text, hands a printer-formatted copy to BT_Sender when print_invoice is set, and
 * closes the files that onCreate opened.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.UUID;

public class ScrollPage extends Activity
{
	public TextView text;
	ProgressDialog pd;
	public static final int WAIT_DIALOG = 10000;
	private static final int REQUEST_ENABLE_BT = 2;
	private static final UUID MY_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * Number of weeks on the invoice, taken from the "wks" extra; Weekf indexes 0 to wks-1 are
	 * printed from wks-1 down to 0, and the total comes from index 0.
	 */
	private static int wks = 1;
	private static InputStream mmInStream;
	private static OutputStream mmOutStream;
	/**
	 * Shared by doInBackground and onPostExecute: dots for printer 1 (384 or 568), characters for
	 * the plain layout (48 or 42), then 16 for the double-size total line.
	 */
	int width = 0;
	String ss = "";
	char cr = 0x0d;
	char lf = 0x0a;
	/**
	 * Money is always shown with two decimals, so 3.5 prints as "3.50".
	 */
	DecimalFormat twoPlaces = new DecimalFormat("0.00");
	DecimalFormat threePlaces = new DecimalFormat("0.000");
	BluetoothAdapter Bluetooth = BluetoothAdapter.getDefaultAdapter();
	boolean SMS_Text = false;
	boolean SMS_Log = false;

	public static GlobalData app()
	{
		return GlobalData.getInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scrolpage);
		Intent inp = getIntent();
		// With the default of 1 only Weekf[0] is used, and every loop over 1..wks-1 does nothing.
		wks = inp.getIntExtra("wks", 1);
		SMS_Text = inp.getBooleanExtra("SMS_Text", false);
		SMS_Log = inp.getBooleanExtra("SMS_Log", false);
		text = (TextView) findViewById(R.id.textView1);
		// SMS_Text wins over SMS_Log, and the invoice is built only when neither flag is set.
		if (SMS_Text)
		{
			BufferedReader input;
			try
			{
				// Appends the platform line separator after each line, so the view keeps the
				// file's line breaks.
				input = new BufferedReader(new FileReader(
						app().mysdcard + "Milk_SMS/SMS_Text"));
				String line = null; /*
									 * not declared within while loop
									 */
				String SS = "";
				try
				{
					while ((line = input.readLine()) != null)
					{
						SS += line + System.getProperty("line.separator");
					}
				}
				finally
				{
					// The finally block shows whatever was read even if a read fails partway; if
					// the open itself fails, the catch runs and the view keeps its layout text.
					text.setText(SS);
					input.close();
				}
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}

		}
		else if (SMS_Log)
		{
			BufferedReader input;
			try
			{
				input = new BufferedReader(new FileReader(
						app().mysdcard + "Milk_SMS/SMS_Log.log"));
				String line = null; /*
									 * not declared within while loop
									 */
				String SS = "";
				try
				{
					while ((line = input.readLine()) != null)
					{
						SS += line + System.getProperty("line.separator");
					}
				}
				finally
				{
					text.setText(SS);
					input.close();
				}
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}

		}
		else
		{
			// When printing is wanted and the adapter is off, this asks the user to turn it on and
			// returns; onActivityResult starts the screen again once it is on.
			if (app().print_invoice && app().bt_add.length() > 0)
				if (!Bluetooth.isEnabled())
				{
					Intent enableIntent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
					return;
				}
			// Week files 1..wks-1 are named from yearno and weekno, must be open before the task
			// reads them, and are closed in onPostExecute.
			front.fill_week_arrays();
			for (int n = 1; n < wks; n++)
			{
				app().Weekf[n] = new Weekfile();
				app().Weekf[n].Short_Openfile(app().mysdcard + "Milk_History/wk"
						+ app().yearno[n] + app().weekno[n]);
			}
			new LongOperation().execute("");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any other result, such as the user declining, does nothing, so no invoice is built.
		if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK)
			recreate();
	}

	private class LongOperation extends AsyncTask<String, Void, String>
	{
		/**
		 * The P constants are bit values for the ESC ! print mode byte; font A plus double high
		 * plus double width gives 0+16+32 = 48.
		 */
		char esc = 0x1b;
		int PFont_A = 0;
		int PFont_B = 1;
		int PEmphasized = 8;
		int PDoubleHigh = 16;
		int PDoubleWidt = 32;
		int PUnderline = 128;

		@Override
		protected String doInBackground(String... params)
		{
			width = 0;
			String SS;
			int dx = 0;
			int header_dy = 50;
			int body_dy = 10;
			int nol = 3;
			int top;
			int n;
			String eol = "\n";
			int topntail = 150;
			int y = topntail;
			int formlength;
			String header_font = "";
			String body_font = "";
			for (n = 1; n < wks; n++)
			{
				// Finds the customer in each earlier week as that file's Cust_Min() plus the
				// position stored in the previous index's customer. It reads the customer, then
				// the record for each item in that week, and then reads the customer again after
				// setting savecustno to -1.
				int custno = app().Weekf[n].Cust_Min()
						+ app().Weekf[n - 1].customer.c_lastweeksposition;
				if (custno > 0)
				{
					app().Weekf[n].Read_Data(custno);
					for (int k = 0; k < app().Weekf[n].customer.week[1]
							.getN_items(); k++)
					{
						app().Weekf[n].Read_Data(
								app().Weekf[n].customer.week[1].items[k].itemno);
					}
					app().Weekf[n].savecustno = -1;
					app().Weekf[n].Read_Data(custno);
				}
			}
			String date;
			DateFormat df = DateFormat.getDateInstance();
			date = df.format(new Date());
			// nol starts at 3 and adds one line for each name not starting with "*"; with both
			// names, top is 5*50 = 250 and formlength starts at 550.
			if (!app().Weekf[0].customer.getname1().startsWith("*"))
				nol++;
			if (!app().Weekf[0].customer.getname2().startsWith("*"))
				nol++;
			top = header_dy * nol;
			formlength = top + 300;
			if (app().print_invoice)
			{
				if (app().printer == 1)
				{
					if (app().print_width == 2)
					{
						width = 384;
						header_font = " 7 1 ";
						header_dy = 50;
						body_dy = 15;
						body_font = " 0 0 ";
					}
					else if (app().print_width == 3)
					{
						width = 568;
						header_font = " 7 1 ";
						header_dy = 50;
						body_dy = 28;
						body_font = " 7 0 ";
					}
				}
			}
			// Each week adds (delivered items + 4) rows; on a 568-dot printer, two weeks with 2
			// items each add 2*6*28 = 336.
			n = wks - 1;
			while (n >= 0)
			{
				int good_items = 0;
				if (app().Weekf[n] != null)
				{
					for (int item = 0; item < app().Weekf[n].customer.week[1]
							.getN_items(); item++)
					{
						if (app().Weekf[n].customer.week[1].items[item]
								.get_number_Delivered() > 0)
							good_items++;
					}
				}
				formlength += (good_items + 4) * body_dy;
				n--;
			}
			// The dairy name is dairy[0] up to its first comma, or the whole string when there is
			// no comma.
			int i = app().Weekf[0].c_round.dairy[0].indexOf(",");
			String name;
			if (i == -1)
				name = app().Weekf[0].c_round.dairy[0];
			else
				name = app().Weekf[0].c_round.dairy[0].substring(0, i);
			// Printer 1 gets printer commands: a header with the form length, a centred block with
			// name and title, the date right-aligned at width-2, then a left block for the
			// customer names. y starts at 150 and moves down 100 for the date and 50 for each
			// later line.
			if (app().print_invoice && app().printer == 1)
			{
				eol = "\r\n";
				SS = "! 0 200 200 " + Integer.toString(formlength) + " 1"
						+ eol + "CENTER" + eol + "ML "
						+ Integer.toString(header_dy) + eol + "TEXT"
						+ header_font + "0 "
						+ Integer.toString(topntail) + eol + "" + name + eol
						+ "I N V O I C E" + eol + "ENDML" + eol;
				y += 100;
				SS += "RIGHT" + eol + "TEXT" + header_font
						+ Integer.toString(width - 2) + " "
						+ Integer.toString(y) + " " + date + eol + "LEFT"
						+ eol + "ML " + Integer.toString(header_dy) + eol
						+ "TEXT" + header_font + "25 "
						+ Integer.toString(300) + eol;
				y += 50;
			}
			else
			{
				// Plain layout: a 20-character item name plus seven day columns, 20+7*4 = 48
				// columns, or 20+7*3 = 41 within 42 for printer 2.
				width = 48;
				dx = 4;
				if (app().printer == 2)
				{
					width = 42;
					dx = 3;
				}
				SS = app().Justify('C', name.trim(), width) + eol
						+ app().Justify('C', "I N V O I C E", width) + eol
						+ app().Justify('R', date, width) + eol;
			}
			if (!app().Weekf[0].customer.getname1().startsWith("*"))
			{
				SS += app().Weekf[0].customer.getname1() + eol;
				y += 50;
			}
			if (!app().Weekf[0].customer.getname2().startsWith("*"))
			{
				SS += app().Weekf[0].customer.getname2() + eol;
				y += 50;
			}
			if (app().print_invoice)
			{
				if (app().printer == 1)
				{
					// Closes the name block, then opens the body block at the current y with the
					// body font.
					SS += "ENDML" + eol
					+ "LEFT" + eol + "!U1 BOLD 5" + eol;
					SS += "ML " + Integer.toString(body_dy) + eol + "TEXT"
							+ body_font + "1 " + Integer.toString(y) + eol;
				}
			}
			// Brought Forward appears only before the first week. Each week after index 0 ends
			// with Carried Forward = bfwd + this week - paid, for example 10.00 + 7.50 - 5.00 =
			// 12.50. Index 0 ends instead with Total, worked out the same way.
			for (n = wks - 1; n >= 0; n--)
			{
				if (n == wks - 1)
					SS += app().Justify('R',
							"Brought Forward = " + twoPlaces.format(
									app().Weekf[n].customer.c_money.bfwd),
							width) + eol;
				SS += "Week Ending " + Calendar_utils.EndofWeek_Date(
						app().this_year[n], app().this_week[n]) + eol;
				if (app().Weekf[n] != null)
				{
					for (int item = 0; item < app().Weekf[n].customer.week[1]
							.getN_items(); item++)
					{
						if (app().Weekf[n].customer.week[1].items[item]
								.get_number_Delivered() > 0)
						{
							int itemno = app().Weekf[n].customer.week[1].items[item].itemno;
							// Loads the item record so stock[itemno - 1] holds its name; item
							// numbers start at 1.
							app().Weekf[n].Read_Data(itemno);
							SS += app().Justify('R',
									app().Weekf[n].stock[itemno - 1].itm, 20);
							for (int d = 0; d < 7; d++)
							{
								SS += app().Justify('R',
										app().Weekf[n].customer.week[1].items[item]
												.display(d),
										dx);
							}
							SS += eol;
						}
					}
				}
				SS += app().Justify('R',
						"This Week = " + twoPlaces.format(
								app().Weekf[n].customer.week[1].getThisWeeksTotal()),
						width) + eol;
				if (app().Weekf[n].customer.c_money.paid > 0)
					SS += app().Justify('R',
							"Less Payments = " + twoPlaces
									.format(app().Weekf[n].customer.c_money.paid),
							width) + eol;
				if (n != 0)
					SS += app().Justify('R',
							"Carried Forward = " + twoPlaces.format(
									app().Weekf[n].customer.c_money.bfwd
											+ app().Weekf[n].customer.week[1]
													.getThisWeeksTotal()
											- app().Weekf[n].customer.c_money.paid),
							width) + eol;
			}
			SS += app().Justify('R',
					"Total = " + twoPlaces.format(
							app().Weekf[0].customer.c_money.bfwd
									+ app().Weekf[0].customer.week[1]
											.getThisWeeksTotal()
									- app().Weekf[0].customer.c_money.paid),
					width);
			return SS + eol;
		}

		@Override
		protected void onPreExecute()
		{
			// The dialog can't be cancelled and stays up until onPostExecute dismisses it.
			pd = ProgressDialog.show(ScrollPage.this, "Getting Data", "Working...", true, false);
		}

		public String EscPos_PrintMode(int mode)
		{

			// Builds ESC ! n, the ESC/POS command that sets the print mode from the bit values
			// above.
			return "" + esc + '!' + (char) mode;

		}

		@Override
		protected void onPostExecute(String result)
		{

			super.onPostExecute(result);
			pd.dismiss();
			String SS = result;
			// The screen shows the plain result; the printer-specific additions below go only to
			// the printer.
			text.setText(SS);
			String eol = "\n";
			if (app().print_invoice)
			{
				if (app().printer == 2)
				{
					// ESC @ resets the printer and ESC M 1 selects font B. Then the total is
					// printed again in double size across 16 columns, and five blank lines are
					// added at the end.
					SS = esc + "@" + esc + "M" + "1" + result;
					width = 16;
					SS += EscPos_PrintMode(
							PFont_A + PDoubleHigh + PDoubleWidt) + app()
									.Justify('R',
											"Total = " + twoPlaces.format(
													app().Weekf[0].customer.c_money.bfwd
															+ app().Weekf[0].customer.week[1]
																	.getThisWeeksTotal()
															- app().Weekf[0].customer.c_money.paid),
											width)
							+ eol;

					app().bt_output = SS + eol + eol + eol + eol + eol;
					BT_Sender t = new BT_Sender(app().bt_output);
				}
				else
				{
					// Printer 1 needs the open multi-line block closed and PRINT sent to output
					// the form.
					SS += "ENDML" + eol + "PRINT" + eol + " ";
					BT_Sender t = new BT_Sender(SS);
				}
			}
			cancel(true);
			// Closes the earlier week files opened in onCreate; Weekf[0] is left open.
			for (int n = 1; n < wks; n++)
			{
				app().Weekf[n].Closefile();
			}
		}
	}
}
