/*
 * In the background it checks that Bluetooth is enabled and that bt_add is a valid address, and
 * otherwise returns without sending. It then opens an RFCOMM socket to the standard Serial Port
 * Profile service, writes the bytes and closes everything. Every failure on the way is reported
 * through front.BIG_ERROR.
 */
package test2.milk.com.myapplication;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Sends one string over an RFCOMM socket to app().bt_add. The constructor starts the task, so the
 * send runs in the background, one send after another.
 */
public class BT_Sender extends AsyncTask<String,Void,Void> {

	 public static final String DEVICE_NAME = "device_name";
	 /**
	  * The well-known Serial Port Profile UUID, which serial printers and similar devices usually
	  * expose.
	  */
	 private static final UUID MY_UUID
		= UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	 public static final String TOAST = "toast";
	 private static final int REQUEST_ENABLE_BT = 2;
	OutputStream mmOutStream;
	InputStream mmInStream;

	static  String SS;

	public static final int WAIT_DIALOG = 10000;


	public static GlobalData app(){return  GlobalData.getInstance();}

	 public BT_Sender(String s)
	 {
		 // These toasts only warn; without a valid address nothing is sent.
		 if (app().bt_add.length()==0) {
			 Toast toast = Toast.makeText(app().context, "BT Device NOT Selected", Toast.LENGTH_LONG);
			 toast.show();
		 }
		 if (s==null || s.isEmpty())
		 {
			 Toast toast = Toast.makeText(app().context, "BT Device Output Blank", Toast.LENGTH_LONG);
			 toast.show();
		 }
		 SS=s;
		execute(SS);
	 }


	@Override
	protected Void doInBackground(String... params) {
		// The parameter passed to execute is used here, not the static SS field.
		String SS=null;
		SS=params[0];
		BluetoothAdapter Bluetooth = BluetoothAdapter.getDefaultAdapter();
		if(Bluetooth.isEnabled()) {
			BluetoothDevice device = null;
			if (!BluetoothAdapter.checkBluetoothAddress(app().bt_add)) return null;
			// Discovery is cancelled first, because an ongoing scan slows down or disturbs RFCOMM
			// connects.
			Bluetooth.cancelDiscovery();
			device = Bluetooth.getRemoteDevice(app().bt_add);
			BluetoothSocket talk = null;

			try {
				talk = device.createRfcommSocketToServiceRecord(MY_UUID);
				talk.connect();
				sleep(100);
				mmOutStream = talk.getOutputStream();
				mmInStream = talk.getInputStream();
				byte[] ss = SS.getBytes();
				// the last byte is replaced by a terminating zero
				ss[ss.length - 1] = 0x00;
				sleep(100);
				mmOutStream.write(ss);
				// The 2000 ms pause comes before flush and close, so the socket stays open at
				// least that long after the write.
				sleep(2000);
				mmOutStream.flush();
				mmOutStream.close();
				mmInStream.close();
				talk.close();
			} catch (Exception e) {
				front.BIG_ERROR("BACKGROUND_PROC " + e.getMessage());
			}
		}
		return null;
	}

	/**
	 * If the thread is interrupted, the pause only ends early and prints a stack trace; the send
	 * continues.
	 */
	public void sleep(int t)
	{
		try
		{
			Thread.sleep(t);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}
}
