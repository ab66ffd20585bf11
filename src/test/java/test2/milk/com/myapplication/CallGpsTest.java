/*
 * Drives the delivery list's customer context menu under Robolectric to check calls, map
 * directions and GPS fixes against a test week file. Helpers click a customer's header row, build
 * its menu, feed fixes through the location shadow and wait for DelList1's GPS thread to finish.
 * The final asserts reread the saved customers to confirm each fix was stored.
 */
package test2.milk.com.myapplication;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Call, directions and GPS fix from the delivery list's customer menu. */
public class CallGpsTest extends MilkTest
{
	/**
	 * Record numbers that the helpers match against Order.Custno.
	 */
	static final int SMITH = 509, JONES = 510;
	DelList1 d;
	ContextMenuBuilder m;
	/**
	 * Counts simulated fixes, so each fix's elapsed-realtime stamp lies 2 s after the previous one
	 * and every fix is newer than the last.
	 */
	long fixes;

	/** Taps the customer's header and builds its context menu. */
	void menu(int cust)
	{
		// A customer's header is the Order with itemno -1; clicking it selects the customer before
		// the context menu is built.
		for (int i = 0; i < app().m_orders.size(); i++)
			if (app().m_orders.get(i).Custno == cust && app().m_orders.get(i).itemno == -1)
				shadowOf(d.getListView()).performItemClick(i);
		idle();
		m = new ContextMenuBuilder(d);
		d.getListView().createContextMenu(m);
	}

	void pick(int id)
	{
		d.onContextItemSelected(m.findItem(id));
		idle();
	}


	/** A fix arriving from the GPS, in degrees, with its accuracy in metres. */
	void fix(double lat, double lon, float metres)
	{
		Location l = new Location("gps");
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(metres);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(++fixes * 2000000000L);
		shadowOf((LocationManager) d.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		idle();
	}

	void awaitFix() throws InterruptedException
	{
		// Waits up to 10 s for the GPS thread, which stops after a fix or 20 s, then idles so its
		// last messages reach the handler.
		DelList1.gpsThread.join(10000);
		idle();
	}

	String dial(int id)
	{
		Make_Call c = next(d, Make_Call.class);
		click(c, id);
		Intent call = shadowOf(c).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		return call.getDataString();
	}

	@Test
	public void callDirectionsAndGpsFix() throws Exception
	{
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE,
				Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		weekFile();
		front f = launcher();
		click(f, R.id.front_deliveries);
		d = next(f, DelList1.class);
		while (shadowOf(d).getNextStartedActivity() != null);

		menu(SMITH);
		// Items 11 (call) and 9 (directions) are absent for Smith at the start; 9 appears once
		// Smith has a fix.
		assertNull(m.findItem(11));
		assertNull(m.findItem(9));
		pick(8);
		// The 35 m fix does not end the search, since the thread is still alive 1.5 s later; the 8
		// m fix then ends it, and the toast shows its position.
		fix(51.9, -0.9, 35);
		Thread.sleep(1500);
		idle();
		assertTrue(DelList1.gpsThread.isAlive());
		fix(51.5, -0.125, 8);
		awaitFix();
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Latitude: 51.5 Longitude: -0.125"));

		menu(JONES);
		pick(8);
		fix(53.25, -1.5, 12);
		awaitFix();
		pick(14);
		New_Cust2 e = next(d, New_Cust2.class);
		((EditText) e.findViewById(R.id.GPNText1)).setText("01632 960999");
		click(e, R.id.GPNexit);
		back(d, e);
		menu(JONES);
		pick(11);
		// Item 11 opens Make_Call: MC1 dials the edited first number with its space removed, and
		// MC2 dials the second number.
		assertEquals("tel:01632960999", dial(R.id.MC1));
		pick(11);
		assertEquals("tel:07700900461", dial(R.id.MC2));

		menu(SMITH);
		pick(9);
		Intent map = shadowOf(d).getNextStartedActivity();
		// The destination is the stored fix, printed with six decimals.
		assertEquals("http://maps.google.com/maps?daddr=51.500000,-0.125000", map.getDataString());
		// A customer who already has a fix is asked first whether to get a new one.
		pick(8);
		Additem_YesNo y = next(d, Additem_YesNo.class);
		assertEquals("Get New Fix ?", y.getTitle().toString());
		click(y, R.id.additem_yes);
		back(d, y);
		fix(52.75, 0.5, 5);
		awaitFix();

		// Locations are stored as degrees times a million, so 52.75, 0.5 becomes 52750000, 500000;
		// Smith's newer fix replaced the 51.5 one.
		assertArrayEquals(new int[]{52750000, 500000}, reread(SMITH).c_location);
		assertArrayEquals(new int[]{53250000, -1500000}, reread(JONES).c_location);
	}
}
