/*
 * Holds the app-wide state: static and instance fields that other screens read and write, settings
 * loaded from shared preferences at startup, and the week file found on external storage. Other
 * code reaches the single instance through getInstance, which is set in onCreate. custno and
 * Weekf[0] act as a shared cursor: most methods load the customer for custno into
 * Weekf[0].customer and then build display rows, each an Order with itemno -1 for a customer
 * header or an item index. lasttouched indexes m_orders for list navigation. Set_Ywd_date must run
 * before get_Delivery_line, because that method reads ywd_date.
 */
package test2.milk.com.myapplication;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.DriveId;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class GlobalData extends Application
{
	/**
	 * Only element 0 is used by the methods below; it holds the open week file and its current
	 * customer.
	 */
	public Weekfile[] Weekf = new Weekfile[5];
	public static Context context;
	public static String week_filename;
	public static String result_string = null;
	public int 	custno;
	public static int filewk, fileyr;
	public static String bt_name, bt_add, user;
	public static String bt_output;
	public static String syncIP;
	public static double dialog_Value;
	public static int KeyEvent;
	public static int SERVERPORT = 55159;
	public static int hotsync_port = -1;
	public static int no_invoice_files = 0;
	public static boolean dialog_good;
	public static int densityDpi;
	public static int errors;
	public static String DeviceId;
	public int		log_custno;
	public static String report_stuff = "";
	public static int print_width = 2;
	public static int print_min_length = 2;
	public static int print_mode = 1;
	public static int printer = 1;
	public static boolean print_invoice = true;
	public static boolean demo_file = false;
	public static boolean day_change = false;
	public static boolean disable_show_collect = false;
	public static boolean main_mobile = false;
	public static boolean main_email = false;
	public static boolean main_google_drive = false;
	public static int orderlistcust;
	public static String curVersion;
	public static boolean issmsCapable = false;
	public static String print_ip = "10.10.0.1";
	public static String[] yearno = new String[5];
	public static String[] weekno = new String[5];
	public static int[] this_week = new int[5];
	public static int[] this_year = new int[5];
	public static String orderlists = "";
	public static char list_char = '\0';
	public boolean ExcludePaid1 = false;
	public boolean StartofWeek1 = false;
	public boolean from_delivery_list = false;
	public static boolean fileopen = false;
	public static boolean IsO2 = false;
	public static long	filedate = 0;
	public static long	filesize = 0;
	

	public static ArrayList<TypeSubtype> m_typesubtype = null;	

	public int[] date1 = new int[3];
	public t_day_week_year ywd_date;
	public String mysdcard = "/sdcard/";   
	public String data_folder = "/data/data/com.milk.test2/data/";  // Internal files
	public static int[][] cancel_days = new int[3][2];

	public static int	max_valid = 251;
	
	public static final String packageid = "com.milk.test2";
	
	public t_DelFlag	Del_Flag;
	public String		Del_Flag_filename = "delivered.dat";

	Handler handler1 = new Handler();
	public long lastbackup_at_time = 0;
	public long nextbackup_at_time = 0;
	public String[] days = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

	//**************************************************
	// Google Drive
	public GoogleApiClient mGoogleApiClient;
	public DriveId DriveFolderId;
	
	//**************************************************	
	
	public display_list1.t_orders m_orders;
	/**
	 * Static, so one list position is shared by every caller; it indexes m_orders and is moved
	 * only by incdec and getNextPayListCustomer.
	 */
	public static int lasttouched;
	
	public int	daypos;
	public String	Flags;
	public int		front_payday;
	public byte		include;

	public static float	scale;
	public static int		width;
	public static int		height;
	public static int minScaledVelocity;
	public static boolean enableDelivered = false;
	 
	private static final String PREF_FILE_NAME = "PrefFile";
	private static GlobalData mInstance;
	public static SharedPreferences prefs;

	public int get_lasttouched()
	{
		return lasttouched;
	}

	public int get_filewk()
	{
		return filewk;
	}

	public int get_fileyr()
	{
		return fileyr;
	}

	public int get_hotsync_port()
	{
		return hotsync_port;
	}

	public String get_PREF_FILE_NAME()
	{
		return PREF_FILE_NAME;
	}

	/**
	 * Clamps lasttouched into 0..size-1 of m_orders. For example, with 5 orders and lasttouched 7
	 * it returns 4. It returns -1 when the list is empty, whether lasttouched is negative or not.
	 */
	public int get_good_last_touched()
	{
	  Log.d("lasttouched ",String.format("lasttouched = %s",Integer.toString(get_lasttouched())));
	  Log.d("lasttouched ",String.format("size = %s",Integer.toString(m_orders.size())));
	  if (get_lasttouched() < 0)
	    return m_orders.isEmpty() ? -1 : 0;
	  else if (get_lasttouched() > m_orders.size()-1)
	    return m_orders.size()-1;
	  else 
	    return lasttouched;
	}

	// **********************************************************************************************
	// *          							APPLICATION STARTUP                                    *
	// **********************************************************************************************
	public void onCreate()
	{
		super.onCreate();
		
		Log.d("App on Create ", "Got here 1");
		// prefs must be assigned before getPrefs runs, since getPrefs reads every setting through
		// it.
		prefs = getSharedPreferences(get_PREF_FILE_NAME(), Context.MODE_PRIVATE);
		
		mInstance = this;
		getPrefs();
		// week_filename is static, so it can still hold a name when onCreate runs again in the
		// same process; in that case the folder scan is skipped.
		if (week_filename == null)
			this.getFilename();
		
		Log.d("App Create file wk = ", Integer.toString(get_filewk()));
		Log.d("App Create file yr = ", Integer.toString(get_fileyr()));
		
		// When /sdcard/Milk is missing, /mnt/sdcard/ is tried and the path falls back to /sdcard/
		// if that root is also absent; the Milk folder is then created. An unwritable Milk folder
		// switches the root to the external cache directory.
		if (mysdcard.matches("/sdcard/"))
		{
			File	ff = new File(mysdcard + "Milk");
			if (!ff.exists())
			{
				mysdcard = "/mnt/sdcard/";  // Should cope with *all* variations.
				File ff1 = new File(mysdcard);
				if (!ff1.exists()) mysdcard = "/sdcard/";
				ff = new File(mysdcard + "Milk");
				if (!ff.exists()) ff.mkdir();
			}
			if (!ff.canWrite()) mysdcard = getExternalCacheDir().toString() + "/";
		}
		
		context = getApplicationContext();
		// Internal data lives in a data folder under the app's private files directory, and mkdirs
		// creates it with any missing parents.
		data_folder = context.getFilesDir().toString() + "/data/";
		File	ff = new File(data_folder);
		
		ff.mkdirs();
	}

	public static GlobalData getInstance()
	{
		return mInstance;
	}
	
	public void getPrefs()
	{
		user = prefs.getString("User_Name", "User");
		syncIP = prefs.getString("Sync_IP", "192.168.1.1");
		

		bt_name = prefs.getString("BT_Name", "");
		bt_add = prefs.getString("BT_Add", "");

		// Each setting falls back to the given default when no value is stored. The stored default
		// of false for Print_Invoice replaces the field's initial true.
		hotsync_port = prefs.getInt("Hotsync_port",55155);
		
		print_width = prefs.getInt("Print_width",2);
		print_min_length = prefs.getInt("Print_min_length",2);
		print_mode = prefs.getInt("Print_mode",1);
		printer = prefs.getInt("Print_printer",1);
		print_ip = prefs.getString("Print_IP","10.10.0.1");
		print_invoice = prefs.getBoolean("Print_Invoice",false);
 
		no_invoice_files = prefs.getInt("No_Inv_Files",0);
		
		day_change = prefs.getBoolean("Day Change",false);
		enableDelivered = prefs.getBoolean("enableDelivered",false);
		disable_show_collect = prefs.getBoolean("Show_Collect",false);
		orderlists = prefs.getString("Orderlists", "");
		demo_file = prefs.getBoolean("Demo",false);
		report_stuff = prefs.getString("report_stuff", "");
		IsO2 = prefs.getBoolean("IsO2", false);
		main_mobile = prefs.getBoolean("main_mobile", false);
		main_email = prefs.getBoolean("main_email", false);
		main_google_drive = prefs.getBoolean("main_google_drive", false);
		orderlistcust = prefs.getInt("orderlistcust", 0);
		
		ExcludePaid1 = prefs.getBoolean("ExcludePaid", true);
		StartofWeek1 = prefs.getBoolean("StartofWeek", false);
	}
	
	/**
	 * Creates the storage folders, trims the archive, and picks the week file. It returns a status
	 * text: "NO FILE", "Zero Length File", or "Got file" plus the name, with " + n History"
	 * appended when no_invoice_files is nonzero.
	 */
	public String getFilename()
	{
		String addon = "";
		
		if (no_invoice_files != 0)
			addon = " + " + Integer.toString(no_invoice_files) + " History";
		
		File ff = new File(mysdcard + "/log");
		ff.mkdirs();		
		
		ff = new File(mysdcard + "Milk_Archive");
		ff.mkdirs();
		
		// Keep only the newest 60 archive files
		File[] all = ff.listFiles();
		if (all != null)
		{
			// File sorts by path name, so the lowest-named entries come first and are the ones
			// deleted. With 65 archive files, the first 5 in name order are removed.
			Arrays.sort(all);
			if (all.length > 0)
			{
				if (all.length > 60)
				{
					for(int n = 0; n < all.length - 60; n++)
						all[n].delete();
				}
			}
		}
		ff = new File(mysdcard + "Milk_History");
		ff.mkdirs();		
		
		ff = new File(mysdcard + "Milk_SMS");
		ff.mkdirs();		
		
		ff = new File(mysdcard + "Milk");
		ff.mkdirs();

		all = ff.listFiles();
		// With no file, Weekf[0] gets an empty Weekfile and the start day defaults to 1.
		if (all == null || all.length == 0)
		{
			week_filename = "";
			Weekf[0] = new Weekfile();
			t_round.start_day = 1;
			addon = "NO FILE";
		}
		else
		{
			// The first entry of the directory listing is taken as the week file.
			week_filename = all[0].getName();
			filedate = all[0].lastModified();
			filesize = all[0].length();

			if (filesize == 0)
				addon = "Zero Length File";
			else
			{  // Get filewk, fileyr from the file name.
				// Characters 6-7 of the name give the week number. Characters 2-5 give a
				// four-digit year, and subtracting 2000 stores it as an offset from 2000.
				filewk = Integer.parseInt(week_filename.substring(6, 8));
				fileyr = Integer.parseInt(week_filename.substring(2, 6)) - 2000;
				get_week_start_day();
				addon = "Got file " + week_filename + addon;
			}
		}
		
		return addon;
	}

	public t_day_week_year GetYwd_date()
	{
		return ywd_date;
	}

	public void Set_Ywd_date()
	{
		Calendar date = Calendar.getInstance();
		date1[0] = date.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so January is stored as 0 in date1[1].
		date1[1] = date.get(Calendar.MONTH);
		date1[2] = date.get(Calendar.DAY_OF_MONTH);

		ywd_date = Calendar_utils.date_to_day_week_year(date1);
		// front_payday starts as today's day value from the converted date.
		front_payday = ywd_date.day;
	}
	
	/**
	 * Reads the start-day byte of the current round straight from the week file and stores it in
	 * t_round.start_day. Every int is passed through ByteSwapper.swap. Any exception, including a
	 * missing file, is silently caught, and the previous t_round.start_day is returned.
	 */
	public byte get_week_start_day()
	{
		RandomAccessFile fstream = null;
		try
		{
			fstream = new RandomAccessFile(mysdcard + "Milk/" + week_filename,"rw");
			fstream.seek(68);
			int Round = ByteSwapper.swap(fstream.readInt());
			fstream.seek(8);
			int Data_Top = ByteSwapper.swap(fstream.readInt());
			// Data begins after a header of Data_Top + 102 four-byte words. For example, Data_Top
			// 10 gives offset (10 + 102) * 4 = 448.
			int Start_of_data = ((Data_Top + 100 + 2) * 4);
			// The per-round address table starts at byte 400, with one int per round. add1 is this
			// round's offset into the data area.
			fstream.seek(400 + (Round - 1) * 4);
			int add1 = ByteSwapper.swap(fstream.readInt());
			int add2 = ByteSwapper.swap(fstream.readInt());
			int i = add2 - add1;
			// Skips 3 bytes, then reads and discards 2 more and skips 102, landing on the
			// start-day byte.
			fstream.seek(Start_of_data + add1 + 3);
			fstream.readByte();
			fstream.readByte();
			fstream.skipBytes(102);
			// Weekf[0] is replaced with a fresh Weekfile here, so a successful read also discards
			// the previously loaded week data.
			Weekf[0] = new Weekfile();
			t_round.start_day = fstream.readByte();
			fstream.close();
		}
		catch (Exception e)
		{
		}
		return t_round.start_day;
	}
	
	
	public void Log_Payment(String s)
	{
		String ext;

		try
		{
			File log_folder = new File("/var/tmp");
			boolean exists = log_folder.exists();			


			// Appends to an HTML log named after the week file in the log folder that getFilename
			// creates.
			FileWriter f = new FileWriter(mysdcard + "/log/" + week_filename + ".html", true);
			
			if (exists == false)
			{
				f.write("<!DOCTYPE html><html><body>");
			}
			
			// A customer heading with the list-relative number and name is written only when the
			// customer differs from the last one logged, so consecutive payments share one
			// heading.
			if (custno != log_custno)
			{
				f.write(Integer.toString(custno - Weekf[0].Cust_Min()) + " - " + Weekf[0].customer.getnicename() +"<br>");
			}
			log_custno = custno;

			Calendar c = Calendar.getInstance();
			Date date = c.getTime();
			// Each entry is prefixed with month, day, hour and minute.
			SimpleDateFormat formatter = new SimpleDateFormat("MMdd_HHmm");
			ext = formatter.format(date);

			f.write("          " + ext+ " - " + s +"<br>");

			// Close the output stream
			f.flush();
			f.close();
		}
		catch (IOException e)
		{
			Log.e("Log_Payment", "Log write failed: " + e.toString());
		}
	}

	/**
	 * Moving forward needs at least two more entries after lasttouched. With 10 orders,
	 * lasttouched 7 may advance but 8 may not. Moving back needs lasttouched of at least 1. Any
	 * inc other than 1 or -1 gives false.
	 */
	public boolean inBounds(int inc)
	{
		if (inc == 1 && this.lasttouched+2 < m_orders.size())
			return true;
		else if (inc == -1 && this.lasttouched >= 1)
			return true;
		
		return false;
	}

	/**
	 * Moves lasttouched one step only when inBounds allows it; otherwise the position stays put.
	 */
	public void incdec (int inc)
	{
		if (inc == 1 && inBounds(inc))
			this.lasttouched++;
		else if (inBounds(inc))
			this.lasttouched--;
	}
	
	public void getNextPayListCustomer( int inc)
	{
		int lastonentry = lasttouched;  // Return to this customer unless we find another
		int custonentry = custno;
	 
		// Moving forward from the pay list, a customer who has left it (paid, with Exclude Paid
		// on) leaves the next customer's entry at lasttouched, so that entry is checked first.
		boolean left = inc == 1 && !this.from_delivery_list && (lasttouched >= m_orders.size() || m_orders.get(lasttouched).Custno != custno);
		if (!left)
			incdec(inc);
		 
		while(lasttouched < m_orders.size())
		{
			left = false;
			// Skips item rows until a customer header row (itemno -1) is reached, or the list ends.
			while (m_orders.get(lasttouched).itemno != -1 && inBounds(inc))
			{
				incdec(inc);
			}
			custno = m_orders.get(lasttouched).Custno;
			// The customer is loaded before the money test so that Weekf[0].customer reflects the
			// header under lasttouched.
			Weekf[0].Read_Data(custno);
			// Stops at the first customer header whose brought-forward amount, plus this week's
			// total when present, exceeds 0.01.
			if (m_orders.get(lasttouched).itemno == -1 &&
				((Weekf[0].customer.week[1] == null && Weekf[0].customer.c_money.bfwd > 0.01) ||
				(Weekf[0].customer.week[1] != null &&
				Weekf[0].customer.week[1].getThisWeeksTotal()+Weekf[0].customer.c_money.bfwd > 0.01)))
					break;
			
			// A header that fails the money test is stepped past before the bounds check, so the
			// search continues with the next rows.
			incdec(inc);
			
			// When the list runs out, the position and the customer are restored to where the search began.
			if (!inBounds(inc))
			{
				lasttouched =lastonentry;
				custno = custonentry;
				Weekf[0].Read_Data(custno);
				break;
			}
		}
	} // getNextPayListCustomer

 	/**
 	 * Builds the pay-list rows for custno: a header row (itemno -1) and a payment row (itemno 0).
 	 * It returns an empty list when the read fails, when the name starts with "*", when bit 5 of
 	 * Configbits[1] is set, or when any filter below rejects the customer.
 	 */
 	public display_list1.t_orders get_Payment_line()
	{
		int n;
		CharSequence	ss;
		boolean         OK = false;
		double tot = 0.0;
		
		display_list1.t_orders		OUT = new display_list1.t_orders();
		Weekf[0].customer = new t_customer(Weekf[0]);

		if ((Weekf[0].Read_Data(custno) == false) || Weekf[0].customer.getname1().startsWith("*") || (Weekf[0].checkbit(Weekf[0].customer.g_flags.Configbits[1], 5) == true))
			return OUT;

		ss = Character.toString(Weekf[0].customer.c_flags.collection);

		// include selects customers by their collection letter: -1 keeps letters not in Flags, 1
		// keeps only letters in Flags, and 0 or 2 keep everyone. Any other value leaves OK false,
		// so nothing is added.
		switch (include)
		{
			case -1:
				if (!Flags.contains(ss))
					OK = true;
				else
					return OUT;
				break;
			case 0:
			case 2:
				OK = true;
				break;
			case 1:
				if (Flags.contains(ss))
					OK = true;
				else
					return OUT;
				break;
		}
		
		if (ExcludePaid1 && Weekf[0].customer.c_money.paid > 0)
			return OUT;
		
		if (StartofWeek1 && Weekf[0].customer.c_money.bfwd < 0.01)
			return OUT;
		
		if (Weekf[0].customer.week[1] != null)
			tot = Weekf[0].customer.week[1].getThisWeeksTotal();
		// With ExcludePaid1 on, a customer whose brought-forward amount plus this week's total is
		// under 0.01 is dropped.
		if (ExcludePaid1 && Weekf[0].customer.c_money.bfwd + tot < 0.01)
			return OUT;

		if (OK)
		{
			Order o1 = new Order();
			o1.Custno = custno;
			o1.itemno = -1;

			// The number shown is relative to Cust_Min. For example, custno 105 with Cust_Min 100
			// and collection 'A' shows "(5A)".
			o1.line[0] = Weekf[0].customer.getname1() + " (" + Integer.toString(custno - Weekf[0].Cust_Min()) + Weekf[0].customer.c_flags.collection + ")";
			String s  = Weekf[0].customer.getname2() + Weekf[0].customer.getServices();;
			if (s.length() >= 0)
				o1.line[1] = s; // format
			for (n = 1; n < 4; n++)
			{
				if (Weekf[0].customer.c_cancel_Data[n] != null && Weekf[0].customer.c_cancel_Data[n].cancel_set)
				{
					// Cancel entries 1-3 go to line[3]..line[5]. Text containing "NO DEL" loses
					// its first 7 characters. A "g" prefix marks an entry that was changed, the
					// same letter delivery_line_colour uses for changes.
					s = Calendar_utils.Cancel_Line(n);
					if (s.contains("NO DEL"))
						s = s.substring(7);

					if (Weekf[0].customer.wasCancelChanged(n))
						s = "g" + s;
					o1.line[n + 2] = s;
				}
			}
			
			OUT.add(o1);

			Order o2 = new Order();
			o2.Custno = custno;
			o2.itemno = 0;
			o2.line[0] = Weekf[0].customer.payment_line(StartofWeek1);
		
			if (Weekf[0].customer.wasPaymentChanged())
			{
				o2.line[1] = "g";
			}
			
			OUT.add(o2);
		}
		return OUT;
	}



	/**
	 * Unpaid customers get " - Bfwd x / Total y"; for example, bfwd 3.50 and a week total of 6.00
	 * give " - Bfwd 3.50 / Total 9.50". Paid customers show the amount owing only when it exceeds
	 * 1.00. The paid branch reads week[1] without a null check, so callers must create it first,
	 * as get_Delivery_line does.
	 */
	public String get_totals_line()
	{
		String s  = Weekf[0].customer.getname2() + Weekf[0].customer.getServices();
		Boolean     dont_show_cash = Weekf[0].c_round.dontShowCash();
		double tot = 0.0;
		if (Weekf[0].customer.week[1] != null)
			tot = Weekf[0].customer.week[1].getThisWeeksTotal();
		
		if (Weekf[0].customer.isMulti_Day_Payer() == false && dont_show_cash == false && s.startsWith("*"))
			s = "";
		
		if (Weekf[0].customer.c_money.paid < 0.01)
			s += " - Bfwd " + String.format("%.2f", Weekf[0].customer.c_money.bfwd) + " / Total " + String.format("%.2f", Weekf[0].customer.c_money.bfwd + tot);
		else
		{
			// Owing is brought forward plus this week minus paid plus the token total. For
			// example, 2.00 + 5.00 - 5.00 + 0 = 2.00 is shown.
			double owing = Weekf[0].customer.c_money.bfwd + Weekf[0].customer.week[1].getThisWeeksTotal() - Weekf[0].customer.c_money.paid + Weekf[0].customer.c_tokens.get_total();
			if (owing > 1.00)
				s +=  " (Owing " + String.format("%.2f", owing);
		}
		return s;
	}

	public String get_title_line()
	{
		// Square brackets instead of round ones mark a customer with a positive location offset.
		if (Weekf[0].customer.c_location_offset > 0)
			return Weekf[0].customer.getname1() + " [" + Integer.toString(custno - Weekf[0].Cust_Min()) + Weekf[0].customer.c_flags.collection + "]";
		else
			return Weekf[0].customer.getname1() + " (" + Integer.toString(custno - Weekf[0].Cust_Min()) + Weekf[0].customer.c_flags.collection + ")";
	}
	
	
	/**
	 * Indexed by customer number, so it must be allocated with a slot for every custno before
	 * get_Delivery_line runs.
	 */
	public static boolean[] cust_changed;
	
	/**
	 * Builds the delivery rows for custno on today's day: a header with title, totals, details and
	 * cancel lines, then one row per item due that day. An item row's line[1] holds its marker
	 * letter, and any marker other than "b" flags the customer in cust_changed.
	 */
	public display_list1.t_orders get_Delivery_line()
	{
	  int n;
		boolean display;
		
		display_list1.t_orders resultSet = new display_list1.t_orders();

		Order o1 = new Order();
		o1.Custno = custno;
		o1.itemno = -1;

		o1.line[0] = this.get_title_line();

		o1.man = Weekf[0].customer.c_flags._Man;

		// An empty week is created so that get_totals_line and the item loop can read week[1].
		if (Weekf[0].customer.week[1] == null)
			Weekf[0].customer.week[1] = new t_week_data(Weekf[0]);

		String s = get_totals_line();
		if (s.length() >= 0)
			o1.line[1] = s;

		if ( (s = Weekf[0].customer.getdetails()).length() != 0)
			o1.line[2] = Weekf[0].customer.getdetails();
		
		// cancel date lines
		for (n = 1; n < 4; n++)
		{
		  if (Weekf[0].customer.c_cancel_Data[n] != null && Weekf[0].customer.c_cancel_Data[n].cancel_set)
			{
				s = Calendar_utils.Cancel_Line(n);
				
				if (s.contains("NO DEL"))
					s = s.substring(7);
				
				if (Weekf[0].customer.wasCancelChanged(n))
				{
					s = "g" + s;
					cust_changed[custno] = true;
				}
				o1.line[n + 2] = s;
			}
		}
		resultSet.add(o1);
		
		// Depends on Set_Ywd_date having filled ywd_date; the day value is shifted down by one to
		// index the item arrays.
		int day = GetYwd_date().day - 1;

		if (Weekf[0].customer.week[1] != null)
		{
		  for (n = 0; n < Weekf[0].customer.week[1].getN_items(); n++)
			{
				display = false;

				// Cash items appear only on their cash day; other items appear when the quantity
				// for that day is nonzero.
				if (Weekf[0].customer.isCash_Item(1,n))
				{
					if (Weekf[0].customer.week[1].items[n].cash_day == day)
						display = true;
				}
				else if (Weekf[0].customer.getQuantonDay(1, n, day) != 0)
					display = true;

				if (display)
				{
					Order o2 = new Order();
					o2.Custno = custno;
					o2.itemno = n;
					o1.man = Weekf[0].customer.c_flags._Man;
					
					o2.line[0] = Weekf[0].customer.getDelivery_Line_onDay(1,n, day, Weekf[0].stock);
					
					o2.line[1] = delivery_line_colour(n, day);
					
					if (o2.line[1].startsWith("b") == false)
					{
						cust_changed[custno] = true;
					}

					resultSet.add(o2);
				}
			}
		}
		
		return resultSet;
	} // get_Delivery_line()


	String cc0  = "0123456789:@ABCDEFGH.,IJKLMNOP-Q+R*STUVWXYZabcdefghijklmnopqrstuvwxyz&?= ";
	String cc2  = "0A1a2B3b4C5c6D7d8E9e:;@FGH.,IfJgKhLiMjNkOlPm-Q$R*SnToUpVqWrXsYtZuvwxyz~\\/";

	/**
	 * Returns var followed by the trimmed text. It returns "" when ss is null, blank, or starts
	 * with "*". For example, addString("n=", " Bob ") gives "n=Bob".
	 */
	public String addString(String var, String ss)
	{
		String ret = "";

		if (ss != null)
		{
			String s = ss.trim();

			if (s.length() > 0)
			{
				if (!s.startsWith("*"))
				{
					ret = var + s;
				}
			}
		}
		return ret;
	}

	/**
	 * Base64-encodes the payload without line breaks, then substitutes each output byte by
	 * position: the byte found at index i in cc0 becomes the character at index i in cc2. A byte
	 * absent from cc0 empties the whole result before Uri.encode.
	 */
	public String encodeparams(String payload)
	{
		byte dd[] = Base64.encode(payload.getBytes(), Base64.NO_WRAP);

		String encode = "";
		for (int n = 0; n < dd.length; n++)
		{
			int n1 = cc0.indexOf(dd[n]);
			if (n1 > -1)
				encode += cc2.charAt(n1);
			else
			{
				encode = "";
				break;
			}
		}

		return Uri.encode(encode, "UTF-8");
	} // encodeparams()

	/**
	 * Returns custno when the customer reads and every list entry is valid, otherwise 0. A single
	 * entry of 1 to 10 is also treated as invalid.
	 */
	public int check_if_list_good(int custno)
	{
		int min = Weekf[0].Cust_Min();
		int n;
		
		if (Weekf[0].Read_Data(custno) == false)
			custno = 0;
		
		if (Weekf[0].list.no_entries == 1)
			if (Weekf[0].list.data[0][0] == 1)
				if (Weekf[0].list.data[0][1] == 10)
				{
					custno = 0;
				}
		
		if (custno != 0)
		{
			// Each entry is a start and an end relative to Cust_Min. An end of 0 means a single
			// customer; otherwise every customer between start and end is checked inclusively, in
			// either direction. With Cust_Min 100, entry (3, 5) checks 103, 104 and 105, and any
			// zero number or empty record gives 0.
			for(int entry = 0; entry < Weekf[0].list.no_entries; entry++)
			{		
				if (Weekf[0].list.data[entry][1] == 0)
				{
					n = Weekf[0].list.data[entry][0] + min;
					if (n == 0)
						custno = 0;
					if (Weekf[0].Get_Size(n) == 0)
						custno = 0;
				}
				else if (Weekf[0].list.data[entry][0] < Weekf[0].list.data[entry][1])
				{
					for(int nextcust = (Weekf[0].list.data[entry][0]); nextcust <= Weekf[0].list.data[entry][1]; nextcust++)
					{				
						n = nextcust + min;
						if (n == 0)
							custno = 0;
						if (Weekf[0].Get_Size(n) == 0)
							custno = 0;
					}
				}
				else
				{
					for(int nextcust = (Weekf[0].list.data[entry][0]); nextcust >= Weekf[0].list.data[entry][1]; nextcust--)
					{
						n = nextcust + min;
						if (n == 0)
							custno = 0;
						if (Weekf[0].Get_Size(n) == 0)
							custno = 0;
					}
				}
			}
		}
		return custno;
	}
	
	/**
	 * 'R' pads on the left and 'C' pads on the left by half the gap with no right padding; any
	 * other letter pads on the right. For example, 'C' with "ab" and size 7 gives two spaces then
	 * "ab". Input longer than size is cut to size - 1 characters before padding.
	 */
	public String Justify(char J, String inp, int size)
	{
		String out = "";
		
		if (inp.length() > size)
			inp = inp.substring(0,size - 1);
		
		if (J == 'R')
		{ // RIGHT
			for(int n = 0; n  < size - inp.length(); n++)
			{ out += " "; }
			out += inp;
		}
		else if (J == 'C')
		{ // CENTRE
			for(int n = 0; n  < (size - inp.length()) / 2; n++)
				out += " ";
			out += inp;
		}
		else
		{
			out += inp;
			for(int n = 0; n  < size - inp.length(); n++)
			{ out += " "; }
		}
		
		return out;
	}
	
	
	
/**
 * Returns the marker letter for an item row. The tests are ordered: "u" while inUTFN is set; "g"
 * if the item changed that day; then "r" if there is no previous week, the quantity differs from
 * last week's, the item is beyond last week's count, the standing order changed, or bit 6 of
 * Configbits[1] is set; otherwise "b". The count check comes before the quantity comparison, which
 * keeps week[0].items in range.
 */
public String delivery_line_colour(int item_no, int day)
{
  String c;
  
  if (Weekf[0].customer.inUTFN == true)
    c = "u";
  else if (Weekf[0].customer.week[1].items[item_no].changed(day))
  	c = "g";
  else if (Weekf[0].customer.week[0] == null)
  	c = "r";
  else if (item_no < Weekf[0].customer.week[0].getN_items() && Weekf[0].customer.week[0].items[item_no].quant[day] != Weekf[0].customer.week[1].items[item_no].quant[day])
  	c = "r";
  else if (item_no >= Weekf[0].customer.week[0].getN_items())
  	c = "r";
  else if (!(Weekf[0].customer.d_flags.standing_order_changed <= 0))
  	c = "r";
  else if (Weekf[0].checkbit(Weekf[0].customer.g_flags.Configbits[1], 6))
  	c = "r";
  else
  	c = "b";
  
  return c;
}

}
