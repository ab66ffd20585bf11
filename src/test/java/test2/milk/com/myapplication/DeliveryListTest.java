/*
 * Drives the delivery list and the screens opened from it through Robolectric. Most tests build a
 * week file of stock and customers, launch the front screen and open DelList1 from it. The fields
 * carry state between the helpers: open sets file and f, deliveries sets d, and shown, row, tap
 * and menu all work on d and app().m_orders, so open must run first. Customer constants are
 * matched against each row's Custno, and itemno -1 picks the customer's own row. Results are
 * checked on screen through shown and on disk through saved, which rereads the week file the app
 * wrote.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Calendar;

import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The delivery list and the screens it starts. */
public class DeliveryListTest extends MilkTest
{
	/**
	 * row() matches these against each order's Custno; the four customers in open()'s week file
	 * are expected to carry them in that order.
	 */
	static final int SMITH = 507, JONES = 508, PATEL = 509, BROWN = 510;
	/**
	 * Weekday index from Monday 0 to Sunday 6, set before each test and used by q and by the
	 * assertions on today's quantity.
	 */
	int today;
	String file;
	front f;
	DelList1 d;

	@Before
	public void today()
	{
		// DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so adding 5 mod 7 maps Monday 2 to 0 and
		// Sunday 1 to 6.
		today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
		// Reset for each test; only listFiltersAndDeliveredTick turns it on, before tapping
		// customer rows to tick them delivered.
		GlobalData.enableDelivered = false;
	}

	/** Seven quantities, v today and o on the other days. */
	String q(int v, int o)
	{
		String s = "";
		// With today 2, q(3, 1) builds 1,1,3,1,1,1,1, with a comma before every value but the
		// first.
		for (int i = 0; i < 7; i++)
			s += (i > 0 ? "," : "") + (i == today ? v : o);
		return s;
	}

	/**
	 * Smith: milk 1, 3 this week today (changed). Jones: milk 2, eggs 1 and potatoes (cash, 2.40)
	 * today. Patel: semi on other days only. Brown: semi, cancelled today this week.
	 */
	DelList1 open() throws IOException
	{
		// Items are numbered from 1 in the order listed, which the codes 1: to 4: refer to.
		// Jones's potatoes price is given at @today+1, a day counted from 1, so it falls on today.
		// Brown's this-week semi holds constants.cancelled() for today.
		return open("item: Milk 1 pint | 0.65 | MLK\nitem: Semi-skimmed pint | 0.70 | SEMI\nitem: Eggs half dozen | 1.20 | EGGS\nitem: Potatoes | 0 | POT | C\n"
				+ "cust: Mrs Smith | 1 High St |  | 2.50 | standing: 1:1,1,1,1,1,1,1 | week: 1:" + q(3, 1) + "\n"
				+ "cust: Mr Jones | 3 Low Rd | 07700900461 | 1.20 | standing: 1:2,2,2,2,2,2,2 3:" + q(1, 0) + " 4:2.40@" + (today + 1) + "\n"
				+ "cust: Ms Patel | 5 Mill Lane | 07700900462 | 0.00 | standing: 2:" + q(0, 1) + "\n"
				+ "cust: Dr Brown | 7 Church Rd | 07700900463 | 3.40 | standing: 2:1,1,1,1,1,1,1 | week: 2:" + q(constants.cancelled(), 1) + "\n");
	}

	/** The week file from the maker for the round's given stock and customers; opens the list. */
	DelList1 open(String round) throws IOException
	{
		// Kept so saved() can reread the same file by name after the app has written it.
		file = weekFile(round);
		// f is the front screen that deliveries() clicks, so it must be set before the list is
		// opened or reopened.
		f = launcher();
		return deliveries();
	}

	DelList1 deliveries()
	{
		click(f, R.id.front_deliveries);
		// Each call starts a new DelList1 and replaces d, so the helpers after it read the fresh
		// list.
		return d = next(f, DelList1.class);
	}

	/** The texts the list's rows show, one a line. */
	String shown()
	{
		ListView lv = d.getListView();
		String s = "";
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
		{
			// Each row's view is built from the adapter rather than taken from the visible
			// children, so rows scrolled off screen are included too.
			View v = lv.getAdapter().getView(i, null, lv);
			for (int id : new int[]{R.id.del01, R.id.del02, R.id.itemline})
			{
				TextView t = v.findViewById(id);
				// Hidden fields are skipped, which is how the tests see filters such as the
				// address toggle take effect.
				if (t.getVisibility() == View.VISIBLE)
					s += t.getText() + "\n";
			}
		}
		return s;
	}

	int row(int cust, int itemno)
	{
		// Returns the first matching index, which the tests use as the list position. Itemno -1
		// picks the customer's own row, which comes just before his item rows.
		for (int i = 0; i < app().m_orders.size(); i++)
			if (app().m_orders.get(i).Custno == cust && app().m_orders.get(i).itemno == itemno)
				return i;
		// A missing row fails the test at once rather than letting it tap a wrong position.
		throw new AssertionError("no row " + cust + "/" + itemno);
	}

	void tap(int cust, int itemno)
	{
		// The click goes through the list's item listener, as a real tap would.
		shadowOf(d.getListView()).performItemClick(row(cust, itemno));
		idle();
	}

	void menu(int id)
	{
		shadowOf(d).clickMenuItem(id);
		idle();
	}


	/**
	 * Sets the text only; the tests press the activity's enter button separately to submit it.
	 */
	void type(Activity a, int id, String s)
	{
		((EditText) a.findViewById(id)).setText(s);
	}

	/** The customer as the saved week file holds it. */
	t_customer saved(int cust)
	{
		// The app's open week file is closed before the file is read back, and Weekf[0] is left
		// pointing at the fresh Weekfile.
		app().Weekf[0].Closefile();
		Weekfile w = new Weekfile();
		app().Weekf[0] = w;
		// The file is read from the Milk folder under mysdcard, then opened from data_folder under
		// the same name.
		w.CopyfiletoMemory(app().mysdcard + "Milk/" + file);
		w.Openfile(app().data_folder + file);
		// A false return fails the test before the customer is used.
		assertTrue(w.Read_Data(cust));
		return w.customer;
	}

	@Test
	public void listFiltersAndDeliveredTick() throws Exception
	{
		open();
		String all = shown();
		// Tab-separated fields put today's quantity before the item name: Smith 3, Jones 2 milk
		// and 1 eggs, and Brown's cancelled semi as Can.
		assertTrue(all, all.matches("(?s).*Mrs Smith.*\t3\t\tMilk 1 pint.*Mr Jones.*\t2\t\tMilk 1 pint.*\t1\t\tEggs.*Ms Patel.*Dr Brown.*\tCan\t\tSemi.*"));
		assertTrue(all, all.contains("1 High St"));
		// Menu 1 is expected to hide the addresses, and a second press to bring them back.
		menu(1);
		assertFalse(shown().contains("1 High St"));
		menu(1);
		// Menu 2 hides Ms Patel, who has 0 today, while the cancelled Dr Brown stays.
		menu(2);
		assertFalse(shown().contains("Ms Patel"));
		assertTrue(shown().contains("Dr Brown"));
		// Menu 4 keeps only customers whose week differs from the standing order: Smith's changed
		// quantity and Brown's cancellation.
		menu(4);
		String changed = shown();
		assertTrue(changed, changed.contains("Mrs Smith") && changed.contains("Dr Brown"));
		assertFalse(changed, changed.contains("Mr Jones") || changed.contains("Ms Patel"));
		// Menu 6 is expected to drop cancelled rows, leaving Smith and Jones.
		menu(6);
		String noCan = shown();
		assertTrue(noCan, noCan.contains("Mrs Smith") && noCan.contains("Mr Jones"));
		assertFalse(noCan, noCan.contains("Dr Brown"));
		// Two more presses of menu 2 must restore the full list, with all four customers in order.
		menu(2);
		assertTrue(shown().contains("Dr Brown"));
		menu(2);
		assertTrue(shown().matches("(?s).*Mrs Smith.*Mr Jones.*Ms Patel.*Dr Brown.*"));

		GlobalData.enableDelivered = true;
		// Tapping a customer's own row ticks his rows delivered. Jones's milk row is expected to
		// be ticked, and Smith, tapped twice, ends unticked.
		tap(JONES, -1);
		tap(SMITH, -1);
		assertTrue(app().m_orders.get(row(JONES, 0)).delivered);
		tap(SMITH, -1);
		// the saved flags, read into a table one customer longer, and then removed
		app().Del_Flag = new t_DelFlag(t_DelFlag.cust.length + 1);
		app().Del_Flag.load();
		app().Del_Flag.delete();
		assertFalse(new File(app().data_folder, app().Del_Flag_filename).exists());
		// The reopened list rebuilds its rows after the flag file is gone. Jones is expected to
		// stay delivered with his 2-pint milk row no longer shown, and Smith to stay unticked.
		deliveries();
		assertTrue(app().m_orders.get(row(JONES, -1)).delivered);
		assertFalse(shown().contains("\t2\t\tMilk"));
		assertFalse(app().m_orders.get(row(SMITH, -1)).delivered);
	}

	@Test
	public void changeTodaysQuantity() throws Exception
	{
		open();
		// Item index 0 is Jones's milk, which opens in the number editor at today's quantity 2.
		tap(JONES, 0);
		Value_Input_Activity v = next(d, Value_Input_Activity.class);
		assertEquals("2", ((EditText) v.findViewById(R.id.EditText01)).getText().toString());
		type(v, R.id.EditText01, "two");
		click(v, R.id.val_enter);
		// Text that is not a number must be refused, leaving the editor open for another try.
		assertFalse(v.isFinishing());
		type(v, R.id.EditText01, "5");
		click(v, R.id.val_enter);
		back(d, v);
		// Item 1 is his eggs, set to 3 the same way.
		tap(JONES, 1);
		v = next(d, Value_Input_Activity.class);
		type(v, R.id.EditText01, "3");
		click(v, R.id.val_enter);
		back(d, v);
		String s = shown();
		assertTrue(s, s.contains("\t5\t\tMilk 1 pint") && s.contains("\t3\t\tEggs"));
		// week[1] is this week's order as written to disk; both edits land in today's column.
		t_customer c = saved(JONES);
		assertEquals(5, c.week[1].items[0].quant[today]);
		assertEquals(3, c.week[1].items[1].quant[today]);
	}

	@Test
	public void cashValueOpensWithItsPrice() throws Exception
	{
		open();
		// A cash item shows a price in place of a quantity.
		assertTrue(shown().contains("\t2.40\t\tPotatoes\n"));
		tap(JONES, 2);
		Real_Input r = next(d, Real_Input.class);
		assertEquals("Potatoes", String.valueOf(r.getTitle()));
		assertEquals("2.40", ((EditText) r.findViewById(R.id.EditText02)).getText().toString());
		// An empty entry is expected to leave the price at 2.40. Setting 2.65 below raises the
		// total by exactly 0.25, from 13.90 to 14.15.
		type(r, R.id.EditText02, "");
		click(r, R.id.real_enter);
		back(d, r);
		assertTrue(shown().contains("Total 13.90"));
		tap(JONES, 2);
		r = next(d, Real_Input.class);
		type(r, R.id.EditText02, "2.65");
		click(r, R.id.real_enter);
		back(d, r);
		String s = shown();
		assertTrue(s, s.contains("\t2.65\t\tPotatoes\n") && s.contains("Total 14.15"));
		assertEquals(2.65, saved(JONES).week[1].items[2].price, 0.001);
	}

	/** On a phone that writes decimals with a comma, the price shown is taken as it stands. */
	@Test
	@Config(qualifiers = "de")
	public void cashValueAsShownUnderACommaLocale() throws Exception
	{
		open();
		tap(JONES, 2);
		Real_Input r = next(d, Real_Input.class);
		// Nothing is typed, so the editor's own rendering of 2.40 is what gets submitted, and it
		// must read back as 2.40.
		click(r, R.id.real_enter);
		back(d, r);
		assertEquals(2.40, saved(JONES).week[1].items[2].price, 0.001);
	}

	@Test
	public void checkRecordFromCustomerMenu() throws Exception
	{
		open();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures anything the check screen prints, so that output can be searched for BAD as
		// well; autoflush keeps the buffer current.
		System.setOut(new PrintStream(printed, true));
		int[] custs = {SMITH, JONES, BROWN};
		String[] names = {"Mrs Smith", "Mr Jones", "Dr Brown"};
		try
		{
			for (int i = 0; i < custs.length; i++)
			{
				tap(custs[i], -1);
				// A real ContextMenuBuilder is filled from the list, so the test can check item
				// 19's title as the menu builds it, not only how the item is handled.
				ContextMenuBuilder m = new ContextMenuBuilder(d);
				d.getListView().createContextMenu(m);
				d.onContextItemSelected(m.findItem(19));
				assertEquals("Check Record", m.findItem(19).getTitle().toString());
				CheckCustomerIntergrity c = next(d, CheckCustomerIntergrity.class);
				String s = ((TextView) c.findViewById(R.id.textView1)).getText().toString();
				// The record text is expected to hold the customer's name after 1 and two spaces.
				assertTrue(s, s.contains("1  " + names[i]));
				assertFalse(s, s.contains("BAD"));
			}
		}
		finally
		{
			// Restored in finally, so a failing assertion does not leave later tests printing into
			// the buffer.
			System.setOut(out);
		}
		assertFalse(printed.toString(), printed.toString().contains("BAD"));
	}

	<T extends Activity> T fromCustomerMenu(int cust, int id, Class<T> cls)
	{
		// Tapping the customer's own row first makes him the customer the menu acts on. The menu
		// item is then fired directly, without building the menu.
		tap(cust, -1);
		d.onContextItemSelected(new RoboMenuItem(id));
		return next(d, cls);
	}

	String cell(GridView g, int pos)
	{
		// Grid cells are plain TextViews, so the adapter's view for a position gives its text.
		return ((TextView) g.getAdapter().getView(pos, null, g)).getText().toString();
	}

	@Test
	public void editWeekAndChangeItem() throws Exception
	{
		open();
		WeekView w = fromCustomerMenu(JONES, 4, WeekView.class);
		GridView g = w.findViewById(R.id.grid2);
		// Tomorrow's weekday index, which wraps Sunday 6 round to Monday 0.
		int day = (today + 1) % 7;
		// Grid rows are 8 cells wide and the first cell of each names the item, so day d of the
		// first item is at position d + 1. With today 6, tomorrow 0 is position 1.
		g.performItemClick(null, day + 1, 0);
		Value_Input_Activity v = next(w, Value_Input_Activity.class);
		type(v, R.id.EditText01, "4");
		click(v, R.id.val_enter);
		back(w, v);
		assertEquals("4", cell(g, day + 1));
		// Position 8 is the first cell of the second row, Jones's eggs, which a long press opens
		// for change.
		g.getOnItemLongClickListener().onItemLongClick(g, null, 8, 8);
		Change_Item c = next(w, Change_Item.class);
		assertEquals("Eggs half dozen", ((TextView) c.findViewById(R.id.changeitem_type)).getText().toString());
		click(c, R.id.changeitem_chg);
		Additem a = next(c, Additem.class);
		pick(a, 1, false);
		// After pick with false, Additem must still be open; the second call, with true, finishes
		// it.
		assertFalse(a.isFinishing());
		pick(a, 1, true);
		back(c, a);
		back(w, c);
		// Tapping the second row's cell shows the replacement item with quantity 2 and its price.
		g.performItemClick(null, 8 + day + 1, 0);
		assertEquals("2 Semi-skimmed pint    0.700", ((TextView) w.findViewById(R.id.selection)).getText().toString());
		// The back key goes through onKeyDown, so WeekView takes its own leaving path, which
		// writes the week file checked below.
		w.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		back(d, w);
		t_customer s = saved(JONES);
		// This week's first item is now 4 for tomorrow, and the old eggs line carries item 2,
		// semi-skimmed.
		assertEquals(4, s.week[1].items[0].quant[day]);
		assertEquals(2, s.week[1].items[1].itemno);
	}

	/** Up on the first customer and Down on the last leave WeekView where it is. */
	@Test
	public void weekViewUpAndDownStopAtTheEnds() throws Exception
	{
		open();
		WeekView w = fromCustomerMenu(SMITH, 4, WeekView.class);
		// Up on the first customer must keep Smith selected and his row as the last one touched.
		click(w, R.id.up);
		assertEquals(SMITH, app().custno);
		assertEquals(row(SMITH, -1), app().lasttouched);
		// Three Downs move from Smith to Brown; the fourth, at the end of the list, must leave
		// Brown selected.
		for (int i = 0; i < 3; i++)
			click(w, R.id.Down);
		comesBack(w.findViewById(R.id.Down)::performClick);
		assertEquals(BROWN, app().custno);
		assertEquals(row(BROWN, -1), app().lasttouched);
	}

	/** A day cancelled from WeekView's header for the list's last customer. */
	@Test
	public void weekViewCancelsADayForTheLastCustomer() throws Exception
	{
		open();
		WeekView w = fromCustomerMenu(BROWN, 4, WeekView.class);
		int day = (today + 1) % 7;
		((GridView) w.findViewById(R.id.title2)).performItemClick(null, day + 1, 0);
		answer(w, R.id.additem_yes);
		// The cell shows Can, and the saved this-week quantity becomes constants.cancelled().
		assertEquals("Can", cell(w.findViewById(R.id.grid2), day + 1));
		w.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		back(d, w);
		assertEquals(constants.cancelled(), saved(BROWN).week[1].items[0].quant[day]);
	}

	/** Cancel 3 first, then Cancel 1 and Cancel 2: each alternative order gets a week of its own. */
	@Test
	public void alternativeWeeksGetTheirOwnNumbers() throws Exception
	{
		open();
		WeekView w = fromCustomerMenu(SMITH, 4, WeekView.class);
		Spinner weeks = w.findViewById(R.id.Spinner01);
		// Positions 4, 2 and 3 are Cancel 3, Cancel 1 and Cancel 2. Weeks are numbered in the
		// order first used, so Cancel 3 gets 1, Cancel 1 gets 2 and Cancel 2 gets 3.
		for (int pos : new int[]{4, 2, 3})
		{
			weeks.setSelection(pos);
			idle();
		}
		w.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		back(d, w);
		t_customer s = saved(SMITH);
		// Index i of c_cancel_Data is Cancel i, so the expected string reads Cancel 1, 2 and 3 in
		// turn.
		assertEquals("2 3 1", s.c_cancel_Data[1].altwkno + " " + s.c_cancel_Data[2].altwkno + " " + s.c_cancel_Data[3].altwkno);
	}

	/**
	 * Mr Lee, the list's only and so last customer, has potatoes (cash, on day 1) as his standing
	 * order's third item and this week's second: their price is entered from both weeks.
	 */
	@Test
	public void cashValuesFromStandingOrderAndThisWeek() throws Exception
	{
		open("item: Milk 1 pint | 0.65 | MLK\nitem: Eggs half dozen | 1.20 | EGGS\nitem: Potatoes | 0 | POT | C\n"
				+ "cust: Mr Lee | 2 Low Rd |  | 0.00 | standing: 1:1,1,1,1,1,1,1 2:1,1,1,1,1,1,1 3:2.40@1 | week: 1:1,1,1,1,1,1,1 3:2.40@1\n");
		// The only customer's number is taken from the first row, since no constant names him.
		int lee = app().m_orders.get(0).Custno;
		WeekView w = fromCustomerMenu(lee, 4, WeekView.class);
		GridView g = w.findViewById(R.id.grid2);
		Spinner weeks = w.findViewById(R.id.Spinner01);
		String[] price = {"2.65", "2.80"};
		for (int ft = 0; ft < 2; ft++)
		{
			// Spinner position 0 shows the standing order and position 1 shows this week.
			weeks.setSelection(ft);
			idle();
			// Potatoes are the standing order's third row and this week's second, so (2 - ft) * 8
			// + 1 gives 17 for ft 0 and 9 for ft 1. Each is the day-0 cell of that row.
			g.performItemClick(null, (2 - ft) * 8 + 1, 0);
			Real_Input v = next(w, Real_Input.class);
			type(v, R.id.EditText02, price[ft]);
			click(v, R.id.real_enter);
			back(w, v);
			assertEquals(price[ft], cell(g, (2 - ft) * 8 + 1));
		}
		w.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		back(d, w);
		t_customer s = saved(lee);
		// Standing items[2] and week items[1] are the potatoes in each week; changed(0) marks the
		// standing price as changed on day 0.
		assertEquals(2.65, s.week[0].items[2].price, 0.001);
		assertTrue(s.week[0].items[2].changed(0));
		assertEquals(2.80, s.week[1].items[1].price, 0.001);
	}

	@Test
	public void addItemForToday() throws Exception
	{
		open();
		Additem a = fromCustomerMenu(PATEL, 5, Additem.class);
		// Position 2 of the stock list is eggs, which the confirmation offers at its price of
		// 1.20.
		shadowOf((ListView) a.findViewById(R.id.list2)).performItemClick(2);
		Additem_YesNo y = next(a, Additem_YesNo.class);
		assertEquals("Price = 1.200", ((TextView) y.findViewById(R.id.Lin1)).getText().toString());
		click(y, R.id.additem_yes);
		back(a, y);
		back(d, a);
		// Patel's new eggs row comes after his own row and before Brown's.
		assertTrue(shown().matches("(?s).*Ms Patel.*\t1\t\tEggs half dozen.*Dr Brown.*"));
		a = fromCustomerMenu(PATEL, 5, Additem.class);
		// Picking semi-skimmed, which Patel already has, is expected to end with RESULT_FIRST_USER
		// and add nothing. The week keeps two items, with eggs second.
		pick(a, 1, true);
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(a).getResultCode());
		back(d, a);
		t_customer s = saved(PATEL);
		assertEquals(2, s.week[1].getN_items());
		assertEquals(3, s.week[1].items[1].itemno);
		assertEquals(1, s.week[1].items[1].quant[today]);
	}

	@Test
	public void whoGetsAnItem() throws Exception
	{
		open();
		Additem a = fromCustomerMenu(SMITH, 17, Additem.class);
		// Picking milk lists today's takers with their quantities: Smith 3 and Jones 2.
		pick(a, 0, true);
		Cust_Who_Get c = next(a, Cust_Who_Get.class);
		String s = ((TextView) c.findViewById(R.id.textView1)).getText().toString();
		assertEquals("Mrs Smith\r\n      3  Milk 1 pint\r\nMr Jones\r\n      2  Milk 1 pint\r\n", s);
		a = fromCustomerMenu(SMITH, 17, Additem.class);
		// Nobody takes semi today, since Patel has 0 and Brown is cancelled, so a toast replaces
		// the listing.
		pick(a, 1, true);
		next(a, Cust_Who_Get.class);
		assertEquals("No Items to List", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchScrollsToTheCustomer() throws Exception
	{
		open();
		// The mixed-case names check that the search ignores case; each must find exactly one
		// customer.
		for (String name : new String[]{"jones", "BROWN"})
		{
			menu(5);
			Search s = next(d, Search.class);
			// An empty search must find nothing.
			click(s, R.id.search_button1);
			ListView found = s.findViewById(R.id.search_listView);
			assertEquals(0, found.getAdapter().getCount());
			type(s, R.id.search_editTextInput, name);
			click(s, R.id.search_button1);
			assertEquals(1, found.getAdapter().getCount());
			shadowOf(found).performItemClick(0);
			back(d, s);
			// Choosing the match returns to the list with that customer's row as the last one
			// touched.
			assertEquals(row(name.equals("jones") ? JONES : BROWN, -1), app().lasttouched);
		}
	}

	/** PayView's Next on the list's last customer, who has three rows today, stays on that customer. */
	@Test
	public void payNextOnTheLastCustomer() throws Exception
	{
		open("item: Milk 1 pint | 0.65 | MLK\nitem: Semi-skimmed pint | 0.70 | SEMI\nitem: Eggs half dozen | 1.20 | EGGS\n"
				+ "cust: Mrs Smith | 1 High St |  | 2.50 | standing: 1:1,1,1,1,1,1,1\n"
				+ "cust: Mr Jones | 3 Low Rd |  | 1.20 | standing: 1:1,1,1,1,1,1,1 2:1,1,1,1,1,1,1 3:1,1,1,1,1,1,1\n");
		fromCustomerMenu(JONES, 6, PayView.class);
		comesBack(() -> app().getNextPayListCustomer(1));
		assertEquals(JONES, app().custno);
		assertEquals(row(JONES, -1), app().lasttouched);
	}

	/** PayView's Next from a customer with nothing today goes on to the last customer. */
	@Test
	public void payNextReachesTheLastCustomer() throws Exception
	{
		open();
		PayView v = fromCustomerMenu(PATEL, 6, PayView.class);
		// With Patel at 0 today, Next is expected to move on to Brown, the last customer.
		click(v, R.id.pay_next);
		assertEquals(BROWN, app().custno);
		assertEquals(row(BROWN, -1), app().lasttouched);
	}

	/** The rows of a loading list: item and total. */
	String loading(Loading_List l)
	{
		ListView lv = l.findViewById(R.id.Loadlist);
		String s = "";
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
		{
			View v = lv.getAdapter().getView(i, null, lv);
			// list1 holds the item number and name and list3 the total; each row is joined as
			// name=total;.
			s += ((TextView) v.findViewById(R.id.list1)).getText() + "=" + ((TextView) v.findViewById(R.id.list3)).getText() + ";";
		}
		return s;
	}

	@Test
	public void loadingListsSumTodaysQuantities() throws Exception
	{
		open();
		Loading_List l = fromCustomerMenu(JONES, 15, Loading_List.class);
		// The first opening is expected to reset the start day and finish at once with no list;
		// the second opening shows the sums.
		assertTrue(l.isFinishing());
		assertEquals("Resetting Start Day", ShadowToast.getTextOfLatestToast());
		assertNull(((ListView) l.findViewById(R.id.Loadlist)).getAdapter());
		l = fromCustomerMenu(JONES, 15, Loading_List.class);
		// Milk 2 and eggs 1 match Jones's quantities for today, and the cash potatoes are absent.
		// After position 3 is chosen on SelLoadList, the milk total is 5.
		assertEquals("1 Milk 1 pint=2;3 Eggs half dozen=1;", loading(l));
		SelLoadList sel = fromCustomerMenu(SMITH, 16, SelLoadList.class);
		((Spinner) sel.findViewById(R.id.LLspinner2)).setSelection(3);
		click(sel, R.id.LLbutton1);
		l = next(sel, Loading_List.class);
		assertEquals("1 Milk 1 pint=5;3 Eggs half dozen=1;", loading(l));

		app().DeviceId = "phone";
		java.io.InputStream in = printer();
		shadowOf(l).clickMenuItem(2);
		String printed = read(in);
		assertTrue(printed, printed.matches("(?s)\u001b@.*\\r\\n  1 +Milk 1 pint +5\\r\\n  3 +Eggs half dozen +1\\r.*"));
	}

	@Test
	public void whoGetsAnItemSharingItsMnemonicWithTenOthers() throws Exception
	{
		String items = "";
		// Eleven items share the code MLK and Smith takes only the eleventh, so the listing must
		// name Milk 11 and no earlier item with the same code.
		for (int i = 1; i <= 11; i++)
			items += "item: Milk " + i + " | 0.65 | MLK\n";
		open(items + "cust: Mrs Smith | 1 High St |  | 2.50 | standing: 11:" + q(3, 1) + "\n");
		Additem a = fromCustomerMenu(SMITH, 17, Additem.class);
		pick(a, 0, true);
		Cust_Who_Get c = next(a, Cust_Who_Get.class);
		assertEquals("Mrs Smith\r\n      3  Milk 11\r\n", ((TextView) c.findViewById(R.id.textView1)).getText().toString());
	}

	/** Deletes a row of the week WeekView shows (0 standing order, 1 this week) and goes back to the list. */
	void deleteItem(int week, int row)
	{
		WeekView w = fromCustomerMenu(JONES, 4, WeekView.class);
		((Spinner) w.findViewById(R.id.Spinner01)).setSelection(week);
		idle();
		GridView g = w.findViewById(R.id.grid2);
		// 8 * row is the first cell of the given row, the cell a long press opens.
		g.getOnItemLongClickListener().onItemLongClick(g, null, 8 * row, 8 * row);
		Change_Item c = next(w, Change_Item.class);
		click(c, R.id.changeitem_del);
		answer(c, R.id.additem_yes);
		back(w, c);
		w.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		back(d, w);
	}

	@Test
	public void deleteAStandingOrderItemKeepsTodaysRow() throws Exception
	{
		open();
		// Removing milk from the standing order must leave this week's copy, so today's 2-pint row
		// stays.
		deleteItem(0, 0);
		assertTrue(shown(), shown().contains("\t2\t\tMilk 1 pint"));
	}

	@Test
	public void deleteAnItemThenChangeTheNextRow() throws Exception
	{
		open();
		// Removing milk from this week drops its row. The row after it, eggs, must then open with
		// its own quantity 1.
		deleteItem(1, 0);
		String s = shown();
		assertFalse(s, s.contains("\t2\t\tMilk 1 pint"));
		int eggs = row(JONES, -1) + 1;
		assertTrue(app().m_orders.get(eggs).line[0].contains("Eggs"));
		shadowOf(d.getListView()).performItemClick(eggs);
		idle();
		Value_Input_Activity v = next(d, Value_Input_Activity.class);
		assertEquals("1", ((EditText) v.findViewById(R.id.EditText01)).getText().toString());
	}

	@Test
	public void changeFromTodayKeepsTheOtherStandingItem() throws Exception
	{
		open("item: Milk 1 pint | 0.65 | MLK\nitem: Semi-skimmed pint | 0.70 | SEMI\nitem: Eggs half dozen | 1.20 | EGGS\n"
				+ "cust: Mrs Smith | 1 High St |  | 2.50 | standing: 1:1,1,1,1,1,1,1 2:1,1,1,1,1,1,1 | week: 2:1,1,1,1,1,1,1 1:1,1,1,1,1,1,1\n");
		WeekView w = fromCustomerMenu(SMITH, 4, WeekView.class);
		GridView g = w.findViewById(R.id.grid2);
		// This week lists semi first, so a long press on cell 0 opens semi-skimmed.
		g.getOnItemLongClickListener().onItemLongClick(g, null, 0, 0);
		Change_Item c = next(w, Change_Item.class);
		assertEquals("Semi-skimmed pint", ((TextView) c.findViewById(R.id.changeitem_type)).getText().toString());
		click(c, R.id.changeitem_chgfromtoday);
		Additem a = next(c, Additem.class);
		// Position 2 is eggs, item 3. From today on it replaces semi in both weeks, while the
		// standing milk stays item 1.
		pick(a, 2, true);
		back(c, a);
		back(w, c);
		w.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		back(d, w);
		t_customer s = saved(SMITH);
		assertEquals(1, s.week[0].items[0].itemno);
		assertEquals(3, s.week[0].items[1].itemno);
		assertEquals(3, s.week[1].items[0].itemno);
	}

	@Test
	public void showAllItemsOnTheLastCustomer() throws Exception
	{
		open();
		tap(BROWN, -1);
		// Context item 1 on Brown, who is cancelled today, must still list his semi only once.
		d.onContextItemSelected(new RoboMenuItem(1));
		idle();
		String s = shown();
		assertEquals(s, s.indexOf("Semi"), s.lastIndexOf("Semi"));
	}

	@Test
	public void swipeToCancelFromAnItemRow() throws Exception
	{
		open();
		int pos = row(SMITH, 0);
		// The row's line[1] is kept, to check afterwards that the swipe leaves it as it was.
		String colour = app().m_orders.get(pos).line[1];
		ListView lv = d.getListView();
		View v = lv.getChildAt(pos - lv.getFirstVisiblePosition());
		// A drag from 60 px in to 360 px across, over 100 ms, is the swipe that opens SetCancel.
		int x = v.getLeft() + 60, y = v.getTop() + v.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + 150, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + 300, y, 0));
		idle();
		SetCancel c = next(d, SetCancel.class);
		click(c, R.id.canexit);
		back(d, c);
		String s = shown();
		// Leaving SetCancel by its exit must not add a second Smith heading.
		assertEquals(s, s.indexOf("Mrs Smith"), s.lastIndexOf("Mrs Smith"));
		assertEquals(colour, app().m_orders.get(pos).line[1]);
	}

	@Test
	public void deliveriesWithTheWeekFileGone() throws Exception
	{
		// The week file is made and the launcher started before the file is deleted, so the list
		// finds it missing only when it opens.
		String name = weekFile();
		f = launcher();
		new File(sd, "Milk/" + name).delete();
		deliveries();
		assertTrue(d.isFinishing());
		assertEquals("File does not exist", ShadowToast.getTextOfLatestToast());
		// With the file missing, the list closes, shows a toast and leaves no file marked open.
		assertFalse(GlobalData.fileopen);
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void searchRowsAtHighDensity() throws Exception
	{
		open();
		menu(5);
		Search s = next(d, Search.class);
		type(s, R.id.search_editTextInput, "jones");
		click(s, R.id.search_button1);
		ListView found = s.findViewById(R.id.search_listView);
		TextView r = (TextView) found.getAdapter().getView(0, null, found);
		// xxhdpi scales by 3, so these are a 52 dp row and 22 sp text.
		assertEquals(156, r.getLayoutParams().height);
		assertEquals(66, r.getTextSize(), 0.5);
	}

	@Test
	public void helpPages() throws Exception
	{
		open();
		menu(3);
		HelloWebView h = next(d, HelloWebView.class);
		// The list's menu 3 and WeekView's menu 0 each load their own help page.
		assertEquals("file:///android_asset/Milk_Help_DelList_Test.html", shadowOf(h.mWebView).getLastLoadedUrl());
		WeekView w = fromCustomerMenu(JONES, 4, WeekView.class);
		shadowOf(w).clickMenuItem(0);
		h = next(w, HelloWebView.class);
		assertEquals("file:///android_asset/Milk_WeekView_Help.html", shadowOf(h.mWebView).getLastLoadedUrl());
		// The asset must exist and must mention Add Item.
		assertTrue(new String(h.getAssets().open("Milk_WeekView_Help.html").readAllBytes()).contains("Add Item"));
	}
}
