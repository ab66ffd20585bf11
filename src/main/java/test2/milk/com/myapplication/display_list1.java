package test2.milk.com.myapplication;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Holder of the display list types.
 */
public class display_list1
{
	/**
	 * The rows of a delivery or payment list. It is kept across a restart in the saved state, so each
	 * Order's fields travel in the parcel.
	 */
	public static class t_orders extends ArrayList<Order> implements Parcelable
	{
		public t_orders()
		{
		}

		public int describeContents()
		{
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags)
		{
			dest.writeInt(size());
			for (Order ord : this)
			{
				dest.writeInt(ord.Custno);
				dest.writeInt(ord.itemno);
				dest.writeInt(ord.man);
				dest.writeInt(ord.visible ? 1 : 0);
				dest.writeInt(ord.delivered ? 1 : 0);
				dest.writeStringArray(ord.line);
			}
		}

		public static final Parcelable.Creator<t_orders> CREATOR = new Parcelable.Creator<t_orders>()
		{
			public t_orders createFromParcel(Parcel in)
			{
				t_orders orders = new t_orders();
				int n = in.readInt();
				for (int i = 0; i < n; i++)
				{
					Order ord = new Order();
					ord.Custno = in.readInt();
					ord.itemno = in.readInt();
					ord.man = in.readInt();
					ord.visible = in.readInt() != 0;
					ord.delivered = in.readInt() != 0;
					ord.line = in.createStringArray();
					orders.add(ord);
				}
				return orders;
			}

			public t_orders[] newArray(int size)
			{
				return new t_orders[size];
			}
		};
	}
}
