/*
 * Reads a length byte, then that many v-flag bytes. flags grows when the length exceeds its size
 * but never shrinks.
 */
package test2.milk.com.myapplication;

public class tv_flags {
    private Weekfile Weekf;

    byte length = 3;
    byte[] flags = new byte[length];

    public tv_flags(Weekfile Weekf) {
        for (int n = 0; n < 3; ++n) this.flags[n] = 0;
        this.Weekf = Weekf;
    }

    public void read() {
        try {
            // A length byte above 127 reads as negative, so no flag bytes are read.
            length = Weekf.fstream.readByte();
            if (length > flags.length) flags = new byte[length];
            for (int n = 0; n < length; ++n) flags[n] = Weekf.fstream.readByte();
        } catch (java.io.IOException e) {
            front.BIG_ERROR("Error reading v_flags");
        }
    }
}
