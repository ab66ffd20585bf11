package test2.milk.com.myapplication;

/**
 * One row of the item type/subtype tree (tag 123): a group heading (item 0) or an item.
 */
public class TypeSubtype
{
	byte tabs;		// indent level
	boolean open;
	short item;		// 0 = group heading, otherwise the item number
	short link;		// m_typesubtype index of the parent, -1 = top level
	String line;

	public TypeSubtype()
	{
	}

	public boolean isOpen()
	{
		return open;
	}

	public boolean isClosed()
	{
		return !open;
	}

	public void setOpen()
	{
		open = true;
	}

	public void setClosed()
	{
		open = false;
	}
}
