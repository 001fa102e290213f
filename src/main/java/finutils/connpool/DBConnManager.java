package finutils.connpool;

import finutils.SourceSettings;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

/**
 * Hands out connections from one pool per named source, opened on its first use and shared by
 * every instance; releaseFinConn gives a connection back to its pool.
 */
public class DBConnManager {
	private static final Map<String, HikariDataSource> pools=new HashMap<>();

	private static synchronized HikariDataSource getPool(String source) throws SQLException {
		HikariDataSource pool=pools.get(source);
		if(pool==null)
		{
			HikariConfig config=new HikariConfig();
			config.setPoolName(source);
			config.setJdbcUrl(SourceSettings.get(source,"url"));
			config.setUsername(SourceSettings.get(source,"user"));
			config.setPassword(SourceSettings.get(source,"password"));
			pool=new HikariDataSource(config);
			pools.put(source,pool);
		}
		return pool;
	}

	public Connection getFinConn(String source) throws SQLException {
		return getPool(source).getConnection();
	}

	/**
	 * Takes null too, as callers release in finally blocks after a failed getFinConn.
	 */
	public void releaseFinConn(Connection conn) throws SQLException {
		if(conn!=null)
			conn.close();
	}
}
