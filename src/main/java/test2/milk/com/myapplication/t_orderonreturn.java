package test2.milk.com.myapplication;

/**
 * One entry of an order on return: an item and its quantity, delivered when a cancellation ends.
 */
public class t_orderonreturn
{
	short item;
	byte qty;

	public t_orderonreturn()
	{
	}
}
