package test2.milk.com.myapplication;

import android.app.Activity;
import android.content.Intent;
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

import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 15, 18, 19, 20 and 25: a customer's actions from the delivery and payment lists' menus. */
public class CustomerJobsTest extends MilkTest
{
	static final int SMITH = 509, JONES = 510, PATEL = 511, CAN = 32755;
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
				shadowOf((ListView) d.getListView()).performItemClick(i);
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
			Additem_YesNo y = next(d, Additem_YesNo.class);
			click(y, id);
			back(d, y);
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

		for (String name : new String[]{"", "Mr Green"})
		{
			menu(SMITH, 13, 0);
			New_Cust2 n = next(d, New_Cust2.class);
			type(n, R.id.CustName, name);
			type(n, R.id.CustAdd, name.isEmpty() ? "" : "9 Elm Rd");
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
	}

	@Test
	public void goCardlessLinkForACustomerWithEmail()
	{
		menu(JONES, 18, 0);
		Intent web = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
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
