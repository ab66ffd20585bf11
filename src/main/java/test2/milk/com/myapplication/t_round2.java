package test2.milk.com.myapplication;

/**
 * The round's second data block (tag 103): second phone number and the bank details.
 */
public class t_round2
{
	public String telephone2, DDaccountname, accountname, sortcode, accountno, bank;

	public t_round2()
	{
		telephone2 = "";
		DDaccountname = "";
		accountname = "";
		sortcode = "";
		accountno = "";
		bank = "";
	}
}
