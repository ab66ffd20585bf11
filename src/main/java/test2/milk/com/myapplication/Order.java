package test2.milk.com.myapplication;

public class Order {
	int Custno;  
	int itemno;  // the order item number
	int man;	 // the man number of the person doing the round
	boolean visible = true; // is initially visible
	boolean delivered = false; // changed when the item is delivered
	String line[] = new String [6];   // the full order line 
	
	/**
	 * An item number of zero or more is valid; a negative one means none.
	 */
	public boolean good_item() {
		if (itemno >= 0)
			return true;
		else
			return false;
	}
	
	
}
