/*
 * Drives the delivery list through the customer context menu and checks what each job sends:
 * delivery notes to a Bluetooth printer, by SMS and by e-mail, and invoices covering one or two
 * weeks. openList sets up a Bluetooth-enabled device, a week file and one history week, then opens
 * DelList1 into d. item locates a menu entry, pick selects it and keeps the screen it opens in
 * last, and printed captures the printer bytes written while that happens. The tests share d and
 * last, so each pick acts on the list that openList or typeOneNoteOfADayPayer opened.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import pc.PcStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Delivery notes by BT, SMS and e-mail, and invoices over the weeks. */
public class PrintJobsTest extends MilkTest
{
	/**
	 * Customer record numbers in the week file, matched against Custno in m_orders.
	 */
	static final int SMITH = 509, JONES = 510, BROWN = 512;
	static final String BT = "00:11:22:33:44:55";
	/**
	 * The open delivery list; pick always selects on this one.
	 */
	DelList1 d;
	/**
	 * The screen opened by the latest pick, read back by the invoice loop without opening it
	 * again.
	 */
	Activity last;

	@Before
	public void openList() throws Exception
	{
		weekFile();
		new File(sd, "Milk_SMS").mkdirs();
		TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("phone");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		app().bt_name = "Printer";
		app().bt_add = BT;
		app().printer = 2;
		app().print_invoice = true;
		app().main_mobile = false;
		app().main_email = false;
		front f = launcher();
		// last week in Milk_History: bfwd and the eggs' price changed
		front.fill_week_arrays();
		// The history copy differs from round.txt only in the two replaced fields.
		File r = new File(pc, "old.txt");
		Files.write(r.toPath(), new String(Files.readAllBytes(new File("stubs/pc/round.txt").toPath()))
				.replace("| 1.20 |", "| 0.40 |").replace("| 3.40 |", "| 1.00 |").getBytes());
		File h = new File(sd, "Milk_History");
		h.mkdirs();
		// fill_week_arrays must run first, because yearno[1] and weekno[1] name the history file.
		Files.copy(PcStandIn.makeWeekFile(r, pc).toPath(), new File(h, "wk" + app().yearno[1] + app().weekno[1]).toPath());
		GlobalData.no_invoice_files = 1;
		click(f, R.id.front_deliveries);
		// The empty loop after this pops every other activity the list started, so later next
		// calls see only the ones a pick starts.
		d = next(f, DelList1.class);
		while (shadowOf(d).getNextStartedActivity() != null);
	}

	/** The customer's context menu item with this title in the list, or null; the row is touched first. */
	MenuItem item(ListActivity list, int rec, String title)
	{
		// The touched row is the customer's header row (itemno -1); if several match, the last one
		// wins.
		for (int i = 0; i < app().m_orders.size(); i++)
			if (app().m_orders.get(i).Custno == rec && app().m_orders.get(i).itemno == -1)
				GlobalData.lasttouched = i;
		ContextMenuBuilder m = new ContextMenuBuilder(list);
		list.getListView().createContextMenu(m);
		for (int i = 0; i < m.size(); i++)
		{
			SubMenu s = m.getItem(i).getSubMenu();
			// j starting at -1 tests the top-level item itself before its submenu items.
			for (int j = -1; j < (s == null ? 0 : s.size()); j++)
			{
				MenuItem it = j < 0 ? m.getItem(i) : s.getItem(j);
				if (it.getTitle().toString().equals(title))
					return it;
			}
		}
		// Null lets tests assert that a menu entry is absent.
		return null;
	}

	@SuppressWarnings("unchecked")
	<T extends Activity> T pick(int rec, String title, Class<T> cls)
	{
		d.onContextItemSelected(item(d, rec, title));
		idle();
		return (T) (last = next(d, cls));
	}

	/** What the printer receives while the screen opens. */
	String printed(int rec, String title, Class<? extends Activity> cls) throws Exception
	{
		// The stream is opened before the pick so it catches bytes printed while the screen
		// starts.
		InputStream in = printer();
		pick(rec, title, cls);
		return read(in);
	}

	static String text(Activity a)
	{
		return ((TextView) a.findViewById(R.id.textView1)).getText().toString();
	}

	@Test
	public void deliveryNotesAndInvoices() throws Exception
	{
		String note = printed(JONES, " via BT Printer", Printdelnote.class);
		assertTrue(note, note.matches("(?s)\u001b@.*DELIVERY NOTE.*Mr Jones\r\n3 Low Rd\r\n.*    2   Milk 1 pint\r\n.*"));
		note = printed(BROWN, " via BT Printer", Printdelnote.class);
		assertTrue(note, note.matches("(?s)\u001b@.*DELIVERY NOTE.*Dr Brown.*    1   Semi-skimmed pint\r\n.*"));
		assertNull(item(d, SMITH, " via SMS"));
		assertNull(item(d, SMITH, " via Email"));

		// The SMS note goes through Printdelnote, then SMSW_send, then ScrollPage before it is
		// sent.
		Printdelnote p = pick(JONES, " via SMS", Printdelnote.class);
		SMSW_send s = next(p, SMSW_send.class);
		next(s, ScrollPage.class);
		ShadowSmsManager.TextMultipartParams sms = sendSms(s);
		assertEquals("07700900461", sms.getDestinationAddress());
		note = String.join("", sms.getParts());
		assertTrue(note, note.matches("(?s).*DELIVERY NOTE.*\n +2 Milk 1 pint.*PLEASE DO NOT REPLY TO THIS TEXT.*"));
		p = pick(JONES, " via Email", Printdelnote.class);
		// The e-mail goes out as a chooser, so the ACTION_SEND intent is its EXTRA_INTENT.
		Intent mail = shadowOf(p).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("jones@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Delivery Note.", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).matches("(?s).*DELIVERY NOTE.*Mr Jones.*2 Milk 1 pint.*"));

		String inv = printed(JONES, "  2 Weeks", ScrollPage.class);
		assertTrue(inv, inv.startsWith("\u001b@\u001bM1") && inv.contains("I N V O I C E"));
		// Each row is brought forward, this week, carried forward, this week, and total; the first
		// week adds up, e.g. 0.40 + 9.90 = 10.30 and 1.00 + 5.70 = 6.70.
		String[][] want = {{"0.40", "9.90", "10.30", "11.50", "12.70"}, {"1.00", "5.70", "6.70", "7.30", "10.70"}};
		for (int c = 0; c < 2; c++)
		{
			// Jones's invoice is already open from printed, so only Brown's is picked.
			String t = text(c == 0 ? last : pick(BROWN, "  2 Weeks", ScrollPage.class));
			String[] w = want[c];
			assertTrue(t, t.matches("(?s).*Brought Forward = " + w[0] + "\nWeek Ending \\d+ \\w+ 20\\d\\d\n.*This Week = " + w[1]
					+ "\n +Carried Forward = " + w[2] + "\nWeek Ending \\d+ \\w+ 20\\d\\d\n.*This Week = " + w[3] + "\n +Total = " + w[4] + "\n"));
		}
		GetFlagSet g = start(GetFlagSet.class, new Intent());
		click(g, R.id.flagall);
		PaymentList pay = next(g, PaymentList.class);
		// The payment list offers the same two-week invoice but no three-week one.
		assertNotNull(item(pay, JONES, "  2 Weeks"));
		assertNull(item(pay, JONES, "  3 Weeks"));
	}

	@Test
	public void invoiceWaitsForBluetoothAndPrintsOffTheScreensThread() throws Exception
	{
		InputStream in = printer();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		ScrollPage p = pick(JONES, "  2 Weeks", ScrollPage.class);
		// With the adapter off, the invoice first asks for Bluetooth to be enabled, and it prints
		// only after RESULT_OK comes back.
		Intent ask = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(p).receiveResult(ask, Activity.RESULT_OK, null);
		idle();
		assertTrue(read(in).contains("I N V O I C E"));

		List<Runnable> queued = new ArrayList<>();
		// Queuing async tasks instead of running them shows the note is printed from a task and
		// not during the pick.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		in = printer();
		pick(JONES, " via BT Printer", Printdelnote.class);
		assertEquals(0, in.available());
		queued.forEach(Runnable::run);
		assertTrue(read(in).contains("DELIVERY NOTE"));
		// Restores inline running so later tasks print at once.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		// With no device address, a toast reports it, yet the invoice still shows on screen.
		app().bt_add = "";
		p = pick(JONES, "  1 Week", ScrollPage.class);
		assertEquals("BT Device NOT Selected", ShadowToast.getTextOfLatestToast());
		assertTrue(text(p).contains("I N V O I C E"));
	}

	/** Printer type 1: a multi-day payer's note after today's payment, on a form of the minimum length. */
	@Test
	public void typeOneNoteOfADayPayer() throws Exception
	{
		// The shared list is left and reopened on the daily round's week file.
		leave(d);
		weekFile(new File("stubs/pc/daily.txt"));
		front f = launcher();
		click(f, R.id.front_deliveries);
		d = next(f, DelList1.class);
		PayView v = pick(507, "Make Payment", PayView.class);
		click(v, R.id.pay_infull);
		// The key press leaves the payment view before the list is resumed.
		v.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		back(d, v);
		app().printer = 1;
		app().print_min_length = 5;
		String note = printed(507, " via BT Printer", Printdelnote.class);
		assertTrue(note, note.startsWith("! 0 200 200 1015 1\r\n"));
		assertTrue(note, note.matches("(?s).*\r\nCENTER\r\nCENTER\r\nTEXT [^\n]*\nReceived \\d+\\.\\d\\d With Thanks!.*"));
	}
}
