/*
 * Holds one customer's record in memory and moves it to and from the shared Weekfile. The record
 * covers names, contact strings, flag sets, money, cancellation slots, special prices and up to
 * five weeks of order items. Single fields such as pay date, paid amount, cheque and location are
 * written straight into Weekf.fstream at stored offsets, and space is reserved with make_gap while
 * an offset is still zero. pack_data rebuilds the whole record as tagged bytes in Weekf.bstream
 * and patches a length header in at the end; Read_Cust_Input reads such a record back through
 * Weekf.rootindex. roll_forward and make_alt_Order_data rebuild week[1] or an alternative week by
 * copying items, flipping and clearing fortnightly markers, and then applying cancellations;
 * apply_simple_cancel first needs get_rel_cancel_day_numbers to fill app().cancel_days.
 */
package test2.milk.com.myapplication;

import java.text.DecimalFormat;

public class t_customer
{
	/**
	 * Five week slots, all null until filled. Most order logic reads and writes week[1].
	 * make_alt_Order_data copies week[0] into week[ft], and roll_forward copies week[0], or
	 * week[k+1] for a matching cancel slot k, into week[1]. pack_data writes every non-null slot
	 * tagged with its index.
	 */
	public t_week_data[]week=new t_week_data[5];

	//variable length data
	public int read_custno;
	/**
	 * Count of used entries in each row of c_order_on_return; row r belongs to cancel slot r+1.
	 * writeBstream_order_on_return writes count*3 as the row length, which is 2 bytes of item and
	 * 1 byte of quantity per entry.
	 */
	public int[]n_order_on_return=new int[3];
	/**
	 * Rows are indexed by cancel slot minus one, as in get_rel_cancel_day_numbers and
	 * apply_simple_cancel. Only the first n_order_on_return[row] entries are read.
	 */
	public t_orderonreturn[][]c_order_on_return=new t_orderonreturn[3][80];//[alt order no][items]
	public int[]oor_offsettodata=new int[3];//rel offset to string .. used on read and write

	/**
	 * getname1 and getname2 pick an entry with the 1-based c_flags.Print and c_flags.alt.
	 */
	public String[]name={"",""};
	/**
	 * Used by payment_line, so 12.5 prints as "12.50".
	 */
	DecimalFormat twoPlaces = new DecimalFormat ( "0.00" );
	public String c_tele="";
	public String c_tele2="";
	public String c_details="";
	public String c_sageref="";
	public String c_fulladdress="";
	public String email_address="";
    public String c_weekly_order_Number="";
	public String dd_text="";
	public String c_password="";//empty for now

	/**
	 * Written without ByteSwapper by AddCheque_toCust and writeBstream_cheque.
	 */
	public double c_cheque=0;
	public long c_cheque_index_to_data=0;

	public int cancel_no=0;//number of cancel no
	/**
	 * Slots 1 to 3 are the ones scanned by the cancel, roll and pack code. make_alt_Order_data
	 * replaces slot ft-1 with a fresh object.
	 */
	public t_cancel_Data[]c_cancel_Data;//4 == NULL if none
	/**
	 * Only the first no_special entries are read, by get_special_price and
	 * writeBstream_special_prices.
	 */
	public t_special[]c_special=new t_special[80];
	public int no_special=0;
	public t_invoice c_invoice;
	public t_tokens c_tokens;
	public t_debt c_debt;
	public int no_unpaid;
	public t_unpaid[]c_unpaid;

	public double discount;
	public double earlypayment;//eg 2%

	/**
	 * Day number from Calendar_utils; zero means no pay date, and pack_data then writes no 'a'
	 * record.
	 */
	public short c_paydate;
	/**
	 * File position in Weekf.fstream of the pay date's 2-byte value, whose tag byte sits one byte
	 * before it. Zero means no space has been reserved yet.
	 */
	public long c_paydate_offset;
	public double c_paid;
	/**
	 * Same layout as c_paydate_offset, but the value is an 8-byte double behind a '_' tag.
	 */
	public long c_paid_offset;

	public long c_tele_offset;
	public long c_tele2_offset;
	public long c_name0_offset;
	public long c_name1_offset;
	public long c_details_offset;

        public short c_lastweeksposition=0;//where we go back into the week tree
        public t_money c_money;
    public short c_ucn=0;
    public long email_address_offset;


	boolean read_c_tele;
	public boolean inUTFN;


	public tf_flags f_flags;
	public tc_flags c_flags;
	public tg_flags g_flags;
	public td_flags d_flags;
	public te_flags e_flags;
	public tv_flags v_flags;

    public double[]c_daypay;
	public double[]c_daychk;
	public double[]c_daybnk;
	public double[]c_daycrd;

    public long[]c_daypay_offset;
    public long[]c_daychk_offset;
    public long[]c_daybnk_offset;
    public long[]c_daycrd_offset;


	/**
	 * Latitude and longitude times 1000000, truncated to int; for example 51.5 is stored as
	 * 51500000.
	 */
	public int[]c_location;//lat,long * 1000000 ... need signed int
	/**
	 * insert_location sets this to -1 after a new fix; it is written as the last byte of the
	 * location record.
	 */
	public byte c_location_change;
	/**
	 * File position of the location's first int; the 'Z' tag byte sits one byte before it.
	 */
	public long c_location_offset;//last good location
	public double c_lastinvoice;


	/**
	 * The file that every fstream and bstream write in this class goes to, and the owner of the
	 * shared bstream buffer.
	 */
	private Weekfile Weekf;

	/**
	 * Builds an empty record whose flag sets, invoice, tokens, debt, money and four cancel slots
	 * are all tied to Weekf. The week slots stay null. The last step replaces Weekf.bstream, so
	 * constructing a customer discards any buffer that another object has in progress on the same
	 * Weekfile.
	 */
	public t_customer(Weekfile Weekf)
	{
		int n=0;

		this.Weekf = Weekf;

		c_flags =new tc_flags(Weekf);
		d_flags =new td_flags(Weekf);
		e_flags =new te_flags(Weekf);
		f_flags =new tf_flags(Weekf);
		g_flags =new tg_flags(Weekf);
		v_flags =new tv_flags(Weekf);

		c_invoice = new t_invoice(Weekf);
		c_tokens = new t_tokens(Weekf);
		c_debt = new t_debt(Weekf);
		// 80 empty slots; no_unpaid starts at zero.
		c_unpaid = new t_unpaid[80];

		cancel_no = 0;

		c_cancel_Data = new t_cancel_Data[4];
		c_cancel_Data[0] = new t_cancel_Data(Weekf);
		c_cancel_Data[1] = new t_cancel_Data(Weekf);
		c_cancel_Data[2] = new t_cancel_Data(Weekf);
		c_cancel_Data[3] = new t_cancel_Data(Weekf);

                no_special = 0;

		this.no_unpaid = 0;
		for (n = 0; n < 5; n++) {
			if (this.week[n] != null) {
				this.week[n].setN_items(0);
			}
		}

		this.discount = 0;
		this.earlypayment = 0;

		this.c_paydate = 0;
		this.c_paydate_offset = 0;
		this.c_paid = 0;
		this.c_paid_offset = 0;
		this.name[0] = "";
		this.name[1] = "";
		this.c_tele = "";
		this.c_tele2 = "";

		this.c_tele_offset = 0;
		this.c_tele2_offset = 0;
		this.c_name0_offset = 0;
		this.c_name1_offset = 0;
		this.c_details_offset = 0;
                this.c_lastweeksposition = 0;
                this.c_ucn = 0;

		this.read_c_tele = false;
		this.inUTFN = false;
		this.c_details = "";
		this.c_sageref = "";
		this.c_fulladdress = "";
		this.email_address = "";
		this.dd_text = "";
    	email_address_offset = 0;


		this.c_flags.collection = ' ';
		c_money = new t_money(Weekf);
		this.c_cheque = 0;
		this.c_cheque_index_to_data = 0;

		// One entry per day of the week; pack_data writes tags 131 to 137 for day indexes 0 to 6.
		this.c_daypay = new double[7];
		this.c_daychk = new double[7];
		this.c_daybnk = new double[7];
		this.c_daycrd = new double[7];

		this.c_daypay_offset = new long[7];
		this.c_daychk_offset = new long[7];
		this.c_daybnk_offset = new long[7];
		this.c_daycrd_offset = new long[7];
		this.c_cheque_index_to_data = 0;

		n_order_on_return = new int[3];
                oor_offsettodata = new int[3];
                c_location = new int[2];
		c_location_change = 0;
		c_location_offset = 0;
		this.c_lastinvoice = 0;


		Weekf.bstream = new  t_file_data();

	}
	/**
	 * Shortcut to the process-wide GlobalData singleton, which holds cancel_days, Weekf[0],
	 * m_orders and the current file week and year.
	 */
	public static GlobalData app()
	{
		return GlobalData.getInstance();
	}
	/**
	 * Marks the customer as paid today and writes the pay date and paid amount into the open file.
	 * Each field is a tag byte at offset-1 followed by its byte-swapped value. The method is
	 * synchronized on this customer, but other objects that write to Weekf.fstream are not held
	 * off by it.
	 */
	public synchronized void set_LastPaid()
	{

		// The in-memory values and the payday flag change before any file write, so a failure
		// below leaves memory ahead of the file.
		c_paydate = Calendar_utils.Get_Todays_day_number();
		c_paid = c_money.paid;
		d_flags.setPayday();
		try
		{
		if(c_paydate_offset == 0)
		{
			// Three bytes: one tag byte and the 2-byte short.
			c_paydate_offset = Weekf.make_gap(0,3);
		}
		Weekf.fstream.seek(c_paydate_offset-1);

		Weekf.fstream.writeByte('a');
		Weekf.fstream.writeShort(ByteSwapper.swap(c_paydate));


		if(c_paid_offset == 0)
		{
			// Nine bytes: one tag byte and the 8-byte double.
			c_paid_offset = Weekf.make_gap(0,9);
		}

		Weekf.fstream.seek(c_paid_offset-1);

		Weekf.fstream.writeByte('_');
		Weekf.fstream.seek(c_paid_offset);
		Weekf.fstream.writeDouble(ByteSwapper.swap(c_paid));

		}
		catch (Exception e)
		{
			// A failure is reported but not thrown, so the caller carries on. An offset reserved
			// above is kept even when the write after it failed.
			front.BIG_ERROR("EXCEPT writing Paydate");
		}
	}
	public boolean paid_today()
	{
		return c_paydate == Calendar_utils.Get_Todays_day_number();
	}

	/**
	 * Joins the two visible names, where a leading "*" hides a name. "Smith" and "Flat 2" give
	 * "Smith - Flat 2"; "*x" and "Flat 2" give "Flat 2"; if both are starred the result is empty.
	 * If name1 is empty and name2 is visible, name2 alone is returned.
	 */
	public String getnicename()
	{
		String name = "";

		if (!getname1().startsWith("*"))
		{
			name = getname1();
		}

		if (name.length() > 0 && !getname2().startsWith("*"))
		{
			name += " - " + getname2();
		}
		else if (!getname2().startsWith("*"))
		{
			name = getname2();
		}

		return name;
	}


	public boolean gotgoodTele1()
	{
		// A number counts as usable when it is non-null, does not start with "*" after trimming
		// and is not empty; matches("") is true only for an empty string.
		return (c_tele != null && !c_tele.trim().startsWith("*") && !c_tele.trim().matches(""));
	}
	public boolean gotgoodTele2()
	{
		return (c_tele2 != null && !c_tele2.trim().startsWith("*") && !c_tele2.trim().matches(""));
	}
	public boolean gotgoodEmail()
	{
		return (email_address != null && !email_address.trim().startsWith("*") && !email_address.trim().matches(""));
	}
	public String getname1()
	{
		// c_flags.Print must be 1 or 2, or the array index is out of range.
		return name[c_flags.Print-1];
	}


	public String getname2()
	{
		return name[c_flags.alt-1];
	}


	public String getdetails()
	{
		return c_details;
	}
	public int getno_unpaid()
	{
		return no_unpaid;
	}
	/**
	 * Bit 2 of d_flags.oddbits, as Weekf.checkbit numbers bits.
	 */
	public Boolean isMulti_Day_Payer()
	{
		return Weekf.checkbit(d_flags.oddbits,2)==true;
	}
	public Boolean showCashonDelNotes()
	{
		return Weekf.checkbit(d_flags.oddbits,7)==true;
	}

	public Boolean runstart()
	{
		return Weekf.checkbit(c_flags.oddbits,0)==true;
	}
	/**
	 * no is 1-based: slot 1 sets bit 0 of e_flags change byte 0.
	 */
	public void setCancelChanged(int no)
	{
		e_flags.setChangebits(0,no-1);
	}
	public boolean wasCancelChanged(int no)
	{
		return Weekf.checkbit(e_flags.Changebits[0],no-1);
	}
	/**
	 * Payment, cheque and reset markers are bits 0, 1 and 2 of e_flags change byte 1.
	 */
	public void setPaymentChanged()
	{
		e_flags.setChangebits(1,0);
	}
	/**
	 * One letter per usable contact, prefixed by "/": a good phone and email give "/PE", and none
	 * gives an empty string.
	 */
	public String getServices()
	{
		String services = "";
		if(gotgoodTele1()==true)
		{
			services += "P";
		}
		if(gotgoodTele2()==true)
		{
			services += "M";
		}
		if(gotgoodEmail()==true)
		{
			services += "E";
		}
		if(services.length() > 0)
		{
			services = "/" + services;
		}

		return services;
	}
	public boolean wasPaymentChanged()
	{
		return e_flags != null && e_flags.checkChangebits(1,0);
	}
	public void setChequeChanged()
	{
		e_flags.setChangebits(1,1);
	}
	public boolean wasChequeChanged()
	{
		return e_flags != null && e_flags.checkChangebits(1,1);
	}
	public void setPaymentReset()
	{
		e_flags.setChangebits(1,2);
	}
	public boolean wasPaymentReset()
	{
		return e_flags != null && e_flags.checkChangebits(1,2)==true;
	}
	/**
	 * set_LastPaid already sets the payday flag, so the second setPayday call repeats it.
	 */
	public void setPaymentInfo(char collect)
	{
		set_LastPaid();
		setPaymentChanged();
		d_flags.setPayday();
		c_flags.setCollect(collect);
	}
	/**
	 * g_flags Configbits byte 3 bits 0 to 7 mark a changed print name, phone, mobile, email,
	 * details, name, address and collect flag.
	 */
	public void setPrintChanged()
	{
		g_flags.setConfigbits(3,0,true);
	}
	public boolean wasPrintChanged()
	{
		return g_flags != null && Weekf.checkbit(g_flags.Configbits[3],0)==true;
	}
	public void setTeleChanged()
	{
		g_flags.setConfigbits(3,1,true);
	}
	public boolean wasTeleChanged()
	{
		return g_flags != null && Weekf.checkbit(g_flags.Configbits[3],1)==true;
	}

	public void setMobileChanged()
	{
		g_flags.setConfigbits(3,2,true);
	}
	public boolean wasMobileChanged()
	{
		return g_flags != null && Weekf.checkbit(g_flags.Configbits[3],2)==true;
	}


	public void setEmailChanged()
	{
		g_flags.setConfigbits(3,3,true);
	}
	public boolean wasEmailChanged()
	{
		return g_flags != null && Weekf.checkbit(g_flags.Configbits[3],3)==true;
	}

	/**
	 * Byte 0 bits 0 to 2 mark changed SMS-invoice, pay-by-PayPal and email-invoice settings; the
	 * settings themselves are byte 1 bits 0 and 1.
	 */
	public void setSMSInvoiceChanged()
	{
		g_flags.setConfigbits(0,0,true);
	}
	public boolean wasSMSInvoicesChanged()
	{
		return g_flags != null && Weekf.checkbit(g_flags.Configbits[0],0)==true;
	}

	public void setPaybyPaypalChanged()
	{
		g_flags.setConfigbits(0,1,true);
	}
	public boolean wasPaybyPaypalChanged()
	{
		return g_flags != null && Weekf.checkbit(g_flags.Configbits[0],1)==true;
	}

	public void setEmailInvoiceChanged()
	{
		g_flags.setConfigbits(0,2,true);
	}
	public boolean wasEmailInvoicesChanged()
	{
		return g_flags != null && Weekf.checkbit(g_flags.Configbits[0],2)==true;
	}
	public void setDetailsChanged()
	{
		g_flags.setConfigbits(3,4,true);
	}
	public boolean wasDetailsChanged()
	{
		return g_flags != null && Weekf.checkbit(g_flags.Configbits[3],4)==true;
	}
	public void setNameChanged()
	{
		g_flags.setConfigbits(3,5,true);
	}
	public boolean wasNameChanged()
	{
		return g_flags != null && Weekf.checkbit(g_flags.Configbits[3],5)==true;
	}
	public void setAddressChanged()
	{
		g_flags.setConfigbits(3,6,true);
	}
	public boolean wasAddressChanged()
	{
		return g_flags != null && Weekf.checkbit(g_flags.Configbits[3],6)==true;
	}
	public void setCollectFlagChanged()
	{
		g_flags.setConfigbits(3,7,true);
	}
	public boolean wasCollectFlagChanged()
	{
		return g_flags != null && Weekf.checkbit(g_flags.Configbits[3],7)==true;
	}
	public void setSMSInvoice(boolean set)
	{
		g_flags.setConfigbits(1,0, set);
		setSMSInvoiceChanged();
	}
	public boolean hasSMSInvoice()
	{
		return g_flags != null && Weekf.checkbit(g_flags.Configbits[1],0)==true;
	}
	public void setPaybyPaypal(boolean set)
	{
		g_flags.setConfigbits(1,1, set);
		setPaybyPaypalChanged();
	}
	public boolean hasPaybyPaypal()
	{
		return g_flags != null && Weekf.checkbit(g_flags.Configbits[1],1)==true;
	}
	/**
	 * This setting lives in c_flags oddbits bit 4, not in g_flags, and no change marker is set
	 * here.
	 */
	public void setEmailInvoices(boolean set)
	{
		c_flags.setoddbits(4,set);
	}
	public boolean hasEmailInvoices()
	{
		return Weekf.checkbit(c_flags.oddbits,4)==true;
	}
	/**
	 * Builds the payment text for a delivery line, where tabs align columns. Tokens are added to
	 * what is owed. At the start of the week only the brought-forward balance counts: bfwd 10,
	 * paid 4 and no tokens give owing 6 and "\tPaid - Owes 6.00".
	 */
	public String payment_line(boolean StartofWeek)
	{
                double thisweek=0,owing;
                String line;

		if(StartofWeek==true)
		{
                    owing = c_money.bfwd - c_money.paid + c_tokens.get_total();

                    // An exact double comparison: the arrears count as paid only when paid equals
                    // bfwd to the last bit.
                    if(c_money.paid + c_tokens.get_total() > 0 && c_money.bfwd==c_money.paid)
                    {
                        line = "Paid Arrears";
                    }
                    else if(c_money.paid> 0)
                    {
                        line = "\tPaid - Owes " + twoPlaces.format(owing) ;
                    }
                    else
                    {
                        line  = "\t\t" + twoPlaces.format(c_money.bfwd);
                    }

                    return line;
		}
		else
		{
                    // This week's total comes from week[1] and stays 0 when that week is missing.
                    if(week[1] != null)thisweek=week[1].getThisWeeksTotal();
                    //this include TOKENS
                    owing = c_money.bfwd + thisweek - c_money.paid +  c_tokens.get_total();

                    // Negative owing means credit, and anything up to 0.01 counts as paid in full,
                    // so rounding leftovers do not show as a debt.
                    if(owing < 0)
                    {
                        line = "In Credit";
                    }
                    else if(owing <= 0.01)
                    {
                        line = "Paid in Full";
                    }
                    else if(c_money.paid > 0 && c_money.bfwd==c_money.paid)
                    {
                        line = "Paid Arrears";
                    }
                    else if(c_money.paid> 0)
                    {
                        line = "\tPaid - Owes " + twoPlaces.format(owing) ;
                    }
                    else
                    {
                        // Unpaid case: bfwd 5 and a week total of 7.5 give
                        // "\t5.00\t\t\t7.50\t\t\t12.50".
                        line = "\t" + twoPlaces.format(c_money.bfwd) + "\t\t\t" + twoPlaces.format(thisweek)+ "\t\t\t" + twoPlaces.format(c_money.bfwd + thisweek);
                    }

                    return line;
		}
	}
	/**
	 * Links a cheque record to this customer and writes tag 5 and c_cheque at the given offset. An
	 * offset below Start_of_data is reported and nothing is stored.
	 */
	public void AddCheque_toCust(int cheque_offset)
	{
		if(cheque_offset < Weekf.Start_of_data)
		{
			front.BIG_ERROR("Add CHQ Offset");
		}
		else
		{
			c_cheque_index_to_data = cheque_offset;//long using here
			try
			{
				Weekf.fstream.seek(cheque_offset-1);
				Weekf.fstream.writeByte(5);
				// The double is written as is, without ByteSwapper, the same as in
				// writeBstream_cheque.
				Weekf.fstream.writeDouble(c_cheque);
			}
			catch (Exception e)
			{
				front.BIG_ERROR("Add CHQ EXCEPT");
			}
		}
	}
	/**
	 * Searches week[1] only and returns the first slot holding itemno, or -1.
	 */
	public int to_item(int ft, int itemno)
	{
		int n;

		for(n=0;n<week[1].getN_items();++n)
		{
			if(week[1].items[n].itemno==itemno)return n;
		}
		return -1;
	}
	/**
	 * Copies one day's quantities from week[ft] into week[1]. Items that week[1] lacks are
	 * appended, and their other days stay as the new or reused slot has them. Nothing happens if
	 * week[ft] is null.
	 */
	public void apply_altorder(int ft,int day)
	{
		int n,i;

		if(week[ft]==null)return;

		for(n=0;n< week[ft].getN_items();++n)
		{
			i=to_item(ft,week[ft].items[n].itemno);
			if(i>=0)
			{
				week[1].items[i].quant[day]=week[ft].items[n].quant[day];
			}
			else
			{
				// incN_items returns the new count, so the appended slot is i-1.
				i=incN_items(1);
				if(week[1].items[i-1]==null)week[1].items[i-1]=new t_items(Weekf);
				week[1].items[i-1].itemno=week[ft].items[n].itemno;
				week[1].items[i-1].quant[day]=week[ft].items[n].quant[day];
			}
		}
	}
	/**
	 * Rebuilds week[1] for a week incr weeks ahead. Cancel slot k (1 to 3) goes with week[k+1], as
	 * make_alt_Order_data stores it. A slot whose altwkno equals incr selects that alternative
	 * week, and otherwise week[0] is the source; for example, slot 2 matching gives week[3].
	 */
	public void roll_forward(int incr)
	{
        int n,k,ft=1;
        boolean alt_present = false;

        for(k=1; k<=3;k++)
        {
             if(c_cancel_Data[k]!=null && c_cancel_Data[k].altwkno==incr)
             {
                  alt_present = true;
                  break;
             }
        }
        // With k = -1, k+1 below picks week[0]. The source week must be non-null.
        if(!alt_present)k=-1;

		// A newly created week is tied to app().Weekf[0], not to this customer's Weekf.
		if(week[ft] == null)week[ft] = new t_week_data(app().Weekf[0]);
		week[ft].setN_items(week[k+1].getN_items());
		for(n=0;n< week[ft].getN_items();++n)
		{

			week[ft].items[n]=week[k+1].items[n].clone(0);
			// Change markers on the source items are cleared after each copy.
			week[k+1].items[n].change=0;
		}
		// One flip per week moved forward, then fortnightly markers are cleared and date
		// cancellations applied. This order matters, because apply_simple_cancel shifts its day
		// numbers by the same incr.
		for(n=1;n<=incr;++n)flip_fortnightlies(1);
		apply_fortnightly_orders();
		apply_simple_cancel(incr);
	}
	/**
	 * Same as apply_order_on_return but clears the day with cancel_day2. use_day is a 0-based day
	 * index, and only 0 to 5 are accepted.
	 */
	public void apply_order_on_return2(int which_cancel, int use_day)
	{
        int j,slot;
        boolean done;

        if( use_day < 0 || use_day> 5)return;
        if( n_order_on_return[which_cancel]==0)return;
	    // The whole day is cleared before the order-on-return quantities are set.
	    week[1].cancel_day2(1,use_day);
	    for( j = 0; j< n_order_on_return[which_cancel];j++)
	    {
			    done = false;


			    // No break: if an item appears twice in week[1], every copy gets the quantity.
			    for(slot = 0; slot< week[1].getN_items();slot++)
				    if( week[1].items[slot].itemno == c_order_on_return[which_cancel][j].item)
				    {
					    week[1].items[slot].quant[use_day] = c_order_on_return[which_cancel][j].qty;
					    done = true;

				    }

			//Add in the good ones
				    if( !done && c_order_on_return[which_cancel][j].qty != 0)
				    {
					    incN_items(1);
					    slot= week[1].getN_items()-1;

					    if(week[1].items[slot]==null)week[1].items[slot]=new t_items(Weekf);

					    week[1].items[slot].itemno=c_order_on_return[which_cancel][j].item;
					    week[1].items[slot].quant[use_day]=c_order_on_return[which_cancel][j].qty;
					    week[1].items[slot].valid_item=true;
                    }
	    }
	}

	/**
	 * Fills app().cancel_days[slot-1] with start and end day numbers counted from day 1 of week 1
	 * of the current file week, and returns whether any two set cancellations overlap.
	 */
	public boolean get_rel_cancel_day_numbers()
	{
        int i1,i2,cancel,n;
        long week1_day_number;
        boolean cancel_overlap;

        int dn;

        //reset flags
        for(cancel=0;cancel <3;cancel++)
        {
                 // Clears only entry [cancel][1] of each of the three rows.
                 for(n=1;n<2;n++)
                 {
                     app().cancel_days[cancel][n]=0;
                 }
        }



        // fileyr is stored as an offset from 2000.
        week1_day_number = Calendar_utils.day_number_by_week( 1, app().filewk,app().fileyr + 2000);

        for(cancel = 1; cancel < 4; cancel++)
        {

            if(c_cancel_Data[cancel]==null)continue;


            if( c_cancel_Data[cancel].altwkno != 0)
            {

                 // An alternative week covers a whole week: altwkno 1 gives days 8 to 14.
                 app().cancel_days[cancel-1][0] = c_cancel_Data[cancel].altwkno*7 + 1;
                 app().cancel_days[cancel-1][1] = c_cancel_Data[cancel].altwkno*7 + 7;
            }
            else if(c_cancel_Data[cancel].cancel_set)
            {
                    for(n=0;n< 2;++n)
                    {

                        // Converted to a day count relative to week 1, so week 1's first day
                        // becomes 1 and the same weekday one week later becomes 8.
                        dn = (int) Calendar_utils.day_number_by_week( c_cancel_Data[cancel].date[n].day, c_cancel_Data[cancel].date[n].week,c_cancel_Data[cancel].date[n].year+2000);
                        dn = (int) (dn - week1_day_number + 1);

                        app().cancel_days[cancel-1][n] = dn;//e.g. 8 and 9
                    }


                    //add the day after the end of the cancel for an order on return
                    if( n_order_on_return[cancel-1]!= 0)app().cancel_days[cancel-1][1]++;

                    // The line above extends the end by one day when the slot has an order on
                    // return, so the return day is included in the overlap test. utfn 1 pushes the
                    // end far out, which leaves the cancellation open-ended.
                    if( c_cancel_Data[cancel].utfn==1) app().cancel_days[cancel-1][1]= 150000;//nonsense value
            }



            }
        //find overlap
        cancel_overlap=false;
        for(cancel=1;cancel < 4;cancel++)
        {
                if(c_cancel_Data[cancel]==null  || c_cancel_Data[cancel].cancel_set == false)continue;

                    for(i1=1;i1< 4;i1++)
                    {
                            if(i1== cancel)continue;
                            if(c_cancel_Data[i1]==null || c_cancel_Data[i1].cancel_set == false)continue;

                            // Closed ranges overlap when each one starts no later than the other
                            // ends: 8 to 9 and 9 to 12 overlap, while 8 to 9 and 10 to 12 do not.
                            if(app().cancel_days[cancel-1][0] <=  app().cancel_days[i1-1][1] && app().cancel_days[i1-1][0] <= app().cancel_days[cancel-1][1])
                            {
                                  cancel_overlap = true;

                            }

                    }


        }

                //remove the extra day added for orders on return
                for( i2=1;i2< 4;i2++)
                {
                        if(c_cancel_Data[i2]==null || c_cancel_Data[i2].cancel_set == false)continue;

                            if( n_order_on_return[i2-1] != 0)
                            {
                                // Takes back the extra return day added above, so cancel_days
                                // holds the plain range again for apply_simple_cancel.
                                app().cancel_days[i2-1][1]--;
                            }
                }

                return cancel_overlap;
        }

	/**
	 * Applies date-based cancellations (altwkno 0) to week[1], which lies normal_incr weeks after
	 * the reference week. Ranges are shifted back by 7 days per week and clamped to days 1 to 7.
	 * The overlap result of get_rel_cancel_day_numbers is not used.
	 */
	public void apply_simple_cancel(int normal_incr)
	{
        int from_day,to_day, incr,cancel, ft=1;

                incr = normal_incr;

                get_rel_cancel_day_numbers();

                for(cancel=1;cancel<4;++cancel)
                {
                    if(c_cancel_Data[cancel]==null)
                    {
							continue;
                    }

					if(c_cancel_Data[cancel].cancel_set == false)
					{
							continue;
					}

                    if(c_cancel_Data[cancel].altwkno == 0)
                    {
						// Example: days 8 to 10 with incr 1 become 1 to 3, so day indexes 0 to 2
						// are cancelled. Days 15 to 16 become 8 to 9 and clamp to 8 to 7, so
						// nothing is cancelled.
						from_day =  app().cancel_days[cancel-1][0] - incr*7;
						to_day = app().cancel_days[cancel-1][1] - incr*7;
                            if(from_day < 1)
                            {
								from_day = 1;
                            }
                            if(7 < to_day)
                            {
								to_day = 7;
                            }

							if(from_day <= to_day)
							{
									for(int n=from_day;n <= to_day;++n)
									{
											// Day numbers are 1-based, and cancel_day takes a
											// 0-based index.
											week[ft].cancel_day( ft,n-1);
									}

							}

                        if(c_cancel_Data[cancel].oor>0)
                        {
                            // to_day is the 1-based last cancelled day, so used as a 0-based index
                            // it is the following day: cancelling days 1 to 3 puts the order on
                            // return at index 3. Indexes below 0 or above 5 are rejected inside.
                            apply_order_on_return(cancel-1, to_day);
                        }
                    }

                    }
	}
	/**
	 * Clears use_day in week[1] with cancel_day, then writes the slot's order-on-return quantities
	 * for that day. Items not in week[1] are appended with valid_item set, but only when their
	 * quantity is nonzero. use_day outside 0 to 5 or an empty list does nothing.
	 */
	public void apply_order_on_return(int which_cancel, int use_day)
	{
            int j,slot;
            boolean done;

            if( use_day < 0 || use_day> 5)return;
            if( n_order_on_return[which_cancel]==0)return;
	   week[1].cancel_day(1,use_day);
	    for( j = 0; j< n_order_on_return[which_cancel];j++)
	    {
			    done = false;


			    for(slot = 0; slot< week[1].getN_items();slot++)
				    if( week[1].items[slot].itemno == c_order_on_return[which_cancel][j].item)
				    {
					    week[1].items[slot].quant[use_day] = c_order_on_return[which_cancel][j].qty;
					    done = true;

				    }

			//Add in the good ones
				    if( !done && c_order_on_return[which_cancel][j].qty != 0)
				    {
					    incN_items(1);
					    slot= week[1].getN_items()-1;

					    if(week[1].items[slot]==null)week[1].items[slot]=new t_items(Weekf);

					    week[1].items[slot].itemno=c_order_on_return[which_cancel][j].item;
					    week[1].items[slot].quant[use_day]=c_order_on_return[which_cancel][j].qty;
					    week[1].items[slot].valid_item=true;
                    }
	    }
	}
	/**
	 * Advances week[ft] by one week. The cycle item keeps a countdown in quant[3], and every other
	 * valid non-cash item swaps its this-week and not-this-week markers on each day.
	 */
	public void flip_fortnightlies(int ft)
	{
        int n,day,cycleitem;
        int item;

        cycleitem=Weekf.Cycleitem();
        for(n=0;n< week[ft].getN_items();++n)
        {
            item = week[ft].items[n].itemno;

            if( item==cycleitem)
            {
                //cycle item front back
                if( week[ft].items[n].quant[3] >0)
                {
					// Counts down while above zero. At zero it reloads from quant[ft] minus one,
					// so quant[ft] 3 gives a count of 2; if quant[ft] is not positive the count
					// stays 0.
					week[ft].items[n].quant[3]--;
                }
                else
                {
					if( week[ft].items[n].quant[ft] > 0)
					{
							week[ft].items[n].quant[3]=(short)(week[ft].items[n].quant[ft]-1);
					}
				}
			}//end cycle items
			else
			{
					// Invalid and cash items keep their quantities.
					if( week[ft].items[n].valid_item )
					{
							if( !week[ft].items[n].cashItem)
							{
											for(day=0;day< 7 ;++day)
											{
												if(week[ft].items[n] != null)
												{
													if( week[ft].items[n].quant[day] == constants.not_this_week())
													{
															week[ft].items[n].setQuant(constants.this_week(),day);
													}

													else if( week[ft].items[n].quant[day] == constants.this_week())
													{
															week[ft].items[n].setQuant(constants.not_this_week(),day);
													}
												}
                                            }
							}
					}
			}
	}
	}

	/**
	 * Turns fortnightly markers in weeks 1 to 4 into real quantities. For valid non-cash items, a
	 * not-this-week marker on any day zeroes all seven days, and a this-week marker on a day
	 * zeroes that day.
	 */
	public void apply_fortnightly_orders()
	{
        int n,day,incr,j;


        for(incr=1;incr<=4;++incr)
        {
                if(week[incr] != null)
                {
                    for(n=0;n< week[incr].getN_items();++n)
                    {
                        if(isValid_Item(incr,n)&& !isCash_Item(incr,n))
                        {
                            for(day=0;day< 7;++day)
                            {
                                if( week[incr].items[n].quant[day] == constants.not_this_week())
                                {
                                        for(j=0;j < 7;++j)
                                        {
											week[incr].items[n].quant[j]=0;
                                        }
                                }
                                else if( week[incr].items[n].quant[day] == constants.this_week())
                                {
											week[incr].items[n].quant[day]=0;
                                }
                            }
                        }//freq control
                       else if(week[incr].items[n].itemno==constants.cycle_item())
                        {
                            
                            // A cycle item whose countdown reached zero is removed: later items
                            // shift down one slot, the count drops, and n steps back so the
                            // shifted item is checked too.
                            if( week[incr].items[n].quant[3] ==0)
                            {
                                    for(int line=n+1;line<week[incr].getN_items();line++)
                                    {
										week[incr].items[line-1]=week[incr].items[line].clone(0);
                                    }
                                    decN_items(incr);//drop last item

                                    --n;
                            }
                            else
                            {
                                for(int line=n;line<week[incr].getN_items();line++)
									if(week[0].items[n] != null) week[incr].items[line-1]=week[0].items[n].clone(0);

                                for(int line=n;line<week[incr].getN_items();line++)
									if(week[0].items[n] != null) week[incr].items[line-1]=week[incr].items[n].clone(0);

                                decN_items(incr);
                                decN_items(incr);

                                n -= 2;//plus 1 below = -1
                            }
                        }//end cycle item


                    }
                }
        }

	}


	/**
	 * Creates the alternative order for the week incr weeks ahead in week[ft]. It copies week[0]
	 * with each item's change set to -1, fills cancel slot ft-1 as an alternative-week
	 * cancellation, then applies the same flip, fortnightly and cancel steps as roll_forward. Slot
	 * ft-1 pairs with week[ft], matching roll_forward's week[k+1].
	 */
	public void make_alt_Order_data(int ft, int incr)
	{
		int n;

		if(week[ft]==null)week[ft]=new t_week_data(Weekf);
		// week[ft] takes week[0]'s item count; week[0] must be non-null with that many items.
		week[ft].setN_items(week[0].getN_items());
		for(n=0;n< week[ft].getN_items();++n)
		{

			week[ft].items[n]=week[0].items[n].clone(0);
			week[ft].items[n].change=-1;
		}//end of initial copy
		++cancel_no;
		c_cancel_Data[ft-1]=new t_cancel_Data(Weekf);
		// Cast to byte, so incr must fit in a byte.
		c_cancel_Data[ft-1].altwkno=(byte)incr;
		c_cancel_Data[ft-1].Altord=1;
		c_cancel_Data[ft-1].cancel_set=true;
		if(c_cancel_Data[ft-1].date[0]==null)c_cancel_Data[ft-1].date[0]=new t_day_week_year();
		if(c_cancel_Data[ft-1].date[1]==null)c_cancel_Data[ft-1].date[1]=new t_day_week_year();
		c_cancel_Data[ft-1].date[1].year=0;
		c_cancel_Data[ft-1].index_to_data=0;
		// Passes slot ft-1, so ft 2 (slot 1) sets change bit 0.
		setCancelChanged(ft-1);

		// Only week[ft] is flipped, but the next two calls work on weeks 1 to 4 and on week[1].
		for(n=0;n<incr;++n)flip_fortnightlies(ft);

		apply_fortnightly_orders();

		apply_simple_cancel(incr);

	}


	public boolean isCash_Item(int ft, int n)
	{
		return week[ft].getItem(n).isCash_Item();
	}

	/**
	 * Returns the customer's special price for itemno if one exists, the first match winning, and
	 * otherwise the stock item's newprice from the first Weekfile. It returns 0 when that stock
	 * slot is null. Item numbers are 1-based, since stock is indexed at itemno-1.
	 */
	public double get_special_price(short itemno)
	{

		if( no_special > 0 )
		{
				for(int n = 0; n < no_special; ++n)
				{
					if(c_special[n].item == itemno)
					{
						return c_special[n].value;
					}
				}
		}

		return app().Weekf[0].stock[itemno-1]!=null?app().Weekf[0].stock[itemno-1].newprice:0;
	}

	public boolean isValid_Item(int ft, int n)
	{
		return week[ft].getItem(n).isValid_Item();
	}
	/**
	 * Quantity of itemno on a 0-based day in week[1], counted only when it lies between 1 and
	 * maxvalid()-1, so marker values are skipped. It returns -1 when week[1] is null or no entry
	 * qualifies.
	 */
	public short gets_Item(int itemno, int day)
	{
		int i;

		if(week[1] == null)return -1;

		for(i=0;i<week[1].getN_items();++i)
		{
			if(itemno==week[1].items[i].itemno)
			{
				if(week[1].items[i].quant[day]>0 && week[1].items[i].quant[day] < constants.maxvalid())return week[1].items[i].quant[day];
			}
		}
		return -1;
	}
	public int getQuantonDay(int ft, int n, int day)
	{
		return week[ft].getItem(n).getQuant(day);
	}
	public String getDelivery_Line_onDay(int ft, int n,int day,t_stock[]stock)
	{
		return week[ft].getItem(n).delivery_line(day,stock);
	}

	/**
	 * No bounds check; the count can go below zero if called on an empty week.
	 */
	public int decN_items(int ft)
	{
		week[ft].setN_items(week[ft].getN_items() - 1);
		return week[ft].getN_items();
	}

	/**
	 * Returns the new count, so callers use it minus one as the slot of the appended item.
	 */
	public int incN_items(int ft)
	{
		week[ft].setN_items(week[ft].getN_items() + 1);
		return week[ft].getN_items();
	}


	/**
	 * Stores a new GPS fix and writes it into the file. It updates the title line of the last
	 * touched order and notifies DelList1's adapter. All reads and writes go through
	 * Weekf.customer, the customer object held by Weekf, not through this object's own fields.
	 */
	public synchronized void insert_location(double lat, double longitude)
	{
		boolean at_end;
		int offset;

		offset = (int) Weekf.customer.c_location_offset;//c_location_offset

		// Truncating cast: 51.5 becomes 51500000.
		Weekf.customer.c_location[0] = (int) (lat * 1000000);
		Weekf.customer.c_location[1] = (int) (longitude * 1000000);
		Weekf.customer.c_location_change = -1;

		// Ten bytes: a 'Z' tag, two 4-byte ints and the change byte. If make_gap returns 0, the
		// coordinates stay in memory only.
		if(offset ==0)offset= Weekf.make_gap(offset  ,10);
		if( offset != 0)
		{
			try
			{
				// Checked before writing, because if the gap is the last thing in the file a
				// trailing zero byte is added after the record.
				at_end = (offset == Weekf.fstream.length());

				// The tag byte is written only when the space is newly reserved; an existing
				// record already has it.
				if(Weekf.customer.c_location_offset==0)
				{
					Weekf.fstream.seek(offset-1);
					Weekf.fstream.writeByte('Z');
				}
				Weekf.fstream.seek(offset);
				Weekf.customer.c_location_offset=offset;

				Weekf.fstream.writeInt(Weekf.customer.c_location[0]);//1st word
				Weekf.fstream.writeInt(Weekf.customer.c_location[1]);
				Weekf.fstream.writeByte(Weekf.customer.c_location_change );

				if(at_end==true)Weekf.fstream.writeByte(0);


				// The title line is rebuilt from app().get_title_line() and stored back into
				// m_orders at the same index.
				Order order = app().m_orders.get(app().lasttouched);
				order.line[0] = app().get_title_line();

				app().m_orders.set(app().lasttouched,order);

				//propagate to UI (updates title line with lat and lng)
				DelList1.m_adapter.contentChanged(app().m_orders);

			}//end of try

			catch (Exception e)
			{
				front.BIG_ERROR("Wrt location error");
			}
		}
	}

	/**
	 * Tag 21 followed by a byte-swapped short. pack_data calls this twice, so the record holds two
	 * tag-21 entries.
	 */
	public void writeBstream_lastweeksposition()
	{
		Weekf.bstream.writeByte((byte)21);
		Weekf.bstream.writeShort(  ByteSwapper.swap( c_lastweeksposition ) );
	}

	/**
	 * Tag 5 followed by the unswapped double, written only when nonzero.
	 */
	public void writeBstream_cheque()
	{
		if( c_cheque != 0 )
		{
			Weekf.bstream.writeByte((byte) 5);
			Weekf.bstream.writeDouble(c_cheque);
		}
	}

	/**
	 * Tag 196 followed by the unswapped double, written only when nonzero.
	 */
	public void writeBstream_lastinvoice()
	{
		if( c_lastinvoice != 0 )
		{
			Weekf.bstream.writeByte((byte) 196);
			Weekf.bstream.writeDouble(c_lastinvoice);
		}
	}
	/**
	 * Tag 7 followed by discount and earlypayment, both byte-swapped. A zero discount skips both,
	 * so earlypayment 2 with discount 0 writes nothing.
	 */
	public void writeBstream_discount()
	{
		if( discount != 0)
		{
			Weekf.bstream.writeByte((byte) 7);
			Weekf.bstream.writeDouble(ByteSwapper.swap(discount));
			Weekf.bstream.writeDouble( ByteSwapper.swap(earlypayment) );
		}
	}


	public void writeBstream_special_prices()
	{
                int n;

		if(	c_special != null && no_special > 0)
		{
			Weekf.bstream.writeByte((byte) 119);
			// Three specials give a length of 30. The entries after it are written without
			// ByteSwapper.
			Weekf.bstream.writeShort(ByteSwapper.swap((short) (no_special * 10)));  // 2(item) + 8(double value) = 10
			for(n = 0; n < no_special; ++n)
			{
				Weekf.bstream.writeShort( c_special[n].item);
				Weekf.bstream.writeDouble(c_special[n].value);
			}
		}
	}

	/**
	 * One record per cancel row with entries: tag 61, 62 or 63 for rows 0 to 2, then a length
	 * byte. Four entries give 12, and a full row of 80 gives 240, which still fits in an unsigned
	 * byte.
	 */
	public void writeBstream_order_on_return()
	{
                int n,k;

		for(n = 0; n < 3; ++n)
		{
			if( n_order_on_return[n] > 0 )
			{
				Weekf.bstream.writeByte((byte) (n + 61));
				Weekf.bstream.writeByte((byte) (n_order_on_return[n] * 3));


				for(k = 0; k < n_order_on_return[n]; k++)
				{
					Weekf.bstream.writeShort(ByteSwapper.swap(c_order_on_return[n][k].item));
					Weekf.bstream.writeByte((byte) c_order_on_return[n][k].qty);
				}
			}
		}
	}

	/**
	 * An invoice with inv_type above 0 writes its own records. Otherwise the number gets tag 199
	 * and the value and VAT each get tag 198, each only when nonzero, with the value written
	 * before the VAT.
	 */
	public void writeBstream_invoice()
	{
		if( c_invoice!= null )
		{
			if( c_invoice.inv_type > 0)
			{
				c_invoice.writeBstream();//has invoice inside
			}
			else
			{
							if(c_invoice.no != 0)
							{
								Weekf.bstream.writeByte((byte)199);
								Weekf.bstream.writeShort(ByteSwapper.swap(c_invoice.no));
							}
							if(c_invoice.value != 0)
							{
								Weekf.bstream.writeByte( (byte) 198);
								Weekf.bstream.writeDouble(c_invoice.value);
							}
							if(c_invoice.vat != 0){
								Weekf.bstream.writeByte((byte) 198);
								Weekf.bstream.writeDouble(c_invoice.vat);
							}
			}
		}
	}


	/**
	 * Serialises the whole customer into a fresh Weekf.bstream and returns the bytes. The layout
	 * is tag 255, a 2-byte swapped total length, then tagged sections, ending with tag 200 and
	 * item_in_orders_fileID. The length is filled in last, once the end position is known.
	 */
	public byte[] pack_data(short item_in_orders_fileID)
	{
        byte[] output_bytes;
        int n;
		int tokens;
		short cshort_data;

		Weekf.bstream = new t_file_data();

		Weekf.bstream.writeByte((byte) 255);
		// Reserves the length slot that is patched after tag 200.
		Weekf.bstream.skipBytes(2);

		Weekf.bstream.writeString((byte) 1, this.name[0]);
		Weekf.bstream.writeString((byte) 2, this.name[1]);
		// Details, phone, mobile and email get their marker byte only when non-empty; writeString
		// is still called with tag 0 in every case.
		if (this.c_details.length() > 0) Weekf.bstream.writeByte((byte) 28);
		Weekf.bstream.writeString((byte) 0, this.c_details);
		if (this.c_tele.length() > 0) Weekf.bstream.writeByte((byte) 29);
		Weekf.bstream.writeString((byte) 0, this.c_tele);
		if (this.c_tele2.length() > 0) Weekf.bstream.writeByte((byte) 24);
		Weekf.bstream.writeString((byte) 0, this.c_tele2);
		if (this.email_address.length() > 0) Weekf.bstream.writeByte((byte) 25);
		Weekf.bstream.writeString((byte) 0, this.email_address);
		Weekf.bstream.writeString((byte) 191, this.c_weekly_order_Number);
        if(this.c_flags!=null)  this.c_flags.writeBstream();///flags
		if(this.d_flags!=null)  this.d_flags.writeBstream();
		if(this.e_flags!=null)  this.e_flags.writeBstream();
		if(this.g_flags!=null)  this.g_flags.writeBstream();
		this.writeBstream_lastweeksposition();
		if(this.c_money!=null)  this.c_money.writeBstream();

		this.writeBstream_cheque();
		this.writeBstream_lastinvoice();
		this.writeBstream_discount();
		// Cancel slots 1 to 3 each pass their slot number to writeBstream.
		for(n=1;n<4;++n)
		{
			if(this.c_cancel_Data[n]!=null)this.c_cancel_Data[n].writeBstream(n);
		}
		this.writeBstream_special_prices();
		//go through each week
		int ft;
		int item;

		// Items are written week by week for weeks 0 to 4, each tagged with its week index.
		for(ft = 0;ft < 5;ft++)
		{
				if(this.week[ft] != null)
				{
					for(item = 0;item < week[ft].getN_items();item++)
					{
						this.week[ft].items[item].writeBstream(ft);
					}
				}
		}
		this.writeBstream_order_on_return();
		this.writeBstream_lastweeksposition();
		this.writeBstream_invoice();
		if(this.c_debt!=null)  this.c_debt.writeBstream();
		// Direct-debit text is written only when it is longer than 5 characters.
		if (this.dd_text.length() > 5)Weekf.bstream.writeString((byte) 107, this.dd_text);

		// Writes one entry per day and payment kind: tag 131+day (131 to 137), then 0, 1, 2 or 3
		// for c_daypay, c_daychk, c_daybnk or c_daycrd. Only positive amounts are written.
		for(n=0;n<7;++n)
		{


			if(this.c_daypay!=null && this.c_daypay[n]>0)
			{
			          Weekf.bstream.writeByte((byte) (131+n));
			          Weekf.bstream.writeByte((byte) 0);
				      Weekf.bstream.writeDouble(ByteSwapper.swap(this.c_daypay[n]));
			}
			if(this.c_daychk!=null && this.c_daychk[n]>0)
			{
			          Weekf.bstream.writeByte((byte) (131+n));
		              Weekf.bstream.writeByte((byte) 1);
				      Weekf.bstream.writeDouble(ByteSwapper.swap(this.c_daychk[n]));
			}
			if(this.c_daybnk!=null && this.c_daybnk[n]>0)
			{
			          Weekf.bstream.writeByte((byte) (131+n));
		              Weekf.bstream.writeByte((byte) 2);
				      Weekf.bstream.writeDouble(ByteSwapper.swap(this.c_daybnk[n]));
			}

			if(this.c_daycrd!=null && this.c_daycrd[n]>0)
			{
	              Weekf.bstream.writeByte((byte) (131+n));
		          Weekf.bstream.writeByte((byte) 3);
			      Weekf.bstream.writeDouble(ByteSwapper.swap(this.c_daycrd[n]));
			}

		}

        if(this.c_location!=null)
		{
			if(this.c_location[0]!=0 || this.c_location[1]!=0)
			{
		          // 0x5A is 'Z', the same tag insert_location writes in front of a location in the
		          // file.
		          Weekf.bstream.writeByte((byte) 0x5A);

                  Weekf.bstream.writeInt(this.c_location[0]);
				  Weekf.bstream.writeInt(this.c_location[1]);
                  Weekf.bstream.writeByte(this.c_location_change);
			}
		}

		if(   this.c_paid    !=0)
		{
		          Weekf.bstream.writeByte((byte)'_');
		          Weekf.bstream.writeDouble(ByteSwapper.swap(this.c_paid));
		}

          // The '`' record is written even when c_ucn is 0, unlike the paid '_' and pay date 'a'
          // records.
          Weekf.bstream.writeByte((byte)'`');
	      Weekf.bstream.writeShort(ByteSwapper.swap(  this.c_ucn));



		if(   this.c_paydate    !=0)
		{
                  Weekf.bstream.writeByte((byte)'a');
                  Weekf.bstream.writeShort(ByteSwapper.swap(  this.c_paydate));
		}

		// Tag 140 and seven daily bytes are written only when the tokens add up to more than zero.
		if(this.c_tokens!=null)
		{
             tokens=0;
             for(n=0;n<7;++n)tokens+=this.c_tokens.tokens[n];
             if(tokens>0)
             {
			          Weekf.bstream.writeByte((byte) 140);
                      for(n=0;n<7;++n)
						  Weekf.bstream.writeByte((byte) this.c_tokens.tokens[n]);
             }
        }
              Weekf.bstream.writeByte((byte) 200);
              Weekf.bstream.writeShort(ByteSwapper.swap(  item_in_orders_fileID));

	          // The total length is held in a short, so a record must stay below 32768 bytes.
	          cshort_data = (short)( Weekf.bstream.p+1 );

			  //put length at start
              Weekf.bstream.seek(1);			//after command byte

              // Written at offset 1, right after the 255 tag, into the two bytes skipped at the
              // start.
              Weekf.bstream.writeShort(ByteSwapper.swap(  cshort_data));

			  output_bytes = new byte[cshort_data];
			  System.arraycopy(Weekf.bstream.file_data, 0, output_bytes, 0, cshort_data);

        return output_bytes;
	}
	/**
	 * Returns the raw record for a 1-based item as pack_data lays it out, tag byte first. It
	 * returns null for item 0, for item above Data_Top()+1, for an empty index slot, or when the
	 * read fails.
	 */
	public byte[] Read_Cust_Input(int item)
	{
		int address, get_size, size;
		byte[] output_bytes = null;

		if( item==0 || item >=(Weekf.Data_Top()+2) )
		{
			return output_bytes;
		}

		// rootindex holds offsets from Start_of_data, and the next entry marks where this record
		// ends.
		address = Weekf.rootindex[item-1];
		size = Weekf.rootindex[item]-address;

		try
		{

			if(size>0)
			{
					// The length is read from the header after the tag byte, and that stored
					// value, not the index gap, sets the array size.
					Weekf.fstream.seek(Weekf.Start_of_data+address + 1);
					get_size = ByteSwapper.swap(Weekf.fstream.readShort());
					output_bytes = new byte[get_size];
					Weekf.fstream.seek(Weekf.Start_of_data+address);
					Weekf.fstream.read(output_bytes, 0, get_size);
			}
		}
		catch(Exception e)
		{
			// Errors are only reported; the caller sees null.
			front.BIG_ERROR("Testing Error");
		}

		return output_bytes;

	}

}
