/*
 * Keeps one yes/no flag per customer in a static array, indexed by customer number minus
 * Weekf[0].Cust_Min(). set also stamps the time, so tooLong can tell when the flags are more than
 * six hours old. save writes one byte per flag, 1 or 0, to Del_Flag_filename in data_folder; load
 * reads them back, and delete removes the file.
 */
package test2.milk.com.myapplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class t_DelFlag {

    public static GlobalData app()
	{ return GlobalData.getInstance(); }

    /**
     * Static, so every instance shares one array, and each constructor call replaces it with a
     * fresh all-false array.
     */
    public static boolean[] cust;

	public static long time;
	
	public t_DelFlag(int size)
	{
		cust = new boolean[size]; 
	}
	
	public void set(int custno, boolean del)
	{
		cust[custno - app().Weekf[0].Cust_Min()] = del;
		time = System.currentTimeMillis();
	}
	public boolean get(int custno)
	{
		return cust[custno - app().Weekf[0].Cust_Min()];
	}
	public boolean tooLong()
	{
		// Six hours is 21,600,000 ms; time starts at 0, so this is true before any set.
		return ( (System.currentTimeMillis() - time) > (1000 * 60 * 60 * 6) );
	}
	public boolean anySet()
	{
		for( int n = 0; n < cust.length - 1; n++ )
		{
			if( cust[n] ) return true;
		}
		return false;
	}
	
	public void save()
	{
		File file = null;
		File dir = new File(app().data_folder);

		try {
			dir.mkdirs();
			file = new File(dir, app().Del_Flag_filename);
			if (!file.exists())
				file.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

        FileOutputStream stream = null;
        try {
            stream = new
						FileOutputStream(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
        try {
			// One byte per slot in index order, so file position X holds the flag for customer
			// Cust_Min() + X.
			for( int X = 0; X < cust.length; X++ )
			{
				if( cust[X] )
					stream.write(1);
				else
					stream.write(0);
			}
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void load()
	{
		FileInputStream inputStream ;
		File file = new File( app().data_folder, app().Del_Flag_filename );
		if( file.exists() )
		{
			try {
				inputStream = new FileInputStream( file );
				int fileSize = (int) file.length();
				byte [] b = new byte[ fileSize ];
				boolean buffer[] = new boolean[ fileSize ];
				try {
					inputStream.read(b );
					// Flags past the end of a shorter file keep their value. Byte value 1 means
					// set; any other value clears the flag.
					for( int X = 0; X < cust.length && X < fileSize; X++ )
					{
						if( b[X] == 1 )	cust[X] = true;
						else cust[X] = false;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void delete()
	{
		File file = new File( app().data_folder, app().Del_Flag_filename );
		if( file.exists() )
		{
			file.delete();
		}		
	}
}
