/*
 * Shows a confirmation screen before a hot sync. It displays the sync IP, port and user held in
 * the shared GlobalData singleton. The main button reports RESULT_OK only when its label is no
 * longer "Cancel" and the checkbox is ticked. Tapping a letter in the order grid stores that
 * character in GlobalData.list_char and finishes with RESULT_OK. The options menu edits IP, user
 * or port through String_input_Activity and saves the answer to shared preferences in
 * onActivityResult, or emails log files from the sdcard log folder.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class Hot_sync_checklist extends Activity {
	public LinearLayout V;
	public  GridView ListSet;
	public  CheckBox MR8_Front;
	public Button HotSync;
	public char[] orderlist =  new char[26];
	public TextView IP;
	public TextView Port;
	public TextView User;
	/**
	 * These values are both menu item IDs and request codes; the menu also uses the literal IDs 3
	 * to 6, where 3 and 4 mean the email items rather than these names.
	 */
	private static final int GET_IP_ADDRESS 	=  1;
	private static final int GET_USERNAME 		=  2;
	private static final int OK_TO_WIFI 		= 3;
	private static final int GET_SYNC_PORT	= 4;

	/**
	 * Every access to shared settings goes through this singleton, so values changed here are seen
	 * by other screens that read GlobalData.
	 */
	public static GlobalData app() {
		return GlobalData.getInstance();
	}

	protected SubMenu   fileMenu;
	Menu menu;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_sync);
		V = (LinearLayout)findViewById(R.id.Hotsync_layout);
		IP = (TextView)(findViewById(R.id.hotsync_ip));
		IP.setText("Sync_IP = " + app().syncIP);
		Port = (TextView)(findViewById(R.id.hotsync_port));
		Port.setText("Port = " + Integer.toString(app().get_hotsync_port()));
		User = (TextView)findViewById(R.id.hotsync_user);
		User.setText("User = " + app().user);
		MR8_Front = (CheckBox)findViewById(R.id.Hotsync_CheckBox01);

		MR8_Front.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {check_state();}});
		HotSync =(Button)findViewById(R.id.Hotsync_Button01);
		// The label doubles as state: check_state switches it, and the click handler reads it back
		// to choose the result.
		HotSync.setText("Cancel");
		HotSync.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// matches treats "Cancel" as a whole-string pattern, so only the exact label
				// cancels outright.
				if (HotSync.getText().toString().matches("Cancel"))
					Hot_sync_checklist.this.setResult(android.app.Activity.RESULT_CANCELED);
				else
				{
					if(MR8_Front.isChecked()) 
						Hot_sync_checklist.this.setResult(android.app.Activity.RESULT_OK);
					else
						Hot_sync_checklist.this.setResult(android.app.Activity.RESULT_CANCELED);
				}
				// Clearing list_char to a space means finishing through the button never passes a
				// grid letter on; only a grid tap sets one.
				app().list_char = ' ';
				Hot_sync_checklist.this.finish();
			}
		});
		// This local variable shadows the ListSet field, which is never assigned here.
		GridView ListSet  = (GridView ) findViewById(R.id.hotsync_ordergrid);
		if (app().orderlists.length() > 0)
		{
			// The whole orderlists string is passed as one array element; the adapter then shows
			// one cell per character, so "ABC" gives three cells A, B and C.
			ListSet.setAdapter(new FunnyLookingAdapter(this, android.R.layout.simple_list_item_1, new String[]{app().orderlists}));
			ListSet.setFocusable(true);
			ListSet.setFocusableInTouchMode(true);
			ListSet.setClickable(true);
			ListSet.invalidate();
			ListSet.forceLayout();
			ListSet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView parent, View v, 	int position, long id) {
					// Because getCount returns the string length, a cell's position is also its
					// character index.
					char c = app().orderlists.charAt(position);
					// Taps are ignored until the checkbox is ticked.
					if (MR8_Front.isChecked())
					{
						app().list_char = c;
						setResult(android.app.Activity.RESULT_OK);
						finish();
					}
				}
			});
		}
		else
			ListSet.setVisibility(View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, GET_IP_ADDRESS, 0, "SyncIP= " + app().syncIP);
		menu.add(0, GET_USERNAME, 0, "User= " + app().user);
		// The port item uses ID 5 because 4 is taken by "Last 4 Weeks"; selecting it still uses
		// GET_SYNC_PORT as the request code.
		menu.add(0, 5, 0, "Port= " + app().hotsync_port);
		fileMenu = menu.addSubMenu("Email Logs");
		fileMenu.add(0, 3, 0, "  This Week");
		fileMenu.add(0, 4, 0, "  Last 4 Weeks");
		menu.add(0, 6, 0, "Look for Sync");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		Intent intent;
		// Each edit case reloads its value from these preferences, with a default, before opening
		// the input screen, so the input starts from the saved value.
		SharedPreferences mPrefs = getSharedPreferences(app().get_PREF_FILE_NAME(), MODE_PRIVATE);
		String am ;
		Intent sendIntent;
		switch (item.getItemId()) 
		{
		case GET_IP_ADDRESS:  //Identify the sync IP
			app().syncIP = mPrefs.getString("Sync_IP", "192.168.1.1");

			intent = new Intent(this,String_input_Activity.class);
			intent.putExtra("Caption","Sync_IP Address");
			intent.putExtra("input",app().syncIP);
			intent.putExtra("keyboard","phone");
			startActivityForResult(intent, GET_IP_ADDRESS);
			break;

		case 5:
			app().hotsync_port = mPrefs.getInt("Hotsync_port", 55155);
			intent = new Intent(this,String_input_Activity.class);
			intent.putExtra("Caption","Enter Port");
			intent.putExtra("input",Integer.toString(app().get_hotsync_port()));
			startActivityForResult(intent, GET_SYNC_PORT);
			break;

		case GET_USERNAME: //Identify the User name
			app().user = mPrefs.getString("User_Name", "User");
			intent = new Intent(this, String_input_Activity.class);
			intent.putExtra("Caption","Enter User Name (No Spaces)");
			intent.putExtra("input",app().user);
			startActivityForResult(intent, GET_USERNAME);
			break;

		case 3:
			am = app().mysdcard + "/log/" + app().week_filename + ".html";
			File ff = new File(am);
			// The week's HTML log is sent only when it exists, is not empty, and the first Weekf
			// entry has an address; otherwise nothing happens.
			if (ff.exists()&&(ff.length() > 0)&&(app().Weekf[0].c_email_address  != null)&&(app().Weekf[0].c_email_address.length() > 0))
			{

				sendIntent = new Intent(android.content.Intent.ACTION_SEND);
				sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {app().Weekf[0].c_email_address});
				sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Phone " + app().user + " - Log File");
				sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(ff));
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Emailfile")); 
			}
			break;

		case 4:  //Send all non-empty log files
			am = app().mysdcard + "/log/";
			ff = new File(am);
			// listFiles returns null when the log path is missing or is not a directory, and then
			// nothing is sent.
			File[] all = ff.listFiles();	
			if ((all != null)&&(app().Weekf[0].c_email_address  != null)&&(app().Weekf[0].c_email_address.length() > 0))
			{  
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
				emailIntent.setType("text/plain");
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Phone " + app().user + " - Log File");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {app().Weekf[0].c_email_address});
				ArrayList<Uri> uris = new ArrayList<Uri>();
				for(int n = 0;n < all.length;n++)
				{
					// Zero-length files are left out; if every file is empty, the chooser still
					// opens with an empty attachment list.
					if (all[n].length() > 0)
					{
						Uri u = Uri.fromFile(all[n]);
						uris.add(u);
					}
				}
				emailIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uris);
				startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			}
			break;
		}
		return true;
	}
	/**
	 * The entered text is taken from GlobalData.result_string, and the result intent is not read;
	 * a non-OK result leaves every setting unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,  Intent result)
	{
		SharedPreferences mPrefs;
		SharedPreferences.Editor editor;
		switch (requestCode)
		{
		case GET_IP_ADDRESS:
			if (resultCode == android.app.Activity.RESULT_OK)
			{
				mPrefs = getSharedPreferences(app().get_PREF_FILE_NAME(), MODE_PRIVATE);
				editor = mPrefs.edit();
				editor.putString("Sync_IP", app().result_string);
				app().syncIP =app().result_string;
				// apply writes the preference asynchronously, while the GlobalData copy is already
				// updated for immediate use.
				editor.apply();
				IP =(TextView)findViewById(R.id.hotsync_ip);
				IP.setText("Sync_IP = " + app().syncIP);
			}
			break;

		case GET_USERNAME:
			if (resultCode == android.app.Activity.RESULT_OK)
			{
				mPrefs = getSharedPreferences(app().get_PREF_FILE_NAME(), MODE_PRIVATE);
				editor = mPrefs.edit();
				// Spaces become underscores before saving, so "Jo Ann" is stored as "Jo_Ann".
				app().user  = app().result_string.replaceAll(" ","_");
				editor.putString("User_Name",app().user);
				editor.apply();
				User =(TextView)findViewById(R.id.hotsync_user);
				User.setText("User = " + app().user);
	
			}
			break;

		case GET_SYNC_PORT:
			if (resultCode == android.app.Activity.RESULT_OK && app().result_string.matches("\\d{1,5}"))
			{
				mPrefs = getSharedPreferences(app().get_PREF_FILE_NAME(), MODE_PRIVATE);
				editor = mPrefs.edit();
				// Only a whole number of up to five digits is taken; any other text leaves the
				// port as it was.
				editor.putInt("Hotsync_port", Integer.valueOf(app().result_string));
				// The digits are parsed a second time for GlobalData, and the label is then
				// refreshed through get_hotsync_port.
				app().hotsync_port = Integer.valueOf(app().result_string);
				editor.apply();
				Port =(TextView)findViewById(R.id.hotsync_port);
				Port.setText("Port = " +  Integer.toString(app().get_hotsync_port()));
			}
			break;
		}
	}

	/**
	 * Runs on each checkbox click, updating the button label and the background colour to match
	 * the box.
	 */
	protected void check_state()
	{
		// While the user name is still the default "User", a name is requested instead, and the
		// label stays "Cancel" even if the box is now ticked, so the button still cancels.
		if (app().user.contentEquals("User"))
		{
			Intent intent = new Intent(this,String_input_Activity.class);
			intent.putExtra("Caption","Enter User Name");
			intent.putExtra("input","");
			startActivityForResult(intent, GET_USERNAME);
		}
		else
		{
			if(MR8_Front.isChecked()) 
			{
				// This label makes the button's handler use the checkbox to decide on RESULT_OK.
				HotSync.setText("Continue with Hotsync");
				V.setBackgroundColor(getResources().getColor(R.color.dullgreen));
			}
			else
			{
				HotSync.setText("Cancel");
				V.setBackgroundColor(getResources().getColor(R.color.red));
			}
		}
	}

	/**
	 * Shows the single string in flags[0] as a grid of single characters, reusing row views when
	 * the grid offers one.
	 */
	private class FunnyLookingAdapter extends ArrayAdapter<String> {
		public Context ctxt;
		public String[] flags;

		FunnyLookingAdapter(Context ctxt, int resource, String[] flags) {
			super(ctxt, resource, flags);
			this.ctxt = ctxt;
			this.flags = flags;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView==null) {
				LayoutInflater inflater=LayoutInflater.from(ctxt);
				// Inflated with no parent, so the row takes its size from the grid rather than
				// from the layout's root parameters.
				convertView=inflater.inflate(R.layout.flagrow, null);
			}
			TextView label = (TextView)convertView.findViewById(R.id.flagrow1);
			// The cell text is the character at this position of the one string, not an array
			// element.
			label.setText(java.lang.Character.toString(flags[0].charAt(position)));
			label.setGravity(Gravity.CENTER);
			// 0xFF000000 is opaque black, set each time because reused views keep their old
			// settings.
			label.setTextColor(0xFF000000);
			return(convertView);
		}
		@Override
		public int getCount(){return(flags[0].length());}
	}
}
