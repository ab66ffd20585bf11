package test2.milk.com.myapplication;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Calendar;

public class MyCalendar extends Activity implements AdapterView.OnItemSelectedListener {
	t_day_week_year out;
	public GridView g;
	TextView Title1,FromDate,ToDate;
	Calendar c;
	String[] items;
	String[] days={"Sun","Mon","Tue","Wed","Thu","Fri","Sat"};
	String[] months={"January","February","March","April","May","June","July","August","September","October","November","December"};
	String[] months_short={"Jan","Feb","March","April","May","June","July","Aug","Sept","Oct","Nov","Dec"};
	int save_Year,save_Month,save_Day;
	int mYear,mMonth,mDay;
	int d1,d2,d;
	int firstDay,daysinmonth;
	int Row,Col;
	int[] itemno;
	int lastpos;
	int cancel_no;
	int[] date1=new int[3];
	int[] date2=new int[3];
	boolean highlighted=false;
	
	public static GlobalData app() {
		return(GlobalData.getInstance());
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.calendar);
		Intent intent = getIntent();
		// Chooses which cancel slot of the customer is edited; without the extra, slot 1 is used.
		cancel_no = intent.getIntExtra("CancelNo", 1);
		setTitle("Set Period Cancel");
		
		c=Calendar.getInstance();
		
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		
		// Today's date is kept so Reset can return to it and getView can mark it.
		save_Year = mYear;
		save_Month = mMonth;
		save_Day = mDay;

		Calendar_utils.cc=Calendar.getInstance();
		

		Title1 = (TextView) findViewById(R.id.monthyear);
		Title1.setTextColor(Color.BLACK);
		FromDate = (TextView) findViewById(R.id.candate1);
		ToDate = (TextView) findViewById(R.id.candate2);
        g=(GridView) findViewById(R.id.Calgrid);
		
        g.setStackFromBottom(false);
 
		redraw();
		 final Button UTFN = (Button) this.findViewById(R.id.Utfn);
		//Call buttons click handler
		 UTFN.setOnClickListener(new View.OnClickListener() { 
		    			
					        public void onClick(View v) {
					        	
					        
					        	   Dialog rankDialog = new Dialog(MyCalendar.this);
					        	   rankDialog.setContentView(R.layout.reason_list);
					        	   rankDialog.setTitle("Reasons for UTFN");

					        	   final   RadioButton rad1 = (RadioButton) rankDialog.findViewById(R.id.ReasonButton1);
					        	   final  RadioButton rad2 = (RadioButton) rankDialog.findViewById(R.id.ReasonButton2);
					        	   final RadioButton rad3 = (RadioButton) rankDialog.findViewById(R.id.ReasonButton3);
					        	   final RadioButton rad4 = (RadioButton) rankDialog.findViewById(R.id.ReasonButton4);
					        	   final RadioButton rad5 = (RadioButton) rankDialog.findViewById(R.id.ReasonButton5);
					        	   final RadioButton rad6 = (RadioButton) rankDialog.findViewById(R.id.ReasonButton6);
					        	   final RadioButton rad7 = (RadioButton) rankDialog.findViewById(R.id.ReasonButton7);
					        	   final RadioButton rad8 = (RadioButton) rankDialog.findViewById(R.id.ReasonButton8);
					        	
					        	 // The cancel entry may not exist yet; it is created when a reason is saved
					        	 byte spare3 = 0;
					        	 // Preselects the saved reason so reopening the dialog shows the
					        	 // earlier choice.
					        	 if (app().Weekf[0].customer.c_cancel_Data[cancel_no] != null)
					        		 spare3 = app().Weekf[0].customer.c_cancel_Data[cancel_no].spare3;
				                  if (spare3 == 1)
				                         rad1.setChecked(true);
				                     else if (spare3 == 2)
				                         rad2.setChecked(true);
				                     else   if (spare3 == 3)
				                         rad3.setChecked(true);
				                     else    if (spare3 == 4)
				                         rad4.setChecked(true);
				                     else    if (spare3 == 5)
				                         rad5.setChecked(true);
				                     else    if (spare3 == 6)
				                         rad6.setChecked(true);
				                     else    if (spare3 == 7)
				                         rad7.setChecked(true);
				                     else      if (spare3 == 8)
				                         rad8.setChecked(true);
					        	
					             Button Button1 =
					             (Button) rankDialog.findViewById(R.id.ReasonButton);
					             Button1.setOnClickListener(new View.OnClickListener() {
					                @Override
					                public void onClick(View v) {
					                	  // 0 means no reason picked; otherwise it is the number
					                	  // of the checked button, 1..8.
					                	  byte spare3=0;
					                	if(rad1.isChecked())
					                		spare3=1;
					                	if(rad2.isChecked())
					                		spare3=2;
					                	if(rad3.isChecked())
					                		spare3=3;
					                	if(rad4.isChecked())
					                		spare3=4;
					                	if(rad5.isChecked())
					                		spare3=5;
					                	if(rad6.isChecked())
					                		spare3=6;
					                	if(rad7.isChecked())
					                		spare3=7;
					                	if(rad8.isChecked())
					                		spare3=8;
					                   
					                	// The cancel entry is created lazily, on the first save
					                	// for this slot.
					                	if (app().Weekf[0].customer.c_cancel_Data[cancel_no] == null)
					                        app().Weekf[0].customer.c_cancel_Data[cancel_no] = new t_cancel_Data(app().Weekf[0]);

					                    app().Weekf[0].customer.c_cancel_Data[cancel_no].spare3 = spare3;
					                    
					                    // The conversion writes a January date's previous year back into its
					                    // argument, so the first one gets a copy and the second reads date1 unchanged.
					                    app().Weekf[0].customer.c_cancel_Data[cancel_no].date[0] = Calendar_utils.date_to_day_week_year(date1.clone());
					                    app().Weekf[0].customer.c_cancel_Data[cancel_no].date[1] = Calendar_utils.date_to_day_week_year(date1);
					                    app().Weekf[0].customer.c_cancel_Data[cancel_no].cancel_set = true;
					                    app().Weekf[0].customer.c_cancel_Data[cancel_no].utfn = 1;
					                    
					                    app().Weekf[0].customer.setCancelChanged(cancel_no);
					        			
					        			app().Weekf[0].replace_customer();

					        			rankDialog.dismiss();
					        			MyCalendar.this.setResult(RESULT_OK);

					        			finish();

					                 
					                };
					             });		
       
					                    rankDialog.show();
					                    
					         }
        });
		 
		 // The button stays hidden until a start date is picked.
		 UTFN.setVisibility(View.INVISIBLE);
		 
			//Click in date - call output here

			g.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView parent, 
						View v, 
						int position,
						long id)
				{
					
					
					Row = (position/7); 
					Col =  (position % 7); 
					// Same mapping as getView, since position - (firstDay+7) + 2 equals position -
					// offset + 1. With firstDay 3, position 9 gives day 1; header cells and blanks
					// give day <= 0 and are ignored.
					int day = position - (firstDay+7)+ 2;
					
							// This clears the previously painted range before the picked dates
							// change, so old cells do not stay gray.
							highlight(Color.BLACK);

						if (day>0 && day <= daysinmonth)
						{	

							// A year of 0 in date1 or date2 means "not picked". The first valid
							// tap sets the start, and every later tap replaces the end until
							// Reset.
							if(date1[0] == 0)
							{
								date1[0] = mYear;
								date1[1] = mMonth;
								date1[2] = day;
	
							FromDate.setText("from " + days[Col] + " " + Integer.toString(day)+ " " + months[mMonth] + " "+ Integer.toString(mYear));
							highlight(Color.GRAY); 
							UTFN.setVisibility(View.VISIBLE);
							}
							else
							{
								date2[0] = mYear;
								date2[1] = mMonth;
								date2[2] = day;
	
								ToDate.setText("to " + days[Col] + " " + Integer.toString(day)+ " " + months[mMonth] + " "+ Integer.toString(mYear));
								highlight(Color.GRAY); 
								
							}
	

							
						}
							g.setSelection(position);
						g.setSelected(true);

				}
			});

		//Clicks on arrows produce next and previous month
		final ImageButton Left = (ImageButton) this.findViewById(R.id.monthleft);

		//Call buttons click handler

		Left.setOnClickListener(new View.OnClickListener() { 

			public void onClick(View v) { 
				// January steps back to December of the previous year.
				if (mMonth != 0) mMonth--;
				else {
					mMonth = 11;
					mYear--;
				}
				c.set(mYear, mMonth, 1);;
				redraw();
			}
		});


		final ImageButton Right = (ImageButton) this.findViewById(R.id.monthright);

		//Call buttons click handler

		Right.setOnClickListener(new View.OnClickListener() { 

			public void onClick(View v) { 
				// December steps forward to January of the next year.
				if (mMonth != 11) mMonth++;
				else {
					mMonth = 0;
					mYear++;
				}
				c.set(mYear, mMonth, 1);;
				redraw();
			}
		});

		final Button Reset = (Button) this.findViewById(R.id.Resetcan);
		Reset.setOnClickListener(new View.OnClickListener() { 

			public void onClick(View v) { 
				
				highlight(Color.BLACK);
				UTFN.setVisibility(View.INVISIBLE);
				// Zeroing the year is enough, because only element 0 is tested for "not picked".
				date1[0] = 0;
				date2[0] = 0;
				
				c.set(save_Year, save_Month, save_Day);
				
				mYear = save_Year;
				mMonth = save_Month;
				mDay = save_Day;
				FromDate.setText(" ");
				ToDate.setText(" ");
				redraw();
			}
		});
		
		final Button Cancel = (Button) this.findViewById(R.id.Cancel);
		Cancel.setOnClickListener(new View.OnClickListener() { 

			public void onClick(View v) { 
				MyCalendar.this.setResult(RESULT_CANCELED);

				finish();
			}
		});

		
		
		final Button SetCancel = (Button) this.findViewById(R.id.Setcan);
		SetCancel.setOnClickListener(new View.OnClickListener() { 

			public void onClick(View arg0) {
				

                // With only a start picked, the end takes the same date, making a one-day period.
                if (date2[0] == 0)
                	   date2 = date1;

                if (app().Weekf[0].customer.c_cancel_Data[cancel_no] == null)
                    app().Weekf[0].customer.c_cancel_Data[cancel_no] = new t_cancel_Data(app().Weekf[0]);
                
                
			    // A copy, as in the UTFN dialog: date2 may be date1 itself.
			    app().Weekf[0].customer.c_cancel_Data[cancel_no].date[0] = Calendar_utils.date_to_day_week_year(date1.clone());
			    app().Weekf[0].customer.c_cancel_Data[cancel_no].date[1] = Calendar_utils.date_to_day_week_year(date2);
			    app().Weekf[0].customer.c_cancel_Data[cancel_no].cancel_set = true;
			    
			        // Written to the customer only after the entry has been flagged as changed.
			        long l = app().Weekf[0].customer.c_cancel_Data[cancel_no].index_to_data;
			        app().Weekf[0].customer.setCancelChanged(cancel_no);


			Log.d("*** Add Cancel ***  ", Integer.toString(cancel_no));
			app().Weekf[0].replace_customer();
			
			
			MyCalendar.this.setResult(RESULT_OK);

			finish();
				
			}
		});
		
	}
	



   public void highlight(int col)

   {
       firstDay = Calendar_utils.CalcFirstOfMonth(mYear, mMonth);
     
       if (firstDay == 0)
       {
           firstDay = 7;
       }
  

       int offset = (firstDay + 7) -1;
       
       if (date1[0] != 0)
       {
    	   if (date2[0] == 0)
    	   {
    		 

               if (date1[0] == mYear && date1[1] == mMonth)
           {
                 int position = (date1[2] + offset)-1;
                 
                 // Children are only the cells on screen, counted from the first one shown.
                 View v = g.getChildAt(position - g.getFirstVisiblePosition());
                 if (v != null) v.setBackgroundColor(col);
           }
           
    	   }
    	   else

    	   {
               // Year*12+month turns a month into one increasing number, so months compare across
               // years. For example, Dec 2023 (2023*12+11) comes just before Jan 2024 (2024*12+0).
               d1 = date1[0] * 12 + date1[1]; 
               d2 = date2[0] * 12 + date2[1];
               d = mYear * 12 + mMonth;

           if ( d1 <= d && d <= d2)
           {

              // A month strictly inside the range is painted from day 1 to daysinmonth; only the
              // first and last month are cut at the picked days.
              int n1 = (d1 < d) ? 1 : date1[2];
               
              int n2 = (d < d2) ? daysinmonth : date2[2];
              
              for (int n = n1; n <= n2; n++)
              {
                  int position = ((n + offset)-1);
                  
                  View v = g.getChildAt(position - g.getFirstVisiblePosition());
                  if (v != null) v.setBackgroundColor(col);
              }
          }
    	   }
           
       }
   }

	public void save_selection(int pos)
	{
		int i = pos - (firstDay + 7);
		
		
		
	}
	//Redraw adapter (month or year change) e.g.
	public void redraw() {
		// These are recomputed before the new adapter is set, because getView compares each cell's
		// month (d) with the range ends (d1, d2).
		d1 = date1[0] * 12 + date1[1]; 
        d2 = date2[0] * 12 + date2[1];
        d = mYear * 12 + mMonth;
		
		// Days in the month come from c, so c must be set to the shown month before this call.
		daysinmonth = c.getActualMaximum(Calendar.DATE);

		Title1.setText(months_short[mMonth] + " " +  Integer.toString(mYear));

		//Populate table with correct number of days
		g.setAdapter(new FunnyLookingAdapter3(getApplicationContext()));

	
		g.setOnItemSelectedListener(this);
		g.setClickable(true);

	}

	//Get the selected position of list
	public void onListItemClick (ListView parent, View v, int position, long id) {

		int pos = parent.getPositionForView(v);
		
		save_selection(pos);
	}


	//Have to implement these two functions to satisfy implementation
	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position,
			long id) {
		save_selection(position);
	}

	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	//Figure out how many rows table will need
	public int NumberRowsNeeded(int year, int month){
		
		
		// An out-of-range month gives -1, which makes getCount return 0 cells.
		if(month < 0 || month > 11) return -1;
		int row_number;
		
		// This also sets the firstDay field that getView and the click handler read. getCount
		// calls this method, so firstDay follows the month shown.
		firstDay = Calendar_utils.CalcFirstOfMonth(year, month);
	     
	     // A result of 0 is moved to 7, which puts day 1 in the last column (Col 6) rather than
	     // before the grid.
	     if (firstDay == 0)
	     {
	         firstDay = 7;
	     }
	     
	     //February special cases
	     if((month == 1)&&(firstDay == 1)) row_number = 5;
	    
	     else
	     {
		// A separate Calendar is used here so the day-month-year held in c is not changed.
		Calendar_utils.cc.set(year, month, 1);
		//Number of rows needed = start on row 2 (Mon) + number of days` at least 5 rows = 35 slots!
		if(35 < (firstDay + Calendar_utils.cc.getActualMaximum(Calendar.DATE))) row_number = 6;
		else row_number = 5;
	     }
		return row_number;

	}

	//Make my own table
	private class FunnyLookingAdapter3 extends BaseAdapter {

		Context ctxt;

		public LayoutInflater mInflater;

		public class ViewHolder {
			TextView label;

		}

		FunnyLookingAdapter3(Context ctxt) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			super();
		    this.ctxt=ctxt;
			mInflater = LayoutInflater.from(ctxt);
		}

		/**
		 * getCount returns the number of cells: a header row of day names
		 * plus the rows needed for the month.
		 */
  @Override
		public int getCount() {
			// One header row of day names plus the week rows for the month.
			return (1 + NumberRowsNeeded(mYear, mMonth))*7;
		}

  @Override
		public Object getItem(int position) {
			return null;
		}

		
  @Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Make a view to hold each cell.
		 *
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
			public View getView(int position, View convertView, ViewGroup parent) {

		
			// A ViewHolder keeps references to children views to avoid unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is no need
			// to re-inflate it. We only inflate a new View when the convertView supplied
			// is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.calrow, null);

				// Creates a ViewHolder and store a reference to the child view
				// we want to bind data to.
				holder = new ViewHolder();
				holder.label = (TextView) convertView.findViewById(R.id.edit2);
				holder.label.setTextColor(Color.BLACK);
				holder.label.setBackgroundColor(ctxt.getResources().getColor(R.color.cornflowerbluebg));
				// Labels start non-clickable so that taps reach the grid's item click listener.
				holder.label.setClickable(false);
				// Bind the data efficiently with the holder.

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView.
				holder = (ViewHolder) convertView.getTag();
			}
			//Set day of week names as first row
			//Start putting dates in rows starting with first row with a date - e.g. 2 for Monday for example
                 
			int offset = firstDay+7-1;
			// Grid cells run row by row, seven per row, and row 0 holds the day names. Day 1 sits
			// at position offset = firstDay + 6; for example, firstDay 3 gives offset 9, so
			// position 9 shows 1 and position 15 shows 7.
			int day = position - offset + 1;
		
		
			if(position < 7) 
				holder.label.setText(days[position]);
			else
			{
				if(position < offset)
					holder.label.setText("-");
				else
				{
					if(day <= daysinmonth)
					{
						holder.label.setText(Integer.toString(day));
						
						// Today's cell is painted red, and this takes precedence over the gray
						// selection.
						if(save_Year == mYear && save_Month == mMonth && save_Day == day)
							holder.label.setBackgroundColor(ctxt.getResources().getColor(R.color.redbg));
						
						else if ((date1[0] != 0) && (date2[0] == 0))
						{
							if ((d1 == d) && (date1[2] == day))
						        holder.label.setBackgroundColor(Color.GRAY);
						} 
						else if ((date1[0] != 0) && (date2[0] != 0))
						{
						    if ((d1 < d) && (d < d2))
						    	holder.label.setBackgroundColor(Color.GRAY);
							
						    if ((d1 == d) && (date1[2] <= day) && ((d < d2) || (day <= date2[2])))
						        holder.label.setBackgroundColor(Color.GRAY);
						    
						    if ((d1 < d) && (d == d2) && (day <= date2[2]))
						        holder.label.setBackgroundColor(Color.GRAY);
						}
							
						
					
						// A day before today, in this month or an earlier one, gets a clickable label
						// that takes the tap, so it cannot be picked.
						if ((d < save_Year * 12 + save_Month) || ((d == save_Year * 12 + save_Month) && (save_Day > day)))
							holder.label.setClickable(true);
					}
						else
					   holder.label.setText("-");

				}
			}
			return convertView;
		}
	}

}
