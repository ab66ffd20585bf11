/*
 * Activity that re-reads the selected customer's record from the week file and shows a
 * line-by-line integrity report in a scrolling text view. onCreate seeks to the record through the
 * root index, then walks tagged fields until the record end, filling a fresh t_customer. For each
 * field whose file offset the reference customer held by Weekf[0] also keeps, the two offsets are
 * compared, and each mismatch adds a "BAD ... POINTER" line to the report. Name fields are listed
 * as they are read. Any exception during the walk is reported through front.BIG_ERROR instead of
 * the report.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

public class CheckCustomerIntergrity extends Activity {
	Context context;
	TextView text;
	/**
	 * Static accessor for the GlobalData singleton; every stream, index and reference customer
	 * used below is reached through it.
	 */
	public static GlobalData app()
    {
        return GlobalData.getInstance();
    }	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scrolpage);
		text = (TextView) findViewById(R.id.textView1);		

  		int b = app().Weekf[0].getaddress(app().Weekf[0].savecustno-1);
		int savesize_of_data = app().Weekf[0].getaddress(app().Weekf[0].savecustno) - b;	//size of current customer
		int dataptr = app().Weekf[0].Start_of_data + b;	
		int curdataptr = 0;
		int data_start = 0;

		// A separate customer object is filled here so that its offsets can be checked against
		// Weekf[0].customer without changing that object.
		t_customer customer = new t_customer(app().Weekf[0]);
		int last_val = 0;
		byte strsize = 0;
		String s1= "";
		int val=0;
		int record_end;
		long noff;
		String eol = "\n"; // 0x0a;
		byte bvalue=0;
		int ivalue;
		int i;
		int ii;
		int k;
		try {
			 b=app().custno;
				// rootindex[b-1] is the start of customer b's data and rootindex[b] is its end, so
				// the subtraction on the next line gives the record size.
				data_start = app().Weekf[0].rootindex[b-1];		// offset to start of customer's data
			    dataptr =app().Weekf[0].rootindex[b] -  data_start;		// size of customer's data
			    // The extra 1 skips the record's first byte. For example, with Start_of_data 1000,
			    // rootindex[b-1] 200 and rootindex[b] 260, reading starts at 1201, record_end is
			    // 1260, and the tag loop stops once the pointer reaches 1259.
			    curdataptr = app().Weekf[0].Start_of_data+data_start+1;
			    // Absolute end of the record; as in parse_input, the tag loop stops before its last
			    // byte, the pad.
			    record_end = app().Weekf[0].Start_of_data+app().Weekf[0].rootindex[b];

		
		app().Weekf[0].fstream.seek(curdataptr);			// set in to start of customers data
		
		ivalue = ByteSwapper.swap(app().Weekf[0].fstream.readShort());		//read customer number	
			
		// Each pass reads one tag byte, then the payload that this tag's case consumes, so the
		// file pointer is always at the next tag when the condition is checked.
		while(app().Weekf[0].fstream.getFilePointer() < record_end - 1)
		{
			bvalue = app().Weekf[0].fstream.readByte();
			val = app().Weekf[0].Byte_to_Int(bvalue);
			// noff is used only in the diagnostic output. For a tag at curdataptr+2, the pointer
			// after the tag is curdataptr+3, so noff is 4.
			noff = app().Weekf[0].fstream.getFilePointer() - curdataptr + 1;

			switch(val)
			{
			case 0x01:
			case 0x02:		//c name
				// The offset is taken right after the tag byte, before get_string reads, so it is
				// the position of the name data; bvalue-1 picks name slot 0 or 1.
				if(val==1)
				{
					customer.c_name0_offset = app().Weekf[0].fstream.getFilePointer();
				}
				else
				{
					customer.c_name1_offset = app().Weekf[0].fstream.getFilePointer();
				}
				customer.name[bvalue-1] = app().Weekf[0].get_string(strsize);
				s1 = s1 + Integer.toString(val) + "  "+ customer.name[bvalue-1] +eol;
				if(val==1)
				{
					if(customer.c_name0_offset != app().Weekf[0].customer.c_name0_offset)
						s1 = s1 + "BAD POINTER"+ eol;
				}
				else
				{
					if(customer.c_name1_offset != app().Weekf[0].customer.c_name1_offset)
						s1 = s1 + "BAD POINTER"+ eol;
				}
				break;
			case 0x03:		//c flags
				customer.c_flags = new tc_flags(app().Weekf[0]);
				customer.c_flags.read();
				break;
			case 0x04:		//money
				customer.c_money.bfwd = app().Weekf[0].fstream.readDouble();
				customer.c_money.index_to_paid= app().Weekf[0].fstream.getFilePointer();
				customer.c_money.paid = app().Weekf[0].fstream.readDouble();
				break;
			case 0x05:		//cheque
				customer.c_cheque_index_to_data = app().Weekf[0].fstream.getFilePointer();
				customer.c_cheque = app().Weekf[0].fstream.readDouble();
				if(customer.c_cheque_index_to_data != app().Weekf[0].customer.c_cheque_index_to_data)
					s1 = s1 + "BAD CHEQUE POINTER"+ eol;
				break;
			case 0x07:		//discount
				customer.discount = ByteSwapper.swap(app().Weekf[0].fstream.readDouble());
				customer.earlypayment = ByteSwapper.swap(	app().Weekf[0].fstream.readDouble());
				break;
			case 0x09:		//d flags - extra flags (8)
				customer.d_flags.read();
				break;
			case 0x0a:		/* u.t.o.r. csh etc */
				customer.e_flags.read();
				break;
			case 0x0b:		//mix/match printinfo etc
				customer.f_flags.read();
				break;
			case 0x0d:		//mix/match printinfo etc
					customer.g_flags.read();
				break;
			case 0x15:		//c_lastweeksposition
				customer.c_lastweeksposition = ByteSwapper.swap(app().Weekf[0].fstream.readShort());
				break;
			case 0x18:		//tel offset
				app().Weekf[0].fstream.readByte();
				customer.c_tele2_offset = app().Weekf[0].fstream.getFilePointer();
				customer.c_tele2 = app().Weekf[0].get_string(strsize);
				if(customer.c_tele2_offset != app().Weekf[0].customer.c_tele2_offset)
					s1 = s1 + "BAD TELE2 POINTER"+ eol;
				break;

			case 0x19:		//tel email address
				
				app().Weekf[0].fstream.readByte();
				customer.email_address_offset=app().Weekf[0].fstream.getFilePointer();
				customer.email_address=app().Weekf[0].get_string(strsize);
				if(customer.email_address_offset != app().Weekf[0].customer.email_address_offset)
					s1 = s1 + "BAD EMAIL POINTER"+ eol;
				break;
			case 0x1a:		//address
				app().Weekf[0].fstream.readByte();
				customer.c_fulladdress= app().Weekf[0].get_string(strsize);
				break;
				
			case 0x1b:		//c_sageref
				app().Weekf[0].fstream.readByte();
				customer.c_sageref= app().Weekf[0].get_string(strsize);
				break;

			case 0x1c:	//details offset
				app().Weekf[0].fstream.readByte();
				customer.c_details_offset = app().Weekf[0].fstream.getFilePointer();
				customer.c_details = app().Weekf[0].get_string(strsize);
				if(customer.c_details_offset != app().Weekf[0].customer.c_details_offset)
					s1 = s1 + "BAD DETAILS POINTER"+ eol;
				break;

			case 0x1D:		//first occurrence is tele, any further one is tele2

				app().Weekf[0].fstream.readByte();
				if(customer.read_c_tele==false)
				{
					customer.c_tele_offset = app().Weekf[0].fstream.getFilePointer();
					customer.c_tele = app().Weekf[0].get_string(strsize);
					customer.read_c_tele = true;
					if(customer.c_tele_offset != app().Weekf[0].customer.c_tele_offset)
						s1 = s1 + "BAD TELE POINTER"+ eol;
				}
				else
				{
					customer.c_tele2_offset = app().Weekf[0].fstream.getFilePointer();
					customer.c_tele2 = app().Weekf[0].get_string(strsize);
					if(customer.c_tele2_offset != app().Weekf[0].customer.c_tele2_offset)
						s1 = s1 + "BAD TELE2 POINTER"+ eol;
				}
				break;

			case 0x1E:		//location
			case 0x5A:

				customer.c_location_offset = app().Weekf[0].fstream.getFilePointer();
				customer.c_location[0] = app().Weekf[0].fstream.readInt();
				customer.c_location[1] = app().Weekf[0].fstream.readInt();
				customer.c_location_change=app().Weekf[0].fstream.readByte();
				if(customer.c_location_offset != app().Weekf[0].customer.c_location_offset)
					s1 = s1 + "BAD LOCATION POINTER"+ eol;
				break;
				
			case 0x23:		/*monday*/
			case 0x24:		
			case 0x25:		
			case 0x26:		
			case 0x27:		//friday
			
				// Tags 0x23 to 0x27 map to weekday index 0 to 4.
				int f = val - 0x23;
				short item = app().Weekf[0].fstream.readShort();
				
				// A negative item code is still read in full, so the stream stays aligned, but the
				// result is dropped. Code 0x3e8 is appended to the unpaid list.
				if(item<0)
				{
					//negative item: read and discard
					t_unpaid junk = new t_unpaid(app().Weekf[0]);
					junk.read(item);
				}
				else if(item==0x3e8)
				{
					//unpaid item
					customer.no_unpaid++;
					customer.c_unpaid[customer.no_unpaid-1] = new t_unpaid(app().Weekf[0]);
					customer.c_unpaid[customer.no_unpaid-1].read(item);
				}
				else
				{
					if(customer.week[f] == null)
						customer.week[f] = new t_week_data(app().Weekf[0]);
					// incN_items returns the new item count, so slot k-1 is the one just added.
					k = customer.incN_items(f);
							
					//need to add item to week day f
					if(customer.week[f].items[k-1] == null)
						customer.week[f].items[k-1] = new t_items(app().Weekf[0]);
					customer.week[f].items[k-1].read(item);
						
					// Only specials read before this day tag are applied here; the 0x77 case
					// applies specials to day items already read, so prices are set whichever
					// order the tags come in.
					if(customer.week[f].items[k-1].valid_item == true)
						for(int n=0;n<customer.no_special;n++)
							if(customer.c_special[n].item == customer.week[f].items[k-1].itemno)
							{
								customer.week[f].items[k-1].gotSpecialPrice = true;
								customer.week[f].items[k-1].specialprice = customer.c_special[n].value;
							}
				}
				break;

			case 0x33:		//cancel
			case 0x34:		//cancel
			case 0x35:		//cancel
				// Tags 0x33 to 0x35 give cancel slots 1 to 3.
				int cancel_no = val - 0x32;
				if(customer.c_cancel_Data[cancel_no] == null)
					customer.c_cancel_Data[cancel_no] = new t_cancel_Data(app().Weekf[0]);
				customer.c_cancel_Data[cancel_no].read();
					
				// The customer is marked inUTFN when a set cancel with a positive utfn has its
				// first date on or before today's date, compared as absolute day numbers.
				if(customer.c_cancel_Data[cancel_no].cancel_set == true && 
						customer.c_cancel_Data[cancel_no].utfn >0)
				{
					if(Calendar_utils.abs_day_number_fromDate(customer.c_cancel_Data[cancel_no].date[0]) <= 
							Calendar_utils.abs_day_number_fromDate(app().ywd_date))//todays date
					{
						customer.inUTFN = true;
					}
				}
				break;

			case 0x3D:		//oor
			case 0x3E:		//oor
			case 0x3F:		//oor
				// The offset is recorded before the count byte. Index 0 to 2 comes from tags 0x3D
				// to 0x3F.
				customer.oor_offsettodata[val-0x3d] = (int) app().Weekf[0].fstream.getFilePointer();
				// Each entry takes three bytes, a two-byte item and a one-byte quantity, so a
				// length byte of 9 gives 3 entries.
				customer.n_order_on_return[val-0x3d] = app().Weekf[0].fstream.readByte()/3;

				if(customer.n_order_on_return[val-0x3d]>80)
				{
				}

				for(i=0;i < customer.n_order_on_return[val-0x3d];i++)
				{
					if(customer.c_order_on_return[val-0x3d][i] == null)
						customer.c_order_on_return[val-0x3d][i] = new t_orderonreturn();
					customer.c_order_on_return[val-0x3d][i].item = ByteSwapper.swap( app().Weekf[0].fstream.readShort());
					customer.c_order_on_return[val-0x3d][i].qty = 	app().Weekf[0].fstream.readByte();
				}

				if(customer.oor_offsettodata[val-0x3d] != app().Weekf[0].customer.oor_offsettodata[val-0x3d])
					s1 = s1 + "BAD OOR POINTER"+ eol;
				break;

			case 0x5B:
						//password
				app().Weekf[0].bstream.readByte();
				customer.c_password = app().Weekf[0].get_string(strsize);
				break;
			case 0x5F:		//paid
				
				customer.c_paid_offset = app().Weekf[0].fstream.getFilePointer();
				customer.c_paid = ByteSwapper.swap(	app().Weekf[0].fstream.readDouble());
				if(customer.c_paid_offset != app().Weekf[0].customer.c_paid_offset)
					s1 = s1 + "BAD PAID POINTER"+ eol;
				break;

			case 0x60:		//ucn
				customer.c_ucn = ByteSwapper.swap(app().Weekf[0].fstream.readShort());

				break;

			case 0x61:		//paydate
				
				customer.c_paydate_offset = app().Weekf[0].fstream.getFilePointer();
				customer.c_paydate = ByteSwapper.swap(app().Weekf[0].fstream.readShort());
				if(customer.c_paydate_offset != app().Weekf[0].customer.c_paydate_offset)
					s1 = s1 + "BAD PAYDATE POINTER"+ eol;
				break;

			case 0x77:		//special
				// Each special takes ten bytes, a two-byte item and an eight-byte double, so a
				// length of 30 gives 3 specials.
				ivalue = ByteSwapper.swap(	app().Weekf[0].fstream.readShort())/10;
			
				for(k=0;k<ivalue;k++)
				{
					if(customer.c_special[k] == null)
						customer.c_special[k] = new t_special(app().Weekf[0]);
					customer.c_special[k].item = 	app().Weekf[0].fstream.readShort();
					customer.c_special[k].value = 	app().Weekf[0].fstream.readDouble();
					//set special price on matching week day items
					for(i=0;i<5;i++)
					{
						if(customer.week[i]!= null)
							for(ii=0;ii<customer.week[i].getN_items();ii++)
								if(customer.c_special[k].item == customer.week[i].items[ii].itemno)
								{
									customer.week[i].items[ii].specialprice = customer.c_special[k].value;
									customer.week[i].items[ii].gotSpecialPrice = true;
								}
							
					}
				}

				// no_special is updated only after all entries are read, so the weekday case uses
				// the new list only for tags that come later.
				customer.no_special = ivalue;

				break;
				
				
			case 0x82:		//day payments
			case 0x83:		//day payments
			case 0x84:		//day payments
			case 0x85:		//day payments
			case 0x86:		//day payments
			case 0x87:		//day payments
			case 0x88:		//day payments
			case 0x89:		//day payments
				
				// 0x82 and 0x83 both map to slot 0, and 0x84 to 0x89 map to slots 1 to 6.
				k=val-0x83;
				if(k==-1)		//0x82
					k++;
				// The subtype byte chooses between c_daypay (0), c_daychk (1), c_daybnk (2) and
				// c_daycrd (3). For any other value, no double is read, so the next byte is
				// treated as a tag.
				bvalue = app().Weekf[0].fstream.readByte();
				if(bvalue==0)
				{
					customer.c_daypay_offset[k] = app().Weekf[0].fstream.getFilePointer();
					customer.c_daypay[k] = ByteSwapper.swap(app().Weekf[0].fstream.readDouble());
					if(customer.c_daypay_offset[k] != app().Weekf[0].customer.c_daypay_offset[k]) 
						s1 = s1 + "BAD DAYPAY POINTER"+ eol;
				}
				else if(bvalue==1)
				{
					customer.c_daychk_offset[k] = app().Weekf[0].fstream.getFilePointer();
					customer.c_daychk[k] = ByteSwapper.swap( app().Weekf[0].fstream.readDouble());
					if(customer.c_daychk_offset[k] != app().Weekf[0].customer.c_daychk_offset[k]) 
						s1 = s1 + "BAD DAYCHK POINTER"+ eol;
				
				}
				else if(bvalue==2)
				{
					customer.c_daybnk_offset[k] = app().Weekf[0].fstream.getFilePointer();
					customer.c_daybnk[k] = ByteSwapper.swap( app().Weekf[0].fstream.readDouble());
					if(customer.c_daybnk_offset[k] != app().Weekf[0].customer.c_daybnk_offset[k]) 
						s1 = s1 + "BAD DAYBNK POINTER"+ eol;
				
				}
				else if(bvalue==3)
				{
					customer.c_daycrd_offset[k] = app().Weekf[0].fstream.getFilePointer();
					customer.c_daycrd[k] = ByteSwapper.swap( app().Weekf[0].fstream.readDouble());
					if(customer.c_daycrd_offset[k] != app().Weekf[0].customer.c_daycrd_offset[k]) 
						s1 = s1 + "BAD DAYCRD POINTER"+ eol;
				}
				break;

			case 0x8C:		//tokens
				customer.c_tokens.read();
				break;

			case 0xbf:		//c date weekly order placed
				customer.c_weekly_order_Number = app().Weekf[0].get_string(strsize);
				break;

			case 0xC2:		//c_invoice
				if(customer.c_invoice == null)
					customer.c_invoice	= new t_invoice(app().Weekf[0]);
				customer.c_invoice.read();
				break;
			case 0xC4:		//last invoice
				customer.c_lastinvoice = app().Weekf[0].fstream.readDouble();

				break;
			case 0xC5:		//debt
				if(customer.c_debt == null)
					customer.c_debt = new t_debt(app().Weekf[0]);
				customer.c_debt.read();
				break;
			case 0xc7:		//c_invoice no
				// This relies on an earlier 0xC2 tag having created c_invoice; otherwise the
				// NullPointerException ends the walk in the catch block.
				customer.c_invoice.no = (short) ByteSwapper.swap(app().Weekf[0].fstream.readUnsignedShort());
				break;

			case 200:

				customer.read_custno = ByteSwapper.swap(app().Weekf[0].fstream.readShort());
				break;


			case 201:
				i = ByteSwapper.swap(app().Weekf[0].fstream.readShort()); //size of c_inuse
				break;
			default:
				// The customer number is printed as a 1-based position: custno 105 with Cust_Min
				// 100 prints 6.
				System.out.println("*** last val = "+last_val);
				System.out.println("*** BAD data type = "+val+" - "+noff+" custno = "+(app().custno - app().Weekf[0].Cust_Min() + 1));

				// Dumping the next ten bytes also consumes them, so parsing resumes ten bytes past
				// the unknown tag.
				for(i=1;i<11;i++)
				{
					bvalue = app().Weekf[0].fstream.readByte();
					System.out.println("*** BAD data type = "+(i+noff)+" val = "+bvalue);
				}
				break;
			}

			// The previous tag is kept so the default case can show what came before an unknown
			// tag.
			last_val = val;
		}
	// The report is shown only if the whole record parsed without an exception.
	text.setText(s1);
		} catch (Exception e) {
			// Any failure, including read errors, null fields and out-of-range array slots, ends
			// the walk here, and the partial report is not shown.
			front.BIG_ERROR("Parseing error @ custno = "+Integer.toString(app().custno - app().Weekf[0].Cust_Min() + 1));
		}
		
	}
}
