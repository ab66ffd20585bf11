package test2.milk.com.myapplication;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Reports the GPS progress to DelList1's handler about once a second: the time since the start,
 * whether the listener holds a fix, and the fix. setState(0) stops it and removes the updates.
 */
public class GpsThread extends Thread
{
	public static final int MESSAGE_GPS = 6;	// anything but DelList1.MESSAGE_STATE_CHANGE

	private final Handler mHandler;
	private final LocationManager lm;
	private final GpsLocationListener listener;
	private volatile int mState = 1;

	public GpsThread(Handler h, LocationManager lm, GpsLocationListener listener)
	{
		mHandler = h;
		this.lm = lm;
		this.listener = listener;
	}

	public void setState(int state)
	{
		mState = state;
	}

	public void run()
	{
		long start = System.currentTimeMillis();
		while (mState != 0)
		{
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				break;
			}
			if (mState == 0)
				break;
			int elapsed = (int) (System.currentTimeMillis() - start);
			Location loc = listener.getLocation();
			Message msg = mHandler.obtainMessage(MESSAGE_GPS);
			Bundle b = new Bundle();
			b.putInt("elapsedTime", elapsed);
			b.putBoolean("acquired", loc != null);
			if (loc != null)
			{
				b.putDouble("latitude", loc.getLatitude());
				b.putDouble("longitude", loc.getLongitude());
			}
			msg.setData(b);
			mHandler.sendMessage(msg);
			// The handler stops the thread on a fix or after 20 s; send nothing more meanwhile.
			if (loc != null || elapsed >= 20000)
				mState = 0;
		}
		lm.removeUpdates(listener);
	}
}
