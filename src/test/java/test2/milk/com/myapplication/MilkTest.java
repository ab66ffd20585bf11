package test2.milk.com.myapplication;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Binder;
import android.os.IInterface;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

import pc.PcStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up: the app's storage in a fresh folder, a week file from the PC stand-in's maker in
 * its Milk folder, and helpers that go the user's way through the screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MilkTest
{
	File sd, pc;

	static GlobalData app()
	{
		return GlobalData.getInstance();
	}

	@Before
	public void setUpStorage() throws IOException
	{
		sd = Files.createTempDirectory("milk-sd").toFile();
		pc = Files.createTempDirectory("milk-pc").toFile();
		app().mysdcard = sd + "/";
		GlobalData.fileopen = false;
		GlobalData.week_filename = "";
		GlobalData.errors = 0;
		GlobalData.list_char = ' ';
		app().Del_Flag = null;
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** The stand-in's week file, put where the app keeps it; returns its name. */
	String weekFile() throws IOException
	{
		return weekFile(new File("stubs/pc/round.txt"));
	}

	/** The same, made from the given round description, over any week file already in place. */
	String weekFile(File round) throws IOException
	{
		File made = PcStandIn.makeWeekFile(round, pc);
		new File(sd, "Milk").mkdirs();
		Files.copy(made.toPath(), new File(sd, "Milk/" + made.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		return made.getName();
	}

	/** The same for the lines given here, after the round line that the tests' own rounds share. */
	String weekFile(String round) throws IOException
	{
		File r = new File(pc, "round.txt");
		Files.write(r.toPath(), ("round: Hill Farm Dairy | 1 Dairy Lane | 2 | 01632 960123 | GB1 | dairy@example.com\n" + round).getBytes());
		return weekFile(r);
	}

	@After
	public void cleanUp() throws IOException
	{
		delete(sd);
		delete(pc);
	}

	/** GlobalData.onCreate makes its folders in /sdcard on the machine: the empty ones go. */
	@AfterClass
	public static void cleanSdcard()
	{
		for (String d : new String[] {"Milk", "Milk_Archive", "Milk_History", "Milk_SMS", "log", ""})
			new File("/sdcard/" + d).delete();
	}

	static void delete(File f) throws IOException
	{
		if (f.exists())
			try (Stream<java.nio.file.Path> s = Files.walk(f.toPath()))
			{
				s.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
			}
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts an activity as Android would, through create, start and resume. */
	static <T extends Activity> T start(Class<T> cls, Intent intent)
	{
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		idle();
		return c.get();
	}

	/**
	 * The customer as the saved week file in Milk/ holds it. The copy goes over the app's working
	 * file, so unsaved work is lost: reread after the app is done.
	 */
	static t_customer reread(int rec)
	{
		Weekfile w = new Weekfile();
		w.CopyfiletoMemory(app().mysdcard + "Milk/" + GlobalData.week_filename);
		w.Openfile(app().data_folder + GlobalData.week_filename);
		w.customer = new t_customer(w);
		w.Read_Data(rec);
		return w.customer;
	}

	/** Runs r on a thread of its own, so that a step that never comes back fails the test instead of hanging it. */
	static void comesBack(Runnable r) throws InterruptedException
	{
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
		t.join(30000);
		org.junit.Assert.assertFalse("did not come back", t.isAlive());
	}

	/** Hands a finished screen's result back to the one that started it. */
	static void back(Activity to, Activity from)
	{
		org.junit.Assert.assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		idle();
	}

	/** Leaves a screen as the back key does: it finishes and is destroyed. */
	static void leave(Activity a)
	{
		a.finish();
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
	}

	static front launcher()
	{
		return start(front.class, new Intent(Intent.ACTION_MAIN));
	}

	static void click(Activity a, int id)
	{
		View v = a.findViewById(id);
		v.performClick();
		idle();
	}

	/** Starts the activity that the last one asked for, with its intent. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> cls)
	{
		Intent i = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(cls.getName(), i.getComponent().getClassName());
		return start(cls, i);
	}

	/** Taps a row of Additem's list and answers its Yes/No question. */
	static void pick(Additem a, int row, boolean yes)
	{
		shadowOf((ListView) a.findViewById(R.id.list2)).performItemClick(row);
		answer(a, yes ? R.id.additem_yes : R.id.additem_no);
	}

	/** Answers the Yes/No question that a screen asked, with the button given, and hands the answer back. */
	static void answer(Activity from, int button)
	{
		Additem_YesNo y = next(from, Additem_YesNo.class);
		click(y, button);
		back(from, y);
	}

	/** Presses SMSW_send's Send and lets its sender run to the end. Returns the last SMS sent. */
	static ShadowSmsManager.TextMultipartParams sendSms(SMSW_send s) throws Exception
	{
		smsService();
		click(s, R.id.sms_Button02);
		return smsSent();
	}

	/** Robolectric has no SMS service on SDK 35: a plain one that takes every message stands in for it. */
	static void smsService() throws Exception
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
		Class<? extends IInterface> isms = Class.forName("com.android.internal.telephony.ISms").asSubclass(IInterface.class);
		ShadowServiceManager.addBinderService("isms", isms, (IInterface) Proxy.newProxyInstance(isms.getClassLoader(),
				new Class<?>[] {isms}, (p, m, a) -> m.getReturnType() == int.class ? 1 : m.getReturnType() == boolean.class ? false
						: m.getName().equals("asBinder") ? new Binder() : null));
	}

	/**
	 * Lets SMSW_send's sender threads run to the end, cutting short their pauses between messages.
	 * Returns the last SMS sent.
	 */
	static ShadowSmsManager.TextMultipartParams smsSent() throws Exception
	{
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().startsWith(SMSW_send.class.getName()))
				while (t.isAlive())
				{
					if (t.getState() == Thread.State.TIMED_WAITING)
						t.interrupt();
					idle();
					Thread.sleep(10);
				}
		idle();
		return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
	}

	/** The phone's delivery report for a message: the SMS centre's status report, "received". */
	static void delivered(PendingIntent report) throws PendingIntent.CanceledException
	{
		report.send(RuntimeEnvironment.getApplication(), Activity.RESULT_OK, new Intent().putExtra("pdu",
				java.util.HexFormat.of().parseHex("0006010B817007900064F1521061210000005210612100000000")));
		idle();
	}

	/** The Bluetooth printer at bt_add, switched on: what the app writes to its socket comes out of the stream. */
	static InputStream printer() throws IOException
	{
		ShadowBluetoothDevice.reset();
		app().bt_add = "00:11:22:33:44:55";
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		shadowOf(bt).setEnabled(true);
		PipedInputStream in = new PipedInputStream(1 << 16);
		shadowOf(bt.getRemoteDevice(app().bt_add).createRfcommSocketToServiceRecord(null)).setOutputStream(new PipedOutputStream(in));
		return in;
	}

	static String read(InputStream in) throws IOException
	{
		byte[] b = new byte[in.available()];
		in.read(b);
		return new String(b);
	}
}
