/*
 * Drives the launcher's menu items and front buttons under Robolectric. Each test opens a screen
 * through a menu item or a button, acts on it, and then checks saved preferences, GlobalData
 * fields, files in the temporary sdcard folder, bytes written to the printer pipe, started intents
 * or the SMS log. freshPrefs runs before every test and resets the stored preferences, so each
 * test starts with the optional buttons turned off. The menu and tick helpers wrap launching a
 * screen and answering the password prompt. pay edits the week file directly, and the SMS tests
 * share smsList, which fetches the send list from a PcStandIn server before anything is sent.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashSet;

import pc.PcStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens the launcher starts, each from the launcher. */
public class LauncherJobsTest extends MilkTest
{
	@Before
	public void freshPrefs()
	{
		// Clearing and committing first leaves only User_Name in the store, so an option ticked by
		// one test, such as main_mobile or main_google_drive, cannot carry over into the next
		// test.
		GlobalData.prefs.edit().clear().putString("User_Name", "Milky").commit();
		// getPrefs copies the stored values into GlobalData's fields, and the launcher reads those
		// fields; the tests that change preferences call it again for the same reason.
		app().getPrefs();
	}

	static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the launcher's menu item and the screen it starts. */
	static <T extends Activity> ActivityController<T> menu(front f, int item, Class<T> cls)
	{
		shadowOf(f).clickMenuItem(item);
		Intent i = shadowOf(f).getNextStartedActivity();
		// Checks which class the launcher asked for, so a wrong menu item number fails here
		// instead of in a later step.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// Builds the screen from the recorded intent so that its extras reach it; setup runs
		// create, start and resume, and the controller is returned so callers can drive pause,
		// resume or destroy.
		ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
		idle();
		return c;
	}

	/** Ticks a Front_Options box and answers the password prompt. */
	static void tick(Activity a, int box, String password)
	{
		// The click opens the password dialog; the password typed decides whether the box keeps
		// its tick, as the wrong and right passwords in adminOptionsNeedThePassword show.
		click(a, box);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.pass1)).setText(password);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void adminOptionsNeedThePassword() throws Exception
	{
		// A week file is put in place first so that the launcher opens normally.
		weekFile();
		ActivityController<front> lc = Robolectric.buildActivity(front.class).setup();
		front f = lc.get();
		// The mobile button starts hidden because freshPrefs left main_mobile unset.
		assertEquals(View.GONE, f.findViewById(R.id.front_mobile).getVisibility());
		Front_Options o = menu(f, 1, Front_Options.class).get();
		// A wrong password leaves both GlobalData.main_mobile and the box false.
		tick(o, R.id.main_mobile, "abcd");
		assertFalse(GlobalData.main_mobile);
		assertFalse(((CheckBox) o.findViewById(R.id.main_mobile)).isChecked());
		// Answering No to this box's dialog must leave the box matching GlobalData.day_change,
		// whatever that value is.
		click(o, R.id.disable_change_day);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(GlobalData.day_change, ((CheckBox) o.findViewById(R.id.disable_change_day)).isChecked());
		tick(o, R.id.main_mobile, "acdc");
		tick(o, R.id.main_google_drive, "acdc");
		tick(o, R.id.collect_totals, "acdc");
		// The collect_totals box is stored under the Show_Collect key.
		assertTrue(GlobalData.prefs.getBoolean("main_mobile", false));
		assertTrue(GlobalData.prefs.getBoolean("Show_Collect", false));
		// Pausing and resuming makes the launcher apply the new flags without being rebuilt.
		lc.pause().resume();
		assertEquals(View.VISIBLE, f.findViewById(R.id.front_mobile).getVisibility());
		assertEquals(View.VISIBLE, f.findViewById(R.id.front_drive).getVisibility());
		// Email stays hidden because only mobile, Drive and collect totals were ticked.
		assertEquals(View.GONE, f.findViewById(R.id.front_email).getVisibility());
		assertEquals(View.GONE, f.findViewById(R.id.front_collect1).getVisibility());
		// Menu item 0 opens help: HelloWebView with the asset page in its URL extra.
		shadowOf(o).clickMenuItem(0);
		Intent help = shadowOf(o).getNextStartedActivity();
		assertEquals(HelloWebView.class.getName(), help.getComponent().getClassName());
		assertEquals("file:///android_asset/Front_Options_Help.html", help.getStringExtra("URL"));
	}

	@Test
	public void printerSetUpIsKeptOverARestart()
	{
		BluetoothDevice zebra = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		BluetoothDevice pb50 = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
		shadowOf(zebra).setName("Zebra");
		shadowOf(pb50).setName("PB50");
		// A LinkedHashSet keeps the bonded devices in insertion order, so spinner position 1 is
		// the second device.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new LinkedHashSet<>(Arrays.asList(zebra, pb50)));
		ActivityController<Select_bluetooth> c = menu(launcher(), 2, Select_bluetooth.class);
		Select_bluetooth s = c.get();
		((Spinner) s.findViewById(R.id.bt_device)).setSelection(1);
		idle();
		assertEquals("BT Device = PB50", text(s, R.id.btdevice));
		((EditText) s.findViewById(R.id.printwidth)).setText("48");
		((EditText) s.findViewById(R.id.minlength)).setText("");
		// Pressing print1 saves the chosen device and sizes to preferences.
		s.findViewById(R.id.print1).performClick();
		c.pause().stop().destroy();
		// The fields are blanked so that the getPrefs call after it can only refill them from what
		// was stored, which proves the set-up was kept.
		GlobalData.bt_name = GlobalData.bt_add = "";
		app().getPrefs();
		assertEquals("PB50", GlobalData.bt_name);
		assertEquals("66:77:88:99:AA:BB", GlobalData.bt_add);
		assertEquals(48, GlobalData.print_width);
		assertEquals(0, GlobalData.print_min_length);
		// The printer type is saved as 2.
		assertEquals(2, GlobalData.printer);
	}

	@Test
	public void restoreTakesTheChosenArchiveCopy() throws Exception
	{
		String name = weekFile();
		File archive = new File(sd, "Milk_Archive");
		archive.mkdirs();
		byte[] week = Files.readAllBytes(new File(sd, "Milk/" + name).toPath());
		// Arrays.copyOf pads with one zero byte, so the older copy differs from the current week
		// file by its length; this shows which copy was restored.
		byte[] older = Arrays.copyOf(week, week.length + 1);
		Files.write(new File(archive, name + "_260101_0900").toPath(), older);
		Files.write(new File(archive, name + "_260102_0900").toPath(), week);
		// A file for a different week is also put in the archive and still counts as one of the
		// list's rows.
		Files.write(new File(archive, "wk201901_190101_0900").toPath(), week);
		// The row height and text size below are checked in pixels at this density.
		RuntimeEnvironment.setQualifiers("xhdpi");
		View_Auto_Backup v = menu(launcher(), 3, View_Auto_Backup.class).get();
		ListView list = (ListView) v.findViewById(R.id.OOrlistView1);
		// All three archive files appear as rows.
		assertEquals(3, list.getAdapter().getCount());
		TextView row = (TextView) list.getAdapter().getView(0, null, list);
		assertEquals(52, row.getLayoutParams().height);
		assertEquals(32, row.getTextSize(), 0.5);
		// Answering yes on row 2 leaves the screen open, whereas row 1 finishes it and writes that
		// copy's bytes over the week file in Milk.
		restore(v, list, 2);
		assertFalse(v.isFinishing());
		restore(v, list, 1);
		assertTrue(v.isFinishing());
		assertArrayEquals(older, Files.readAllBytes(new File(sd, "Milk/" + name).toPath()));
		// The launcher's status line then reports the restored file.
		assertEquals("Got file " + name, front.v2.getText().toString());
	}

	static void restore(View_Auto_Backup v, ListView list, int pos)
	{
		// A long click asks for confirmation by starting Additem_YesNo for a result.
		list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
		Intent i = shadowOf(v).getNextStartedActivityForResult().intent;
		Additem_YesNo yes = start(Additem_YesNo.class, i);
		click(yes, R.id.additem_yes);
		// back asserts that the yes screen is finishing and then hands its result to
		// View_Auto_Backup, so it must come after the click.
		back(v, yes);
	}

	@Test
	public void foldersShowTheStorageInUse()
	{
		Steves_Info s = menu(launcher(), 4, Steves_Info.class).get();
		String shown = text(s, R.id.textview_Coll1);
		// The sdcard line must show the temporary folder that MilkTest set as mysdcard.
		assertTrue(shown, shown.contains("sdcard  = " + sd + "/"));
		assertTrue(shown, shown.contains("/Milk_History"));
		assertTrue(shown, shown.contains("datadir = " + app().data_folder));
	}

	@Test
	public void changesListTheChangedCustomers() throws Exception
	{
		weekFile();
		front f = launcher();
		// Two customers are marked as paid this week; the third is left unpaid and must not be
		// listed.
		pay(2, 1.20, true);
		pay(4, 3.40, true);
		GlobalData.printer = 2;
		click(f, R.id.front_changes);
		Check_for_changes c = next(f, Check_for_changes.class);
		String shown = text(c, R.id.textView1);
		assertTrue(shown, shown.contains("Mr Jones") && shown.contains("Paid = 1.20"));
		assertTrue(shown, shown.contains("Dr Brown") && shown.contains("Paid = 3.40"));
		assertFalse(shown, shown.contains("Ms Patel"));
		// The pipe must exist before the exit button prints; it is read afterwards.
		InputStream printer = printer();
		click(c, R.id.Collectexit2);
		String printed = read(printer);
		// The output must begin with ESC @, the ESC/POS initialise command, and include both paid
		// customers.
		assertTrue(printed, printed.startsWith("\u001b@") && printed.contains("Mr Jones") && printed.contains("Paid = 3.40"));
	}

	/** Takes a payment in the week file as PayView does; marked as this week's payment when paidNow. */
	void pay(int cust, double amount, boolean paidNow)
	{
		// A fresh Weekfile goes into Weekf[0], so the screens opened later work with this copy.
		Weekfile w = app().Weekf[0] = new Weekfile();
		// The saved file in Milk is copied into memory, and then the working file in data_folder
		// is opened.
		w.CopyfiletoMemory(app().mysdcard + "Milk/" + app().week_filename);
		w.Openfile(app().data_folder + app().week_filename);
		// cust is an offset from Cust_Min(), the first customer record.
		w.Read_Data(w.Cust_Min() + cust);
		w.customer.c_money.paid = amount;
		// The paid amount is set both in the customer object and at its index in the file, so the
		// two agree.
		w.write_double(w.customer.c_money.index_to_paid, amount);
		if (paidNow)
			w.customer.setPaymentInfo('A');
		// Saved before the file is closed so that the launcher's screens read the payment.
		w.save_data1();
		w.Closefile();
	}

	@Test
	public void collectionTotals() throws Exception
	{
		weekFile();
		front f = launcher();
		pay(2, 1.20, true);
		// This payment is not marked as this week's, so only the all-payments list counts it.
		pay(4, 3.40, false);
		GlobalData.printer = 2;
		click(f, R.id.front_collect1);
		CollectList all = next(f, CollectList.class);
		// All payments give 1.20 + 3.40 = 4.60.
		assertTrue(text(all, R.id.textview_Coll1).contains("Totals      4.60"));
		click(f, R.id.front_collect2);
		CollectList now = next(f, CollectList.class);
		// Only this week's payment, 1.20, is counted in the second list.
		assertTrue(text(now, R.id.textview_Coll1).contains("Totals      1.20"));
		assertTrue(text(now, R.id.textView_coll).contains("Mr Jones"));
		assertFalse(text(now, R.id.textView_coll).contains("Dr Brown"));
		InputStream printer = printer();
		click(now, R.id.Collectexit1);
		String printed = read(printer);
		// ESC @ and then ESC M 1, a font selection, start the printout.
		assertTrue(printed, printed.startsWith("\u001b@\u001bM1") && printed.contains("Totals      1.20") && printed.contains("Mr Jones"));
	}

	@Test
	public void driveButtonSavesTheWeekFile() throws Exception
	{
		// The Drive flag is set before the launcher starts so that its button is shown.
		GlobalData.prefs.edit().putBoolean("main_google_drive", true).commit();
		app().getPrefs();
		String name = weekFile();
		front f = launcher();
		click(f, R.id.front_drive);
		// The saved name is the user name, two spaces, and then the week file name.
		File saved = new File(f.getFilesDir(), "Drive/Milky  " + name);
		assertArrayEquals(Files.readAllBytes(new File(sd, "Milk/" + name).toPath()), Files.readAllBytes(saved.toPath()));
	}
	@Test
	public void emailButtonSendsTheWeekFile() throws Exception
	{
		GlobalData.prefs.edit().putBoolean("main_email", true).commit();
		app().getPrefs();
		String name = weekFile();
		front f = launcher();
		click(f, R.id.front_email);
		// The started intent is a chooser; the ACTION_SEND intent is carried inside it as
		// EXTRA_INTENT.
		Intent mail = shadowOf(f).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The recipient is the e-mail address from the round's header line.
		assertEquals("dairy@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(new File(sd, "Milk/" + name).getPath(), ((android.net.Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
	}

	/** Launcher Mobile → SMSW_send, and Get List from the PC stand-in; the list's page is started next. */
	SMSW_send smsList() throws Exception
	{
		// Sync_IP points SMSW_send at the loopback address, where PcStandIn listens on port 55155.
		GlobalData.prefs.edit().putBoolean("main_mobile", true).putString("Sync_IP", "127.0.0.1").commit();
		app().getPrefs();
		weekFile();
		front f = launcher();
		click(f, R.id.front_mobile);
		SMSW_send s = next(f, SMSW_send.class);
		// The server closes when the try block ends. The fetch still finishes inside the click
		// because MilkTest runs AsyncTasks inline.
		try (ServerSocket server = PcStandIn.start(pc, 55155))
		{
			click(s, R.id.sms_Button01);
		}
		return s;
	}

	String smsLog() throws IOException
	{
		return new String(Files.readAllBytes(new File(sd, "Milk_SMS/SMS_Log.log").toPath()));
	}

	@Test
	public void bulkSmsInvoices() throws Exception
	{
		SMSW_send s = smsList();
		ScrollPage list = next(s, ScrollPage.class);
		assertTrue(text(list, R.id.textView1).contains("07700900462"));
		// sendSms returns the last message sent, which goes to the third mobile number.
		assertEquals("07700900463", sendSms(s).getDestinationAddress());
		// This button opens the send log as a ScrollPage.
		click(s, R.id.sms_Button03);
		String log = text(next(s, ScrollPage.class), R.id.textView1);
		for (String mobile : new String[] {"07700900461", "07700900462", "07700900463"})
			assertTrue(log, log.contains(mobile + " SMS sent"));
		// The log lists mobile numbers only; no street address may appear in it.
		assertFalse(log, log.contains("High St"));
	}

	@Test
	public void bulkSmsKeepsThePhoneAwakeToTheEnd() throws Exception
	{
		SMSW_send s = smsList();
		smsService();
		click(s, R.id.sms_Button02);
		// The wake lock is held while the sender threads run and is released only after smsSent
		// lets them end.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		smsSent();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void bulkSmsSecondTapSendsNoMore() throws Exception
	{
		SMSW_send s = smsList();
		smsService();
		click(s, R.id.sms_Button02);
		// A second tap while the first batch is still sending must not start another batch.
		click(s, R.id.sms_Button02);
		smsSent();
		String log = smsLog();
		// Splitting on a marker gives one more piece than there are occurrences, as long as text
		// follows the last one, so 3 means exactly three messages were logged.
		assertEquals(log, 3, log.split(" SMS sent").length - 1);
	}

	@Test
	public void bulkSmsReportsComeToTheirOwnMessage() throws Exception
	{
		ShadowSmsManager.TextMultipartParams last = sendSms(smsList());
		// Each message carries its own sent and delivery PendingIntents; these are the last
		// message's.
		PendingIntent sent = last.getSentIntents().get(0), report = last.getDeliveryIntents().get(0);
		sent.send(Activity.RESULT_OK);
		delivered(report);
		String log = smsLog();
		assertTrue(log, log.contains("07700900463 SMS delivered"));
		// The report for the last message must not be logged against the first recipient.
		assertFalse(log, log.contains("07700900461 SMS delivered"));
		// After both intents have fired, no receiver is left registered for either of them.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(shadowOf(sent).getSavedIntent()));
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(shadowOf(report).getSavedIntent()));
	}
}
