/*
 * Lets the user pick one item, either from a collapsible type/subtype tree built from
 * app().m_typesubtype or from a flat list of stock entries, and then acts on the pick according to
 * the "mode" and "ft" extras. A click on a group row toggles that group and rebuilds the list; a
 * click on an item saves its position in savepos and opens Additem_YesNo to confirm. When the
 * confirmation returns RESULT_OK, onActivityResult reads items.get(savepos) and then does one of
 * five things: it changes a row of the customer's week, splits a row from today on, opens
 * Cust_Who_Get, appends a new row to week ft, or, when ft is -1 or lower, adds an order-on-return
 * entry and writes it into the data file. The items list is shared by both list builders, the
 * adapter and both callbacks, so whenever it is rebuilt it must also be handed to the adapter.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class Additem extends Activity {
	Context context;
	private ArrayList<AddItemDisplay> items;
	int count;
	int mode;
	int ft;
	int quanttoaddonday;
	int position;
	int day;
	boolean got_type_info=false;
	boolean who_uses=false;

	public static int cancel_no;
    TextView selection;
	ListView listView;
	private FunnyLookingAdapter2 m_adapter;
	int savepos;

    public GlobalData app(){return  GlobalData.getInstance();}

	/**
	 * Rebuilds items from m_typesubtype: an entry whose link is -1 is always shown, and any other
	 * entry is shown only while the entry at index link is open. Only that direct parent is
	 * checked. Each shown row is indented with one tab per level of tabs, and backlink keeps its
	 * index in m_typesubtype so that a click can toggle the right group.
	 */
	public void make_item_list_for_types()
	{
		int link;
		items = new ArrayList<AddItemDisplay>();
		AddItemDisplay I;
		boolean open;

		for (int n = 0; n < app().m_typesubtype.size(); n++)
		{
			open=false;
			// an entry is shown when it is top level or its parent group is open
			link = app().m_typesubtype.get(n).link;
			if (link!=-1) open = app().m_typesubtype.get(link).isOpen();
			if (app().m_typesubtype.get(n).link == -1 || open == true) {
				I = new AddItemDisplay();
				I.item = app().m_typesubtype.get(n).item;
				String S = "";
				for (int k = 0; k < app().m_typesubtype.get(n).tabs; k++) {
					S += "\t";
				}
				I.backlink = (short) n;
				// Rows with item above 0 are selectable items; the rest are groups, marked "[+]"
				// when closed and "[-]" when open.
				if (I.item > 0)	I.line = S + app().m_typesubtype.get(n).line;
				else  {
					if (app().m_typesubtype.get(n).isClosed()) I.line = S + "[+] " + app().m_typesubtype.get(n).line;
					else I.line = S + "[-] " + app().m_typesubtype.get(n).line;
				}
				items.add(I);
			}
		}
	}
	/**
	 * Flat fallback list built from Weekf[0].stock, skipping null slots, empty names and names
	 * starting with "*" or a space. The last three stock slots are never listed. Item numbers are
	 * 1-based (stock index n becomes item n+1, shown as "n+1   name"), which matches the
	 * stock[item - 1] lookups in onActivityResult. In this list backlink is never set.
	 */
	public void make_item_list_for_notypes()
	{
		AddItemDisplay I;
		items = new ArrayList<AddItemDisplay>();
		for (int n = 0; n < app().Weekf[0].stock.length - 3; n++) {
			if (app().Weekf[0].stock[n] != null) {
				if ((!(app().Weekf[0].stock[n].itm.startsWith("*")))
						&& (!(app().Weekf[0].stock[n].itm.startsWith(" ")))
						&& (app().Weekf[0].stock[n].itm.length() != 0)
						) {
					I = new AddItemDisplay();
					I.line = Integer.toString(n + 1) + "   "
							+ app().Weekf[0].stock[n].itm;
					I.item = (short) (n + 1);
					items.add(I);
				}
			}
		}
	}
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.itemlist);
		Intent inp = getIntent();
		// Defaults when an extra is absent: ft 1, mode -1 (add), position -1 (no delivery-list
		// row), who_uses false.
		ft= inp.getIntExtra("ft",1);
		quanttoaddonday = inp.getIntExtra("Quant to add", 0);
		day = inp.getIntExtra("Day", 0);
		position = inp.getIntExtra("lispos", -1);
		mode = inp.getIntExtra("mode", -1);
		who_uses = inp.getBooleanExtra("Who Uses", false);

		context = getApplicationContext();
		// cancel_no is only needed by the order-on-return branch, which runs only when ft is not
		// above -1.
		if (ft==-1) cancel_no=inp.getIntExtra("cancelno",0);
		if (mode==-1) setTitle("Select Item to Add");
		else if (mode==4) setTitle("Select Item");
		else setTitle("Select New Item");
		// The list is replaced before the read; the tree is used only when the read returns true
		// and leaves more than one entry, otherwise the flat stock list is used. got_type_info
		// records which list was built, for the click handler.
		app().m_typesubtype = new ArrayList<>();
		if (app().Weekf[0].Read_Data(app().Weekf[0].Type_Subtype()))
		{
			if (app().m_typesubtype.size()>1)	{
					make_item_list_for_types();
				got_type_info=true;
			} else make_item_list_for_notypes();

		} else make_item_list_for_notypes();
		Log.d("Add Item ",String.format("Items Size = %s",Integer.toString(items.size())));
		app().Weekf[0].savecustno=app().custno;
		selection=(TextView)findViewById(R.id.selection);
		m_adapter = new FunnyLookingAdapter2(context,
				android.R.layout.list_content,
				items);
		listView=(ListView)findViewById(R.id.list2);
		listView.setAdapter(m_adapter);
		listView.setFocusable(false);
		listView.setFastScrollEnabled(true);
		// Group rows exist only in tree mode and carry item 0; toggling one rebuilds items as a
		// new list, so the adapter must be given it through contentChanged, and the clicked row is
		// kept 10 pixels from the top. Any other row is confirmed through Additem_YesNo.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				int pointer;
				selection.setText(items.get(position).line);
				savepos=position;
				pointer=items.get(position).backlink;
				if (got_type_info==true && (items.get(position).item==0))
				{
                    if (app().m_typesubtype.get(pointer).isOpen()) app().m_typesubtype.get(pointer).setClosed();
                    else app().m_typesubtype.get(pointer).setOpen();
                    make_item_list_for_types();
					m_adapter.contentChanged(items);
					listView.setSelectionFromTop(position, 10);
				} else {
					Intent intent;
					double price;

					intent = new Intent(context, Additem_YesNo.class);
					if (mode == -1)
					{
						intent.putExtra("Caption", "Add " + items.get(position).line + " ??");
                        // Only in add mode is the customer's special price for the item shown,
                        // with three decimals.
                        price = app().Weekf[0].customer.get_special_price(items.get(position).item);
						intent.putExtra("Lin1", "Price = " + String.format("%.3f", price ));
					} else {
						intent.putExtra("Caption", "Change to " + items.get(position).line + " ??");
					}
					startActivityForResult(intent, 1);
				}
			}
		});
	}
	@Override
	protected synchronized void onActivityResult(int requestCode,
			int resultCode, Intent result)
	{
		// Any other result code does nothing and leaves this list open, so the user can pick
		// again.
		if(resultCode == RESULT_OK)
		{
			int nofitems;

            if (mode==1) {
                app().Weekf[0].customer.week[WeekView.ft].items[WeekView.Row].ChangeItem(items.get(savepos).item);
                setResult(Activity.RESULT_OK);
                finish();
            } else if (mode==2) {

				setResult(Activity.RESULT_OK);
				finish();
			}
			else if (mode==3)
			{
				// Mode 3 splits the WeekView row from today: day is today's 0-based index, and a
				// clone of the row goes into slot getN_items()+1. It is stored only if make_gap
				// returns a non-zero offset.
				day=app().GetYwd_date().day-1;
				nofitems=app().Weekf[0].customer.week[WeekView.ft].getN_items()+1;
				if (app().Weekf[0].customer.week[WeekView.ft].items[nofitems]==null) app().Weekf[0].customer.week[WeekView.ft].items[nofitems]=new t_items(app().Weekf[0]);
				app().Weekf[0].customer.week[WeekView.ft].items[nofitems]=app().Weekf[0].customer.week[WeekView.ft].items[WeekView.Row].clone(0);
				int offset = app().Weekf[0].make_gap(0, 18);
				if (offset!=0) app().Weekf[0].customer.week[WeekView.ft].items[nofitems].AddItem_toCust(WeekView.ft,offset);
				// The standing order's row for the same item, if it has one, switches too.
				for (int n=0;app().Weekf[0].customer.week[0]!=null && n<app().Weekf[0].customer.week[0].getN_items();n++)
					if (app().Weekf[0].customer.week[0].items[n].itemno==app().Weekf[0].customer.week[WeekView.ft].items[WeekView.Row].itemno) {
						app().Weekf[0].customer.week[0].items[n].ChangeItem(items.get(savepos).item);
						break;
					}
				// The original row takes the new item and keeps only today and later days, while
				// the clone keeps the old item for the earlier days. For example, if
				// GetYwd_date().day is 3, quantities 0 and 1 are cleared on the row and 2 to 6 on
				// the clone. The customer is then reloaded.
				app().Weekf[0].customer.week[WeekView.ft].items[WeekView.Row].ChangeItem(items.get(savepos).item);
				for(int n=0;n<app().GetYwd_date().day-1;n++) app().Weekf[0].customer.week[WeekView.ft].items[WeekView.Row].putQuant((short)0, n);
				for(int n=app().GetYwd_date().day-1;n<7;n++) app().Weekf[0].customer.week[WeekView.ft].items[nofitems].putQuant((short)0, n);
				app().Weekf[0].savecustno=0;
				app().Weekf[0].Read_Data(app().custno);
				setResult(Activity.RESULT_OK);
				finish();
			}
			else if (mode==4)
            {
				Intent i = new Intent(context, Cust_Who_Get.class);
                int item;
                item=items.get(savepos).item;
                i.putExtra("item", item);
                startActivity(i);
				setResult(Activity.RESULT_OK);
				finish();

            }
			else {
				// Add to week ft. A non-cash item already in that week is not added again: the
				// result becomes 1 (RESULT_FIRST_USER) and the activity just finishes. A cash item
				// can be added any number of times.
				if (ft > -1) {

					boolean found = false;
					nofitems = app().Weekf[0].customer.week[ft].getN_items();
					if (app().Weekf[0].stock[items.get(savepos).item - 1].cashitem == false) {
						found = false;
						for (int n = 0; n < nofitems; n++) {
							if (app().Weekf[0].customer.week[ft].items[n].itemno == items.get(savepos).item) {
								setResult(1);
								found = true;
							}
						}
					}
					if (found == false) {

						// incN_items returns the new count, so the new row is at nofitems - 1 and
						// starts with all seven quantities at 0.
						nofitems = app().Weekf[0].customer.incN_items(ft);
						Log.d("*** Add Item ***  ", Integer.toString(cancel_no));
						if (app().Weekf[0].customer.week[ft].items[nofitems - 1] == null)
							app().Weekf[0].customer.week[ft].items[nofitems - 1] = new t_items(app().Weekf[0]);
						app().Weekf[0].customer.week[ft].items[nofitems - 1].itemno = items.get(savepos).item;
						for (int k = 0; k < 7; k++)
							app().Weekf[0].customer.week[ft].items[nofitems - 1].quant[k] = 0;

						// A cash item stores its day both in cash_day and in quant[6], and change
						// is the bit for that day; day 2 gives 1 << 2 = 4. When several special
						// prices match the item, the last one found wins.
						if (app().Weekf[0].stock[items.get(savepos).item - 1].cashitem == true) {
							app().Weekf[0].customer.week[ft].items[nofitems - 1].cashItem = true;
							app().Weekf[0].customer.week[ft].items[nofitems - 1].cash_day = (short) day;
							app().Weekf[0].customer.week[ft].items[nofitems - 1].quant[6] = (short) day;
							app().Weekf[0].customer.week[ft].items[nofitems - 1].change = (byte) (1 << day);
							app().Weekf[0].customer.week[ft].items[nofitems - 1].gotSpecialPrice = false;

							for(int n=0;n<app().Weekf[0].customer.no_special;n++) {
				                if (app().Weekf[0].customer.c_special[n].item==app().Weekf[0].customer.week[ft].items[nofitems - 1].itemno) {
									app().Weekf[0].customer.week[ft].items[nofitems - 1].gotSpecialPrice = true;
									app().Weekf[0].customer.week[ft].items[nofitems - 1].specialprice=app().Weekf[0].customer.c_special[n].value;
								}
							}


						} else if (quanttoaddonday != 0) {
							app().Weekf[0].customer.week[ft].items[nofitems - 1].quant[day] = 1;
							app().Weekf[0].customer.week[ft].items[nofitems - 1].change = (byte) (1 << day);
						}
						// The row is written out only when make_gap returns a non-zero offset, and
						// in that case the customer is reloaded; with an offset of 0 the result is
						// RESULT_CANCELED.
						int offset = app().Weekf[0].make_gap(0, 18);
						if (offset != 0) {
							app().Weekf[0].customer.week[ft].items[nofitems - 1].AddItem_toCust(ft, offset);
							app().Weekf[0].savecustno = 0;
							app().Weekf[0].Read_Data(app().custno);
							int c1;
							// When opened from the delivery list, the new order is inserted after
							// this customer's last consecutive order in m_orders, and the customer
							// is flagged as changed. The delivery line is taken from week index
							// 1's row at nofitems - 1.
							if ((app().from_delivery_list==true) && (position!=-1))
							{
								c1=app().m_orders.get(position).Custno;
								while(position<app().m_orders.size()-1 && c1==app().m_orders.get(position+1).Custno) position++;
								Order o=new Order();
								o.Custno=c1;
								o.itemno=(nofitems-1);
								o.line[0] = app().Weekf[0].customer.week[1].items[nofitems-1].delivery_line(
										day, app().Weekf[0].stock);
								o.line[1] = "g";
								app().cust_changed[c1] = true;
								app().m_orders.add(position+1,o);
							}

							setResult(Activity.RESULT_OK);
						} else setResult(Activity.RESULT_CANCELED);
					}
					finish();
				} else {
					// Order-on-return: cancel_no is 1-based for c_order_on_return and
					// n_order_on_return, and position selects the slot. The new entry gets
					// quantity 1 and the picked item.
					if (app().Weekf[0].customer.c_order_on_return[cancel_no - 1][position] == null)
						app().Weekf[0].customer.c_order_on_return[cancel_no - 1][position] = new t_orderonreturn();
					app().Weekf[0].customer.c_order_on_return[cancel_no - 1][position].qty = 1;
					app().Weekf[0].customer.c_order_on_return[cancel_no - 1][position].item = items.get(savepos).item;
					app().Weekf[0].customer.n_order_on_return[cancel_no - 1] += 1;

					try {
						byte n;
						int offset;
						short s;
						// Each entry takes 3 bytes in the file, so the byte at oor_offsettodata
						// holds count * 3; with 2 entries it is 6. The value goes through a byte,
						// so counts above 42 do not fit.
						n = (byte) app().Weekf[0].customer.n_order_on_return[cancel_no - 1];
						n *= 3;
						offset = app().Weekf[0].customer.oor_offsettodata[cancel_no - 1];
						app().Weekf[0].fstream.seek(offset);
						app().Weekf[0].fstream.writeByte(n);
						// A 3-byte gap is opened for slot position, and then the item is written
						// as a short passed through ByteSwapper.swap, followed by the quantity
						// byte 1.
						offset += (position + 1)*3;
						app().Weekf[0].make_gap(offset - 1, 3);
						app().Weekf[0].fstream.seek(offset - 2);
						s = items.get(savepos).item;
						app().Weekf[0].fstream.writeShort(ByteSwapper.swap(s));
						app().Weekf[0].fstream.writeByte(1);

						app().Weekf[0].customer.c_cancel_Data[cancel_no].set_oor_changed((byte) 1 );

						setResult(Activity.RESULT_OK);
						finish();
					} catch (Exception e) {
						front.BIG_ERROR("Error in Add Oor_toCust");
						setResult(Activity.RESULT_CANCELED);
					}
				}

			}
		}
	}
	public void onItemSelected(AdapterView<?> parent, View v, int position,
			long id) {
		selection.setText(items.get(position).line);
	}

	/**
	 * Keeps its own reference to the list in item, and getCount and getView read only that, so
	 * contentChanged can swap in a rebuilt list. Rows are inflated from R.layout.additem, and a
	 * ViewHolder caches their TextView.
	 */
	static class FunnyLookingAdapter2 extends ArrayAdapter<AddItemDisplay> {
		private Context ctxt;
		public ArrayList<AddItemDisplay> item;
		public LayoutInflater mInflater;

		public class ViewHolder {
			public  TextView  item1;
		}
		private FunnyLookingAdapter2(Context ctxt1, int textViewResourceId,
				ArrayList<AddItemDisplay> items) {

			super(ctxt1, textViewResourceId, items);
			ctxt=ctxt1;
			item = items;
			mInflater = LayoutInflater.from(ctxt);
			Log.d("Add Item ",String.format("Items Size = %s",Integer.toString(items.size())));
		}
		public void contentChanged(ArrayList<AddItemDisplay> items) {
			item = items;
			notifyDataSetChanged();
		}
		public long getItemId(int position) {
			return (position);
		}
		public boolean isClickable(int groupPosition, int childPosition)
		{
			return true;
		}

		public int getCount(){
			return item.size();
		}
		public View getView(int position, View convertView, ViewGroup parent)
		{
			AddItemDisplay Item = item.get(position);
			 ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.additem, null);
				// Creates a ViewHolder and stores a reference to the text view
				// we bind data to.
				holder = new ViewHolder();
				holder.item1 = (TextView) convertView.findViewById(R.id.additemxx);

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView
				holder = (ViewHolder) convertView.getTag();
			}
			holder.item1.setText(Item.line);
			// Each row's TextView carries its item number as a Short tag.
			holder.item1.setTag(Short.valueOf(Item.item));
			holder.item1.setTextColor(Color.BLACK);

			return convertView;
		}
	}
}
