/*
 * Downloads a prepared text file of messages from a sync server and sends each message by SMS,
 * appending every send and delivery report to a log file on storage. The Get List button runs an
 * AsyncTask that fetches files over a socket, deletes the old log and opens the text viewer. The
 * Send button takes a partial wake lock and starts a worker thread that reads the log to find
 * numbers already handled, counts what is left, then calls sendSMS for each remaining message with
 * a 37-second pause after each. The worker and the main thread share the static progress bar,
 * counters and wake lock, and the worker posts to the handler to show or close dialogs and to end
 * the run. The menu edits the stored sync IP, and the checkbox sets a flag that adds a prefix to
 * each message.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class SMSW_send extends Activity {
    //------------------------------------------------------------------------
    // Static Value!
    //------------------------------------------------------------------------
    private static final int GET_IP_ADDRESS = 1;

    //------------------------------------------------------------------------
    // Values!
    //------------------------------------------------------------------------
    public  CheckBox SMScheckBox;
    public Button SMS_Getlist;
    public Button SMS_Send;
    public Button SMS_Log;
    public TextView IP;
    public TextView Port;
    public TextView Title;
    /**
     * Static, like the counters below, so the worker thread and any recreated instance of this
     * activity share one progress bar reference.
     */
    private static ProgressBar pB;
    /**
     * Number of messages sent in the current run; reset to 0 in the worker's finally block.
     */
    private static int pos=0;
    /**
     * Position saved by an earlier instance, filled in by RestoreInstanceState.
     */
    private static int oldpos = 0;
    /**
     * Messages to send in the current run, counted by the worker from the text file before sending
     * starts.
     */
    private static int count = 0;
    private ProgressDialog pd;
    /**
     * Held from the Send tap until the worker's finally block; its held state doubles as the busy
     * flag for the Send button.
     */
    static PowerManager.WakeLock mWakeLock;
    Menu menu;

    //------------------------------------------------------------------------
    // My Static
    //------------------------------------------------------------------------
    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    //------------------------------------------------------------------------
    // | ---- | Create
    //------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        // Runs before the layout is set, which works because only the static counters are restored
        // and no views are touched.
        if ( savedInstanceState != null)
            RestoreInstanceState( savedInstanceState );

        //---------------------------------------------------------------------
        // Do it!
        //---------------------------------------------------------------------
        setContentView( R.layout.sms_send);

        //---------------------------------------------------------------------
        // IP/Port
        //---------------------------------------------------------------------
        IP = (TextView) findViewById(R.id.sms_ip);
        IP.setText("Sync_IP = " + app().syncIP);
        Port = (TextView) findViewById(R.id.sms_port);
        // The port shown is the fixed one getInvoiceData connects to.
        Port.setText("Port = 55155");

        pB = (ProgressBar)findViewById(R.id.progressBar1);
        pB.setVisibility(View.GONE);

        //---------------------------------------------------------------------
        // Get List
        //---------------------------------------------------------------------
        SMS_Getlist = (Button) findViewById(R.id.sms_Button01);
        SMS_Getlist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Runs on a background thread and opens the text viewer itself when done, whether
                // or not the download worked.
                getInvoiceData task = new getInvoiceData(SMSW_send.this);
                task.execute();

            }
        });

        //---------------------------------------------------------------------
        // O2 - Hack
        //---------------------------------------------------------------------
        SMScheckBox = (CheckBox) findViewById(R.id.SMScheckBox);
        SMScheckBox.setChecked(app().IsO2);
        SMScheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Writes the preference only on a real change and keeps the global flag in step
                // with it; sendSMS reads the checkbox itself for each message.
                if (app().IsO2 != SMScheckBox.isChecked()) {
                    SharedPreferences prefs = getSharedPreferences(app().get_PREF_FILE_NAME(), MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("IsO2", SMScheckBox.isChecked());
                    editor.apply();
                    app().IsO2 = SMScheckBox.isChecked();
                }
            }
        });

        //---------------------------------------------------------------------
        // Do SMS # 1
        //---------------------------------------------------------------------
        SMS_Send = (Button) findViewById(R.id.sms_Button02);
        SMS_Send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The sending thread holds the lock until its run ends: a tap meanwhile sends nothing.
                if (mWakeLock != null && mWakeLock.isHeld())
                    return;

                // Get Lock - Just because Phone Locks...
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                // A partial wake lock keeps the CPU running with the screen off, so the worker
                // carries on through its long pauses.
                mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "for_sms");
                mWakeLock.acquire();

                // Send an SMS
                SmsManager sm = SmsManager.getDefault();
                // Returns at once; the sending runs on its own thread.
                do_SMS_Invoice();
                pB.setMax(100 + 1);
            }
        });

        //---------------------------------------------------------------------
        // Show Log Report
        //---------------------------------------------------------------------
        SMS_Log =  (Button) findViewById(R.id.sms_Button03);
        SMS_Log.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent inp = new Intent(SMSW_send.this, ScrollPage.class);
                inp.putExtra("SMS_Log", true);
                startActivity(inp);

            }
        });

        //---------------------------------------------------------------------
        // Set Up Based on Title
        //---------------------------------------------------------------------
        Intent intKey = getIntent();
        String caption = intKey.getStringExtra("Caption");
        // These two captions reuse the screen for one-off messages: the server controls are hidden
        // and the viewer opens straight away with the SMS_Text extra.
        if (caption.equalsIgnoreCase("Send Card")) {

            //---------------------------------------------------------------------
            // Button and TexView
            //---------------------------------------------------------------------
            Title = (TextView) findViewById(R.id.sms_TextView01);
            Title.setText("Send SMS Business Card");
            SMS_Send.setText("Send SMS Card");
            IP.setVisibility( View.GONE );
            Port.setVisibility( View.GONE );
            SMS_Getlist.setVisibility( View.GONE );

            Intent callintent = new Intent(this, ScrollPage.class);
            callintent.putExtra("SMS_Text", true);
            startActivity(callintent);
        }
        if (caption.equalsIgnoreCase("Send Now")) {

            //---------------------------------------------------------------------
            // Button and TextView
            //---------------------------------------------------------------------
            Title = (TextView) findViewById(R.id.sms_TextView01);
            Title.setText("Send You Were Out");
            SMS_Send.setText("Send Message");
            IP.setVisibility( View.GONE );
            Port.setVisibility( View.GONE );
            SMS_Getlist.setVisibility( View.GONE );

            Intent callintent = new Intent(this, ScrollPage.class);
            callintent.putExtra("SMS_Text", true);
            startActivity(callintent);

        }
        if (oldpos >0 && oldpos < count) {
        }
    }
    //------------------------------------------------------------------------
    // | ---- | Save State
    //------------------------------------------------------------------------
    public void onSaveInstanceState(Bundle b){
        super.onSaveInstanceState(b);
        // Saves the static counters; they come back through RestoreInstanceState in onCreate.
        b.putInt("count", count);
        b.putInt("pos", pos);
    }
    //------------------------------------------------------------------------
    // | ---- | Restore State
    //------------------------------------------------------------------------
    public void RestoreInstanceState(Bundle b) {
        count = b.getInt("count");
        // The saved position goes into oldpos, leaving pos free for the next run.
        oldpos = b.getInt("pos");
    }

//------------------------------------------------------------------------
// | -1-- | Do Invoice SMS!!
//------------------------------------------------------------------------
    private void do_SMS_Invoice() {

        // Shown on the main thread before the worker starts; the worker's finally block hides it
        // again through handler code 1.
        pB.setVisibility(View.VISIBLE);

        new Thread() {
            public void run() {

                //
                // Make a list of Delivered Messages
                //
                ArrayList<String> delivered_numbers = new ArrayList<String>();

                // delivered_numbers collects every number found in the log, and any message to one
                // of them is neither counted nor sent. A rerun after a stopped run therefore
                // resumes with the numbers not yet logged.
                try {
                //
                // Collect the numbers already in the log
                //   If no log - zero - continue.
                //
                try {
                    BufferedReader input = new BufferedReader(new FileReader(app().mysdcard + "Milk_SMS/SMS_Log.log"));
                    String str;
                    count = 0;
                    // Each log entry has the layout sms_log writes: the underscore time stamp, the
                    // address, a line "<number> SMS ..." and a blank line.
                    while ((str = input.readLine()) != null) {

                        // Each entry starts with a time stamp line,
                        // the number is on the line after the address
                        if (str.startsWith("_")) {

                            // Skip one - should be address
                            input.readLine();

                            str = input.readLine();
                            // Keeps the text before the first space, which is the number sms_log
                            // wrote before " SMS sent", " SMS delivered" or " SMS not delivered",
                            // so a number with any of these entries is skipped.
                            str = str.substring(0, str.indexOf(" "));

                            // Skip the excluded number
                            if ( !str.matches("07700900123") && !delivered_numbers.contains(str))
                                delivered_numbers.add(str);

                        }
                    }
                    input.close();
                }
                catch (IOException e) {
                    // A missing log is expected after Get List deletes it; the run then sends
                    // every message in the text file.
                    Log.d("do_SMS_Invoice", "Log File not Found");
                }

                //
                // Work out how many SMS's there are to send
                //
                try {
                    BufferedReader input = new BufferedReader(new FileReader(app().mysdcard + "Milk_SMS/SMS_Text"));
                    String str;
                    // This second pass only counts, so the progress bar and the remaining-time
                    // figure have a total before the first send.
                    count = 0;
                    while ((str = input.readLine()) != null) {

                        // Get Address line
                        if (str.startsWith(";")) {
                            // A header line ";N;rest" gives the number N, the text between the
                            // first two semicolons.
                            String temp = str.substring(1);
                            temp = temp.substring(0, temp.indexOf(";"));

                            if ( !delivered_numbers.contains(temp))
                                count++;
                        }
                    }
                    // count is the number of headers whose number is not in the log.
                    pB.setMax(count);
                    input.close();
                }
                catch (IOException e) {
                    Log.d("do_SMS_Invoice", "File not Found");
                }

                //
                // Now actually read the commands and send
                // the SMS.
                //
                try {
                    BufferedReader input = new BufferedReader(new FileReader(app().mysdcard + "Milk_SMS/SMS_Text"));
                    String str;

                    String phoneNumber = null;
                    String address = null;
                    String message = null;

                    // Third pass: body lines are collected until the next header, and only then is
                    // the previous message sent, so each message goes out once its full text is
                    // known. The null-or-empty check skips the state before the first header and
                    // headers with no body lines.
                    while ((str = input.readLine()) != null) {

                        // Get Address line
                        if (str.startsWith(";")) {

                            // If Valid Message - send it!
                            if ( message != null && message.length() != 0 ) {

                                if ( !delivered_numbers.contains(phoneNumber))
                                    sendSMS(phoneNumber, address, message);
                            }

                            String temp = str.substring(1);
                            // For ";N;rest", address is everything after the second semicolon and
                            // phoneNumber is N; for example ";5;A;B" gives address "A;B" and
                            // number "5".
                            address = temp.substring(temp.indexOf(";") + 1);
                            phoneNumber = temp.substring(0, temp.indexOf(";"));

                            // Starts a new body; each following line is appended with its line
                            // break, so the text keeps the file's layout.
                            message = "";
                        }
                        else
                            message += str + System.getProperty("line.separator");
                    }

                    // Send last one!
                    if (message != null && message.length() != 0) {

                        // The final message has no header after it, so it is checked and sent
                        // after the loop.
                        if ( !delivered_numbers.contains(phoneNumber))
                            sendSMS(phoneNumber, address, message);

                        // Close file
                        input.close();

                    }

                } catch (IOException e) {
                    Log.d("do_SMS_Invoice", "File not Found");
                }
                } finally {

                    // Close Progress bar
                    Message msg = new Message();
                    // Runs whether the passes succeed or throw: the handler hides the bar and
                    // signals the end, pos resets for the next run and the wake lock is released,
                    // which frees the Send button again.
                    msg.what = 1;
                    msg.obj = "Close Progress Bar";
                    handler.sendMessage(msg);

                    pos = 0;
                    mWakeLock.release();

                }

            }
        }.start();
    }

    //-------------------------------------------------------------------
    // | -1-- | Test version of Send SMS - progress only
    //-------------------------------------------------------------------
    public void test_sendSMS(String phoneNumber, String address, String message) {

        // Advances the progress and posts the same remaining-time dialog as sendSMS, without
        // sending, logging or waiting.
        Log.d("Send SMS", Integer.toString( pos) +" - " + phoneNumber + " - " + address );
        pos++;
        pB.setProgress(pos);

        Message msg = new Message();
        msg.what = 2;

        int sec = 37;
        // Minutes left assume 37 seconds per message with integer division: a total of 10 with pos
        // 3 gives 7*37/60 = 4.
        msg.obj = Integer.toString(count - pos) +
                " Left to Send - Complete in " +
                Integer.toString( (count - pos) * sec/60) + "min";
        handler.sendMessage(msg);

    }
    //-------------------------------------------------------------------
    // | -1-- | Handler for Progress Bar
    //-------------------------------------------------------------------
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // The handler was created during activity construction on the main thread with no
            // looper argument, so these branches run there. Code 1 ends a run, 2 and 4 open a
            // non-cancellable indeterminate dialog, and 3 dismisses it.
            if (msg.what == 1 ) {

                pB.setVisibility(View.GONE);
                try {
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                    // A failure to play the tone is ignored; the vibration below still marks the
                    // end.
                    r.play();
                } catch (Exception e) {}

                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(1000);

            } else if ( msg.what == 2) {

                pd = ProgressDialog.show(SMSW_send.this, "Waiting 37 sec.", msg.obj.toString(),
                        true, false);

            } else if ( msg.what == 3) {

                pd.dismiss();

            } else if ( msg.what == 4) {

                pd = ProgressDialog.show(SMSW_send.this, "Waiting", msg.obj.toString(),
                        true, false);
            }

        }
    };

    //-------------------------------------------------------------------
    // | -1- | Write Log for SMS Message
    //-------------------------------------------------------------------
    public void sms_log(long time, String address, String mess) {
        // Opened in append mode, so each entry is added after the existing log.
        try (BufferedWriter output = new BufferedWriter(new FileWriter(app().mysdcard + "Milk_SMS/SMS_Log.log", true))) {

            // The leading underscore in the pattern marks the start of an entry for the log reader
            // in do_SMS_Invoice.
            SimpleDateFormat formatter = new SimpleDateFormat("_yyMMdd_HHmmss");

            String ext = formatter.format(time);
            // The reader takes the number from the third written line, so the message must start
            // with the number followed by a space.
            output.write(ext + System
                    .getProperty("line.separator"));
            output.write(address + System
                    .getProperty("line.separator"));
            output.write(mess + System
                    .getProperty("line.separator")
                    + System.getProperty("line.separator"));
            output.flush();
            output.close();
        } catch (IOException e) {
            // The sending thread has no looper either: the toast is shown on the main thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getBaseContext(), "SMS Log Write Failure",
                            Toast.LENGTH_LONG).show();
                }
            });
        }
    }
    //-------------------------------------------------------------------
    // | -1-- | Send SMS Message!
    //-------------------------------------------------------------------
    public void sendSMS(String phoneNumber, String address, String message) {

        Log.d("Send SMS", phoneNumber + " - " + address );
        // Each number's reports come to its own receivers, which go once their report is in.
        String SENT = "SMS_SENT" + phoneNumber;
        String DELIVERED = "SMS_DELIVERED" + phoneNumber;

        // what we want to do with the send command
        this.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {

                // Each receiver unregisters on its first report, so it handles one report only.
                unregisterReceiver(this);
                switch(getResultCode())
                {
                    case Activity.RESULT_OK:
                        break;
                }
            }

        }, new IntentFilter(SENT));

        this.registerReceiver(new BroadcastReceiver() {
            boolean sent = false;
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                unregisterReceiver(this);
                Bundle bundle = arg1.getExtras();
                if (null != bundle) {
                    Object pdu = bundle.get("pdu");
                    // The delivery report intent carries the status PDU; its timestamp, not the
                    // local clock, goes into the log.
                    SmsMessage message = SmsMessage.createFromPdu((byte[])pdu);
                    long time = message.getTimestampMillis();

                    switch(getResultCode())
                    {
                        case Activity.RESULT_OK:
                            if (!sent) {
                                // Delivered and not-delivered entries both start with the number,
                                // so a later run skips this number either way.
                                sms_log(time, address, phoneNumber + " SMS delivered");
                                sent = true;
                            }
                            break;
                        case Activity.RESULT_CANCELED:
                            sms_log(time, address, phoneNumber + " SMS not delivered");
                            break;
                    }
                }

            }

        }, new IntentFilter(DELIVERED));


        // Request code and flags are both 0; the per-number action keeps the intents of different
        // numbers apart.
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,
                new Intent(SENT), 0);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0,
                new Intent(DELIVERED), 0);


        // get the message manager and send the message
        SmsManager sms = SmsManager.getDefault();
        // divideMessage splits the text into SMS-sized parts; with the checkbox ticked the fixed
        // prefix is added first, so it counts toward the split.
        ArrayList<String> parts = sms.divideMessage( SMScheckBox.isChecked() ? "*0#" + message : message);
        // Each intent list holds one entry, however many parts the message has.
        sms.sendMultipartTextMessage(phoneNumber, null,
                parts, new ArrayList<PendingIntent>(Arrays.asList(sentPI)), new ArrayList<PendingIntent>(Arrays.asList(deliveredPI)));

        long time = System.currentTimeMillis();
        // Logged at once with the local time, so the number is skipped on a later run even if no
        // delivery report arrives.
        sms_log(time, address, phoneNumber + " SMS sent");

        pos++;
        pB.setProgress(pos);

        // Show a waiting dialog and pause between messages
        try {
                Message msg = new Message();
                msg.what = 2;

                int sec = 37;
                msg.obj = "Sending -> " +
                        address.replaceAll("-","") +
                        "\n" +
                        Integer.toString(count - pos) +
                        " Left - Complete in " +
                        Integer.toString((count - pos) * sec / 60) +  " min";
                handler.sendMessage(msg);
                // Blocks the worker thread for the pause; the dialog posted above stays up until
                // the dismiss below.
                Thread.sleep(37000);

                pd.dismiss();

        } catch (InterruptedException e1) {
            // On interruption the dismiss above is not reached and the error is reported through
            // front.BIG_ERROR.
            front.BIG_ERROR("Exception during send SMS Sleep!");
        }
    }
//----------------------------------------------------------------
// Progress dialog test task
//----------------------------------------------------------------
    private class Send_Inv extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            // Once a second for 100 seconds posts code 4, which opens a Waiting dialog showing
            // this task's toString; onPostExecute then posts code 1.
            for( int n = 0; n < 100; n++) {
                try {

                    Thread.sleep(1000);

                            Message msg = new Message();
                            msg.what = 4;

                            msg.obj = this.toString();

                            handler.sendMessage(msg);

                } catch (InterruptedException e) {

                    e.printStackTrace();

                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            Message msg = new Message();
            msg.what = 1;
            msg.obj = "Close Progress Bar";
            handler.sendMessage(msg);
         }

    }
    //----------------------------------------------------------------
    // Get Invoice Data For SMSing
    //----------------------------------------------------------------
    private class getInvoiceData extends AsyncTask<Void, Void, String> {

        Context context;

        public getInvoiceData (Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute () {

        }

        @Override
        protected String doInBackground (Void... params) {

            try {

                // Connect to Sync
                String syncIP = app().syncIP;
                // Connects to the stored sync IP on the same fixed port the screen shows.
                Socket sock = new Socket( syncIP, 55155 );

                // Set Timeouts
                sock.setSoTimeout( 30000 );
                // Reads block for at most 30 seconds before a timeout ends the download through
                // the IOException branch; close waits up to 30 seconds for unsent data.
                sock.setSoLinger( true, 30 );

                // Get Readers
                OutputStream os = sock.getOutputStream();
                InputStream is = sock.getInputStream();

                //
                // Send request and receive files
                //
                byte[] b = new byte[5];
                // A 5-byte request: 'Y' followed by four zero bytes, since Java zero-fills new
                // arrays.
                b[0] = 'Y';
                front.sendmess(os, b, b.length);
                int size = 1;
                // front.readfile is called until it returns zero or less; size starts at 1 only to
                // enter the loop.
                while( size > 0 ) {

                    size = front.readfile( is );

                }
                sock.close();

                String s = app().mysdcard + "Milk_SMS/SMS_Log.log";
                File myFile = new File( s );
                // Deleting the log after a download means the next Send run starts with no numbers
                // to skip.
                myFile.delete();

            } catch (FileNotFoundException e) {

                // The worker thread has no looper: the toast is shown on the main thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast toast = Toast.makeText(context, "File Not Found!!", Toast.LENGTH_LONG);
                        toast.show();
                    }
                });

            } catch (IOException e) {

                front.BIG_ERROR(e.getMessage());

            }
            // Always returns null; onPostExecute ignores the result.
            return null;
        }

        @Override
        protected void onPostExecute (String result) {

            // Go to send SMS
            Intent in = new Intent(context, ScrollPage.class);
            // Runs on the main thread after any outcome, including a failed download.
            in.putExtra("SMS_Text", true);
            context.startActivity(in);

        }
    }
    //----------------------------------------------------------------
    // Set up Menu
    //----------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {

        // Set up Menu
        super.onCreateOptionsMenu( menu );
        // The only menu item; its title shows the sync IP as it was when the menu was built.
        menu.add( 0, GET_IP_ADDRESS, 0, "SyncIP= " + app().syncIP );
        return true;
    }
    //----------------------------------------------------------------
    // Handle Menu pick
    //----------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        super.onOptionsItemSelected(item);

        // Get Value
        SharedPreferences prefs = getSharedPreferences( app().get_PREF_FILE_NAME(), MODE_PRIVATE );

        // Intent
        switch ((item.getItemId())) {

            case GET_IP_ADDRESS:

                // Reloads the IP from preferences before editing, with a fixed default when none
                // is stored.
                app().syncIP = prefs.getString("Sync_IP","192.168.1.1");;

                // Get IP Address
                Intent inp = new Intent(SMSW_send.this, String_input_Activity.class);
                inp.putExtra("Caption", "Sync_IP Address");
                inp.putExtra("input", app().syncIP );
                inp.putExtra("keyboard", "phone");
                // The reply comes back in onActivityResult under the same request code.
                startActivityForResult(inp, GET_IP_ADDRESS);

                break;
        }

        return true;
    }
    //----------------------------------------------------------------
    // Handle OnActivityResult
    //----------------------------------------------------------------
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent result) {

        // Switch on Result
        switch( requestCode ) {

            case ( GET_IP_ADDRESS ):
                if( resultCode == Activity.RESULT_OK) {

                    // Get Value
                    SharedPreferences prefs = getSharedPreferences( app().get_PREF_FILE_NAME(), MODE_PRIVATE );

                    // Put in Shared Prefs
                    SharedPreferences.Editor editor = prefs.edit();
                    // The edited text arrives through the global result_string, not through the
                    // result intent; it is stored in preferences and in the global, then shown in
                    // the label.
                    editor.putString("Sync_IP", app().result_string);
                    app().syncIP = app().result_string;
                    editor.apply();

                    IP =  (TextView) findViewById(R.id.sms_ip);
                    IP.setText("Sync_IP = " + app().syncIP);
                }
                break;
        }
    }
}
