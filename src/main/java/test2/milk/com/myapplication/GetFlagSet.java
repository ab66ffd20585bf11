package test2.milk.com.myapplication;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;

/**
 * Lets the user pick flags, or one outstanding order list, and opens PaymentList for that choice.
 * The week file is opened here and closed in onDestroy.
 */
public class GetFlagSet extends Activity implements AdapterView.OnItemSelectedListener {
    /*
    Code to display the orders selected as flag s, then searches though flag and go to another page
    to display the payment list for the selected flag.
    */

    boolean selected[] = new boolean[26];   //selection state of each flag
    /**
     * These static fields are shadowed by locals in onCreate.
     */
    static GridView FlagsSet;   //display for list of flags
    static GridView ListSet;    //listing of flag
    /**
     * Holds 26 entries, one per letter. Grid positions index selected directly, so there must be
     * at most 26 flags.
     */
    char orderlist[] = new char[26];
    char c;
    Button Include, Exclude, All;
    CheckBox ExcludePaid,StartofWeek;
    TextView Sellist;
    Dialog PayList;

    // list of customers outstanding oders
    int list_custno=0;
    String blank="";
    String orderlists="";
    String goodlists="";

    // Other classes use this to get the global variables
    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    class myCheckBoxChnageClicker implements CompoundButton.OnCheckedChangeListener {
        /**
         * Both boxes are saved on every change, so the two keys are always written together.
         */
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView == ExcludePaid) {
                app().ExcludePaid1 = isChecked;
            }
            if (buttonView == StartofWeek) {
                app().StartofWeek1 = isChecked;
            }
            SharedPreferences prefs = getSharedPreferences(app().get_PREF_FILE_NAME(), MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("ExcludePaid", ExcludePaid.isChecked());
            editor.putBoolean("StartofWeek", StartofWeek.isChecked());
            editor.apply();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // fileopen stops the week file being reopened while it is already open. The file is copied
        // from mysdcard + "Milk/" into data_folder, and the copy is what gets opened.
        super.onCreate(savedInstanceState);
        // Open all the files and read key data details for weekfile
        int n;
        // If flag is false then week file not open and the name of the file is not blank
        if ((app().fileopen == false) && (!app().week_filename.equals(""))) {
            // create new Weekfile object for weekf
            app().Weekf[0] = new Weekfile();
            // to speed up access copy the file to memory
            app().Weekf[0].CopyfiletoMemory(app().mysdcard + "Milk/" + app().week_filename);
            // and open the copy in memory
            app().Weekf[0].Openfile(app().data_folder + app().week_filename);
            // and set flag to show file is open
            app().fileopen = true;
        }
        // List orders
        app().orderlistcust = 0;

        // A zero index means no flags record; flags is then set to "" so the loops below run zero
        // times.
        int flags_index = app().Weekf[0].allflagsread();     //it return flagindex;
        // return index for flags
        if (flags_index != 0) app().Weekf[0].Read_Data(flags_index);
        else {
            // no flag
            app().Weekf[0].flags = "";
        }
        // The whole flag string goes in as one array element. The adapter shows one character per
        // cell, e.g. "ABD" gives three cells.
        String[] FlagstoDisplay = {app().Weekf[0].flags};
        setContentView(R.layout.flagsets);
        // dsiplay all defined flag
        if (FlagstoDisplay[0] != null) {
            final GridView FlagsSet = (GridView) findViewById(R.id.flaggrid);
            FlagsSet.setAdapter(new FunnyLookingAdapter(this,
                    android.R.layout.simple_list_item_1, FlagstoDisplay));
            FlagsSet.setFocusable(true);
            FlagsSet.setFocusableInTouchMode(true);
            FlagsSet.setClickable(true);
            FlagsSet.setOnItemSelectedListener(this);
            FlagsSet.invalidate();
            FlagsSet.forceLayout();
            FlagsSet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View v, int position, long id) {
                    // Each tap toggles the cell's highlight and its entry in selected.
                    if (!selected[position]) {
                        v.setBackgroundColor(Color.YELLOW);
                        selected[position] = true;
                    } else {
                        v.setBackgroundColor(getResources().getColor(R.color.cadetblue));
                        selected[position] = false;
                    }
                    v.invalidate();
                    FlagsSet.setSelection(position);
                    FlagsSet.setSelected(true);
                }

            });

        }
        Include = (Button) findViewById(R.id.flagincl);
        Include.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flags is rebuilt from the selected positions. For "ABD" with positions 0 and 2
                // selected, Flags becomes "AD".
                app().Flags = "";
                app().orderlistcust = 0;
                for (int n = 0; n < app().Weekf[0].flags.length(); n++) {
                    if (selected[n]) {
                        app().Flags += app().Weekf[0].flags.charAt(n);
                    }
                }
                if (app().Flags.length() != 0) {
                    // get the list of all customer of selected flagd
                    app().include = 1;
                    Intent i = new Intent(GetFlagSet.this, PaymentList.class);
                    // Request code 0 is the one onActivityResult checks, so only Include and
                    // Exclude can close this screen on return.
                    startActivityForResult(i, 0);
                }
            }

        });
        Exclude = (Button) findViewById(R.id.flagexcl);
        Exclude.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app().Flags = "";
                app().orderlistcust = 0;
                for (int n = 0; n < app().Weekf[0].flags.length(); n++) {
                    if (selected[n]) {
                        app().Flags += app().Weekf[0].flags.charAt(n);
                    }
                }
                if (app().Flags.length() != 0) {
                    // get the list of all customer exlcudes selected flagd
                    app().include = -1;
                    Intent i = new Intent(GetFlagSet.this, PaymentList.class);
                    startActivityForResult(i, 0);
                }
            }

        });
        All = (Button) findViewById(R.id.flagall);
        All.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get the list of all customers
                app().include = 0;
                app().Flags = "";
                app().orderlistcust = 0;
                Intent i = new Intent(GetFlagSet.this, PaymentList.class);
                // Started without a result, so coming back from an all-customers list leaves this
                // screen open.
                startActivity(i);
            }

        });
// option for exclude paid
        ExcludePaid = (CheckBox) findViewById(R.id.Flag_CheckBox01);
        ExcludePaid.setChecked(app().ExcludePaid1);
        ExcludePaid.setOnCheckedChangeListener(new myCheckBoxChnageClicker());
// option for sort by area for start of week

        StartofWeek = (CheckBox) findViewById(R.id.Flag_CheckBox02);
        StartofWeek.setChecked(app().StartofWeek1);
        StartofWeek.setOnCheckedChangeListener(new myCheckBoxChnageClicker());
        // if weekday before 4 then this option set to true
        if (app().GetYwd_date().day < 4) StartofWeek.setChecked(true);

        // only build grid where it is outstanding orders
        // check if there are any outstanding orders
        for (n = app().Weekf[0].ListBasemin(); n <= app().Weekf[0].ListBasemax(); n++) {
            // add a flag for all list.
            if (app().Weekf[0].list_present(n)) orderlists += (char) (n - app().Weekf[0].ListBasemin() + 'A');
        }
        if (orderlists.length() > 0) {
            for (n = 0; n < orderlists.length(); n++) {
                // convert character to customer number
                char c = orderlists.charAt(n);
                // The reverse mapping: 10 + 'C' - 'A' = 12.
                int custno = app().Weekf[0].ListBasemin() + c - 'A';
                // list build ok get details
                if (app().check_if_list_good(custno) > 0) {
                    goodlists += c;
                }
            }
            if (goodlists.length() > 0) {
                String[] FlagstoDisplay1 = {goodlists};
                GridView ListSet = (GridView) findViewById(R.id.flaggrid1);
                ListSet.setAdapter(new FunnyLookingAdapter(this,
                        android.R.layout.simple_list_item_1, FlagstoDisplay1));
                ListSet.setFocusable(true);
                ListSet.setFocusableInTouchMode(true);
                ListSet.setClickable(true);
                ListSet.setOnItemSelectedListener(this);
                ListSet.invalidate();
                ListSet.forceLayout();
                ListSet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView parent, View v, int position, long id) {

                        //get orderlist list.
                        char c = goodlists.charAt(position);
                        int custno = app().Weekf[0].ListBasemin() + c - 'A';
                        // Flags is cleared and orderlistcust names the one list for include 2.
                        app().include = 2;
                        app().Flags = "";
                        app().orderlistcust = custno;
                        // select flag no
                        Intent i = new Intent(GetFlagSet.this, PaymentList.class);
                        startActivity(i);
                    }

                });
            }
        } else {
            // With no list present, the second grid and its heading are hidden.
            Sellist = (TextView) findViewById(R.id.flagtext1);
            GridView ListSet = (GridView) findViewById(R.id.flaggrid1);
            Sellist.setVisibility(View.GONE);
            ListSet.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Close all the files, ensure write data to the file

        if (app().fileopen == true) {
            // backup Drive File
            if (app().nextbackup_at_time > 0 && app().Weekf[0] != null) {
                String s = app().data_folder + app().week_filename;
                File ff = new File(s);
                app().Weekf[0].saveFiletoDrive(ff);
                app().nextbackup_at_time = 0;
            }
            // Closing clears fileopen, so the next onCreate reopens the file.
            app().Weekf[0].Closefile();
            app().fileopen = false;
        }
    }


    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        if ((resultCode == RESULT_OK) && (reqCode == 0))
            finish();        // finish if close ok returned
    }

    // simulate a centre key press on the selected item
    public void onItemSelected(AdapterView<?> av, View v, int position,
                               long id) {
        // The centre key press is sent to the view so that keyboard selection toggles the same way
        // a tap does.
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_DPAD_CENTER));
        if (!selected[position]) {
            v.setBackgroundColor(Color.YELLOW);
            selected[position] = true;
        } else {
            // Key selection resets the cell to black, while a tap resets it to cadetblue.
            v.setBackgroundColor(Color.BLACK);
            selected[position] = false;
        }
        v.invalidate();
    }

    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * Adapter over a one-element array. Item count and cell text both come from the characters of
     * flags[0].
     */
    public class FunnyLookingAdapter extends ArrayAdapter<String> {
        private String[] flags;
        public Context ctxt;

        FunnyLookingAdapter(Context ctxt, int textViewResourceId,
                            String[] flags) {
            super(ctxt, textViewResourceId, flags);

            this.ctxt = ctxt;
            this.flags = flags;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater =
                        LayoutInflater.from(ctxt);
                // Row views are reused when convertView is non-null; only the text is reset.
                convertView = inflater.inflate(R.layout.flagrow, null);
            }
            TextView label = (TextView) convertView.findViewById(R.id.flagrow1);
            label.setText(Character.toString(flags[0].charAt(position)));
            label.setGravity(Gravity.CENTER);
            label.setTextColor(Color.BLACK);

            return (convertView);
        }


        public long getItemId(int position) {
            // Every cell reports id 0; callers use the position instead.
            return (0);
        }

        public int getCount() {
            // The count is the length of the single string, not the number of array elements
            // (always 1).
            return (flags[0].length());
        }
    }
}
