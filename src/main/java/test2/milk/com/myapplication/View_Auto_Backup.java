/*
 * Lets the user restore a week file from the Milk_Archive folder. onCreate lists that folder,
 * orders the names in reverse and shows them in a reused order-on-return layout with its extra
 * widgets hidden. A long press stores the row in the static pos and asks for confirmation through
 * Additem_YesNo. onActivityResult then moves the chosen archive into the Milk folder under
 * week_filename and copies its modification time. The static all array is shared by the activity
 * and its adapter.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class View_Auto_Backup extends Activity {
    FunnyLookingAdapter2 m_adapter;
    ListView listView;
    static File[] all;
    static int pos;

    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    TextView Text;
    Button Butt;
    Context context;

    public void onCreate(Bundle icicle) {

        super.onCreate(icicle);

        setContentView(R.layout.orderonreturn);

        context = this.getApplicationContext();

        Text = (TextView) findViewById(R.id.OORCust);
        Text.setVisibility(View.GONE);

        Butt = (Button) findViewById(R.id.OOR_Del1);
        Butt.setVisibility(View.GONE);
        setTitle("Recover Auto Backup");


        File ff = new File(  app().mysdcard + "Milk_Archive/" );
        all = ff.listFiles();
        // listFiles gives null when the folder is missing or unreadable; an empty array keeps the
        // sort and the adapter working with no rows.
        if (all == null) all = new File[0];
        // File compares by path name, so after the reversal below the names run in descending
        // order.
        Arrays.sort(all);
        // newest first
        for( int i = 0; i < all.length/2; i++ )
        {
            File temp = all[i];
            all[i] = all[ all.length - i - 1];
            all[ all.length - i - 1] = temp;
        }
        m_adapter = new FunnyLookingAdapter2(context, all );

        listView = (ListView) findViewById(R.id.OOrlistView1);

        // Assign adapter to ListView

        listView.setAdapter(m_adapter);
        listView.setFocusable(false);
        listView.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, final View arg1,
                                           int position, long arg3) {
                // Request code 1 ties the answer to the case handled in onActivityResult.
                Intent intent = new Intent(context,
                        Additem_YesNo.class);
                intent.putExtra("Caption", "Replace File with:-");
                intent.putExtra("Lin1", all[position].getName());
                intent.putExtra("Lin2", "Size=" + Long.toString( all[position].length() ) + " ??" );
                startActivityForResult(intent, 1);
                // The result is delivered after this handler returns, so pos is already set when
                // onActivityResult reads it.
                pos =position;
                return true;
            }
        } );
    }

        protected void onActivityResult ( int requestCode ,
        int resultCode , Intent result) {

            switch (requestCode) {
                case 1:
                    if (resultCode == RESULT_OK) {
                        // A restore goes ahead only when no week file is named yet, or when the
                        // first 8 characters of the archive name match week_filename ignoring
                        // case; otherwise the screen stays open and nothing moves. With no name
                        // yet, those 8 characters become the new week_filename.
                        if ( app().week_filename.length() == 0 ||
                                all[pos].getName().regionMatches ( true, 0, app().week_filename, 0 , 8 ) ) {
                            if ( app().week_filename.length() == 0 ) app().week_filename
                                    = all[pos].getName().substring ( 0, 8) ;

                            String s1 =  app().mysdcard + "Milk_Archive/" + all[pos].getName();
                            File f1=new File(s1);
                            String s2 =  app().mysdcard + "Milk/" + app().week_filename ;
                            File f2=new File(s2);
                            try {
                                front.moveFile( f1, f2, true);
                                // The restored file takes the archive's modification time, which
                                // is also recorded in filedate.
                                f2.setLastModified(all[pos].lastModified());
                                // front.v2 may be null, so the status text is set only when it
                                // exists.
                                if ( front.v2 != null) {
                                    front.v2.setText("Got file " + app().week_filename);
                                }
                                app().filedate = all[pos].lastModified();
                            } catch (IOException e) {
                                front.BIG_ERROR( "VALUE INP NUM FORMAT");
                            }

                            finish();
                        }
                    }
            }
        }

    class FunnyLookingAdapter2 extends ArrayAdapter {
        Context ctxt;

        /**
         * The base ArrayAdapter gets no items; getCount and getView read the shared all array
         * instead, which this constructor reassigns.
         */
        FunnyLookingAdapter2(Context ctxt1, File [] allin ) {
            super(ctxt1, android.R.layout.simple_list_item_1);
            this.ctxt = ctxt1;
            all = allin;
        }

        public void contentChanged() {
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return (all.length );
        }

        @Override
        public View getView(final int position,
                            View convertView,
                            final ViewGroup parent) {
            TextView
                    txt;

            if (convertView == null) {
                // Rows are built in code and reused when the list hands back an earlier view.
                convertView = getGenericView( 26 );
            }

            txt = (TextView) convertView;

            txt.setText( all[position].getName());


            txt.setTextSize(16);


            txt.setTextColor(parent.getResources().getColor(R.color.white));

            return txt;

        }

        /**
         * Sizes in dp are converted to pixels with densityDpi / 160: the 26 dp row is 52 px at 320
         * dpi, and the 10 dp padding is 20 px.
         */
        public TextView getGenericView(int higt) {
            // Layout parameters define each row's height
            AbsListView.LayoutParams lp
                    = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (higt * app().densityDpi) / 160
            );
            // Text View
            TextView textView = new TextView(this.ctxt);
            // Set text view layout parameters
            textView.setLayoutParams(lp);
			// Center the text vertically, left aligned

            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			// Set the text starting position

            textView.setPadding((10 * app().densityDpi ) / 160, 0, 0, 0);
            return textView;
        }

        public boolean isClickable(int a, int b) {
            return true;
        }

    };
    }
