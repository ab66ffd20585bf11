/*
 * Lets the user pick a first and last customer for a loading list and hands their customer numbers
 * to Loading_List. onCreate puts the first text line of each order row whose itemno is -1 into one
 * list, which backs both spinners, and preselects the entry for the row at app().lasttouched.
 * Choosing a FROM entry moves TO to the next entry. On exit the two chosen texts are matched back
 * to order rows to get their Custno values, which are sent with today's day number before this
 * screen closes.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class SelLoadList extends Activity {
	/**
	 * Static, so the chosen positions outlive this activity; the exit handler reads both again
	 * from the spinners before using them.
	 */
	public static int spfrom;
	public static int spto;
	public Button exit;
	public Spinner sp1;
	public Spinner sp2;
	private List<String> list = new ArrayList<String>();
	/**
	 * Index in list, not in m_orders, of the entry for the row the user last touched; it stays 0
	 * when that row's itemno is not -1.
	 */
	int start = 0;
	ArrayAdapter<String> adapter1;
	Context context;

	public static GlobalData app() {
		return GlobalData.getInstance();
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		context = this;
		setContentView(R.layout.selloadlist);
		setTitle("Between Cust Loading List for "
				+ Calendar_utils.DelDate(false, -1));
		for (int n = 0; n < app().m_orders.size() - 1; n++) {
			if (app().m_orders.get(n).itemno == -1) {
				list.add(app().m_orders.get(n).line[0]);
				if (n == app().lasttouched) {
					start = list.size() - 1;
				}
			}
		}
		adapter1 = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, list);
		adapter1
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp1 = (Spinner) findViewById(R.id.LLspinner1);
		sp1.setAdapter(adapter1);
		sp1.setSelection(start);

		/**** FROM side: selecting here moves TO on by one ****/
		sp1
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> adapterView,
							View view, int position, long id) {
						// Example: with five entries, picking position 2 moves TO to 3; picking
						// the last entry, position 4, leaves TO where it was.
						spfrom = position;
						if (spfrom < list.size() - 1)
							sp2.setSelection(spfrom + 1);
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {
						return;
					}
				});

		/**** The above was for the FROM side, now do TO side ************/
		sp2 = (Spinner) findViewById(R.id.LLspinner2);

		// Both spinners share adapter1, so a position in either one indexes the same list.
		sp2.setAdapter(adapter1);

		sp2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				spto = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				return;
			}
		});

		exit = (Button) findViewById(R.id.LLbutton1);
		exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int from = 0;
				int to = 0;

				spfrom = sp1.getSelectedItemPosition();
				spto = sp2.getSelectedItemPosition();

				for (int n = 0; n < app().m_orders.size() - 1; n++) {
					if (app().m_orders.get(n).itemno == -1) {
						// Each chosen text is mapped back to the Custno of the row whose line[0]
						// it came from; if no row matches, 0 is sent for that end.
						if (list.get(spfrom) == app().m_orders.get(n).line[0])
							from = app().m_orders.get(n).Custno;
						if (list.get(spto) == app().m_orders.get(n).line[0])
							to = app().m_orders.get(n).Custno;
					}
				}
				int dayno = app().GetYwd_date().day;
				Intent intent = new Intent(context, Loading_List.class);

				intent.putExtra("from", from);
				intent.putExtra("to", to);
				intent.putExtra("Dayno", dayno);
				startActivity(intent);
				finish();
			}
		});
	}
}
