/*
 * Every Ledger call here is made on a freshly built object, so no property set for one operation
 * carries into the next. user() supplies the user fields that every call sets, and entry() adds
 * the fields of a new entry on top of them. The voucher that each insert returns then becomes the
 * equality condition that finds that row again.
 */
import dormetec.ConditionDefiner;
import dormetec.Ledger;
import fasdb.FasDatabase;

/**
 * Inserts a journal and a bank payment entry, clears the bank entry, looks up an authoriser and
 * deletes the journal entry, on the stand-in database of stubs/.
 */
public class LedgerExample {

	public static void main(String[] args) throws Exception {
		// The database must be up before the first Ledger call; later calls to start return at
		// once.
		FasDatabase.start();

		String jvVoucher = entry("JV", "Rent for March").performInsert();
		System.out.println("JV entry inserted as voucher " + jvVoucher);
		String bpVoucher = entry("BP", "Payment to supplier").performInsert();
		System.out.println("BP entry inserted as voucher " + bpVoucher);

		Ledger clearing = user();
		clearing.setCLRDATE("05/03/2024");
		// Only the BP voucher is matched, and only BP and BR entries have a BANKREC row, so the JV
		// entry stays untouched here.
		int cleared = clearing.performUpdateOnBankRec(new ConditionDefiner[] {
				new ConditionDefiner(Ledger.Fields.VOUCHER.getFieldName(), "=", bpVoucher) });
		System.out.println("Bank entries cleared: " + cleared);

		System.out.println("Authoriser for 25000.00: " + new Ledger().retrieveAuthCode("PC01", "BE", 25000, "1"));

		int deleted = user().performDeleteOnLedger(new ConditionDefiner[] {
				new ConditionDefiner(Ledger.Fields.VOUCHER.getFieldName(), "=", jvVoucher) });
		System.out.println("Ledger entries deleted: " + deleted);
	}

	private static Ledger user() {
		Ledger ledger = new Ledger();
		ledger.setUSERNAME("clerk");
		ledger.setACTION_BY("clerk");
		return ledger;
	}

	private static Ledger entry(String transactionType, String description) {
		Ledger ledger = user();
		ledger.setCOMPANY_ID("1");
		ledger.setTRANSACTION_TYPE(transactionType);
		ledger.setPRODUCT_TYPE("MF");
		ledger.setTRDATE("01/03/2024");
		ledger.setDEBIT_ACCODE("1001");
		ledger.setCREDIT_ACCODE("2001");
		ledger.setDESCRIPTION(description);
		ledger.setAMOUNT(25000);
		return ledger;
	}
}
