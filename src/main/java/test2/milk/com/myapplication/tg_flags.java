/*
 * Holds four configuration bit bytes from the week file and records where they were read.
 * setConfigbits changes only the in-memory copy. writeBstream emits record id 13 and the four
 * bytes only when some bit is set.
 */
package test2.milk.com.myapplication;

public class tg_flags {
    private Weekfile Weekf;

    byte[] Configbits;
    long offset;

    /////////////// g_flags ////////////////////////////////////////////
    public tg_flags(Weekfile Weekf) {
        this.Weekf = Weekf;
        Configbits = new byte[4];
        offset = 0;
    }

    public void read() {
        try {
            offset = Weekf.fstream.getFilePointer();
            for (int bn = 0; bn < 4; ++bn) Configbits[bn] = Weekf.fstream.readByte();
        } catch (java.io.IOException e) {
            front.BIG_ERROR("Error reading g_flags");
        }
    }

    synchronized public void setConfigbits(int n, int bitno, boolean onoff) {
        int byt = Configbits[n] & 0xff;
        int bit = 1 << bitno;
        // Clearing XORs the bit out only when it is already set, so clearing a clear bit leaves
        // the byte unchanged.
        if (onoff)
            byt |= bit;
        else
        if (Weekf.checkbit(Configbits[n], bitno))
            byt ^= bit;

        Configbits[n] = (byte) (byt & 0xff);
    }

    public boolean checkConfigbits(int n, int bitno) {
        return (Weekf.checkbit(Configbits[n], bitno));
    }

    /**
     * The clearing changes Configbits itself, so calling this method or writeBstream drops those
     * two bits for good.
     */
    public boolean Configbits_set() {
        // bits 5 and 6 of byte 1 are cleared before testing
        setConfigbits(1, 5, false);
        setConfigbits(1, 6, false);
        if (Configbits[0] != 0 || Configbits[1] != 0 || Configbits[2] != 0 || Configbits[3] != 0)
            return (true);
        else
            return (false);
    }

    public void writeBstream() {
        if (Configbits_set()) {
            Weekf.bstream.writeByte((byte) 13);
            for (int n = 0; n < 4; ++n) Weekf.bstream.writeByte(Configbits[n]);
        }
    }
}
