/*
 * Confirmation dialog: the "Caption" extra becomes the title, and the optional "Lin1" and "Lin2"
 * extras fill two text lines; a line that is absent is hidden entirely. Yes returns RESULT_OK and
 * No returns RESULT_CANCELED, and Additem acts only on RESULT_OK.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Additem_YesNo extends Activity
{
	Button Yes;
	Button No;
	String caption;
	short itemno;
	short defaultValue=1;
	int ft;
	int custno;
	TextView Line1;
	TextView Line2;
	String lin1;
	String lin2;
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		Intent intent=getIntent();
		caption=intent.getStringExtra("Caption");
		lin1=intent.getStringExtra("Lin1");
		lin2=intent.getStringExtra("Lin2");
		setContentView(R.layout.additem_yesno);
		setTitle(caption);

		Line1=(TextView)findViewById(R.id.Lin1);
		// GONE rather than INVISIBLE, so a missing line takes no space in the layout.
		if (lin1==null) Line1.setVisibility(View.GONE);
		else Line1.setText(lin1);
		Line2=(TextView)findViewById(R.id.Lin2);
		if (lin2==null) Line2.setVisibility(View.GONE);
		else Line2.setText(lin2);
		No=(Button)findViewById(R.id.additem_no);
		No.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		Yes=(Button)findViewById(R.id.additem_yes);
		Yes.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
	}
}
