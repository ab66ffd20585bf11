/*
 * Lists orders whose line[0] or line[1] contains the typed text, ignoring case, and skips orders
 * whose Custno is not positive. Each match is shown as a short "part1/part2" label built from the
 * two lines. Tapping a row stores that order's index in m_orders as app().lasttouched and finishes
 * with RESULT_OK, so the calling screen can jump to it.
 */
package test2.milk.com.myapplication;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class Search extends Activity {
    /**
     * Rebuilt on each search; the row click listener reads it to turn a list position back into an
     * order index.
     */
    private static ArrayList<AddItemDisplay> items;
    private FunnyLookingAdapter2 m_adapter1;
    private ListView lv;
    private EditText editTextInput;
    private GestureDetector detector;
    Button search_button;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);

        items = new ArrayList<>();

        editTextInput = findViewById(R.id.search_editTextInput);

        search_button = findViewById(R.id.search_button1);
        m_adapter1 = new FunnyLookingAdapter2(Search.this, items);
        lv = findViewById(R.id.search_listView);
        lv.setAdapter(m_adapter1);
        search_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                String s;
                int n, n1, n2;
                // Both the query and the order lines are upper-cased, so matching ignores case; an
                // empty query leaves the current list as it is.
                s = editTextInput.getText().toString().toUpperCase();
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editTextInput.getWindowToken(), 0);
                if (!s.equals("")) {
                    items = new ArrayList<>();
                    // go through orders
                    for (n = 0; n < app().m_orders.size(); n++) {
                        if (app().m_orders.get(n).Custno > 0) {
                            boolean match1 = false, match2 = false;
                            if (app().m_orders.get(n).line[0] != null) {
                                if (app().m_orders.get(n).line[0].toUpperCase()
                                        .contains(s))
                                    match1 = true;
                            }
                            if (app().m_orders.get(n).line[1] != null) {
                                if (app().m_orders.get(n).line[1].toUpperCase()
                                        .contains(s))
                                    match2 = true;
                            }
                            if (match1 || match2) {
                                AddItemDisplay I = new AddItemDisplay();
                                I.item = (short) app().m_orders.get(n).Custno;
                                String part1 = "", part2 = "";
                                // part1 is line[0] cut before its first "(" or, if none, its first
                                // "["; "12 HIGH ST (FLAT 2)" gives "12 HIGH ST ". A bracket at
                                // position 0 does not count as a cut point.
                                if (app().m_orders.get(n).line[0] != null) {
                                    n1 = app().m_orders.get(n).line[0]
                                            .indexOf("(");
                                    n2 = app().m_orders.get(n).line[0]
                                            .indexOf("[");
                                    if (n1 > 0)
                                        part1 = app().m_orders.get(n).line[0]
                                                .substring(0, n1);
                                    else if (n2 > 0)
                                        part1 = app().m_orders.get(n).line[0]
                                                .substring(0, n2);
                                    else
                                        part1 = app().m_orders.get(n).line[0];
                                }
                                // part2 is line[1] cut before its first "-", or the whole line
                                // when there is none or it starts with "-".
                                if (app().m_orders.get(n).line[1] != null) {
                                    n1 = app().m_orders.get(n).line[1]
                                            .indexOf("-");
                                    if (n1 > 0)
                                        part2 = app().m_orders.get(n).line[1]
                                                .substring(0, n1);
                                    else
                                        part2 = app().m_orders.get(n).line[1];
                                }
                                I.line = part1 + "/" + part2;
                                // backlink is the index in m_orders; it and the customer number
                                // are stored as short.
                                I.backlink = (short) n;
                                items.add(I);
                            }
                        }
                    }
                    // A new adapter is needed because items now points to a new list and the old
                    // adapter still holds the previous one.
                    m_adapter1 = new FunnyLookingAdapter2(Search.this, items);
                    lv.setAdapter(m_adapter1);
                }
            }
        });

        lv.setFocusable(false);
        lv.setFastScrollEnabled(true);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // The position matches items because the current adapter was built from that same
                // list.
                app().lasttouched = items.get(position).backlink;
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    public GlobalData app() {
        return GlobalData.getInstance();
    }

    // -------------------------------------------------- FunnyLookingAdapter2
    class FunnyLookingAdapter2 extends ArrayAdapter {
        /**
         * Holds the list passed in, and getCount and getView read from it.
         */
        public ArrayList<AddItemDisplay> item = null;
        Context ctxt;

        FunnyLookingAdapter2(Context ctxt, ArrayList<AddItemDisplay> items) {
            super(Search.this, android.R.layout.simple_list_item_1, items);
            Log.d("Add Item ",
                    String.format("Items Size = %s",
                            Integer.toString(items.size())));
            this.ctxt = ctxt;
            this.item = items;
            Log.d("Add Item ",
                    String.format("Items Size = %s",
                            Integer.toString(items.size())));
        }

        public void contentChanged() {
            notifyDataSetChanged();
        }

        public GlobalData app() {
            return GlobalData.getInstance();
        }

        public TextView getGenericView(int high) {
            // Layout parameters for the list row
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, app().densityDpi / 160 * high);
            TextView textView = new TextView(ctxt);
            textView.setLayoutParams(lp);
            // Center the text vertically
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            // Set the text starting position
            textView.setPadding(10 * app().densityDpi / 160, 0, 0, 0);
            textView.setTextColor(Color.WHITE);
            textView.setClickable(false);
            return textView;
        }

        public boolean isClickable(int groupPosition, int childPosition) {
            return true;
        }

        public int getCount() {
            return (item.size());
        }

        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            TextView label;
            if (convertView == null) {
                // getGenericView scales the height by density: at 480 dpi, 52 becomes 156 pixels.
                label = getGenericView(52);
            } else {
                // Reused rows are always TextViews, because this getView only ever creates
                // TextViews.
                label = (TextView) convertView;
            }

            label.setText(item.get(position).line);
            label.setTextColor(Color.WHITE);
            // setTextSize takes scaled pixels, so 480 dpi shows 22 as 66 pixels.
            label.setTextSize(22);
            label.setSingleLine(false);

            return label;
        }
    }
}
