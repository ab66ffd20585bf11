/*
 * Activity opened on one item row of a customer week chosen in WeekView, where WeekView.ft selects
 * the week and WeekView.Row the row. It offers delete and change, plus change-from-today for week
 * 1 only. Each button starts a child activity with a mode. onActivityResult passes an OK result
 * back, updates the item and, when opened from the delivery list, that customer's order rows, then
 * always finishes.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class Change_Item extends Activity {
	/**
	 * Request codes that onActivityResult switches on.
	 */
	private final static int MODIFY_ITEM = 6;
	private final static int DELETE_ITEM = 7;
	private final static int FROMTOAY_ITEM = 8;
	Button delete,change,changefrom;
	TextView title;
	int itemtochange;
	public String ss;

	public static GlobalData app() {
		return GlobalData.getInstance();
	}

	@Override
	public void onCreate(Bundle icicle) {
		
		super.onCreate(icicle);


		setContentView(R.layout.changeitem);
		setTitle("Change Item");
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width =WindowManager.LayoutParams.FILL_PARENT;
	     this.getWindow().setAttributes(params);
		 // Item numbers start at 1, so stock is indexed with itemno-1.
		 itemtochange=app().Weekf[0].customer.week[WeekView.ft].items[WeekView.Row].itemno;
		ss=app().Weekf[0].stock[itemtochange-1].itm;
		title=(TextView)findViewById(R.id.changeitem_type);
		title.setText(ss) ;
		
		delete = (Button) findViewById(R.id.changeitem_del);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				String aCaption= "DELETE "+ss+ " ??";				  

					Intent i = new Intent(Change_Item.this, Additem_YesNo.class);
					i.putExtra("Caption", aCaption);
					// Mode 2 of Additem_YesNo asks for confirmation; the delete runs only if it
					// returns RESULT_OK.
					i.putExtra("mode", 2);
					 
					startActivityForResult(i, DELETE_ITEM);

			}				
		});
		
		change = (Button) findViewById(R.id.changeitem_chg);
		change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

					Intent i = new Intent(Change_Item.this, Additem.class);
					i.putExtra("mode", 1);
					 
					startActivityForResult(i, MODIFY_ITEM);

			}				
		});
		changefrom= (Button) findViewById(R.id.changeitem_chgfromtoday);
		// Change-from-today is offered only for week 1; for other weeks the button is hidden.
		if(WeekView.ft==1)
		{
			
			changefrom.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{

					Intent i = new Intent(Change_Item.this, Additem.class);
					i.putExtra("mode", 3);
					 
					startActivityForResult(i, FROMTOAY_ITEM);
				
				}
			});
		
		}
		else
		{
			changefrom.setVisibility( View.GONE);
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		switch (requestCode) {
		case MODIFY_ITEM:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				if(app().from_delivery_list)
				{
					Order o2;
					// Scans the orders after the last touched one while they belong to the same
					// customer, so that customer's rows must directly follow lasttouched. Matching
					// rows get their text and colour rebuilt from week 1 for DelList1.day.
					for(int n=app().lasttouched+1;n<app().m_orders.size()&& app().Weekf[0].savecustno==(app().m_orders.get(n)).Custno;n++)	
					{
						if((app().m_orders.get(n)).itemno==WeekView.Row)										
						{
								o2=app().m_orders.get(n);
								o2.line[0]=app().Weekf[0].customer.week[1].items[o2.itemno].delivery_line(DelList1.day,app().Weekf[0].stock);
								o2.line[1]=app().delivery_line_colour(o2.itemno,DelList1.day);							
								app().m_orders.set(n,o2);
						}
					}
				}
			}
			break;
		case DELETE_ITEM:
			if (resultCode == RESULT_OK) {										
				setResult(RESULT_OK);		
				
				short i=(app().Weekf[0].customer.week[WeekView.ft].items[WeekView.Row].itemno);
				
				// The item number is passed negated to ChangeItem to delete it.
				app().Weekf[0].customer.week[WeekView.ft].items[WeekView.Row].ChangeItem((short) -i);
				if(app().from_delivery_list)
				{
					// need to delete every occurence of touched item for this customer in j (to end)	
					// Only this week's rows are listed, so a standing order delete leaves them.
					for(int n=app().lasttouched+1;WeekView.ft==1 && n<app().m_orders.size()&& app().Weekf[0].savecustno==(app().m_orders.get(n)).Custno;n++)	
					{
						if((app().m_orders.get(n)).itemno==WeekView.Row)										
						{											
								// After a removal, n-- keeps the index on the row that moved into
								// place n.
								app().m_orders.remove(n);
								n--;
						}
						// later rows move up one in the week, and so do their row numbers
						else if((app().m_orders.get(n)).itemno>WeekView.Row) (app().m_orders.get(n)).itemno--;
						
					}
					
					// Shifts the following items down one slot with clone(1) and lowers the count
					// by one, matching the row numbers lowered above.
					for(int n=WeekView.Row+1;n<app().Weekf[0].customer.week[WeekView.ft].getN_items();n++)
						app().Weekf[0].customer.week[WeekView.ft].items[n-1]=app().Weekf[0].customer.week[WeekView.ft].items[n].clone(1);
					app().Weekf[0].customer.week[WeekView.ft].setN_items(app().Weekf[0].customer.week[WeekView.ft].getN_items()-1);
					
				}
												
			}
			break; 
		case FROMTOAY_ITEM:
			if (resultCode == RESULT_OK) {

				setResult(RESULT_OK);
				if(app().from_delivery_list)
				{
					Order o2;
					for(int n=app().lasttouched+1;n<app().m_orders.size()&& app().Weekf[0].savecustno==(app().m_orders.get(n)).Custno;n++)	
					{
						if((app().m_orders.get(n)).itemno==WeekView.Row)		
						{
								o2=app().m_orders.get(n);
								o2.line[0]=app().Weekf[0].customer.week[1].items[o2.itemno].delivery_line(DelList1.day,app().Weekf[0].stock);
								o2.line[1]=app().delivery_line_colour(o2.itemno,DelList1.day);									
								app().m_orders.set(n,o2);
								
						}
								
					}						
				}
			}
			break;
		default:
			break;

		}

		// Runs for every request and result, including cancel, so this screen always closes.
		finish();
	}
}
