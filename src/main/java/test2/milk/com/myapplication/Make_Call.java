/*
 * Offers buttons to phone the current customer on either stored number, shown only when that
 * number passes its check, and a third button that just closes the screen.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class Make_Call extends Activity
{
	//*****************************************************
    //  Application info
    public static GlobalData app()
    {
        return GlobalData.getInstance();
    }
    
	Button but1,but2,but3;

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		setContentView(R.layout.make_call);
		setTitle("Make Call");

		but1 = (Button) findViewById(R.id.MC1);
		but2 = (Button) findViewById(R.id.MC2);

		// Associate button with a listener
		if (app().Weekf[0].customer.gotgoodTele1())
		{
			// The label shows the number with non-numeric characters removed, the same form that
			// is dialled.
			but1.setText(front.remove_non_numerics(app().Weekf[0].customer.c_tele));
			but1.setOnClickListener(new View.OnClickListener()
			{

				public void onClick(View v)
				{
					try
					{
						// The number is read again from the current customer at click time, not
						// from the label.
						String num = front.remove_non_numerics(app().Weekf[0].customer.c_tele);
						// ACTION_CALL places the call directly, so it needs the CALL_PHONE
						// permission.
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:" + num));
						startActivity(callIntent);
					}
					catch (ActivityNotFoundException | SecurityException e)
					{
						// A missing call handler or a refused CALL_PHONE permission gives a toast.
						Toast toast = Toast.makeText(Make_Call.this, "Call Failed",Toast.LENGTH_LONG);
						toast.show();
					}
				}
			});
		}
		else
			but1.setVisibility(View.GONE);

		// The second number works the same way using c_tele2, and its button is hidden when that
		// number fails its check.
		if (app().Weekf[0].customer.gotgoodTele2())
		{
			but2.setText(front.remove_non_numerics(app().Weekf[0].customer.c_tele2));
			but2.setOnClickListener(new View.OnClickListener()
			{

				public void onClick(View v)
				{
					try
					{
						String num = front.remove_non_numerics(app().Weekf[0].customer.c_tele2);
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:" + num));
						startActivity(callIntent);
					}
					catch (ActivityNotFoundException | SecurityException e)
					{
						Toast toast = Toast.makeText(Make_Call.this, "Call Failed",Toast.LENGTH_LONG);
						toast.show();
					}
				}
			});
		}
		else
			but2.setVisibility(View.GONE);

		but3 = (Button) findViewById(R.id.MC3);
		// Associate button with a listener
		but3.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
                // Closes this screen without starting a call.
                Make_Call.this.finish();
			}
		});
	}

}
