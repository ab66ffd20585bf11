/*
 * Shows the round's customers as a scrolling payment list and lets the user open payment,
 * cancellation, invoice, phone, customer-edit and direct-debit screens for a chosen row. A
 * background task walks either every customer number or the ranges stored in an order-list
 * customer, and collects payment lines into the shared GlobalData order list. An adapter then
 * draws each entry as a customer header row or an item row. Taps, swipes, D-pad keys and the
 * context menu all find a customer through the last touched row, read that customer into the open
 * week file, and then start the next screen. Nearly all state lives in the GlobalData singleton:
 * the open week file, current customer, last touched row and order list. Every handler therefore
 * depends on onCreate having opened Weekf[0] first.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PaymentList extends ListActivity {

	private static final String TAG = "PayList";

	/**
	 * Read by getView. When false, the second line of a header row is hidden. onCreate sets it to
	 * true after any restore.
	 */
	public static boolean displaynames ;
	
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult. CHANGE_QUANTITY and
	 * NEW_CUST results fall into its default branch.
	 */
	private static final int CHANGE_QUANTITY = 1;
	private static final int SET_PERIOD_CANCEL = 3;
	private static final int SEARCH = 8;
	private static final int NEW_CUST = 6;

	/**
	 * Id of the last chosen context menu item. It is saved and restored with the instance state.
	 */
	public static int menuId;
	/**
	 * Shown by the load task's onPreExecute and dismissed in onPostExecute or onDestroy.
	 */
	ProgressDialog pd ;
	// The screen on show: a load still running when the device turns fills the new screen.
	static PaymentList shown ;


	protected SubMenu fileMenu2 ;

	public static final int WAIT_DIALOG = 10000;
	
	private GestureDetector detector;

	/**
	 * Every piece of shared state is reached through this singleton rather than through activity
	 * fields.
	 */
	public static GlobalData app() {
		return GlobalData.getInstance();
	}

	/**
	 * Reads back the keys that onSaveInstanceState writes, so the two key sets must match.
	 * Set_Ywd_date runs before the day is stored, so the saved day is not overwritten. The order
	 * list returns as a parcelable, and onCreate builds the adapter from it instead of reloading.
	 */
	public void RestoreInstanceState(Bundle b) {

		PaymentList.displaynames = b.getBoolean("displaynames");
		app().Set_Ywd_date() ;
		app().ywd_date.day = (byte)b.getInt("dayno") ;
			app().filewk = b.getInt("filewk");
			app().fileyr = b.getInt("fileyr");
			menuId = b.getInt("menuId") ;
			app().densityDpi = b.getInt("densityDpi") ;
			app().lasttouched = b.getInt("last_touched") ;
			app().m_orders = (display_list1.t_orders) b.getParcelable("list_data") ;
	}

	@Override
	public void onSaveInstanceState(Bundle b) {
		// Whatever changes here must be mirrored in RestoreInstanceState.
		super.onSaveInstanceState(b);
		b.putBoolean("displaynames", PaymentList.displaynames);
		b.putInt("dayno", app().GetYwd_date().day);
		b.putInt("filewk", app().get_filewk());
		b.putInt("fileyr", app().get_fileyr());
		b.putInt("menuId", menuId);
		b.putInt("densityDpi", app().densityDpi);
		b.putInt("last_touched", app().lasttouched) ;
		b.putParcelable("list_data", app().m_orders) ;
		
		
	}


	
       
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// State is restored before anything reads app(), because the title, adapter and week file
		// code all use the restored values.
		super.onCreate(savedInstanceState);

		if (app() == null) Log.d("PayList onCreate", "App = NULL!!!");

		if (savedInstanceState != null) 
			RestoreInstanceState(savedInstanceState) ;
		else Log.d("PaymenList  onCreate", "savedInstanceState = NULL!!!");
			

		app().from_delivery_list = false ;
		shown = this ;

		Log.d(" Milk ", String.format("Filename = %s", app().week_filename)) ;

		// Copies the week file from the Milk folder on external storage, then opens it from the
		// data folder. fileopen stops this from repeating each time the screen is recreated.
		if (!app().fileopen && app().week_filename != "") {
			Log.d("PayList onCreate", "Got here 1");
			app().Weekf[0] = new Weekfile() ;
			app().Weekf[0].CopyfiletoMemory(app().mysdcard+"Milk/"+app().week_filename) ;
			app().Weekf[0].Openfile(app().data_folder+app().week_filename) ;
			app().fileopen = true ;
		}

		setContentView(R.layout.main);
		PaymentList.displaynames = true;
	    
		// The shared main layout has a selection view that this screen does not use.
		View selection = this.findViewById(R.id.selection);
		selection.setVisibility(View.GONE);

	    lv = getListView();   
	    lv.setFastScrollEnabled(true);
		
	    // Long presses on rows open the menu built in onCreateContextMenu.
	    registerForContextMenu(lv);

		


	    // Gestures are mapped onto onKeyDown with a null event. A right swipe becomes DPAD_LEFT
	    // and opens SetCancel. A left swipe or a long press becomes DPAD_RIGHT and opens PayView.
	    // onKeyDown never reads the event for these two codes.
	    lv.setOnTouchListener(new OnSwipeTouchListener( this, lv)  {
		    public void onSwipeRight() {
		    	app().KeyEvent = 0 ;
		    	  onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null) ;
		    }
		    public void onSwipeLeft() {
		    	  onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null) ;
		    }
		    // Passes every touch to the listener's own gesture detector so that the swipe
		    // callbacks above fire.
		    public boolean onTouch(View v, MotionEvent event) {
			       return gestureDetector.onTouchEvent(event);
		    }
		    
		    public void onLongPress() {
		    	  onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null) ;
		    }
		    
		});


	    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks are ignored while a context menu is open. onCreateContextMenu sets
				// contextVisible and onContextItemSelected or onContextMenuClosed clears it.
				if (!contextVisible) {	
	        	Order o = app().m_orders.get(position) ;
				// custno comes from the tapped row itself, and only lasttouched is moved up to the
				// header row.
				app().custno = o.Custno ;
				// item rows belong to the customer row above them
				if (o.itemno != -1) {

					app().lasttouched-- ;
				}

				// Resets the week file's customer before Read_Data so that the record for custno
				// is read into a new t_customer object.
				app().Weekf[0].savecustno = 0 ;
				app().Weekf[0].customer =  new t_customer(app().Weekf[0]) ;
				
				app().Weekf[0].Read_Data(app().custno) ;
				
				 Intent intent = new Intent(PaymentList.this, PayView.class);
				 startActivityForResult(intent, CHANGE_QUANTITY);
				}

				
			}	

		});
		
	    
	    int fpd = app().front_payday ;
			int start_day = app().Weekf[0].c_round.start_day ;
		// Converts the front pay day into an index into days, relative to the round's start day.
		// For example, front_payday 3 and start_day 2 give (3 + 2 - 2) % 7 = 3. The date shown is
		// always today's date, not the pay day's.
		int dayno = (fpd + start_day -2)% 7 ;
		String orddate = Calendar_utils.Get_Date_From_day_number(Calendar_utils.Get_Todays_day_number()) ;
		this.setTitle("Payment List on "+app().days[dayno]+" - "+orddate);

	    
		Log.d("PayList onCreate", "Got here 3");
	    
		// On a fresh start the list is emptied and filled in the background. After a restore the
		// adapter is built straight from the restored list.
		if (savedInstanceState == null) {
			app().m_orders = new display_list1.t_orders() ;
	    	Log.d("PayList m_Orders ", " execute");
    		new GetOrdersAsyncTask().execute();
	    }
		if (savedInstanceState != null) {
		    	m_adapter = new OrderAdapter(this, app().m_orders);
		    	setListAdapter(m_adapter);
				Log.d("m_Orders ", " set content changed");
				
				m_adapter.contentChanged(app().m_orders) ;
		}


	}
	


	
	public static ListView lv ;



	private OrderAdapter m_adapter;
	public display_list1.t_orders m_orders = null ;
	
	/**
	 * Both row kinds inflate the same delheader layout with seven text views. getView hides the
	 * views a row kind does not use, because a recycled view may last have shown the other kind.
	 */
	private static class OrderAdapter extends	BaseAdapter { 
		
		private List<Order> _items;
		
		 
		private LayoutInflater mInflater;

		
	    /**
	     * Keeps the list reference it is given. Later changes are shown through contentChanged.
	     */
	    public OrderAdapter(
	            Context context,
	            ArrayList<Order> items) {
	        mInflater = LayoutInflater.from(context);
	        _items = items;
	    }  
		
	
		@Override
		public int getCount() {
			return _items.size()   ;
		}

		@Override
		public Object getItem(int position) {
			return _items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they change whenever rows are inserted or removed.
			return (long) position ;
		} 
		

	    @Override
	    public int getViewTypeCount() {
	        return 2;
	    }
	    // 0 = customer row, 1 = item row
	    private int getIemType(int position) {
	        
	    	Order o = (Order) getItem(position);
	    return (o.itemno == -1 ? 0 :1) ;
	}
	    
		public void contentChanged(ArrayList<Order> items) {
			 _items = items;
	        this.notifyDataSetChanged(); 
		
		}

		/**
		 * The holder is created once per inflated view and cached in its tag. A header row fills
		 * v1 to v6 from line[0] to line[5] and hides v7. An item row hides v1 to v6 and shows only
		 * line[0] in v7. The item row is green when line[1] starts with "g" and white otherwise.
		 */
		@SuppressWarnings ("deprecation")
		@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				
				Order o = (Order) getItem(position);

				int type = getIemType(position);
				ViewHolder holder;
				
				
				if (convertView == null) {

					convertView = mInflater.inflate(
			                R.layout.delheader, null);

		            holder = new ViewHolder();
		            // Setup the holder's views for each of the list item's views
		            holder.v1 = (TextView) convertView.findViewById(R.id.del01);
		            holder.v2 = (TextView) convertView.findViewById(R.id.del02);
		            holder.v3 = (TextView) convertView.findViewById(R.id.del03);
		            holder.v4 = (TextView) convertView.findViewById(R.id.delcan01);
		            holder.v5 = (TextView) convertView.findViewById(R.id.delcan02);
		            holder.v6 = (TextView) convertView.findViewById(R.id.delcan03);
		            holder.v7 = (TextView) convertView.findViewById(R.id.itemline);
		            convertView.setTag(holder);
					} else {
					holder = (ViewHolder) convertView.getTag();
					}
			
			        switch (type) {
			        case 0:
			          fillview(1, 0, holder.v1,  o.line[0]) ; 
					   if (displaynames == false)
				            	holder.v2.setVisibility(View.GONE  );
				              else
				            	  fillview(2, 0, holder.v2,  o.line[1]) ; 
					  
				          fillview(3, 0, holder.v3,  o.line[2]) ;
					        
					
					  fillview(4, 0, holder.v4,  o.line[3]) ;
					  fillview(5, 0, holder.v5,  o.line[4]) ;
					  fillview(6, 0, holder.v6,  o.line[5]) ;
					  
					  holder.v7.setVisibility(View.GONE  );
					  convertView.setClickable(false);
			        
					  break;

			        case 1:
					  holder.v1.setVisibility(View.GONE    );
					  holder.v2.setVisibility(View.GONE    );
					  holder.v3.setVisibility(View.GONE    );
					  holder.v4.setVisibility(View.GONE    );
					  holder.v5.setVisibility(View.GONE    );
					  holder.v6.setVisibility(View.GONE    );
					  fillview(7, 0, holder.v7,  o.line[0]) ;
					  
					  
					   holder.v7.setTextSize(20);
				            	convertView.setClickable(true);

					  if ( o.line[1]!= null && o.line[1].startsWith("g"))
					        holder.v7.setTextColor(parent.getResources().getColor(R.color.green));  
						else
							holder.v7.setTextColor(parent.getResources().getColor(R.color.white));  
					  
					  break;
			        }
		        
		    	 // Every returned row ends up not clickable, whichever branch ran, so taps reach
		    	 // the list's item click listener.
		    	 convertView.setClickable(false);
			    return convertView;
			


		}


		


		/**
		 * Always resets the view to VISIBLE first, because recycled views may have been hidden. A
		 * v_no of 1 applies the header style chosen by type. Any v_no above 3 gets colour:
		 * "g12.50" shows as "12.50" in green, while "12.50" shows in white. Views 2 and 3 keep
		 * whatever colour they had.
		 */
		public static void fillview(int v_no, int type, TextView v, String s) {
			
			v.setVisibility(View.VISIBLE);
			// empty text or text starting with "*" hides the view
			if (s == null || s.matches("") || s.startsWith("*") ) {
				v.setVisibility(View.GONE);
			} else {
				v.setText( s);
				if (v_no == 1)	{
					switch (type) {
					case 0:
						v.setBackgroundColor(0x30ffffff) ;
						v.setTextSize(20);
			            v.setTypeface(null, android.graphics.Typeface.BOLD) ;
			            v.setPadding(0,3,0,3);
			            v.setGravity(Gravity.LEFT) ;
						break ;
					case 1:
						v.setBackgroundColor(0x00000000) ;
						v.setTextSize(18);
			            v.setTypeface(null, android.graphics.Typeface.NORMAL) ;
			            v.setPadding(36,3,0,3);
			            v.setGravity(Gravity.LEFT) ;
						break ;

					}
				}
				if (v_no > 3)
				if (s.startsWith("g")) {
			        v.setText(s.substring(1)) ;
					v.setTextColor(Color.GREEN);  
					// change to green 
				} else
					v.setTextColor(Color.WHITE);    // for payment list
				}
			 
		}
		static class ViewHolder {
	        TextView v1 ;
	        TextView v2 ;
	        TextView v3 ;
	        TextView v4 ;
	        TextView v5 ;
	        TextView v6 ;
	        TextView v7 ;
	        }



	}

	/**
	 * Set only when a menu is actually built for a header row.
	 */
	public boolean contextVisible = false ;
	/**
	 * Customer cursor for the load loops. It is a field of the activity even though the background
	 * thread writes it.
	 */
	public int nextcust = 0 ;

	/**
	 * Builds the rows on a worker thread, publishes a copy to app().m_orders and returns the built
	 * list. onPostExecute builds the adapter from app().m_orders.
	 */
	private class GetOrdersAsyncTask extends AsyncTask<Void, Void, display_list1.t_orders> {

		
		@Override
		protected display_list1.t_orders doInBackground(Void... params) {
			int m ;
			int min;
			display_list1.t_orders resultSet = new display_list1.t_orders() ;
			display_list1.t_orders result = new display_list1.t_orders() ;
			try { 

				// When orderlistcust is 0, it visits every customer from Cust_Min to Cust_Max
				// inclusive. get_Payment_line works on app().custno and can return any number of
				// rows, including none.
				if (app().orderlistcust == 0) {
					//Read_through
					nextcust = app().Weekf[0].Cust_Min() ;
					while (nextcust <= app().Weekf[0].Cust_Max()) {
						app().custno = nextcust ;
						if (nextcust == 1044) {
							int n = 12 ;
							int i = n + 1 ;
						}
							display_list1.t_orders temp = app().get_Payment_line() ;
							for (m = 0 ; m  < temp.size() ; m++)
							resultSet.add(temp.get(m)) ;
						nextcust++ ;
					}
				} else {
					// Otherwise it reads the order-list customer, whose list entries hold offsets
					// from Cust_Min rather than customer numbers.
					min = app().Weekf[0].Cust_Min() ;
					app().Weekf[0].Read_Data(app().orderlistcust) ;
					for(int entry = 0;entry<app().Weekf[0].list.no_entries;entry++) {

						// data[entry] holds a single customer (second value 0) or a range, ascending or descending
						if (app().Weekf[0].list.data[entry][1] == 0) {
							// For example, with min 1000, the entry {5,0} adds customer 1005.
							// {3,6} adds 1003 to 1006, and {6,3} adds 1006 down to 1003. Rows keep
							// that visiting order.
							app().custno = min + app().Weekf[0].list.data[entry][0] ;
							display_list1.t_orders temp = app().get_Payment_line() ;
							for (m = 0 ; m  < temp.size() ; m++)
								resultSet.add(temp.get(m)) ;
							} else 
						if (app().Weekf[0].list.data[entry][0] < app().Weekf[0].list.data[entry][1]) {
							nextcust = app().Weekf[0].list.data[entry][0] ;
							while (nextcust <= app().Weekf[0].list.data[entry][1]){
								app().custno = nextcust+ min ;
								display_list1.t_orders temp = app().get_Payment_line() ;
								for (m = 0 ; m  < temp.size() ; m++)
								resultSet.add(temp.get(m)) ;
								nextcust++ ;
							}
						} else {
							nextcust = app().Weekf[0].list.data[entry][0] ;
							while (nextcust >= app().Weekf[0].list.data[entry][1]){
								app().custno = nextcust+ min  ;
								display_list1.t_orders temp = app().get_Payment_line() ;
								for (m = 0 ; m  < temp.size() ; m++)
								resultSet.add(temp.get(m)) ;
								nextcust-- ;
							}
						}
					}
				}

			} catch (Exception e) {
				// After a failure the error is reported, and the rows collected before it are
				// still published below.
				front.BIG_ERROR("BACKGROUND_PROC "+e.getMessage()) ;
				
				
			}
		  // app().m_orders receives a clone, not resultSet itself, and it is assigned on the
		  // worker thread.
		  app().m_orders = (display_list1.t_orders) resultSet.clone();
		  return (resultSet) ;
		}
		  protected void onPreExecute()
          {
           	// The dialog is indeterminate and cannot be cancelled. It is dismissed in the finally
           	// block, so it closes even if setting up the adapter throws, or in onDestroy when the
           	// screen goes first.
           	pd = ProgressDialog.show(PaymentList.this, "Getting Data", "Working...", true, false);
          }  
		
		
		  protected void onPostExecute(display_list1.t_orders result)
		  {
		     try {
		    		// Uses shown rather than PaymentList.this, so a load started before a rotation
		    		// fills the screen that is live now.
		    		shown.m_adapter = new OrderAdapter(shown, app().m_orders);
					for (int n=0; n< app().m_orders.size();n++)
						Log.d("Pay List ", Integer.toString(n)+ " "+app().m_orders.get(n).line[0]) ;

		    		shown.setListAdapter(shown.m_adapter);
		     } finally {
		        pd.dismiss();
		     }
		  }
	}

	@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
		                                ContextMenu.ContextMenuInfo menuInfo) {
		  super.onCreateContextMenu(menu, v, menuInfo);
		  
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// The row is found from lasttouched, not from menuInfo. Only a header row (itemno -1)
			// gets any menu items, so contextVisible stays false for item rows.
			Order o = app().getInstance().m_orders.get(app().get_lasttouched()) ;

			if (o.itemno == -1) {
				app().custno = o.Custno ;
			
			app().Weekf[0].savecustno = 0 ;

			app().Weekf[0].customer =  new t_customer(app().Weekf[0]) ;
			app().Weekf[0].Read_Data(app().custno) ;
			
		 CharSequence cs = app().Weekf[0].customer.getname1() ;
		  menu.setHeaderTitle(cs);

			if (app().no_invoice_files > 0) {

		   fileMenu2 = menu.addSubMenu("Print Invoice") ;
		   
		   
		   // The entries share id 10. Their order value is the number of weeks and is read back
		   // with getOrder() as "wks"; as in DelList1, weeks 1..no_invoice_files+1 are offered.
		   fileMenu2.add(0, 10, 1, "  1 Week");
		   fileMenu2.add(0, 10, 2, "  2 Weeks");
		   if (app().no_invoice_files >= 2) fileMenu2.add(0, 10, 3, "  3 Weeks");
		   if (app().no_invoice_files >= 3) fileMenu2.add(0, 10, 4, "  4 Weeks");
		   if (app().no_invoice_files >= 4) fileMenu2.add(0, 10, 5, "  5 Weeks");
		   }
		   // Call is offered only when one of the customer's phone numbers passes its check, and
		   // the direct-debit entry only when the email does. Id 99 has no case in
		   // onContextItemSelected, so choosing it only clears contextVisible.
		   if (app().Weekf[0].customer.gotgoodTele1() ||
				   app().Weekf[0].customer.gotgoodTele2() )
		   menu.add(0, 11, 0, "Call");
		   menu.add(0, 12, 0, "Enter Phone No.");
		   menu.add(0, 13, 0, "Add New Cust.");
		   menu.add(0, 14, 0, "Edit Cust Details");
			if (app().Weekf[0].customer.gotgoodEmail() )   
			   menu.add(0, 15, 0, "Make GoCardless DD Entry");
		   menu.add(0, 99, 0, "---- CLOSE  MENU ----");
			contextVisible = true ;
		}
		  
		}


	@Override
	public void onContextMenuClosed(Menu menu) {
		// Closed with back or a tap outside, no item is picked to clear it.
		contextVisible = false ;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A load still running would leave its dialog on a window that is gone.
		if (pd != null) pd.dismiss();
	}

	@SuppressWarnings("deprecation")
	@Override
		protected void onActivityResult(final int requestCode, final int resultCode, 
				                         final Intent result) {
				Log.d("PayList 1", "onActivityResultonActivityResult ");

				if (app()==null)
					Log.d("PayList 1", "app() = NULL!!!");
		      switch (requestCode) {

		      case (SET_PERIOD_CANCEL) :

		          // After a confirmed cancellation the change is applied, the customer is written
		          // back, and the touched row's first line is rebuilt from the payment line for
		          // StartofWeek1. line[1] becomes "g" when the payment changed. The row is then
		          // scrolled to 10 pixels below the top.
		          if (resultCode == Activity.RESULT_OK) {
		    	 Log.d("DelList ", "Got here 1");
		    	 
					if (app()==null)
						Log.d("DelList 2", "app() = NULL!!!");
		        	  
		  			WeekView.ft = 1 ;

		        	  WeekView.apply_simple_cancel(0);
		        	  app().Weekf[0].replace_customer();
		        	  int i = app().lasttouched ;
		        	  
			            	if (i != -1) {

								Order o = app().m_orders.get(i) ;
								Log.d("DelList ", "Got here 2");
		          
								o.line[0] = app().Weekf[0].customer.payment_line(app().StartofWeek1) ;
								if (app().Weekf[0].customer.wasPaymentChanged() )
					  		  	   		o.line[1] =  "g" ;
					  
								app().m_orders.set(i, o) ;
						        ListView lv = getListView() ;
						        lv.setSelectionFromTop(i, 10);
			            	}
			            	m_adapter.contentChanged(app().m_orders) ;
		          }
		          
		    	break ;


				
		      case (SEARCH):
		    	    ListView lv = getListView() ;
		    	    // Scrolls so that the row at lasttouched sits 10 pixels below the top.
		    	    lv.setSelectionFromTop(app().lasttouched, 10);
		    	 
				break ;

		       default :
		    		m_adapter.contentChanged(app().m_orders) ;
		    		break ;

				}
		      // Saves on each return, including cancelled or failed results.
		      app().Weekf[0].save_data(this) ;
		   }

	   @Override
	   	public boolean onCreateOptionsMenu(Menu menu) {
	   		super.onCreateOptionsMenu(menu);
	   		// Search is the only options item, and it returns through the SEARCH request code.
	   		menu.add(0, 5, 0, "Search");
	   		return true;
	   	}

	   
	   /* Handles item selections */
	   @Override
	   public boolean onOptionsItemSelected(MenuItem item) {
	       super.onOptionsItemSelected(item);
	       switch (item.getItemId()) {

	           case 5:
				Intent myIntent1 = new Intent(PaymentList.this,
													        Search.class);
				PaymentList.this.startActivityForResult(myIntent1, SEARCH);
				break;
	       }
	       return true;
	   }

	   @Override
	       public boolean onContextItemSelected(MenuItem item) {
	    	// Re-reads the customer of the row at lasttouched before acting, so each action works
	    	// on that row's record.
	    	app().custno = 0 ;
	       contextVisible = false ;

		int position = app().lasttouched ;

		app().custno = app().m_orders.get(position).Custno ;

			app().Weekf[0].customer =  new t_customer(app().Weekf[0]) ;

			app().Weekf[0].Read_Data(app().custno) ;
		 
		 menuId = item.getItemId();
		 
	       switch (item.getItemId()) {
	       case 10:
				Intent myIntent = new Intent(PaymentList.this, ScrollPage.class);
				// The weeks count comes from the menu item's order value set in
				// onCreateContextMenu.
				myIntent.putExtra("wks", item.getOrder());

				PaymentList.this.startActivity(myIntent);

	    	   break ;  //Invoice
	       case 11:
	       	          Intent myIntent3 = new Intent(PaymentList.this,
					                                   Make_Call.class);
	       	       myIntent3.putExtra("wks", item.getOrder());

		   		          startActivity(myIntent3);
		   		          break ;
	   		       
		   		       case 12:
			   		          Intent myIntent4 = new Intent(PaymentList.this,
									           Get_PN.class);
	      	           startActivity(myIntent4);

			   		          break ;
	       case 13:
		   		          Intent myIntent5 = new Intent(PaymentList.this,
				    		       	                         New_Cust.class);
		   		          // 13 opens New_Cust without extras. 14 passes "Old" as true for the
		   		          // customer just read.
		   		          PaymentList.this.startActivityForResult(myIntent5, NEW_CUST);
		   		          break ;
		   		          
		   		       case 14:
			   		          Intent myIntent6 = new Intent(PaymentList.this,
					    		       	                         New_Cust.class);
			   		       myIntent6.putExtra("Old", true);
			   		 PaymentList.this.startActivityForResult(myIntent6, NEW_CUST);
			   		          break ;

		   					case 15:
		   						// Does nothing when the round's mrsid is "1".
		   						if (!app().Weekf[0].c_round.mrsid.equals("1") )  {
		   							String mrsid = app().Weekf[0].c_round.mrsid ;
		   							String dairy = app().Weekf[0].c_round.dairy[0].trim() ;
		   							// The trimmed first dairy line is Base64-encoded with NO_WRAP
		   							// so that it stays on one line. getBytes uses the platform
		   							// default charset. The other fields are appended as they are,
		   							// and addString builds the optional ones.
		   							byte[] data = dairy.getBytes();
		   							
		   							dairy = Base64.encodeToString(data, Base64.NO_WRAP);

		   						
		   							
		   							int max = 28 ;
               			String s0 = "mrsid="+mrsid+
               						"&prod=Y&ucn="+Integer.toString(app().Weekf[0].customer.c_ucn)+
               						"&email="+app().Weekf[0].customer.email_address+
               						"&name="+app().Weekf[0].customer.getname1()+
               						"&address="+app().Weekf[0].customer.getname2()+
               						"&max="+Integer.toString(max)+
               						"&payoff=0.0"+
               						"&paynow=0.0"+
               						"&head1="+dairy+
               						app().addString("&head2=", app().Weekf[0].c_round.dairy[1])+
               						app().addString("&web=", app().Weekf[0].c_website_address)+
               						app().addString("&tel2=", app().Weekf[0].getTele2()) ;
               						String s2 ;
               						// The vat and tel1 parameters come from stock entries 500 and
               						// 501 only when those entries exist, and are empty otherwise.
               						if (app().Weekf[0].stock[500] != null)
               							s2 = app().addString("&vat=", app().Weekf[0].stock[500].itm) ;
               							else s2 = "" ;
               						String s3 ;
               						if (app().Weekf[0].stock[501] != null)
               							s3 = app().addString("&tel1=", app().Weekf[0].stock[501].itm) ;
               						else s3 = "" ;
               							// The whole query is passed through encodeparams as the
               							// single parameter a, and the resulting link is opened
               							// with ACTION_VIEW.
               							String encoded = app().encodeparams(s0+s2+s3);
               				String dd_link  = "https://payments.example/addcust.php?a="+encoded ;
               				Intent ddIntent = new Intent(Intent.ACTION_VIEW , Uri.parse(dd_link));
               				startActivity(ddIntent);
     
             }
		   						break ;
	       }
		   		  return super.onOptionsItemSelected(item);

	       }
	   
	   @Override
	   public boolean onKeyDown(int keyCode, KeyEvent event) {
		   // get_good_last_touched returns -1 when there is no usable row, and then every key goes
		   // to the default handler. With a valid row the customer is read for any key, even a key
		   // that is then passed on.
		   int select_pos = app().get_good_last_touched() ;
		   if (select_pos != -1) {

			// item rows belong to the customer row above them
			if (app().m_orders.get(select_pos).itemno != -1) {
				select_pos-- ;
				app().lasttouched-- ;
			}
		 
		 app().custno = app().m_orders.get(select_pos).Custno ;
			
			app().Weekf[0].customer =  new t_customer(app().Weekf[0]) ;
			
			app().Weekf[0].Read_Data(app().custno) ;
			
	        switch (keyCode) {

	        case KeyEvent.KEYCODE_DPAD_RIGHT:

	            Log.d("PayList ", "Slide <<< to PAY VIEW");
				// PayView receives StartofWeek1 under the extra key "app().StartofWeek", written
				// exactly as it stands.
				Intent myIntent1 = new Intent(this, PayView.class);
				myIntent1.putExtra("app().StartofWeek", app().StartofWeek1);
			    startActivityForResult(myIntent1, CHANGE_QUANTITY);
				return true;

	        case KeyEvent.KEYCODE_DPAD_LEFT:

				Log.d("DelList ", "Slide >>> to SET CANCEL");
				
				Intent myIntent = new Intent(this, SetCancel.class);
				startActivityForResult(myIntent, SET_PERIOD_CANCEL);

				// Slides the screens in from the left so that the change matches the direction of
				// the swipe.
				this.overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);

				return true;
	        }
			}
	        return super.onKeyDown(keyCode, event);
	    }


}
