/*
 * Shows and edits the order-on-return list for one cancellation slot of the customer held in
 * GlobalData's Weekf[0]. On creation, if the slot has no list yet, it builds one from the valid
 * items of week[0], each with quantity 1, and sets the slot's flags. If the slot also has no file
 * offset, it opens a gap with make_gap and writes the record into fstream. A list adapter shows
 * each entry plus a final row that starts Additem, while tapping an entry starts
 * Value_Input_Activity. Results from those screens and from the delete confirmation come back
 * through onActivityResult, which always ends with save_data.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

public class OrderonReturn extends Activity {

    public static GlobalData app()
    {
        return GlobalData.getInstance();
    }

    ListView orderListView;
    private FunnyLookingAdapter2 m_adapter;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; both the
     * quantity screen and Additem return under CHANGE_QUANTITY.
     */
    private static final int CHANGE_QUANTITY = 1;
    private static final int DELETE_OOR = 2;

    private static int pos;

    TextView Title1;
    Button Del1;
    Context context;

    /**
     * Slot number from the CancelNo extra, defaulting to 1; c_cancel_Data is indexed by it
     * directly, while n_order_on_return and c_order_on_return use cancel_no-1.
     */
    int cancel_no;

    @Override
    public synchronized void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.orderonreturn);

        context = getApplicationContext();

        cancel_no = getIntent().getIntExtra("CancelNo",1);

        setTitle("Order on Return");

        Title1 = (TextView) findViewById(R.id.OORCust);
        Title1.setText(app().Weekf[0].customer.getname1());
        Del1 = (Button) findViewById(R.id.OOR_Del1);

        Del1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Additem_YesNo.class);
                intent.putExtra("Caption", "Delete Order on Return?");
                OrderonReturn.this.startActivityForResult(intent, DELETE_OOR);
            }
        });

        // A slot whose flag is clear but which already holds entries is only flagged here, so the
        // rebuild below is skipped and the existing entries are kept.
        if (app().Weekf[0].customer.c_cancel_Data[cancel_no].oor == 0)
        {
            if (app().Weekf[0].customer.n_order_on_return[cancel_no-1] != 0)
            {
                app().Weekf[0].customer.c_cancel_Data[cancel_no].set_oor((byte)1);
                app().Weekf[0].customer.c_cancel_Data[cancel_no].set_oor_changed((byte)1);
                app().Weekf[0].customer.setCancelChanged(cancel_no);
            }
        }


        if (app().Weekf[0].customer.c_cancel_Data[cancel_no].oor == 0)
        {

            // Rebuilds from scratch: every valid item of week[0] becomes one entry with quantity
            // 1, in item order, so three valid items give a count of 3 and entries 0 to 2.
            // Existing entry objects are reused and new ones are made only for null slots.
            app().Weekf[0].customer.n_order_on_return[cancel_no-1] = 0;

            int n, k;

            for (n=0;n<app().Weekf[0].customer.week[0].getN_items();n++)
            {
                if (app().Weekf[0].customer.week[0].items[n].valid_item)
                {
                    app().Weekf[0].customer.n_order_on_return[cancel_no-1]++;

                    k = app().Weekf[0].customer.n_order_on_return[cancel_no-1];
                    if (app().Weekf[0].customer.c_order_on_return[cancel_no-1][k-1] == null)
                        app().Weekf[0].customer.c_order_on_return[cancel_no-1][k-1] = new t_orderonreturn();

                    app().Weekf[0].customer.c_order_on_return[cancel_no-1][k-1].qty = 1;
                    app().Weekf[0].customer.c_order_on_return[cancel_no-1][k-1].item =
                            app().Weekf[0].customer.week[0].items[n].itemno;
                }
            }

            app().Weekf[0].customer.c_cancel_Data[cancel_no].set_oor((byte)1);
            app().Weekf[0].customer.c_cancel_Data[cancel_no].set_oor_changed((byte)1);
            app().Weekf[0].customer.setCancelChanged(cancel_no);

            byte length;
            // Each entry takes three bytes in the file, a two-byte item number and a one-byte
            // quantity, so three entries give 9; the gap adds two bytes for the tag and length, 11
            // in that example.
            length = (byte)(app().Weekf[0].customer.n_order_on_return[cancel_no-1]*3);
            // Space is allocated and the record written only when the slot has no offset yet; with
            // an offset already set, only the in-memory list and the flags change here.
            if (app().Weekf[0].customer.oor_offsettodata[cancel_no-1] == 0)
            {
                // Allocate space
                app().Weekf[0].customer.oor_offsettodata[cancel_no-1] =
                        app().Weekf[0].make_gap(0,(length+2));

                // Write the order on return
                try {
                    long offset = app().Weekf[0].customer.oor_offsettodata[cancel_no-1];
                    boolean at_end = false;
                    // Checked before writing, since the writes move the file end; a record placed
                    // at the end of the file gets a trailing zero byte after it.
                    if (offset == app().Weekf[0].fstream.length())
                    {
                        at_end = true;
                    }

                    // The tag byte goes one byte before the returned offset, followed by the
                    // length byte; the tag is 60 plus the slot number, so slot 2 writes 62.
                    app().Weekf[0].fstream.seek(offset - 1L);
                    app().Weekf[0].fstream.writeByte(60 + cancel_no);
                    app().Weekf[0].fstream.writeByte(length);

                    short temp_short;
                    k = app().Weekf[0].customer.n_order_on_return[cancel_no-1];

                    for (n=0;n<k;n++)
                    {
                        temp_short = app().Weekf[0].customer.c_order_on_return[cancel_no-1][n].item;
                        // Item numbers are byte-swapped before writeShort, which writes
                        // big-endian, so they land in the file in the opposite byte order.
                        app().Weekf[0].fstream.writeShort(ByteSwapper.swap(temp_short));
                        app().Weekf[0].fstream.writeByte
                                (app().Weekf[0].customer.c_order_on_return[cancel_no-1][n].qty);
                    }

                    if (at_end)
                    {
                        app().Weekf[0].fstream.writeByte(0);
                    }
                }
                catch (Exception e) {
                    // Any failure in the seek or the writes is reported through front.BIG_ERROR,
                    // and onCreate carries on to set up the list.
                    front.BIG_ERROR("EXCEPT in OoR");
                }
            }

        }

        // Built after the list is filled, so its first count already includes the entries created
        // above.
        m_adapter = new FunnyLookingAdapter2(context, R.id.OOrlistView1, cancel_no);

        orderListView = (ListView) findViewById(R.id.OOrlistView1);

        orderListView.setAdapter(m_adapter);
        orderListView.setFocusable(false);


        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                Bundle Value = new Bundle();
                Value.putInt("custno", app().custno);
                Value.putInt("ft",-1);
                Value.putInt("cancelno",cancel_no);
                Value.putInt("ListPos",position);

                pos = position;

                // Positions below the count are existing entries and open the quantity screen with
                // the row index as ListPos; the extra last row opens Additem, and ft is -1 in both
                // cases.
                if (position < app().Weekf[0].customer.n_order_on_return[cancel_no-1]) {
                    Intent intent = new Intent(context, Value_Input_Activity.class);
                    intent.putExtras(Value);
                    intent.setAction("Get Value");
                    intent.setType("Value_Input");
                    OrderonReturn.this.startActivityForResult(intent, CHANGE_QUANTITY);
                }
                else
                {
                    Intent intent = new Intent(context, Additem.class);
                    intent.putExtra("ft",-1);
                    intent.putExtra("lispos",position);
                    intent.putExtra("cancelno",cancel_no);
                    OrderonReturn.this.startActivityForResult(intent, CHANGE_QUANTITY);
                }
            }
        });
    }

    /** Use the requestCode param to decide which screen returned.
     * @param requestCode
     * @param resultCode
     * @param result
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        switch (requestCode) {
            case CHANGE_QUANTITY:
                if (resultCode==Activity.RESULT_OK) {
                    // The adapter reads the customer arrays on every draw, so notifying it is
                    // enough to show edits held in GlobalData.
                    m_adapter.contentChanged();
                    app().Weekf[0].customer.setCancelChanged(cancel_no);
                }
                break;
            case DELETE_OOR:
                if (resultCode==Activity.RESULT_OK) {
                    // Deleting clears the flags and the count, and the customer is written back
                    // without the list, so onCreate does not set the flag again.
                    app().Weekf[0].customer.c_cancel_Data[cancel_no].set_oor((byte) 0);
                    app().Weekf[0].customer.c_cancel_Data[cancel_no].set_oor_changed((byte) 0);
                    app().Weekf[0].customer.setCancelChanged(cancel_no);
                    app().Weekf[0].customer.n_order_on_return[cancel_no-1] = 0;
                    app().Weekf[0].replace_customer();
                    // finish only asks for the screen to close, so the save_data call below still
                    // runs first.
                    finish();

                }
                break;
            default:
                break;
        }

        // Runs for every request and result code, cancelled results included, so the data is saved
        // each time a launched screen returns.
        app().Weekf[0].save_data(this);

    }


    /**
     * Adapter whose rows come from the customer arrays through GlobalData rather than from the
     * ArrayAdapter's own list; getCount and getView are overridden to read them.
     */
    class FunnyLookingAdapter2 extends ArrayAdapter {

        public GlobalData app()
        {
            return GlobalData.getInstance();
        }
        GlobalData app = GlobalData.getInstance();
        Context ctxt;
        int cancel_no;
        FunnyLookingAdapter2(Context _ctxt, int resource, int _cancel_no) {
            super(_ctxt, resource, _cancel_no);
            ctxt = _ctxt;
            cancel_no = _cancel_no;
            mInflater = LayoutInflater.from(ctxt);
        }
        public void contentChanged() {notifyDataSetChanged();}
        @Override
        public long getItemId(int position) { return position; }

        public boolean isClickable(int groupPosition, int childPosition)
        {
            return true;
        }

        public LayoutInflater mInflater;

        public class ViewHolder {
            public TextView item1;

        }

        @Override
        public int getCount()

        {

            // One extra row for "Add Item"
            return app().Weekf[0].customer.n_order_on_return[cancel_no-1] + 1;
        }
        /**
         * Reuses the holder stored in convertView's tag when a view is recycled; otherwise it
         * inflates the orderon layout and stores a new holder in the tag.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.orderon, null);

                holder.item1 = (TextView) convertView.findViewById(R.id.orderonxx);


                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            // The row text depends on whether the slot at this position is null, not on the count,
            // so the extra last row reads Add Item while the slot after the last entry is null.
            if(app().Weekf[0].customer.c_order_on_return[cancel_no-1][position] == null)
            {
                holder.item1.setText("\t\tAdd Item");
            }
            else
            {
                int qty;
                int item;
                String itm;
                qty = app().Weekf[0].customer.c_order_on_return[cancel_no-1][position].qty; //quantity
                item = app().Weekf[0].customer.c_order_on_return[cancel_no-1][position].item; //item no
                // Item numbers are 1-based, so item 1 reads stock[0].
                itm = app().Weekf[0].stock[item - 1].itm; //item
                holder.item1.setText("\t" + Integer.toString(qty) + "\t\t" + itm);
            }

            holder.item1.setTextColor(Color.WHITE);

            return convertView;

        }
    }


}
