/*
 * Keeps seven per-day token counts for a customer in the week file and remembers where their bytes
 * start. read takes them from the current stream position. add_token writes a fresh zeroed record
 * at a given offset. get_quant and get_total turn the counts into a quantity and a money value
 * using the file's customer.
 */
package test2.milk.com.myapplication;

public class t_tokens {
    private Weekfile Weekf;

    long offsettodata = 0;
    byte[] tokens = new byte[7];

    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    public t_tokens(Weekfile Weekf) {
        this.Weekf = Weekf;
        for (int n = 0; n < 7; ++n) tokens[n] = 0;
    }

    public void read() {
        try {
            offsettodata = Weekf.fstream.getFilePointer();
            for (int n = 0; n < 7; ++n) tokens[n] = Weekf.fstream.readByte();
        } catch (Exception e) {
            front.BIG_ERROR("Error reading T_tokens");
        }
    }

    public void add_token(long offset) {
        offsettodata = offset;
        boolean at_end = false;
        try {
            // This is checked before writing because a record appended at the file end gets one
            // extra zero byte after the seven counts.
            if (offsettodata == Weekf.fstream.length()) at_end = true;
            Weekf.fstream.seek(offset - 1);
            Weekf.fstream.writeByte(-372); //Token record ID
            offsettodata = Weekf.fstream.getFilePointer();  //Position pointer at data
            for (int j = 0; j < 7; ++j) Weekf.fstream.writeByte((byte) 0);  //No tokens
            if (at_end) Weekf.fstream.writeByte((byte) 0);
        } catch (Exception e) {
            front.BIG_ERROR("Error reading T_tokens");
        }
    }

    public int get_quant() {
        int token_quant = 0;
        if (Weekf.uses_tokens()) {
            if (Weekf.customer.isMulti_Day_Payer() && Weekf.customer.c_tokens != null) {
                // Multi-day payers sum the seven days, so {1,0,2,0,0,0,0} gives 3. Other customers
                // use the single count in d_flags.
                for (int d = 0; d < 7; ++d) token_quant += tokens[d];
            } else token_quant = Weekf.customer.d_flags.tokens;
        } else token_quant = 0;
        return token_quant;
    }

    public double get_total() {
        return Weekf.uses_tokens() ? get_quant() * Weekf.customer.get_special_price(t_round.Token_item) : 0;
    }
}
