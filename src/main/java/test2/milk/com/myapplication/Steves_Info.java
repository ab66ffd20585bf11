/*
 * Shows a read-only page that lists the storage folders Android suggests beside the folders the
 * app actually uses, and closes on Exit. onCreate builds one string from the external cache
 * directory, the system data directory, app().mysdcard and app().data_folder, adding the names of
 * the subfolders under the sdcard folder, with CR LF line breaks.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Steves_Info extends Activity
{
    private Context mycontext;
    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    public Button Exit;

    private TextView list;

    /**
     * Carriage return and line feed character codes; every line of the text ends with cr followed
     * by lf.
     */
    public static char cr = 13;
    public static char lf = 10;

    private String sd_folder;
    private String data_folder;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collect_list);

        mycontext = this.getBaseContext();

        list = (TextView) findViewById(R.id.textview_Coll1);
        Exit  = (Button) findViewById(R.id.Collectexit);
        Exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });



        // String.valueOf turns a null directory, returned when external storage is unavailable,
        // into the text null instead of throwing.
        sd_folder = String.valueOf(mycontext.getExternalCacheDir());
        data_folder = Environment.getDataDirectory().toString();

        String ss =
                 "Android Recommended Folders:-" + cr + lf
                + "      sdcard  = " + sd_folder + cr + lf

                + "      datadir = " + data_folder + cr + lf

                + cr + lf + "Android Actual Folders:-" + cr + lf
                + "      sdcard  = " +app().mysdcard + cr + lf

                + "                     /log" + cr + lf
                + "                     /Milk" + cr + lf
                + "                     /Milk_Archive" + cr + lf
                + "                     /Milk_History" + cr + lf
                + "                     /Milk_SMS" + cr + lf
                + "      datadir = " + app().data_folder + cr + lf;

        list.setText(ss);

    }
}
