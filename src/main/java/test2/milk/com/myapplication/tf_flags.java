/*
 * Reads six unnamed f-flag bytes into bb from the week file's current stream position; any failure
 * goes to front.BIG_ERROR.
 */
package test2.milk.com.myapplication;

public class tf_flags {
    private Weekfile Weekf;
    byte[] bb;

    /////////// f_flags _filesread ////////////////////////////////////////
    public tf_flags(Weekfile Weekf) {
        this.Weekf = Weekf;
        bb = new byte[6];
    }

    public void read() {
        try {
            for (int n = 0; n < 6; )
                bb[n++] = Weekf.fstream.readByte();
        } catch (java.io.IOException e) {
            front.BIG_ERROR("Error reading fflags");
        }
    }
}
