package finutils.directconn;

import finutils.SourceSettings;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens a new connection to a named source on each call; the caller closes it.
 */
public class DBConnManager {

	public Connection getFinConn(String source) throws SQLException {
		return DriverManager.getConnection(SourceSettings.get(source,"url"),
				SourceSettings.get(source,"user"), SourceSettings.get(source,"password"));
	}
}
