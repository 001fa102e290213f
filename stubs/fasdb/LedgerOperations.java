/*
 * Stands in for the package LEDGER_OPERATIONS of the Oracle database behind FAS_PORTFOLIOPLUS: its
 * procedures, which HSQLDB runs as Java routines (fas_portfolioplus.sql declares them). HSQLDB runs
 * them in the schema LEDGER_OPERATIONS, so they name the PUBLIC tables in full.
 */
package fasdb;

import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LedgerOperations {
	// DD/MM/YYYY HH24:MI:SS as Oracle reads it: the time, or its end, may be left out.
	private static final DateTimeFormatter DATE_FORMAT=new DateTimeFormatterBuilder().appendPattern("d/M/uuuu[ H[:m[:s]]]")
			.parseDefaulting(ChronoField.HOUR_OF_DAY,0).parseDefaulting(ChronoField.MINUTE_OF_HOUR,0)
			.parseDefaulting(ChronoField.SECOND_OF_MINUTE,0).toFormatter().withResolverStyle(ResolverStyle.STRICT);
	private static final Pattern TO_DATE=Pattern.compile("TO_DATE\\((NULL|'((?:[^']|'')*)'),'DD/MM/YYYY HH24:MI:SS'\\)");
	private static final Set<String> OPERATORS=Set.of("=","<>","!=","<",">","<=",">=","LIKE","NOT LIKE","IS NULL","IS NOT NULL");

	/**
	 * Writes the entry to LEDGER and LEDGER_DETAIL, and to BANKREC for a bank payment or receipt.
	 * The tables' columns follow the parameters; '' is written as NULL.
	 */
	public static void insert(Connection conn, Integer[] insertCnt, String firmCode, String vou, String trDate,
			String acCode, String partyCode, Double amount, String chNo, String draft, String desc1, String grpCode,
			String gacCode, String brCode, String mfType, String fromDate, String toDate, String trnType,
			String prodType, String brnCode, String subAcc, String city, String billNo, String cCode, String sbCode,
			Double tds, String schCode, String tdsType, String chalNo, String chalDate, String jvType, String draftCan,
			String amfiCode, String jvSubType, String authCode, String centreCode, String divCode, String catCode,
			String billNotAvailable, String payInAcc, String payMode, String refNumber, String subCatCode,
			String linkVou, String panRemark, String advPay, String fileNo, String mark, String traineeId,
			String claimRecDate, String clientCode, String userName, String actionBy, String pass, String clrDate,
			String tdsAcCode, String pmsFolioNo) throws SQLException {
		Object[] values={firmCode,vou,trDate,acCode,partyCode,amount,chNo,draft,desc1,grpCode,gacCode,brCode,
				mfType,fromDate,toDate,trnType,prodType,brnCode,subAcc,city,billNo,cCode,sbCode,tds,schCode,tdsType,
				chalNo,chalDate,jvType,draftCan,amfiCode,jvSubType,authCode,centreCode,divCode,catCode,
				billNotAvailable,payInAcc,payMode,refNumber,subCatCode,linkVou,panRemark,advPay,fileNo,mark,
				traineeId,claimRecDate,clientCode,userName,actionBy,pass,clrDate,tdsAcCode,pmsFolioNo};
		insertCnt[0]=insertRow(conn,"LEDGER",values);
		insertRow(conn,"LEDGER_DETAIL",values);
		if("BP".equalsIgnoreCase(trnType) || "BR".equalsIgnoreCase(trnType))
			insertRow(conn,"BANKREC",values);
	}

	public static void deleteFromLedger(Connection conn, Integer[] deleteCnt, Array condnField, Array condnOp,
			Array condnValue, String userName, String actionBy) throws SQLException {
		deleteCnt[0]=delete(conn,"LEDGER",condnField,condnOp,condnValue);
	}

	public static void deleteFromBankRec(Connection conn, Integer[] deleteCnt, Array condnField, Array condnOp,
			Array condnValue, String userName, String actionBy) throws SQLException {
		deleteCnt[0]=delete(conn,"BANKREC",condnField,condnOp,condnValue);
	}

	public static void updateLedger(Connection conn, Integer[] updateCnt, Array updField, Array updValue,
			Array condnField, Array condnOp, Array condnValue, String userName, String actionBy) throws SQLException {
		updateCnt[0]=update(conn,"LEDGER",updField,updValue,condnField,condnOp,condnValue,userName,actionBy);
	}

	public static void updateLedgerDetail(Connection conn, Integer[] updateCnt, Array updField, Array updValue,
			Array condnField, Array condnOp, Array condnValue, String userName, String actionBy) throws SQLException {
		updateCnt[0]=update(conn,"LEDGER_DETAIL",updField,updValue,condnField,condnOp,condnValue,userName,actionBy);
	}

	public static void updateBankRec(Connection conn, Integer[] updateCnt, Array updField, Array updValue,
			Array condnField, Array condnOp, Array condnValue, String userName, String actionBy) throws SQLException {
		updateCnt[0]=update(conn,"BANKREC",updField,updValue,condnField,condnOp,condnValue,userName,actionBy);
	}

	private static int insertRow(Connection conn, String table, Object[] values) throws SQLException {
		Map<String, Integer> columns=columnTypes(conn,table);
		List<Object[]> params=new ArrayList<>();
		int i=0;
		for(int type : columns.values())
			params.add(new Object[] {values[i++],type});
		return execute(conn,"INSERT INTO PUBLIC."+table+" VALUES (?"+", ?".repeat(values.length-1)+")",params);
	}

	private static int delete(Connection conn, String table, Array condnField, Array condnOp, Array condnValue)
			throws SQLException {
		List<Object[]> params=new ArrayList<>();
		String where=where(columnTypes(conn,table),condnField,condnOp,condnValue,params);
		return execute(conn,"DELETE FROM PUBLIC."+table+where,params);
	}

	private static int update(Connection conn, String table, Array updField, Array updValue, Array condnField,
			Array condnOp, Array condnValue, String userName, String actionBy) throws SQLException {
		Map<String, Integer> columns=columnTypes(conn,table);
		List<Object[]> params=new ArrayList<>();
		StringBuilder sql=new StringBuilder("UPDATE PUBLIC."+table+" SET ");
		Object[] fields=(Object[])updField.getArray();
		Object[] values=(Object[])updValue.getArray();
		for(int i=0;i<fields.length;i++)
		{
			sql.append(column(columns,fields[i])).append(" = ?, ");
			params.add(new Object[] {values[i],columns.get(fields[i])});
		}
		sql.append("USERNAME = ?, ACTION_BY = ?");
		params.add(new Object[] {userName,Types.VARCHAR});
		params.add(new Object[] {actionBy,Types.VARCHAR});
		sql.append(where(columns,condnField,condnOp,condnValue,params));
		return execute(conn,sql.toString(),params);
	}

	/**
	 * The WHERE clause that holds where every condition does; a NULL operator takes no value.
	 */
	private static String where(Map<String, Integer> columns, Array condnField, Array condnOp, Array condnValue,
			List<Object[]> params) throws SQLException {
		Object[] fields=(Object[])condnField.getArray();
		Object[] ops=(Object[])condnOp.getArray();
		Object[] values=(Object[])condnValue.getArray();
		StringBuilder sql=new StringBuilder();
		for(int i=0;i<fields.length;i++)
		{
			String op=String.valueOf(ops[i]).trim().toUpperCase().replaceAll("\\s+"," ");
			if(!OPERATORS.contains(op))
				throw new SQLException("Invalid relational operator: "+ops[i]);
			sql.append(i==0 ? " WHERE " : " AND ").append(column(columns,fields[i])).append(' ').append(op);
			if(!op.contains("NULL"))
			{
				sql.append(" ?");
				params.add(new Object[] {values[i],columns.get(fields[i])});
			}
		}
		return sql.toString();
	}

	private static String column(Map<String, Integer> columns, Object field) throws SQLException {
		if(!columns.containsKey(field))
			throw new SQLException("Invalid identifier: "+field);
		return (String)field;
	}

	private static Map<String, Integer> columnTypes(Connection conn, String table) throws SQLException {
		Map<String, Integer> columns=new LinkedHashMap<>();
		try(PreparedStatement ps=conn.prepareStatement("SELECT * FROM PUBLIC."+table+" WHERE 1 = 0"))
		{
			ResultSetMetaData md=ps.executeQuery().getMetaData();
			for(int i=1;i<=md.getColumnCount();i++)
				columns.put(md.getColumnName(i),md.getColumnType(i));
		}
		return columns;
	}

	/**
	 * Runs the statement with each parameter, a value and its column's type, bound as that column
	 * takes it.
	 */
	private static int execute(Connection conn, String sql, List<Object[]> params) throws SQLException {
		try(PreparedStatement ps=conn.prepareStatement(sql))
		{
			for(int i=0;i<params.size();i++)
			{
				Object value=toValue(params.get(i)[0],(Integer)params.get(i)[1]);
				if(value==null)
					ps.setNull(i+1,(Integer)params.get(i)[1]);
				else
					ps.setObject(i+1,value);
			}
			return ps.executeUpdate();
		}
	}

	/**
	 * '' is NULL; TO_DATE('text','DD/MM/YYYY HH24:MI:SS') and, for a date column, a plain date text
	 * are that date, and TO_DATE(NULL,...) is NULL.
	 */
	private static Object toValue(Object value, int type) throws SQLException {
		if(value==null || "".equals(value))
			return null;
		String text=value.toString();
		Matcher toDate=TO_DATE.matcher(text);
		if(toDate.matches())
		{
			if(toDate.group(2)==null)
				return null;
			text=toDate.group(2).replace("''","'");
		}
		else if(type!=Types.TIMESTAMP)
			return value;
		try
		{
			return Timestamp.valueOf(LocalDateTime.parse(text,DATE_FORMAT));
		}
		catch(DateTimeParseException e)
		{
			throw new SQLException("Invalid date for DD/MM/YYYY HH24:MI:SS: "+text);
		}
	}
}
