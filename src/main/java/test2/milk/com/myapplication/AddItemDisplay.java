package test2.milk.com.myapplication;

/**
 * One row of the pick lists in Additem and Search.
 */
public class AddItemDisplay
{
	short item;
	String line;
	short backlink;	// index into m_typesubtype or m_orders

	public AddItemDisplay()
	{
	}
}
