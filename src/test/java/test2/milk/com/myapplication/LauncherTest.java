/*
 * Checks the launcher's status line and its deliveries button, first with no week file and then
 * with one. With a file present, the deliveries button opens DelList1, whose rows must include the
 * expected customers.
 */
package test2.milk.com.myapplication;

import android.widget.ListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The launcher shows the week file's status and starts the jobs. */
public class LauncherTest extends MilkTest
{
	@Test
	public void noFileDisablesTheJobs()
	{
		front f = launcher();
		// With no week file in Milk, the status reads NO FILE and the deliveries job is disabled.
		assertEquals("NO FILE", front.v2.getText().toString());
		assertFalse(f.findViewById(R.id.front_deliveries).isEnabled());
	}

	@Test
	public void weekFileOpensTheDeliveryList() throws Exception
	{
		String name = weekFile();
		front f = launcher();
		assertEquals("Got file " + name, front.v2.getText().toString());
		click(f, R.id.front_deliveries);
		DelList1 d = next(f, DelList1.class);
		ListView list = d.getListView();
		String shown = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			shown += ((Order) list.getAdapter().getItem(i)).line[0] + "\n";
		assertTrue(shown, shown.contains("Mr Jones"));
		assertTrue(shown, shown.contains("Dr Brown"));
	}
}
