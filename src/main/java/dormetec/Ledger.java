/*
 * Holds one ledger entry as mutable fields and sends it to the LEDGER_OPERATIONS database package
 * to insert, delete or update rows, running validate first on every call. Callers fill fields
 * through the setters, then call a perform method. Delete and update also take ConditionDefiner
 * rows, which getConditionList splits into parallel name, operator and value lists passed as
 * STR_ARRAY collections. Each operation has two forms: one takes its own FAS_PORTFOLIOPLUS
 * connection and gives it back in finally, the other runs on a caller's connection and parks it in
 * fasConn for lookups during validation. Validation rewrites some fields (defaults, firm code, a
 * midnight suffix on dates), so an instance's state changes across calls.
 */
package dormetec;

import finutils.connpool.DBConnManager;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.jdbc.support.rowset.SqlRowSet;

/**
 * Every field below is per-instance state that validate and the perform methods read, and that
 * some of them rewrite, so one instance carries one entry and at most one caller connection at a
 * time.
 */
public class Ledger {
	/**
	 * May stay null when COMPANY_ID is set: insert validation then looks up the firm code from
	 * COMPANY_ID and stores it here.
	 */
	String FIRM_CODE=null;
	/**
	 * When non-empty, performInsert uses it as the voucher; otherwise a number is generated from
	 * TRANSACTION_TYPE. It is the only value checked when isLedgerDetailInsertOnly is positive.
	 */
	String VOUCHER=null;
	/**
	 * Text in DD/MM/YYYY form, optionally followed by a space and HH24:MI:SS; validateDate parses
	 * it and validate may append a midnight time.
	 */
	String TRDATE=null;
	/**
	 * Sent as column ACCODE, both in the insert call and in update maps; required for a full
	 * insert.
	 */
	String DEBIT_ACCODE=null;
	/**
	 * Sent as column PARTYCODE; required for a full insert together with DEBIT_ACCODE.
	 */
	String CREDIT_ACCODE=null;
	String CH_NO=null;
	String DRAFT=null;
	String DESCRIPTION=null;
	String GRPCODE=null;
	String GACCODE=null;
	String BRCODE=null;
	String MFTYPE=null;
	/**
	 * Optional on insert: parsed by validateDate only when non-blank, and stored as a TO_DATE
	 * expression in update maps.
	 */
	String FROMDATE=null;
	String TODATE=null;
	/**
	 * Chooses the prefix for a generated voucher (JV, BP/BR, CP/CR) and is required for a full
	 * insert.
	 */
	String TRANSACTION_TYPE=null;
	String PRODUCT_TYPE=null;
	String BRANCH_CODE=null;
	String SUBACC=null;
	String CITY=null;
	String BILLNO=null;
	String CCODE=null;
	String SBCODE=null;
	/**
	 * Zero means unset: it is left out of update maps. When positive on insert, TDS_ACCODE must
	 * also be set.
	 */
	double TDS_AMOUNT=0;
	String SCHCODE=null;
	/**
	 * Becomes "N" during insert validation when left blank.
	 */
	String TDSTYPE=null;
	String CHAL_NO=null;
	String CHAL_DATE=null;
	String JVTYPE=null;
	String DRAFT_CAN=null;
	String AMFICODE=null;
	String JVSUBTYPE=null;
	String AUTHORIZER_CODE=null;
	String PROFIT_COST_CENTRE_CODE=null;
	String DIVISION_CODE=null;
	String CATEGORY_CODE=null;
	String BILL_NOT_AVAILABLE=null;
	String PAY_IN_ACC=null;
	String PAY_MODE=null;
	String REF_NUMBER=null;
	String SUBCATCODE=null;
	String LINK_VOU=null;
	String PAN_REMARK=null;
	String ADV_PAY=null;
	String FILENO=null;
	String MARK=null;
	String TRAINEEID=null;
	String CLAIM_REC_DATE=null;
	/**
	 * Zero means no client code; performInsert then binds an empty string instead of "0".
	 */
	int CLIENT_CODE=0;
	String USERNAME=null;
	String ACTION_BY=null;
	/**
	 * Becomes "N" during insert validation when left blank.
	 */
	String PASS=null;
	String CLRDATE=null;
	String COMPANY_ID=null;
	String TDS_ACCODE=null;
	/**
	 * Must be above 0 for a full insert. In update maps it appears only when positive, under DEBIT
	 * for ledger calls and under AMOUNT for bank-rec calls.
	 */
	double AMOUNT=0;
	/**
	 * When positive, insert validation checks only VOUCHER and skips the other required fields,
	 * the defaults, the date checks and the firm code lookup.
	 */
	int isLedgerDetailInsertOnly=0;
	/**
	 * Null is allowed on insert; only a value that is set but blank is rejected.
	 */
	String PMS_FOLIO_NO=null;
	/**
	 * Caller's connection while a connection-taking perform method runs, null otherwise.
	 * validateInsert reads it to run the firm code lookup on that same connection, and each of
	 * those methods clears it in finally.
	 */
	Connection fasConn=null;

	public String getPMS_FOLIO_NO() {
		return PMS_FOLIO_NO;
	}

	public void setPMS_FOLIO_NO(String PMS_FOLIO_NO) {
		this.PMS_FOLIO_NO = PMS_FOLIO_NO;
	}
	
	public String getACTION_BY() {
		return ACTION_BY;
	}
		
	public void setACTION_BY(String ACTION_BY) {
		this.ACTION_BY = ACTION_BY;
	}
	
	public String getADV_PAY() {
		return ADV_PAY;
	}
	
	public void setADV_PAY(String ADV_PAY) {
		this.ADV_PAY = ADV_PAY;
	}

	public String getAMFICODE() {
		return AMFICODE;
	}

	public void setAMFICODE(String AMFICODE) {
		this.AMFICODE = AMFICODE;
	}

	public double getAMOUNT() {
		return AMOUNT;
	}

	public void setAMOUNT(double AMOUNT) {
		this.AMOUNT = AMOUNT;
	}

	public String getAUTHORIZER_CODE() {
		return AUTHORIZER_CODE;
	}

	public void setAUTHORIZER_CODE(String AUTHORIZER_CODE) {
		this.AUTHORIZER_CODE = AUTHORIZER_CODE;
	}

	public String getBILLNO() {
		return BILLNO;
	}

	public void setBILLNO(String BILLNO) {
		this.BILLNO = BILLNO;
	}

	public String getBILL_NOT_AVAILABLE() {
		return BILL_NOT_AVAILABLE;
	}

	public void setBILL_NOT_AVAILABLE(String BILL_NOT_AVAILABLE) {
		this.BILL_NOT_AVAILABLE = BILL_NOT_AVAILABLE;
	}

	public String getBRANCH_CODE() {
		return BRANCH_CODE;
	}

	public void setBRANCH_CODE(String BRANCH_CODE) {
		this.BRANCH_CODE = BRANCH_CODE;
	}

	public String getBRCODE() {
		return BRCODE;
	}

	public void setBRCODE(String BRCODE) {
		this.BRCODE = BRCODE;
	}

	public String getCATEGORY_CODE() {
		return CATEGORY_CODE;
	}

	public void setCATEGORY_CODE(String CATEGORY_CODE) {
		this.CATEGORY_CODE = CATEGORY_CODE;
	}

	public String getCCODE() {
		return CCODE;
	}

	public void setCCODE(String CCODE) {
		this.CCODE = CCODE;
	}

	public String getCHAL_DATE() {
		return CHAL_DATE;
	}

	public void setCHAL_DATE(String CHAL_DATE) {
		this.CHAL_DATE = CHAL_DATE;
	}

	public String getCHAL_NO() {
		return CHAL_NO;
	}

	public void setCHAL_NO(String CHAL_NO) {
		this.CHAL_NO = CHAL_NO;
	}

	public String getCH_NO() {
		return CH_NO;
	}

	public void setCH_NO(String CH_NO) {
		this.CH_NO = CH_NO;
	}

	public String getCITY() {
		return CITY;
	}

	public void setCITY(String CITY) {
		this.CITY = CITY;
	}

	public String getCLAIM_REC_DATE() {
		return CLAIM_REC_DATE;
	}

	public void setCLAIM_REC_DATE(String CLAIM_REC_DATE) {
		this.CLAIM_REC_DATE = CLAIM_REC_DATE;
	}

	public int getCLIENT_CODE() {
		return CLIENT_CODE;
	}

	/**
	 * Zero is treated as unset when the insert binds its parameters.
	 */
	public void setCLIENT_CODE(int CLIENT_CODE) {
		this.CLIENT_CODE = CLIENT_CODE;
	}

	public String getCLRDATE() {
		return CLRDATE;
	}

	public void setCLRDATE(String CLRDATE) {
		this.CLRDATE = CLRDATE;
	}

	public String getCOMPANY_ID() {
		return COMPANY_ID;
	}

	public void setCOMPANY_ID(String COMPANY_ID) {
		this.COMPANY_ID = COMPANY_ID;
	}

	public String getCREDIT_ACCODE() {
		return CREDIT_ACCODE;
	}

	public void setCREDIT_ACCODE(String CREDIT_ACCODE) {
		this.CREDIT_ACCODE = CREDIT_ACCODE;
	}

	public String getDEBIT_ACCODE() {
		return DEBIT_ACCODE;
	}

	public void setDEBIT_ACCODE(String DEBIT_ACCODE) {
		this.DEBIT_ACCODE = DEBIT_ACCODE;
	}

	public String getDESCRIPTION() {
		return DESCRIPTION;
	}

	public void setDESCRIPTION(String DESCRIPTION) {
		this.DESCRIPTION = DESCRIPTION;
	}

	public String getDIVISION_CODE() {
		return DIVISION_CODE;
	}

	public void setDIVISION_CODE(String DIVISION_CODE) {
		this.DIVISION_CODE = DIVISION_CODE;
	}

	public String getDRAFT() {
		return DRAFT;
	}

	public void setDRAFT(String DRAFT) {
		this.DRAFT = DRAFT;
	}

	public String getDRAFT_CAN() {
		return DRAFT_CAN;
	}

	public void setDRAFT_CAN(String DRAFT_CAN) {
		this.DRAFT_CAN = DRAFT_CAN;
	}

	public String getFILENO() {
		return FILENO;
	}

	public void setFILENO(String FILENO) {
		this.FILENO = FILENO;
	}

	public String getFIRM_CODE() {
		return FIRM_CODE;
	}

	public void setFIRM_CODE(String FIRM_CODE) {
		this.FIRM_CODE = FIRM_CODE;
	}

	public String getFROMDATE() {
		return FROMDATE;
	}

	public void setFROMDATE(String FROMDATE) {
		this.FROMDATE = FROMDATE;
	}

	public String getGACCODE() {
		return GACCODE;
	}

	public void setGACCODE(String GACCODE) {
		this.GACCODE = GACCODE;
	}

	public String getGRPCODE() {
		return GRPCODE;
	}

	public void setGRPCODE(String GRPCODE) {
		this.GRPCODE = GRPCODE;
	}

	public String getJVSUBTYPE() {
		return JVSUBTYPE;
	}

	public void setJVSUBTYPE(String JVSUBTYPE) {
		this.JVSUBTYPE = JVSUBTYPE;
	}

	public String getJVTYPE() {
		return JVTYPE;
	}

	public void setJVTYPE(String JVTYPE) {
		this.JVTYPE = JVTYPE;
	}

	public String getLINK_VOU() {
		return LINK_VOU;
	}

	public void setLINK_VOU(String LINK_VOU) {
		this.LINK_VOU = LINK_VOU;
	}

	public String getMARK() {
		return MARK;
	}

	public void setMARK(String MARK) {
		this.MARK = MARK;
	}

	public String getMFTYPE() {
		return MFTYPE;
	}

	public void setMFTYPE(String MFTYPE) {
		this.MFTYPE = MFTYPE;
	}

	public String getPAN_REMARK() {
		return PAN_REMARK;
	}

	public void setPAN_REMARK(String PAN_REMARK) {
		this.PAN_REMARK = PAN_REMARK;
	}

	public String getPASS() {
		return PASS;
	}

	public void setPASS(String PASS) {
		this.PASS = PASS;
	}

	public String getPAY_IN_ACC() {
		return PAY_IN_ACC;
	}

	public void setPAY_IN_ACC(String PAY_IN_ACC) {
		this.PAY_IN_ACC = PAY_IN_ACC;
	}

	public String getPAY_MODE() {
		return PAY_MODE;
	}

	public void setPAY_MODE(String PAY_MODE) {
		this.PAY_MODE = PAY_MODE;
	}

	public String getPRODUCT_TYPE() {
		return PRODUCT_TYPE;
	}

	public void setPRODUCT_TYPE(String PRODUCT_TYPE) {
		this.PRODUCT_TYPE = PRODUCT_TYPE;
	}

	public String getPROFIT_COST_CENTRE_CODE() {
		return PROFIT_COST_CENTRE_CODE;
	}

	public void setPROFIT_COST_CENTRE_CODE(String PROFIT_COST_CENTRE_CODE) {
		this.PROFIT_COST_CENTRE_CODE = PROFIT_COST_CENTRE_CODE;
	}

	public String getREF_NUMBER() {
		return REF_NUMBER;
	}

	public void setREF_NUMBER(String REF_NUMBER) {
		this.REF_NUMBER = REF_NUMBER;
	}

	public String getSBCODE() {
		return SBCODE;
	}

	public void setSBCODE(String SBCODE) {
		this.SBCODE = SBCODE;
	}

	public String getSCHCODE() {
		return SCHCODE;
	}

	public void setSCHCODE(String SCHCODE) {
		this.SCHCODE = SCHCODE;
	}

	public String getSUBACC() {
		return SUBACC;
	}

	public void setSUBACC(String SUBACC) {
		this.SUBACC = SUBACC;
	}

	public String getSUBCATCODE() {
		return SUBCATCODE;
	}

	public void setSUBCATCODE(String SUBCATCODE) {
		this.SUBCATCODE = SUBCATCODE;
	}

	public String getTDSTYPE() {
		return TDSTYPE;
	}

	public void setTDSTYPE(String TDSTYPE) {
		this.TDSTYPE = TDSTYPE;
	}

	public String getTDS_ACCODE() {
		return TDS_ACCODE;
	}

	public void setTDS_ACCODE(String TDS_ACCODE) {
		this.TDS_ACCODE = TDS_ACCODE;
	}

	public double getTDS_AMOUNT() {
		return TDS_AMOUNT;
	}

	public void setTDS_AMOUNT(double TDS_AMOUNT) {
		this.TDS_AMOUNT = TDS_AMOUNT;
	}
	
	public String getTODATE() {
		return TODATE;
	}

	public void setTODATE(String TODATE) {
		this.TODATE = TODATE;
	}
		
	public String getTRAINEEID() {
		return TRAINEEID;
	}
		
	public void setTRAINEEID(String TRAINEEID) {
		this.TRAINEEID = TRAINEEID;
	}

	public String getTRANSACTION_TYPE() {
		return TRANSACTION_TYPE;
	}

	public void setTRANSACTION_TYPE(String TRANSACTION_TYPE) {
		this.TRANSACTION_TYPE = TRANSACTION_TYPE;
	}
	
	public String getTRDATE() {
		return TRDATE;
	}

	/**
	 * Stored exactly as given; the format check and the midnight suffix happen only when a perform
	 * method runs validate.
	 */
	public void setTRDATE(String TRDATE) {
		this.TRDATE = TRDATE;
	}

	public String getUSERNAME() {
		return USERNAME;
	}

	public void setUSERNAME(String USERNAME) {
		this.USERNAME = USERNAME;
	}

	public String getVOUCHER() {
		return VOUCHER;
	}

	public void setVOUCHER(String VOUCHER) {
		this.VOUCHER = VOUCHER;
	}
	
	/**
	 * Pairs each settable field with the column name the database package uses. The same column
	 * names appear as literals in validateDelete and getUpdateSetNameValuePair, so a renamed
	 * column has to change in all three places.
	 */
	public enum Fields {
		
		  FIRM_CODE("FIRMCODE"),
		  VOUCHER("VOU"),
		  TRDATE("TRDATE"),
		  DEBIT_ACCODE("ACCODE"),
		  CREDIT_ACCODE("PARTYCODE"),
		  CH_NO("CH_NO"),
		  DRAFT("DRAFT"),
		  DESCRIPTION("DESC1"),
		  GRPCODE("GRPCODE"),
		  GACCODE("GACCODE"),
		  BRCODE("BRCODE"),
		  MFTYPE("MFTYPE"),
		  FROMDATE("FROMDATE"),
		  TODATE("TODATE"),
		  TRANSACTION_TYPE("TRNTYPE"),
		  PRODUCT_TYPE("PRODTYPE"),
		  BRANCH_CODE("BRNCODE"),
		  SUBACC("SUBACC"),
		  CITY("CITY"),
		  BILLNO("BILLNO"),
		  CCODE("CCODE"),
		  SBCODE("SBCODE"),
		  TDS_AMOUNT("TDS"),
		  SCHCODE("SCHCODE"),
		  TDSTYPE("TDSTYPE"),
		  CHAL_NO("CHAL_NO"),
		  CHAL_DATE("CHAL_DATE"),
		  JVTYPE("JVTYPE"),
		  DRAFT_CAN("DRAFT_CAN"),
		  AMFICODE("AMFICODE"),
		  JVSUBTYPE("JVSUBTYPE"),
		  AUTHORIZER_CODE("AUTH_CODE"),
		  PROFIT_COST_CENTRE_CODE("CENTRE_CODE"),
		  DIVISION_CODE("DIV_CODE"),
		  CATEGORY_CODE("CAT_CODE"),
		  BILL_NOT_AVAILABLE("BILL_NOT_AVAILABLE"),
		  PAY_IN_ACC("PAY_IN_ACC"),
		  PAY_MODE("PAY_MODE"),
		  REF_NUMBER("REF_NUMBER"),
		  SUBCATCODE("SUBCATCODE"),
		  LINK_VOU("LINK_VOU"),
		  PAN_REMARK("PAN_REMARK"),
		  ADV_PAY("ADV_PAY"),
		  FILENO("FILENO"),		
		  MARK("MARK"),
		  TRAINEEID("TRAINEEID"),
		  CLAIM_REC_DATE("CLAIM_REC_DATE"),
		  PASS("PASS"),
		  CLRDATE("CLRDATE"),
		  /**
		   * Amount maps to DEBIT; performUpdateOnBankRec swaps that key for AMOUNT before calling
		   * the bank-rec procedure.
		   */
		  AMOUNT("DEBIT"),
		  PMS_FOLIO_NO("PMS_FOLIO_NO");

		  /**
		   * Column name for the constant; it is separate from Enum.name(), which still returns the
		   * Java constant name, e.g. AMOUNT.name() is "AMOUNT" while getFieldName() gives "DEBIT".
		   */
		  private String name = null;

		  Fields(String value) {
		    name = value;
		  }

		  public String getFieldName() {
		    return name;
		  }
		};
		
		/**
		 * Throws IllegalLedgerArgumentException at the first failing rule, in the order written,
		 * so the order decides which message a caller sees when several fields are missing.
		 * Besides checking, it writes "N" defaults into TDSTYPE and PASS and may fill FIRM_CODE
		 * through a database lookup, so it changes the instance.
		 */
		private void validateInsert() throws Exception
		{
			//If isLedgerDetailInsertOnly>0 then validate only VOUCHER else do the following validations
			if(isLedgerDetailInsertOnly>0)
			{
				// Blank means null or whitespace only: "   " fails the same way null does.
				if(VOUCHER==null || (VOUCHER!=null && VOUCHER.trim().length()==0)) 
					throw new IllegalLedgerArgumentException("VOUCHER should not be null or empty. Please set VOUCHER.");
				
			}
			else
			{
				// Passes when either value is non-blank; when only COMPANY_ID is given, the firm
				// code is filled in further down.
				if((FIRM_CODE==null || (FIRM_CODE!=null && FIRM_CODE.trim().length()==0)) && (COMPANY_ID==null || (COMPANY_ID!=null && COMPANY_ID.trim().length()==0))) 
					throw new IllegalLedgerArgumentException("Either FIRMCODE or COMPANY_ID should be set.");	
				
				if(DEBIT_ACCODE==null || (DEBIT_ACCODE!=null && DEBIT_ACCODE.trim().length()==0)) 
					throw new IllegalLedgerArgumentException("DEBIT_ACCODE should not be null or empty. Please set DEBIT_ACCODE.");
				
				if(CREDIT_ACCODE==null || (CREDIT_ACCODE!=null && CREDIT_ACCODE.trim().length()==0)) 
					throw new IllegalLedgerArgumentException("CREDIT_ACCODE should not be null or empty. Please set CREDIT_ACCODE.");
						
				if(TRDATE==null || (TRDATE!=null && TRDATE.trim().length()==0))
					throw new IllegalLedgerArgumentException("TRDATE should not be null or empty. Please set TRDATE.");

				if(DESCRIPTION==null || (DESCRIPTION!=null && DESCRIPTION.trim().length()==0))
					throw new IllegalLedgerArgumentException("DESCRIPTION should not be null or empty. Please set DESCRIPTION.");

				if(TRANSACTION_TYPE==null || (TRANSACTION_TYPE!=null && TRANSACTION_TYPE.trim().length()==0))
					throw new IllegalLedgerArgumentException("TRANSACTION_TYPE should not be null or empty. Please set TRANSACTION_TYPE.");
					
				if(PRODUCT_TYPE==null || (PRODUCT_TYPE!=null && PRODUCT_TYPE.trim().length()==0))
					throw new IllegalLedgerArgumentException("PRODUCT_TYPE should not be null or empty. Please set PRODUCT_TYPE.");
				
				if(USERNAME==null || (USERNAME!=null && USERNAME.trim().length()==0))
					throw new IllegalLedgerArgumentException("USERNAME should not be null or empty. Please set USERNAME.");
					
				if(ACTION_BY==null || (ACTION_BY!=null && ACTION_BY.trim().length()==0))
					throw new IllegalLedgerArgumentException("ACTION_BY should not be null or empty. Please set ACTION_BY.");
				
				// Zero and negative amounts fail, e.g. 0.0 or -10; 0.01 passes.
				if(AMOUNT<=0)
					throw new IllegalLedgerArgumentException("AMOUNT should be greater than 0.");
				
				// TDS_ACCODE is required only for a positive TDS_AMOUNT; zero or a negative TDS
				// needs no account.
				if(TDS_AMOUNT>0)
					if(TDS_ACCODE==null || (TDS_ACCODE!=null && TDS_ACCODE.trim().length()==0)) 
						throw new IllegalLedgerArgumentException("TDS_ACCODE should not be null or empty if TDS is greater than 0.");	
				
				// Defaulting here means the insert never binds an empty TDSTYPE on the full
				// validation path.
				if(TDSTYPE==null || (TDSTYPE!=null && TDSTYPE.trim().length()==0))
				{
					TDSTYPE="N";
				}
				
				if(PASS==null || (PASS!=null && PASS.trim().length()==0))
				{
					PASS="N";
				}
				
				// TRDATE is known non-blank here because of the check above, so it is always
				// parsed; the other dates are optional and parsed only when non-blank.
				if(TRDATE!=null)
					validateDate(TRDATE,"TRDATE");
				
				if(FROMDATE!=null && FROMDATE.trim().length()>0)
					validateDate(FROMDATE,"FROMDATE");
				
				if(TODATE!=null && TODATE.trim().length()>0)
					validateDate(TODATE,"TODATE");									
			
				if(CHAL_DATE!=null && CHAL_DATE.trim().length()>0)
					validateDate(CHAL_DATE,"CHAL_DATE");
			
				if(CLAIM_REC_DATE!=null && CLAIM_REC_DATE.trim().length()>0)
					validateDate(CLAIM_REC_DATE,"CLAIM_REC_DATE");
								
				if(CLRDATE!=null && CLRDATE.trim().length()>0)
					validateDate(CLRDATE,"CLRDATE");
				
				// The lookup runs only when FIRM_CODE is null and COMPANY_ID is non-blank. With a
				// caller connection in fasConn the query runs on it, otherwise on a connection
				// taken just for the lookup.
				if(FIRM_CODE==null && (COMPANY_ID!=null && COMPANY_ID.trim().length()>0))
				{
					if(fasConn==null)
						FIRM_CODE=retrieveFirmCode();
					else
						FIRM_CODE=retrieveFirmCode(fasConn);
					
					// Covers a matching FIRM row whose FIRMCODE is null or blank; when no row
					// matches at all, retrieveFirmCode has already thrown.
					if(FIRM_CODE==null || (FIRM_CODE!=null && FIRM_CODE.trim().length()==0))
						throw new IllegalLedgerArgumentException("FIRMCODE could not be retrieved. Please check COMPANY_ID.");
				}
				
				// Rejects only a value that is set but blank, e.g. "" or "  "; null passes.
				if(PMS_FOLIO_NO!=null && PMS_FOLIO_NO.trim().length()<=0)
					 throw new IllegalLedgerArgumentException("PMS_FOLIO_NO should not be null or empty. Please set PMS_FOLIO_NO.");
			}
		}
		
		/**
		 * Serves both DELETE and UPDATE. It requires USERNAME and ACTION_BY, then, for each known
		 * column name among the conditions, requires a value unless the operator tests for NULL,
		 * and parses date values. Names match by exact, case-sensitive equality through
		 * List.contains, so "TDS" does not match "TDSTYPE" and a lowercase name escapes every
		 * check. Only the first occurrence of a repeated name is checked, since indexOf returns
		 * the lowest index. Column names not listed here reach the database unchecked.
		 */
		private void validateDelete(List condnFieldName, List condnOp, List condnFieldValue,String action) throws Exception
		{
			// Shared by the date branches below, each of which reloads them for its own column.
			int index=0;
			String op=null;
			
			if(USERNAME==null || USERNAME.trim().length()==0)
				throw new IllegalLedgerArgumentException("USERNAME should not be null or empty. Please set USERNAME.");
					
			if(ACTION_BY==null || ACTION_BY.trim().length()==0)
				throw new IllegalLedgerArgumentException("ACTION_BY should not be null or empty. Please set ACTION_BY.");	
					
					
			// The column name is looked up in the list, while the Java field name only shapes the
			// message; e.g. a PARTYCODE condition with operator "=" and value "" fails with a
			// message naming CREDIT_ACCODE.
			if(condnFieldName.contains("FIRMCODE"))
				checkCondition(condnFieldName, condnOp, condnFieldValue,"FIRMCODE","FIRM_CODE","S");
			
			if(condnFieldName.contains("ACCODE"))
				checkCondition(condnFieldName, condnOp, condnFieldValue,"ACCODE","DEBIT_ACCODE","S");
			
			if(condnFieldName.contains("PARTYCODE"))
				checkCondition(condnFieldName, condnOp, condnFieldValue,"PARTYCODE","CREDIT_ACCODE","S");
				
			// Date conditions get a second pass: after the presence check, a non-blank value must
			// also parse through validateDate.
			if(condnFieldName.contains("TRDATE"))
			{
				checkCondition(condnFieldName, condnOp, condnFieldValue,"TRDATE","TRDATE","S");
				
				index=condnFieldName.indexOf("TRDATE");
				op=condnOp.get(index).toString();
				String value=(String)condnFieldValue.get(index);
				
				// Any operator text containing NULL, such as "IS NULL" or "IS NOT NULL", skips the
				// date parse because such a condition carries no value.
				if(!op.contains("NULL"))
					if(value!=null && value.trim().length()>0)
						validateDate(value,"TRDATE");
			}
			
			if(condnFieldName.contains("CH_NO"))
				checkCondition(condnFieldName, condnOp, condnFieldValue,"CH_NO","CH_NO","S");

			if(condnFieldName.contains("DRAFT"))
				checkCondition(condnFieldName, condnOp, condnFieldValue,"DRAFT","DRAFT","S");
			
			if(condnFieldName.contains("DESC1"))
				checkCondition(condnFieldName, condnOp, condnFieldValue,"DESC1","DESCRIPTION","S");

			if(condnFieldName.contains("GRPCODE"))
				checkCondition(condnFieldName, condnOp, condnFieldValue,"GRPCODE","GRPCODE","S");
			
			if(condnFieldName.contains("GACCODE"))
				checkCondition(condnFieldName, condnOp, condnFieldValue,"GACCODE","GACCODE","S");
			
			if(condnFieldName.contains("BRCODE"))
				checkCondition(condnFieldName, condnOp, condnFieldValue,"BRCODE","BRCODE","S");
			
			if(condnFieldName.contains("MFTYPE"))
				checkCondition(condnFieldName, condnOp, condnFieldValue,"MFTYPE","MFTYPE","S");

			// Same two-step check as TRDATE: presence first, then the date parse for a non-blank
			// value.
			if(condnFieldName.contains("FROMDATE"))
			{
				checkCondition(condnFieldName, condnOp, condnFieldValue,"FROMDATE","FROMDATE","S");
				
				index=condnFieldName.indexOf("FROMDATE");
				op=condnOp.get(index).toString();
				String value=(String)condnFieldValue.get(index);
				
				if(!op.contains("NULL"))
					if(value!=null && value.trim().length()>0)
						validateDate(value,"FROMDATE");				
			}
			
			if(condnFieldName.contains("TODATE"))
			{
				checkCondition(condnFieldName, condnOp, condnFieldValue,"TODATE","TODATE","S");
				
				index=condnFieldName.indexOf("TODATE");
				op=condnOp.get(index).toString();
				String value=(String)condnFieldValue.get(index);	
				
				if(!op.contains("NULL"))
					if(value!=null && value.trim().length()>0)
						validateDate(value,"TODATE");		
			}
				
			if(condnFieldName.contains("TRNTYPE"))
				checkCondition(condnFieldName, condnOp, condnFieldValue,"TRNTYPE","TRANSACTION_TYPE","S");
				
			if(condnFieldName.contains("PRODTYPE"))
				checkCondition(condnFieldName, condnOp, condnFieldValue,"PRODTYPE","PRODUCT_TYPE","S");
				
			if(condnFieldName.contains("BRNCODE"))
				checkCondition(condnFieldName, condnOp, condnFieldValue,"BRNCODE","BRANCH_CODE","S");
				
			if(condnFieldName.contains("SUBACC"))
				checkCondition(condnFieldName, condnOp, condnFieldValue,"SUBACC","SUBACC","S");
				
			if(condnFieldName.contains("CITY"))
				checkCondition(condnFieldName, condnOp, condnFieldValue,"CITY","CITY","S");
				
			if(condnFieldName.contains("BILLNO"))
				checkCondition(condnFieldName, condnOp, condnFieldValue,"BILLNO","BILLNO","S");
				
			if(condnFieldName.contains("CCODE"))
				checkCondition(condnFieldName, condnOp, condnFieldValue,"CCODE","CCODE","S");
				
			if(condnFieldName.contains("SBCODE"))
				checkCondition(condnFieldName, condnOp, condnFieldValue,"SBCODE","SBCODE","S");
				
			// The only numeric condition: type "N" also parses the value as a double and rejects
			// negatives.
			if(condnFieldName.contains("TDS"))
				checkCondition(condnFieldName, condnOp, condnFieldValue,"TDS","TDS_AMOUNT","N");
				
			if(condnFieldName.contains("SCHCODE"))
				checkCondition(condnFieldName, condnOp, condnFieldValue,"SCHCODE","SCHCODE","S");
				
			if(condnFieldName.contains("TDSTYPE"))
				checkCondition(condnFieldName, condnOp, condnFieldValue,"TDSTYPE","TDSTYPE","S");
				
			if(condnFieldName.contains("CHAL_NO"))
				checkCondition(condnFieldName, condnOp, condnFieldValue,"CHAL_NO","CHAL_NO","S");
				
			// Same presence-then-parse pattern as the other date conditions.
			if(condnFieldName.contains("CHAL_DATE"))
			{
				checkCondition(condnFieldName, condnOp, condnFieldValue,"CHAL_DATE","CHAL_DATE","S");
				
				index=condnFieldName.indexOf("CHAL_DATE");
				op=condnOp.get(index).toString();
				String value=(String)condnFieldValue.get(index);	
				
				if(!op.contains("NULL"))
					if(value!=null && value.trim().length()>0)
						validateDate(value,"CHAL_DATE");	
			}
				
			if(condnFieldName.contains("JVTYPE"))
				checkCondition(condnFieldName, condnOp, condnFieldValue,"JVTYPE","JVTYPE","S");
				
			if(condnFieldName.contains("DRAFT_CAN"))
				checkCondition(condnFieldName, condnOp, condnFieldValue,"DRAFT_CAN","DRAFT_CAN","S");
				
			if(condnFieldName.contains("AMFICODE"))
				checkCondition(condnFieldName, condnOp, condnFieldValue,"AMFICODE","AMFICODE","S");
				
			if(condnFieldName.contains("JVSUBTYPE"))
				checkCondition(condnFieldName, condnOp, condnFieldValue,"JVSUBTYPE","JVSUBTYPE","S");
				
			if(condnFieldName.contains("AUTH_CODE"))
				checkCondition(condnFieldName, condnOp, condnFieldValue,"AUTH_CODE","AUTHORIZER_CODE","S");
				
			if(condnFieldName.contains("CENTRE_CODE"))
				checkCondition(condnFieldName, condnOp, condnFieldValue,"CENTRE_CODE","PROFIT_COST_CENTRE_CODE","S");
			
			if(condnFieldName.contains("DIV_CODE"))
				checkCondition(condnFieldName, condnOp, condnFieldValue,"DIV_CODE","DIVISION_CODE","S");
			
			if(condnFieldName.contains("CAT_CODE"))
				checkCondition(condnFieldName, condnOp, condnFieldValue,"CAT_CODE","CATEGORY_CODE","S");
				
			if(condnFieldName.contains("BILL_NOT_AVAILABLE"))
				checkCondition(condnFieldName, condnOp, condnFieldValue,"BILL_NOT_AVAILABLE","BILL_NOT_AVAILABLE","S");
				
			if(condnFieldName.contains("PAY_IN_ACC"))
				checkCondition(condnFieldName, condnOp, condnFieldValue,"PAY_IN_ACC","PAY_IN_ACC","S");
				
			if(condnFieldName.contains("PAY_MODE"))
				checkCondition(condnFieldName, condnOp, condnFieldValue,"PAY_MODE","PAY_MODE","S");
			
			if(condnFieldName.contains("REF_NUMBER"))
				checkCondition(condnFieldName, condnOp, condnFieldValue,"REF_NUMBER","REF_NUMBER","S");
				
			if(condnFieldName.contains("SUBCATCODE"))
				checkCondition(condnFieldName, condnOp, condnFieldValue,"SUBCATCODE","SUBCATCODE","S");
			
			if(condnFieldName.contains("LINK_VOU"))
				checkCondition(condnFieldName, condnOp, condnFieldValue,"LINK_VOU","LINK_VOU","S");
				
			if(condnFieldName.contains("PAN_REMARK"))
				checkCondition(condnFieldName, condnOp, condnFieldValue,"PAN_REMARK","PAN_REMARK","S");
				
			if(condnFieldName.contains("ADV_PAY"))
				checkCondition(condnFieldName, condnOp, condnFieldValue,"ADV_PAY","ADV_PAY","S");
				
			if(condnFieldName.contains("FILENO"))
				checkCondition(condnFieldName, condnOp, condnFieldValue,"FILENO","FILENO","S");
						
			if(condnFieldName.contains("MARK"))
				checkCondition(condnFieldName, condnOp, condnFieldValue,"MARK","MARK","S");
			
			if(condnFieldName.contains("TRAINEEID"))
				checkCondition(condnFieldName, condnOp, condnFieldValue,"TRAINEEID","TRAINEEID","S");
			
			// Same presence-then-parse pattern as the other date conditions.
			if(condnFieldName.contains("CLAIM_REC_DATE"))
			{
				checkCondition(condnFieldName, condnOp, condnFieldValue,"CLAIM_REC_DATE","CLAIM_REC_DATE","S");
				
				index=condnFieldName.indexOf("CLAIM_REC_DATE");
				op=condnOp.get(index).toString();
				String value=(String)condnFieldValue.get(index);	
				
				if(!op.contains("NULL"))
					if(value!=null && value.trim().length()>0)
						validateDate(value,"CLAIM_REC_DATE");
			}
			
			if(condnFieldName.contains("PMS_FOLIO_NO"))
				checkCondition(condnFieldName, condnOp, condnFieldValue,"PMS_FOLIO_NO","PMS_FOLIO_NO","S");
			
			if(condnFieldName.contains("PASS"))
				checkCondition(condnFieldName, condnOp, condnFieldValue,"PASS","PASS","S");

			// Same presence-then-parse pattern as the other date conditions.
			if(condnFieldName.contains("CLRDATE"))
			{
				checkCondition(condnFieldName, condnOp, condnFieldValue,"CLRDATE","CLRDATE","S");
				
				index=condnFieldName.indexOf("CLRDATE");
				op=condnOp.get(index).toString();
				String value=(String)condnFieldValue.get(index);	
				
				if(!op.contains("NULL"))
					if(value!=null && value.trim().length()>0)
						validateDate(value,"CLRDATE");
			}
			
			// Only for DELETE: any condition on DEBIT is refused, while UPDATE may still filter on
			// it.
			if(action.equalsIgnoreCase("DELETE"))
				if(condnFieldName.contains("DEBIT"))
					throw new IllegalLedgerArgumentException("AMOUNT cannot be used to delete record. ");
		}
	
		/**
		 * Dispatches on the action text ignoring case; UPDATE reuses the delete checks, and a null
		 * or unknown action runs no checks at all. The date suffixing below runs for every action,
		 * after the checks, and touches only this instance's fields, not condition values. Always
		 * returns true; every failure surfaces as an exception.
		 */
		private boolean validate(String action,List condnFieldName, List condnFieldOp, List condnFieldValue) throws Exception
		{			
			if(action!=null && action.equalsIgnoreCase("INSERT"))
				validateInsert();									
			else if(action!=null && action.equalsIgnoreCase("DELETE"))
				validateDelete(condnFieldName, condnFieldOp, condnFieldValue,action);
			else if(action!=null && action.equalsIgnoreCase("UPDATE"))	
				validateDelete(condnFieldName, condnFieldOp, condnFieldValue,action);
			
			//Append a midnight time to date-only values so every date carries HH24:MI:SS
			if(this.TRDATE!=null && (this.TRDATE.length() >= 8 && this.TRDATE.length() <= 10))
				this.TRDATE+=" 00:00:00";
			
			// The range 8 to 10 covers D/M/YYYY through DD/MM/YYYY, e.g. "5/3/2024" (8 characters)
			// becomes "5/3/2024 00:00:00". A value that already carries a time is longer and stays
			// as it is, so repeated calls on one instance do not append twice.
			if(this.FROMDATE!=null && (this.FROMDATE.length() >= 8 && this.FROMDATE.length() <= 10))
				this.FROMDATE+=" 00:00:00";
			
			if(this.TODATE!=null && (this.TODATE.length() >= 8 && this.TODATE.length() <= 10))
				this.TODATE+=" 00:00:00";
			
			if(this.CHAL_DATE!=null && (this.CHAL_DATE.length() >= 8 && this.CHAL_DATE.length() <= 10))
				this.CHAL_DATE+=" 00:00:00";
			
			if(this.CLAIM_REC_DATE!=null && (this.CLAIM_REC_DATE.length() >= 8 && this.CLAIM_REC_DATE.length() <= 10))
				this.CLAIM_REC_DATE+=" 00:00:00";
			
			if(this.CLRDATE!=null && (this.CLRDATE.length() >= 8 && this.CLRDATE.length() <= 10))
				this.CLRDATE+=" 00:00:00";
			
			return true;
		}
		
		/**
		 * Validates, settles the voucher, then calls LEDGER_OPERATIONS.INSERT on a connection of
		 * its own and returns the voucher used. A generated voucher comes from generate_VoucherNo
		 * on a separate connection, taken and released before the insert connection is opened.
		 * When no VOUCHER was set and TRANSACTION_TYPE is none of JV, BP, BR, CP or CR, the method
		 * returns null and binds an empty voucher.
		 */
		public String performInsert() throws Exception
		{
			// Runs before the voucher is chosen, so FIRM_CODE, TDSTYPE, PASS and the date suffixes
			// are settled by the time the parameters are bound.
			validate("INSERT",null, null, null);
			
			String vou=null;
			
			// This test does not trim, so a VOUCHER of only spaces counts as set here and is
			// passed through unchanged.
			if(this.VOUCHER!=null && this.VOUCHER.length()>0)
			{
				vou=VOUCHER;
			}
			else
			{
				// The generator prefix depends on the type, compared ignoring case: JV gives "ABE"
				// when PRODUCT_TYPE is BE and "VOU" otherwise; BP and BR give "BAN"; CP and CR
				// give "CAS".
				if(TRANSACTION_TYPE!=null && TRANSACTION_TYPE.equalsIgnoreCase("JV"))
					if(PRODUCT_TYPE.equalsIgnoreCase("BE"))
						vou = generate_VoucherNo("ABE");
					else
						vou = generate_VoucherNo("VOU");
				else if(TRANSACTION_TYPE!=null && (TRANSACTION_TYPE.equalsIgnoreCase("BP") || TRANSACTION_TYPE.equalsIgnoreCase("BR")))
					vou = generate_VoucherNo("BAN");
				else if(TRANSACTION_TYPE!=null && (TRANSACTION_TYPE.equalsIgnoreCase("CP") || TRANSACTION_TYPE.equalsIgnoreCase("CR")))
					vou = generate_VoucherNo("CAS");
			}	
			
			// Connections here come from the imported DBConnManager and go back through
			// releaseFinConn in finally.
			DBConnManager connManager= new DBConnManager(); 
			Connection conn=null;
			int insertResult=0;
			CallableStatement ps=null;
			try
			{			
				conn = connManager.getFinConn("FAS_PORTFOLIOPLUS"); 
				 
				// The call text lists 56 placeholders, the OUT count first and then 55 inputs. The
				// binds below go by position, so index n must stay aligned with the nth
				// placeholder when a parameter is added or moved.
				ps= conn.prepareCall("{CALL \"LEDGER_OPERATIONS\".\"INSERT\"" +
						"(:INSERT_CNT, :P_FIRMCODE, :P_VOU, :P_TRDATE, :P_ACCODE, " +
						"  :P_PARTYCODE, :P_AMOUNT, :P_CH_NO, :P_DRAFT, :P_DESC1, " +
						"  :P_GRPCODE, :P_GACCODE, :P_BRCODE, :P_MFTYPE, :P_FROMDATE, " +
						"  :P_TODATE, :P_TRNTYPE, :P_PRODTYPE, :P_BRNCODE, :P_SUBACC, " +
						"  :P_CITY, :P_BILLNO, :P_CCODE, :P_SBCODE, :P_TDS, " +
						"  :P_SCHCODE, :P_TDSTYPE, :P_CHAL_NO, :P_CHAL_DATE, :P_JVTYPE, " +
						"  :P_DRAFT_CAN, :P_AMFICODE, :P_JVSUBTYPE, :P_AUTH_CODE, :P_CENTRE_CODE, " +
						"  :P_DIV_CODE, :P_CATCODE, :P_BILL_NOT_AVAILABLE, :P_PAY_IN_ACC, :P_PAY_MODE, " +
						"  :P_REF_NUMBER, :P_SUBCATCODE, :P_LINK_VOU, :P_PAN_REMARK, :P_ADV_PAY, " +
						"  :P_FILENO, :P_MARK, :P_TRAINEEID, :P_CLAIM_REC_DATE, :P_CLIENT_CODE, " +
						"  :P_USERNAME, :P_ACTION_BY, :P_PASS, :P_CLRDATE, :P_TDS_ACCODE, " +
						"  :P_PMS_FOLIO_NO)}"); 
				
				// Position 1 is the OUT count the procedure sets; all the inputs start at 2.
				ps.registerOutParameter(1, Types.INTEGER);
				// A null string field is bound as an empty string, which Oracle treats as NULL in
				// VARCHAR2 columns.
				ps.setString(2,(FIRM_CODE!=null)?(FIRM_CODE):(""));
				ps.setString(3,(vou!=null)?(vou):(""));
				// By now TRDATE carries a time, e.g. "05/03/2024 00:00:00" after validate.
				ps.setString(4,(TRDATE!=null)?(TRDATE):(""));
				ps.setString(5,(DEBIT_ACCODE!=null)?(DEBIT_ACCODE):(""));
				ps.setString(6,(CREDIT_ACCODE!=null)?(CREDIT_ACCODE):(""));
				// Amounts are bound as doubles, so a value such as 0.1 reaches the database with
				// binary floating-point rounding.
				ps.setDouble(7,AMOUNT);
				ps.setString(8,(CH_NO!=null)?(CH_NO):(""));
				ps.setString(9,(DRAFT!=null)?(DRAFT):(""));
				ps.setString(10,(DESCRIPTION!=null)?(DESCRIPTION):(""));
				ps.setString(11,(GRPCODE!=null)?(GRPCODE):(""));
				ps.setString(12,(GACCODE!=null)?(GACCODE):(""));
				ps.setString(13,(BRCODE!=null)?(BRCODE):(""));
				ps.setString(14,(MFTYPE!=null)?(MFTYPE):(""));
				ps.setString(15,(FROMDATE!=null)?(FROMDATE):(""));
				ps.setString(16,(TODATE!=null)?(TODATE):(""));
				ps.setString(17,(TRANSACTION_TYPE!=null)?(TRANSACTION_TYPE):(""));
				ps.setString(18,(PRODUCT_TYPE!=null)?(PRODUCT_TYPE):(""));
				ps.setString(19,(BRANCH_CODE!=null)?(BRANCH_CODE):(""));
				ps.setString(20,(SUBACC!=null)?(SUBACC):(""));
				ps.setString(21,(CITY!=null)?(CITY):(""));
				ps.setString(22,(BILLNO!=null)?(BILLNO):(""));
				ps.setString(23,(CCODE!=null)?(CCODE):(""));
				ps.setString(24,(SBCODE!=null)?(SBCODE):(""));
				ps.setDouble(25,TDS_AMOUNT);
				ps.setString(26,(SCHCODE!=null)?(SCHCODE):(""));
				ps.setString(27,(TDSTYPE!=null)?(TDSTYPE):(""));
				ps.setString(28,(CHAL_NO!=null)?(CHAL_NO):(""));
				ps.setString(29,(CHAL_DATE!=null)?(CHAL_DATE):(""));
				ps.setString(30,(JVTYPE!=null)?(JVTYPE):(""));
				ps.setString(31,(DRAFT_CAN!=null)?(DRAFT_CAN):(""));
				ps.setString(32,(AMFICODE!=null)?(AMFICODE):(""));
				ps.setString(33,(JVSUBTYPE!=null)?(JVSUBTYPE):(""));
				ps.setString(34,(AUTHORIZER_CODE!=null)?(AUTHORIZER_CODE):(""));
				ps.setString(35,(PROFIT_COST_CENTRE_CODE!=null)?(PROFIT_COST_CENTRE_CODE):(""));
				ps.setString(36,(DIVISION_CODE!=null)?(DIVISION_CODE):(""));
				ps.setString(37,(CATEGORY_CODE!=null)?(CATEGORY_CODE):(""));
				ps.setString(38,(BILL_NOT_AVAILABLE!=null)?(BILL_NOT_AVAILABLE):(""));
				ps.setString(39,(PAY_IN_ACC!=null)?(PAY_IN_ACC):(""));
				ps.setString(40,(PAY_MODE!=null)?(PAY_MODE):(""));
				ps.setString(41,(REF_NUMBER!=null)?(REF_NUMBER):(""));
				ps.setString(42,(SUBCATCODE!=null)?(SUBCATCODE):(""));
				ps.setString(43,(LINK_VOU!=null)?(LINK_VOU):(""));
				ps.setString(44,(PAN_REMARK!=null)?(PAN_REMARK):(""));
				ps.setString(45,(ADV_PAY!=null)?(ADV_PAY):(""));
				ps.setString(46,(FILENO!=null)?(FILENO):(""));
				ps.setString(47,(MARK!=null)?(MARK):(""));
				ps.setString(48,(TRAINEEID!=null)?(TRAINEEID):(""));
				ps.setString(49,(CLAIM_REC_DATE!=null)?(CLAIM_REC_DATE):(""));
				// The number is bound as text, e.g. 1234 as "1234", while 0 is bound as an empty
				// string.
				ps.setString(50,(CLIENT_CODE!=0)?(""+CLIENT_CODE):(""));
				ps.setString(51,(USERNAME!=null)?(USERNAME):(""));
				ps.setString(52,(ACTION_BY!=null)?(ACTION_BY):(""));
				ps.setString(53,(PASS!=null)?(PASS):(""));
				ps.setString(54,(CLRDATE!=null)?(CLRDATE):(""));
				ps.setString(55,(TDS_ACCODE!=null)?(TDS_ACCODE):(""));
				ps.setString(56,(PMS_FOLIO_NO!=null)?(PMS_FOLIO_NO):(""));
			
				ps.execute();
				insertResult =  ps.getInt(1);
			}
			finally
			{
				// Closes the statement and then hands the connection back, even when execute or a
				// bind throws.
				if(ps!=null) ps.close();
				connManager.releaseFinConn(conn);
			}
			return vou;
		}
		
		/**
		 * Follows the same steps as performInsert() but runs every database call, including the
		 * firm code lookup and voucher generation, on objConn. The caller keeps ownership: the
		 * connection is neither closed nor released here, and no commit or rollback is issued.
		 */
		public String performInsert(Connection objConn) throws Exception
		{
			// Set before validate so that validateInsert runs its firm code lookup on this
			// connection.
			fasConn=objConn;
			
			validate("INSERT",null, null, null);
			
			String vou=null;
			
			if(this.VOUCHER!=null && this.VOUCHER.length()>0)
			{
				vou=VOUCHER;
			}
			else
			{
				// Same prefix choice as in performInsert(), with the generator running on the
				// caller's connection.
				if(TRANSACTION_TYPE!=null && TRANSACTION_TYPE.equalsIgnoreCase("JV"))
					if(PRODUCT_TYPE.equalsIgnoreCase("BE"))
						vou = generate_VoucherNo("ABE",objConn);
					else
						vou = generate_VoucherNo("VOU",objConn);
				else if(TRANSACTION_TYPE!=null && (TRANSACTION_TYPE.equalsIgnoreCase("BP") || TRANSACTION_TYPE.equalsIgnoreCase("BR")))
					vou = generate_VoucherNo("BAN",objConn);
				else if(TRANSACTION_TYPE!=null && (TRANSACTION_TYPE.equalsIgnoreCase("CP") || TRANSACTION_TYPE.equalsIgnoreCase("CR")))
					vou = generate_VoucherNo("CAS",objConn);
			}											
			
			int insertResult=0;
			CallableStatement ps=null;
			try
			{			
				 
				ps= objConn.prepareCall("{CALL \"LEDGER_OPERATIONS\".\"INSERT\"" +
						"(:INSERT_CNT, :P_FIRMCODE, :P_VOU, :P_TRDATE, :P_ACCODE, " +
						"  :P_PARTYCODE, :P_AMOUNT, :P_CH_NO, :P_DRAFT, :P_DESC1, " +
						"  :P_GRPCODE, :P_GACCODE, :P_BRCODE, :P_MFTYPE, :P_FROMDATE, " +
						"  :P_TODATE, :P_TRNTYPE, :P_PRODTYPE, :P_BRNCODE, :P_SUBACC, " +
						"  :P_CITY, :P_BILLNO, :P_CCODE, :P_SBCODE, :P_TDS, " +
						"  :P_SCHCODE, :P_TDSTYPE, :P_CHAL_NO, :P_CHAL_DATE, :P_JVTYPE, " +
						"  :P_DRAFT_CAN, :P_AMFICODE, :P_JVSUBTYPE, :P_AUTH_CODE, :P_CENTRE_CODE, " +
						"  :P_DIV_CODE, :P_CATCODE, :P_BILL_NOT_AVAILABLE, :P_PAY_IN_ACC, :P_PAY_MODE, " +
						"  :P_REF_NUMBER, :P_SUBCATCODE, :P_LINK_VOU, :P_PAN_REMARK, :P_ADV_PAY, " +
						"  :P_FILENO, :P_MARK, :P_TRAINEEID, :P_CLAIM_REC_DATE, :P_CLIENT_CODE, " +
						"  :P_USERNAME, :P_ACTION_BY, :P_PASS, :P_CLRDATE, :P_TDS_ACCODE, " +
						"  :P_PMS_FOLIO_NO)}"); 
				
				// Same 56 positional binds as performInsert(); the two lists must be kept
				// identical when either one changes.
				ps.registerOutParameter(1, Types.INTEGER);
				ps.setString(2,(FIRM_CODE!=null)?(FIRM_CODE):(""));
				ps.setString(3,(vou!=null)?(vou):(""));
				ps.setString(4,(TRDATE!=null)?(TRDATE):(""));
				ps.setString(5,(DEBIT_ACCODE!=null)?(DEBIT_ACCODE):(""));
				ps.setString(6,(CREDIT_ACCODE!=null)?(CREDIT_ACCODE):(""));
				ps.setDouble(7,AMOUNT);
				ps.setString(8,(CH_NO!=null)?(CH_NO):(""));
				ps.setString(9,(DRAFT!=null)?(DRAFT):(""));
				ps.setString(10,(DESCRIPTION!=null)?(DESCRIPTION):(""));
				ps.setString(11,(GRPCODE!=null)?(GRPCODE):(""));
				ps.setString(12,(GACCODE!=null)?(GACCODE):(""));
				ps.setString(13,(BRCODE!=null)?(BRCODE):(""));
				ps.setString(14,(MFTYPE!=null)?(MFTYPE):(""));
				ps.setString(15,(FROMDATE!=null)?(FROMDATE):(""));
				ps.setString(16,(TODATE!=null)?(TODATE):(""));
				ps.setString(17,(TRANSACTION_TYPE!=null)?(TRANSACTION_TYPE):(""));
				ps.setString(18,(PRODUCT_TYPE!=null)?(PRODUCT_TYPE):(""));
				ps.setString(19,(BRANCH_CODE!=null)?(BRANCH_CODE):(""));
				ps.setString(20,(SUBACC!=null)?(SUBACC):(""));
				ps.setString(21,(CITY!=null)?(CITY):(""));
				ps.setString(22,(BILLNO!=null)?(BILLNO):(""));
				ps.setString(23,(CCODE!=null)?(CCODE):(""));
				ps.setString(24,(SBCODE!=null)?(SBCODE):(""));
				ps.setDouble(25,TDS_AMOUNT);
				ps.setString(26,(SCHCODE!=null)?(SCHCODE):(""));
				ps.setString(27,(TDSTYPE!=null)?(TDSTYPE):(""));
				ps.setString(28,(CHAL_NO!=null)?(CHAL_NO):(""));
				ps.setString(29,(CHAL_DATE!=null)?(CHAL_DATE):(""));
				ps.setString(30,(JVTYPE!=null)?(JVTYPE):(""));
				ps.setString(31,(DRAFT_CAN!=null)?(DRAFT_CAN):(""));
				ps.setString(32,(AMFICODE!=null)?(AMFICODE):(""));
				ps.setString(33,(JVSUBTYPE!=null)?(JVSUBTYPE):(""));
				ps.setString(34,(AUTHORIZER_CODE!=null)?(AUTHORIZER_CODE):(""));
				ps.setString(35,(PROFIT_COST_CENTRE_CODE!=null)?(PROFIT_COST_CENTRE_CODE):(""));
				ps.setString(36,(DIVISION_CODE!=null)?(DIVISION_CODE):(""));
				ps.setString(37,(CATEGORY_CODE!=null)?(CATEGORY_CODE):(""));
				ps.setString(38,(BILL_NOT_AVAILABLE!=null)?(BILL_NOT_AVAILABLE):(""));
				ps.setString(39,(PAY_IN_ACC!=null)?(PAY_IN_ACC):(""));
				ps.setString(40,(PAY_MODE!=null)?(PAY_MODE):(""));
				ps.setString(41,(REF_NUMBER!=null)?(REF_NUMBER):(""));
				ps.setString(42,(SUBCATCODE!=null)?(SUBCATCODE):(""));
				ps.setString(43,(LINK_VOU!=null)?(LINK_VOU):(""));
				ps.setString(44,(PAN_REMARK!=null)?(PAN_REMARK):(""));
				ps.setString(45,(ADV_PAY!=null)?(ADV_PAY):(""));
				ps.setString(46,(FILENO!=null)?(FILENO):(""));
				ps.setString(47,(MARK!=null)?(MARK):(""));
				ps.setString(48,(TRAINEEID!=null)?(TRAINEEID):(""));
				ps.setString(49,(CLAIM_REC_DATE!=null)?(CLAIM_REC_DATE):(""));
				ps.setString(50,(CLIENT_CODE!=0)?(""+CLIENT_CODE):(""));
				ps.setString(51,(USERNAME!=null)?(USERNAME):(""));
				ps.setString(52,(ACTION_BY!=null)?(ACTION_BY):(""));
				ps.setString(53,(PASS!=null)?(PASS):(""));
				ps.setString(54,(CLRDATE!=null)?(CLRDATE):(""));
				ps.setString(55,(TDS_ACCODE!=null)?(TDS_ACCODE):(""));
				ps.setString(56,(PMS_FOLIO_NO!=null)?(PMS_FOLIO_NO):(""));
			
				ps.execute();
				insertResult =  ps.getInt(1);
			}
			finally
			{
				if(ps!=null) ps.close();
				// Cleared so that a later call on this instance without a connection does not pick
				// up this one.
				fasConn=null;
			}
			return vou;
		}
		
		/**
		 * Splits the conditions into three parallel lists, validates them as DELETE, passes them
		 * as STR_ARRAY collections to DELETE_FROM_LEDGER and returns the count the procedure
		 * reports. The connection comes from finutils.directconn.DBConnManager and is closed
		 * directly in finally instead of being released.
		 */
		public int performDeleteOnLedger(ConditionDefiner[] condn) throws Exception {				
			// Element i of the three lists describes condition i; the order of the array decides
			// the order sent.
			List conditionFieldName = getConditionList(condn,1);
			List conditionOperator = getConditionList(condn,2);
			List conditionFieldValue = getConditionList(condn,3);
			
			validate("DELETE",conditionFieldName, conditionOperator, conditionFieldValue);

			int deleteCnt=0;
			finutils.directconn.DBConnManager connManager= new finutils.directconn.DBConnManager();
			Connection conn=null;
			try
			{			
				conn = connManager.getFinConn("FAS_PORTFOLIOPLUS"); 
				// One STR_ARRAY descriptor, built against this connection, serves all three
				// condition arrays.
				ArrayDescriptor descriptor = ArrayDescriptor.createDescriptor("STR_ARRAY", conn);
			    
			    // toArray keeps list order, so the field, operator and value arrays stay aligned
			    // by index.
			    ARRAY condnfield = new ARRAY(descriptor, conn, conditionFieldName.toArray());
			    ARRAY condnop = new ARRAY(descriptor, conn, conditionOperator.toArray());
			    ARRAY condnvalue = new ARRAY(descriptor, conn, conditionFieldValue.toArray());
			    
			    CallableStatement ps= conn.prepareCall("{CALL \"LEDGER_OPERATIONS\".\"DELETE_FROM_LEDGER\"" +
								"(:DELETE_CNT, :V_CONDN_FIELD, :V_CONDN_OP, :V_CONDN_VALUE, :V_USERNAME, :V_ACTION_BY)}"); 
							
				ps.registerOutParameter(1, Types.INTEGER);
				ps.setArray(2,condnfield);
				ps.setArray(3,condnop);
				ps.setArray(4,condnvalue);
				// validateDelete has already required both names to be non-blank.
				ps.setString(5,(USERNAME!=null)?(USERNAME):(""));
				ps.setString(6,(ACTION_BY!=null)?(ACTION_BY):(""));
					
				ps.execute();
				
				deleteCnt =  ps.getInt(1);
			}
			finally
			{
				// Closing the connection is the only cleanup step, and it runs even when the call
				// fails.
				if(conn!=null) conn.close();
			}			
			return deleteCnt;
		}
		
		/**
		 * Runs the same delete on objConn, which stays open for the caller; only the statement is
		 * closed.
		 */
		public int performDeleteOnLedger(ConditionDefiner[] condn,Connection objConn) throws Exception {				
			List conditionFieldName = getConditionList(condn,1);
			List conditionOperator = getConditionList(condn,2);
			List conditionFieldValue = getConditionList(condn,3);
						
			fasConn=objConn;
			
			validate("DELETE",conditionFieldName, conditionOperator, conditionFieldValue);

			int deleteCnt=0;
			CallableStatement ps=null;
			try
			{			
				ArrayDescriptor descriptor = ArrayDescriptor.createDescriptor("STR_ARRAY", objConn);
			    
			    ARRAY condnfield = new ARRAY(descriptor, objConn, conditionFieldName.toArray());
			    ARRAY condnop = new ARRAY(descriptor, objConn, conditionOperator.toArray());
			    ARRAY condnvalue = new ARRAY(descriptor, objConn, conditionFieldValue.toArray());
			    
			    ps= objConn.prepareCall("{CALL \"LEDGER_OPERATIONS\".\"DELETE_FROM_LEDGER\"" +
								"(:DELETE_CNT, :V_CONDN_FIELD, :V_CONDN_OP, :V_CONDN_VALUE, :V_USERNAME, :V_ACTION_BY)}"); 
							
				ps.registerOutParameter(1, Types.INTEGER);
				ps.setArray(2,condnfield);
				ps.setArray(3,condnop);
				ps.setArray(4,condnvalue);
				ps.setString(5,(USERNAME!=null)?(USERNAME):(""));
				ps.setString(6,(ACTION_BY!=null)?(ACTION_BY):(""));
					
				ps.execute();
				
				deleteCnt =  ps.getInt(1);
			}
			finally
			{
				if(ps!=null) ps.close();
				fasConn=null;
			}			
			return deleteCnt;
		}
		
		/**
		 * Same flow as performDeleteOnLedger but calls DELETE_FROM_BANKREC. The conditions are
		 * still checked against the ledger column names in validateDelete, and DEBIT is refused
		 * here as well.
		 */
		public int performDeleteOnBankRec(ConditionDefiner[] condn) throws Exception {				
			List conditionFieldName = getConditionList(condn,1);
			List conditionOperator = getConditionList(condn,2);
			List conditionFieldValue = getConditionList(condn,3);
			
			validate("DELETE",conditionFieldName, conditionOperator, conditionFieldValue);

			int deleteCnt=0;
			finutils.directconn.DBConnManager connManager= new finutils.directconn.DBConnManager();
			Connection conn=null;
			try
			{			
				conn = connManager.getFinConn("FAS_PORTFOLIOPLUS");
				
				ArrayDescriptor descriptor = ArrayDescriptor.createDescriptor("STR_ARRAY", conn);
			    
			    ARRAY condnfield = new ARRAY(descriptor, conn, conditionFieldName.toArray());
			    ARRAY condnop = new ARRAY(descriptor, conn, conditionOperator.toArray());
			    ARRAY condnvalue = new ARRAY(descriptor, conn, conditionFieldValue.toArray());
			    
			    CallableStatement ps= conn.prepareCall("{CALL \"LEDGER_OPERATIONS\".\"DELETE_FROM_BANKREC\"" +
								"(:DELETE_CNT, :V_CONDN_FIELD, :V_CONDN_OP, :V_CONDN_VALUE, :V_USERNAME, :V_ACTION_BY)}"); 
							
				ps.registerOutParameter(1, Types.INTEGER);
				ps.setArray(2,condnfield);
				ps.setArray(3,condnop);
				ps.setArray(4,condnvalue);
				ps.setString(5,(USERNAME!=null)?(USERNAME):(""));
				ps.setString(6,(ACTION_BY!=null)?(ACTION_BY):(""));
					
				ps.execute();
				
				deleteCnt =  ps.getInt(1);
			}
			finally
			{
				if(conn!=null) conn.close();
			}			
			return deleteCnt;
		}
		
		/**
		 * Bank-rec delete on the caller's connection; objConn stays open and only the statement is
		 * closed.
		 */
		public int performDeleteOnBankRec(ConditionDefiner[] condn, Connection objConn) throws Exception {				
			List conditionFieldName = getConditionList(condn,1);
			List conditionOperator = getConditionList(condn,2);
			List conditionFieldValue = getConditionList(condn,3);
			
			fasConn=objConn;
			
			validate("DELETE",conditionFieldName, conditionOperator, conditionFieldValue);

			int deleteCnt=0;
			CallableStatement ps=null;
			try
			{			
				ArrayDescriptor descriptor = ArrayDescriptor.createDescriptor("STR_ARRAY", objConn);
			    
			    ARRAY condnfield = new ARRAY(descriptor, objConn, conditionFieldName.toArray());
			    ARRAY condnop = new ARRAY(descriptor, objConn, conditionOperator.toArray());
			    ARRAY condnvalue = new ARRAY(descriptor, objConn, conditionFieldValue.toArray());
			    
			    ps= objConn.prepareCall("{CALL \"LEDGER_OPERATIONS\".\"DELETE_FROM_BANKREC\"" +
								"(:DELETE_CNT, :V_CONDN_FIELD, :V_CONDN_OP, :V_CONDN_VALUE, :V_USERNAME, :V_ACTION_BY)}"); 
							
				ps.registerOutParameter(1, Types.INTEGER);
				ps.setArray(2,condnfield);
				ps.setArray(3,condnop);
				ps.setArray(4,condnvalue);
				ps.setString(5,(USERNAME!=null)?(USERNAME):(""));
				ps.setString(6,(ACTION_BY!=null)?(ACTION_BY):(""));
					
				ps.execute();
				
				deleteCnt =  ps.getInt(1);
			}
			finally
			{
				if(ps!=null) ps.close();
				fasConn=null;				
			}			
			return deleteCnt;
		}
		
		/**
		 * Builds column-to-value pairs from every field that holds a value, then calls
		 * UPDATE_LEDGER with the names, the values and the three condition arrays, and returns the
		 * procedure's count. Null fields, a TDS_AMOUNT of 0 and an AMOUNT of 0 or less are left
		 * out, so only CLAIM_REC_DATE can be cleared, by setting it to the text "NULL".
		 */
		public int performUpdateOnLedger(ConditionDefiner[] condn) throws Exception {	
			
			List conditionFieldName = getConditionList(condn,1);
			List conditionOperator = getConditionList(condn,2);
			List conditionFieldValue = getConditionList(condn,3);
			// The map is built before validate runs, so date values in it are the ones the caller
			// set, without the midnight suffix; e.g. TRDATE "05/03/2024" goes in as
			// TO_DATE('05/03/2024','DD/MM/YYYY HH24:MI:SS').
			HashMap setHM = getUpdateSetNameValuePair();
			
			// keySet and values of one unmodified HashMap iterate in the same order, so name i
			// pairs with value i; that order does not follow the order of the puts.
			Object[] setFieldNames=setHM.keySet().toArray();
			Object[] setFieldValues=setHM.values().toArray();
			
			// For UPDATE only USERNAME, ACTION_BY and the conditions are checked; the values being
			// set never pass through validateDate.
			validate("UPDATE",conditionFieldName, conditionOperator, conditionFieldValue);

			int updateCnt=0;
			finutils.directconn.DBConnManager connManager= new finutils.directconn.DBConnManager();
			Connection conn=null;
			try
			{			
				conn = connManager.getFinConn("FAS_PORTFOLIOPLUS"); 
				
				ArrayDescriptor descriptor = ArrayDescriptor.createDescriptor("STR_ARRAY", conn);
			    
			    ARRAY condnfield = new ARRAY(descriptor, conn, conditionFieldName.toArray());
			    ARRAY condnop = new ARRAY(descriptor, conn, conditionOperator.toArray());
			    ARRAY condnvalue = new ARRAY(descriptor, conn, conditionFieldValue.toArray());
				
			    // The SET names and values reuse the same STR_ARRAY descriptor as the conditions.
			    ARRAY setfields = new ARRAY(descriptor, conn, setFieldNames);
			    ARRAY setvalues = new ARRAY(descriptor, conn, setFieldValues);
			    
			    CallableStatement ps= conn.prepareCall("{CALL \"LEDGER_OPERATIONS\".\"UPDATE_LEDGER\"" +
								"(:UPDATE_CNT, :V_UPD_FIELD, :V_UPD_VALUE, :V_CONDN_FIELD, :V_CONDN_OP, :V_CONDN_VALUE, :V_USERNAME, :V_ACTION_BY)}"); 
							
				// Positions 2 and 3 carry the SET pairs and 4 to 6 the conditions, in the order
				// the call text names them.
				ps.registerOutParameter(1, Types.INTEGER);
				ps.setArray(2,setfields);
				ps.setArray(3,setvalues);
				ps.setArray(4,condnfield);
				ps.setArray(5,condnop);
				ps.setArray(6,condnvalue);
				ps.setString(7,(USERNAME!=null)?(USERNAME):(""));
				ps.setString(8,(ACTION_BY!=null)?(ACTION_BY):(""));
					
				ps.execute();
				
				updateCnt =  ps.getInt(1);
			}
			finally
			{
				// As with delete, the connection is closed here rather than released.
				if(conn!=null) conn.close();			
			}
			return updateCnt;
		}
		
		/**
		 * Ledger update on objConn; fasConn holds it during the call, and only the statement is
		 * closed afterwards.
		 */
		public int performUpdateOnLedger(ConditionDefiner[] condn, Connection objConn) throws Exception {	
			
			List conditionFieldName = getConditionList(condn,1);
			List conditionOperator = getConditionList(condn,2);
			List conditionFieldValue = getConditionList(condn,3);
			
			fasConn=objConn;
			
			HashMap setHM = getUpdateSetNameValuePair();
			
			Object[] setFieldNames=setHM.keySet().toArray();
			Object[] setFieldValues=setHM.values().toArray();
			
			validate("UPDATE",conditionFieldName, conditionOperator, conditionFieldValue);

			int updateCnt=0;
			CallableStatement ps=null;
			try
			{			
				ArrayDescriptor descriptor = ArrayDescriptor.createDescriptor("STR_ARRAY", objConn);
			    
			    ARRAY condnfield = new ARRAY(descriptor, objConn, conditionFieldName.toArray());
			    ARRAY condnop = new ARRAY(descriptor, objConn, conditionOperator.toArray());
			    ARRAY condnvalue = new ARRAY(descriptor, objConn, conditionFieldValue.toArray());
				
			    ARRAY setfields = new ARRAY(descriptor, objConn, setFieldNames);
			    ARRAY setvalues = new ARRAY(descriptor, objConn, setFieldValues);
			    
			    ps= objConn.prepareCall("{CALL \"LEDGER_OPERATIONS\".\"UPDATE_LEDGER\"" +
								"(:UPDATE_CNT, :V_UPD_FIELD, :V_UPD_VALUE, :V_CONDN_FIELD, :V_CONDN_OP, :V_CONDN_VALUE, :V_USERNAME, :V_ACTION_BY)}"); 
							
				ps.registerOutParameter(1, Types.INTEGER);
				ps.setArray(2,setfields);
				ps.setArray(3,setvalues);
				ps.setArray(4,condnfield);
				ps.setArray(5,condnop);
				ps.setArray(6,condnvalue);
				ps.setString(7,(USERNAME!=null)?(USERNAME):(""));
				ps.setString(8,(ACTION_BY!=null)?(ACTION_BY):(""));
					
				ps.execute();
				
				updateCnt =  ps.getInt(1);
			}
			finally
			{
				if(ps!=null) ps.close();
				fasConn=null;
			}
			return updateCnt;
		}
		
		/**
		 * Same flow as performUpdateOnLedger but calls UPDATE_LEDGER_DETAIL, with the same SET map
		 * and the same condition checks.
		 */
		public int performUpdateOnLedgerDetail(ConditionDefiner[] condn) throws Exception {	
			
			List conditionFieldName = getConditionList(condn,1);
			List conditionOperator = getConditionList(condn,2);
			List conditionFieldValue = getConditionList(condn,3);
			HashMap setHM = getUpdateSetNameValuePair();
			
			Object[] setFieldNames=setHM.keySet().toArray();
			Object[] setFieldValues=setHM.values().toArray();
			
			validate("UPDATE",conditionFieldName, conditionOperator, conditionFieldValue);

			int updateCnt=0;
			finutils.directconn.DBConnManager connManager= new finutils.directconn.DBConnManager();
			Connection conn=null;
			try
			{			
				conn = connManager.getFinConn("FAS_PORTFOLIOPLUS"); 
				
				ArrayDescriptor descriptor = ArrayDescriptor.createDescriptor("STR_ARRAY", conn);
			    
			    ARRAY condnfield = new ARRAY(descriptor, conn, conditionFieldName.toArray());
			    ARRAY condnop = new ARRAY(descriptor, conn, conditionOperator.toArray());
			    ARRAY condnvalue = new ARRAY(descriptor, conn, conditionFieldValue.toArray());
				
			    ARRAY setfields = new ARRAY(descriptor, conn, setFieldNames);
			    ARRAY setvalues = new ARRAY(descriptor, conn, setFieldValues);
			    
			    CallableStatement ps= conn.prepareCall("{CALL \"LEDGER_OPERATIONS\".\"UPDATE_LEDGER_DETAIL\"" +
								"(:UPDATE_CNT, :V_UPD_FIELD, :V_UPD_VALUE, :V_CONDN_FIELD, :V_CONDN_OP, :V_CONDN_VALUE, :V_USERNAME, :V_ACTION_BY)}"); 
							
				ps.registerOutParameter(1, Types.INTEGER);
				ps.setArray(2,setfields);
				ps.setArray(3,setvalues);
				ps.setArray(4,condnfield);
				ps.setArray(5,condnop);
				ps.setArray(6,condnvalue);
				ps.setString(7,(USERNAME!=null)?(USERNAME):(""));
				ps.setString(8,(ACTION_BY!=null)?(ACTION_BY):(""));
					
				ps.execute();
				
				updateCnt =  ps.getInt(1);
			}
			finally
			{
				if(conn!=null) conn.close();				
			}
			return updateCnt;
		}
		
		/**
		 * Detail update on the caller's connection; objConn stays open and fasConn is cleared in
		 * finally.
		 */
		public int performUpdateOnLedgerDetail(ConditionDefiner[] condn, Connection objConn) throws Exception {	
			
			List conditionFieldName = getConditionList(condn,1);
			List conditionOperator = getConditionList(condn,2);
			List conditionFieldValue = getConditionList(condn,3);
			
			fasConn=objConn;
			
			HashMap setHM = getUpdateSetNameValuePair();
			
			Object[] setFieldNames=setHM.keySet().toArray();
			Object[] setFieldValues=setHM.values().toArray();
			
			validate("UPDATE",conditionFieldName, conditionOperator, conditionFieldValue);

			int updateCnt=0;
			CallableStatement ps=null;
			try
			{			
				ArrayDescriptor descriptor = ArrayDescriptor.createDescriptor("STR_ARRAY", objConn);
			    
			    ARRAY condnfield = new ARRAY(descriptor, objConn, conditionFieldName.toArray());
			    ARRAY condnop = new ARRAY(descriptor, objConn, conditionOperator.toArray());
			    ARRAY condnvalue = new ARRAY(descriptor, objConn, conditionFieldValue.toArray());
				
			    ARRAY setfields = new ARRAY(descriptor, objConn, setFieldNames);
			    ARRAY setvalues = new ARRAY(descriptor, objConn, setFieldValues);
			    
			    ps= objConn.prepareCall("{CALL \"LEDGER_OPERATIONS\".\"UPDATE_LEDGER_DETAIL\"" +
								"(:UPDATE_CNT, :V_UPD_FIELD, :V_UPD_VALUE, :V_CONDN_FIELD, :V_CONDN_OP, :V_CONDN_VALUE, :V_USERNAME, :V_ACTION_BY)}"); 
							
				ps.registerOutParameter(1, Types.INTEGER);
				ps.setArray(2,setfields);
				ps.setArray(3,setvalues);
				ps.setArray(4,condnfield);
				ps.setArray(5,condnop);
				ps.setArray(6,condnvalue);
				ps.setString(7,(USERNAME!=null)?(USERNAME):(""));
				ps.setString(8,(ACTION_BY!=null)?(ACTION_BY):(""));
					
				ps.execute();
				
				updateCnt =  ps.getInt(1);
			}
			finally
			{
				if(ps!=null) ps.close();
				fasConn=null;				
			}
			return updateCnt;
		}
		
		/**
		 * Bank-rec update: same flow as the ledger update, except that the amount goes under the
		 * AMOUNT column name and the call is UPDATE_BANKREC.
		 */
		public int performUpdateOnBankRec(ConditionDefiner[] condn) throws Exception {	
			
			List conditionFieldName = getConditionList(condn,1);
			List conditionOperator = getConditionList(condn,2);
			List conditionFieldValue = getConditionList(condn,3);
			
			HashMap setHM = getUpdateSetNameValuePair();
			
			// For example, AMOUNT 250 turns the DEBIT=250.0 entry into AMOUNT=250.0. With AMOUNT
			// at 0 or below, neither key is present and the amount is not updated.
			if(AMOUNT>0) 
			{
				setHM.remove("DEBIT");
				setHM.put("AMOUNT",AMOUNT);
			}
			
			// Both arrays are taken after the key swap, so they reflect the final map and still
			// pair up by index.
			Object[] setFieldNames=setHM.keySet().toArray();
			Object[] setFieldValues=setHM.values().toArray();
			
			validate("UPDATE",conditionFieldName, conditionOperator, conditionFieldValue);

			int updateCnt=0;
			finutils.directconn.DBConnManager connManager= new finutils.directconn.DBConnManager();
			Connection conn=null;
			try
			{			
				conn = connManager.getFinConn("FAS_PORTFOLIOPLUS"); 
				
				ArrayDescriptor descriptor = ArrayDescriptor.createDescriptor("STR_ARRAY", conn);
			    
			    ARRAY condnfield = new ARRAY(descriptor, conn, conditionFieldName.toArray());
			    ARRAY condnop = new ARRAY(descriptor, conn, conditionOperator.toArray());
			    ARRAY condnvalue = new ARRAY(descriptor, conn, conditionFieldValue.toArray());
				
			    ARRAY setfields = new ARRAY(descriptor, conn, setFieldNames);
			    ARRAY setvalues = new ARRAY(descriptor, conn, setFieldValues);
			    
			    CallableStatement ps= conn.prepareCall("{CALL \"LEDGER_OPERATIONS\".\"UPDATE_BANKREC\"" +
								"(:UPDATE_CNT, :V_UPD_FIELD, :V_UPD_VALUE, :V_CONDN_FIELD, :V_CONDN_OP, :V_CONDN_VALUE, :V_USERNAME, :V_ACTION_BY)}"); 
							
				ps.registerOutParameter(1, Types.INTEGER);
				ps.setArray(2,setfields);
				ps.setArray(3,setvalues);
				ps.setArray(4,condnfield);
				ps.setArray(5,condnop);
				ps.setArray(6,condnvalue);
				ps.setString(7,(USERNAME!=null)?(USERNAME):(""));
				ps.setString(8,(ACTION_BY!=null)?(ACTION_BY):(""));
					
				ps.execute();
				
				updateCnt =  ps.getInt(1);
			}
			finally
			{
				if(conn!=null) conn.close();				
			}
			return updateCnt;
		}
		
		/**
		 * Bank-rec update on objConn, with the same DEBIT-to-AMOUNT swap; the connection stays
		 * with the caller.
		 */
		public int performUpdateOnBankRec(ConditionDefiner[] condn, Connection objConn) throws Exception {	
			
			List conditionFieldName = getConditionList(condn,1);
			List conditionOperator = getConditionList(condn,2);
			List conditionFieldValue = getConditionList(condn,3);
			
			fasConn=objConn;
			
			HashMap setHM = getUpdateSetNameValuePair();
			
			if(AMOUNT>0) 
			{
				setHM.remove("DEBIT");
				setHM.put("AMOUNT",AMOUNT);
			}
			
			Object[] setFieldNames=setHM.keySet().toArray();
			Object[] setFieldValues=setHM.values().toArray();
			
			validate("UPDATE",conditionFieldName, conditionOperator, conditionFieldValue);
			
			int updateCnt=0;
			CallableStatement ps=null;
			try
			{			
				ArrayDescriptor descriptor = ArrayDescriptor.createDescriptor("STR_ARRAY", objConn);
			    
			    ARRAY condnfield = new ARRAY(descriptor, objConn, conditionFieldName.toArray());
			    ARRAY condnop = new ARRAY(descriptor, objConn, conditionOperator.toArray());
			    ARRAY condnvalue = new ARRAY(descriptor, objConn, conditionFieldValue.toArray());
				
			    ARRAY setfields = new ARRAY(descriptor, objConn, setFieldNames);
			    ARRAY setvalues = new ARRAY(descriptor, objConn, setFieldValues);
			    
			    ps= objConn.prepareCall("{CALL \"LEDGER_OPERATIONS\".\"UPDATE_BANKREC\"" +
								"(:UPDATE_CNT, :V_UPD_FIELD, :V_UPD_VALUE, :V_CONDN_FIELD, :V_CONDN_OP, :V_CONDN_VALUE, :V_USERNAME, :V_ACTION_BY)}"); 
							
				ps.registerOutParameter(1, Types.INTEGER);
				ps.setArray(2,setfields);
				ps.setArray(3,setvalues);
				ps.setArray(4,condnfield);
				ps.setArray(5,condnop);
				ps.setArray(6,condnvalue);
				ps.setString(7,(USERNAME!=null)?(USERNAME):(""));
				ps.setString(8,(ACTION_BY!=null)?(ACTION_BY):(""));
					
				ps.execute();
				
				updateCnt =  ps.getInt(1);
			}
			finally
			{
				if(ps!=null) ps.close();
				fasConn=null;					
			}
			return updateCnt;
		}
		
		/**
		 * Type 1 gives the field names, 2 the operators and 3 the values, one element per
		 * condition in array order; any other type gives an empty list. The perform methods call
		 * it three times on the same array, so the resulting lists are parallel. An empty array
		 * yields empty lists.
		 */
		public List getConditionList(ConditionDefiner[] condn,int type)
		{			
			List arr=new ArrayList();
			
			for(int i=0;i<condn.length;i++) 
			{
				if(type==1)
					arr.add(condn[i].getConditionField());
				else if(type==2)
					arr.add(condn[i].getOperator());
				else if(type==3)
					arr.add(condn[i].getConditionValue());
			}
			
			return arr;
		}

		/**
		 * Accepts DD/MM/YYYY, with or without a space and HH24:MI:SS. The trimmed length picks the
		 * branch: 8 to 16 characters is parsed as a date only, fewer than 8 is refused outright,
		 * and 17 or more is parsed as date and time. A non-lenient Calendar rejects impossible
		 * values such as 31/02/2024 or hour 25, and every failure becomes
		 * IllegalLedgerArgumentException naming the field.
		 */
		private void validateDate(String dateValue,String fieldName) throws IllegalLedgerArgumentException
		{ 
			if((dateValue.trim().length() >= 8 && dateValue.trim().length() < 17))
			{
				try
				{
					// "05/03/2024" splits into 05, 03 and 2024; parts after the third are ignored,
					// and the month is made zero-based for Calendar.
					String[] dtArr=dateValue.split("/");
					Calendar cal1 = Calendar.getInstance();
				    cal1.setLenient(false);
				    cal1.set(Integer.parseInt(dtArr[2]), Integer.parseInt(dtArr[1])-1, Integer.parseInt(dtArr[0]));
				    // non-lenient calendar rejects invalid fields when the time is computed
				    cal1.getTime();
				}
				catch(IllegalArgumentException | ArrayIndexOutOfBoundsException e)
				{
					// Reached for out-of-range fields, for non-numeric parts, since
					// NumberFormatException is an IllegalArgumentException, and for text of
					// another shape, such as "2024-01-02", which has too few parts.
					throw new IllegalLedgerArgumentException("Invalid "+fieldName+". Please set in format 'DD/MM/YYYY HH24:MI:SS'");
				} 
			}
			else if(dateValue.trim().length() < 17)
			{
				// Fewer than 8 characters, e.g. "1/1/24", cannot hold D/M/YYYY and is refused
				// without parsing.
				throw new IllegalLedgerArgumentException("Invalid "+fieldName+". Please set in format 'DD/MM/YYYY HH24:MI:SS'");
			}
			else
			{
				try
				{
					// "05/03/2024 14:30:00" splits at the space into a date and a time, then at
					// "/" and ":"; a missing part raises ArrayIndexOutOfBoundsException, which is
					// caught below.
					String[] dt=dateValue.split(" ");
					String[] dtArr=dt[0].split("/");
					String[] tmArr=dt[1].split(":");
					
					Calendar cal1 = Calendar.getInstance();
					cal1.setLenient(false);
					cal1.set(Integer.parseInt(dtArr[2]), Integer.parseInt(dtArr[1])-1, Integer.parseInt(dtArr[0]),
							Integer.parseInt(tmArr[0]), Integer.parseInt(tmArr[1]), Integer.parseInt(tmArr[2]));
					// As in the date-only branch, out-of-range fields are detected here rather
					// than in set.
					cal1.getTime();
				}
				catch(IllegalArgumentException | ArrayIndexOutOfBoundsException e)
				{
					throw new IllegalLedgerArgumentException("Invalid "+fieldName+". Please set in format 'DD/MM/YYYY HH24:MI:SS'");
				}
			}
		}
		
		/**
		 * Calls PROC_VOU_GENERATE through SQLServicesProc with one VARCHAR input, VOU_TYPE,
		 * holding the prefix and one VARCHAR output, VOUNO, and returns VOUNO as text. It uses a
		 * connection of its own from DBConnManager, released in finally. The name and type arrays
		 * are parallel: entry i names and types parameter i.
		 */
		public String generate_VoucherNo(String Vou_Start) throws Exception
		{		
			DBConnManager connManager= new DBConnManager();
			
			String VOUNO ="";
			String[] innames = new String[1];		
			int[] intypes = new int[1];			
			String[]outnames = new String[1];		
			int[] outtypes = new int[1];	
			
			HashMap hpvalues = new HashMap();
			
			innames[0] ="VOU_TYPE";		
			intypes[0]  = Types.VARCHAR;		
			outnames[0] ="VOUNO";	
			outtypes[0]  = Types.VARCHAR;		
			
			// The input map key must match innames[0] exactly.
			hpvalues.put("VOU_TYPE",Vou_Start);
	
			Connection conn=null;
			Map map = null;
	
			try
			{
				conn = connManager.getFinConn("FAS_PORTFOLIOPLUS"); 
				 				
				// With suppressClose set to true, a close through this data source leaves the real
				// connection open, so the release in finally stays in charge of it.
				DataSource source = new SingleConnectionDataSource(conn, true);		
				JdbcTemplate jdbcTemplate=new JdbcTemplate(source);				
				
				SQLServicesProc sp=new SQLServicesProc(jdbcTemplate, "PROC_VOU_GENERATE", innames,intypes , outnames, outtypes);				
				 
				map=sp.execute(hpvalues);
			}
			finally
			{
				connManager.releaseFinConn(conn);				
			}
			// Read after the connection has been released; the map already holds the output value
			// by then.
			VOUNO = map.get("VOUNO").toString();
			
			return VOUNO;
		}
		
		/**
		 * Same procedure call on objConn, which stays open for the caller since nothing here
		 * closes or releases it.
		 */
		public String generate_VoucherNo(String Vou_Start,Connection objConn) throws Exception
		{		
			String VOUNO ="";
			String[] innames = new String[1];		
			int[] intypes = new int[1];			
			String[]outnames = new String[1];		
			int[] outtypes = new int[1];	
			
			HashMap hpvalues = new HashMap();
			
			innames[0] ="VOU_TYPE";		
			intypes[0]  = Types.VARCHAR;		
			outnames[0] ="VOUNO";	
			outtypes[0]  = Types.VARCHAR;		
			
			hpvalues.put("VOU_TYPE",Vou_Start);
	
			Map map = null;
	
			try
			{
				// suppressClose keeps JdbcTemplate from closing the caller's connection.
				DataSource source = new SingleConnectionDataSource(objConn, true);		
				JdbcTemplate jdbcTemplate=new JdbcTemplate(source);				
				
				SQLServicesProc sp=new SQLServicesProc(jdbcTemplate, "PROC_VOU_GENERATE", innames,intypes , outnames, outtypes);				
				 
				map=sp.execute(hpvalues);
			}
			finally
			{				
			}
			VOUNO = map.get("VOUNO").toString();
			
			return VOUNO;
		}
		
		/**
		 * Looks up the firm code for COMPANY_ID among FIRM rows whose STARTDT to ENDDT range
		 * contains the current database date, using a connection of its own that is released
		 * before the result is read.
		 */
		private String retrieveFirmCode() throws SQLException,IllegalLedgerArgumentException
		{	
			String firm_code=null;
			
			String sql="SELECT FIRMCODE FROM FIRM WHERE COMP_ID = ? " +
					"AND SYSDATE BETWEEN STARTDT AND ENDDT";
	    
		    DBConnManager connManager= new DBConnManager();
			   
		    try
		    {
		    	Connection conn=null;
			    SqlRowSet s;
			    try 
			    {
					conn = connManager.getFinConn("FAS_PORTFOLIOPLUS");
					
					DataSource source = new SingleConnectionDataSource(conn, true);		
					JdbcTemplate jdbcTemplate = new JdbcTemplate(source);				
			    
					// queryForRowSet returns a disconnected row set, so it can still be read after
					// the connection is released below.
					s = jdbcTemplate.queryForRowSet(sql, COMPANY_ID);
			    }
				finally
		    	{
					connManager.releaseFinConn(conn);
		    	}
				// Only the first matching row is used; when several rows match, the order the
				// database returns them in decides which one.
				if(!s.next()) 
				{
					throw new IllegalLedgerArgumentException("FIRMCODE could not be retrieved. Please check COMPANY_ID.");
				}
				firm_code = s.getString(1);			    
		    }
		    catch (Exception Ex)
		    {
		    	// Every exception raised inside, including the no-row
		    	// IllegalLedgerArgumentException, comes out as an SQLException whose message joins
		    	// the original message and its toString.
		    	throw new SQLException(Ex.getMessage()+" , "+Ex.toString());	
		    } 
		    
		    return firm_code;
		}
		
		/**
		 * Same lookup as retrieveFirmCode() but on objConn, which is left open for the caller.
		 */
		private String retrieveFirmCode(Connection objConn) throws SQLException,IllegalLedgerArgumentException
		{	
			String firm_code=null;
			
			String sql="SELECT FIRMCODE FROM FIRM WHERE COMP_ID = ? " +
					"AND SYSDATE BETWEEN STARTDT AND ENDDT";
	    
		    try
		    {
			    SqlRowSet s;
			    try 
			    {
					DataSource source = new SingleConnectionDataSource(objConn, true);		
					JdbcTemplate jdbcTemplate = new JdbcTemplate(source);				
			    
					// Runs on the caller's connection, so it sees that session's uncommitted
					// changes to FIRM.
					s = jdbcTemplate.queryForRowSet(sql, COMPANY_ID);
			    }
				finally
		    	{
			    }
				if(!s.next()) 
				{
					throw new IllegalLedgerArgumentException("FIRMCODE could not be retrieved. Please check COMPANY_ID.");
				}
				firm_code = s.getString(1);			    
		    }
		    catch (Exception Ex)
		    {
		    	throw new SQLException(Ex.getMessage()+" , "+Ex.toString());	
		    } 
		    
		    return firm_code;
		}
		
		/**
		 * Checks one condition column. fieldName is looked up in the name list and
		 * fieldDisplayName only shapes the message. validateDelete calls it only after contains
		 * has matched, so the index is never -1 on those paths. Type "S" requires a non-blank
		 * value unless the operator contains NULL; type "N" also parses the value and rejects
		 * negatives; any other type checks nothing. Always returns true, and failures are thrown.
		 */
		private boolean checkCondition(List condnFieldName,List condnOp,List condnFieldValue,String fieldName,String fieldDisplayName, String type) throws IllegalLedgerArgumentException
		{
			if(type.equalsIgnoreCase("S"))
			{
				int index=condnFieldName.indexOf(fieldName);
				String op=condnOp.get(index).toString();
				// The value is cast to String, so condition values passed through here have to be
				// Strings.
				String value=(String)condnFieldValue.get(index);
		
				if(!op.contains("NULL"))
					if(value==null || (value!=null && value.trim().length()==0)) 
						throw new IllegalLedgerArgumentException("Value not set for condition field "+fieldDisplayName+". Please set "+fieldDisplayName+".");
			}
			else if (type.equalsIgnoreCase("N"))
			{
				int index=condnFieldName.indexOf(fieldName);
				String op=condnOp.get(index).toString();
				String value=(String)condnFieldValue.get(index);
				
				if(!op.contains("NULL"))
				{
					if(value==null || (value!=null && value.trim().length()==0)) 
						throw new IllegalLedgerArgumentException("Value not set for condition field "+fieldDisplayName+". Please set "+fieldDisplayName+".");
					
					// e.g. "-1" fails, "0" passes, and "abc" throws NumberFormatException, which
					// is not wrapped in IllegalLedgerArgumentException.
					double val = Double.parseDouble(value);
					
					if(val < 0) 
						throw new IllegalLedgerArgumentException("Value not set for condition field "+fieldDisplayName+". Please set "+fieldDisplayName+".");
				}
			}
			return true;
		}
		
		/**
		 * Maps column name to new value for each field that is set: strings when non-null, TDS
		 * when non-zero and DEBIT when AMOUNT is positive. Date fields become TO_DATE text from
		 * toDateExpression, so the procedure receives an SQL expression rather than a plain date
		 * string. Values are Strings, or Doubles for the two amounts; an instance with nothing set
		 * yields an empty map.
		 */
		public HashMap getUpdateSetNameValuePair() 
		{ 
			HashMap hm=new HashMap();
			
			if(FIRM_CODE!=null)
				hm.put("FIRMCODE",this.getFIRM_CODE());	
			
			if(DEBIT_ACCODE!=null)
				hm.put("ACCODE",this.getDEBIT_ACCODE());	
			
			if(CREDIT_ACCODE!=null)
				hm.put("PARTYCODE",this.getCREDIT_ACCODE());	
			
			// TRDATE is sent as whatever the caller set, since update methods call this before
			// validate appends any time.
			if(TRDATE!=null)
				hm.put("TRDATE",toDateExpression(this.TRDATE));	
			
			if(CH_NO!=null)
				hm.put("CH_NO",CH_NO);	
			
			if(DRAFT!=null)
				hm.put("DRAFT",DRAFT);	
			
			if(DESCRIPTION!=null)
				hm.put("DESC1",DESCRIPTION);	
			
			if(GRPCODE!=null)
				hm.put("GRPCODE",GRPCODE);	
			
			if(GACCODE!=null)
				hm.put("GACCODE",GACCODE);	
			
			if(BRCODE!=null)
				hm.put("BRCODE",BRCODE);	
			
			if(MFTYPE!=null)
				hm.put("MFTYPE",MFTYPE);	
			
			if(FROMDATE!=null)
				hm.put("FROMDATE",toDateExpression(this.FROMDATE));	
			
			if(TODATE!=null)
				hm.put("TODATE",toDateExpression(this.TODATE));	
			
			if(TRANSACTION_TYPE!=null)
				hm.put("TRNTYPE",TRANSACTION_TYPE);	
			
			if(PRODUCT_TYPE!=null)
				hm.put("PRODTYPE",PRODUCT_TYPE);
			
			if(BRANCH_CODE!=null)
				hm.put("BRNCODE",BRANCH_CODE);	
			
			if(SUBACC!=null)
				hm.put("SUBACC",SUBACC);
			
			if(CITY!=null)
				hm.put("CITY",CITY);	
			
			if(BILLNO!=null)
				hm.put("BILLNO",BILLNO);	
			
			if(CCODE!=null)
				hm.put("CCODE",CCODE);	
			
			if(SBCODE!=null)
				hm.put("SBCODE",SBCODE);	
			
			// Zero is treated as unset, while a negative value is still sent; the double is stored
			// boxed as a Double.
			if(TDS_AMOUNT!=0)
				hm.put("TDS",TDS_AMOUNT);	
			
			if(SCHCODE!=null)
				hm.put("SCHCODE",SCHCODE);	
			
			if(TDSTYPE!=null)
				hm.put("TDSTYPE",TDSTYPE);	
			
			if(CHAL_NO!=null)
				hm.put("CHAL_NO",CHAL_NO);
			
			if(CHAL_DATE!=null)
				hm.put("CHAL_DATE",toDateExpression(this.CHAL_DATE));	
			
			if(JVTYPE!=null)
				hm.put("JVTYPE",JVTYPE);	
			
			if(DRAFT_CAN!=null)
				hm.put("DRAFT_CAN",DRAFT_CAN);	
			
			if(AMFICODE!=null)
				hm.put("AMFICODE",AMFICODE);	
			
			if(JVSUBTYPE!=null)
				hm.put("JVSUBTYPE",JVSUBTYPE);	
			
			if(AUTHORIZER_CODE!=null)
				hm.put("AUTH_CODE",AUTHORIZER_CODE);	
			
			if(PROFIT_COST_CENTRE_CODE!=null)
				hm.put("CENTRE_CODE",PROFIT_COST_CENTRE_CODE);	
			
			if(DIVISION_CODE!=null)
				hm.put("DIV_CODE",DIVISION_CODE);	
			
			if(CATEGORY_CODE!=null)
				hm.put("CAT_CODE",CATEGORY_CODE);	
			
			if(BILL_NOT_AVAILABLE!=null)
				hm.put("BILL_NOT_AVAILABLE",BILL_NOT_AVAILABLE);	
			
			if(PAY_IN_ACC!=null)
				hm.put("PAY_IN_ACC",PAY_IN_ACC);	
			
			if(PAY_MODE!=null)
				hm.put("PAY_MODE",PAY_MODE);	
			
			if(REF_NUMBER!=null)
				hm.put("REF_NUMBER",REF_NUMBER);	
			
			if(SUBCATCODE!=null)
				hm.put("SUBCATCODE",SUBCATCODE);	
			
			if(LINK_VOU!=null)
				hm.put("LINK_VOU",LINK_VOU);	
			
			if(PAN_REMARK!=null)
				hm.put("PAN_REMARK",PAN_REMARK);	
			
			if(ADV_PAY!=null)
				hm.put("ADV_PAY",ADV_PAY);	
			
			if(FILENO!=null)
				hm.put("FILENO",FILENO);	
			
			if(MARK!=null)
				hm.put("MARK",MARK);	
			
			if(TRAINEEID!=null)
				hm.put("TRAINEEID",TRAINEEID);	
			
			// The text "NULL", in any case, produces TO_DATE(NULL,'DD/MM/YYYY HH24:MI:SS'), which
			// lets an update clear this date; any other value goes through toDateExpression.
			if(CLAIM_REC_DATE!=null)
				if(CLAIM_REC_DATE.equalsIgnoreCase("NULL"))
					hm.put("CLAIM_REC_DATE","TO_DATE(NULL,'DD/MM/YYYY HH24:MI:SS')");	
				else
					hm.put("CLAIM_REC_DATE",toDateExpression(this.CLAIM_REC_DATE));	
			
			if(PASS!=null)
				hm.put("PASS",PASS);
			
			if(CLRDATE!=null)
				hm.put("CLRDATE",toDateExpression(this.CLRDATE));
			
			// Only a positive amount is sent, so an update never sets DEBIT to 0 or below.
			if(AMOUNT>0)
				hm.put("DEBIT",AMOUNT);
			
			if(PMS_FOLIO_NO!=null)
				hm.put("PMS_FOLIO_NO",PMS_FOLIO_NO);
			
			return hm; 
		}
		
		/**
		 * Doubles each single quote so the value stays one SQL string literal inside the
		 * expression; e.g. "05/03/2024" becomes TO_DATE('05/03/2024','DD/MM/YYYY HH24:MI:SS').
		 */
		private static String toDateExpression(String dateValue)
		{
			return "TO_DATE('"+dateValue.replace("'", "''")+"','DD/MM/YYYY HH24:MI:SS')";
		}
		
		//Directly calls db procedure
		public String retrieveAuthCode(String pccenter,String prodtype,double amount,
										String companyId,Connection objConn) throws Exception
		{		
			// Passes four inputs to GET_AUTH_CODE, with amount typed FLOAT and the rest VARCHAR,
			// on the caller's connection, and returns its auth_code output. It reads and changes
			// no instance fields, so it does not depend on what validate has done.
			String auth_code ="";
			String[] innames = new String[4];		
			int[] intypes = new int[4];			
			String[]outnames = new String[1];		
			int[] outtypes = new int[1];	
			
			HashMap hpvalues = new HashMap();
			
			// Each input name must match a key put into hpvalues below, and innames[i] pairs with
			// intypes[i].
			innames[0] ="pc_center";		
			intypes[0]  = Types.VARCHAR;	
			innames[1] ="prod_type";		
			intypes[1]  = Types.VARCHAR;
			innames[2] ="amount";		
			intypes[2]  = Types.FLOAT;
			innames[3] ="company_Id";		
			intypes[3]  = Types.VARCHAR;
			
			outnames[0] ="auth_code";	
			outtypes[0]  = Types.VARCHAR;		
			
			hpvalues.put("pc_center",pccenter);
			hpvalues.put("prod_type",prodtype);
			// The double is boxed to a Double for the map, matching the FLOAT type declared for
			// this input.
			hpvalues.put("amount",amount);
			hpvalues.put("company_Id",companyId);
	
			Map map = null;
	
			try
			{
				// suppressClose keeps objConn open after the call, so the caller still owns it.
				DataSource source = new SingleConnectionDataSource(objConn, true);		
				JdbcTemplate jdbcTemplate=new JdbcTemplate(source);				
				
				SQLServicesProc sp=new SQLServicesProc(jdbcTemplate, "GET_AUTH_CODE", innames,intypes , outnames, outtypes);				
				 
				map=sp.execute(hpvalues);
			}
			finally
			{
			}
			
			// A null output yields an empty string rather than the text "null".
			auth_code = map.get("auth_code")==null ? "" :  map.get("auth_code").toString();
			
			return auth_code;
		}
		
		//Directly calls db procedure
		public String retrieveAuthCode(String pccenter,String prodtype,double amount,
										String companyId) throws Exception
		{		
			// Same GET_AUTH_CODE call as the connection-taking overload, but on a connection of
			// its own from DBConnManager, released in finally before the output is read.
			DBConnManager connManager= new DBConnManager();
			
			String auth_code ="";
			
			String[] innames = new String[4];		
			int[] intypes = new int[4];			
			
			String[]outnames = new String[1];		
			int[] outtypes = new int[1];	
			
			HashMap hpvalues = new HashMap();
			
			innames[0] ="pc_center";		
			intypes[0]  = Types.VARCHAR;	
			innames[1] ="prod_type";		
			intypes[1]  = Types.VARCHAR;
			innames[2] ="amount";		
			intypes[2]  = Types.FLOAT;
			innames[3] ="company_Id";		
			intypes[3]  = Types.VARCHAR;
			
			outnames[0] ="auth_code";	
			outtypes[0]  = Types.VARCHAR;		
			
			hpvalues.put("pc_center",pccenter);
			hpvalues.put("prod_type",prodtype);
			hpvalues.put("amount",amount);
			hpvalues.put("company_Id",companyId);
	
			Connection conn=null;
			Map map = null;
	
			try
			{
				conn = connManager.getFinConn("FAS_PORTFOLIOPLUS"); 
				 				
				DataSource source = new SingleConnectionDataSource(conn, true);		
				JdbcTemplate jdbcTemplate=new JdbcTemplate(source);				
				
				SQLServicesProc sp=new SQLServicesProc(jdbcTemplate, "GET_AUTH_CODE", innames,intypes , outnames, outtypes);				
				 
				map=sp.execute(hpvalues);
			}
			finally
			{
				// Released even when the procedure call throws; the map read below needs no open
				// connection.
				connManager.releaseFinConn(conn);				
			}
			
			// Same null handling as the other overload: a missing auth_code gives an empty string.
			auth_code = map.get("auth_code")==null ? "" :  map.get("auth_code").toString();
			
			return auth_code;
		}
}
