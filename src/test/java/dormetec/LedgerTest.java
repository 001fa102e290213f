/*
 * Exercises Ledger's insert, delete, update, voucher and authoriser calls against the database
 * that FasDatabase.start brings up once per JVM, so all tests share one data set and those that
 * change rows work on entries they insert themselves, found again by voucher. Most calls are
 * tested in two forms, one opening its own connection and one taking the caller's. For the second
 * form the connection is wrapped by tracking, so a test can check that Ledger closed every
 * statement it made but left the connection open. Rule checks go through assertRejected, which
 * pins both the exception type and its exact message.
 */
package dormetec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fasdb.FasDatabase;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class LedgerTest {

	@BeforeAll
	static void startDatabase() throws Exception {
		FasDatabase.start();
	}

	static Connection connect() throws SQLException {
		// A fresh direct connection on each call, which the caller closes, as the
		// try-with-resources blocks below do.
		return new finutils.directconn.DBConnManager().getFinConn("FAS_PORTFOLIOPLUS");
	}

	/**
	 * USERNAME and ACTION_BY differ on purpose, so the update test can tell that "checker" is what
	 * lands in the ACTION_BY column.
	 */
	static Ledger user() {
		Ledger ledger = new Ledger();
		ledger.setUSERNAME("clerk");
		ledger.setACTION_BY("checker");
		return ledger;
	}

	/**
	 * A base entry that passes every insert rule; insertRejectsBrokenRules breaks one field of it
	 * at a time.
	 */
	static Ledger entry(String transactionType) {
		Ledger ledger = user();
		ledger.setCOMPANY_ID("1");
		ledger.setTRANSACTION_TYPE(transactionType);
		ledger.setPRODUCT_TYPE("MF");
		ledger.setTRDATE("01/03/2024");
		ledger.setDEBIT_ACCODE("1001");
		ledger.setCREDIT_ACCODE("2001");
		ledger.setDESCRIPTION("Rent");
		ledger.setAMOUNT(25000);
		return ledger;
	}

	/**
	 * The usual way a test addresses the row it inserted; callers take element 0 when they combine
	 * it with further conditions.
	 */
	static ConditionDefiner[] voucher(String vou) {
		return new ConditionDefiner[] { new ConditionDefiner(Ledger.Fields.VOUCHER.getFieldName(), "=", vou) };
	}

	/** The first column of the first row, or null where there is none. */
	static Object value(Connection conn, String sql, Object... params) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			// The ResultSet is closed along with its PreparedStatement when the try block ends;
			// any rows after the first are ignored.
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	static Object value(String sql, Object... params) throws SQLException {
		try (Connection conn = connect()) {
			return value(conn, sql, params);
		}
	}

	/** The connection, with every statement made on it kept in the list. */
	static Connection tracking(Connection conn, List<Statement> statements) {
		// Every Connection method, close included, is forwarded to the real connection, so closing
		// the proxy would close conn and fail the isClosed checks. Any result that is a Statement,
		// prepared and callable ones too, is recorded before it is returned.
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class },
				(proxy, method, args) -> {
					Object result = method.invoke(conn, args);
					if (result instanceof Statement)
						statements.add((Statement) result);
					return result;
				});
	}

	static void assertClosed(List<Statement> statements) throws SQLException {
		// An empty list fails, so a call that made no statement on the given connection cannot
		// pass as having closed everything.
		assertFalse(statements.isEmpty());
		for (Statement statement : statements)
			assertTrue(statement.isClosed());
	}

	static long count(String table, String vou) throws SQLException {
		// A table name cannot be bound as a parameter, so it is spliced into the SQL while the
		// voucher is bound. COUNT(*) comes back as some Number type, hence longValue.
		return ((Number) value("SELECT COUNT(*) FROM " + table + " WHERE VOU = ?", vou)).longValue();
	}

	static void assertRejected(String message, Executable call) {
		// The message must match exactly, so rewording any message in Ledger breaks these tests.
		assertEquals(message, assertThrows(IllegalLedgerArgumentException.class, call).getMessage());
	}

	@Test
	void insertWritesTheEntryWithTheCurrentFirmAndADrawnVoucher() throws Exception {
		String vou = entry("JV").performInsert();

		// A JV entry of product MF draws from the VOU series: the prefix followed by six digits,
		// for example VOU000012.
		assertTrue(vou.matches("VOU\\d{6}"), vou);
		// The firm code is looked up from COMPANY_ID 1; the entry itself never sets it.
		assertEquals("F2020", value("SELECT FIRMCODE FROM LEDGER WHERE VOU = ?", vou));
		// A TRDATE given as a date only is stored at midnight.
		assertEquals(Timestamp.valueOf("2024-03-01 00:00:00"), value("SELECT TRDATE FROM LEDGER WHERE VOU = ?", vou));
		assertEquals(25000.0, value("SELECT DEBIT FROM LEDGER WHERE VOU = ?", vou));
		// One detail row is written per entry; only BP and BR entries also write a BANKREC row, so
		// this JV has none.
		assertEquals(1, count("LEDGER_DETAIL", vou));
		assertEquals(0, count("BANKREC", vou));
	}

	@Test
	void insertOnTheCallersConnectionLooksUpTheFirmThereAndLeavesItOpen() throws Exception {
		try (Connection conn = connect()) {
			// Auto-commit is off so the rollback at the end can undo both the firm row and the
			// entry.
			conn.setAutoCommit(false);
			// The row is a firm for company 2 that is valid from yesterday to tomorrow. It is
			// visible on this connection only, so the insert finding it shows that Ledger looks
			// the firm up on the connection it was given.
			try (PreparedStatement ps = conn.prepareStatement(
					"INSERT INTO FIRM VALUES ('F2NEW', '2', SYSDATE - 1, SYSDATE + 1)")) {
				ps.executeUpdate();
			}
			Ledger ledger = entry("BP");
			ledger.setCOMPANY_ID("2");

			List<Statement> statements = new ArrayList<>();
			String vou = ledger.performInsert(tracking(conn, statements));

			assertFalse(conn.isClosed());
			assertClosed(statements);
			assertTrue(vou.matches("BAN\\d{6}"), vou);
			// Read on this same connection, where the uncommitted rows are visible.
			assertEquals("F2NEW", value(conn, "SELECT FIRMCODE FROM LEDGER WHERE VOU = ?", vou));
			// A BP entry also writes BANKREC, carrying the same amount there.
			assertEquals(25000.0, value(conn, "SELECT AMOUNT FROM BANKREC WHERE VOU = ?", vou));
			conn.rollback();
		}
	}

	@Test
	void insertRejectsBrokenRules() {
		Ledger noDescription = entry("JV");
		// A description made only of spaces counts as empty.
		noDescription.setDESCRIPTION(" ");
		assertRejected("DESCRIPTION should not be null or empty. Please set DESCRIPTION.", noDescription::performInsert);

		Ledger noAmount = entry("JV");
		noAmount.setAMOUNT(0);
		assertRejected("AMOUNT should be greater than 0.", noAmount::performInsert);

		Ledger tds = entry("JV");
		// A TDS above zero needs a TDS account code, and entry() leaves that code unset.
		tds.setTDS_AMOUNT(100);
		assertRejected("TDS_ACCODE should not be null or empty if TDS is greater than 0.", tds::performInsert);

		// Each string breaks the format in a different way: 31 February does not exist, the second
		// puts the date in ISO order, the third is an ISO timestamp with a T, and the last has
		// hour 25.
		for (String date : new String[] { "31/02/2024", "2024-01-02", "2024-01-02T10:00:00", "01/02/2024 25:00:00" }) {
			Ledger badDate = entry("JV");
			badDate.setTRDATE(date);
			assertRejected("Invalid TRDATE. Please set in format 'DD/MM/YYYY HH24:MI:SS'", badDate::performInsert);
		}

		Ledger noFirm = entry("JV");
		noFirm.setCOMPANY_ID("9");
		// COMPANY_ID 9 has no firm; only the start of the message is checked, so Ledger may append
		// detail after it.
		assertTrue(assertThrows(SQLException.class, noFirm::performInsert).getMessage()
				.startsWith("FIRMCODE could not be retrieved. Please check COMPANY_ID."));
	}

	@Test
	void insertDrawsTheVoucherSeriesOfTheTransactionType() throws Exception {
		// Product type BE moves a JV entry into the ABE series, while BP and BR share BAN and CP
		// and CR share CAS.
		Ledger be = entry("JV");
		be.setPRODUCT_TYPE("BE");
		assertTrue(be.performInsert().startsWith("ABE"));
		assertTrue(entry("BR").performInsert().startsWith("BAN"));
		assertTrue(entry("CP").performInsert().startsWith("CAS"));
		assertTrue(entry("CR").performInsert().startsWith("CAS"));
		// An unknown transaction type gives null instead of throwing.
		assertNull(entry("XX").performInsert());

		Ledger given = entry("JV");
		// A voucher that is set beforehand is kept as given, and the row is written under it.
		given.setVOUCHER("GIVEN1");
		assertEquals("GIVEN1", given.performInsert());
		assertEquals(1, count("LEDGER", "GIVEN1"));
	}

	@Test
	void generateVoucherNoDrawsTheNextNumberOfTheSeries() throws Exception {
		// The digits after the three-letter prefix are parsed, so the next draw can be checked to
		// be exactly one higher. If this call gives CAS000041, the next must give CAS000042, which
		// holds only while nothing else draws from CAS in between.
		int first = Integer.parseInt(new Ledger().generate_VoucherNo("CAS").substring(3));
		try (Connection conn = connect()) {
			assertEquals(String.format("CAS%06d", first + 1), new Ledger().generate_VoucherNo("CAS", conn));
			// A series that has no number yet starts at 1, padded to six digits.
			assertEquals("NEW000001", new Ledger().generate_VoucherNo("NEW", conn));
			assertFalse(conn.isClosed());
		}
	}

	@Test
	void deleteOnLedgerRemovesTheEntriesThatMeetEveryCondition() throws Exception {
		Ledger ledger = entry("JV");
		ledger.setCATEGORY_CODE("CAT9");
		String vou = ledger.performInsert();
		// The conditions are joined by AND, and CAT1 does not match the CAT9 set above, so the
		// first delete removes nothing.
		ConditionDefiner[] conditions = { voucher(vou)[0],
				new ConditionDefiner(Ledger.Fields.CATEGORY_CODE.getFieldName(), "=", "CAT1"),
				new ConditionDefiner(Ledger.Fields.CLRDATE.getFieldName(), "IS NULL", "") };
		assertEquals(0, user().performDeleteOnLedger(conditions));

		conditions[1] = new ConditionDefiner(Ledger.Fields.CATEGORY_CODE.getFieldName(), "=", "CAT9");
		// IS NULL is accepted with either an empty or a null value, since a NULL operator takes no
		// value.
		conditions[2] = new ConditionDefiner(Ledger.Fields.CLRDATE.getFieldName(), "IS NULL", null);
		assertEquals(1, user().performDeleteOnLedger(conditions));
		assertEquals(0, count("LEDGER", vou));

		String other = entry("JV").performInsert();
		try (Connection conn = connect()) {
			List<Statement> statements = new ArrayList<>();
			assertEquals(1, user().performDeleteOnLedger(voucher(other), tracking(conn, statements)));
			assertFalse(conn.isClosed());
			assertClosed(statements);
		}
		assertEquals(0, count("LEDGER", other));
	}

	@Test
	void deleteRejectsBrokenConditions() throws Exception {
		String vou = entry("JV").performInsert();
		// The condition names the column DEBIT, but the message names the property AMOUNT, so
		// Ledger maps columns back to property names when it checks conditions.
		assertRejected("AMOUNT cannot be used to delete record. ", () -> user().performDeleteOnLedger(
				new ConditionDefiner[] { voucher(vou)[0], new ConditionDefiner("DEBIT", "=", "25000") }));
		// ACCODE is reported as DEBIT_ACCODE, and a value made only of spaces counts as not set.
		assertRejected("Value not set for condition field DEBIT_ACCODE. Please set DEBIT_ACCODE.",
				() -> user().performDeleteOnLedger(new ConditionDefiner[] { new ConditionDefiner("ACCODE", "=", " ") }));
		// A condition on TRDATE must follow the DD/MM/YYYY format too, so an ISO date is refused.
		assertRejected("Invalid TRDATE. Please set in format 'DD/MM/YYYY HH24:MI:SS'", () -> user()
				.performDeleteOnBankRec(new ConditionDefiner[] { new ConditionDefiner("TRDATE", "=", "2024-03-01") }));
		// A value of -1 with the column TDS is reported as not set, under the name TDS_AMOUNT.
		assertRejected("Value not set for condition field TDS_AMOUNT. Please set TDS_AMOUNT.",
				() -> user().performDeleteOnLedger(new ConditionDefiner[] { new ConditionDefiner("TDS", ">", "-1") }));
		assertRejected("USERNAME should not be null or empty. Please set USERNAME.",
				() -> new Ledger().performDeleteOnLedger(voucher(vou)));
		// None of the rejected calls removed the entry.
		assertEquals(1, count("LEDGER", vou));
	}

	@Test
	void deleteOnBankRecRemovesOnlyTheBankEntries() throws Exception {
		String vou = entry("BP").performInsert();
		String other = entry("BR").performInsert();

		// Only the BANKREC row goes; the LEDGER row of the same voucher stays, as the last check
		// shows.
		assertEquals(1, user().performDeleteOnBankRec(voucher(vou)));
		try (Connection conn = connect()) {
			List<Statement> statements = new ArrayList<>();
			assertEquals(1, user().performDeleteOnBankRec(voucher(other), tracking(conn, statements)));
			assertFalse(conn.isClosed());
			assertClosed(statements);
		}
		assertEquals(0, count("BANKREC", vou) + count("BANKREC", other));
		assertEquals(1, count("LEDGER", vou));
	}

	@Test
	void updateOnLedgerWritesEverySetPropertyWhereTheConditionsHold() throws Exception {
		String vou = entry("JV").performInsert();
		// DESCRIPTION is written to the column DESC1, and a TRDATE with a time keeps that time.
		Ledger update = user();
		update.setDESCRIPTION("Rent, corrected");
		update.setTRDATE("15/03/2024 10:30:00");

		assertEquals(1, update.performUpdateOnLedger(voucher(vou)));
		assertEquals("Rent, corrected", value("SELECT DESC1 FROM LEDGER WHERE VOU = ?", vou));
		assertEquals(Timestamp.valueOf("2024-03-15 10:30:00"), value("SELECT TRDATE FROM LEDGER WHERE VOU = ?", vou));
		// ACTION_BY is taken from the updating object, which is "checker" from user().
		assertEquals("checker", value("SELECT ACTION_BY FROM LEDGER WHERE VOU = ?", vou));

		Ledger unset = user();
		// The text NULL makes CLAIM_REC_DATE null in the table, which the final query checks with
		// IS NULL.
		unset.setCLAIM_REC_DATE("NULL");
		unset.setMARK("M1");
		// A date-only condition means midnight, and the TRDATE of 10:30 set above is later than
		// 15/03/2024 00:00, so the row still matches.
		ConditionDefiner[] conditions = { voucher(vou)[0], new ConditionDefiner("TRDATE", ">=", "15/03/2024") };
		try (Connection conn = connect()) {
			List<Statement> statements = new ArrayList<>();
			assertEquals(1, unset.performUpdateOnLedger(conditions, tracking(conn, statements)));
			assertFalse(conn.isClosed());
			assertClosed(statements);
		}
		assertEquals("M1", value("SELECT MARK FROM LEDGER WHERE VOU = ? AND CLAIM_REC_DATE IS NULL", vou));
	}

	@Test
	void updateOnLedgerDetailWritesTheDetailEntryOnly() throws Exception {
		String vou = entry("JV").performInsert();
		Ledger update = user();
		update.setREF_NUMBER("REF1");
		assertEquals(1, update.performUpdateOnLedgerDetail(voucher(vou)));
		update.setDIVISION_CODE("DIV2");
		try (Connection conn = connect()) {
			List<Statement> statements = new ArrayList<>();
			assertEquals(1, update.performUpdateOnLedgerDetail(voucher(vou), tracking(conn, statements)));
			assertClosed(statements);
		}

		assertEquals("DIV2", value("SELECT DIV_CODE FROM LEDGER_DETAIL WHERE VOU = ? AND REF_NUMBER = 'REF1'", vou));
		// LEDGER's REF_NUMBER stays null, showing that the detail update does not touch LEDGER.
		assertNull(value("SELECT REF_NUMBER FROM LEDGER WHERE VOU = ?", vou));
	}

	@Test
	void updateOnBankRecSendsTheAmountAsAmount() throws Exception {
		String vou = entry("BP").performInsert();
		Ledger update = user();
		// On BANKREC the amount is written to AMOUNT, whereas on LEDGER it sits in DEBIT, as the
		// insert test shows.
		update.setAMOUNT(30000);
		update.setCLRDATE("05/03/2024");

		assertEquals(1, update.performUpdateOnBankRec(voucher(vou)));
		assertEquals(30000.0, value("SELECT AMOUNT FROM BANKREC WHERE VOU = ?", vou));
		assertEquals(Timestamp.valueOf("2024-03-05 00:00:00"), value("SELECT CLRDATE FROM BANKREC WHERE VOU = ?", vou));

		update.setAMOUNT(31000);
		try (Connection conn = connect()) {
			List<Statement> statements = new ArrayList<>();
			assertEquals(1, update.performUpdateOnBankRec(voucher(vou), tracking(conn, statements)));
			assertClosed(statements);
		}
		assertEquals(31000.0, value("SELECT AMOUNT FROM BANKREC WHERE VOU = ?", vou));
	}

	@Test
	void retrieveAuthCodeGivesTheCodeOfTheBandHoldingTheAmount() throws Exception {
		// Bands are found by profit centre, product type, amount and company: 25000 falls in
		// AUTH01's band and 150000 in AUTH02's.
		assertEquals("AUTH01", new Ledger().retrieveAuthCode("PC01", "BE", 25000, "1"));
		try (Connection conn = connect()) {
			assertEquals("AUTH02", new Ledger().retrieveAuthCode("PC01", "BE", 150000, "1", conn));
			// An amount in no band, such as 5000000, gives an empty string rather than null.
			assertEquals("", new Ledger().retrieveAuthCode("PC01", "BE", 5000000, "1", conn));
			assertFalse(conn.isClosed());
		}
	}
}
