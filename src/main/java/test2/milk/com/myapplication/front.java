/*
 * Starts the app's jobs from one screen and holds static helpers that other screens call. onCreate
 * records display metrics, the version code and telephony facts, asks for permissions, then wires
 * each button to its activity. onResume refreshes the status line from GlobalData, and
 * show_buttons enables the list buttons only when that line begins with "Got file". A hot sync
 * runs only after Hot_sync_checklist returns RESULT_OK: HotSync sends the week file in sendfile's
 * frame format, reads frames with readfile until an end frame, then prunes the Milk folder down to
 * its greatest name. BIG_ERROR, moveFile and the framing helpers are static and reach the app
 * through mycontext or app().
 */
package test2.milk.com.myapplication;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Calendar;

/**
 * The launcher: shows the week file's status and starts the jobs. Its statics serve the whole app:
 * errors, the storage helpers, and the file framing of the link with the PC.
 */
public class front extends Activity
{
	/**
	 * Set in both onCreate and onResume so static helpers have an activity to show toasts from;
	 * BIG_ERROR falls back to GlobalData.context while it is null.
	 */
	public static Context mycontext;
	public static TextView v2;		// the status line

	/**
	 * HOTSYNC is a request code for startActivityForResult, while OPTIONS to FOLDERS are menu item
	 * ids, so sharing the value 1 causes no clash.
	 */
	private static final int HOTSYNC = 1;
	private static final int OPTIONS = 1, PRINTER = 2, RESTORE = 3, FOLDERS = 4;

	Button Deliveries, Payments, HotSync, Collect1, Collect2, Changes, Mobile, Email, Drive;

	public static GlobalData app()
	{
		return GlobalData.getInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.front);
		mycontext = this;
		v2 = (TextView) findViewById(R.id.front_status);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		GlobalData.densityDpi = dm.densityDpi;
		GlobalData.scale = dm.density;
		GlobalData.width = dm.widthPixels;
		GlobalData.height = dm.heightPixels;
		GlobalData.minScaledVelocity = ViewConfiguration.get(this).getScaledMinimumFlingVelocity();
		// The version code is kept as a string, and "0" stands in when the package lookup fails.
		try
		{
			GlobalData.curVersion = Integer.toString(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			GlobalData.curVersion = "0";
		}
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// DeviceId stays null and SMS capability false when there is no telephony service; a
		// refused READ_PHONE_STATE shows up as a SecurityException, which is only logged.
		GlobalData.DeviceId = null;
		GlobalData.issmsCapable = false;
		if (tm != null)
		{
			GlobalData.issmsCapable = tm.isSmsCapable();
			try
			{
				GlobalData.DeviceId = tm.getDeviceId();
			}
			catch (SecurityException e)
			{
				Log.w("front", "No device id: " + e.getMessage());
			}
		}
		// Permissions are asked at run time only from Android 6 onward, and onCreate does not wait
		// for the answer, so the device id above has already been read before any grant.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			requestPermissions(new String[] {Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE,
					Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
		app().mGoogleApiClient = new GoogleApiClient.Builder(this).build();

		// The two collect buttons open CollectList with type 1 and type 2; the other buttons wired
		// by start pass no type extra.
		Deliveries = start(R.id.front_deliveries, DelList1.class, 0);
		Payments = start(R.id.front_payments, GetFlagSet.class, 0);
		Collect1 = start(R.id.front_collect1, CollectList.class, 1);
		Collect2 = start(R.id.front_collect2, CollectList.class, 2);
		Changes = start(R.id.front_changes, Check_for_changes.class, 0);
		HotSync = (Button) findViewById(R.id.front_hotsync);
		HotSync.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Started for a result, so onActivityResult runs the sync only when the checklist
				// ends with RESULT_OK.
				startActivityForResult(new Intent(front.this, Hot_sync_checklist.class), HOTSYNC);
			}
		});
		Mobile = (Button) findViewById(R.id.front_mobile);
		Mobile.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(front.this, SMSW_send.class);
				intent.putExtra("Caption", "Send Invoices");
				startActivity(intent);
			}
		});
		Email = (Button) findViewById(R.id.front_email);
		Email.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				email_week_file();
			}
		});
		Drive = (Button) findViewById(R.id.front_drive);
		Drive.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Uploads the copy of the week file under mysdcard's Milk folder through the
				// Weekfile currently held in Weekf[0].
				app().Weekf[0].saveFiletoDrive(new File(app().mysdcard + "Milk/" + app().week_filename));
				Toast.makeText(front.this, "Saved to Drive", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Finds the button by id and makes a click open cls; a type of 0 leaves out the "type" extra
	 * altogether. The button is returned so show_buttons can enable or hide it later.
	 */
	private Button start(int id, final Class<?> cls, final int type)
	{
		Button b = (Button) findViewById(id);
		b.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(front.this, cls);
				if (type != 0)
					intent.putExtra("type", type);
				startActivity(intent);
			}
		});
		return b;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		mycontext = this;
		// With no file open, the status line, the week date, Flags and today's index are reset;
		// daypos is DAY_OF_WEEK minus 1, so Sunday gives 0 and Wednesday (4) gives 3. With a file
		// open these are left as they are.
		if (!GlobalData.fileopen)
		{
			v2.setText(app().getFilename());
			app().Set_Ywd_date();
			app().daypos = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
			app().Flags = "";
		}
		show_buttons();
	}

	private void show_buttons()
	{
		// The list buttons need a loaded week file, which shows as a status text starting "Got
		// file"; any other text disables them. The visibility of the collect, mobile, e-mail and
		// Drive buttons follows the GlobalData switches.
		boolean got = v2.getText().toString().startsWith("Got file");
		Deliveries.setEnabled(got);
		Payments.setEnabled(got);
		Collect1.setEnabled(got);
		Collect2.setEnabled(got);
		Changes.setEnabled(got);
		Collect1.setVisibility(GlobalData.disable_show_collect ? View.GONE : View.VISIBLE);
		Collect2.setVisibility(GlobalData.disable_show_collect ? View.GONE : View.VISIBLE);
		Mobile.setVisibility(GlobalData.main_mobile ? View.VISIBLE : View.GONE);
		Email.setVisibility(GlobalData.main_email ? View.VISIBLE : View.GONE);
		Drive.setVisibility(GlobalData.main_google_drive ? View.VISIBLE : View.GONE);
	}

	/**
	 * Sends the week file by e-mail to the round's address, which the file itself holds.
	 */
	private void email_week_file()
	{
		// Nothing happens without a week file name. The file is copied into memory from the Milk
		// folder, then opened and closed from data_folder, and only after that is the address read
		// from the Weekfile.
		if (app().week_filename.length() == 0)
			return;
		app().Weekf[0] = new Weekfile();
		app().Weekf[0].CopyfiletoMemory(app().mysdcard + "Milk/" + app().week_filename);
		app().Weekf[0].Openfile(app().data_folder + app().week_filename);
		app().Weekf[0].Closefile();
		String address = app().Weekf[0].c_email_address;
		if (address == null || address.length() == 0)
		{
			Toast.makeText(this, "No e-mail address", Toast.LENGTH_LONG).show();
			return;
		}
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {address});
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Phone " + app().user + " - " + app().week_filename);
		// The attachment is the copy under mysdcard/Milk, sent as a file URI with a generic binary
		// type; the chooser lets the user pick the app.
		sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(app().mysdcard + "Milk/" + app().week_filename)));
		sendIntent.setType("application/octet-stream");
		startActivity(Intent.createChooser(sendIntent, "Emailfile"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0, OPTIONS, 0, "System Options");
		menu.add(0, PRINTER, 0, "Printer");
		menu.add(0, RESTORE, 0, "Restore Backup");
		menu.add(0, FOLDERS, 0, "Folders");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Class<?> cls;
		switch (item.getItemId())
		{
		case OPTIONS:
			cls = Front_Options.class;
			break;
		case PRINTER:
			cls = Select_bluetooth.class;
			break;
		case RESTORE:
			cls = View_Auto_Backup.class;
			break;
		case FOLDERS:
			cls = Steves_Info.class;
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		startActivity(new Intent(this, cls));
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == HOTSYNC && resultCode == RESULT_OK)
			new HotSync().execute();
	}

	/**
	 * The hot sync: the week file goes to the PC, and the PC's new week file and history come back.
	 */
	private class HotSync extends AsyncTask<Void, Void, Boolean>
	{
		ProgressDialog pd;

		@Override
		protected void onPreExecute()
		{
			pd = new ProgressDialog(front.this);
			pd.setMessage("Hot Sync...");
			pd.show();
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			try
			{
				Socket sock = new Socket();
				// The connect waits at most 10 s and each later read at most 30 s, so a silent PC
				// ends in an IOException, which is reported through BIG_ERROR.
				sock.connect(new InetSocketAddress(GlobalData.syncIP, GlobalData.hotsync_port), 10000);
				sock.setSoTimeout(30000);
				OutputStream os = sock.getOutputStream();
				InputStream is = sock.getInputStream();
				// The opening message is five bytes: 'H', the list character and three zero bytes.
				byte[] b = {'H', (byte) GlobalData.list_char, 0, 0, 0};
				sendmess(os, b, b.length);
				if (app().week_filename.length() > 0)
					sendfile(os, "Milk/" + app().week_filename);
				// A single zero byte is an end frame, because it is a name length of 0. Without a
				// week file name, only the opening message precedes it.
				sendmess(os, new byte[1], 1);
				// Each readfile call stores one incoming file and returns its size; the loop stops
				// at the first return of 0 or less, which is the PC's end frame or the stream
				// closing.
				while (readfile(is) > 0)
					;
				sock.close();
			}
			catch (IOException e)
			{
				BIG_ERROR("Hot Sync failed: " + e.getMessage());
				return false;
			}
			// Keep only the newest week file, as only the first one listed is used.
			File[] all = new File(app().mysdcard + "Milk").listFiles();
			// Names are compared as strings, not as dates, so the winner is the name whose first
			// differing character is greater; every other entry in Milk is then deleted.
			File newest = null;
			for (File f : all)
				if (newest == null || f.getName().compareTo(newest.getName()) > 0)
					newest = f;
			for (File f : all)
				if (f != newest)
					f.delete();
			String[] history = new File(app().mysdcard + "Milk_History").list();
			// list() gives null for a missing folder, which counts as 0; the count is capped at 4,
			// so 6 history files store 4, and it is saved as No_Inv_Files.
			GlobalData.no_invoice_files = Math.min(4, history == null ? 0 : history.length);
			GlobalData.prefs.edit().putInt("No_Inv_Files", GlobalData.no_invoice_files).apply();
			app().Del_Flag = null;
			return true;
		}

		@Override
		protected void onPostExecute(Boolean ok)
		{
			// Runs after success and failure alike, so the status line and the buttons are
			// refreshed either way; a failure has already been shown by BIG_ERROR.
			pd.dismiss();
			v2.setText(app().getFilename());
			show_buttons();
		}
	}

	// **********************************************************************************************
	// *                                      STATIC HELPERS                                        *
	// **********************************************************************************************

	/**
	 * Logs and counts an error and shows it in a toast; callable from any thread.
	 */
	public static void BIG_ERROR(final String s)
	{
		// Logging and the counter happen on the calling thread. The toast is posted to the main
		// looper because a Toast needs a looper thread. Both catch blocks keep an error report
		// from throwing into its caller, and "" + s prints a null message as "null".
		try
		{
			Log.e("BIG_ERROR", "" + s);
			GlobalData.errors++;
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				public void run()
				{
					try
					{
						Context c = mycontext != null ? mycontext : GlobalData.context;
						Toast.makeText(c, "" + s, Toast.LENGTH_LONG).show();
					}
					catch (Exception e)
					{
						Log.e("BIG_ERROR", e.toString());
					}
				}
			});
		}
		catch (Exception e)
		{
			Log.e("BIG_ERROR", e.toString());
		}
	}

	public static String remove_non_numerics(String s)
	{
		// Keeps only the digits 0 to 9, so "01632 960999" becomes "01632960999".
		return s.replaceAll("[^0-9]", "");
	}

	/**
	 * Names the file's week and the four before it, in the app's own week numbering:
	 * [0] is the file's week, [n] the week n weeks earlier.
	 */
	public static void fill_week_arrays()
	{
		// Starts from day 1 of the file's week and year, turns it into a calendar date, then steps
		// back 7 days per slot, converting each date back to its own week and year. weekno is
		// zero-padded, so week 5 gives "05", and yearno adds 2000 to the two-digit year.
		t_day_week_year w = new t_day_week_year();
		w.setvalues((byte) 1, (byte) GlobalData.filewk, (byte) GlobalData.fileyr);
		int[] d = Calendar_utils.day_week_year_to_date(w);
		Calendar c = Calendar.getInstance();
		c.set(d[0], d[1], d[2]);
		for (int n = 0; n < 5; n++)
		{
			int[] date = {c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)};
			t_day_week_year ywd = Calendar_utils.date_to_day_week_year(date);
			GlobalData.this_week[n] = ywd.week;
			GlobalData.this_year[n] = ywd.year;
			GlobalData.weekno[n] = String.format("%02d", ywd.week);
			GlobalData.yearno[n] = Integer.toString(ywd.year + 2000);
			c.add(Calendar.DAY_OF_MONTH, -7);
		}
	}

	/**
	 * Copies src to dst; the source is removed unless keep is true.
	 */
	public static void moveFile(File src, File dst, boolean keep) throws IOException
	{
		// Copies in 8 KB blocks until read returns -1. An IOException during the copy propagates
		// before the delete, so the source stays in place.
		FileInputStream in = new FileInputStream(src);
		FileOutputStream out = new FileOutputStream(dst);
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; )
			out.write(buf, 0, n);
		in.close();
		out.close();
		if (!keep)
			src.delete();
	}

	// The link with the PC. A file travels as a frame: one byte name length, the name (a path under
	// mysdcard), a 4-byte size, the bytes. A frame with an empty name ends the exchange.

	public static void sendmess(OutputStream os, byte[] b, int n) throws IOException
	{
		// Writes the first n bytes of b and flushes them, so nothing waits in a buffered stream.
		os.write(b, 0, n);
		os.flush();
	}

	/**
	 * The name is a path under mysdcard. writeBytes keeps only the low byte of each char, and
	 * writeByte sends the length in a single byte, so a name must be ASCII and 1 to 255 chars
	 * long; "Milk/x.dat" goes out as 10, the ten bytes, then a big-endian 4-byte size and the
	 * data. The whole file is read into memory first.
	 */
	static void sendfile(OutputStream os, String name) throws IOException
	{
		File f = new File(app().mysdcard + name);
		byte[] data = new byte[(int) f.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(f));
		in.readFully(data);
		in.close();
		DataOutputStream out = new DataOutputStream(os);
		out.writeByte(name.length());
		out.writeBytes(name);
		out.writeInt(data.length);
		out.write(data);
		out.flush();
	}

	/**
	 * Reads one frame and writes its file under mysdcard. Returns the size, or 0 or less at the
	 * end frame or the end of the stream.
	 */
	public static int readfile(InputStream is) throws IOException
	{
		// read() returns the length as 0 to 255, or -1 at the end of the stream, so both an end
		// frame and a closed socket return 0 or less. A stream that ends mid-frame throws
		// EOFException from readFully. The name is decoded as ASCII, its parent folders are
		// created, and any existing file is overwritten.
		DataInputStream in = new DataInputStream(is);
		int len = in.read();
		if (len <= 0)
			return len;
		byte[] name = new byte[len];
		in.readFully(name);
		int size = in.readInt();
		byte[] data = new byte[size];
		in.readFully(data);
		File f = new File(app().mysdcard + new String(name, "US-ASCII"));
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return size;
	}
}
