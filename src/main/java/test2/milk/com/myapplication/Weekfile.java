/*
 * Reads, edits and backs up one binary data file kept open as a RandomAccessFile. The file holds a
 * 100-int header, a table of record end offsets, then variable-length tagged records numbered from
 * 1. Openfile loads the header and index and then parses the stock, round and contact records into
 * the stock array, c_round, c_round2 and GlobalData; Short_Openfile loads only the header and
 * index. Read_Data positions on one record, remembers its number in savecustno and lets
 * parse_input fill the customer object. make_gap, add_new_customer and replace_customer all act on
 * that remembered record, so a record must be read before it is grown or rewritten. save_data
 * closes the stream, copies the file to external storage and a time-stamped archive when its
 * modification time has changed, then reopens it; saveFiletoDrive uploads a file through the
 * Google Drive API.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.MetadataChangeSet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Several methods read or write through app().Weekf[0] rather than this, so they touch that shared
 * instance whichever object they are called on.
 */
public class Weekfile
{

    byte[] DBdata;
    public String    c_email_address;
    public String    c_website_address;
    String inputfilename;
    public t_order_list[] list_data;
    /**
     * Record end offsets relative to Start_of_data: record n runs from rootindex[n-1] to
     * rootindex[n], so its size is the difference and zero means an empty record. ReadIndexData
     * sizes it Data_Top()+2 but fills only the first Data_Top()+1 slots from the file; make_gap
     * shifts and writes back every slot, the last included.
     */
    public int[] rootindex;
    /**
     * Copy of the 100-int file header, byte-swapped on read. The accessors further down name its
     * slots, and add_new_customer bumps slots 2 and 4 both here and in the file at bytes 8 and 16.
     */
    public int[] root=new int[100];

    /**
     * Shared handle on the working file; save_data closes and reopens it, and write_byte reopens
     * it from inputfilename when its channel has been closed.
     */
    public RandomAccessFile fstream;
    /**
     * Number of the record last passed to Read_Data, stored even when that read fails. make_gap
     * grows this record and add_new_customer and replace_customer pack and place it; zero makes
     * make_gap return 0 without touching the file.
     */
    public int savecustno;
    //  For EDITING
    public  boolean       data_edit;    // TRUE when data has been modified , set FALSE when written
    /**
     * Absolute byte offset where record data starts, (Index_Base() + Data_Top() + 2) * 4; with
     * Data_Top() = 1000 that is (100 + 1000 + 2) * 4 = 4408.
     */
    public  int           Start_of_data;
    public  t_customer    customer;
    /**
     * Indexed by record number minus one, so tag 100 in record n fills stock[n-1]; the open
     * methods size it Stock_Max()+2.
     */
    public  t_stock[]     stock;
    t_stock1 stock1;
    public  t_list        list=new t_list();
    public  short[]       ucn_list;  // table of Unique Customer Numbers (UCN)
    public  t_round c_round;
    /**
     * Filled by tag 103 records; ReadRoundData creates it just before reading the Round_Data2
     * record because that tag writes straight into its fields.
     */
    public  t_round2 c_round2;
    public t_file_data bstream;

    int get_data_size;
    double item_total;
    public  String flags;


    public Activity act;

    Context context;

    /**
     * Shortcut to the GlobalData singleton, which supplies the folders, file names, order list,
     * Drive client and the Weekf array used throughout.
     */
    public static GlobalData app()
    {
        return GlobalData.getInstance();
    }

    public RandomAccessFile getFstream()
    {
        return fstream;
    }

    public t_stock getstock(int n)
    {
        return stock[n];
    }


    /**
     * Replaces the contents of the data folder with a copy of the given file. Returns true only
     * when the source exists and the copy completes; a missing source returns false without
     * touching the folder, and any exception reports through front.BIG_ERROR and returns false.
     */
    public boolean CopyfiletoMemory(String filename)
    {
        try
        {
            File file0 = new File(app().data_folder);
            file0.mkdir();
            File filein = new File(filename);
            if (filein.exists())
            {
                FileInputStream in = new FileInputStream(filein);
                // deletefiles empties the data folder first, so after a successful copy this file
                // is the only file left there.
                listfiles();
                deletefiles();
                File file = new File(app().data_folder);
                file.mkdirs();
                // substring keeps the leading slash, so "/name" is appended to data_folder; a
                // filename with no slash makes substring(-1) throw, which ends in the catch and a
                // false result.
                File file1 = new File(app().data_folder +filename.substring(filename.lastIndexOf("/")));
                if (!file1.exists()) file1.createNewFile();
                FileOutputStream fos = new FileOutputStream(file1);
                DataOutputStream out = new DataOutputStream(fos);
                // The whole file goes through one buffer of its full length with a single read
                // call, and the full length is written back whatever count read returns.
                byte[] buf = new byte[(int) filein.length()];
                int i = in.read(buf, 0, (int) filein.length());
                out.write(buf, 0, (int) filein.length());
                out.flush();
                in.close();
                out.close();
                Log.d("Openfile", String.format("Filename = %s", Long.toString(file1.length())));
                listfiles();
                return true;
            }
        } catch (Exception e)
        { front.BIG_ERROR("File Read/Write Error"); }
        return false;
    }

    /**
     * Copies the working file (data_folder + week_filename) to the given path and returns the new
     * file's length, or -1 if anything throws; synchronized so two copies on one instance cannot
     * interleave.
     */
    public synchronized long CopyfiletoSDCard(String filename)
    {
        long size=-1;
        try
        {
            File fileout = new File(filename);
            fileout.delete();
            File filein = new File(app().data_folder + app().week_filename);
            FileInputStream in = new FileInputStream(filein);
            FileOutputStream out = new FileOutputStream(fileout);
            byte[] buf = new byte[(int) filein.length()];
            int i = in.read(buf, 0, (int) filein.length());
            out.write(buf, 0, (int) filein.length());
            out.flush();
            size= fileout.length();
            in.close();
            out.close();
        } catch (Exception e)
        {
            front.BIG_ERROR("NO SDCard");
        }
        return size;
    }

    private void  listfiles()
    {
        String destination=app().data_folder;
        FilenameFilter fil=null;
        File file=new File(destination);
        File[] fileCon = file.listFiles(fil);
    }

    /**
     * Deletes each entry directly inside data_folder; listFiles returns null when the folder is
     * missing or unreadable, and then nothing happens.
     */
    private void  deletefiles()
    {
        String destination=app().data_folder;
        FilenameFilter fil=null;
        File file=new File(destination);
        File[] fileCon = file.listFiles(fil);
        if (fileCon!=null)
        {
            for (int n=0;n<fileCon.length;n++)
            {
                fileCon[n].delete();
            }
        }
    }


    public int getaddress(int n)
    {
        return rootindex[n];
    }

    public void Closefile()
    {
        try
        {
            if (fstream != null) fstream.close();
        }
        catch (IOException e)
        {
            front.BIG_ERROR("File close error");
        }
    }



    ///////////////////////////////////////////////////////////
    // Google Drive functions
    //
    //////////////////////////////////////////////////////////

    /* Handler */
    Handler handler1=new Handler();

    boolean open_result;

    /**
     * Completion callback for the Drive file creation in saveFiletoDrive; it only logs whether the
     * create succeeded.
     */
    public final ResultCallback<DriveFolder.DriveFileResult> fileCallback = new ResultCallback<DriveFolder.DriveFileResult>()
    {
        @Override
        public void onResult(DriveFolder.DriveFileResult result)
        {
            if (!result.getStatus().isSuccess())
                Log.i("Milk_Drive", "Error while trying to create the file");
            else
                Log.i("Milk_Drive", "Successfull !");
        }
    };


    /**
     * Uploads a local file to the Drive root folder in two asynchronous steps. It first requests
     * new empty contents; that callback fills them from the file and creates a file titled with
     * app().user, two spaces and the file name. The method returns at once, and success or failure
     * shows only in the log.
     */
    public synchronized void saveFiletoDrive(final java.io.File file)
    {
        // Start by creating a new contents, and setting a callback.
        final File file1=file;
        Drive.DriveApi.newDriveContents(app().mGoogleApiClient)
                .setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>()
                {
                    @Override
                    public void onResult(DriveApi.DriveContentsResult result) {
                        String TAG="FiletoDrive";
                        String mime="application/octet-stream";
                        // If the operation was not successful, we cannot do anything
                        // and must fail.
                        if (!result.getStatus().isSuccess()) {
                            Log.i(TAG, "Failed to create new contents.");
                            return;
                        }
                        // Otherwise, we can write our data to the new contents.
                        Log.i(TAG, "Connection successful, creating new contents...");
                        // Get an output stream for the contents.
                        OutputStream outputStream = result.getDriveContents().getOutputStream();
                        // Copy the file data into it.
                        try {
                            File file  = file1;
                            FileInputStream fis = new FileInputStream(file.getPath());
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            byte[] buf = new byte[1024];
                            // Reads in 1 KB chunks until read returns -1, collecting everything in
                            // memory before one write to the Drive stream.
                            for (int readNum; (readNum = fis.read(buf)) != -1; ) {
                                baos.write(buf, 0, readNum);
                            }
                            byte[] bytes = baos.toByteArray();
                            outputStream.write(bytes);
                            baos.flush();
                            outputStream.close();
                            fis.close();
                        } catch (FileNotFoundException e1) {
                            Log.w(TAG, "FileNotFoundException: " + e1.getMessage());
                        } catch (IOException e2) {
                            Log.w(TAG, "Unable to write file contents." + e2.getMessage());
                        }
                        // A read or write failure above is only logged, so the create below still
                        // runs with whatever bytes reached the contents stream.
                        String name =app().user+"  "+file.getName();
                        // Now we start a create a new file.
                        MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder()
                                .setMimeType(mime)
                                .setTitle(name)
                                .build();
                        // Create the file in the Drive root folder.
                        Drive.DriveApi.getRootFolder(app().mGoogleApiClient).createFile(app().mGoogleApiClient, metadataChangeSet, result.getDriveContents())
                                .setResultCallback(fileCallback);
                        Log.i("Milk_Drive","new file on Drive (" + name + ")");
                    }
                });
    }


    public void onConnectionSuspended(int i) {

    }

    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    /**
     * Called when the Google API client cannot connect. When the failure has a resolution, the
     * activity in act is asked to start it with request code
     * CONNECTION_FAILURE_RESOLUTION_REQUEST, which returns to that activity's result handler;
     * otherwise only the error code is logged.
     */
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        Log.w("Milk_Drive","failed to connected to google ");
        if (connectionResult.hasResolution())
        {
            try
            {
                connectionResult.startResolutionForResult(act, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            }
            catch (IntentSender.SendIntentException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            Log.i("Milk_Drive", "Location services connection failed with code " + connectionResult.getErrorCode());
        }
    }

    /**
     * Called when the client is connected.
     */
    public void onConnected(Bundle bundle)
    {
        // Display the connection status
        Log.w("Milk_Drive","Connected to google ");
    }


    ///////////////////////////////////////////////////////////////////
    // Save file data
    ///////////////////////////////////////////////////////////////////

    public void save_data1()
    {
        save_data(null);
    }

    /**
     * Flushes edits by closing the stream, then backs the file up when its modification time
     * differs from app().filedate, and reopens the stream read-write at the end. act only gates
     * Drive backup scheduling; save_data1 passes null, so it never schedules one.
     */
    public void save_data(Activity act)
    {
        try
        {
            long filesize=0,size=0;
            // The length is taken before closing so the copy loop can tell a real empty file from
            // a failed zero-byte copy; with no open stream it stays 0.
            if (fstream!=null)
            {
                filesize=fstream.length();
                fstream.close();
            }
            Log.d("Save data","fileclosed!");
            {
                Log.d("Save data",app().data_folder);
                Log.d("Save data",app().week_filename);
                File ff = new File(app().data_folder + app().week_filename);
                // An unchanged modification time skips every copy. The new time is stored before
                // copying so it can also be stamped on the external copy.
                if (app().filedate !=ff.lastModified())
                {
                    app().filedate = ff.lastModified();
                    // The condition reduces to size == 0 with filesize non-zero. It retries while
                    // the copy yields an empty file and stops on any positive size or on -1 from a
                    // failed copy; when filesize is 0 no copy to the Milk folder is made.
                    while ((size == 0 && size != -1 && size != filesize))
                    {
                        size = CopyfiletoSDCard(app().mysdcard + "Milk/" + app().week_filename);
                    }
                    File fsd = new File(app().mysdcard + "Milk/" + app().week_filename);
                    fsd.setLastModified(app().filedate);
                    Log.d("Save data","file copied 1");

                    Calendar c = Calendar.getInstance();
                    Date date = c.getTime();
                    // The archive name gets a suffix of underscore, two-digit year, month and day,
                    // underscore, hour and minute. Saves in different minutes keep separate
                    // archives, and a save in the same minute replaces the earlier one.
                    SimpleDateFormat formatter = new SimpleDateFormat("_yyMMdd_HHmm");
                    String ext = formatter.format(date);
                    CopyfiletoSDCard(app().mysdcard + "Milk_Archive/" + app().week_filename + ext);
                    Log.d("Save data","file copied 1");

                    // Only sets a Drive backup time rather than uploading; a non-zero
                    // nextbackup_at_time is left alone, so repeated saves do not push the backup
                    // further away.
                    if (app().main_google_drive && act!=null)
                    {
                        Log.i("Milk_Drive", "Creating new contents.");
                        if (app().nextbackup_at_time == 0) {
                            app().nextbackup_at_time = System.currentTimeMillis() + (1000 * 60 * 5); // 5 minutes time
                        }
                    }
                }

            }
            // Reopened on every path that does not throw, including when no backup was needed,
            // because the stream was closed above.
            fstream = new RandomAccessFile(app().data_folder+app().week_filename,"rw");
        } catch (IOException e)
        { front.BIG_ERROR("File close error 2");}
    }

    //////////////////////////////////////////////////////////////////
    // generate the contact data for Driver in text
    //////////////////////////////////////////////////////////////////

    public boolean  gotgoodTele1()
    {return (stock[501]!=null && !stock[501].itm.trim().startsWith("*") && !stock[501].itm.trim().matches(""));}
    /**
     * As with gotgoodTele1 above, a value counts as usable only when it is present, not blank once
     * trimmed and not starting with "*"; matches("") is true only for the empty string.
     */
    public boolean  gotgoodTele2()
    {return (c_round2.telephone2!=null && !c_round2.telephone2.trim().startsWith("*") && !c_round2.telephone2.trim().matches(""));}
    public boolean  gotgoodEmail()
    {return (c_email_address!=null && !c_email_address.trim().startsWith("*") && !c_email_address.trim().matches(""));}
    public boolean  gotgoodWebSite()
    {return (c_website_address!=null && !c_website_address.trim().startsWith("*") && !c_website_address.trim().matches(""));}


    /**
     * These getters do no null checks of their own; getContactDetails calls them only after the
     * matching gotgood check passes.
     */
    public String getTele1()
    {return stock[501].itm.trim();}
    public String getTele2()
    {return c_round2.telephone2.trim();}

    /**
     * Builds the contact block from app().Weekf[0], not from this instance, with CRLF line ends
     * and each line included only when its check passes. With no usable values the result is just
     * the heading line.
     */
    public String  getContactDetails()
    {
        String SS = "", eol="\r\n";
        SS = SS + "Contact Details:-" + eol;
        if (app().Weekf[0].gotgoodTele1())  SS = SS + "    Tel: " + app().Weekf[0].getTele1()+ eol;
        if (app().Weekf[0].gotgoodTele2())  SS = SS + "    Mob: " + app().Weekf[0].getTele2()+ eol;
        if (app().Weekf[0].gotgoodEmail())  SS = SS + "  Email: " + app().Weekf[0].c_email_address + eol;
        if (app().Weekf[0].gotgoodWebSite())  SS = SS + "Website: " + app().Weekf[0].c_website_address + eol;
        return SS;
    }
    /////////////////////////////////////////////////////////////
    //  Customer handling functions
    /////////////////////////////////////////////////////////////

    public synchronized void add_new_customer()
    {
        // Inserts a new record at position savecustno holding the packed customer, renumbering
        // every later record up by one. It first opens an empty index slot, lets make_gap grow
        // that empty record to the packed length, writes the bytes, then updates the in-memory
        // order list to match.
        byte[]  out=app().Weekf[0].customer.pack_data((short)savecustno);
        int offset=(savecustno-1)*4;
        try
        {
            // Index slot k sits at byte 400 + 4k, so fromadd is slot savecustno-1. Shifting
            // everything from there 4 bytes forward duplicates that slot into slot savecustno:
            // record savecustno gets size zero, and each old record m at or after savecustno
            // becomes m+1 with unchanged offsets.
            int fromadd=offset+400;
            int i1=4;
            int filesize=(int)this.fstream.length();
            if (filesize>fromadd)
            {
                byte[] copy = new byte[filesize-fromadd];
                fstream.seek(fromadd);
                fstream.readFully(copy,0,copy.length);
                fstream.seek(fromadd+i1);
                fstream.write(copy,0,copy.length);
            }
            // The data section itself moved 4 bytes with the shift, so Start_of_data grows by 4 to
            // keep every relative offset valid.
            Start_of_data = Start_of_data + 4;

            // Header slot 2 (Data_Top) at byte 8 and slot 4 (Cust_Max) at byte 16 each gain one,
            // both in root and on disk.
            fstream.seek(8);
            root[2]++;
            fstream.writeInt(ByteSwapper.swap(root[2]));

            fstream.seek(16);
            root[4]++;
            fstream.writeInt(ByteSwapper.swap(root[4]));

            // Rereading the header and index picks up the inserted slot, resizes rootindex and
            // recomputes Start_of_data from the new Data_Top, which matches the value just set.
            ReadIndexData();

            // Record savecustno is now empty, so make_gap takes its full-shift path. Later index
            // entries and data move by out.length, and the returned offset is the record's own
            // start.
            int offset1=make_gap(0,out.length);
            fstream.seek(offset1);
            fstream.write(out,0,out.length);

            Order order=new Order();
            // Every order-list entry for a record at or after the insertion point moves up one
            // customer number to follow the renumbered records.
            for(int i=0;i<app().m_orders.size();i++)
            {
                if (app().m_orders.get(i).Custno>=savecustno)
                {
                    Order o1= app().m_orders.get(i);
                    o1.Custno++;
                    if (o1.itemno==-1) {
                        // Header lines (itemno -1) carry the displayed number in their last
                        // parentheses; the text from after "(" up to the last digit before ")" is
                        // replaced by Custno - Cust_Min(). For example, "Smith (12)" with Custno
                        // now Cust_Min()+13 becomes "Smith (13)".
                        int n1=o1.line[0].lastIndexOf("(");
                        int n2=o1.line[0].lastIndexOf(")");
                        if (n1!=0)
                        {
                            n1++;
                            while(n2>n1+1 && !Character.isDigit(o1.line[0].charAt(n2-1)))
                                n2--;

                            String ss= o1.line[0].substring(0,n1);
                            ss=ss+Integer.toString(o1.Custno-app().Weekf[0].Cust_Min());
                            if (n2>0)
                                ss=ss+o1.line[0].substring(n2);
                            o1.line[0]=ss;
                        }
                    }
                    app().m_orders.set(i,o1);
                }
            }
            // The new customer's display lines are built for the delivery or the payment view,
            // depending on which list the edit started from, and inserted at app().lasttouched.
            app().custno=savecustno;
            display_list1.t_orders temp;
            if (app().from_delivery_list)
                temp= app().get_Delivery_line();
            else
                temp= app().get_Payment_line();
            for (int m=0;m<temp.size();m++)
                app().m_orders.add(app().lasttouched+m, temp.get(m));
        }
        catch (IOException e)
        {
            front.BIG_ERROR("Error in Add New Cust");
        }
    }

    /**
     * Rewrites record savecustno with the packed customer, growing it first when the packed bytes
     * do not fit its slot. It then reparses the record and swaps its lines in the order list.
     */
    public synchronized void replace_customer()
    {
        byte[]  out=app().Weekf[0].customer.pack_data((short)savecustno);
        // savecustno must name a record already read; its slot runs from rootindex[savecustno-1]
        // to rootindex[savecustno], and offset is its absolute start.
        int address = rootindex[(savecustno-1)];
        int size    = rootindex[(savecustno)]- address;
        int offset=Start_of_data + address;
        try
        {
            fstream.seek(offset+1);
            // The size stored after the 255 start byte, which can be smaller than the slot when
            // the record has spare room at its end.
            short getsize= ByteSwapper.swap(fstream.readShort());
            Log.d("Replace Cust len = ",Integer.toString(out.length));
            // make_gap grows the record by the packed length minus its stored size. Passing the
            // record start as offset makes make_gap shift the tail from there rather than from the
            // slot end.
            if (size < out.length)
                app().Weekf[0].make_gap(offset,out.length-getsize);
            fstream.seek(offset);
            fstream.write(out,0,out.length);
            // Reparsing refreshes customer and its stored offsets from what was written, and
            // leaves savecustno unchanged.
            app().Weekf[0].Read_Data(savecustno);
            app().custno=(savecustno);
            display_list1.t_orders temp;
            if (app().from_delivery_list)
                temp= app().get_Delivery_line();
            else
                temp= app().get_Payment_line();
            // Removes the run of consecutive lines for this customer starting at lasttouched
            // before inserting the fresh ones, so the number of lines may change.
            while(app().lasttouched<app().m_orders.size() && app().m_orders.get(app().lasttouched).Custno==savecustno)
                app().m_orders.remove(app().lasttouched);
            for (int m=0;m<temp.size();m++)
                app().m_orders.add(app().lasttouched+m, temp.get(m));
        }
        catch (IOException e)
        {
            front.BIG_ERROR("Error in Replace Cust");
        }
    }
    /////////////////////////////////////////////////////////////////
//    Open file
/////////////////////////////////////////////////////////////////


    public void Short_Openfile(String filename)
    {
        try
        {
            // Loads only the header and index; no stock, round or contact record is parsed, so
            // stock is allocated empty and c_round and c_round2 keep whatever they held.
            fstream = new RandomAccessFile(filename,"rw");
            ReadIndexData();
            customer=new t_customer(this);
            data_edit=false;
            stock = new t_stock[Stock_Max()+2];
        }
        catch (java.io.FileNotFoundException e)
        {
            front.BIG_ERROR("File not found EXCEPT");
        }
        catch (java.lang.SecurityException e)
        {
            front.BIG_ERROR("File security problem!");
        }
        catch (Exception e)
        {
            front.BIG_ERROR("File input error");
        }
    }
    /**
     * Full open. A missing path or a directory only vibrates for 500 ms and shows a toast, leaving
     * the old stream in place; otherwise the file is opened, its path kept for write_byte, and
     * ReadRoundData loads the index and the shared records.
     */
    public void Openfile(String filename)
    {
        try
        {
            File f= new File(filename);
            if (!f.exists() || f.isDirectory())
            {
                Vibrator vi=(Vibrator) front.mycontext.getSystemService(Context.VIBRATOR_SERVICE);
                vi.vibrate(500);
                Toast toast =Toast.makeText(front.mycontext,"File Error", Toast.LENGTH_SHORT);
                toast.show();
            }
            else
            {
                fstream = new RandomAccessFile(filename,"rw");
                long length=fstream.length();
                inputfilename=filename;
                ReadRoundData();
                customer=new t_customer(this);
            }
        }
        catch (java.io.FileNotFoundException e)
        {
            front.BIG_ERROR("File not found EXCEPT 2");
        }
        catch (java.lang.SecurityException e)
        {
            front.BIG_ERROR("File security problem! 2");
        }
        catch (Exception e)
        {
            front.BIG_ERROR("File input error 2");
        }
    }

    /**
     * Named views of header slots; they reflect root as last loaded by ReadIndexData or bumped by
     * add_new_customer.
     */
    public int DB_type() {return root[0];}
    public int Data_base() {return root[1] ;}
    public int Data_Top() {return root[2] ;}          // Number of items in data index table
    public int Cust_Min() {return root[3] ;}
    public int Cust_Max() {return root[4] ;}
    public int Stock_Min() {return root[5] ;}
    public int Stock_Max() {return root[6] ;}
    public int Unpaid() {return root[7] ;}
    public int Cycleitem() {return root[8] ;}
    public int TeleNo() {return root[9] ;}
    public int Vatno() {return root[10] ;}
    public int ListBasemin() {return root[11] ;}
    public int ListBasemax() {return root[12] ;}
    public int Round_Data2() {return root[13] ;}
    public int DongleInfo() {return root[14] ;}
    public int website_cust() {return root[15] ;}
    public int email_cust() {return root[16] ;}
    public int RoundData() {return root[17] ;}   // index pointer to round data
    public int Max_index() {return root[18] ;}
    public int allflagsread() {return root[19] ;}
    public int MaxCust() {return root[20] ;}
    public int Data_Size() {return root[21] ; }
    public int Type_Subtype() {return root[25];}

    public int Lines() {return 3105;}
    /**
     * Header length in ints, so the index table starts at byte Index_Base()*4 = 400, the base
     * add_new_customer and make_gap use for index slots.
     */
    public int Index_Base() {return 100;}
    public int maxrounds() {return 30;}

    /**
     * Loads the 100-int header and the index table from the start of the file, checks them against
     * the file length, and only then replaces root and rootindex and derives Start_of_data. A
     * failed check throws before either array changes and reports through front.BIG_ERROR.
     */
    public void ReadIndexData()
    {
        try
        {
            fstream.seek(0);
            int[] header = new int[Index_Base()];
            for (int n=0;n<=Index_Base()-1;n++)
                header[n] = ByteSwapper.swap(fstream.readInt());
            long filelength = fstream.length();
            long indexBytes = filelength - Index_Base()*4L;
            int top = header[2];
            int stockMax = header[6];
            // The index needs (top + 1) * 4 bytes after the header, and stockMax + 2 must be a
            // non-negative array size no larger than the file. For a 10000-byte file, top may be
            // at most (10000 - 400) / 4 - 1 = 2399.
            if (top < 0 || (top + 1L) * 4 > indexBytes || stockMax + 2L < 0 || stockMax + 2L > filelength)
                throw new IOException("Index out of range");
            System.arraycopy(header, 0, root, 0, header.length);
            // One extra slot beyond the Data_Top()+1 entries read; it stays 0 until make_gap
            // shifts it.
            rootindex = new int[Data_Top() + 2];
            for (int n=0;n<(Data_Top()+1);n++)
                rootindex[n] = ByteSwapper.swap(fstream.readInt());
            Start_of_data=( Index_Base()+Data_Top()+2 )*4;
            // Stamps app().curVersion, parsed as an integer, into header slot 50 at byte 200 on
            // every index load; a non-numeric version throws after root and rootindex are already
            // set.
            int n=Integer.parseInt(app().curVersion);
            fstream.seek(200);
            fstream.writeInt(ByteSwapper.swap(n));
        }
        catch( Exception e)
        { front.BIG_ERROR("Error reading Index"); }
    }

    /**
     * Size in bytes of record n from the index, or 0 for n = 0 or n beyond Data_Top()+1.
     */
    public int Get_Size(int n)
    {
        int result=0;
        if (n!=0 && n<(Data_Top()+2))
        {
            result=rootindex[n]-rootindex[n-1];
        }
        return result;
    }

    /**
     * Loads record n into the parse targets. Returns false for n = 0, out-of-range n, an empty
     * record or a failing seek; it returns true once parse_input has run, even if that method
     * reported its own error.
     */
    public Boolean Read_Data(int n)
    {
        // Set before any check, so even a failed read makes n the record that later edits act on.
        savecustno=n;
        if (n!=0 && n<(Data_Top()+2))
        {
            int address = rootindex[n-1];
            int size    = rootindex[n]-address;
            if (size>0)
            {
                try
                {
                    fstream.seek(Start_of_data + address);
                    parse_input(n);
                    return true;
                }
                catch (Exception e)
                { front.BIG_ERROR("Error reading Data"); }
            }
        }
        return false;
    }

    /**
     * Diagnostic pass over records 1 to Cust_Max()+1. It prints any record not starting with the
     * 255 byte or whose stored size differs from its index size, and changes nothing.
     */
    public void check_DB_format()
    {
        for(int n=1; n<=Cust_Max()+1; n++)
        {
            int address = rootindex[n - 1];
            int size    = rootindex[n] - address;
            if (size>0)
            {
                try
                {
                    fstream.seek(Start_of_data + address);
                   byte order=fstream.readByte();
                    if (order != (byte)255) System.out.println("Bad Start = " + n);
                    int getsize=ByteSwapper.swap(fstream.readShort());

                    if (size != getsize)
                    {
                        System.out.println("Cust = "+ n + " Size = "+ size + " Getsiz = "+ getsize);
                    }
                }
                catch(Exception e)
                {front.BIG_ERROR("Error Checking DB Data "+ n );}
            }
        }
        System.out.println("Check Done");
    }

    /**
     * Reloads the index, then parses in order the stock records, the round record, the Round_Data2
     * record and the email record; savecustno ends up as email_cust().
     */
    public void ReadRoundData()
    {
        ReadIndexData();
        data_edit=false;
        stock = new t_stock[Stock_Max() + 2];
        // The loop runs to Stock_Max()+2 inclusive, so tag 100 in the last record writes
        // stock[Stock_Max()+1], the array's last slot.
        for (int n=Stock_Min();n<=Stock_Max()+2;n++)
            Read_Data(n);
        Read_Data(RoundData());
        c_round2=new  t_round2();
        Read_Data(Round_Data2());
        Read_Data(email_cust());
    }

    /**
     * Grows record savecustno by i bytes and returns the absolute offset just past its previously
     * stored content, where the caller writes the new bytes. It returns 0 when savecustno is 0 or
     * on an exception. Spare room between stored size and slot end is used first; only the
     * shortfall moves later index entries and file data.
     */
    public synchronized int make_gap(int offset,int i)
    {
        int address;
        int fromadd;
        int maxsize;
        int gapattop;
        short getsize;
        int i1;
        int result=0;
        // savecustno is 0 until a record has been read, meaning no record is selected, so nothing
        // is changed.
        if (savecustno!=0)  //   test for file not open
        {
            address = Start_of_data + rootindex[savecustno-1];
            fromadd = Start_of_data + rootindex[savecustno];
            maxsize = fromadd - address;
            Log.d("M Gap   MakeGap  = ", Integer.toString(i));
            Log.d("M Gap   address  = ", Integer.toString(address));
            Log.d("M Gap   fromadd  = ", Integer.toString(fromadd));
            Log.d("M Gap   MaxSize  = ", Integer.toString(maxsize));
            try
            {
                // A positive offset argument replaces the slot end as the point from which the
                // file tail is shifted; callers passing 0 shift from the end of this record's
                // slot.
                if (offset>0)
                    fromadd=offset;
                fstream.seek(address + 1);
                getsize = ByteSwapper.swap(fstream.readShort());
                // In an empty slot, address is already the next record's start, so the size read
                // there belongs to that record and is replaced by 0.
                if (maxsize == 0)
                    getsize = 0;
                // offset is the end of the current content and gapattop the spare room; a 50-byte
                // slot with stored size 46 gives gapattop 4.
                offset = address + getsize;
                gapattop = maxsize - getsize;
                Log.d("M Gap   gapattop = ", Integer.toString(gapattop));
                Log.d("M Gap   getsize  = ", Integer.toString(getsize));
                // When the growth fits in the spare room, only the stored size changes: stored 46
                // plus i = 3 becomes 49, and no bytes move.
                if (i > 0 && gapattop >= i)
                {
                    fstream.seek(address + 1);
                    getsize += i;
                    fstream.writeShort(ByteSwapper.swap(getsize));
                    Log.d("M Gap newgetsize = ", Integer.toString(getsize));
                    Log.d("M Gap     offset = ", Integer.toString(offset));
                    Log.d("M Gap  MaxSize-Exit = ", Integer.toString(rootindex[savecustno] - rootindex[savecustno - 1]));
                    Log.d("M Gap  EndAdd -Exit = ", Integer.toString(Start_of_data + rootindex[savecustno]));
                    return offset;
                }
                int length_added = i;

                // Only the part not covered by spare room is moved. With slot 50, stored 46 and i
                // = 10, i1 = 6, later data moves 6 bytes, and the stored size becomes 56, equal to
                // the new slot size.
                i1 = i - (gapattop > 0 ? gapattop : 0);  //   new increase in size

                // Every index entry from savecustno on moves by i1, keeping earlier records in
                // place and extending this record's end and every later record.
                for (int n = savecustno; n < rootindex.length; n++)
                {
                    rootindex[n] += i1;
                    fstream.seek((Index_Base()+ n)*4);
                    fstream.writeInt(ByteSwapper.swap(rootindex[n]));
                }

                int filesize=(int)this.fstream.length();
                // Copies the tail from fromadd to end of file into memory and rewrites it i1 bytes
                // further on, lengthening the file. The i1 bytes left behind keep their old
                // contents until the caller writes over them.
                if (filesize>fromadd)
                {
                    byte[] copy = new byte[filesize-fromadd];
                    fstream.seek(fromadd);
                    fstream.readFully(copy,0,copy.length);
                    fstream.seek(fromadd+i1);
                    fstream.write(copy,0,copy.length);
                }
                // The stored size gains the full i, not just i1, since the former spare room now
                // counts as content too.
                if (address<=fromadd)
                {
                    fstream.seek(address + 1);
                    getsize += length_added;
                    fstream.writeShort(ByteSwapper.swap(getsize));
                    Log.d("M Gap newgetsize = ", Integer.toString(getsize));
                }
                result=offset;

            } catch (Exception e)
            { front.BIG_ERROR("Error in Make Gap"); }
        }
        Log.d("M Gap     offset = ", Integer.toString(offset));
        if (savecustno!=0)
        {
            Log.d("M Gap  MaxSize-Exit = ", Integer.toString(rootindex[savecustno]-rootindex[savecustno-1]));
            Log.d("M Gap  EndAdd -Exit = ", Integer.toString(Start_of_data + rootindex[savecustno]));
        }
        // The value computed before the shift; it stays 0 when the try block throws, which
        // write_daypay detects as below Start_of_data.
        offset=result;
        return offset;
    }

    /**
     * Reads a byte as unsigned: -1 becomes 255 and -128 becomes 128, and non-negative values pass
     * unchanged.
     */
    public int Byte_to_Int(byte b)
    {
        int ibyte=b;
        if (ibyte<0) ibyte=(ibyte+256);
        return ibyte;
    }

    //////////////////////////////////////////////////////////////////
    //  PARSE_INPUT decodes one binary record starting at the current
    //  file position: a 255 start byte, a record size, then tagged fields
    /////////////////////////////////////////////////////////////////////
public void parse_input(int custno)
{
    int ft;
    // siz stays 0 throughout, so each get_string call below reads the field's own length byte
    // first.
    byte siz=0;
    int customer_start;
    byte ibyte;
    short item=0;
    long now;
    String s;
    int k;
    int val;
    int last_val=-1;
    long customer_end,off;
    int cancel_no;
    String[] ss;
    int n1;
    int order;
    try
    {
        // Records numbered at or above Cust_Min() get a fresh customer object; lower-numbered
        // records write into whatever customer already exists.
        if (Cust_Min()<=custno)
            this.customer=new t_customer(this);
        customer_start = (int) fstream.getFilePointer();
        order = (fstream.readByte());
        // A record must begin with byte 255; otherwise the method prints a message and returns
        // with the file pointer just past that byte.
        if (order != (byte) 255)
        {
            System.err.println("Bad start of Data = " + custno);
            return;
        }
        // The record size, counted from the start byte; together with customer_start it bounds the
        // tag loop.
        customer_end = ByteSwapper.swap(fstream.readShort());
        if (custno==1152)
        {
            custno++;
            custno--;
        }
        do
        {
            now=fstream.getFilePointer();
            // Ends when fewer than two bytes of the record remain; with size 10 starting at 1000,
            // tags are read at positions up to 1008.
            if ((customer_end <= (now-customer_start+1)))return;
            ibyte  = fstream.readByte();
            val=Byte_to_Int(ibyte);
            off = (now-customer_start+1);

            {
                switch (val)
                {
                    case    1:
                    case    2:
                        // The *_offset fields keep absolute file positions for later in-place
                        // writes. For names the position is the string's length byte, where
                        // put_sameorshorter_string expects the pointer.
                        if(val==1)
                            this.customer.c_name0_offset=(fstream.getFilePointer());
                        else
                            this.customer.c_name1_offset=(fstream.getFilePointer());
                        this.customer.name[(ibyte-1)]=get_string(siz);
                        break;
                    case    3:
                        this.customer.c_flags=new tc_flags(this);
                        this.customer.c_flags.read();
                        break;
                    case    4:
                        // These doubles, like tags 5 and 196, are read as stored without
                        // ByteSwapper.swap, the same form write_double writes; tag 7 and the later
                        // money tags are swapped.
                        this.customer.c_money.bfwd=(fstream.readDouble());   // ,c_money.bfwd
                        this.customer.c_money.index_to_paid=(fstream.getFilePointer());
                        this.customer.c_money.paid=(fstream.readDouble());   // ,c_money.paid
                        break;
                    case    5:
                        this.customer.c_cheque_index_to_data=(fstream.getFilePointer());
                        this.customer.c_cheque=(fstream.readDouble());   // ,c_cheque
                        break;
                    case    7:
                        this.customer.discount=(ByteSwapper.swap(fstream.readDouble())); //  ,discount
                        this.customer.earlypayment=(ByteSwapper.swap(fstream.readDouble()));
                        break;
                    case 9:
                        this.customer.d_flags.read();
                        break;
                    case 10:
                        this.customer.e_flags.read();
                        break;
                    case 11:
                        this.customer.f_flags.read();
                        break;
                    case 12:
                        flags=get_string(siz);   // FLAGS$
                        break;
                    case 13:
                        this.customer.g_flags.read();
                        break;
                    case 14:
                        this.customer.v_flags.read();
                        break;
                    case 21:
                        this.customer.c_lastweeksposition=(ByteSwapper.swap(fstream.readShort()));
                        break;
                    case 24:
                        // Text tags 24 to 29 and 91 carry one extra byte after the tag, read into
                        // item and otherwise ignored, before the string.
                        item = fstream.readByte();
                        this.customer.c_tele2_offset=(fstream.getFilePointer());
                        this.customer.c_tele2=get_string(siz);
                        break;
                    case 25:
                        item = fstream.readByte();
                        this.customer.email_address_offset=(fstream.getFilePointer());
                        this.customer.email_address=get_string(siz);
                        break;
                    case 26:
                        item = fstream.readByte();
                        this.customer.c_fulladdress=(get_string(siz));//  ,c_fulladdress
                        break;
                    case 27:
                        item = fstream.readByte();
                        this.customer.c_sageref=(get_string(siz));//  ,c_sageref
                        break;
                    case 28:
                        item = fstream.readByte();
                        this.customer.c_details_offset=(fstream.getFilePointer());
                        this.customer.c_details=(get_string(siz));
                        break;
                    case 29:
                        item = fstream.readByte();
                        // The first tag 29 in a record supplies c_tele and any later one goes to
                        // c_tele2, so tag order decides which number is which.
                        if (!this.customer.read_c_tele)
                        {
                            this.customer.c_tele_offset=(fstream.getFilePointer());
                            this.customer.c_tele=(get_string(siz));//  ,c_tele
                            this.customer.read_c_tele = true;
                        }
                        else
                        {
                            this.customer.c_tele2_offset=(fstream.getFilePointer());
                            this.customer.c_tele2=(get_string(siz));
                        }
                        break;
                    case 30:
                    case 90:
                        this.customer.c_location_offset=(fstream.getFilePointer());
                        this.customer.c_location[0]=fstream.readInt();
                        this.customer.c_location[1]=fstream.readInt();
                        this.customer.c_location_change=fstream.readByte();
                        break;
                    case 35:
                    case 36:
                    case 37:
                    case 38:
                    case 39:
                        // Tags 35 to 39 map to week slots 0 to 4.
                        ft=(ibyte-35);
                        item = (fstream.readShort()); // item
                        // A negative item is read into a temporary t_unpaid that is not kept,
                        // which consumes its bytes. Item 1000 appends to c_unpaid, and any other
                        // value is an order item for week ft.
                        if (item<0)
                            new t_unpaid(this).read(item);
                        else if (item==1000)
                        {
                            this.customer.no_unpaid++;
                            this.customer.c_unpaid[this.customer.no_unpaid-1]=new t_unpaid(this);
                            this.customer.c_unpaid[this.customer.no_unpaid-1].read(item);
                        }
                        else
                        {
                            if (this.customer.week[ft]==null)
                                this.customer.week[ft]=new t_week_data(this);
                            // incN_items returns the new item count, so the item goes in slot k-1.
                            k=this.customer.incN_items(ft);
                            if (this.customer.week[ft].items[k-1]==null)
                                this.customer.week[ft].items[k-1]=new t_items(this);
                            this.customer.week[ft].items[k-1].read(item);
                            // Specials from an earlier tag 119 apply here, and tag 119 itself
                            // updates items read before it, so either tag order ends with prices
                            // set.
                            if (this.customer.week[ft].items[k-1].valid_item)
                                for (int n=0;n<this.customer.no_special;n++)
                                {
                                    if (this.customer.c_special[n].item== this.customer.week[ft].items[k-1].itemno)
                                    {
                                        this.customer.week[ft].items[k-1].gotSpecialPrice=true;
                                        this.customer.week[ft].items[k-1].specialprice=this.customer.c_special[n].value;
                                    }
                                }
                        }
                        break;
                    case 51:
                    case 52:
                    case 53:
                        // Tags 51 to 53 fill cancel slots 1 to 3; slot 0 is never filled here.
                        k=(val-50);
                        if (this.customer.c_cancel_Data[k]==null)
                            this.customer.c_cancel_Data[k]=new t_cancel_Data(this);
                        this.customer.c_cancel_Data[k].read();
                        if (this.customer.c_cancel_Data[k].cancel_set)
                            if (this.customer.c_cancel_Data[k].utfn>0)
                            {
                                // The customer is flagged inUTFN when a set cancellation with utfn
                                // > 0 starts on or before app().ywd_date, compared by absolute day
                                // number.
                                if (Calendar_utils.abs_day_number_fromDate(this.customer.c_cancel_Data[k].date[0]) <= Calendar_utils.abs_day_number_fromDate(app().ywd_date))
                                    this.customer.inUTFN = true;
                            }
                        break;
                    case 61:
                    case 62:
                    case 63:
                        cancel_no=(val - 61);
                        this.customer.oor_offsettodata[cancel_no] = (int)fstream.getFilePointer();
                        // Each returned-order entry takes 3 bytes, a 2-byte item and a 1-byte
                        // quantity, so a length byte of 9 means 3 entries. The byte is signed, so
                        // stored values above 127 give no entries; the saved offset points at this
                        // length byte.
                        this.customer.n_order_on_return[cancel_no]=(fstream.readByte())/3;
                        if (this.customer.n_order_on_return[cancel_no]>80)
                        {
                        }
                        for (int n=0;n<this.customer.n_order_on_return[cancel_no];n++)
                        {
                            if (this.customer.c_order_on_return[cancel_no][n]==null)
                                this.customer.c_order_on_return[cancel_no][n]=new t_orderonreturn();
                            this.customer.c_order_on_return[cancel_no][n].item=(ByteSwapper.swap(fstream.readShort())); // item
                            this.customer.c_order_on_return[cancel_no][n].qty=(fstream.readByte()); // qty
                        }
                        break;
                    case 91:
                        item = fstream.readByte();
                        this.customer.c_password=get_string(siz);
                        break;
                    case 95:
                        this.customer.c_paid_offset=(fstream.getFilePointer());
                        this.customer.c_paid=(ByteSwapper.swap(fstream.readDouble()));
                        break;
                    case 96:
                        this.customer.c_ucn=(ByteSwapper.swap(fstream.readShort())); // customer.c_ucn
                        break;
                    case 97:
                        this.customer.c_paydate_offset=(fstream.getFilePointer());
                        this.customer.c_paydate=(ByteSwapper.swap(fstream.readShort()));  // paydate
                        break;
                    case    100:
                        // A stock record fills stock[custno-1], created on first use and reread in
                        // place afterwards.
                        if (stock[custno-1]==null)
                            stock[custno-1]= new t_stock(this);
                        stock[custno-1].read();
                        break;
                    case    101:
                        // The round block is read only when the record is exactly 866 bytes long.
                        if (customer_end==866)
                        {
                            ibyte = (fstream.readByte());
                            c_round=new t_round(this);
                            c_round.readdata();
                            // Jumps 900 bytes past the tag. The tag sits at least 3 bytes into the
                            // record, so the next loop check ends parsing for any record up to 904
                            // bytes long, this 866-byte one included.
                            fstream.seek(900+now);
                        }
                        break;
                    case    102:
                        ibyte = (fstream.readByte());   // 102
                        list=new t_list();
                        // Entries are 4 bytes each after 6 bytes of record overhead, so a 406-byte
                        // record gives (406 - 6) / 4 = 100 entries; list is replaced, not merged.
                        list.no_entries=(int)(customer_end-6)/4;
                        for (int jx=0;jx<list.no_entries;jx++)
                        {
                            list.data[jx][0]=(ByteSwapper.swap(fstream.readShort()));
                            list.data[jx][1]=(ByteSwapper.swap(fstream.readShort()));
                        }
                        break;
                    case    103:
                        ibyte=(fstream.readByte());
                        s = get_string(siz);
                        // Fields are pipe-separated in fixed order, and a shorter string sets only
                        // the leading fields, leaving the rest of c_round2 unchanged. For example,
                        // "a|b" sets telephone2 and DDaccountname only.
                        ss=s.split("\\|");
                        n1=0;
                        if (ss.length>=1)	c_round2.telephone2=ss[n1++];
                        if (ss.length>=2)	c_round2.DDaccountname=ss[n1++];
                        if (ss.length>=3)	c_round2.accountname=ss[n1++];
                        if (ss.length>=4)	c_round2.sortcode=ss[n1++];
                        if (ss.length>=5)	c_round2.accountno=ss[n1++];
                        if (ss.length>=6)	c_round2.bank=ss[n1++];
                        // The same 900-byte jump as tag 101, so nothing after this tag is parsed
                        // unless the record exceeds 904 bytes.
                        fstream.seek(900+now);
                        break;
                    case    106:
                        item=(fstream.readByte());
                        // Stored on app().Weekf[0], not necessarily this instance; the jump that
                        // follows ends parsing as for tag 103.
                        app().Weekf[0].c_email_address=get_string(siz);
                        fstream.seek(900+now);
                        break;
                    case    107:
                        this.customer.dd_text=get_string(siz);
                        break;
                    case    119:
                        // The stored length covers 10 bytes per entry, a 2-byte item and an 8-byte
                        // double, so 30 means 3 specials; item and value are read without
                        // ByteSwapper.swap.
                        int len2=(ByteSwapper.swap(fstream.readShort()))/10;
                        int i;
                        for (int n=0;n<len2;n++)
                        {
                            if (this.customer.c_special[n]==null)
                                this.customer.c_special[n]=new t_special(this);
                            this.customer.c_special[n].item=fstream.readShort();
                            this.customer.c_special[n].value=fstream.readDouble();
                            for (i=0;i<5;i++)
                            {
                                if (this.customer.week[i]!=null)
                                {
                                    for (int k1=0;k1<this.customer.week[i].getN_items();k1++)
                                    {
                                        if (this.customer.c_special[n].item==this.customer.week[i].items[k1].itemno)
                                        {
                                            this.customer.week[i].items[k1].specialprice=this.customer.c_special[n].value;
                                            this.customer.week[i].items[k1].gotSpecialPrice=true;
                                        }
                                    }
                                }
                            }
                        }
                        this.customer.no_special=len2;

                        break;
                    case    123:         //  GLOBAL DATA
                        // Each entry is appended to app().m_typesubtype; the list is not cleared
                        // here.
                        int count= fstream.readShort();
                        for (int n=0;n<count;n++)
                        {
                            TypeSubtype T = new TypeSubtype();
                            T.tabs =(fstream.readByte());
                            ibyte = (fstream.readByte());
                            if (ibyte==1) T.open=true; else T.open=false;
                            T.item=(fstream.readShort());
                            T.link=(fstream.readShort());
                            T.line=get_string(siz);
                            app().m_typesubtype.add(T);
                        }
                        break;
                    case 130:
                    case 131:
                    case 132:
                    case 133:
                    case 134:
                    case 135:
                    case 136:
                    case 137:
                        // Tags 131 to 137 give day indexes 0 to 6.
                        k=(val-131);
                        if (k==-1) k++;    // 130 and 131 both map to day 0
                        ibyte=(fstream.readByte());
                        // The byte after the tag selects the field: 0 fills c_daypay, 1 c_daychk,
                        // 2 c_daybnk, 3 c_daycrd. Any other value reads no double, so the next
                        // byte is taken as a tag. Tag, this byte and the double are the 10 bytes
                        // write_daypay appends.
                        if (ibyte==0)
                        {this.customer.c_daypay_offset[k]=(fstream.getFilePointer());        //  c_daypay    ( 0 to 7)
                            this.customer.c_daypay[k]=(ByteSwapper.swap(fstream.readDouble())); }// ,c_daypay
                        else if(ibyte==1)
                        {this.customer.c_daychk_offset[k]=(fstream.getFilePointer());         //  c_daychk    ( 0 to 7)
                            this.customer.c_daychk[k]=(ByteSwapper.swap(fstream.readDouble()));}  // ,c_daychk
                        else if(ibyte==2)
                        {this.customer.c_daybnk_offset[k]=(fstream.getFilePointer());       //     c_daybnk    ( 0 to 7)
                            this.customer.c_daybnk[k]=(ByteSwapper.swap(fstream.readDouble()));}  // ,c_daybnk
                        else if(ibyte==3)
                        {this.customer.c_daycrd_offset[k]=(fstream.getFilePointer());         //  c_daycrd    ( 0 to 7)
                            this.customer.c_daycrd[k]=(ByteSwapper.swap(fstream.readDouble()));}  // ,c_daycrd
                        break;
                    case  (140) :
                        this.customer.c_tokens.read();
                        break;
                    case  (191) :
                        this.customer.c_weekly_order_Number=get_string(siz);
                        break;
                    case  (194) :
                        if (this.customer.c_invoice==null)
                            this.customer.c_invoice=new t_invoice(this);
                        this.customer.c_invoice.read();
                        break;
                    case  (196) :
                        this.customer.c_lastinvoice=fstream.readDouble(); // ,c_lastinvoice
                        break;
                    case  (197) :
                        if (this.customer.c_debt==null)
                            this.customer.c_debt=new t_debt(this);
                        this.customer.c_debt.read();
                        break;
                    case  (199) :
                        this.customer.c_invoice.no=ByteSwapper.swap(fstream.readShort());
                        break;
                    case  (200) :
                        this.customer.read_custno=(ByteSwapper.swap(fstream.readShort()));
                        break;
                    case  (201) :   // delivery order read
                        ByteSwapper.swap(fstream.readShort());
                        break;
                    // An unknown tag prints diagnostics and consumes the next 10 bytes as a dump,
                    // and parsing resumes after them.
                    default:
                        System.out.println("*** last val = " + last_val);
                        System.out.println("*** BAD data type = " + val + " - " + off + " custno = " + (custno-Cust_Min()+1));
                        for(int n=1;n<11;n++)
                        {
                            ibyte  = fstream.readByte();
                            System.out.println("*** BAD data type = " + (n+off) + " val = " + ibyte);
                        }
                        break;
                }

            }
            last_val=val;

        } while(true);

    } catch (Exception e)
    { front.BIG_ERROR("Parseing error @ custno = "+Integer.toString((custno-Cust_Min()+1))); }
}



    /////////////////////////////////////////////////////////////////////
// 	GETSTRING reads a string from the file.
//	If SIZ is non-zero, SIZ bytes are read. Otherwise a byte length at the
//	start of the string is read first. If the first byte of the data is a
//	valid length, the string after it is returned.
////////////////////////////////////////////////////////////////////

    public String get_string(byte size)
    {
        String strFieldVal;
        try
        {
            // Take a length byte of 5 followed by 3,'A','B','C','x': the first data byte 3 is a
            // valid inner length, so the result is "ABC". With 5 followed by "Hello", 'H' exceeds
            // 4, so all five bytes are returned. Bytes decode with the platform default charset,
            // and a length byte above 127 is negative, so the allocation throws and "error" is
            // returned.
            if (size==0) size = fstream.readByte();
            byte[] line = new byte[size];
            for (int n=0;n<=size-1;n++)
                line[n] = fstream.readByte();
            // A length of one byte or less, zero included, yields a single space.
            if (size<=1)
                strFieldVal=" ";
            else if (line[0]>(size-1) || line[0]<=0)
                strFieldVal = new String(line);
            else
                strFieldVal = new String(line, 1, line[0]);
        } catch( Exception e)
        { front.BIG_ERROR("GetString error"); strFieldVal ="error"; }
        return strFieldVal;
    }


    ////////////////////////////////////////////////////////////////////
// 	PUTSTRING writes a length byte followed by the string bytes
////////////////////////////////////////////////////////////////////

    public void put_string(String ss)
    {
        // Writes ss.length() as the length byte, so a string over 255 characters wraps. For text
        // whose encoding is longer than its character count, only the first ss.length() bytes are
        // written.
        byte[] line = ss.getBytes();
        try
        {
            fstream.writeByte(ss.length());
            for (int n=0;n<=ss.length()-1;n++)
                fstream.writeByte(line[n]);
        }
        catch( Exception e)
        { front.BIG_ERROR("PutString error"); }
    }

    /**
     * Overwrites a stored string in place without moving bytes: skips the outer length byte, then
     * writes an inner length and the characters. The pointer must sit on the outer length byte,
     * and ss may have at most that length minus one characters. A stored 5,3,'A','B','C','x'
     * overwritten with "AB" becomes 5,2,'A','B','C','x', which get_string reads back as "AB".
     */
    public void put_sameorshorter_string(String ss)
    {
        byte[] line = ss.getBytes();
        try
        {
            fstream.seek(fstream.getFilePointer() + 1);
            fstream.writeByte(ss.length());
            for (int n=0;n<=ss.length()-1;n++)
                fstream.writeByte(line[n]);
        }
        catch( Exception e)
        { front.BIG_ERROR("PutString error"); }
    }

    /**
     * Decrements one quantity cell: 0 stays 0 and returns false, a value above
     * constants.maxvalid() is reset to 0, and anything else drops by one; changes are stored
     * through putQuant.
     */
    public boolean  dec_able(int ft,int Row, int Col)
    {
        boolean changed=false;
        short quantin=customer.week[ft].items[Row].quant[Col];
        short quantout=quantin;
        if (quantin==0)
            changed=false;
        else if (quantin>constants.maxvalid())
        {
            changed=true;
            quantout=0;
        }
        else
        {
            changed=true;
            quantout=(short)(quantout-1);
        }
        if (changed)
            customer.week[ft].items[Row].putQuant(quantout,Col);
        return changed;
    }


    /**
     * Raises a quantity by one only while it is below constants.maxvalid(), so this method never
     * lifts it past that limit.
     */
    public boolean  inc_able(int ft,int Row, int Col)
    {
        boolean changed=false;
        short quant=customer.week[ft].items[Row].quant[Col];
        if (quant<constants.maxvalid())
        {
            quant=(short)(quant+1);
            customer.week[ft].items[Row].putQuant(quant,Col);
            changed=true;
        }
        return changed;
    }

    /**
     * Tests bit bitno of the byte read as unsigned, bit 0 being the lowest; for n = (byte)129,
     * bits 0 and 7 are set.
     */
    public Boolean checkbit(byte n,int bitno)
    {
        int byt=(n&255);
        int bit=(1<<bitno);
        return ((byt&bit)>0);
    }


    /**
     * Stores a day total for record savecustno in the tag-byte, type-byte, double layout
     * parse_input reads for tags 130 to 137. It returns the double's file position for later
     * updates. Offset 0 means the field is not in the record yet, so it is appended; otherwise the
     * double at offset is overwritten.
     */
    public synchronized long write_daypay(long offset,byte recno,byte typ,double total)
    {
        long result=0;
        if (offset==0)   // means not been added to file
        {
            // 10 bytes: tag byte, type byte and 8-byte double.
            long result1 = make_gap(0, 10);
            // make_gap returns 0 when no record is selected or it fails, which this check catches.
            if (result1 < Start_of_data)
                front.BIG_ERROR("OFFSET IN WRITE DAYPAY");
            else {
                try {
                    // Writing starts one byte before the returned offset, so the new field begins
                    // on the last byte of the previous content.
                    fstream.seek(result1-1);
                    fstream.writeByte(recno);
                    fstream.writeByte(typ);
                    // The position of the double, the same kind of value parse_input stores in the
                    // c_day*_offset fields.
                    long filePointer=fstream.getFilePointer();
                    fstream.writeDouble((ByteSwapper.swap(total)));
                    result=filePointer;
                } catch (Exception e) {
                    front.BIG_ERROR("Error in adddaypay_toCust");
                }
            }
        }
        else
        {
            try
            {
                // Only the double is rewritten; the tag and type bytes already in the file are
                // kept.
                fstream.seek(offset);
                fstream.writeDouble((ByteSwapper.swap(total)));     // write paid
                result=offset;
            }
            catch(Exception e)
            {front.BIG_ERROR("Error in daypay_toCust");}
        }
        return result;
    }

    /**
     * True when record custno has a positive size in the index; custno must be at least 1.
     */
    public boolean list_present(int custno)
    {
        boolean result=false;
        if (rootindex[custno]-rootindex[custno-1]>0)
            result = true;
        return result;
    }

    /**
     * Tokens count as used when c_round.Token_item is 1 to 500 and stock[Token_item-1] on
     * app().Weekf[0] has been loaded.
     */
    public boolean uses_tokens()
    {
        boolean result=false;
        if (c_round.Token_item>0)
        {
            if (c_round.Token_item<501)
            {
                if (app().Weekf[0].stock[c_round.Token_item-1]!=null)
                    result=true;
            }
        }
        return result;
    }

    // write_double    writes a double in place; offsets below the data section are rejected
    public void  write_double(long index,double value)
    {
        if (!(index < Start_of_data))
            try
            {
                fstream.seek(index);
                // Written as the double's raw bytes without ByteSwapper.swap, the same form tags 4
                // and 5 are read in; an IOException is ignored.
                fstream.writeDouble(value);
            } catch (IOException e) {
            }
        else
            front.BIG_ERROR("OFFSET IN WRITE DOUBLE");
    }

    /**
     * Writes one byte at an absolute offset, reopening the file from app().Weekf[0].inputfilename
     * when the stream's channel has been closed, for example by Closefile.
     */
    public void write_byte(long offset,byte b)
    {
        try
        {
            if (!fstream.getChannel().isOpen())
                fstream = new RandomAccessFile(app().Weekf[0].inputfilename,"rw");
            fstream.seek(offset);
            fstream.writeByte(b);
        }
        catch(Exception e)
        {	front.BIG_ERROR("Writebyte");}

    }

}
