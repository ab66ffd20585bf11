/*
 * Holds a customer's c-flag record: payment and collection characters, a value clamped to
 * '1'..'6', a print choice and a bit byte. read and write both set index_to_cflags to the file
 * position of the first payload byte. Each setter then seeks to a fixed offset from that position
 * and writes one byte, so read or write must run before any setter. writeBstream emits the same
 * record, led by id byte 3, to the buffered stream.
 */
package test2.milk.com.myapplication;

public class tc_flags {
    private Weekfile Weekf;

    char payment, collection, _Man;
    byte Print, oddbits, alt;
    long index_to_cflags;

    public tc_flags(Weekfile Weekf) {
        this.Weekf = Weekf;
        payment = ' ';  //C
        collection = ' ';    //D
        _Man = '1';     //E
        Print = 1;      //F
        oddbits = 0;    //G
        alt = 2;
        index_to_cflags = 0;
    }

    public void read() {
        try {
            index_to_cflags = Weekf.fstream.getFilePointer();
            payment = (char) Weekf.fstream.readByte();
            collection = (char) Weekf.fstream.readByte();
            _Man = (char) Weekf.fstream.readByte();
            Print = Weekf.fstream.readByte();
            oddbits = Weekf.fstream.readByte();
            // Print is forced to 1 or 2, and alt holds whichever of the two Print is not.
            if (Print != 1 && Print != 2) Print = 1;
            if (Print == 1) alt = 2;
            else alt = 1;
            if ((_Man < '1') | ('6' < _Man)) _Man = '1';
        } catch (Exception e) {
            front.BIG_ERROR("Error reading cflags");
        }
    }

    /**
     * Stores and writes payment, the byte at offset 0. The other offsets are collection at 1, _Man
     * at 2, Print at 3 and oddbits at 4.
     */
    public void setCollect(char flag) {
        this.payment = flag;
        try {
            Weekf.fstream.seek(index_to_cflags);
            Weekf.fstream.writeByte((byte) payment);
        } catch (java.io.IOException e) {
            front.BIG_ERROR("EXCEPT SET CFLAG");
        }
    }

    public void setCollection(char flag) {
        collection = flag;
        try {
            Weekf.fstream.seek(index_to_cflags + 1);
            Weekf.fstream.writeByte((byte) collection);
        } catch (java.io.IOException e) {
            front.BIG_ERROR("EXCEPT SET CFLAG");
        }
    }

    public void setPrint(int flag) {
        Print = (byte) flag;
        try {
            Weekf.fstream.seek(index_to_cflags + 3);
            Weekf.fstream.writeByte(Print);
        } catch (java.io.IOException e) {
            front.BIG_ERROR("EXCEPT SET CFLAG");
        }
    }

    /**
     * Setting ORs the bit in, and clearing XORs it out only when checkbit reports it set, so
     * clearing never turns a bit on. For example, oddbits 5 with bit 2 cleared gives 1. The result
     * is written at offset 4.
     */
    public void setoddbits(int bitno, boolean On) {
        int byt = oddbits & 0xff;
        int bit = 1 << bitno;
        if (On)
            byt |= bit;
        else
        if (Weekf.checkbit(oddbits, bitno)) byt ^= bit;

        oddbits = (byte) (byt & 0xff);

        write_byte(index_to_cflags + 4, oddbits);
    }

    public void write_byte(long offset, byte val) {
        try {
            Weekf.fstream.seek(offset);
            Weekf.fstream.writeByte(val);
        } catch (Exception e) {
            front.BIG_ERROR("Writebyte");
        }
    }

    public boolean checkoddbits(int bitno) {
        return (Weekf.checkbit(oddbits, bitno));
    }

    public void write() {
        try {
            // The id byte is written first, so index_to_cflags points just past it, matching the
            // position read records.
            Weekf.fstream.writeByte(3);
            index_to_cflags = Weekf.fstream.getFilePointer();
            Weekf.fstream.writeByte((byte) payment);
            Weekf.fstream.writeByte((byte) collection);
            Weekf.fstream.writeByte((byte) _Man);
            Weekf.fstream.writeByte(Print);
            Weekf.fstream.writeByte(oddbits);
        } catch (Exception e) {
            front.BIG_ERROR("Error reading cflags");
        }
    }

    public void writeBstream() {
        Weekf.bstream.writeByte((byte) 3);
        Weekf.bstream.writeByte((byte) payment);
        Weekf.bstream.writeByte((byte) collection);
        Weekf.bstream.writeByte((byte) _Man);
        Weekf.bstream.writeByte(Print);
        Weekf.bstream.writeByte(oddbits);
    }
}
