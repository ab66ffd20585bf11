package test2.milk.com.myapplication;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.TimeZone;

import pc.PcStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Rules the jobs rest on: the week file's reading and writing, and cancel days and weeks. */
public class WeekFileRulesTest extends MilkTest
{
	static final int JONES = 510, BROWN = 512, FIELD = 507, CYCLE = 508, OLD = 509;
	Weekfile w;

	@Before
	public void openList() throws Exception
	{
		weekFile();
		front f = launcher();
		click(f, R.id.front_deliveries);
		next(f, DelList1.class);
		w = app().Weekf[0];
	}

	t_customer read(int rec)
	{
		w.customer = new t_customer(w);
		w.Read_Data(rec);
		return w.customer;
	}

	@Test
	public void repackedCustomerReadsBackTheSame()
	{
		t_customer c = read(JONES);
		c.c_tele = "01632 960001";
		c.c_tele2 = "7";
		c.email_address = "jones@example.com";
		c.c_details = " Gate code 12, leave by the side door please";
		c.c_location[0] = 51507222;
		c.c_location[1] = -123456;
		c.c_daypay[2] = 1.5;
		c.c_cancel_Data[2].date[0].setvalues((byte) 3, (byte) 10, (byte) 27);
		c.c_cancel_Data[2].date[1].setvalues((byte) 5, (byte) 11, (byte) 27);
		c.c_cancel_Data[2].cancel_set = true;
		app().lasttouched = 0;
		w.replace_customer();

		c = read(JONES);
		assertEquals("Mr Jones", c.getname1().trim());
		assertEquals("01632 960001", c.c_tele);
		assertEquals("7", c.c_tele2);
		assertEquals("jones@example.com", c.email_address);
		assertEquals(" Gate code 12, leave by the side door please", c.c_details);
		assertArrayEquals(new int[]{51507222, -123456}, c.c_location);
		assertEquals(1.5, c.c_daypay[2], 0);
		assertEquals(0, c.c_daypay[1], 0);
		assertTrue(c.c_cancel_Data[2].cancel_set);
		assertEquals(11, c.c_cancel_Data[2].date[1].week);
		assertEquals("Ms Patel", read(JONES + 1).getname1().trim());
	}

	/** A week's total counts real quantities only: "Can" and the other markers add nothing. */
	@Test
	public void totalsSkipTheMarkerQuantities()
	{
		t_customer c = read(JONES);
		assertEquals(11.50, c.week[1].getThisWeeksTotal(), 1e-9);
		c.week[1].cancel_day(1, 0);
		c.week[1].items[0].setQuant(constants.not_this_week(), 1);
		assertEquals(11.50 - 2 * 2 * 0.65, c.week[1].getThisWeeksTotal(), 1e-9);
		assertEquals(11.50 - 2 * 0.65, read(JONES).week[1].getThisWeeksTotal(), 1e-9);
	}

	/** An unpaid line (item 1000) does not end the customer's reading. */
	@Test
	public void unpaidLineIsReadAndTheRestKept() throws Exception
	{
		String name = GlobalData.week_filename;
		RandomAccessFile f = new RandomAccessFile(app().data_folder + name, "rw");
		byte[] b = new byte[(int) f.length()];
		f.readFully(b);
		byte[] dr = {0x23, 0, 3, 0, 1, 0, 0, 0, 0, 0, 1};
		int at = indexOf(b, dr);
		f.seek(at + 1);
		f.writeShort(1000);
		f.close();
		t_customer c = read(BROWN);
		assertEquals(1, c.no_unpaid);
		assertEquals(2, c.week[1].getN_items());
		assertEquals(5, c.c_ucn);
	}

	static int indexOf(byte[] b, byte[] p)
	{
		outer:
		for (int i = 0; i + p.length <= b.length; i++)
		{
			for (int j = 0; j < p.length; j++)
				if (b[i + j] != p[j])
					continue outer;
			return i;
		}
		throw new AssertionError("not found");
	}

	@Test
	public void cancelDaysAcrossTheYearEnd()
	{
		w.c_round.start_day = 2;
		assertEquals(7, Calendar_utils.day_number_by_week(1, 1, 2028) - Calendar_utils.day_number_by_week(1, 52, 2027));
		assertEquals(7, Calendar_utils.day_number_by_week(1, 1, 2025) - Calendar_utils.day_number_by_week(1, 53, 2024));
		assertEquals(3, Calendar_utils.day_number_by_week(3, 10, 2027) - Calendar_utils.day_number_by_week(7, 9, 2027));

		t_customer c = read(JONES);
		c.c_cancel_Data[1].date[0].setvalues((byte) 2, (byte) 1, (byte) 28);
		c.c_cancel_Data[1].date[1].setvalues((byte) 4, (byte) 1, (byte) 28);
		c.c_cancel_Data[1].cancel_set = true;
		GlobalData.filewk = 52;
		GlobalData.fileyr = 27;
		WeekView.get_rel_cancel_day_numbers();
		assertArrayEquals(new int[]{9, 11}, GlobalData.cancel_days[0]);
	}

	/** The week file made from stubs/pc/fields.txt, opened as the app's own in place of the list's. */
	void openFields() throws IOException
	{
		File made = PcStandIn.makeWeekFile(new File("stubs/pc/fields.txt"), pc);
		w.Closefile();
		w = app().Weekf[0] = new Weekfile();
		w.CopyfiletoMemory(made.getPath());
		w.Openfile(app().data_folder + made.getName());
	}

	/** A password (tag 91), four v flags (tag 14) and the invoice number (tag 199) are read, and all after them. */
	@Test
	public void rarerCustomerFieldsAreRead() throws IOException
	{
		openFields();
		t_customer c = read(FIELD);
		assertEquals("gate42", c.c_password);
		assertEquals(1234, c.c_invoice.no);
		assertEquals(1, c.week[1].items[0].quant[0]);
		assertEquals(2, c.c_ucn);
		app().lasttouched = 0;
		w.replace_customer();
		assertEquals(1234, read(FIELD).c_invoice.no);
	}

	/** A line for an item past the stock keeps the lines after it in step. */
	@Test
	public void lineForNoStockItemKeepsTheRest() throws IOException
	{
		openFields();
		t_customer c = read(OLD);
		assertEquals(1, c.week[0].items[1].itemno);
		assertEquals(3, c.week[0].items[1].quant[0]);
		assertEquals(4, c.c_ucn);
	}

	/** Next week's order drops a cycle item counted down to 0 and keeps the lines after it. */
	@Test
	public void cycleItemAtZeroLeavesTheRestOfNextWeek() throws IOException
	{
		openFields();
		t_customer c = read(CYCLE);
		c.roll_forward(1);
		assertEquals(2, c.week[1].getN_items());
		assertEquals(1, c.week[1].items[0].itemno);
		assertEquals(2, c.week[1].items[1].itemno);
	}

	/** A make_gap with no customer read makes no gap. */
	@Test
	public void makeGapWithNoCustomerRead()
	{
		assertEquals(0, new Weekfile().make_gap(0, 3));
	}

	static t_day_week_year dwy(int day, int week, int year)
	{
		t_day_week_year d = new t_day_week_year();
		d.setvalues((byte) day, (byte) week, (byte) year);
		return d;
	}

	/** A cancel date's day number is its date's, so a December cancel comes before a January today. */
	@Test
	public void cancelDatesCountInDays()
	{
		w.c_round.start_day = 2;
		assertEquals(Calendar_utils.abs_day_number(4, 0, 2027), Calendar_utils.abs_day_number_fromDate(dwy(1, 1, 27)));
		assertTrue(Calendar_utils.abs_day_number_fromDate(dwy(3, 50, 26)) < Calendar_utils.abs_day_number_fromDate(dwy(2, 2, 27)));
	}

	/** Day numbers count whole days in summer time too: 1 July 2027 is a Thursday. */
	@Test
	public void dayNumbersInSummerTime()
	{
		TimeZone tz = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
		try
		{
			assertEquals(Calendar.THURSDAY, Calendar_utils.day_number(1, 6, 2027));
		}
		finally
		{
			TimeZone.setDefault(tz);
		}
	}
}
