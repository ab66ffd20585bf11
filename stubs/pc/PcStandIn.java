/*
 * Stand-in for the round's desktop program. It is not part of the app: the app only meets it as a
 * week file it did not make and as the other end of the hot sync and SMS list sockets.
 *
 * It does two things:
 *  - make: reads a small round description (see round.txt next to this file) and writes a week file
 *    <folder>/Milk/wk<year><week> for the week that holds today, by the app's own week numbering
 *    (Calendar_utils.date_to_day_week_year), laid out as Weekfile reads it, and the SMS
 *    invoice list <folder>/Milk_SMS/SMS_Text as SMSW_send reads it.
 *  - serve: answers on a TCP port (default 55155). The client sends a 5-byte command: {'H', list, 0,0,0}
 *    is a hot sync, {'Y', 0,0,0,0} asks for the SMS list. A file travels as a frame: 1 byte name length,
 *    the name (relative to the app's storage root), a big-endian int32 size, the bytes. A single 0 byte
 *    ends a list of frames. For 'H' the client's frames are stored under <folder>/Received/, then the
 *    newest file of <folder>/Milk/ and each file of <folder>/Milk_History/ are sent back. For 'Y'
 *    <folder>/Milk_SMS/SMS_Text is sent. Each connection ends with an end frame and a close.
 *
 * Run: java stubs/pc/PcStandIn.java make <round.txt> <folder>
 *      java stubs/pc/PcStandIn.java serve <folder> [port]     (or just <folder> [port])
 * Plain Java 17, no dependencies.
 *
 * Round description, one entry a line; blank lines and lines starting with # are skipped:
 *   round: dairy name | address | start_day (1 = Sunday, 2 = Monday .. 7 = Saturday) | phone | vat | email
 *   round2: tel2|DD account name|account name|sort code|account no|bank     (optional; tag 103 as is)
 *   mrsid: R42                       (optional: the mandate id of the direct-debit link; "1", none, if left out)
 *   flags: AB                        (optional: the round's collection flag letters, tag 12)
 *   tokens: 2                        (optional: the token item's number, Token_item; no tokens if left out)
 *   list: A | 4 2                    (optional, any number: an order list's letter and its customers,
 *                                     by number, 1 = the first cust line, in the order the list goes)
 *   item: name | price | mnemonic [| C]                                     (item numbers 1.. in order)
 *   cust: name | address | mobile (may be empty) | bfwd | standing: 1:1,1,1,1,1,1,1 2:0,2,0,2,0,2,0 | week: 1:...
 *         | flag: A | email: a@b.example | payer: daily | cancel: 1:-3,9 | password: pw | invoice: 1234
 *         | vflags: 1 2 3 4
 * The 7 quantities run from day 1 (start_day) to day 7. "standing" is week[0]; "week" is this week,
 * week[1], and is the standing order when left out. "week", "flag" (the collection flag, tag 3),
 * "email" (tag 25), "payer: daily" (a multi-day payer, bit 2 of tag 9's oddbits), "cancel",
 * "password" (tag 91), "invoice" (the invoice number, tag 199, LE) and "vflags" (tag 14: a count,
 * then that many bytes) are optional, in any order after "standing".
 * "cancel" is a period cancel set earlier: slot 1..3, then its first and last day counted from this
 * week's day 1 (1..7 is this week, 0 the day before it). It is written as tag 50 + slot, and this
 * week's quantities on its days become "Can" (32755), as the app's own cancel leaves them.
 * An order line's item number above 500 (other than 1000, the unpaid line) is a line for no stock
 * item, such as 1001, the cycle item: 7 quantities, counted in no total.
 * Records: 1..n stock, 501 VAT, 502 phone, 503 round, 504 tag 103, 505 tag 106, then the flags
 * record (tag 12) when there are flags, then one record a list letter from A to the last one given
 * (tag 102; a letter not given is an empty record), then Cust_Min (empty) and the customers.
 * "C" marks a cash item (stock flag 'C'). A customer's cash item is written item:price@day, e.g. 4:2.40@3:
 * its price, and the day 1..7 it shows on the delivery list (cash_day = day - 1). SMS_Text's "This week"
 * counts that price once, as the app's week total does.
 */
package pc;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class PcStandIn
{
	static final int STOCK_MAX = 500;

	public static void main(String[] args) throws IOException
	{
		if (args.length == 3 && args[0].equals("make"))
		{
			System.out.println("Made " + makeWeekFile(new File(args[1]), new File(args[2])));
			return;
		}
		int a = (args.length > 0 && args[0].equals("serve")) ? 1 : 0;
		if (args.length <= a)
		{
			System.err.println("usage: PcStandIn make <round.txt> <folder> | PcStandIn [serve] <folder> [port]");
			System.exit(2);
		}
		int port = args.length > a + 1 ? Integer.parseInt(args[a + 1]) : 55155;
		serve(new File(args[a]), port);
	}

	//---------------------------------------------------------------------------------------------
	// The maker

	static class Item
	{
		String name, mnem;
		double price;
		boolean cash;
	}

	static class Cust
	{
		String name, address, mobile, email = "", password = "";
		char flag = ' ';
		boolean daily;
		double bfwd;
		int invoice;
		byte[] vflags;
		List<int[]> standing, week;	// each {item, q1..q7}, or {item, price in pence, day} for cash
		List<int[]> cancels = new ArrayList<>();	// each {slot, first day, last day}
	}

	/** Writes <folder>/Milk/wk<year><week> and <folder>/Milk_SMS/SMS_Text; returns the week file. */
	public static File makeWeekFile(File roundDescription, File folder) throws IOException
	{
		String[] round = null;
		String round2 = null, mrsid = "1", flags = null;
		int tokenItem = 0;
		int[][] lists = new int[26][];
		List<Item> items = new ArrayList<>();
		List<Cust> custs = new ArrayList<>();
		for (String line : Files.readAllLines(roundDescription.toPath(), StandardCharsets.ISO_8859_1))
		{
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			int c = line.indexOf(':');
			String kind = line.substring(0, c).trim(), rest = line.substring(c + 1).trim();
			String[] f = rest.split("\\|", -1);
			for (int i = 0; i < f.length; i++)
				f[i] = f[i].trim();
			if (kind.equals("round"))
				round = f;
			else if (kind.equals("round2"))
				round2 = rest;
			else if (kind.equals("mrsid"))
				mrsid = rest;
			else if (kind.equals("flags"))
				flags = rest;
			else if (kind.equals("tokens"))
				tokenItem = Integer.parseInt(rest);
			else if (kind.equals("list"))
			{
				if (f.length != 2 || !f[0].matches("[A-Z]"))
					throw new IllegalArgumentException("Need a letter A..Z and customer numbers in " + line);
				lists[f[0].charAt(0) - 'A'] = Arrays.stream(f[1].split("\\s+")).mapToInt(Integer::parseInt).toArray();
			}
			else if (kind.equals("item"))
			{
				Item it = new Item();
				it.name = f[0];
				it.price = Double.parseDouble(f[1]);
				it.mnem = f[2];
				it.cash = f.length > 3 && f[3].equals("C");
				items.add(it);
			}
			else if (kind.equals("cust"))
			{
				Cust cu = new Cust();
				cu.name = f[0];
				cu.address = f[1];
				cu.mobile = f[2];
				cu.bfwd = Double.parseDouble(f[3]);
				cu.standing = orders(f[4], "standing:", items);
				cu.week = cu.standing;
				for (int i = 5; i < f.length; i++)
					if (f[i].startsWith("week:"))
						cu.week = orders(f[i], "week:", items);
					else if (f[i].matches("flag:\\s*\\S"))
						cu.flag = f[i].charAt(f[i].length() - 1);
					else if (f[i].startsWith("email:"))
						cu.email = f[i].substring(6).trim();
					else if (f[i].matches("payer:\\s*daily"))
						cu.daily = true;
					else if (f[i].matches("cancel:\\s*[1-3]:-?\\d+,-?\\d+"))
					{
						String[] p = f[i].substring(7).trim().split("[:,]");
						cu.cancels.add(new int[]{Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])});
					}
					else if (f[i].startsWith("password:"))
						cu.password = f[i].substring(9).trim();
					else if (f[i].startsWith("invoice:"))
						cu.invoice = Integer.parseInt(f[i].substring(8).trim());
					else if (f[i].startsWith("vflags:"))
					{
						String[] v = f[i].substring(7).trim().split("\\s+");
						cu.vflags = new byte[v.length];
						for (int j = 0; j < v.length; j++)
							cu.vflags[j] = (byte) Integer.parseInt(v[j]);
					}
					else
						throw new IllegalArgumentException("Unknown field " + f[i] + " in " + line);
				for (int[] k : cu.cancels)
					cu.week = cancelled(cu.week, k[1], k[2]);
				custs.add(cu);
			}
			else
				throw new IllegalArgumentException("Unknown line: " + line);
		}
		if (round == null || round.length < 6 || items.isEmpty() || items.size() > STOCK_MAX)
			throw new IllegalArgumentException("Need a round line and 1.." + STOCK_MAX + " items");
		int startDay = Integer.parseInt(round[2]);
		if (startDay < 1 || startDay > 7)
			throw new IllegalArgumentException("start_day must be 1..7");

		// Records: 1..n stock, to 500 empty, 501 VAT, 502 phone, 503 round, 504 tag 103,
		// 505 tag 106, [the flags,] [lists A..,] empty (= Cust_Min), then the customers.
		int lastList = lists.length - 1;
		while (lastList >= 0 && lists[lastList] == null)
			lastList--;
		int listMin = flags != null ? 507 : 506;
		int custMin = listMin + lastList + 1;
		int top = custMin + custs.size();
		byte[][] rec = new byte[top + 1][];
		for (int i = 0; i < items.size(); i++)
			rec[i + 1] = stock(i + 1, items.get(i).name, items.get(i).price, items.get(i).mnem, items.get(i).cash ? 'C' : 0);
		rec[501] = stock(501, round[4], 0, "", 0);
		rec[502] = stock(502, round[3], 0, "", 0);
		rec[503] = roundRecord(round[0], round[1], startDay, mrsid, tokenItem);
		rec[504] = record(concat(new byte[]{0x67, 0}, S(round2 != null ? round2 : round[3])));
		rec[505] = record(concat(new byte[]{0x6A, 0}, S(round[5])));
		if (flags != null)
			rec[506] = record(concat(new byte[]{12}, S(flags)));
		for (int l = 0; l <= lastList; l++)
			if (lists[l] != null)
			{
				// Tag 102, x, then (first, last) pairs relative to Cust_Min; last 0 is one customer.
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				b.write(new byte[]{102, 0});
				for (int c : lists[l])
				{
					if (c < 1 || c > custs.size())
						throw new IllegalArgumentException("No customer " + c + " for list " + (char) ('A' + l));
					le16(b, c);
					le16(b, 0);
				}
				rec[listMin + l] = record(b.toByteArray());
			}
		for (int i = 0; i < custs.size(); i++)
			rec[custMin + 1 + i] = customer(custs.get(i), custMin + 1 + i, custMin, startDay);

		int[] root = new int[100];
		root[2] = top;
		root[3] = custMin;
		root[4] = top;
		root[5] = 1;
		root[6] = STOCK_MAX;
		root[8] = 1001;
		root[9] = 502;
		root[10] = 501;
		root[11] = lastList >= 0 ? listMin : 1;
		root[12] = lastList >= 0 ? listMin + lastList : 0;
		root[13] = 504;
		root[16] = 505;
		root[17] = 503;
		root[19] = flags != null ? 506 : 0;
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		int[] idx = new int[top + 2];
		for (int n = 1; n <= top; n++)
		{
			idx[n - 1] = data.size();
			if (rec[n] != null)
				data.write(rec[n]);
		}
		idx[top] = data.size();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int w : root)
			le32(out, w);
		for (int w : idx)
			le32(out, w);
		data.writeTo(out);

		int[] dwy = dayWeekYear(Calendar.getInstance(), startDay);
		String name = String.format("wk%04d%02d", dwy[2], dwy[1]);
		File milk = new File(folder, "Milk");
		milk.mkdirs();
		// The app uses only the first file it lists in Milk/, so older week files go.
		File[] old = milk.listFiles();
		if (old != null)
			for (File o : old)
				if (o.getName().matches("wk\\d{6}") && !o.getName().equals(name))
					o.delete();
		File file = new File(milk, name);
		Files.write(file.toPath(), out.toByteArray());

		StringBuilder sms = new StringBuilder();
		for (Cust cu : custs)
		{
			if (cu.mobile.isEmpty())
				continue;
			double week = 0;
			for (int[] o : cu.week)
				if (o.length == 3)
					week += o[1] / 100.0;
				else if (o[0] <= STOCK_MAX)
					for (int d = 1; d <= 7; d++)
						if (o[d] >= 1 && o[d] <= 32751)
							week += o[d] * items.get(o[0] - 1).price;
			sms.append(';').append(cu.mobile).append(';').append(cu.name).append('\n');
			sms.append(round[0]).append(": your bill, week ").append(dwy[1]).append('\n');
			sms.append("Brought forward ").append(money(cu.bfwd)).append('\n');
			sms.append("This week ").append(money(week)).append('\n');
			sms.append("Total due ").append(money(cu.bfwd + week)).append('\n');
		}
		File smsDir = new File(folder, "Milk_SMS");
		smsDir.mkdirs();
		Files.write(new File(smsDir, "SMS_Text").toPath(), sms.toString().getBytes(StandardCharsets.ISO_8859_1));
		return file;
	}

	static String money(double v)
	{
		return String.format(Locale.ROOT, "%.2f", v);
	}

	/** "standing: 1:1,1,1,1,1,1,1 2:0,2,0,2,0,2,0 4:2.40@3" → list of {item, q1..q7} or {item, pence, day}. */
	static List<int[]> orders(String field, String prefix, List<Item> items)
	{
		if (!field.startsWith(prefix))
			throw new IllegalArgumentException("Expected " + prefix + " in " + field);
		List<int[]> list = new ArrayList<>();
		for (String one : field.substring(prefix.length()).trim().split("\\s+"))
		{
			String[] p = one.split("[:,@]");
			boolean cash = one.contains("@");
			if (p.length != (cash ? 3 : 8))
				throw new IllegalArgumentException("Need item:7 quantities or item:price@day in " + one);
			int[] o = new int[p.length];
			for (int i = 0; i < p.length; i++)
				o[i] = cash && i == 1 ? (int) Math.round(Double.parseDouble(p[i]) * 100) : Integer.parseInt(p[i]);
			boolean noStock = o[0] > STOCK_MAX && o[0] != 1000 && !cash;
			if (!noStock && (o[0] < 1 || o[0] > items.size() || items.get(o[0] - 1).cash != cash || (cash && (o[2] < 1 || o[2] > 7))))
				throw new IllegalArgumentException("No such item, or a cash item not as item:price@day, in " + one);
			list.add(o);
		}
		return list;
	}

	/** The orders with "Can" on this week's days first..last where an item is due, as t_week_data.cancel_day leaves them. */
	static List<int[]> cancelled(List<int[]> orders, int first, int last)
	{
		List<int[]> list = new ArrayList<>();
		for (int[] o : orders)
		{
			o = o.clone();
			if (o.length == 8)
				for (int d = Math.max(first, 1); d <= Math.min(last, 7); d++)
					if (o[d] > 0)
						o[d] = 32755;
			list.add(o);
		}
		return list;
	}

	/** The app's {day 1..7, week, year} for a date: Calendar_utils.date_to_day_week_year. */
	static int[] dayWeekYear(Calendar date, int startDay)
	{
		int y = date.get(Calendar.YEAR), m = date.get(Calendar.MONTH), d = date.get(Calendar.DAY_OF_MONTH);
		int day, f = firstStartDay(y, startDay);
		if (m == 0 && d < f)
		{
			y--;
			day = new GregorianCalendar(y, 0, 1).getActualMaximum(Calendar.DAY_OF_YEAR) - firstStartDay(y, startDay) + d;
		}
		else
			day = date.get(Calendar.DAY_OF_YEAR) - f;
		int dd = (day + 1) % 7;
		return new int[]{dd == 0 ? 7 : dd, day / 7 + 1, y};
	}

	/** January date of the year's first start_day weekday. */
	static int firstStartDay(int year, int startDay)
	{
		int f = startDay - new GregorianCalendar(year, 0, 1).get(Calendar.DAY_OF_WEEK) + 1;
		return f <= 0 ? f + 7 : f;
	}

	static byte[] stock(int recno, String itm, double price, String mnem, int flag) throws IOException
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(new byte[]{100, 0});
		b.write(S(itm));
		le64(b, price);
		le64(b, price);
		b.write(S(mnem));
		b.write(flag);
		b.write(new byte[5]);	// vat bits itmtype subtype spare
		b.write(0xC8);
		le16(b, recno);
		return record(b.toByteArray());
	}

	/** Tag 101 in exactly 866 bytes; start_day lands at offset 107, the mandate id at 172, Token_item (LE) at 864. */
	static byte[] roundRecord(String dairy, String address, int startDay, String mrsid, int tokenItem)
	{
		byte[] r = new byte[866];
		r[0] = (byte) 0xFF;
		r[1] = (byte) 0x62;
		r[2] = 0x03;
		r[3] = 101;
		putS(r, 5, 50, dairy);
		putS(r, 56, 50, address);
		r[107] = (byte) startDay;
		putS(r, 172, 24, mrsid);
		r[864] = (byte) tokenItem;
		r[865] = (byte) (tokenItem >> 8);
		return r;
	}

	static void putS(byte[] r, int at, int L, String s)
	{
		byte[] t = s.getBytes(StandardCharsets.ISO_8859_1);
		if (t.length > L - 1)
			throw new IllegalArgumentException("Longer than " + (L - 1) + ": " + s);
		r[at] = (byte) L;
		r[at + 1] = (byte) t.length;
		System.arraycopy(t, 0, r, at + 2, t.length);
	}

	/**
	 * A weekly payer, or a multi-day payer, with the mobile number (the app's c_tele2)
	 * in tag 24 and the e-mail address in tag 25 when there is one, and the collection flag in tag 3.
	 * A password (tag 91: a byte the app skips, then the string), the v flags (tag 14) and the invoice
	 * number (tag 199) go after the e-mail address when given.
	 */
	static byte[] customer(Cust c, int recno, int custMin, int startDay) throws IOException
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream be = new DataOutputStream(b);
		b.write(1);
		b.write(S(c.name));
		if (!c.address.isEmpty())
		{
			b.write(2);
			b.write(S(c.address));
		}
		if (!c.mobile.isEmpty())
		{
			b.write(new byte[]{24, 0});
			b.write(S(c.mobile));
		}
		if (!c.email.isEmpty())
		{
			b.write(new byte[]{25, 0});
			b.write(S(c.email));
		}
		if (!c.password.isEmpty())
		{
			b.write(new byte[]{91, 0});
			b.write(S(c.password));
		}
		if (c.vflags != null)
		{
			b.write(14);
			b.write(c.vflags.length);
			b.write(c.vflags);
		}
		if (c.invoice != 0)
		{
			b.write(199);
			le16(b, c.invoice);
		}
		b.write(new byte[]{3, 0x20, (byte) c.flag, 0x31, 1, 0});
		b.write(4);
		be.writeDouble(c.bfwd);
		be.writeDouble(0.0);
		b.write(new byte[]{9, 0, 0, (byte) (c.daily ? 4 : 0), 0x31, 0});
		b.write(new byte[]{10, 0x20, 0, 0, 0x20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
		for (int ft = 0; ft < 2; ft++)
			for (int[] o : ft == 0 ? c.standing : c.week)
			{
				b.write(35 + ft);
				if (o.length == 3)
				{
					// Cash: item, price BE double, q4 and q5 (0), q6 = cash_day
					be.writeShort(o[0]);
					be.writeDouble(o[1] / 100.0);
					be.writeInt(0);
					be.writeShort(o[2] - 1);
				}
				else
					for (int q : o)
						be.writeShort(q);
				b.write(0);	// change byte
			}
		for (int[] k : c.cancels)
		{
			// Tag 50 + slot: the first and last day as day, week, year - 2000; the set byte; then
			// oor_change, reason, utfn, Altord, oor and altwkno, all 0.
			b.write(50 + k[0]);
			for (int n = 1; n <= 2; n++)
			{
				Calendar d = Calendar.getInstance();
				d.add(Calendar.DAY_OF_MONTH, k[n] - dayWeekYear(d, startDay)[0]);
				int[] dwy = dayWeekYear(d, startDay);
				b.write(new byte[]{(byte) dwy[0], (byte) dwy[1], (byte) (dwy[2] - 2000)});
			}
			b.write(new byte[]{1, 0, 0, 0, 0, 0, 0});
		}
		b.write(21);
		le16(b, recno - custMin);	// last week's position: the customers keep their places
		b.write(0x60);
		le16(b, recno - custMin + 1);	// ucn
		b.write(0xC8);
		le16(b, recno);
		return record(b.toByteArray());
	}

	/** FF, LE16 size (the 3 header bytes and the pad byte included), body, pad 00. */
	static byte[] record(byte[] body)
	{
		int size = body.length + 4;
		if (size >= 32768)
			throw new IllegalArgumentException("Record too long");
		byte[] r = new byte[size];
		r[0] = (byte) 0xFF;
		r[1] = (byte) size;
		r[2] = (byte) (size >> 8);
		System.arraycopy(body, 0, r, 3, body.length);
		return r;
	}

	/** The app's string: L = len+1, len, the bytes. */
	static byte[] S(String s)
	{
		byte[] t = s.getBytes(StandardCharsets.ISO_8859_1);
		if (t.length > 125)
			throw new IllegalArgumentException("String over 125 bytes: " + s);
		byte[] r = new byte[t.length + 2];
		r[0] = (byte) (t.length + 1);
		r[1] = (byte) t.length;
		System.arraycopy(t, 0, r, 2, t.length);
		return r;
	}

	static byte[] concat(byte[] a, byte[] b)
	{
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	static void le16(OutputStream o, int v) throws IOException
	{
		o.write(v);
		o.write(v >> 8);
	}

	static void le32(OutputStream o, int v) throws IOException
	{
		le16(o, v);
		le16(o, v >> 16);
	}

	static void le64(OutputStream o, double d) throws IOException
	{
		long v = Double.doubleToLongBits(d);
		for (int i = 0; i < 8; i++)
			o.write((int) (v >> (8 * i)));
	}

	//---------------------------------------------------------------------------------------------
	// The server

	/** Serves connections one after another until the process is killed. */
	public static void serve(File folder, int port) throws IOException
	{
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("Serving " + folder + " on 127.0.0.1:" + server.getLocalPort());
		loop(server, folder);
	}

	/** Serves on a daemon thread; closing the returned socket stops it. Port 0 picks a free port. */
	public static ServerSocket start(File folder, int port) throws IOException
	{
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> loop(server, folder), "PcStandIn");
		t.setDaemon(true);
		t.start();
		return server;
	}

	static void loop(ServerSocket server, File folder)
	{
		while (!server.isClosed())
		{
			try (Socket s = server.accept())
			{
				s.setSoTimeout(30000);
				answer(s, folder);
			}
			catch (IOException e)
			{
				if (!server.isClosed())
					System.err.println("PcStandIn: " + e);
			}
		}
	}

	static void answer(Socket s, File folder) throws IOException
	{
		DataInputStream in = new DataInputStream(s.getInputStream());
		DataOutputStream out = new DataOutputStream(s.getOutputStream());
		byte[] cmd = new byte[5];
		in.readFully(cmd);
		if (cmd[0] == 'H')
		{
			int n;
			while ((n = in.read()) > 0)
			{
				byte[] name = new byte[n];
				in.readFully(name);
				byte[] body = new byte[in.readInt()];
				in.readFully(body);
				String rel = new String(name, StandardCharsets.US_ASCII);
				if (rel.contains(".."))
					throw new IOException("Refused name " + rel);
				File f = new File(new File(folder, "Received"), rel);
				f.getParentFile().mkdirs();
				Files.write(f.toPath(), body);
			}
			File newest = null;
			File[] week = new File(folder, "Milk").listFiles(File::isFile);
			if (week != null)
				for (File f : week)
					if (newest == null || f.lastModified() > newest.lastModified())
						newest = f;
			if (newest != null)
				sendFile(out, "Milk/" + newest.getName(), newest);
			File[] history = new File(folder, "Milk_History").listFiles(File::isFile);
			if (history != null)
			{
				Arrays.sort(history);
				for (File f : history)
					sendFile(out, "Milk_History/" + f.getName(), f);
			}
		}
		else if (cmd[0] == 'Y')
		{
			File f = new File(folder, "Milk_SMS/SMS_Text");
			if (f.isFile())
				sendFile(out, "Milk_SMS/SMS_Text", f);
		}
		out.write(0);	// end frame
		out.flush();
	}

	static void sendFile(DataOutputStream out, String name, File f) throws IOException
	{
		byte[] n = name.getBytes(StandardCharsets.US_ASCII);
		byte[] body = Files.readAllBytes(f.toPath());
		out.write(n.length);
		out.write(n);
		out.writeInt(body.length);
		out.write(body);
	}
}
