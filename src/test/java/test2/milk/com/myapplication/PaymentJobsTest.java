/*
 * Walks the payments path: launcher, then GetFlagSet, then PaymentList, then PayView, with helpers
 * for flag taps, list opening and header-name extraction. round runs before every test. It puts
 * the week file in place and leaves the GetFlagSet screen open in flags with its recorded starts
 * cleared. Tests then filter customers by flag or order list, take part and full payments, and
 * reread the saved week file. They also drive tokens input, receipts to the printer pipe or
 * e-mail, and customer e-mails and SMS, including a delivery report. GlobalData.lasttouched
 * selects which row a key press or tap acts on, so the tests set it before opening a customer.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The payment list, taking a payment, receipts and messages. */
public class PaymentJobsTest extends MilkTest
{
	/**
	 * Customer record numbers passed to reread when checking saved payments.
	 */
	static final int SMITH = 509, JONES = 510;
	GetFlagSet flags;

	/** The stand-in's round: flags A (Mrs Smith) and B (Mr Jones), order list A, Mr Jones's e-mail. */
	@Before
	public void round() throws IOException
	{
		weekFile();
		GlobalData.lasttouched = 0;
		// Touch mode is turned on so that the list handles touches as touches.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		front f = launcher();
		click(f, R.id.front_payments);
		flags = next(f, GetFlagSet.class);
		// Clears the starts recorded so far, so that next() in each test sees only the screens
		// that test asks for.
		shadowOf(flags).clearNextStartedActivities();
	}

	void tapFlag(int pos)
	{
		GridView g = flags.findViewById(R.id.flaggrid);
		// Each tap toggles a flag: tapping position 0 twice turns flag A off again.
		g.performItemClick(g.getAdapter().getView(pos, null, g), pos, 0);
	}

	PaymentList list(int button, boolean startOfWeek)
	{
		// Box 02 chooses whether the list is built from the start of the week.
		box(flags, R.id.Flag_CheckBox02).setChecked(startOfWeek);
		click(flags, button);
		return next(flags, PaymentList.class);
	}

	static String names(PaymentList p)
	{
		String s = "";
		for (Order o : app().m_orders)
			if (o.itemno == -1)
				s += o.line[0].substring(0, o.line[0].indexOf(" (")) + ",";
		return s;
	}

	static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void paymentListFiltersByFlags()
	{
		click(flags, R.id.flagincl);
		// Including with no flag chosen starts no list.
		assertNull(shadowOf(flags).getNextStartedActivity());
		tapFlag(0);
		// Flag A is set, so excluding it leaves everyone without flag A.
		assertEquals("Mr Jones,Ms Patel,Dr Brown,", names(list(R.id.flagexcl, false)));
		tapFlag(0);
		tapFlag(1);
		assertEquals("Mrs Smith,Ms Patel,Dr Brown,", names(list(R.id.flagexcl, false)));
		assertEquals("Mr Jones,", names(list(R.id.flagincl, false)));
		GridView lists = flags.findViewById(R.id.flaggrid1);
		// The order-list grid's first entry opens a list in that order list's own customer order.
		lists.performItemClick(lists.getAdapter().getView(0, null, lists), 0, 0);
		assertEquals("Dr Brown,Mr Jones,", names(next(flags, PaymentList.class)));
		assertEquals("Mrs Smith,Mr Jones,Dr Brown,", names(list(R.id.flagall, true)));
		// A new GetFlagSet must come up with both boxes still ticked from the last choice.
		GetFlagSet again = start(GetFlagSet.class, new Intent());
		assertTrue(box(again, R.id.Flag_CheckBox01).isChecked() && box(again, R.id.Flag_CheckBox02).isChecked());
	}

	/** The list turned while it loads shows the loaded rows; a customer menu closed unused leaves the rows to tap. */
	@Test
	public void paymentListAfterTurnAndClosedMenu()
	{
		List<Runnable> load = new ArrayList<>();
		// Load tasks are held instead of run, so the screen can be turned while its load is
		// pending.
		ShadowPausedAsyncTask.overrideExecutor(load::add);
		box(flags, R.id.Flag_CheckBox02).setChecked(false);
		click(flags, R.id.flagall);
		ActivityController<PaymentList> c = Robolectric.buildActivity(PaymentList.class, shadowOf(flags).getNextStartedActivity()).setup();
		PaymentList turned = c.get();
		// recreate stands for a turn of the screen during the load; the old instance's progress
		// dialog must not be left showing.
		c.recreate();
		assertFalse(turned.pd.isShowing());
		// Running the held load after the turn must fill the new instance's list with every loaded
		// order row.
		load.get(0).run();
		idle();
		PaymentList p = c.get();
		assertTrue(app().m_orders.size() > 0);
		assertEquals(app().m_orders.size(), p.getListAdapter().getCount());

		ListView lv = p.getListView();
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Holding the touch down for two seconds opens the customer context menu.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(p.contextVisible);
		ShadowDialog.getLatestDialog().cancel();
		idle();
		shadowOf(lv).performItemClick(0);
		next(p, PayView.class);
	}

	/** A day payer on a round with tokens: a token count too long for a number, then a receipt for today's payment. */
	@Test
	public void dayPayerTokensAndReceipt() throws Exception
	{
		// flags is closed before the week file is replaced, so no screen keeps the old round.
		leave(flags);
		weekFile("tokens: 2\nitem: Milk 1 pint | 0.65 | MLK\nitem: Token | 0.70 | TOK\n"
				+ "cust: Mrs Day | 2 High St | 07700900465 | 0.00 | standing: 1:1,1,1,1,1,1,1 | payer: daily\n");
		front f = launcher();
		click(f, R.id.front_payments);
		flags = next(f, GetFlagSet.class);
		// The printer pipe must exist before PayView prints.
		InputStream printer = printer();
		PaymentList p = list(R.id.flagall, false);
		GlobalData.lasttouched = 0;
		shadowOf(p.getListView()).performItemClick(0);
		PayView v = next(p, PayView.class);

		click(v, R.id.pay_tokens);
		Value_Input_Activity t = next(v, Value_Input_Activity.class);
		((EditText) t.findViewById(R.id.EditText01)).setText("12345678901");
		click(t, R.id.val_enter);
		click(t, R.id.Plus);
		click(t, R.id.Minus);
		assertFalse(t.isFinishing());
		((EditText) t.findViewById(R.id.EditText01)).setText("2");
		click(t, R.id.val_enter);
		back(v, t);
		// 2 tokens at 0.70 each come to 1.40.
		assertEquals("2 T (1.40)", text(v, R.id.pay_tok));

		click(v, R.id.pay_paysome);
		Real_Input ri = next(v, Real_Input.class);
		((EditText) ri.findViewById(R.id.EditText02)).setText("1.00");
		click(ri, R.id.real_enter);
		back(v, ri);
		RoboMenu m = new RoboMenu();
		v.onPrepareOptionsMenu(m);
		// Item 3, the receipt, is offered once a payment has been taken today.
		assertNotNull(m.findItem(3));
		shadowOf(v).clickMenuItem(3);
		next(v, Printdelnote.class);
		String printed = read(printer);
		assertTrue(printed, printed.contains("Received 1.00 With Thanks!"));
	}

	static CheckBox box(Activity a, int id)
	{
		return a.findViewById(id);
	}

	@Test
	public void takePaymentsSomeThenInFull() throws Exception
	{
		PaymentList p = list(R.id.flagall, true);
		// DPAD_RIGHT opens the customer at lasttouched, here row 2.
		GlobalData.lasttouched = 2;
		p.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		PayView v = next(p, PayView.class);
		assertEquals("11.50", text(v, R.id.pay_thisweek));
		// The total is this week's 11.50 plus 1.20 brought forward, 12.70.
		assertEquals("12.70", text(v, R.id.pay_total));
		click(v, R.id.pay_paysome);
		Real_Input r = next(v, Real_Input.class);
		// Entering nothing gives a payment of 0.00.
		click(r, R.id.real_enter);
		back(v, r);
		assertEquals("0.00", text(v, R.id.pay_amount));
		click(v, R.id.pay_paysome);
		r = next(v, Real_Input.class);
		((EditText) r.findViewById(R.id.EditText02)).setText("1.00");
		click(r, R.id.real_enter);
		back(v, r);
		assertEquals("1.00", text(v, R.id.pay_amount));
		// Row 3 of m_orders carries the paid-status line shown under that customer.
		assertEquals("\tPaid - Owes 0.20", app().m_orders.get(3).line[0]);
		click(v, R.id.pay_next);
		assertEquals("10.70", text(v, R.id.pay_total));
		click(v, R.id.pay_prev);
		assertEquals("7.05", text(v, R.id.pay_total));
		// In full sets the amount to the total shown, 7.05.
		click(v, R.id.pay_infull);
		assertEquals("7.05", text(v, R.id.pay_amount));
		// DPAD_LEFT closes PayView, and back then hands its result to the list.
		v.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		back(p, v);
		assertEquals(1.00, reread(JONES).c_money.paid, 1e-9);
		t_customer smith = reread(SMITH);
		assertEquals(7.05, smith.c_money.paid, 1e-9);
		// A payment taken in full records today's day number as the pay date.
		assertEquals(Calendar_utils.Get_Todays_day_number(), smith.c_paydate);
	}

	Intent sent(Activity a)
	{
		// The chooser's wrapped send intent.
		return shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void receiptsAndMessages() throws Exception
	{
		GlobalData.issmsCapable = true;
		GlobalData.DeviceId = "1";
		GlobalData.printer = 0;
		InputStream printer = printer();
		box(flags, R.id.Flag_CheckBox01).setChecked(false);
		PaymentList p = list(R.id.flagall, false);
		GlobalData.lasttouched = 2;
		shadowOf(p.getListView()).performItemClick(2);
		PayView v = next(p, PayView.class);
		RoboMenu m = new RoboMenu();
		v.onPrepareOptionsMenu(m);
		// No receipt item is offered before a payment is taken.
		assertNull(m.findItem(3));
		// Before day 4 of the week, the messages quote last week's amount; from then on they quote
		// this week's.
		String owing = app().GetYwd_date().day < 4 ? "last week = 1.20" : "this week = 12.70";
		shadowOf(v).clickMenuItem(1);
		Intent mail = sent(v);
		assertEquals("jones@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(owing));
		shadowOf(v).clickMenuItem(0);
		// Menu item 0 writes the message to SMS_Text before SMSW_send starts.
		String text = new String(Files.readAllBytes(new File(sd, "Milk_SMS/SMS_Text").toPath()));
		assertTrue(text, text.startsWith(";07700900461;Mr Jones") && text.contains(owing));
		ShadowSmsManager.TextMultipartParams sms = sendSms(next(v, SMSW_send.class));
		assertEquals("07700900461", sms.getDestinationAddress());
		assertTrue(String.join("", sms.getParts()).contains(owing));
		// The delivery report is sent to the message's own delivery intent, and the log must
		// record it.
		delivered(sms.getDeliveryIntents().get(0));
		text = new String(Files.readAllBytes(new File(sd, "Milk_SMS/SMS_Log.log").toPath()));
		assertTrue(text, text.contains("07700900461 SMS delivered"));
		click(v, R.id.pay_infull);
		shadowOf(v).clickMenuItem(3);
		next(v, Printdelnote.class);
		String printed = read(printer);
		assertTrue(printed, printed.contains("R E C E I P T") && printed.contains("Total = 12.70") && printed.contains("Received 12.70 With Thanks!"));
		shadowOf(v).clickMenuItem(5);
		mail = sent(next(v, Printdelnote.class));
		assertEquals("Receipt from Your Supplier.", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		text = mail.getStringExtra(Intent.EXTRA_TEXT);
		// (?s) lets .* cross line breaks; 1.20 brought forward plus 11.50 gives 12.70.
		assertTrue(text, text.matches("(?s).*Brought Forward = 1.20\\s+This Week = 11.50\\s+Total = 12.70\\s+Received 12.70 With Thanks!.*"));
		click(v, R.id.pay_next);
		assertEquals("0.30", text(v, R.id.pay_total));
		// Arrears sets this customer's amount to 0.00.
		click(v, R.id.pay_arrears);
		assertEquals("0.00", text(v, R.id.pay_amount));
		click(v, R.id.pay_next);
		click(v, R.id.pay_next);
		assertEquals("10.70", text(v, R.id.pay_total));
		box(flags, R.id.Flag_CheckBox01).setChecked(true);
		tapFlag(1);
		// With box 01 ticked and flag B included, this list shows no rows.
		PaymentList empty = list(R.id.flagincl, false);
		long t = SystemClock.uptimeMillis();
		empty.getListView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// A touch on a list with no rows sets lasttouched to -1.
		assertEquals(-1, GlobalData.lasttouched);
		// The back key is handled: onKeyDown returns true.
		assertTrue(empty.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}
}
