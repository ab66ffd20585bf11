package test2.milk.com.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A customer's actions from the delivery and payment lists' menus. */
public class CustomerJobsTest extends MilkTest
{
	static final int SMITH = 509, JONES = 510, PATEL = 511, CAN = constants.cancelled();
	DelList1 d;
	front f;

	@Before
	public void openList() throws Exception
	{
		weekFile();
		app().bt_name = "";
		app().bt_add = "";
		f = launcher();
		click(f, R.id.front_deliveries);
		d = next(f, DelList1.class);
		while (shadowOf(d).getNextStartedActivity() != null);
	}

	/** Taps the customer's header and picks a context menu item. */
	void menu(int rec, int id, int order)
	{
		for (int i = 0; i < app().m_orders.size(); i++)
			if (app().m_orders.get(i).Custno == rec && app().m_orders.get(i).itemno == -1)
			{
				shadowOf(d.getListView()).performItemClick(i);
				break;
			}
		RoboMenuItem m = new RoboMenuItem(id);
		m.setOrder(order);
		d.onContextItemSelected(m);
		idle();
	}


	String row(int rec, int item)
	{
		for (Order o : app().m_orders)
			if (o.Custno == rec && o.itemno == item)
				return o.line[0] + "|" + o.line[3];
		return "";
	}

	@Test
	public void cancelDayAndPeriodWithOrderOnReturn()
	{
		int day = app().GetYwd_date().day - 1;
		for (int id : new int[]{R.id.additem_no, R.id.additem_yes})
		{
			menu(SMITH, 2, 0);
			answer(d, id);
			assertEquals(id == R.id.additem_yes, row(SMITH, 0).contains("Can"));
		}
		assertTrue(row(SMITH, 0), row(SMITH, 0).contains("Can"));

		menu(JONES, 3, 0);
		assertEquals(3, periodCancel(d, day));

		t_customer c = app().Weekf[0].customer;
		assertEquals(CAN, c.week[1].items[0].quant[0]);
		assertEquals(1, c.week[1].items[0].quant[1]);
		assertEquals(1, c.week[1].items[1].quant[1]);
		assertEquals(2, c.week[1].items[2].itemno);
		assertEquals(1, c.week[1].items[2].quant[1]);
		assertTrue(row(JONES, -1), row(JONES, -1).contains("lastday"));

		menu(PATEL, 6, 0);
		PayView v = next(d, PayView.class);
		click(v, R.id.pay_setcan);
		periodCancel(v, day);
		// reread copies the saved week file over the app's own, so the rereads come last
		c = reread(JONES);
		assertTrue(c.c_cancel_Data[1].cancel_set);
		assertEquals(CAN, c.week[1].items[0].quant[0]);
		assertEquals(1, c.week[1].items[0].quant[1]);
		assertEquals(1, c.week[1].items[2].quant[1]);
		assertEquals(CAN, reread(SMITH).week[1].items[0].quant[day]);
		assertEquals(1, reread(PATEL).week[1].items[0].quant[1]);
		// the twin that clears the day in memory puts the returning item on that same day
		c = reread(JONES);
		c.apply_order_on_return2(0, 3);
		assertEquals(1, c.week[1].items[2].quant[3]);
	}

	/**
	 * Sets Cancel 1 on the file's first day through SetCancel's calendar, adds Additem's second
	 * row to its order on return and exits; returns the order-on-return list's row count.
	 */
	int periodCancel(Activity from, int day)
	{
		SetCancel s = next(from, SetCancel.class);
		click(s, R.id.can1button);
		MyCalendar cal = next(s, MyCalendar.class);
		// the first day of the file's week, tapped on the calendar
		Calendar mon = Calendar.getInstance();
		mon.add(Calendar.DAY_OF_MONTH, -day);
		if (mon.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH))
			click(cal, R.id.monthleft);
		int first = Calendar_utils.CalcFirstOfMonth(mon.get(Calendar.YEAR), mon.get(Calendar.MONTH));
		int pos = mon.get(Calendar.DAY_OF_MONTH) + (first == 0 ? 7 : first) + 5;
		GridView g = cal.findViewById(R.id.Calgrid);
		g.performItemClick(g.getChildAt(pos), pos, pos);
		click(cal, R.id.Setcan);
		back(s, cal);
		assertTrue(((TextView) s.findViewById(R.id.can1)).getText().toString().contains("NO DEL"));
		click(s, R.id.can1OrdonReturn);
		OrderonReturn oor = next(s, OrderonReturn.class);
		ListView oorList = oor.findViewById(R.id.OOrlistView1);
		int rows = oorList.getAdapter().getCount();
		shadowOf(oorList).performItemClick(rows - 1);
		Additem a = next(oor, Additem.class);
		pick(a, 1, true);
		back(oor, a);
		oor.onBackPressed();
		back(s, oor);
		click(s, R.id.canexit);
		back(from, s);
		return rows;
	}

	SetCancel setCancel;

	/** Cancel > Period for the customer, then Set Cancel 1: the calendar. */
	MyCalendar calendar(int rec)
	{
		menu(rec, 3, 0);
		setCancel = next(d, SetCancel.class);
		click(setCancel, R.id.can1button);
		return next(setCancel, MyCalendar.class);
	}

	/** What each of the calendar's cells shows, as its adapter makes them. */
	static List<String> cells(MyCalendar cal)
	{
		GridView g = cal.findViewById(R.id.Calgrid);
		List<String> c = new ArrayList<>();
		for (int i = 0; i < g.getAdapter().getCount(); i++)
			c.add(((TextView) g.getAdapter().getView(i, null, g).findViewById(R.id.edit2)).getText().toString());
		return c;
	}

	/** The day's cell, scrolled into view: the grid shows fewer rows than a month has under Robolectric. */
	static View cell(MyCalendar cal, int day)
	{
		GridView g = cal.findViewById(R.id.Calgrid);
		int pos = cells(cal).indexOf(Integer.toString(day));
		g.setSelection(pos);
		idle();
		return g.getChildAt(pos - g.getFirstVisiblePosition());
	}

	/** Taps the day as a finger does, so a cell's own clickable label takes the tap. */
	static void tap(MyCalendar cal, int day)
	{
		View v = cell(cal, day);
		int x = v.getLeft() + v.getWidth() / 2, y = v.getTop() + v.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		GridView g = cal.findViewById(R.id.Calgrid);
		g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		g.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static String title(MyCalendar cal)
	{
		return ((TextView) cal.findViewById(R.id.monthyear)).getText().toString();
	}

	/**
	 * On the 29th to 31st, February shows its own days. The calendar takes today from
	 * Calendar.getInstance(), which Robolectric cannot set: the day it keeps is set to the 31st.
	 */
	@Test
	public void calendarShowsTheShownMonthsDays()
	{
		MyCalendar cal = calendar(JONES);
		cal.mDay = 31;
		do
			click(cal, R.id.monthright);
		while (!title(cal).startsWith("Feb "));
		int last = new GregorianCalendar(Integer.parseInt(title(cal).substring(4)), Calendar.FEBRUARY, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
		assertTrue(cells(cal).contains(Integer.toString(last)));
		assertFalse(cells(cal).contains(Integer.toString(last + 1)));
	}

	/** The 10th to the 31st of a later month: the range runs past the rows on screen. */
	@Test
	public void calendarPicksARangePastTheRowsShown()
	{
		MyCalendar cal = calendar(JONES);
		do
			click(cal, R.id.monthright);
		while (!cells(cal).contains("31"));
		tap(cal, 10);
		tap(cal, 31);
		assertTrue(((TextView) cal.findViewById(R.id.candate2)).getText().toString().contains(" 31 "));
	}

	/** A start and an end in one month gray the days between them only, when the month is shown again. */
	@Test
	public void calendarGraysOnlyThePickedDays()
	{
		MyCalendar cal = calendar(JONES);
		click(cal, R.id.monthright);
		tap(cal, 10);
		tap(cal, 12);
		click(cal, R.id.monthright);
		click(cal, R.id.monthleft);
		assertNotEquals(Color.GRAY, colour(cal, 9));
		assertEquals(Color.GRAY, colour(cal, 11));
		assertNotEquals(Color.GRAY, colour(cal, 13));
	}

	static int colour(MyCalendar cal, int day)
	{
		return ((ColorDrawable) cell(cal, day).findViewById(R.id.edit2).getBackground()).getColor();
	}

	/** A past day of an earlier month cannot be picked: the 31st of the last month that has one. */
	@Test
	public void calendarBlocksPastDaysOfEarlierMonths()
	{
		MyCalendar cal = calendar(JONES);
		do
			click(cal, R.id.monthleft);
		while (!cells(cal).contains("31"));
		tap(cal, 31);
		assertEquals("", ((TextView) cal.findViewById(R.id.candate1)).getText().toString());
	}

	/** A one-day cancel on 1 January, before the year's week 1 (Monday) begins, ends on the day it starts. */
	@Test
	public void oneDayCancelBeforeTheYearsFirstWeek()
	{
		MyCalendar cal = calendar(JONES);
		do
			click(cal, R.id.monthright);
		while (!title(cal).startsWith("Jan ")
				|| new GregorianCalendar(Integer.parseInt(title(cal).substring(4)), 0, 1).get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY);
		tap(cal, 1);
		click(cal, R.id.Setcan);
		back(setCancel, cal);
		t_day_week_year[] dt = app().Weekf[0].customer.c_cancel_Data[1].date;
		assertEquals(dt[0].day + " " + dt[0].week + " " + dt[0].year, dt[1].day + " " + dt[1].week + " " + dt[1].year);
	}

	/** An order on return deleted on its screen is gone from the file, so it neither comes back nor is delivered. */
	@Test
	public void deletedOrderOnReturnStaysDeleted()
	{
		MyCalendar cal = calendar(JONES);
		tap(cal, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		click(cal, R.id.Setcan);
		back(setCancel, cal);
		click(setCancel, R.id.can1OrdonReturn);
		OrderonReturn oor = next(setCancel, OrderonReturn.class);
		click(oor, R.id.OOR_Del1);
		answer(oor, R.id.additem_yes);
		back(setCancel, oor);
		click(setCancel, R.id.canexit);
		back(d, setCancel);
		t_customer c = reread(JONES);
		assertTrue(c.c_cancel_Data[1].cancel_set);
		assertEquals(0, c.n_order_on_return[0]);
	}

	/** Resetting a cancel that began before this week and ends after it gives back the week's deliveries. */
	@Test
	public void resetCancelSpanningTheWeek() throws Exception
	{
		leave(d);
		weekFile(new File("stubs/pc/round-cancel.txt"));
		click(f, R.id.front_deliveries);
		d = next(f, DelList1.class);
		int hall = app().Weekf[0].Cust_Max();
		assertTrue(row(hall, 0), row(hall, 0).contains("Can"));
		menu(hall, 3, 0);
		SetCancel s = next(d, SetCancel.class);
		click(s, R.id.can1button);
		answer(s, R.id.additem_yes);
		click(s, R.id.canexit);
		back(d, s);
		assertArrayEquals(new short[]{1, 1, 1, 1, 1, 1, 2}, reread(hall).week[1].items[0].quant);
	}

	static void type(Activity a, int id, String text)
	{
		((EditText) a.findViewById(id)).setText(text);
	}

	String names()
	{
		String s = "";
		for (int r = SMITH; r <= app().Weekf[0].Cust_Max(); r++)
			s += reread(r).getname1().trim() + ";";
		return s;
	}

	@Test
	public void editAndAddCustomer()
	{
		String details = "2nd gate on the left, milk in the blue box by the back door";
		menu(JONES, 14, 0);
		New_Cust2 e = next(d, New_Cust2.class);
		type(e, R.id.GPNText1, "01632 960999");
		type(e, R.id.GPNText3, "mr.jones@example.org");
		type(e, R.id.CustDetail, details);
		click(e, R.id.GPNexit);
		back(d, e);
		t_customer c = reread(JONES);
		assertEquals("01632 960999", c.c_tele);
		assertEquals("07700900461", c.c_tele2);
		assertEquals("mr.jones@example.org", c.email_address);
		assertEquals(details, c.c_details);

		GlobalData.DeviceId = "1";
		for (String name : new String[]{"", "Mr Green"})
		{
			menu(SMITH, 13, 0);
			New_Cust2 n = next(d, New_Cust2.class);
			type(n, R.id.CustName, name);
			type(n, R.id.CustAdd, name.isEmpty() ? "" : "9 Elm Rd");
			if (!name.isEmpty())
				click(n, R.id.GPNTest2);
			click(n, R.id.GPNexit);
			back(d, n);
		}
		assertEquals("Mr Green;Mrs Smith;Mr Jones;Ms Patel;Dr Brown;Mr Teasel;", names());
		assertTrue(row(SMITH, -1), row(SMITH, -1).contains("Mr Green"));
		leave(d);
		click(f, R.id.front_deliveries);
		d = next(f, DelList1.class);
		assertFalse(d.isFinishing());
		assertTrue(row(JONES + 3, -1), row(JONES + 3, -1).startsWith("Dr Brown"));
		menu(SMITH + 1, 14, 0);
		editWithDotsAndBrackets(d, next(d, New_Cust2.class));
	}

	/**
	 * Mrs Smith, after Mr Green came before her, edited on the given screen with a dot and brackets;
	 * the customer as the screen wrote and read her back.
	 */
	static void editWithDotsAndBrackets(Activity list, Activity e)
	{
		type(e, R.id.CustName, "Mr. Smith");
		type(e, R.id.CustAdd, "1 High St (back door");
		type(e, R.id.CustDetail, "Ring twice :)");
		click(e, R.id.GPNexit);
		back(list, e);
		t_customer c = app().Weekf[0].customer;
		assertEquals("Mr. Smith|1 High St (back door|Ring twice :)", c.name[0] + "|" + c.name[1] + "|" + c.c_details);
	}

	/** Long-presses the customer's row in the payment list and picks a context menu item. */
	void hold(PaymentList p, int rec, int id)
	{
		ListView lv = p.getListView();
		int i = 0;
		while (app().m_orders.get(i).Custno != rec)
			i++;
		View row = lv.getChildAt(i - lv.getFirstVisiblePosition());
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getLeft() + 5, row.getTop() + 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(p.contextVisible);
		p.onContextItemSelected(new RoboMenuItem(id));
		// a pick closes the menu
		p.closeContextMenu();
		idle();
	}

	@Test
	public void paymentListPhonesCardAndNewCustomer() throws Exception
	{
		app().StartofWeek1 = app().ExcludePaid1 = false;
		click(f, R.id.front_payments);
		GetFlagSet g = next(f, GetFlagSet.class);
		((CheckBox) g.findViewById(R.id.Flag_CheckBox02)).setChecked(false);
		click(g, R.id.flagall);
		PaymentList p = next(g, PaymentList.class);

		hold(p, JONES, 12);
		Get_PN pn = next(p, Get_PN.class);
		type(pn, R.id.GPNText1, "01632 960555");
		type(pn, R.id.GPNText3, "mr.jones@example.org");
		click(pn, R.id.GPNTest2);
		SMSW_send s = next(pn, SMSW_send.class);
		ShadowSmsManager.TextMultipartParams sms = sendSms(s);
		assertEquals("07700900461", sms.getDestinationAddress());
		String card = String.join("", sms.getParts());
		assertTrue(card, card.contains("From: Hill Farm Dairy") && card.contains("Please use Mr Jones as reference."));
		click(pn, R.id.GPNexit);
		t_customer c = reread(JONES);
		assertEquals("01632 960555|07700900461|mr.jones@example.org", c.c_tele + "|" + c.c_tele2 + "|" + c.email_address);

		for (String name : new String[]{"", "Mr Green"})
		{
			hold(p, SMITH, 13);
			New_Cust n = next(p, New_Cust.class);
			type(n, R.id.CustName, name);
			click(n, R.id.GPNexit);
			back(p, n);
		}
		assertEquals("Mr Green;Mrs Smith;Mr Jones;Ms Patel;Dr Brown;Mr Teasel;", names());
		assertEquals("Mr Green (1 )|null", row(SMITH, -1));
		assertEquals("Paid in Full|null", row(SMITH, 0));
		hold(p, SMITH + 1, 14);
		editWithDotsAndBrackets(p, next(p, New_Cust.class));
	}

	@Test
	public void goCardlessLinkForACustomerWithEmail()
	{
		menu(JONES, 18, 0);
		Intent web = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https", web.getData().getScheme());
		String a = web.getData().getQueryParameter("a"), b64 = "";
		for (char ch : a.toCharArray())
			b64 += app().cc0.charAt(app().cc2.indexOf(ch));
		String q = new String(android.util.Base64.decode(b64, 0));
		assertTrue(q, q.startsWith("mrsid=R42&prod=Y&ucn=3&email=jones@example.com&name=Mr Jones&address=3 Low Rd"));
		assertTrue(q, q.contains("&head1=" + android.util.Base64.encodeToString("Hill Farm Dairy".getBytes(), 2)));
		t_round.mrsid = "1";
		menu(JONES, 18, 0);
		assertNull(shadowOf(d).getNextStartedActivity());
	}
}
