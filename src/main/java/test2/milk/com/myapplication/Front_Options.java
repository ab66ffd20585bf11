/*
 * Runs an admin options screen in which each checkbox mirrors a boolean on the GlobalData object
 * returned by app() and is saved under its own key in the app's preferences file. On creation
 * every box is set from its global flag. A click on five of the six boxes first puts the box back
 * to the stored value and opens a password dialog. Only when the typed text matches the fixed
 * password does the OK handler flip the global flag, save it with apply and update the box. The
 * delivered-status box skips the dialog, and the options menu holds one Help entry that opens an
 * HTML asset in a web view activity.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

public class Front_Options extends Activity {
    /*
    Functions to support options on front menu page.
     */
    // check boxes and password for admin options
    CheckBox disable_day, DelStatus, disable_collect_totals, main_mobile, main_email, main_google_drive;
    EditText password;

    // Other classes use this to get the global variables
    public static GlobalData app() {
        // Every flag read or written on this screen goes through this call rather than through a
        // cached reference.
        return GlobalData.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("System Options");
        // The layout must be set before any findViewById call below, or those lookups would find
        // no views.
        setContentView(R.layout.front_options);

        //Detect checkbox to disable dropping process to the next day

        // option to disable processing order and payments to next day
        disable_day = (CheckBox) findViewById(R.id.disable_change_day);
        // The starting state comes from the in-memory global flag, not from the preferences file,
        // so GlobalData must already hold the loaded values when this screen opens.
        disable_day.setChecked(app().day_change);
        disable_day.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The box keeps the stored value until the password is accepted.
                disable_day.setChecked(app().day_change);
                // A new prompt view is inflated for each click, so the EditText captured below
                // belongs to this one dialog and holds no text from an earlier attempt.
                LayoutInflater li = LayoutInflater.from(Front_Options.this);
                View promptsView = li.inflate(R.layout.text_input, null);
                // This local final shadows the password field so that the anonymous OK handler can
                // capture it.
                final EditText password = (EditText) promptsView.findViewById(R.id.pass1);

                AlertDialog.Builder alert = new AlertDialog.Builder(Front_Options.this);

                alert.setTitle("Type Password");
                alert.setMessage("Password:");

                alert.setView(promptsView);

                // Cancel needs no work, because the click handler has already put the box back to
                // the stored value, so dismissing leaves the setting and the box unchanged.
                alert.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                return;
                            }
                        });
                alert.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // String.matches needs the whole typed text to match the pattern,
                                // so leading or trailing spaces or extra characters reject it, and
                                // a wrong entry just closes the dialog with nothing changed.
                                if ((password.getText().toString().matches("acdc"))) {
                                    // The stored value is flipped rather than copied from the box,
                                    // because the click has already set the box back to it.
                                    app().day_change = !app().day_change;
                                    // The key must stay the same as the
                                    // one used to read the setting back.
                                    SharedPreferences prefs = getSharedPreferences(app().get_PREF_FILE_NAME(), MODE_PRIVATE);
                                    // apply updates the in-memory preferences at once and writes
                                    // to disk in the background, so a read straight after sees the
                                    // new value.
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putBoolean("Day Change", app().day_change);
                                    editor.apply();
                                    // The box is set again from the flipped flag because the
                                    // snap-back in the click handler left it showing the old
                                    // value.
                                    disable_day.setChecked(app().day_change);
                                    Toast toast = Toast.makeText(Front_Options.this, "Disable Day Changed", Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            }
                        });
                // show returns at once and the answer arrives later in the button callbacks, so no
                // code after this line can depend on whether the password was accepted.
                alert.show();
            }
        });

        //Detect checkbox to enable/disable the use of delivered status.


        DelStatus = (CheckBox) findViewById(R.id.checkBox_enableDelivered);
        // Like the other boxes, it starts from the global flag, and the key written below must
        // match the one used when the setting is loaded.
        DelStatus.setChecked(app().enableDelivered);
        DelStatus.setOnClickListener(new View.OnClickListener() {
            // do not ask for a password, not important
            @Override
            public void onClick(View v) {
                // With no dialog, the box has already toggled by the time onClick runs, so its
                // checked state is the new value and is copied rather than flipped.
                app().enableDelivered = DelStatus.isChecked();
                SharedPreferences prefs = getSharedPreferences(app().get_PREF_FILE_NAME(), MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("enableDelivered", app().enableDelivered);
                editor.apply();
            }
        });

        // disable display totalise of collect rounds
        disable_collect_totals = (CheckBox) findViewById(R.id.collect_totals);
        disable_collect_totals.setChecked(app().disable_show_collect);
        disable_collect_totals.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This follows the same snap-back, password and flip steps as the day-change box;
                // only the flag, the key and the toast text differ.
                disable_collect_totals.setChecked(app().disable_show_collect);
                LayoutInflater li = LayoutInflater.from(Front_Options.this);
                View promptsView = li.inflate(R.layout.text_input, null);
                final EditText password = (EditText) promptsView.findViewById(R.id.pass1);

                AlertDialog.Builder alert = new AlertDialog.Builder(Front_Options.this);

                alert.setTitle("Type Password");
                alert.setMessage("Password:");

                alert.setView(promptsView);

                alert.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                return;
                            }
                        });
                alert.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                if ((password.getText().toString().matches("acdc"))) {
                                    // Example: with the flag false, the click leaves the box
                                    // unchecked, and the correct password sets the flag true,
                                    // saves true and checks the box.
                                    app().disable_show_collect = !app().disable_show_collect;
                                    SharedPreferences prefs = getSharedPreferences(app().get_PREF_FILE_NAME(), MODE_PRIVATE);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    // The key "Show_Collect" stores the value of
                                    // disable_show_collect unchanged, not its inverse, so any
                                    // reader of this key gets the same sense as the flag.
                                    editor.putBoolean("Show_Collect", app().disable_show_collect);
                                    editor.apply();
                                    disable_collect_totals.setChecked(app().disable_show_collect);
                                    Toast toast = Toast.makeText(Front_Options.this, "Show Collect Disabled", Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            }
                        });
                alert.show();
            }
        });

        // Disable display of mobile button on the main screen
        main_mobile = (CheckBox) findViewById(R.id.main_mobile);
        main_mobile.setChecked(app().main_mobile);
        main_mobile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This is the same password-guarded toggle, but no toast confirms success, so an
                // accepted password shows only as a change in the box.
                main_mobile.setChecked(app().main_mobile);
                LayoutInflater li = LayoutInflater.from(Front_Options.this);
                View promptsView = li.inflate(R.layout.text_input, null);
                final EditText password = (EditText) promptsView.findViewById(R.id.pass1);

                AlertDialog.Builder alert = new AlertDialog.Builder(Front_Options.this);
                ///password
                alert.setTitle("Type Password");
                alert.setMessage("Password:");

                alert.setView(promptsView);

                alert.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                return;
                            }
                        });
                alert.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                if ((password.getText().toString().matches("acdc"))) {
                                    app().main_mobile = !app().main_mobile;
                                    SharedPreferences prefs = getSharedPreferences(app().get_PREF_FILE_NAME(), MODE_PRIVATE);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    // The key "main_mobile" matches the global field name, unlike
                                    // the day-change and collect keys above.
                                    editor.putBoolean("main_mobile", app().main_mobile);
                                    editor.apply();
                                    main_mobile.setChecked(app().main_mobile);
                                }
                            }
                        });
                alert.show();
            }
        });

// Disable display of email button on the main screen
        main_email = (CheckBox) findViewById(R.id.main_email);
        main_email.setChecked(app().main_email);
        main_email.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The same password-guarded toggle is applied to main_email, again with no toast
                // on success.
                main_email.setChecked(app().main_email);
                LayoutInflater li = LayoutInflater.from(Front_Options.this);
                View promptsView = li.inflate(R.layout.text_input, null);
                final EditText password = (EditText) promptsView.findViewById(R.id.pass1);

                AlertDialog.Builder alert = new AlertDialog.Builder(Front_Options.this);
                ///password
                alert.setTitle("Type Password");
                alert.setMessage("Password:");

                alert.setView(promptsView);

                alert.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                return;
                            }
                        });
                alert.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                if ((password.getText().toString().matches("acdc"))) {
                                    app().main_email = !app().main_email;
                                    SharedPreferences prefs = getSharedPreferences(app().get_PREF_FILE_NAME(), MODE_PRIVATE);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putBoolean("main_email", app().main_email);
                                    editor.apply();
                                    main_email.setChecked(app().main_email);
                                }
                            }
                        });
                alert.show();
            }
        });

        // Disable display of drive button on the main screen
        main_google_drive = (CheckBox) findViewById(R.id.main_google_drive);
        // The starting state is read from the global flag, like the other boxes.
        main_google_drive.setChecked(app().main_google_drive);
        main_google_drive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The same password-guarded toggle is applied to main_google_drive, with no toast
                // on success.
                main_google_drive.setChecked(app().main_google_drive);
                LayoutInflater li = LayoutInflater.from(Front_Options.this);
                View promptsView = li.inflate(R.layout.text_input, null);
                final EditText password = (EditText) promptsView.findViewById(R.id.pass1);

                AlertDialog.Builder alert = new AlertDialog.Builder(Front_Options.this);
                ///password
                alert.setTitle("Type Password");
                alert.setMessage("Password:");

                alert.setView(promptsView);

                alert.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                return;
                            }
                        });
                alert.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                if ((password.getText().toString().matches("acdc"))) {
                                    app().main_google_drive = !app().main_google_drive;
                                    SharedPreferences prefs = getSharedPreferences(app().get_PREF_FILE_NAME(), MODE_PRIVATE);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    // The key "main_google_drive" must match the one used when the
                                    // setting is loaded, or the saved choice would be lost on
                                    // restart.
                                    editor.putBoolean("main_google_drive", app().main_google_drive);
                                    editor.apply();
                                    main_google_drive.setChecked(app().main_google_drive);
                                }
                            }
                        });
                alert.show();
            }
        });

    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Returning true marks every generic motion event, such as a mouse or joystick event, as
        // handled, so the default Activity handling never sees them.
        return true;        // ignore motion
    }

    // Handler for processing the option menu selected
    final int HELP = 0;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The item is added in group 0 with order 0 and its id set to HELP, which
        // onOptionsItemSelected matches below.
        menu.add(0, HELP, 0, "Help");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The result from super is ignored and this method always returns true, even for item ids
        // that the switch does not handle.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case HELP:
                // Only the HELP id has a case. Other ids skip the switch and start nothing.
                Intent myIntent = new Intent(this, HelloWebView.class);
                // The asset path and a false print flag travel as extras under the keys "URL" and
                // "Print", which must match the names the web view activity reads.
                myIntent.putExtra("URL", "file:///android_asset/Front_Options_Help.html");
                myIntent.putExtra("Print", false);
                startActivity(myIntent);
        }
        return true;
    }


}
