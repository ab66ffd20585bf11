/*
 * Shows a customer's three cancel slots and lets the user set or reset each one or attach an
 * order-on-return to it. redraw reads slots 1 to 3 of c_cancel_Data on app().Weekf[0].customer to
 * label each row. Every button starts another activity with a request code, and onActivityResult
 * acts on that code. Resetting a slot first copies quantities from week[0] into week[1] for the
 * cancelled days of this week. It rebuilds the delivery-list lines when the screen came from the
 * delivery list, then clears the slot and writes the customer back. The screen closes from the
 * Exit button, a left swipe or the right D-pad key.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SetCancel extends Activity
{
    /**
     * Request codes sent with startActivityForResult and matched in onActivityResult.
     */
    private static final int SET_CANCEL = 1;
    private static final int RESET_CANCEL = 2;
    private static final int SET_OOR = 3;
    private static final int EDIT_WEEK = 4;


    public static GlobalData app() {
        return GlobalData.getInstance();
    }


    Button Can1;
    Button Can2;
    Button Can3;
    Button Exit;

    Button Oor1;
    Button Oor2;
    Button Oor3;

    TextView Title1;
    TextView Title2;
    TextView Title3;

    public LinearLayout V;


    Dialog Cancel;
    Context context;
    Intent intent;
    /**
     * Indexed directly by cancel number 1 to 3, like c_cancel_Data; true when redraw found that
     * slot set.
     */
    boolean reset_flag[] = new boolean[4];

    /**
     * Cancel number, 1 to 3, of the last Set or ReSet button pressed; onActivityResult and
     * Affected_Days use it to know which slot a returned answer is for.
     */
    int Cancel_no = 0;
    /**
     * Indexed 0 to 2, one below the cancel number, matching the rows of app().cancel_days.
     */
    boolean Affects_This_Week[] = new boolean[3];

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.setcancel);
        context = this;
        V  = (LinearLayout) findViewById(R.id.Cancel_layout);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
        {
            getActionBar();
        }
        setTitle(app().Weekf[0].customer.getname1());

        Title1 = (TextView) findViewById(R.id.can1);
        Title2 = (TextView) findViewById(R.id.can2);
        Title3 = (TextView) findViewById(R.id.can3);


        Oor1 = (Button) findViewById(R.id.can1OrdonReturn);

        Oor1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each order-on-return button passes its slot number as CancelNo; on return the
                // customer is read again whatever the result.
                intent = new Intent(context, OrderonReturn.class);
                intent.putExtra("CancelNo", 1);
                startActivityForResult(intent, SET_OOR);
            }
        });

        Oor2  = (Button) findViewById(R.id.can2OrdonReturn);
        Oor2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(context, OrderonReturn.class);
                intent.putExtra("CancelNo", 2);
                startActivityForResult(intent, SET_OOR);
            }
        });

        Oor3   = (Button) findViewById(R.id.can3OrdonReturn);
        Oor3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(context, OrderonReturn.class);
                intent.putExtra("CancelNo", 3);
                startActivityForResult(intent, SET_OOR);
            }
        });


        Exit = (Button) findViewById(R.id.canexit);

        Exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (app() == null) {
                    Log.d("Set Cancel - exit ", "App = NULL!!!");
                }
                // The empty intent carries no data; the caller only receives RESULT_OK.
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
        Can1 = (Button) findViewById(R.id.can1button);

        Can1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            Cancel_no = 1;
            // redraw_Cancel sets Title1 to a single space when slot 1 has no cancel. This branch
            // asks for a reset confirmation when the slot is set and opens MyCalendar to choose
            // dates when it is empty.
            if (Title1.getText() != " ") {
                intent = new Intent(context, Additem_YesNo.class);
                intent.putExtra("Caption", "Reset Cancel 1 ?");
                startActivityForResult(intent, RESET_CANCEL	);  // RESET
            } else {
                intent = new Intent(context, MyCalendar.class);
                intent.putExtra("CancelNo", 1);
                startActivityForResult(intent, SET_CANCEL);
            }
            }
        });

        Can2 = (Button) findViewById(R.id.can2button);
        Can2.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Cancel_no = 2;
            if(Title2.getText() != " ") {
                intent = new Intent(context, Additem_YesNo.class);
                intent.putExtra("Caption", "Reset Cancel 2 ?");
                startActivityForResult(intent, RESET_CANCEL);  // RESET
            } else {
                intent = new Intent(context, MyCalendar.class);
                intent.putExtra("CancelNo", 2);
                startActivityForResult(intent, SET_CANCEL);
            }
        }
    });

        Can3 = (Button) findViewById(R.id.can3button);

        Can3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cancel_no = 3;
                if(Title3.getText() != " ") {
                    intent = new Intent(context, Additem_YesNo.class);
                    intent.putExtra("Caption", "Reset Cancel 3 ?");
                    startActivityForResult(intent, RESET_CANCEL);  // RESET
                } else {
                    intent = new Intent(context, MyCalendar.class);
                    intent.putExtra("CancelNo", 3);
                    startActivityForResult(intent, SET_CANCEL);
                }
            }
        });


        /****** now the swipe for exit ********************/
        V.setOnTouchListener(new OnSwipeTouchListener(this, null) {
            @Override
            public void onSwipeLeft() {
                // A left swipe reuses the right D-pad handling, so both close with the same slide
                // animation; the null event is never read on that path.
                onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
            }
            @Override
            public boolean onTouch(View v, MotionEvent event){
                return gestureDetector.onTouchEvent(event);
            }
        });
        // Makes RESULT_OK the result of any exit, the back key included, not only of the Exit
        // button.
        setResult(RESULT_OK);
        redraw();  // set screen up
    }

    /**
     * Marks in Affects_This_Week each cancel whose day range in app().cancel_days, read after
     * WeekView.get_rel_cancel_day_numbers runs, touches days 1 to 7, and returns true if any does.
     * The three tests cover a range that starts on or before day 1 and ends on or after it, an end
     * inside 1 to 7, and a start inside 1 to 7. Examples: {-3, 2} passes the first test, {5, 10}
     * only the third, and {9, 12} none, so its flag is false.
     */
    protected boolean Cancelations_Affect_This_Week() {
        boolean Any_Affect_This_Week = false;
        WeekView.get_rel_cancel_day_numbers();
        for (int i = 0; i <= 2; i++) // for all three potential  cancelations
        {
            // Cancel hangs  over start
            if ((app().cancel_days[i][0] <= 1)
                    && (1 <= app().cancel_days[i][1])) {
                Any_Affect_This_Week = true;
                Affects_This_Week[i] = true;
            } else
                // Cancel hangs over end
                if ((1 <= app().cancel_days[i][1])
                        && (app().cancel_days[i][1] <= 7)) {
                    Any_Affect_This_Week = true;
                    Affects_This_Week[i] = true;
                } else
                    // Cancel hangs within this week
                    if ((1 <= app().cancel_days[i][0])
                            && (app().cancel_days[i][0] <= 7)) {
                        Any_Affect_This_Week = true;
                        Affects_This_Week[i] = true;
                    } else
                        Affects_This_Week[i] = false;
        }
        return Any_Affect_This_Week;
    }
    /**
     * For each day the current cancel covers in this week, sets the quantity of every week[1] item
     * to that of the week[0] item with the same itemno. The range is clamped to 1 to 7 and turned
     * into 0-based day indexes: days -2 to 3 become indexes 0, 1 and 2. A range lying wholly after
     * day 7 or before day 1 returns with no change.
     */
    protected void Affected_Days(boolean Confirm_change) {
        int Cancel_start;
        int Cancel_end;

        Cancel_start = app().cancel_days[Cancel_no - 1][0];
        Cancel_end = app().cancel_days[Cancel_no - 1][1];
        if (Cancel_start < 1) Cancel_start = 1;
        if (Cancel_end > 7) Cancel_end = 7;

        if (Cancel_start > 7 || Cancel_end < 1)
            return;

        for (int n = Cancel_start - 1; n <= Cancel_end - 1; n++) {

            for (int k = 0; k < app().Weekf[0].customer.week[0].getN_items(); k++)
                for (int l = 0; l < app().Weekf[0].customer.week[1]
                        .getN_items(); l++) {
                    if (app().Weekf[0].customer.week[1].items[l].itemno ==
                            app().Weekf[0].customer.week[0].items[k].itemno) {
                        short quant = app().Weekf[0].customer.week[0].items[k].quant[n];
                        app().Weekf[0].customer.week[1].items[l].putQuant(quant, n);
                    }
                }
        }

        // When this screen came from the delivery list, the order rows after app().lasttouched
        // that share its Custno get both display lines rebuilt for today, so the list shows the
        // copied quantities. day is GetYwd_date().day made 0-based. The loop stops at the end of
        // m_orders or at the first row of another customer.
        if (app().from_delivery_list)
        {
            int day = app().GetYwd_date().day - 1;
            int icust = app().lasttouched;
            if (icust != -1) {
                int currcust = app().m_orders.get(icust).Custno;
                while (icust + 1 < app().m_orders.size() && currcust == app().m_orders.get(icust + 1).Custno) {
                    icust++;
                    Order xx = app().m_orders.get(icust);
                    xx.line[0] = app().Weekf[0].customer.week[1].items[xx.itemno].delivery_line(day, app().Weekf[0].stock);

                    xx.line[1] = app().delivery_line_colour(xx.itemno, day);
                    app().m_orders.set(icust, xx);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        switch (requestCode) {
            case SET_CANCEL:
                if (resultCode == RESULT_OK) {
                    redraw();
                }
                break;
            case RESET_CANCEL: //   Question has been asked
                if (resultCode == RESULT_OK) {
                    // c_cancel_Data is indexed by cancel number, while the slot's week entry sits
                    // at Cancel_no + 1; when altwkno is positive, that entry is replaced with a
                    // new t_week_data built from Weekf[0].
                    int ft = app().Weekf[0].customer.c_cancel_Data[Cancel_no].altwkno;
                    if (ft > 0) {
                        app().Weekf[0].customer.week[Cancel_no + 1] = new t_week_data(
                                app().Weekf[0]);
                    }


                    // Runs while c_cancel_Data[Cancel_no] still holds the old cancel, before it is
                    // replaced below.
                    boolean Any_Affect_This_Week = Cancelations_Affect_This_Week();
                    if (Any_Affect_This_Week) {

                        if (Affects_This_Week[Cancel_no - 1]) {
                                 Affected_Days(true);
                        }
                    }
                    app().Weekf[0].customer.c_cancel_Data[Cancel_no] = new t_cancel_Data(app().Weekf[0]);
                    app().Weekf[0].customer.setCancelChanged(Cancel_no);
                    app().Weekf[0].replace_customer();    // write back to database
                    redraw();
                }
                break;

            case SET_OOR:
                // Reloads the customer for app().custno whatever the resultCode, then redraws all
                // three rows.
                app().Weekf[0].Read_Data(app().custno);
                redraw();
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                       Log.d("SET Cancel ", "Slide >>> to EXIT");
                        finish();
                        // overridePendingTransition is called just after finish so that the close
                        // uses the slide animations.
                        overridePendingTransition(R.anim.slide_in_right,
                                R.anim.slide_out_left);
                        handled = true;
                        break;
                default:
                    handled = super.onKeyDown(keyCode, event);
            }
        return handled;
    }
    /**
     * Sets one row from slot Cancel_no. A missing or unset slot hides the order-on-return button,
     * sets the title to the single space the button handlers test, and offers Set. A set slot
     * shows the line from Calendar_utils.Cancel_Line and offers ReSet. reset_flag is kept in step
     * with the row.
     */
    public void redraw_Cancel(TextView Title, Button Can, Button Oor, int Cancel_no) {
        if (app().Weekf[0].customer.c_cancel_Data[Cancel_no] == null
                || (app().Weekf[0].customer.c_cancel_Data[Cancel_no].cancel_set == false)) {
            Oor.setVisibility(View.GONE);
            Title.setText((" "));
            Can.setText("Set Cancel "+Integer.toString(Cancel_no));
            Can.setGravity(Gravity.LEFT);
            reset_flag[Cancel_no] = false;
        } else {
            Title.setText
                    ((Calendar_utils.Cancel_Line(Cancel_no)));
            Title.setVisibility(View.VISIBLE);
            Can.setText("ReSet Cancel "+Integer.toString(Cancel_no));
            Can.setGravity(Gravity.RIGHT);
            reset_flag[Cancel_no] = true;
            Oor.setVisibility(View.VISIBLE);
            // When utfn is above 0 the order-on-return button stays hidden; otherwise its label
            // says View when oor is above 0 and Set when it is not.
            if (app().Weekf[0].customer.c_cancel_Data[Cancel_no].utfn     > 0) {
                Oor.setVisibility(View.GONE );  // not allowed UTFN
            } else  if (app().Weekf[0].customer.c_cancel_Data[Cancel_no].oor > 0)
                Oor.setText("View OoReturn");
            else    Oor.setText("Set OoReturn");

        }
        Can.forceLayout();
    }

    /**
     * Called after each change that can alter a slot, so all three rows are rebuilt together.
     */
    public void redraw() {
        redraw_Cancel(Title1, Can1, Oor1, 1);
        redraw_Cancel(Title2, Can2, Oor2, 2);
        redraw_Cancel(Title3, Can3, Oor3, 3);
    }
}
