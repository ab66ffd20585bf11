package test2.milk.com.myapplication;

import android.app.Activity;
import android.os.Bundle;
import android.print.PrintManager;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

/**
 * Shows the page named by the "URL" extra (a help page or the delivery note). With "Print" true
 * the menu offers to print it.
 */
public class HelloWebView extends Activity
{
	WebView mWebView;
	boolean print;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mWebView = new WebView(this);
		mWebView.getSettings().setAllowFileAccess(true);
		setContentView(mWebView);
		print = getIntent().getBooleanExtra("Print", false);
		mWebView.loadUrl(getIntent().getStringExtra("URL"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		if (print)
			menu.add(0, 0, 0, "Print");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		PrintManager pm = (PrintManager) getSystemService(PRINT_SERVICE);
		pm.print("Milk", mWebView.createPrintDocumentAdapter("Milk"), null);
		return true;
	}
}
