/*
 * Shows one day's deliveries for a round as a scrolling list built from the week file held in the
 * GlobalData singleton. On first open it loads that file, and a background task then turns every
 * readable customer into Order rows. These are a header row (itemno -1), an optional run-start or
 * direction row (itemno -2), and one row per item due on the current day. OrderAdapter draws those
 * rows under the static filter flags. Taps, swipes and menus open other activities by request
 * code, and onActivityResult redraws the touched customer's rows. Most steps rely on
 * app().lasttouched naming a row and on Weekf[0].customer having been read for that row's customer
 * just before.
 */
package test2.milk.com.myapplication;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Most state lives in static fields or in app(), so the static handler and the static adapter can
 * reach it without an instance.
 */
public class DelList1 extends ListActivity {

	private static final String TAG = "DelList1";

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult;
	 * CHANGE_QUANTITY is shared by Edit Week, Add Item, Make Payment, quantity entry and the swipe
	 * to PayView, so they all get the same totals refresh.
	 */
	private static final int SET_PERIOD_CANCEL = 3;
	private static final int CANCEL_DAY = 12;
	private static final int CHANGE_QUANTITY = 1;
	private static final int CHANGE_REAL_QUANTITY = 4;
	private static final int GET_LOCATION = 5;
	private static final int NEW_CUST = 6;
	private static final int PRINT_DEL_NOTE = 7;
	private static final int SEARCH = 8;
	public static final int WAIT_DIALOG = 10000;
	/**
	 * Customer number the background task is currently reading; it ends one past Cust_Max when the
	 * task finishes.
	 */
	public static int nextcust = 0;


	Handler handler1 = new Handler();
	/**
	 * Static so the static handler can dismiss the dialog and stop the GPS thread when a fix
	 * arrives or times out.
	 */
	static ProgressDialog pd;
	static GpsThread gpsThread;
	public static ListView lv;
	public static OrderAdapter m_adapter;
	/**
	 * Display switches read by OrderAdapter.getView; onCreate resets them, and
	 * RestoreInstanceState then puts back the saved ones.
	 */
	public static boolean displaynames;
	public static boolean show_only_deliveries;
	public static boolean show_only_delnoCan;
	public static boolean displaychanges;
	/**
	 * Set by the background task when a customer title starts with *SKIP; fillview then resets the
	 * background of text views after the first.
	 */
	public static boolean includes_directions;
	protected SubMenu fileMenu;
    protected SubMenu fileMenu3;
    protected SubMenu fileMenu2;
    protected SubMenu loadMenu;
    Menu menu;
    public int itemno;
	/**
	 * Context used by the static handler and adapter for toasts, dialogs and colours; onCreate
	 * sets it before anything reads it.
	 */
	static Context cx;
    public static Location nowloc;
    /**
     * Zero-based index of the displayed day (GetYwd_date().day - 1), used to index quant arrays
     * and to build delivery lines.
     */
    public static int day;
    public static int menuId;
    TimerTask BackupTask;
    Timer t = new Timer();
    public int selected = -1;
	/**
	 * X coordinate of the latest touch on the list; onItemClick treats x below 50 as a tap on the
	 * left edge.
	 */
	public int xpos = 0;

    int max = 0;

    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    /**
     * Turns per-slot delivery counts for one run into text lines, one per product with a non-zero
     * total. For each stock slot n, any later non-cancelled slot k with a count and a matching
     * mnem adds its count into n and is zeroed. Example: used[3]=2 and used[7]=4 with equal mnem
     * give used[3]=6 and used[7]=0, then the line "  6   " plus slot 3's itm and CRLF. The
     * caller's array is changed in place.
     */
    static String Get_runstart_text(int [] used)
	{
		int n;
		String ss = "";		// line to return

		for (n = 0; n < 499; n++)
		{
			if (app().Weekf[0].stock[n] == null) continue;
			String mnem1 = app().Weekf[0].stock[n].mnem;
			// A mnem of --- is swapped for &&& before matching, so placeholder slots do not pull
			// in each other's counts.
			if (mnem1.matches("---")) mnem1 = "&&&";
			for (int k = n + 1; k < 500; k++)
			{
				if (used[k] == 0 || app().Weekf[0].stock[k].flag == 'C' || app().Weekf[0].stock[k] == null) continue;
				String mnem2 = app().Weekf[0].stock[k].mnem;
				// String.matches treats mnem2 as a regular expression that must match the whole of
				// mnem1.
				if (mnem1.matches(mnem2))
				{
					used[n] += used[k];
					used[k] = 0;
				}
			}
		}
		for (n = 0; n < 500; n++)
		{
			if (used[n] == 0) continue;

			ss += "  " + Integer.toString(used[n]) + "   " + app().Weekf[0].stock[n].itm + "\r\n";
		}
		return ss;
	}

	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_TOAST = 5;

	/**
	 * Receives GPS progress from GpsThread on the main thread. MESSAGE_STATE_CHANGE messages only
	 * show their text. Any other message carries elapsed time, an acquired flag and coordinates. A
	 * fix is written to whichever customer Weekf[0].customer holds at that moment, and the file is
	 * saved. At 20000 ms or more without a fix the thread is stopped and the search abandoned.
	 * Earlier messages without a fix do nothing.
	 */
	public static final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == MESSAGE_STATE_CHANGE) {

				String mess = msg.obj.toString();

				Toast.makeText(cx, mess, Toast.LENGTH_LONG).show();

			} else {

				int totalTime = msg.getData().getInt("elapsedTime");
				boolean acquired = msg.getData().getBoolean("acquired");
				double latitude = msg.getData().getDouble("latitude");
				double longitude = msg.getData().getDouble("longitude");

				if (acquired) {
					app().Weekf[0].customer.insert_location(latitude, longitude);
					app().Weekf[0].save_data1();
					gpsThread.setState(0);
					pd.dismiss();
					Toast.makeText(cx, "Fixes: Latitude: " + latitude + " Longitude: " + longitude, Toast.LENGTH_LONG).show();

					Log.d("ACQUIRED", "position acquired");

				} else if (totalTime >= 20000) {
					gpsThread.setState(0);
					pd.dismiss();
					Toast.makeText(cx, "Unable to get GPS fix", Toast.LENGTH_LONG).show();
				}

			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		if (app() == null) Log.d("DelList onCreate", "app() = NULL!!!");
		displaynames = true;
		show_only_deliveries = false;
		displaychanges = false;
		show_only_delnoCan = false;
		app().from_delivery_list = true;

		// Must be set before the adapter and handler below use it.
		DelList1.cx = this;

		if (savedInstanceState != null) {
			RestoreInstanceState(savedInstanceState);
		} else {
			Log.d("DelList  onCreate", "savedInstanceState = NULL!!!");
		}

		setContentView(R.layout.main);

		// The shared main layout has a selection view that this list does not use.
		findViewById(R.id.selection).setVisibility(View.GONE);
		lv = getListView();

		
		lv.setFastScrollEnabled(true);
		lv.setDividerHeight(0);

		registerForContextMenu(lv);

		// A right swipe is routed as DPAD_LEFT (opens SetCancel) and a left swipe as DPAD_RIGHT
		// (opens PayView), so swipes and keys share the onKeyDown path.
		lv.setOnTouchListener(new OnSwipeTouchListener(this, lv) {
			@Override
			public void onSwipeRight() {
				app().KeyEvent = 0;
				onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
			}

			@Override
			public void onSwipeLeft() {
				onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			}

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event == null) return true;
				// Stores the touch x before the gesture detector sees the event, so the later item
				// click can tell where the row was tapped.
				xpos = (int) event.getX();
				return gestureDetector.onTouchEvent(event);
			}
		});
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Item rows open an input screen; every row updates lasttouched.
                get_new_value(position);

                /*
				 * now here we will toggle the delivered flag of a customer when user clicks on left hand side of screen
				 */
                if (app().enableDelivered && xpos < 50) {
                    // A left-edge tap on a header flips delivered on the header and on each
                    // following row with the same customer number, stopping at the first other
                    // customer. Example: header at 10, items at 11 and 12, next customer at 13
                    // gives rows 10 to 12 flipped. The flag is then saved in Del_Flag by customer
                    // number.
                    if (app().m_orders.get(position).itemno == -1) {
                        Order ord = app().m_orders.get(position);
                        boolean delivered;
                        if (ord.delivered == false) {
                            delivered = true;
                        } else {
                            delivered = false;
                        }
                        int c1 = ord.Custno;
                        for (int pos = position; pos < app().m_orders.size(); pos++) {
                            if (c1 != app().m_orders.get(pos).Custno) break;
                            ord = app().m_orders.get(pos);
                            ord.delivered = delivered;
                            app().m_orders.set(pos, ord);
                        }
                        app().Del_Flag.set(ord.Custno, delivered);
                        app().Del_Flag.save();
                        m_adapter.contentChanged(app().m_orders);
                    }
                }
            }
        });

		lv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

			    // The row comes from lasttouched, which the preceding tap set, and the menu is
			    // built only for header rows.
			    Order o = app().m_orders.get(app().get_lasttouched());
				if (o.itemno == -1) {
                    app().custno = o.Custno;
					app().Weekf[0].savecustno = 0;
					// The customer is read now so the menu can test phone numbers, email and
					// stored location.
					app().Weekf[0].customer = new t_customer(app().Weekf[0]);
					app().Weekf[0].Read_Data(app().custno);
					CharSequence cs = app().Weekf[0].customer.getname1();
					menu.setHeaderTitle(cs);

					menu.add(0, 1, 0, "Show All Items");
					/*
					 * now see if a delivery note can be sent (BT printer, SMS or email)
					 */
					if (	 (app().bt_name.equals("") && app().DeviceId == null
								&& app().Weekf[0].customer.gotgoodTele2() == false
								&& app().Weekf[0].customer.gotgoodEmail() == false)
							== false)
					{
						// All routes share id PRINT_DEL_NOTE (7). The menu order 1, 2 or 3 tells
						// Printdelnote the destination.
						fileMenu3 = menu.addSubMenu("Print Del Note");
						// A BT entry needs a printer name, an SMS entry needs SMS capability and a
						// good second phone, and an email entry needs a device id and a good
						// email.
						if (!app().bt_name.equals(""))
						{
							fileMenu3.add(0, PRINT_DEL_NOTE, 1, " via BT Printer");
						}
						if (app().issmsCapable && app().Weekf[0].customer.gotgoodTele2())
						{
                            fileMenu3.add(0, PRINT_DEL_NOTE, 2, " via SMS");
                    	}
						if (app().DeviceId != null &&
								app().Weekf[0].customer.gotgoodEmail())
						{
							fileMenu3.add(0, PRINT_DEL_NOTE, 3, " via Email");
						}
					}


					/*
					 * now add Cancel items
					 */
					fileMenu = menu.addSubMenu("Cancel");
					// Item ids here are the cases in onContextItemSelected; Day (2) and Period (3)
					// sit in the Cancel submenu.
					fileMenu.add(0, 2, 0, "  Day");
					fileMenu.add(0, SET_PERIOD_CANCEL, 0, "  Period");

					menu.add(0, 4, 0, "Edit Week");
					menu.add(0, 19, 0, "Check Record");
					menu.add(0, 5, 0, "Add Item");

					menu.add(0, 6, 0, "Make Payment");
					fileMenu2  = menu.addSubMenu("Print Invoice");
					// Every invoice entry has id 10, and its order (1 to 5) becomes the week
					// count. Example: no_invoice_files 2 adds orders 2 and 3, giving 1, 2 and 3
					// weeks.
					fileMenu2.add(0, 10, 1, "  1 Week");
					if (app().no_invoice_files > 0)
					{
						if (app().no_invoice_files >= 1) fileMenu2.add(0, 10, 2, "  2 Weeks");
						if (app().no_invoice_files >= 2) fileMenu2.add(0, 10, 3, "  3 Weeks");
						if (app().no_invoice_files >= 3) fileMenu2.add(0, 10, 4, "  4 Weeks");
						if (app().no_invoice_files >= 4) fileMenu2.add(0, 10, 5, "  5 Weeks");
					}

					menu.add(0, 8, 0, "Get GPS Fix");
					// A non-zero first location value means a fix is stored.
					if (app().Weekf[0].customer.c_location[0] != 0)
						menu.add(0, 9, 0, "Get Directions");
					if (app().DeviceId != null
							&& (app().Weekf[0].customer.gotgoodTele1() || app().Weekf[0].customer.gotgoodTele2()))
						menu.add(0, 11, 0, "Call");

					menu.add(0, 13, 0, "Add New Cust.");
					menu.add(0, 14, 0, "Edit Cust Details");
					loadMenu  = menu.addSubMenu("Loading Lists");
					loadMenu.add(0, 15, 0, "Remaining");
					loadMenu.add(0, 16, 0, "Between Customers");
					loadMenu.add(0, 17, 0, "Cust Who Get Item");

					if (app().Weekf[0].customer.gotgoodEmail())
						menu.add(0, 18, 0, "Make GoCardless DD Entry");



				}
			}
		});

		Log.d(" Milk ", String.format("Filename = %s", app().week_filename));
		// The week file is loaded only when none is open; onDestroy closes it and clears fileopen.
		// A missing file ends the activity before any layout work that depends on it.
		if (!app().fileopen) {

				if (app().week_filename.equals("") == false) {
					String s1 = app().mysdcard;
					s1 += "Milk/" + app().week_filename;

					File ff = new File(s1);
					if (!ff.exists()) {
						Toast toast = Toast.makeText(this, "File does not exist", Toast.LENGTH_LONG);
						toast.show();
						finish();
						return;
					}
					/*
					 * now load the file into memory
					 */
					app().Weekf[0] = new Weekfile();
					// The copy is read from the card's Milk folder, while the open file path uses
					// data_folder.
					app().Weekf[0].CopyfiletoMemory(s1);

					app().Weekf[0].Openfile(app().data_folder + app().week_filename);
					app().fileopen = true;
					if (app().Del_Flag == null) {
						// Sized to the customer number range, so Cust_Min 100 and Cust_Max 399
						// give 300 entries. An existing table is kept, and grows with the range.
						app().Del_Flag = new t_DelFlag(
								app().Weekf[0].Cust_Max() - app().Weekf[0].Cust_Min() + 1);
					} else if (t_DelFlag.cust.length < app().Weekf[0].Cust_Max() - app().Weekf[0].Cust_Min() + 1) {
						t_DelFlag.cust = Arrays.copyOf(t_DelFlag.cust, app().Weekf[0].Cust_Max() - app().Weekf[0].Cust_Min() + 1);
					}
					// GetYwd_date().day is one-based; the list works with a zero-based day.
					day = app().GetYwd_date().day - 1;
                    setTitle("Del List for " +   Calendar_utils.DelDate(false, -1));
					/*
					 * now to update credits and deliveries we need to do the
					 * next bit
					 */
					app().orderlists = "";
					// Each good list adds one letter, counting from A at ListBasemin. Example:
					// ListBasemin 5 with lists 5 and 7 good gives "AC".
					for (int n = app().Weekf[0].ListBasemin(); n <= app().Weekf[0].ListBasemax(); n++) {
						if (app().check_if_list_good(n) > 0) {
							app().orderlists += (char) (n - app().Weekf[0].ListBasemin() + 'A');
						}
					}
					// The list letters and the user-dairy label are stored in the preferences file
					// for other screens to read.
					SharedPreferences prefs = getSharedPreferences(app().get_PREF_FILE_NAME(), MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("Orderlists", app().orderlists);
					editor.putString("report_stuff", GlobalData.getInstance().user + "-"
							+ app().Weekf[0].c_round.dairy[0].trim());
					editor.apply();
                 }
		}
		// On a fresh start an empty list is installed at once and the task fills it in the
		// background. After a restore the list comes from the bundle and needs only a redraw.
		if (savedInstanceState == null) {
                app().m_orders = new display_list1.t_orders();
                Log.d("DelList m_Orders ", " execute");
                new GetOrdersAsyncTask().execute();
        }
        m_adapter = new OrderAdapter(cx, app().m_orders);
        Log.d("m_Orders ", String.format("size = %s", Integer.toString(app().m_orders.size())));
        Log.d("m_Orders ", " Set Adapter");
        setListAdapter(m_adapter);
        Log.d("m_Orders ", " Done Adapter");
        if (savedInstanceState != null) {
            Log.d("m_Orders ", " set content changed");
            m_adapter.contentChanged(app().m_orders);
        }


    }

	private Object convertURL(String string) {
		return null;
	}

	/**
	 * Saves the filters, day, file week and year, lasttouched and the whole row list, so a
	 * recreated activity can redraw without reading every customer again.
	 */
	@Override
	public void onSaveInstanceState(Bundle b) {
		super.onSaveInstanceState(b);
		b.putBoolean("displaynames", displaynames);
		b.putBoolean("show_only_deliveries", show_only_deliveries);
		b.putBoolean("show_only_delnoCan", show_only_delnoCan);
		b.putBoolean("displaychanges", displaychanges);
		b.putBooleanArray("cust_changed", app().cust_changed);
		b.putInt("day", day);
		b.putInt("dayno", app().GetYwd_date().day);
		b.putInt("filewk", app().get_filewk());
		b.putInt("fileyr", app().get_fileyr());
		b.putInt("menuId", menuId);
		b.putInt("densityDpi", app().densityDpi);
		b.putInt("last_touched", app().lasttouched);
		b.putParcelable("list_data", app().m_orders);
	}

	/**
	 * Called from onCreate before the layout is set. Set_Ywd_date refreshes the date, and its day
	 * is then replaced by the saved one, so the list stays on the day it was built for.
	 */
	public void RestoreInstanceState(Bundle b) {

		displaynames = b.getBoolean("displaynames");
		show_only_deliveries = b.getBoolean("show_only_deliveries");
		show_only_delnoCan = b.getBoolean("show_only_delnoCan");
		displaychanges = b.getBoolean("displaychanges");
		app().cust_changed = b.getBooleanArray("cust_changed");
		day = b.getInt("day");
		app().Set_Ywd_date();
		app().ywd_date.day = (byte) b.getInt("dayno");

		app().filewk = b.getInt("filewk");
		app().fileyr = b.getInt("fileyr");
		menuId = b.getInt("menuId");
		app().densityDpi = b.getInt("densityDpi");
		app().lasttouched = b.getInt("last_touched");
		app().m_orders = (display_list1.t_orders) b.getParcelable("list_data");
	}

	/**
	 * Reads the customer at lasttouched and makes sure week 1 exists, because several target
	 * screens use the current week's items. Then it runs the action for the chosen item id, which
	 * is also kept in menuId.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		app().custno = 0;
		int position = app().lasttouched;
		app().custno = app().m_orders.get(position).Custno;

		app().Weekf[0].customer = new t_customer(app().Weekf[0]);
        app().Weekf[0].Read_Data(app().custno);
        if (app().Weekf[0].customer.week[1] == null){
            app().Weekf[0].customer.week[1] = new t_week_data(app().Weekf[0]);
        }
        int dayno = app().GetYwd_date().day;
        menuId = item.getItemId();
		switch (item.getItemId()) {
		case 1: {
            // Show All Items swaps the customer's rows for one row per item in the week.
            Move_to_Top(position);
			break;
		}

		case 4: // edit week
		{

			Intent intent = new Intent(cx, WeekView.class);
			startActivityForResult(intent, CHANGE_QUANTITY);
			break;
		}
		case 19: // check record
		{
			startActivity(new Intent(cx, CheckCustomerIntergrity.class));
			break;
		}
		case SET_PERIOD_CANCEL: {

			Intent intent = new Intent(cx, SetCancel.class);
			startActivityForResult(intent, SET_PERIOD_CANCEL);

			break;
		}
		case 2: // cancel full day
		{

			Intent intent = new Intent(cx, Additem_YesNo.class);
			intent.putExtra("Caption", "Cancel all Items on " + Calendar_utils.days[app().daypos] + "?");

			startActivityForResult(intent, CANCEL_DAY);
			break;
		}

		case 5: // add item
		{
			Intent intent = new Intent(cx, Additem.class);
			// Additem receives the zero-based day and the list position to return to.
			intent.putExtra("ft", 1);
			intent.putExtra("Quant to add", 1);
			intent.putExtra("Day", day);
			intent.putExtra("lispos", position);
			startActivityForResult(intent, CHANGE_QUANTITY);
			break;
		}

		case 6: // make payment
		{

			Intent intent = new Intent(cx, PayView.class);
			startActivityForResult(intent, CHANGE_QUANTITY);

			break;
		}

		case 7: // PRINT DEL NOTE
		{
			// The submenu order becomes the destination for Printdelnote.
			if (item.getOrder() > 0 || app().bt_add.length() > 0) {
				Intent intent = new Intent(cx, Printdelnote.class);
				intent.putExtra("dest", item.getOrder()); // 1 = BT printer, 2 = SMS, 3 = email
				startActivity(intent);

			}

			else {
				Toast toast = Toast.makeText(cx, "BT Device NOT Selected", Toast.LENGTH_LONG);
				toast.show();
			}
			break;
		}
		case 8: // get GPS fix
		{

			// A positive location offset means a fix is already stored, so the user confirms first
			// and the GPS search starts from onActivityResult. Otherwise it starts now: updates
			// from the gps provider every 1000 ms, with GpsThread reporting to the static handler,
			// which dismisses the dialog.
			if (app().Weekf[0].customer.c_location_offset > 0) {
				Intent intent = new Intent(cx, Additem_YesNo.class);
				intent.putExtra("Caption", "Get New Fix ?");

				startActivityForResult(intent, GET_LOCATION);

			} else {

				LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
				GpsLocationListener locationListener = new GpsLocationListener();

				lm.requestLocationUpdates("gps", 1000, 0, locationListener);
				gpsThread = new GpsThread(DelList1.handler, lm, locationListener);
				gpsThread.start();

				DelList1.pd = new ProgressDialog(cx);
				DelList1.pd.setMessage("Acquiring GPS...");
				DelList1.pd.show();
			}
			break;
		}

		case 9: {

	 			// Locations are held as integers in millionths of a degree. Example: 51500000
	 			// gives 51.500000.
	 			double lat = app().Weekf[0].customer.c_location[0] / 1E6;
	 			double lon = app().Weekf[0].customer.c_location[1] / 1E6;

				// Opens a maps URL with the customer as destination address.
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr="
									+ String.format ("%.6f", lat) + ","
						 + String.format ("%.6f", lon)));
				startActivity(myIntent);

				break;
		}

		case 10: // print invoice
		{
			// wks is the submenu order, from 1 to 5 weeks.
			Intent intent = new Intent(cx, ScrollPage.class);
			intent.putExtra("wks", item.getOrder());
			startActivity(intent);
			break;
		}

		 case 11: {

					Intent intent = new Intent(cx, Make_Call.class);
					startActivity(intent);

				break;
		}

			case 13: // add new cust
			{

				Intent intent = new Intent(cx, New_Cust2.class);
				startActivityForResult(intent, NEW_CUST);

				break;
			}

			case 14: // edit curr cust
			{

				Intent intent = new Intent(cx, New_Cust2.class);
				intent.putExtra("Old", true);

				startActivityForResult(intent, NEW_CUST);

				break;
			}

            case 15: // Loading lists
            {

                Intent intent = new Intent(cx, Loading_List.class);
                // Dayno is the one-based day, while case 17 below passes a zero-based Day.
                intent.putExtra("Dayno", dayno);
                intent.putExtra("Remaing", true);

                startActivity(intent);

				break;
			}

            case 16: // Between cust lists
            {

                Intent intent = new Intent(cx, SelLoadList.class);
                intent.putExtra("Dayno", dayno);

                startActivity(intent);

                break;
            }


            case 17: /* find cust with this item */
			{
				Intent intent = new Intent(cx, Additem.class);
				intent.putExtra("ft", 1);

				intent.putExtra("Who Uses", true);
				intent.putExtra("Day", dayno - 1);
				intent.putExtra("mode", 4);
				intent.putExtra("lispos", 2);
				startActivity(intent);

				break;
			}

			case 18: /* new go cardless customer */
				{
					// Skipped when the round's mrsid is "1". Otherwise it builds a query string
					// from round and customer fields, with the dairy name Base64-encoded and
					// optional fields added through addString, and opens it in a browser.
					if (!app().Weekf[0].c_round.mrsid.equals("1")) {
						String head1 = app().Weekf[0].c_round.mrsid;
						String head2 = Base64.encodeToString((app().Weekf[0].c_round.dairy[0].trim()).getBytes(), Base64.NO_WRAP);
						int periodmax = 28;
						String ucn = Integer.toString(app().Weekf[0].customer.c_ucn);
						String email = app().Weekf[0].customer.email_address;
						String a1 = app().Weekf[0].customer.getname1();
						String a2 = app().Weekf[0].customer.getname2();
						String max = Integer.toString(periodmax);

						String special_dd = "0.0";
						String prod = "Y";

						String url = "mrsid="+head1+"&prod="+prod+"&ucn="+ucn+"&email="+email+"&name="+a1+
								"&address="+a2+"&max="+max+
								"&payoff="+special_dd+"&paynow="+special_dd+"&head1="+head2+
								app().addString("&head2=",app().Weekf[0].c_round.dairy[1])+
								app().addString("&web=",app().Weekf[0].c_website_address)+
								app().addString("&tel2=",app().Weekf[0].getTele2());
								// Stock slots 500 and 501, past the 0 to 499 range used for items,
								// supply the vat and tel1 values.
								if (app().Weekf[0].stock[500] != null)
									url += app().addString("&vat=",app().Weekf[0].stock[500].itm);
								if (app().Weekf[0].stock[501] != null)
									url += app().addString("&tel1=",app().Weekf[0].stock[501].itm);


						url = app().encodeparams(url);
						url = "https://www.roundpay.example/addcust.php?a="+url;

						Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(myIntent);
					}
					break;
				}

			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

    /**
     * For an item row it records customer, item and position, reads the customer, and opens an
     * input screen. Cash items go to Real_Input with CHANGE_REAL_QUANTITY, using the action
     * "Weight kg" when the item has a special price and "Cash Value" when it does not. Other items
     * go to Value_Input_Activity with CHANGE_QUANTITY. Any other row only sets lasttouched, which
     * the context menu and Goto Last Cust read.
     */
    public void get_new_value(int position) {
        Bundle Value = new Bundle();
        if (app().m_orders.get(position).good_item()) {
        	Order o = app().m_orders.get(position);
            app().custno = o.Custno;
            // Kept in a field because the CHANGE_REAL_QUANTITY result writes to this item of the
            // customer read here.
            itemno = o.itemno;
            app().lasttouched = position;
            app().Weekf[0].savecustno = 0;
            app().Weekf[0].customer = new t_customer(app().Weekf[0]);
            app().Weekf[0].Read_Data(app().custno);
            if (app().Weekf[0].customer.week[1].items[itemno].cashItem) {
                Intent intent = new Intent(cx, Real_Input.class);
                Value.putInt("ft", 1);
                Value.putInt("itemno", itemno);
                Value.putInt("day", app().GetYwd_date().day - 1);

                intent.putExtras(Value);
                if (app().Weekf[0].customer.week[1].items[itemno].gotSpecialPrice == true) {
                    intent.setAction("Weight kg");
                } else {
                    intent.setAction("Cash Value");
                }
                intent.setType("Value_Input");
                startActivityForResult(intent, CHANGE_REAL_QUANTITY);
            } else {
                Value.putInt("custno", app().custno);
                Value.putInt("ft", 1);
                Value.putInt("itemno", itemno);
                Value.putInt("day", app().GetYwd_date().day - 1);
                Value.putInt("DayName", app().daypos);
                Value.putInt("ListPos", position);

                Intent intent = new Intent(cx, Value_Input_Activity.class);
                intent.putExtras(Value);
                intent.setAction("Get Value");
                intent.setType("Value_Input");
                startActivityForResult(intent, CHANGE_QUANTITY);
            }
        } else app().lasttouched = position;
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {


		// -1 means there is no usable last row, so the key gets default handling. Swipes arrive
		// here with a null event.
		int position = app().get_good_last_touched();

		if (position == -1) return super.onKeyDown(keyCode, event);

		app().custno = (app().m_orders.get(position).Custno);

		// The customer is read before the switch, so this also happens for keys that fall through
		// to the default handling.
		app().Weekf[0].customer = new t_customer(app().Weekf[0]);
		app().Weekf[0].Read_Data(app().custno);
		switch (keyCode) {

		case KeyEvent.KEYCODE_DPAD_RIGHT:// swipe left
		{
			Log.d("DelList ", "Slide <<< to PAY VIEW");

			Intent intent = new Intent(cx, PayView.class);
			startActivityForResult(intent, CHANGE_QUANTITY);
			return true;
		}

		case KeyEvent.KEYCODE_DPAD_LEFT:
		{
			Log.d("DelList ", "Slide >>> to SET CANCEL");

			Intent intent = new Intent(cx, SetCancel.class);
			startActivityForResult(intent, SET_PERIOD_CANCEL);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			return true;

		}

		}

		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// A pending backup (nextbackup_at_time above 0) is copied to the drive before the file is
		// closed. Clearing fileopen makes the next onCreate load the file again.
		if (app().fileopen) {

			if (app().nextbackup_at_time > 0 && app().Weekf[0] != null) {

				String s = app().data_folder + app().week_filename;

				File ff = new File(s);
				app().Weekf[0].saveFiletoDrive(ff);
				app().nextbackup_at_time = 0;
			}

			app().Weekf[0].Closefile();
			app().fileopen = false;
		}

	}


	/**
	 * Each request code redraws the rows it touched. The week data is saved at the end for every
	 * request code and result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		Log.d("DelList 1", "onActivityResultonActivityResult ");
		if (app() == null) Log.d("DelList 1", "app() = NULL!!!");
		String s;
		int n, position;
		switch (requestCode) {
		case CHANGE_QUANTITY: {

			// RESULT_FIRST_USER from the child walks back from the touched row to its header and
			// expands the customer to every item. Example: lasttouched 12 and 11 are items and 10
			// is the header, so position becomes 10.
			if (resultCode == RESULT_FIRST_USER) {

				position = app().lasttouched;
				if (position != -1) {
					while (app().m_orders.get(position).good_item()) position--;
				}
				app().lasttouched = position;


				Move_to_Top(position);
				break;

			}

			// Any other result only rewrites the header's totals line. The header is found by
			// walking up past item rows.
			position = app().lasttouched;
			if (position != -1) {
				while (app().m_orders.get(position).good_item())
					position -= 1;
			}
			Order o2 = app().m_orders.get(position);
			s = app().get_totals_line();
			if (s.length() >= 0)
				o2.line[1] = s;
			app().m_orders.set(position, o2);
			m_adapter.contentChanged(app().m_orders);
			break;
		}


		case SET_PERIOD_CANCEL: {
			if (resultCode == RESULT_OK) {

				Log.d("DelList ", "Got here 1");

                if (app() == null) Log.d("DelList 2", "app() = NULL!!!");
                WeekView.ft = 1;
                // Item rows after the header are rebuilt from the customer's week data, so the
                // customer must still be the one read when the menu or swipe opened SetCancel.
                WeekView.apply_simple_cancel(0);
                // A swipe leaves lasttouched on the item row it began on; replace_customer
                // rebuilds the customer's rows from lasttouched, so it goes back to the header.
                if (app().lasttouched != -1)
                    while (app().m_orders.get(app().lasttouched).good_item()) app().lasttouched--;
                app().Weekf[0].replace_customer();
                position = app().lasttouched;
                if (position != -1) {
                    Order o2 = app().m_orders.get(position);
                    Log.d("DelList ", "Got here 2");
                    s = app().get_totals_line();
                    Log.d("DelList ", "Got here 3");
                    if (s.length() >= 0)
                        o2.line[1] = s;
                    app().m_orders.set(position, o2);


                    // Walks forward while the next row exists, is not null and has the same
                    // customer, and redraws item rows (itemno 0 or more). Any colour code not
                    // starting with b marks the customer as changed. The list then scrolls to the
                    // last row walked.
                    int c1 = app().m_orders.get(position).Custno;
                    for (; ; ) {
                        if (position >= app().m_orders.size() - 1) break;
						if (app().m_orders.get(position+1) == null) break;
						if (c1 != app().m_orders.get(position + 1).Custno) break;
						position += 1;
						Order o = app().m_orders.get(position);
							if (o.itemno >= 0) {
                                o.line[0] = app().Weekf[0].customer.week[1].items[o.itemno].delivery_line(day, app().Weekf[0].stock);
                                o.line[1] = app().delivery_line_colour(o.itemno, day);
                                if (!o.line[1].startsWith("b")) app().cust_changed[app().custno] = true;
                                app().m_orders.set(position, o);
                            }
                    }
                    getListView().setSelectionFromTop(position, 10);
                }
                m_adapter.contentChanged(app().m_orders);
			}
			break;
		}
		case CHANGE_REAL_QUANTITY: {


			if (resultCode == RESULT_OK) {

				// The entered value is stored as both the real value and the price, and the item
				// is marked changed on its cash day.
				app().Weekf[0].customer.week[1].items[itemno].putReal(app().dialog_Value);
				app().Weekf[0].customer.week[1].items[itemno].price = app().dialog_Value;
				app().Weekf[0].customer.week[1].items[itemno].setchanged(
					app().Weekf[0].customer.week[1].items[itemno].cash_day);
				// Here lasttouched is the item row itself, so its line is redrawn first and the
				// walk back to the header then updates the totals.
				position = app().lasttouched;
				if (position != -1) {
                    Order o2 = app().m_orders.get(position);
                    o2.line[0] = app().Weekf[0].customer.week[1].items[o2.itemno].delivery_line(day, app().Weekf[0].stock);
                    o2.line[1] = app().delivery_line_colour(o2.itemno, day);
                    if (!o2.line[1].startsWith("b")) app().cust_changed[app().custno] = true;
                    app().m_orders.set(position, o2);
					while (app().m_orders.get(position).good_item())
						position -= 1;
					o2 = app().m_orders.get(position);
					s = app().get_totals_line();
					if (s.length() >= 0)
						o2.line[1] = s;
					app().m_orders.set(position, o2);
                }
				m_adapter.contentChanged(app().m_orders);
			}
			break;
		}
		case CANCEL_DAY: {
			if (resultCode == RESULT_OK) {

				// Only quantities above zero on the displayed day become the cancelled marker;
				// zero quantities stay zero.
				for (n = 0; n < app().Weekf[0].customer.week[1].getN_items(); n++) {
					if (app().Weekf[0].customer.week[1].items[n].quant[day] > 0) {
						app().Weekf[0].customer.week[1].items[n].putQuant(constants.cancelled(), day);
					}
				}
				position = app().lasttouched;
				if (position != -1) {

					Order o2 = app().m_orders.get(position);
					s = app().get_totals_line();
					if (s.length() >= 0) {
						o2.line[1] = s;
					}
					app().m_orders.set(position, o2);

					// The same forward walk as the period cancel, redrawing each following row of
					// this customer.
					int c1 = app().m_orders.get(position).Custno;
					for (; position < app().m_orders.size() - 1; ) {
						if (c1 != app().m_orders.get(position + 1).Custno) {
							break;
						}
						position += 1;
						Order o =  app().m_orders.get(position);
						o.line[0] = app().Weekf[0].customer.week[1].items[o.itemno].delivery_line(day, app().Weekf[0].stock);
						o.line[1] = app().delivery_line_colour(o.itemno, day);
						if (!o.line[1].startsWith("b")) app().cust_changed[app().custno] = true;
						app().m_orders.set(position, o);
					}
                 }
				m_adapter.contentChanged(app().m_orders);
			}
			break;
		}
		case GET_LOCATION: // get a new GPS fix
		{
			if (resultCode == RESULT_OK) {

				LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
				GpsLocationListener locationListener = new GpsLocationListener();
				lm.requestLocationUpdates("gps", 1000, 0, locationListener);
				gpsThread = new GpsThread(DelList1.handler, lm, locationListener);
				gpsThread.start();

				/*
				 * first we ask user if he wants to get a new fix All the
				 * while retaining the current one we have so if fix is
				 * unobtainable his original data stays
				 */

				DelList1.pd = new ProgressDialog(cx);
				DelList1.pd.setMessage("Acquiring GPS...");
				DelList1.pd.show();
			}
			break;
		}
		case NEW_CUST // after editing cust
				: {
			// Customer edits only need a redraw of the existing rows.
			m_adapter.contentChanged(app().m_orders);
			break;
		}

		case SEARCH: // search
			// Scrolls so row lasttouched sits 10 pixels below the top of the list.
			getListView().setSelectionFromTop(app().lasttouched, 10);
			break;

		default:
			break;
		}
		app().Weekf[0].save_data(this);
	}

    /**
     * Removes every row of the same customer that follows position, then inserts one row per item
     * in week 1, whether or not it is due on the displayed day. The scroll then puts position near
     * the top. Example: header at 5, rows 6 and 7 of the same customer, other customer at 8: row 6
     * is removed twice, the loop stops, and the items go in from 6 on. Weekf[0].customer must
     * already be this customer, because the item count and lines come from it.
     */
    public void Move_to_Top(int position){
        int no_of_items = app().Weekf[0].customer.week[1].getN_items();
        int c1 = app().m_orders.get(position).Custno;
        int c2 = c1;
        app().custno = app().m_orders.get(position).Custno;
        // With no items nothing is removed, so the existing rows stay and no new ones are added.
        if (no_of_items > 0) {

            for (; ; ) {

                if (c1 == c2 && position+1 < app().m_orders.size()) {

                    if (position < app().m_orders.size() - 1) {
                        c2 = app().m_orders.get(position + 1).Custno;
                        if (c1 == c2) {
                            app().m_orders.remove(position+1);
                            if (position + 1 < app().m_orders.size()) c2 = app().m_orders.get(position + 1).Custno;
                        }
                    } else c2 = -1;
                } else break;
            }
        }
        for (int n = 0; n < no_of_items; n++) {
            Order o1 = new Order();
            o1.itemno = n;
            o1.Custno = app().custno;
            o1.line[0] = app().Weekf[0].customer.week[1].items[n].delivery_line(day, app().Weekf[0].stock);
            o1.line[1] = app().delivery_line_colour(n, day);
            if (!o1.line[1].startsWith("b")) app().cust_changed[app().custno] = true;
            // Detail and cancel lines are blank on item rows, so fillview hides those views.
            for (int k = 2; k <= 5; k++) {o1.line[k] = "";}
            app().m_orders.add(position+1+n, o1);
        }
        m_adapter.contentChanged(app().m_orders);
        getListView().setSelectionFromTop(position, 10);
    }

	//menu stuff
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The ids 0 to 6 are the cases in onOptionsItemSelected; they do not follow display order.
		menu.add(0,0,0,"Goto Last Cust");
		menu.add(0,1,0,"Display Names");
		menu.add(0,2,0,"Show Deliveries");
		menu.add(0,6,0,"Show Del No Can");
		menu.add(0,4,0,"Show Only Changes");
		menu.add(0,3,0,"Help");
        menu.add(0,5,0,"Search");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Returns true for every id.
		switch(item.getItemId()) {
			case 0: {
                getListView().setSelectionFromTop(app().lasttouched, 10);
                break;
            }
			case 1: {
				// Turns the totals line (line[1]) of header rows on or off.
				displaynames = !displaynames;  // inverse
				m_adapter.notifyDataSetChanged();
				break;
			}
			// The three filters exclude each other: turning one on clears the other two, and
			// the rows that Show Del No Can hid are shown again.
			case 2: {
				show_only_deliveries = !show_only_deliveries;
				displaychanges = false;
				show_only_delnoCan = false;
				for (int j = 0; j < m_adapter._items.size(); j++)
					m_adapter._items.get(j).visible = true;
				m_adapter.notifyDataSetChanged();
				break;
			}
			case 3: {
				Intent myIntent = new Intent(cx, HelloWebView.class);
				myIntent.putExtra("URL", "file:///android_asset/Milk_Help_DelList_Test.html");
				myIntent.putExtra("Print",false);
				startActivity(myIntent);
				break;
			}

			case 4: {
				displaychanges = !displaychanges;
				show_only_deliveries = false;
				show_only_delnoCan = false;
				for (int j = 0; j < m_adapter._items.size(); j++)
					m_adapter._items.get(j).visible = true;
				m_adapter.notifyDataSetChanged();
				break;
			}
            case 5: {
                Intent myIntent = new Intent(cx, Search.class);
                startActivityForResult(myIntent, SEARCH);
                break;
            }

			case 6: {

				show_only_deliveries = false;
				displaychanges = false;
                show_only_delnoCan = !show_only_delnoCan;
				// Hides a customer when none of its item rows is left uncancelled (text without a
				// tab-Can-tab field). Example: header at 4 with items 5 and 6 both cancelled gives
				// count 0, so rows 4 to 6 get visible false. A header with no item rows also
				// counts 0 and is hidden. Run-start rows are never changed here.
				if (show_only_delnoCan) {
					int k;
					boolean cancelled;
					int count;
					for (int p = 0; p < m_adapter._items.size(); p++) {
						if (m_adapter._items.get(p).itemno == -1) {
							count = 0;
							for (k = p + 1; k < m_adapter._items.size()
									&& m_adapter._items.get(k) != null
									&& m_adapter._items.get(k).good_item(); k++) {
								cancelled = m_adapter._items.get(k).line[0].contains("\tCan\t");
								if (cancelled == false) count++;
							}
							if (count == 0) {
								for (int j = p; j < k; j++) {
									m_adapter._items.get(j).visible = false;
								}
							}

						}

					}
				} else {
					for (int j = 0; j < m_adapter._items.size(); j++)
						m_adapter._items.get(j).visible = true;
				}
				m_adapter.notifyDataSetChanged();
				break;
			}
			default:
				break;
		}
		return true;
 	}

	/**
	 * Draws the shared row list. _items is the list given last to the constructor or
	 * contentChanged, which is app().m_orders in every call made here, so changes to m_orders show
	 * after a notify.
	 */
	static class OrderAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<Order> _items;
		private boolean notShowingItems = false;

		public OrderAdapter(Context context, ArrayList<Order> items) {

			mInflater = LayoutInflater.from(context);

			this._items = items;

		}

		@Override
		public int getCount() {
			return _items.size();
		}

		@Override
		public Object getItem(int position) {
			return _items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void contentChanged(ArrayList<Order> items) {
			_items = items;
			notifyDataSetChanged();
		}

		@Override
		public int getViewTypeCount() {
			// Every row inflates the same delheader layout. getView sets the visibility of each
			// text view for the row type, because a recycled view can carry the state of another
			// row.
			return 3;
		}

		private final static int TYPE_NAME = 0;
		private final static int TYPE_ITEM = 1;
		private final static int TYPE_TODAY = 2;

		/**
		 * -1 marks a customer header, -2 a run-start or direction row, and any other value an item
		 * index.
		 */
		private int getIemType(Order o) {
			switch (o.itemno) {
				case -1: {
					return TYPE_NAME;
				}
				case -2: {
					return TYPE_TODAY;
				}
				default: {
					return TYPE_ITEM;
				}
			}
		}


		/*
		line[0]		customer title, item line or header text
		line[1]		totals or colour code of the item
		line[2]		details
		line[3..5]	cancel lines
        */

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are drawn in this order of checks: the changed-only filter, the visible flag,
			// then the row type. Each path sets the visibility of all seven views.
			Order o = (Order) getItem(position);
			int type = getIemType(o);
			int type1 = 0;
			boolean delivered = o.delivered;

			ViewHolder holder;

			if (convertView == null) {

				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.delheader, null);
				holder.v1 = (TextView) convertView.findViewById(R.id.del01);
				holder.v2 = (TextView) convertView.findViewById(R.id.del02);
				holder.v3 = (TextView) convertView.findViewById(R.id.del03);
				holder.v4 = (TextView) convertView.findViewById(R.id.delcan01);
				holder.v5 = (TextView) convertView.findViewById(R.id.delcan02);
				holder.v6 = (TextView) convertView.findViewById(R.id.delcan03);
				holder.v7 = (TextView) convertView.findViewById(R.id.itemline);
				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();

			}

			// Hides every row of a customer not marked in cust_changed, and returns before the
			// clickable state is set.
			if (displaychanges)
				if (!app().cust_changed[_items.get(position).Custno]) {
					holder.setViewGone();
					return convertView;
				}
			 if (!_items.get(position).visible) {
				 holder.setViewGone();
			 } else {
				 switch (type) {

                    case TYPE_NAME:
                    {
                        /* here we see if we need to do show only deliveries */
                        while (true) {
                            // With Show Deliveries, a header followed at once by another header
                            // has no item rows and is hidden. The last row and a header followed
                            // by a run-start row are never hidden this way. The loop body runs
                            // only once.
                            if (position < _items.size()-1 && show_only_deliveries
                                    && _items.get(position+1).itemno == -1) {
                                holder.setViewGone();
                                return convertView;
                            }
                            // type1 stays 0 (TYPE_NAME), so headers get the name styling in
                            // fillview.
                            fillview(1,type1, delivered, holder.v1, o.line[0]);
                            if (!displaynames) holder.v2.setVisibility (View.GONE); else
                            fillview(2,type1, delivered, holder.v2, o.line[1]);
                            fillview(3,type1,delivered,holder.v3,o.line[2]);
                            fillview(4,type1,delivered,holder.v4,o.line[3]);
                            fillview(5,type1,delivered,holder.v5,o.line[4]);
                            fillview(6,type1,delivered,holder.v6,o.line[5]);
                            holder.v7.setVisibility (View.GONE);
                            // The background tint shows state: green when delivered, white when
                            // man is 0, blue otherwise.
                            if (o.delivered) convertView.setBackgroundColor(0x5000FF00);
                            else if (o.man == 0) convertView.setBackgroundColor(0x30FFFFFF);
                            else convertView.setBackgroundColor(0x300000FF);
                            break;
                        }
                        break;
                    }
                    case TYPE_ITEM:
                    {
                        /*
                            show only the item
                         */

                        holder.v1.setVisibility (View.GONE);
						holder.v2.setVisibility (View.GONE);
						holder.v3.setVisibility (View.GONE);
						holder.v4.setVisibility (View.GONE);
						holder.v5.setVisibility (View.GONE);
						holder.v6.setVisibility (View.GONE);

						/*
                            if items in delivered hide it
                        */
						if (o.delivered ) holder.v7.setVisibility (View.GONE);
							else {
								// Items of a delivered customer are hidden. Otherwise the first
								// letter of line[1] picks the text colour: g green, r pink, u
								// cornflower blue, anything else white.
								fillview(7, TYPE_ITEM, delivered, holder.v7, o.line[0]);
								if (o.line[1].startsWith("g")) holder.v7.setTextColor(ContextCompat.getColor(cx, R.color.green));
								else
									if (o.line[1].startsWith("r")) holder.v7.setTextColor(ContextCompat.getColor(cx, R.color.pink));
									else
										if (o.line[1].startsWith("u")) holder.v7.setTextColor(ContextCompat.getColor(cx, R.color.cornflowerblue));
											else holder.v7.setTextColor(ContextCompat.getColor(cx, R.color.white));
                                holder.v7.setVisibility (View.VISIBLE);
								holder.v7.setBackgroundColor(0xFF000000);
							}
 						break;
                    }
                    case TYPE_TODAY:
                    {
                        /* just today header */
                        fillview(1, TYPE_TODAY, delivered, holder.v1, o.line[0]);
                        // A run-start row shows its title and, when present, the run totals in
                        // line[2].
                        holder.v2.setVisibility (View.GONE);
                        if (o.line[2] != null && o.line[2].length() > 0) fillview(3,type1,delivered,holder.v3,o.line[2]);
                        else holder.v3.setVisibility (View.GONE);
                        holder.v4.setVisibility (View.GONE);
                        holder.v5.setVisibility (View.GONE);
                        holder.v6.setVisibility (View.GONE);
                        holder.v7.setVisibility (View.GONE);
                        break;
                    }
                }
					// A clickable row view takes taps itself, so taps on run-start rows are not
					// passed to the list's item click listener.
					if (type == TYPE_TODAY) {
						convertView.setClickable(true);
						holder.v1.setTextColor(ContextCompat.getColor(cx, R.color.black));
					} else {
						holder.v1.setTextColor(ContextCompat.getColor(cx, R.color.white));
						convertView.setClickable(false);
					}
            }

			return convertView;

		}

		/**
		 * Text that is null, empty or starts with * hides the view. View 1 is styled by row type.
		 * With includes_directions on, later views get a plain background. Views 4 and up (cancel
		 * lines) drop a leading g and turn green, otherwise white. Example: "gRETURNED from Last
		 * Weeks Cancel" shows in green without the g.
		 */
		public static void fillview(int v_no, int type, boolean delivered, TextView v, String s) {

			if (s == null || s.matches("") || s.startsWith("*")) {
				{
					v.setVisibility(View.GONE);
				}
			} else {
				v.setVisibility(View.VISIBLE);
				v.setText(s);
				if (v_no == 1)
					switch (type) {
						case TYPE_NAME: {
							if (delivered) v.setBackgroundColor(0x3000FF00);
							else v.setBackgroundColor(0x30FFFFFF);

							v.setTextSize(20);
							v.setTypeface(null, Typeface.BOLD);
							v.setPadding(0, 3,0,3);
							v.setGravity(Gravity.LEFT);
							break;
						}
						case TYPE_ITEM: {
							v.setBackgroundColor(0xFF000000);
							v.setTextSize(22);
							v.setTypeface(null, Typeface.NORMAL);
							v.setPadding(36,20,0,20);
							v.setGravity(Gravity.LEFT);
							break;
						}
						case TYPE_TODAY: {
							v.setBackgroundColor(0xFFFFFFFF);
							v.setTextSize(20);
							v.setTypeface(null, Typeface.BOLD);
							v.setPadding(0,15,0,15);
							v.setGravity(Gravity.CENTER);
							break;
						}
					}

                 if (includes_directions && v_no > 1)
                    switch (type) {
                        case TYPE_NAME: {
                            v.setBackgroundColor(0x30FFFFFF);
                            break;
                        }
                        case TYPE_ITEM: {
                            v.setBackgroundColor(0xFF000000);
                            break;
                        }
                    }

                    if (v_no > 3) {
                    if (s.startsWith("g")) {
                        v.setText(s.substring(1));
                        v.setTextColor(Color.GREEN);
                    } else v.setTextColor(Color.WHITE);
                }
			}
		}

		static class ViewHolder {
			TextView v1;
			TextView v2;
			TextView v3;
			TextView v4;
			TextView v5;
			TextView v6;
			TextView v7;

			/**
			 * Hides all seven views, so a filtered row takes almost no height.
			 */
			public void setViewGone() {
				v1.setVisibility(View.GONE);
				v2.setVisibility(View.GONE);
				v3.setVisibility(View.GONE);
				v4.setVisibility(View.GONE);
				v5.setVisibility(View.GONE);
				v6.setVisibility(View.GONE);
				v7.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Builds the whole row list off the UI thread while a modal progress dialog blocks input. It
	 * reads each customer into the shared Weekf[0].customer in turn. The finished list replaces
	 * app().m_orders, and onPostExecute installs a new adapter over it.
	 */
	private class GetOrdersAsyncTask extends AsyncTask<Void, Void, display_list1.t_orders> {

		@Override
		protected display_list1.t_orders doInBackground(Void... params) {


			display_list1.t_orders resultSet = new display_list1.t_orders();
			int n = 0, i;
			int last_run_start = -1;
			// Per-stock-slot delivery counts for the current run, cleared at each run start.
			int[] used = new int[500];
			try {

				Log.d("Milk ", "Starting GetOrders");
				includes_directions = false;


				/*
					next bit deals with runstarts
				 */
	            int stop = 735;

				// customer numbers run up to and including Cust_Max()
				app().cust_changed = new boolean[app().Weekf[0].Cust_Max() + 1];
                // Only customers with stored data that reads back cleanly get rows.
                for (nextcust = app().Weekf[0].Cust_Min(); nextcust <= app().Weekf[0].Cust_Max(); nextcust++) {

						app().custno = nextcust;

					if (app().Weekf[0].Get_Size(app().custno) > 0) {

						app().Weekf[0].customer = new t_customer(app().Weekf[0]);

						if (app().Weekf[0].Read_Data(app().custno)) {
                            if (nextcust == stop) {
                                int n1 = 12;
								stop += 10;
                                n1 += 1;
                            }

							boolean Returned_from_ThisWeekCancel = false;
							int ReturnOnDay = 8;
							// Bit 6 of Configbits[1] marks a customer back from last week's
							// cancel.
							boolean Returned_from_LastWeekCancel = (app().Weekf[0]
									.checkbit(app().Weekf[0].customer.g_flags.Configbits[1], 6));

							Order o1 = new Order();
							o1.Custno = nextcust;
							o1.delivered = app().Del_Flag.get(nextcust);
							// A new run start closes the previous run. That run's row gets the
							// totals gathered since it began, and used is cleared. A
							// last_run_start of -1 means no run has started yet.
							if (app().Weekf[0].customer.runstart()) {
								if (last_run_start >= 0) {
									Order o2 = resultSet.get(last_run_start);
									o2.line[2] = Get_runstart_text(used);
									o2.delivered = false;
									resultSet.set(last_run_start, o2);
								}
								// The run-start row goes before this customer's header, and its
								// line[2] is filled when the run closes.
								o1.itemno = -2;
								o1.line[0] = "RUN START";
								resultSet.add(o1);

								for (int k = 0; k < 500; k++) used[k] = 0;
								last_run_start = resultSet.size()-1;
								o1 = new Order();
								o1.Custno = nextcust;
								o1.delivered = false;
							 }
							o1.itemno = -1;
							o1.line[0] = app().get_title_line();
							// A title starting with *SKIP makes a direction row instead of a
							// header. The first six characters of the first name line are dropped,
							// the second line is added when longer than one character, and no item
							// totals or cancel lines are built.
							if (o1.line[0].startsWith("*SKIP")) {
								o1.line[0] =  app().Weekf[0].customer.getname1().substring(6);
								if (app().Weekf[0].customer.getname2().length() > 1)
									o1.line[0] += "\n" + app().Weekf[0].customer.getname2();

								o1.itemno = -2;
								includes_directions = true;
							} else {
								if (app().Weekf[0].customer.week[1] == null) {
									app().Weekf[0].customer.week[1] = new t_week_data(app().Weekf[0]);
								}
								String s;
								s = app().get_totals_line();
								if (s.length() >= 0) o1.line[1] = s;
								if (app().Weekf[0].customer.getdetails().length() != 0)
									o1.line[2] = app().Weekf[0].customer.getdetails();
								boolean Returned = false;
								// Cancel slots 1 to 3 map to line[3] to line[5]. A set slot with
								// altwkno 0, utfn 0 and an end date this file week on a day before
								// day + 1 is shown as returned, and ReturnOnDay becomes that end
								// day minus 1. Example: day 3 and end day 2 give a return with
								// ReturnOnDay 1. Other set slots show their cancel line, without
								// its first seven characters when it contains NO DEL, and with a g
								// prefix when changed.
								for (n = 1; n < 4; n++) {
									if (app().Weekf[0].customer.c_cancel_Data[n] != null
											&& app().Weekf[0].customer.c_cancel_Data[n].cancel_set) {
										if (app().Weekf[0].customer.c_cancel_Data[n].altwkno == 0
												&& app().Weekf[0].customer.c_cancel_Data[n].date[1].week
														== app().get_filewk()
												// if this week
												&& app().Weekf[0].customer.c_cancel_Data[n].date[1].day < day + 1
												// and date < today
												&& app().Weekf[0].customer.c_cancel_Data[n].utfn == 0) {
											Returned_from_ThisWeekCancel = true;
											ReturnOnDay = app().Weekf[0].customer.c_cancel_Data[n].date[1].day - 1;
											o1.line[n + 2] = "gRETURNED " + Calendar_utils.Last_Cancel_Date(n);
										} else {
												s = Calendar_utils.Cancel_Line(n);
											if (s.contains("NO DEL"))
													s = s.substring(7);
												if (app().Weekf[0].customer.wasCancelChanged(n)) {
													s = "g" + s;
													app().cust_changed[nextcust] = true;
												}
											o1.line[n + 2] = s;
										}
									} else if (!Returned && Returned_from_LastWeekCancel) {
										o1.line[n + 2] = "gRETURNED from Last Weeks Cancel";
										Returned = true;
									}
								}
							}
							resultSet.add(o1);

							if (app().Weekf[0].customer.week[1] != null) {
								for (i = 0; i < app().Weekf[0].customer.week[1].getN_items(); i++) {
									 boolean display = false;
										// Cash items show on their cash day, and other items show
										// when the day's quantity is non-zero.
										if (app().Weekf[0].customer.isCash_Item(1, i)) {
											if (app().Weekf[0].customer.week[1].items[i].cash_day == day) {
												display = true;
											}
										} else if (app().Weekf[0].customer.getQuantonDay(1, i, day) != 0) {
											display = true;
										}
									 if (display) {
										 o1 = new Order();
										 o1.Custno = nextcust;
										 o1.delivered = app().Del_Flag.get(nextcust);
										 o1.itemno = i;
										 o1.line[0] = app().Weekf[0].customer
													.getDelivery_Line_onDay(
															1, i, day, app().Weekf[0].stock);
											 /*
												just get run total for day to delivery
											  */
											 if (app().Weekf[0].c_round.DisplayRunTotals()) {
												 // Item numbers are one-based stock slots, so item 3
												 // adds to used[2]. Quantities count only from 1 to
												 // maxvalid, so larger marker values are left out. A
												 // cash item counts 1 on its cash day.
												 int item = app().Weekf[0].customer.week[1].items[i].itemno;
												 if (!app().Weekf[0].customer.week[1].items[i].cashItem) {
													 int quan = app().Weekf[0].customer.week[1].items[i].quant[day];
													 if (quan > 0 && quan <= constants.maxvalid())
                                                         used[item - 1] += quan;
												 } else {
												 	if (app().Weekf[0].customer.week[1].items[i].cash_day == day) used[item - 1] += 1;
												 }
											 }
                                        o1.line[1] = app().delivery_line_colour(i,day);

										// A colour code not starting with b marks the customer as
										// changed. Otherwise, a return from last week's cancel, or
										// a return this week before the displayed day, turns the
										// row pink with r. The && binds tighter than the ||.
										if (o1.line[1].startsWith("b") == false) {
											app().cust_changed[app().custno] = true;
										}
										else if (Returned_from_LastWeekCancel || Returned_from_ThisWeekCancel && ReturnOnDay < day) o1.line[1] = "r";

                                        resultSet.add(o1);
                                    }
								}
							}

						}
					}
				}
				/*
					next bit deals with runend
				 */
				if (last_run_start >= 0) {
					// The last run has no following run start, so its totals are written after the
					// loop.
					Order o2 = resultSet.get(last_run_start);
					o2.line[2] = Get_runstart_text(used);
					o2.delivered = false;
					resultSet.set(last_run_start, o2);
				}
			} catch (Exception e) {

				// Any failure while reading offers to send the week file through a share chooser,
				// reports the message, and finishes the activity. The rows built so far are still
				// stored below.
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"crash-reports@vendor.example"});
				sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Dellist Crash - Milk version " + app().curVersion);
				sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:" + app().mysdcard + "Milk/" + app().week_filename));
				sendIntent.setType("application/octet-stream");
				startActivity(Intent.createChooser(sendIntent, "Emailfile"));
				front.BIG_ERROR("BACKGROUND_PROC " + e.getMessage());
				finish();

			}
            Log.d("m_Orders ", String.format("size = %s", Integer.toString(resultSet.size())));
            Log.d("GetOrders ", "Done Read");

			// The shared list gets a clone, and onPostExecute reads that rather than its result
			// argument.
			app().m_orders = (display_list1.t_orders) resultSet.clone();
            Log.d("m_Orders ", String.format("size = %s", Integer.toString(app().m_orders.size())));
            Log.d("GetOrders ", "Done Read");
            return resultSet;
		}

		@Override
		protected void onPreExecute() {
			// Indeterminate and not cancellable, so input waits until onPostExecute dismisses it.
			pd = ProgressDialog.show(cx, "Getting Data", "Working...", true, false);
		}

		@Override
		protected void onPostExecute(display_list1.t_orders result) {

			try {

                // Replaces the empty adapter made in onCreate with one over the filled list.
                m_adapter = new OrderAdapter(cx, app().m_orders);
                setListAdapter(m_adapter);
                this.cancel(true);
			}
			finally {
				// The dialog is dismissed even if installing the adapter throws.
				pd.dismiss();
			}
		}
	}
}
