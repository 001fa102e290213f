/*
 * Stands in for the Oracle database behind FAS_PORTFOLIOPLUS, which can't run here: creates it on
 * HSQLDB once per JVM, at the URL that the settings give for that source, from fas_portfolioplus.sql
 * beside this class. Callers start it before their first call.
 */
package fasdb;

import finutils.directconn.DBConnManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class FasDatabase {
	private static boolean started=false;

	public static synchronized void start() throws IOException, SQLException {
		if(started)
			return;
		// HSQLDB runs Java routines only of the classes named here, read when it first loads.
		System.setProperty("hsqldb.method_class_names",LedgerOperations.class.getName()+".*");
		String script;
		try(InputStream in=FasDatabase.class.getResourceAsStream("fas_portfolioplus.sql"))
		{
			script=new String(in.readAllBytes(),StandardCharsets.UTF_8);
		}
		try(Connection conn=new DBConnManager().getFinConn("FAS_PORTFOLIOPLUS"); Statement st=conn.createStatement())
		{
			// HSQLDB compiles every statement of one call before it runs any, so each runs alone.
			for(String sql : script.split(";\\s*\\n\\s*\\n"))
				st.execute(sql.replaceFirst(";\\s*$",""));
		}
		started=true;
	}
}
