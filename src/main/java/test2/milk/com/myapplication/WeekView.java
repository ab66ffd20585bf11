/*
 * Shows one customer's orders as a grid with an item column and seven day columns, for a week
 * chosen in a spinner: the standing order, this week, or one of three cancel slots. The spinner
 * index ft is static and picks both the spinner label and the customer.week entry, and Row and Col
 * hold the last grid cell touched. Taps on cells, headers and buttons start input activities with
 * startActivityForResult, and onActivityResult writes the returned value or simply calls redraw,
 * which rebuilds the grid adapter from the live data behind app(). The up and down buttons step to
 * the neighbouring customer that has data. Static helpers turn cancel slots into day ranges and
 * apply cancels and order-on-return quantities to this week.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WeekView extends Activity
  implements AdapterView.OnItemSelectedListener {

  Context context;
  /**
   * Static so the static helpers and redraw share one grid; redraw replaces its adapter on each
   * call.
   */
  static GridView itemGrid;
  ListView itemListView;
  Menu menu;
  private int custno;
  /**
   * Zero-based day column of the header cell last tapped; onActivityResult reads it when
   * CANCEL_DAY comes back confirmed.
   */
  private int savepos;

  /**
   * Indexed 0 to 6 starting on Sunday, the same order as Calendar.DAY_OF_WEEK minus one.
   */
  String[] days = {
      "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"
  };

  Button CanDay;
  Button Minus;
  Button up;
  Button Down;
  Button Plus;
  Button so;
  Button th;
  Button alt1;
  Button alt2;
  Button alt3;
  Button AdditemB;
  /**
   * Static because the static handler reattaches this adapter and reselects ft on the spinner.
   */
  static Spinner weekSpinner;
  static ArrayAdapter<String> adapter1;
  TextView selection;
  TextView name1;
  TextView name2;

  public LinearLayout V;

  /**
   * Grid column of the last touched cell: 0 is the item name column and 1 to 7 are the day
   * columns, so Col - 1 is the day index into an item's quantities.
   */
  public int Col;
  /**
   * Item row of the last touched cell, worked out as grid position / 8; onActivityResult uses it
   * for CHANGE_REAL_QUANTITY.
   */
  public static int Row;
  /**
   * Request codes for startActivityForResult, matched again in onActivityResult.
   */
  private static final int CHANGE_QUANTITY = 1;
  private static final int CANCEL_DAY = 2;
  private static final int SET_PERIOD_CANCEL = 3;
  private static final int CHANGE_REAL_QUANTITY = 4;
  private static final int ADD_ITEM = 5;
  private static final int MODIFY_ITEM = 6;
  private static final int MAKE_PAYMENT = 7;
  int cumscroll = 0;
  boolean highlighted = false;
  /**
   * Label of the last spinner entry handled, checked so that a repeated callback for the same
   * entry does nothing.
   */
  static String last_spinner;
  
  /**
   * Spinner labels. Index 0 is the standing order, 1 is this week and 2 to 4 are the cancel slots,
   * so an index equals both ft and the customer.week index.
   */
  private static List<String> list  = new ArrayList<String>();

  Calendar Date = Calendar.getInstance();

  DecimalFormat threePlaces = new DecimalFormat("0.000");

  /**
   * Index 0 is the standing order, 1 this week, and 2 to 4 cancel slots that use c_cancel_Data[ft
   * - 1].
   */
  public static int ft = 1;          // necessary to pass week from spinner to the display itself.

  /**
   * Every piece of customer, stock and round data used here is reached through this singleton's
   * Weekf[0].
   */
  public static GlobalData app() {
    return GlobalData.getInstance();
  }
  /**
   * A message with what == 1 reattaches the spinner adapter and reselects ft. Because the message
   * is queued, the reset runs after the listener that sent it has returned.
   */
  private static Handler handler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      if (msg.what == 1) {
        weekSpinner.setAdapter(adapter1);
        last_spinner = list.get(ft);
        weekSpinner.setSelection(ft);
      }
      
    }
  };

  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);

    getIntent();
    // The customer is reloaded only when the cached number differs from the current one; otherwise
    // the customer object already loaded is reused.
    if (app().Weekf[0].savecustno != app().custno) {
      app().Weekf[0].customer = new t_customer(app().Weekf[0]);
      app().Weekf[0].Read_Data(app().custno);
    }
    context = getApplicationContext();
    setContentView(R.layout.weekview);
    selection = (TextView)findViewById(R.id.selection);
    itemGrid = (GridView)findViewById(R.id.grid2);
    itemGrid.setStackFromBottom(false);
    // Header row: an adapter with mode 1 gives eight cells, "Item" and then the day names.
    GridView g3 = (GridView)findViewById(R.id.title2);
    g3.setAdapter(new FunnyLookingAdapter(context, 1));
    g3.setFocusable(true);
    g3.setFocusableInTouchMode(true);
    g3.setClickable(true);
    
    // The list is static, so it is cleared first; without this, creating the activity again would
    // append a second set of labels.
    list.clear();
    list.add("Standing Order");
    list.add("This Week");
    // Cancel_Line(1) to (3) fill spinner positions 2 to 4; check_can puts a placeholder in place
    // of any line that begins with "NO".
    list.add(check_can(Calendar_utils.Cancel_Line(1)));
    list.add(check_can(Calendar_utils.Cancel_Line(2)));
    list.add(check_can(Calendar_utils.Cancel_Line(3)));
    adapter1 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, list);
    adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    // With an empty string, the first selection callback cannot match a label and is handled in
    // full. Note that matches() treats the label as a regular expression.
    WeekView.last_spinner = "";
    weekSpinner = (Spinner)findViewById(R.id.Spinner01);
    weekSpinner.setAdapter(adapter1);
    // The screen opens on This Week.
    ft = 1;
    weekSpinner.setSelection(ft);
    weekSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      // A "Reserved" entry queues the redraw message, which moves the spinner back to ft. The same
      // index with the same label returns at once. Any other choice switches the week, and before
      // that it may seed this week from the standing order or set up a cancel slot.
      @Override
      synchronized public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        if (list.get(arg2) != null && list.get(arg2).startsWith("Reserved")) {
          Message msg = new Message();
          msg.what = 1;
          msg.obj = "Redraw Spinner";
          handler.sendMessage(msg);
        }
        else if (ft == arg2 && last_spinner.matches(list.get(ft))) {
          last_spinner = list.get(ft);
          return;
        }
        else {
          ft = arg2;
          last_spinner = list.get(ft);

          // No other week can be shown until the standing order has items. A missing or empty week
          // 0 is created, and the screen is forced back to index 0 with a toast and a 500 ms
          // vibration.
          if (app().Weekf[0].customer.week[0] == null  || app().Weekf[0].customer.week[0].getN_items() == 0) {
            app().Weekf[0].customer.week[0] = new t_week_data(app().Weekf[0]);
            Toast toast = Toast.makeText(context, "Enter Standing Order", Toast.LENGTH_LONG);
            toast.show();
            ((Vibrator)context.getSystemService(VIBRATOR_SERVICE)).vibrate(500);
            ft = 0;
            weekSpinner.setAdapter(adapter1);
            weekSpinner.setSelection(ft);
            redraw();
            return;
          }
          // before updating
          if (app().Weekf[0].customer.week[ft] == null) {
            app().Weekf[0].customer.week[ft] = new t_week_data(app().Weekf[0]);
          }
          // If this week is empty, each standing-order item is cloned into it with clone(0), the
          // item count is copied, and the customer is stored with replace_customer.
          if (ft == 1 && app().Weekf[0].customer.week[ft].getN_items() == 0) {
            // then copy standing order
            for (int n = 0; n < app().Weekf[0].customer.week[0].getN_items(); n ++) {
              if (app().Weekf[0].customer.week[1].items[n] == null) {
                app().Weekf[0].customer.week[1].items[n] = new t_items(app().Weekf[0]);
              }
              app().Weekf[0].customer.week[1].items[n] = app().Weekf[0].customer.week[0].items[n].clone(0);
            }  
            app().Weekf[0].customer.week[1].setN_items(app().Weekf[0].customer.week[0].getN_items());
            app().Weekf[0].replace_customer();
          }

          // Cancel slots: spinner index 2, 3 or 4 uses c_cancel_Data[1], [2] or [3].
          if (ft > 1) {
            // look for len = 0
            int n_items = app().Weekf[0].customer.week[ft].getN_items();
            // n_items is forced to 0 unless the slot already has cancel_set. An unset slot
            // therefore always goes through the setup below, and a set slot with items skips it.
            if (!(app().Weekf[0].customer.c_cancel_Data[ft - 1] != null
                && app().Weekf[0].customer.c_cancel_Data[ft - 1].cancel_set)) { 
              // if no order, cancel altready set then no orders
              n_items = 0;
            }

            if (n_items == 0) {
              // The loop finds the smallest alternate week number that no slot from 1 to 3 uses; n
              // = 0 and then n++ restart the scan at slot 1. Example: if slots 1 and 2 hold
              // altwkno 1 and 2, incr goes 1, 2, 3 and ends at 3.
              int incr = 1;

              // Work out where this cancel goes in the orderings.
              for (int n = 1; n <= 3; n ++) {
                if (app().Weekf[0].customer.c_cancel_Data[n] != null
                    && app().Weekf[0].customer.c_cancel_Data[n].altwkno  == incr) {
                  incr ++;
                  n = 0;  // look through the slots again for the next number
                }
              }
              if (app().Weekf[0].customer.c_cancel_Data[ft - 1] == null) {
                app().Weekf[0].customer.c_cancel_Data[ft - 1] = new t_cancel_Data(app().Weekf[0]);
              }
              // First use of this slot: it records cancel_no, sets the flag and the alternate week
              // number, makes sure both date entries exist, zeroes the end year and the data
              // index, builds the alternate order, marks the slot changed and stores the customer.
              if (!app().Weekf[0].customer.c_cancel_Data[ft - 1].cancel_set) {
                app().Weekf[0].customer.cancel_no = ft - 1;
                app().Weekf[0].customer.c_cancel_Data[ft - 1].cancel_set = true;
                app().Weekf[0].customer.c_cancel_Data[ft - 1].altwkno = (byte)incr;                
                if (app().Weekf[0].customer.c_cancel_Data[ft - 1].date[0] == null) {
                  app().Weekf[0].customer.c_cancel_Data[ft - 1].date[0] = new t_day_week_year();
                }
                if (app().Weekf[0].customer.c_cancel_Data[ft - 1].date[1] == null) {
                  app().Weekf[0].customer.c_cancel_Data[ft - 1].date[1] = new t_day_week_year();
                }                
                app().Weekf[0].customer.c_cancel_Data[ft - 1].date[1].year = 0;
                app().Weekf[0].customer.c_cancel_Data[ft - 1].index_to_data = 0;
                int cancel_no = ft - 1;
                app().Weekf[0].customer.make_alt_Order_data(ft, incr);
                Log.d("*** Alt Order ***  ", Integer.toString(cancel_no));
                app().Weekf[0].customer.setCancelChanged(cancel_no);
                app().Weekf[0].replace_customer();
                redraw();
              }
              else {
                redraw();
              }
            }
            // we are on a cancel - but have we set any changes in this cancel
            list.set(arg2, Calendar_utils.Cancel_Line(ft - 1));
            
            // Just before this, the slot's label is refreshed from Cancel_Line(ft - 1). The queued
            // message then reattaches the adapter so the spinner shows the new text.
            Message msg = new Message();
            msg.what = 1;
            msg.obj = "Redraw Spinner";
            handler.sendMessage(msg);
          }
          // Runs on every path through this branch, so a cancel slot can be redrawn twice.
          redraw();
        }
      }
      public void onNothingSelected(AdapterView<?> arg0) {
      }
    });
    // The context menu offers its one entry, id 1, only while the standing order is shown;
    // onContextItemSelected handles it.
    weekSpinner.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
      public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (ft == 0) {
          menu.clear();
          menu.setHeaderTitle("Option");
          menu.add(0, 1, 0, "Copy SO to This Week");
        }
      }
    });
    Row = 0;
    // i is today from 0 (Sunday) to 6; adding start_day and taking mod 7 gives the starting Col.
    // Example: Tuesday gives i = 2, and with start_day 1, Col = 3.
    int i = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
    t_round c_round = (app().Weekf[0].c_round);
    Col = (i + c_round.start_day) % 7;
    g3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Position 0 is the "Item" header and is ignored.
        if (position > 0) {
          savepos = position - 1;
          t_round c_round = (app().Weekf[0].c_round);
          // Uses the same mapping as the header labels. Example: with start_day 1, position 1
          // gives day 0 (Sun), and position 7 gives day 6 (Sat).
          int day = (c_round.start_day + position - 2) % 7;
          Intent intent = new Intent(context, Additem_YesNo.class);
          intent.putExtra("Caption", "Cancel all Items on " + days[day] + "?");
          startActivityForResult(intent, CANCEL_DAY);
        }
      }
    });
    itemGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Each item takes eight grid cells. Example: position 19 gives Row 2 and Col 3, the third
        // day column.
        Row = position / 8;
        Col = position % 8;
        String ss;
        // The price text is chosen this way: a cash item with a special price shows the special
        // price with "kg"; any other item with a special price shows it with "(SP)"; all others
        // show price. Each is formatted with three decimals.
        if (app().Weekf[0].customer.week[ft].items[Row].cashItem &&
            app().Weekf[0].customer.week[ft].items[Row].gotSpecialPrice) {
          ss = String.format("%7.3f", app().Weekf[0].customer.week[ft].items[Row].specialprice) + "kg";
        }
        else if (app().Weekf[0].customer.week[ft].items[Row].gotSpecialPrice) {
          ss = String.format("%7.3f", app().Weekf[0].customer.week[ft].items[Row].specialprice) + "(SP)";
        }
        else {
          ss = String.format("%7.3f", app().Weekf[0].customer.week[ft].items[Row].price);
        }
        // itemno is 1-based and the stock array is 0-based, so itemno - 1 picks the stock entry.
        if (app().Weekf[0].stock[app().Weekf[0].customer.week[ft].items[Row].itemno - 1] == null) {
          selection.setText("Bad Item");
        }
        else {
          selection.setText(Integer.toString(app().Weekf[0].customer.week[ft].items[Row].itemno) + " "
            + app().Weekf[0].stock[app().Weekf[0].customer.week[ft].items[Row].itemno - 1].itm  + "  " + ss);
        }
        // Column 0 does nothing on a short tap; only day columns open an editor.
        if (Col >= 1) {
          t_round c_round = (app().Weekf[0].c_round);
          // Weekday index of the tapped column, found the same way as in the header.
          int daypos = (Col + c_round.start_day - 2) % 7;
          
          // If we switch day we need to remove change
          if (app().Weekf[0].customer.week[ft].items[Row].cashItem 
              && app().Weekf[0].customer.week[ft].items[Row].cash_day != Col - 1) {
            // A cash item tapped on a day other than its cash_day is moved to the tapped day and
            // redrawn, with no dialog. Only a tap on its current cash_day opens the value input.
            app().Weekf[0].customer.week[ft].items[Row].resetchanged(
                app().Weekf[0].customer.week[ft].items[Row].cash_day);
          	app().Weekf[0].customer.week[ft].items[Row].setchanged(Col - 1);
          	app().Weekf[0].customer.week[ft].items[Row].cash_day = (short)(Col - 1);
            app().Weekf[0].customer.week[ft].items[Row].putQuant((short)(Col - 1), 6);

            app().Weekf[0].customer.week[ft].items[Row].resetchanged(6);

          	redraw();
          }
          else { // Not switching days.

            // The extras tell the input activity which customer, week, row and zero-based day it
            // is editing. The result comes back through onActivityResult under the request code.
            Bundle Value = new Bundle();
            Value.putInt("custno", app().custno);
            Value.putInt("ft", ft);
            Value.putInt("itemno", Row);
            Value.putInt("day", Col - 1);
            Value.putInt("DayName", daypos);
            // Cash items use Real_Input, with the action set to weight or cash value by whether a
            // special price exists. Its value is read later from GlobalData.dialog_Value.
            if (app().Weekf[0].customer.week[ft].items[Row].cashItem) {
              Intent i2 = new Intent(context, Real_Input.class);
              i2.putExtras(Value);
              if (app().Weekf[0].customer.week[ft].items[Row].gotSpecialPrice) {
                i2.setAction("Weight kg");
              }
              else {
                i2.setAction("Cash Value");
              }
              i2.setType("Value_Input");
              startActivityForResult(i2, CHANGE_REAL_QUANTITY);
            }
            else {
              Intent intent = new Intent(context, Value_Input_Activity.class);
              intent.putExtras(Value);
              intent.setAction("Get Value");
              intent.setType("Value_Input");
              startActivityForResult(intent, CHANGE_QUANTITY);
            }
          }
        }
      }
    });
    itemGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

      // Sets Row, Col and the selection text as a short tap does, except that the special price
      // has no "(SP)" suffix. On the item column it opens Change_Item. Returning true marks the
      // long press as handled.
      public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        Row = position / 8;
        Col = position % 8;
        String ss;
        if (app().Weekf[0].customer.week[ft].items[Row].cashItem &&
            app().Weekf[0].customer.week[ft].items[Row].gotSpecialPrice) {
          ss = String.format("%7.3f", app().Weekf[0].customer.week[ft].items[Row].specialprice) + "kg";
        }
        else if (app().Weekf[0].customer.week[ft].items[Row].gotSpecialPrice) {
          ss = String.format("%7.3f", app().Weekf[0].customer.week[ft].items[Row].specialprice);
        }
        else {
          ss = String.format("%7.3f", app().Weekf[0].customer.week[ft].items[Row].price);
        }
        if (app().Weekf[0].stock[app().Weekf[0].customer.week[ft].items[Row].itemno - 1] == null) {
          selection.setText("Bad Item");
        }
        else {
          selection.setText(Integer.toString(app().Weekf[0].customer.week[ft].items[Row].itemno) + " "
            + app().Weekf[0].stock[app().Weekf[0].customer.week[ft].items[Row].itemno - 1].itm  + "  " + ss);
        }
        if (Col == 0) {
          Intent intent = new Intent(context, Change_Item.class);
          startActivityForResult(intent, MODIFY_ITEM);
        }
        return true;
      }
    });

    up = (Button)findViewById(R.id.up);
    up.setOnClickListener(new Button.OnClickListener() {
      // The scan skips customers whose Get_Size is 0; if none is left at or above Cust_Min,
      // nothing changes.
      public void onClick(View v) {
        // On the first customer there is none to step back to, and nothing changes.
        int n = app().custno - 1;
        while (n >= app().Weekf[0].Cust_Min() && app().Weekf[0].Get_Size(n) == 0) {
          n--;
        }
        if (n < app().Weekf[0].Cust_Min()) {
          return;
        }
        app().Weekf[0].customer = new t_customer(app().Weekf[0]);
        app().custno--;
        // Steps custno back until Read_Data reports success, starting over with a fresh customer
        // object each time.
        while (!app().Weekf[0].Read_Data(app().custno)) {
          app().Weekf[0].customer = new t_customer(app().Weekf[0]);
          app().custno--;
        }
        // Moves lasttouched back through m_orders, past the entries whose good_item() is true.
        GlobalData.lasttouched--;
        while (app().m_orders.get(GlobalData.lasttouched).good_item()) {
          GlobalData.lasttouched--;
        }
        new ArrayList<String>();
        // A newly selected customer is always shown on This Week.
        ft = 1;
        weekSpinner.setAdapter(adapter1);
        weekSpinner.setSelection(ft);
        redraw();
      }
    });
    Down = (Button)findViewById(R.id.Down);
    Down.setOnClickListener(new Button.OnClickListener() {
      // Mirror of the up button: it moves forward to the next customer with data, up to Cust_Max,
      // and moves lasttouched forward.
      public void onClick(View v) {
        // On the last customer there is none to step on to, and nothing changes.
        int n = app().custno + 1;
        while (n <= app().Weekf[0].Cust_Max() && app().Weekf[0].Get_Size(n) == 0) {
          n++;
        }
        if (n > app().Weekf[0].Cust_Max()) {
          return;
        }
        app().Weekf[0].customer = new t_customer(app().Weekf[0]);
        app().custno++;
        while (!app().Weekf[0].Read_Data(app().custno)) {
          app().Weekf[0].customer = new t_customer(app().Weekf[0]);
          app().custno++;
        }
        GlobalData.lasttouched++;
        while (app().m_orders.get(GlobalData.lasttouched).good_item()) {
          GlobalData.lasttouched++;
        }
        new ArrayList<String>();
        ft = 1;
        weekSpinner.setAdapter(adapter1);
        weekSpinner.setSelection(ft);
        redraw();
      }
    });
    AdditemB = (Button)findViewById(R.id.Additem);
    AdditemB.setOnClickListener(new Button.OnClickListener() {
      public void onClick(View v) {
        // Passes the current week index and a starting quantity of 0; an OK result only triggers a
        // redraw.
        Intent intent = new Intent(context, Additem.class);
        intent.putExtra("ft", ft);
        intent.putExtra("Quant to add", 0);
        startActivityForResult(intent, ADD_ITEM);
      }
    });
  }

  /**
   * Adds one item, "Help" with id 0, which onOptionsItemSelected handles.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    menu.add(0, 0, 0, "Help");
    return true;
  }

  /**
   * Copies the standing order into this week. If week 1 does not exist, every standing-order item
   * is cloned into it. Otherwise only standing-order items with change == -1 whose itemno is not
   * already in week 1 are appended. The customer is then stored and This Week is shown.
   */
  @Override
  public synchronized boolean onContextItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (app().Weekf[0].customer.week[1] == null) {
      app().Weekf[0].customer.week[1] = new t_week_data(app().Weekf[0]);
      for (int n = 0; n <  app().Weekf[0].customer.week[0].getN_items() ; n++) {
        if (app().Weekf[0].customer.week[1].items[n] == null) {
          app().Weekf[0].customer.week[1].items[n] = new t_items(app().Weekf[0]);
        }
        app().Weekf[0].customer.week[1].items[n] = app().Weekf[0].customer.week[0].items[n].clone(0);
      }   
    }
    else {
      boolean present;
      for (int n = 0; n <  app().Weekf[0].customer.week[0].getN_items() ; n++) {
        if (app().Weekf[0].customer.week[0].items[n].change == -1) {
          present = false;
          int k = 0;
          // A linear scan over week 1; once one match is found, present stays true.
          while (k <  app().Weekf[0].customer.week[1].getN_items() ) {
            if (app().Weekf[0].customer.week[1].items[k].itemno == app().Weekf[0].customer.week[0].items[n].itemno) {
              present = true;
            }
            k++;
          }
          if (!present) {
            // Item not present so insert within arraylist 
            int nn = app().Weekf[0].customer.incN_items(1);

            // incN_items(1) returns the new count, so the new row is nn - 1. Example: with 4
            // items, nn is 5 and the clone goes into row 4.
            if (app().Weekf[0].customer.week[1].items[nn - 1] == null) {
              app().Weekf[0].customer.week[1].items[nn - 1] = new t_items(app().Weekf[0]);
            }
            app().Weekf[0].customer.week[1].items[nn - 1] = app().Weekf[0].customer.week[0].items[n].clone(0);
          }
        }
      }
    }
    // move all items from (change = -1)
    app().Weekf[0].replace_customer();
    ft = 1;
    redraw();
    weekSpinner.setAdapter(adapter1);
    weekSpinner.setSelection(ft);
    // The value returned is the result of the superclass options handler.
    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    super.onOptionsItemSelected(item);
    switch (item.getItemId()) {
      case 0: // Help
      {
        // Opens the bundled help page in HelloWebView, with printing off.
        Intent myIntent = new Intent(this, HelloWebView.class);
        myIntent.putExtra("URL", "file:///android_asset/Milk_WeekView_Help.html");
        myIntent.putExtra("Print", false);
        startActivity(myIntent);
        break;
      }
    }

    return true;
  }

  @Override
  public boolean isFinishing() {
    // Each call sets RESULT_OK and always reports true.
    setResult(Activity.RESULT_OK);
    return true;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back and D-pad left both finish with RESULT_OK. The method always returns false, after the
    // superclass has seen the key.
    super.onKeyDown(keyCode, event);

    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
      case KeyEvent.KEYCODE_DPAD_LEFT: {
        setResult(Activity.RESULT_OK);
        this.finish();
        break;
      }
      default: {
      }
    }
    return false;
  }

  /**
   * Handles the result of every editor started from this screen.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent result) {
    // While the standing order is shown, any returning request marks it changed, whatever the
    // result code.
    if (ft == 0) {
      app().Weekf[0].customer.d_flags.setStandingOrderChanged();
    }
    switch (requestCode) {
      case CHANGE_QUANTITY: {
        if (resultCode == Activity.RESULT_OK) {
          redraw();
        }
        break;
      }
      case CANCEL_DAY: {
        if (resultCode == Activity.RESULT_OK) { // Additem YesNo
          // Clears the whole zero-based day column savepos in the shown week.
          app().Weekf[0].customer.week[ft].cancel_day(ft, savepos);
          if (app().from_delivery_list) {
            // Starts at the entry after lasttouched and refreshes the delivery lines for today
            // until the customer number changes or the list ends. Today's day number is made
            // 0-based with - 1.
            int position = GlobalData.lasttouched + 1;  // Place in display list
            // For each order line, line[0] is rebuilt from week 1's delivery_line for today and
            // line[1] from delivery_line_colour. Example: a day value of 3 uses index 2.
            while (position < app().m_orders.size() && app().m_orders.get(position).Custno == app().custno) { // same customer
              Order o2 = app().m_orders.get(position);
              o2.line[0] = app().Weekf[0].customer.week[1].items[o2.itemno].delivery_line((int)(app().GetYwd_date().day) - 1, app().Weekf[0].stock);
              o2.line[1] = app().delivery_line_colour(o2.itemno, (int)(app().GetYwd_date().day) - 1);
              app().m_orders.set(position, o2);
              position++;  // Place in display list
            }
          }
          redraw();
        }
        break;
      }

      case CHANGE_REAL_QUANTITY: {
        if (resultCode == Activity.RESULT_OK) {
          // The returned value is stored with putReal and also as the item's price, and cash_day
          // is marked changed.
          app().Weekf[0].customer.week[ft].items[Row].putReal(GlobalData.dialog_Value);
          app().Weekf[0].customer.week[ft].items[Row].price = GlobalData.dialog_Value;
          app().Weekf[0].customer.week[ft].items[Row].setchanged(app().Weekf[0].customer.week[ft].items[Row].cash_day);
          // If the main delivery is open then post the onward change to the delivery.
          if (app().from_delivery_list && ft == 1) {
              // Used only for This Week. Unlike the cancel case, the scan starts at lasttouched
              // itself and updates only the lines whose itemno equals Row, using the tapped column
              // Col - 1.
              int position = GlobalData.lasttouched;  // Place in display list No
              while (position < app().m_orders.size() && app().m_orders.get(position).Custno == app().custno) { // same customer
                if (app().m_orders.get(position).itemno == Row) {
                  Order o2 = app().m_orders.get(position);
                  o2.line[0] = app().Weekf[0].customer.week[1].items[o2.itemno].delivery_line(Col - 1, app().Weekf[0].stock);
                  o2.line[1] = app().delivery_line_colour(o2.itemno, Col - 1);
                  app().m_orders.set(position, o2);
                }  
                position++;  // Place in display list
            }
            
          }
          redraw();
        }
        break;
      }
      case ADD_ITEM: {
        if (resultCode == Activity.RESULT_OK) {
          redraw();
        }
        break;
      }
      case MODIFY_ITEM: {
        if (resultCode == Activity.RESULT_OK) {
          redraw();
        }
        break;
      }
      // No action for this request code.
      case MAKE_PAYMENT: {
        break;
      }
    }
  }

  /**
   * One adapter with three layouts picked by swit: 1 is the eight header cells, 2 is one item-name
   * cell per item, and 3 is the full grid of eight cells per item. Each call to getView reads the
   * current data through app().
   */
  private class FunnyLookingAdapter extends BaseAdapter {

    private Context ctxt;
    int swit;

    FunnyLookingAdapter(Context ctxt, int swit) {
      super();
      this.ctxt = ctxt;
      this.swit = swit;
    }

    /**
     * convertView is reused when it is given, so every property that can differ between cells is
     * set again below.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = new TextView(ctxt);
      }
      TextView label = (TextView)convertView;
      label.setTextSize(18);
      label.setPadding(0, 0, 0, 0);
      // 30 dp converted to pixels using DENSITY_DEFAULT (160). Example: at 320 dpi the height is
      // 60 px.
      label.setHeight(GlobalData.densityDpi * 30 / DisplayMetrics.DENSITY_DEFAULT);
      if (swit == 1) {
        t_round c_round = (app().Weekf[0].c_round);
        int firstday = c_round.start_day;
        if (position == 0) {
          label.setText("Item");
        }
        else {
          // Wraps one time past Saturday. Example: with firstday 3, position 7 gives 8, then 1,
          // which is "Mon".
          int day = position + firstday - 2;
          if (day > 6) {
            day = day - 7;
          }
          label.setText(days[day]);
        }
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.BLACK);
        convertView.setBackgroundColor(context.getResources().getColor(R.color.cornflowerbluebg));
      }
      else if (swit == 2) {
        // The cycle item shows "Cycl", an item with no stock entry shows "BAD!", and any other
        // item shows its stock mnemonic.
        if (app().Weekf[0].customer.week[ft].items[position].itemno == constants.cycle_item()) {
          label.setText("Cycl");
        }
        else if (app().Weekf[0].stock[app().Weekf[0].customer.week[ft].items[position].itemno - 1] == null) {
          label.setText("BAD!");
        }
        else {
          label.setText(app().Weekf[0].stock[app().Weekf[0].customer.week[ft].items[position].itemno - 1].mnem);
        }
        label.setGravity(Gravity.RIGHT);
        label.setPadding(0, 0, 5, 0);
        label.setTextColor(Color.BLACK);
      }
      else if (swit == 3) {
        // Local Row and Col hide the fields and come from the same position / 8 and % 8 split.
        int Row = position / 8;
        int Col = position % 8;
        if (Col > 0) {  
          // A negative itemno hides the cell with GONE.
          if (app().Weekf[0].customer.week[ft].items[Row].itemno < 0) {
            // to make sure there is no empty cell on screen
            convertView.setVisibility(View.GONE);
          } 
          else {
            label.setText(app().Weekf[0].customer.week[ft].items[Row].display(Col - 1));  
            label.setGravity(Gravity.CENTER);
            label.setPadding(0, 0, 0, 0);
            label.setTextColor(Color.BLACK);
            if (app().Weekf[0].customer.week[0] == null) {
              app().Weekf[0].customer.week[0] = new t_week_data(app().Weekf[0]);
            }            
            // The base colour follows the week: light cornflower blue for this week, white for the
            // standing order and yellow for cancel slots.
            if (ft == 1) {
              convertView.setBackgroundColor(context.getResources().getColor(R.color.cornflowerbluebg));
            }
            else if (ft == 0) {
              convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
            else if(ft > 1){
              convertView.setBackgroundColor(context.getResources().getColor(R.color.yellow));
            }  
            // Green for a day marked changed. Otherwise pink where the quantity differs from the
            // standing order's row at the same position (matched by row, not itemno), or where the
            // row is past the end of the standing order.
            if (app().Weekf[0].customer.week[ft].items[Row].changed(Col - 1)) {
              convertView.setBackgroundColor(context.getResources().getColor(R.color.green));
            }
            else if (Row < app().Weekf[0].customer.week[0].getN_items() && app().Weekf[0].customer.week[0].items[Row].quant[Col - 1] !=
                app().Weekf[0].customer.week[ft].items[Row].quant[Col - 1]) {
              convertView.setBackgroundColor(context.getResources().getColor(R.color.pink));
            }
            else if (Row >= app().Weekf[0].customer.week[0].getN_items()) {
              convertView.setBackgroundColor(context.getResources().getColor(R.color.pink));
            }
          }
        }  
        else {
          if (app().Weekf[0].customer.week[ft].items[Row].itemno < 0) {
            // to make sure there is no empty cell on screen
            convertView.setVisibility(View.GONE);
          }  
          else {
            if (app().Weekf[0].customer.week[ft].items[Row].itemno == constants.cycle_item()) {
              label.setText("Cycl");
            } 
            else if (app().Weekf[0].stock[app().Weekf[0].customer.week[ft].items[Row].itemno - 1] == null) {
              label.setText("BAD!");
            } 
            else {
              label.setText(app().Weekf[0].stock[app().Weekf[0].customer.week[ft].items[Row].itemno - 1].mnem);
            }
            label.setGravity(Gravity.RIGHT);
            label.setPadding(0, 0, 2, 0);
            label.setTextColor(Color.BLACK);
  
          }  
          // The item-name column always has the darker cornflower blue, including hidden cells.
          convertView.setBackgroundColor(context.getResources().getColor(R.color.cornflowerblue));
        }
      }  
      return (convertView);
    }

    /**
     * Reloads the customer if its number has changed and creates week[ft] if it is missing, so
     * getView can index it. Returns 8 for the header, n for the names and n × 8 for the grid.
     * Example: 5 items give 40 grid cells.
     */
    @Override
    public int getCount() {
      int quan = 0;
      if (app().Weekf[0].savecustno != app().custno) {
        app().Weekf[0].customer = new t_customer(app().Weekf[0]);
        app().Weekf[0].Read_Data(app().custno);
      }
      if (app().Weekf[0].customer.week[ft] == null) {
        app().Weekf[0].customer.week[ft] = new t_week_data(app().Weekf[0]);
      }            
      if (swit == 1) {
        quan = 8;
      }
      else if (swit == 2) {
        quan = app().Weekf[0].customer.week[ft].getN_items();
      }
      else if (swit == 3) {
        quan = app().Weekf[0].customer.week[ft].getN_items() * 8;
      }
      return quan;
    }

    @Override
    public Object getItem(int arg0) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    public void contentChanged() {
      notifyDataSetChanged();
    }
  }
  
  /**
   * Looks only at the first two characters, so the line must have at least two; substring throws
   * on anything shorter.
   */
  public String check_can(String line) {
    if (line.substring(0, 2).equals("NO")) {
      return "Reserved for Cancel";
    }
    else {
      return line;
    }
  }

  /**
   * Sets the title to the customer's name and attaches a new mode-3 adapter, so counts and cells
   * are read again from the current data. The activity is set as the grid's selection listener.
   */
  public void redraw() {
    setTitle(" " + app().Weekf[0].customer.getnicename());
    selection.invalidate();
    itemGrid.setAdapter(new FunnyLookingAdapter(context, 3));
    itemGrid.setFocusable(true);
    itemGrid.setFocusableInTouchMode(true);
    itemGrid.setClickable(true);
    itemGrid.setOnItemSelectedListener(this);
    itemGrid.invalidate();
    itemGrid.forceLayout();
  }
  
  /////////////////////////////////////////////////////////////////////
  //
  // Sets up the cancel data in the cancel_days array.
  //
  // A return value of true implies an overlap of cancels
  public static boolean get_rel_cancel_day_numbers() {
    // Fills cancel_days[slot - 1] with a start and end day counted from day 1 of week filewk,
    // which is day 1. An alternate-week slot covers altwkno × 7 + 1 to altwkno × 7 + 7; example:
    // altwkno 1 gives 8 to 14. Any other set slot converts its two stored dates.
    int n,n1;
    for (n = 0; n < 3; ++n) {
      for (n1 = 1; n1 < 2; n1++) {
        app().cancel_days[n][n1] = 0;
      }
    }
    // The day number of day 1 of the file week; subtracting it and adding 1 makes that day 1.
    long w1 = Calendar_utils.day_number_by_week(1, app().filewk, app().fileyr + 2000);

    for (n = 1; n < 4; n++) {
      if (app().Weekf[0].customer.c_cancel_Data[n] != null) {
        if (app().Weekf[0].customer.c_cancel_Data[n].altwkno != 0) {
          app().cancel_days[n - 1][0] = (app().Weekf[0].customer.c_cancel_Data[n].altwkno) * 7 + 1;
          app().cancel_days[n - 1][1] = app().Weekf[0].customer.c_cancel_Data[n].altwkno * 7 + 7;
        }
        else if (app().Weekf[0].customer.c_cancel_Data[n].cancel_set) {
          for (n1 = 0; n1 < 2; n1++) {
            int dn = (int)Calendar_utils.day_number_by_week(app().Weekf[0].customer.c_cancel_Data[n].date[n1].day, 
                           app().Weekf[0].customer.c_cancel_Data[n].date[n1].week, 
                           app().Weekf[0].customer.c_cancel_Data[n].date[n1].year + 2000);
            app().cancel_days[n - 1][n1] = (int)(dn - w1 + 1);
          }
          // The end is pushed out one day while overlaps are checked, so the order-on-return day
          // counts as taken; the step after the check undoes this.
          if (app().Weekf[0].customer.n_order_on_return[n - 1] != 0) {
            app().cancel_days[n - 1][1]++;
          }
          // utfn == 1 sets an end of 150000, far past any week range used here.
          if (app().Weekf[0].customer.c_cancel_Data[n].utfn == 1) {
            app().cancel_days[n - 1][1] = 150000;
          }
        }
      }
    }
    // Check that there are no cancels double cancelling days
    boolean cancel_overlap = false;
    for (n = 1; n < 4; n++) {
      if (app().Weekf[0].customer.c_cancel_Data[n] != null && app().Weekf[0].customer.c_cancel_Data[n].cancel_set) {
        for (n1 = 1; n1 < 4; n1++) {
          if (n1 != n && app().Weekf[0].customer.c_cancel_Data[n1] != null && app().Weekf[0].customer.c_cancel_Data[n1].cancel_set) {
            // Two closed ranges overlap unless one starts after the other ends. Example: 3 to 5
            // and 5 to 8 overlap; 3 to 5 and 6 to 8 do not, but they do once the first is extended
            // to 6 for a return.
            if (!(app().cancel_days[n - 1][0] > app().cancel_days[n1 - 1][1] ||
                app().cancel_days[n1 - 1][0] > app().cancel_days[n - 1][1])) {
              cancel_overlap = true;
            }
          }
        }
      }
    }
    // Correction for returns
    for (n = 1; n < 4; n++) {
      // Removes the extra day added before the overlap check, so cancel_days holds the real end
      // day.
      if (app().Weekf[0].customer.c_cancel_Data[n] != null && app().Weekf[0].customer.c_cancel_Data[n].cancel_set) {
        if (app().Weekf[0].customer.n_order_on_return[n - 1] != 0) {
          app().cancel_days[n - 1][1]--;
        }
      }
    }
    return cancel_overlap;
  }   
  /////////////////////////////////////////////////////////////////////
  //
  // Go through the order on return list and set the order items appropriately

  public static void apply_order_on_return(int cancel_no, int day) {
    Log.d("Apply Oor ", "Got here 1");
    // day is the last cancelled day; the order goes on the day after it. Only day indexes 0 to 5
    // are handled, and nothing happens when the cancel has no order-on-return entries.
    if (day >= 0 && day < 6 && app().Weekf[0].customer.n_order_on_return[cancel_no] != 0) {
      // Delete everything scheduled on the day after
      app().Weekf[0].customer.week[1].cancel_day(1, day + 1);
      // Each entry sets quant[day + 1] on every week-1 row with the same itemno. If no row matches
      // and qty is not zero, a new row is appended. The bound day < 6 keeps day + 1 within the
      // seven day indexes.
      for (int o = 0; o < app().Weekf[0].customer.n_order_on_return[cancel_no]; o++) {
        boolean done = false;
        int itemidx;
        for (itemidx = 0; itemidx < app().Weekf[0].customer.week[1].getN_items(); itemidx++) {
          if (app().Weekf[0].customer.week[1].items[itemidx].itemno == app().Weekf[0].customer.c_order_on_return[cancel_no][o].item) {
            app().Weekf[0].customer.week[1].items[itemidx].quant[day + 1] = app().Weekf[0].customer.c_order_on_return[cancel_no][o].qty;
            done = true;
          }
        }

        if (!done && app().Weekf[0].customer.c_order_on_return[cancel_no][o].qty != 0) {

          // The new row sits at the last index of the enlarged count and is marked valid.
          app().Weekf[0].customer.incN_items(1);
          itemidx = app().Weekf[0].customer.week[1].getN_items() - 1;
          if (app().Weekf[0].customer.week[1].items[itemidx] == null) {
            app().Weekf[0].customer.week[1].items[itemidx] = new t_items(app().Weekf[0]);
          }             
          app().Weekf[0].customer.week[1].items[itemidx].itemno = app().Weekf[0].customer.c_order_on_return[cancel_no][o].item;
          app().Weekf[0].customer.week[1].items[itemidx].quant[day + 1] = app().Weekf[0].customer.c_order_on_return[cancel_no][o].qty;
          app().Weekf[0].customer.week[1].items[itemidx].valid_item = true;
        }
      }
    }
  }

  // Simplifying the picture so that for this week, get rid of period cancels, but add back in order on return 
  // items.
  public static void apply_order_on_return2(int cancel_no, int day) {
    // Same as apply_order_on_return, except that week 1 is cleared with cancel_day2 starting at
    // day itself, not day + 1. Quantities are still written to day + 1.
    if (day >= 0 && day < 6 && app().Weekf[0].customer.n_order_on_return[cancel_no] != 0) {
      // Delete everything scheduled from that day
      app().Weekf[0].customer.week[1].cancel_day2(1, day);
      // Matching and appending work as in apply_order_on_return.
      for (int o = 0; o < app().Weekf[0].customer.n_order_on_return[cancel_no]; o++) {
        boolean done = false;
        int itemidx;
        for (itemidx = 0; itemidx < app().Weekf[0].customer.week[1].getN_items(); itemidx++) {
          if (app().Weekf[0].customer.week[1].items[itemidx].itemno == app().Weekf[0].customer.c_order_on_return[cancel_no][o].item) {
            app().Weekf[0].customer.week[1].items[itemidx].quant[day + 1] = app().Weekf[0].customer.c_order_on_return[cancel_no][o].qty;
            done = true;
          }
        }

        if (!done && app().Weekf[0].customer.c_order_on_return[cancel_no][o].qty != 0) {

          app().Weekf[0].customer.incN_items(1);
          itemidx = app().Weekf[0].customer.week[1].getN_items() - 1;
          if (app().Weekf[0].customer.week[1].items[itemidx] == null) {
            app().Weekf[0].customer.week[1].items[itemidx] = new t_items(app().Weekf[0]);
          }   
          app().Weekf[0].customer.week[1].items[itemidx].itemno = app().Weekf[0].customer.c_order_on_return[cancel_no][o].item;
          app().Weekf[0].customer.week[1].items[itemidx].quant[day + 1] = app().Weekf[0].customer.c_order_on_return[cancel_no][o].qty;
          app().Weekf[0].customer.week[1].items[itemidx].valid_item = true;
        }
      }
    }
  }

  /////////////////////////////////////////////////////////////////////////////
  // The simplest type of cancellation - delete the line of periods where
  // there is no action to take on substitution week.
  public static void apply_simple_cancel(int incr) {
    // incr is a week offset. Subtracting wd × 7 moves each slot's range into this week's days 1 to
    // 7, and it is then clamped. Examples: 10 to 12 with wd 1 gives 3 to 5; 5 to 20 with wd 0
    // gives 5 to 7. Only slots with altwkno 0 are handled, on week[ft].
    int wd = incr;
    Log.d("Apply Cancel ", "Got here 1");
    get_rel_cancel_day_numbers();
    Log.d("Apply Cancel ", "Got here 2");
    int c1;
    int c2;
    for (int n = 1; n < 4; n++) {
      if (app().Weekf[0].customer.c_cancel_Data[n] != null && app().Weekf[0].customer.c_cancel_Data[n].cancel_set &&
          app().Weekf[0].customer.c_cancel_Data[n].altwkno == 0) {
        // normal cancel - one day
        c1 = app().cancel_days[n - 1][0] - wd * 7;
        // When c1 > c2 the range falls outside this week and no day is cleared. Order-on-return is
        // still called with c2 - 1, and the helper ignores day values below 0.
        c2 = app().cancel_days[n - 1][1] - wd * 7;
        if (c1 < 1) {
          c1 = 1;
        }
        if (c2 > 7) {
          c2 = 7;
        }
        if (c1 <= c2) {
          for (int n1 = c1; n1 <= c2; n1++) {
            // cancel_day takes a zero-based day, hence n1 - 1.
            app().Weekf[0].customer.week[ft].cancel_day(ft, n1 - 1);
          }
        }
        // Come back at the end of the cancel
        apply_order_on_return(n - 1, c2 - 1);
      }
    }
  }

  /////////////////////////////////////////////////////////////////////////////
  // The simplest type of cancellation - delete the line of periods where
  // there is no action to take on substitution week.
  // This is to allow standing order to go through for the delivery week
  public static void apply_simple_cancel2(int incr) {
    // Like apply_simple_cancel, but it also covers alternate-week slots. It writes
    // constants.cancelled() into each item's quantity instead of calling cancel_day.
    int wd = incr;
    get_rel_cancel_day_numbers();
    for (int n = 1; n < 4; n++) {
      if (app().Weekf[0].customer.c_cancel_Data[n] != null && app().Weekf[0].customer.c_cancel_Data[n].cancel_set) {
        // normal cancel - one day
        int c1 = app().cancel_days[n - 1][0] - wd * 7;
        int c2 = app().cancel_days[n - 1][1] - wd * 7;
        if (c1 < 1) {
          c1 = 1;
        }
        if (c2 > 7) {
          c2 = 7;
        }
        if (c1 <= c2) {
          for (int n1 = c1; n1 <= c2; n1++) {
            for (int k = 0; k < app().Weekf[0].customer.week[ft].getN_items(); k++) {
              app().Weekf[0].customer.week[ft].items[k].quant[n1 - 1] = constants.cancelled();
            }
            // For slots with altwkno 1, apply_altorder is called for each cancelled day; n + 1 is
            // that slot's spinner and week index.
            if (app().Weekf[0].customer.c_cancel_Data[n].altwkno == 1) {
              app().Weekf[0].customer.apply_altorder(n + 1, n1 - 1);
            }
          }
        }
        // Come back at the end of the cancel
        apply_order_on_return2(n - 1, c2 - 1);
      }
    }
  }

  /**
   * Selecting a grid cell does nothing here; clicks do the work.
   */
  @Override
  public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
  
  }

  /**
   * Clears the item text when the grid loses its selection.
   */
  @Override
  public void onNothingSelected(AdapterView<?> parent) {
    selection.setText("");
  }
}
