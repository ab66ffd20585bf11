/*
 * Runs the hot sync from the front screen against PcStandIn on the local host. Each test starts
 * with a week file made from the stub round and copied into the Milk folder as wk201901. @Before
 * picks a free port and stores the address, port and user name in the prefs. A test that needs a
 * reachable PC starts PcStandIn on that port and keeps it in server, so @After closes it.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import pc.PcStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hot sync from the launcher, with the PC stand-in at 127.0.0.1. */
public class HotSyncTest extends MilkTest
{
	ServerSocket server;
	File made;

	@Before
	public void pointAtStandIn() throws Exception
	{
		// Port 0 asks the OS for a free port. The socket is closed at once so PcStandIn can bind
		// the port, and tests that start no server get a port nobody listens on.
		server = new ServerSocket(0);
		int port = server.getLocalPort();
		server.close();
		GlobalData.prefs.edit().putString("Sync_IP", "127.0.0.1").putInt("Hotsync_port", port)
				.putString("User_Name", "Milky").commit();
		// Reloads the prefs just written into the app's fields, such as hotsync_port.
		app().getPrefs();
		made = PcStandIn.makeWeekFile(new File("stubs/pc/round.txt"), pc);
		new File(sd, "Milk").mkdirs();
		Files.copy(made.toPath(), new File(sd, "Milk/wk201901").toPath());
	}

	@After
	public void stopStandIn() throws Exception
	{
		// Closing a ServerSocket that is already closed does nothing, so this works whether or not
		// the test started PcStandIn.
		server.close();
	}

	/** Starts the checklist from the launcher; returns it with the intent that started it. */
	Hot_sync_checklist checklist(front f)
	{
		click(f, R.id.front_hotsync);
		// The launcher starts the checklist for a result, so the activity is built from that
		// started intent.
		return start(Hot_sync_checklist.class, shadowOf(f).getNextStartedActivityForResult().intent);
	}

	void handBack(front f, Activity h)
	{
		back(f, h);
	}

	@Test
	public void letterTapSyncsAndBringsTheNewWeekFile() throws Exception
	{
		server = PcStandIn.start(pc, GlobalData.hotsync_port);
		new File(pc, "Milk_History").mkdirs();
		for (String h : new String[] {"wk201850", "wk201851"})
			Files.copy(made.toPath(), new File(pc, "Milk_History/" + h).toPath());
		front f = launcher();
		assertEquals("Got file wk201901", front.v2.getText().toString());
		click(f, R.id.front_deliveries);
		// The delivery list is opened and left before the sync runs.
		leave(next(f, DelList1.class));
		Hot_sync_checklist h = checklist(f);
		GridView grid = (GridView) h.findViewById(R.id.hotsync_ordergrid);
		// With the checkbox not ticked, a tap on the grid must not start the sync.
		shadowOf(grid).performItemClick(0);
		assertFalse(h.isFinishing());
		click(h, R.id.Hotsync_CheckBox01);
		shadowOf(grid).performItemClick(0);
		assertEquals('A', GlobalData.list_char);
		handBack(f, h);
		// The phone now holds only the new file, the old one sits on the PC under Received, and
		// both history files have come down.
		assertEquals("Got file " + made.getName() + " + 2 History", front.v2.getText().toString());
		assertEquals(Arrays.asList(made.getName()), Arrays.asList(new File(sd, "Milk").list()));
		assertTrue(new File(pc, "Received/Milk/wk201901").isFile());
		assertTrue(new File(sd, "Milk_History/wk201851").isFile());
		assertEquals(2, GlobalData.no_invoice_files);
		assertEquals(2, GlobalData.prefs.getInt("No_Inv_Files", 0));
		assertEquals(0, GlobalData.errors);
	}

	@Test
	public void unreachablePcKeepsTheOldFile()
	{
		front f = launcher();
		Hot_sync_checklist h = checklist(f);
		click(h, R.id.Hotsync_CheckBox01);
		assertEquals("Continue with Hotsync", h.HotSync.getText().toString());
		// Nothing listens on the port, so the sync fails with one error and leaves wk201901 in
		// place.
		click(h, R.id.Hotsync_Button01);
		handBack(f, h);
		assertEquals(1, GlobalData.errors);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Hot Sync failed"));
		assertEquals("Got file wk201901", front.v2.getText().toString());
		assertEquals(Arrays.asList("wk201901"), Arrays.asList(new File(sd, "Milk").list()));
	}
	@Test
	public void portTextThatIsNoNumberKeepsThePort()
	{
		int port = GlobalData.hotsync_port;
		Hot_sync_checklist h = checklist(launcher());
		shadowOf(h).clickMenuItem(5);
		String_input_Activity s = next(h, String_input_Activity.class);
		((EditText) s.findViewById(R.id.EditText02)).setText("55156 ");
		click(s, R.id.real_enter);
		back(h, s);
		assertEquals(port, GlobalData.hotsync_port);
		assertEquals("Port = " + port, ((TextView) h.findViewById(R.id.hotsync_port)).getText().toString());
	}

	@Test
	public void thisWeeksLogIsEmailed() throws Exception
	{
		front f = launcher();
		Weekfile w = app().Weekf[0] = new Weekfile();
		w.CopyfiletoMemory(app().mysdcard + "Milk/wk201901");
		w.Openfile(app().data_folder + "wk201901");
		// Cust_Min() + 2 is the third customer, whose payment is logged; the log is expected to
		// name Mr Jones.
		w.Read_Data(app().custno = w.Cust_Min() + 2);
		app().Log_Payment("Paid 1.20");
		Hot_sync_checklist h = checklist(f);
		shadowOf(h).clickMenuItem(3);
		// Menu 3 starts a chooser whose EXTRA_INTENT is the mail, and the mail's attachment is the
		// log file just written.
		Intent mail = shadowOf(h).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("dairy@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		File log = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(new String(Files.readAllBytes(log.toPath())).contains("Mr Jones"));
	}
}
