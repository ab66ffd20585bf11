/*
 * Holds a customer's e-flag record: a list character and number, a proxy payee character, a
 * written byte, two record ids and four change-bit bytes. read notes where the change bits start,
 * 13 bytes into the payload, so setChangebits can write a changed byte straight back through
 * Weekf.write_byte. writeBstream emits the record led by id byte 10.
 */
package test2.milk.com.myapplication;

public class te_flags {
    private Weekfile Weekf;

    char Order_list;
    short listno;
    char proxypayee;
    byte written;
    int RecordID, RecordID2;
    byte[] Changebits;
    long index_to_changesbits;

    ////////////// e_flags /////////////////////////////////////////////////////
    public te_flags(Weekfile Weekf) {
        this.Weekf = Weekf;
        Order_list = ' ';
        listno = 0;
        proxypayee = ' ';
        written = 0;
        RecordID = 0;
        RecordID2 = 0;
        Changebits = new byte[4];
        index_to_changesbits = 0;
    }

    public void read() {
        try {
            Order_list = (char) Weekf.fstream.readByte();
            // Multi-byte values pass through ByteSwapper.swap on read, and writeBstream swaps them
            // again before writing.
            listno = ByteSwapper.swap(Weekf.fstream.readShort());
            proxypayee = (char) Weekf.fstream.readByte();
            written = Weekf.fstream.readByte();
            RecordID = ByteSwapper.swap(Weekf.fstream.readInt());//reads 4btes to convert to int
            RecordID2 = ByteSwapper.swap(Weekf.fstream.readInt());//reads 4btes to convert to int

            index_to_changesbits = Weekf.fstream.getFilePointer();
            for (int n = 0; n < 4; ++n) Changebits[n] = Weekf.fstream.readByte();
        } catch (java.io.IOException e) {
            front.BIG_ERROR("EXCEPT reading eflags");
        }
    }

    /**
     * Bits can only be turned on here. n picks one of the four bytes and bitno picks its bit, so n
     * 1 with bitno 0 sets the bit that wasPaymentChanged tests.
     */
    public void setChangebits(int n, int bitno) {
        int byt = Changebits[n] & 0xff;
        int bit = 1 << bitno;
        byt |= bit;

        Changebits[n] = (byte) (byt & 0xff);

        Weekf.write_byte(index_to_changesbits + n, Changebits[n]);
    }

    public boolean checkChangebits(int n, int bitno) {
        int byt = Changebits[n] & 0xff;
        int bit = 1 << bitno;
        // A bitno above 7 always gives false, because the masked byte holds only eight bits.
        return ((byt & bit) > 0);
    }

    public boolean wasPaymentChanged() {
        return (checkChangebits(1, 0));
    }

    public void writeBstream() {
        Weekf.bstream.writeByte((byte) 10);
        Weekf.bstream.writeByte((byte) Order_list);
        Weekf.bstream.writeShort(ByteSwapper.swap(listno));
        Weekf.bstream.writeByte((byte) proxypayee);
        Weekf.bstream.writeByte(written);
        Weekf.bstream.writeInt(ByteSwapper.swap(RecordID));
        Weekf.bstream.writeInt(ByteSwapper.swap(RecordID2));
        Weekf.bstream.writeByte(Changebits[0]);
        Weekf.bstream.writeByte(Changebits[1]);
        Weekf.bstream.writeByte(Changebits[2]);
        Weekf.bstream.writeByte(Changebits[3]);
    }
}
