/*
 * Edits the printer settings held in GlobalData and saves them to shared preferences when the
 * screen is destroyed. onCreate shows the current width, minimum length, Bluetooth-or-Wi-Fi mode,
 * printer type, printer IP and invoice option. It then fills a spinner with the names of the
 * paired Bluetooth devices and keeps their addresses in a parallel list. Picking a device writes
 * its name and address into GlobalData at once, but the typed and checked values are read back
 * only in onDestroy, which then stores every setting, the device included.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Select_bluetooth extends Activity implements AdapterView.OnItemSelectedListener {

    Spinner sp;
    ArrayAdapter<String> adapter1;
    private List<String> list = new ArrayList<String>();
    /**
     * Parallel to list: addr.get(i) is the address of the device named list.get(i), so both must
     * be filled together and in the same order.
     */
    private List<String> addr = new ArrayList<String>();
    TextView tx;
    EditText tx1;
    EditText tx2;
    EditText IP;
    RadioGroup BT_WIFI;
    RadioGroup ZEBRA_PB50;
    RadioGroup Invoice_to;
    /**
     * Spinner position of the chosen device; onCreate sets it to the last paired device whose name
     * equals app().bt_name, or leaves it at 0 so the first device is preselected.
     */
    int ft;

    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_bt);
        tx = (TextView) findViewById(R.id.btdevice);
        setTitle("Select Bluetooth Device");
        tx.setText("BT Device = " + app().bt_name);

        tx1 = (EditText) findViewById(R.id.printwidth);
        // Values below 2 are raised to 2 before they are shown, so a 0 or 1 saved by onDestroy
        // from an empty or small entry shows as 2 next time.
        if (app().print_width < 2) app().print_width = 2;
        if (app().print_min_length < 2) app().print_min_length = 2;
        tx1.setText(Integer.toString(app().print_width));
        tx2 = (EditText) findViewById(R.id.minlength);
        tx2.setText(Integer.toString(app().print_min_length));

        BT_WIFI = (RadioGroup) findViewById(R.id.PrintGroup1);
        if (app().print_mode == 1) BT_WIFI.check(R.id.radio0);
        else                       BT_WIFI.check(R.id.radio1);

        ZEBRA_PB50 = (RadioGroup) findViewById(R.id.PrintGroup2);
        // Only printer codes 1 and 2 check a button; any other code leaves the group with nothing
        // checked.
        if (app().printer == 1) ZEBRA_PB50.check(R.id.print0);
        if (app().printer == 2) ZEBRA_PB50.check(R.id.print1);

        IP = (EditText) findViewById(R.id.Print_ip);
        IP.setText(app().print_ip);

        Invoice_to = (RadioGroup) findViewById(R.id.PrintGroup3);
        if (app().print_invoice)  Invoice_to.check(R.id.print12);
        else                Invoice_to.check(R.id.print11);
        /**************************************************************************************/
        BluetoothAdapter localAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = localAdapter.getBondedDevices();

        ft = 0;
        for (BluetoothDevice bt : pairedDevices) {
            list.add(bt.getName());
            addr.add(bt.getAddress());
            if (app().bt_name.equals(bt.getName())) {
                ft = list.size()-1;
            }
        }
        // With no paired devices the spinner gets no adapter or listener, so bt_name and bt_add
        // keep their earlier values.
        if (list == null || list.size() == 0)
            tx.setText("NO PAIRED DEVICES");
        else {
            adapter1 = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, list);
            adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp = (Spinner) findViewById(R.id.bt_device);
            sp.setAdapter(adapter1);
            sp.setSelection(ft);
            sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    ft = position;
                    // Name and address are taken at the same index, so the saved pair describes
                    // one device; the label is then updated to match.
                    app().bt_name = list.get(position);
                    app().bt_add = addr.get(position);
                    tx.setText("BT Device = " + app().bt_name);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    return;
                }
            });
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        String add1_s =  tx1.getText().toString();
        // An empty field is saved as 0. Short.valueOf rejects text that is not a whole number or
        // lies outside -32768 to 32767, such as "abc" or "40000"; the error is then reported and
        // the earlier print_width is kept.
        if (add1_s.length() == 0)  add1_s = "0";
        short print_width = 0;
        try {
            print_width = Short. valueOf(add1_s).shortValue();
            app().print_width = print_width;
        } catch (NumberFormatException e) {
            front.BIG_ERROR("EXCEPT NUMFORMAT");
        }
        String add2_s =  tx2.getText().toString();
        if (add2_s.length() == 0)  add2_s = "0";
        short print_min_length = 0;
        try {
            print_min_length = Short. valueOf(add2_s).shortValue();
            app().print_min_length = print_min_length;
        } catch (NumberFormatException e) {
            front.BIG_ERROR("NUM FORMAT 2");
        }
        app().print_ip = IP.getText().toString();

        // Any state other than radio0 checked, including nothing checked, is stored as mode 2.
        if (BT_WIFI.getCheckedRadioButtonId() == R.id.radio0)
            app().print_mode = 1;   //BT
        else
            app().print_mode = 2;   //WIFI


        // If neither printer button is checked, app().printer keeps its earlier value.
        if (ZEBRA_PB50.getCheckedRadioButtonId() == R.id.print0)
        app().printer = 1;   //ZEBRA
        else
            if (ZEBRA_PB50.getCheckedRadioButtonId() == R.id.print1)
                app().printer = 2;   //PB50


        app().print_invoice = (Invoice_to.getCheckedRadioButtonId() == R.id.print12);

        // The editor collects all eight settings, and apply() then writes them asynchronously, so
        // onDestroy does not wait for the file.
        SharedPreferences settings = getSharedPreferences(app().get_PREF_FILE_NAME(),MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt("Print_width", app().print_width);
        editor.putInt("Print_min_length", app().print_min_length);

        editor.putInt("Print_mode", app().print_mode);
        editor.putInt("Print_printer", app().printer);
        editor.putString("Print_IP", app().print_ip);
        editor.putBoolean("Print_Invoice", app().print_invoice );
        editor.putString("BT_Name", app().bt_name);
        editor.putString("BT_Add", app().bt_add);

        editor.apply();
    }
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        ft = position;
        app().bt_name = list.get(position);
        app().bt_add = addr.get(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        return;
    }
}
