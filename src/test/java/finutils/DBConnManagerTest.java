/*
 * Checks both connection managers against the started database. The pooled one hands out valid
 * connections, and its release closes the handle and accepts null. The direct one opens a distinct
 * connection on each call.
 */
package finutils;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fasdb.FasDatabase;

import java.sql.Connection;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DBConnManagerTest {

	@BeforeAll
	static void startDatabase() throws Exception {
		FasDatabase.start();
	}

	@Test
	void poolHandsOutAndTakesBackConnectionsToANamedSource() throws Exception {
		finutils.connpool.DBConnManager pool = new finutils.connpool.DBConnManager();
		Connection conn = pool.getFinConn("FAS_PORTFOLIOPLUS");
		assertTrue(conn.isValid(1));
		pool.releaseFinConn(conn);
		// Closing a pooled connection hands it back to Hikari, and the handle reports itself
		// closed afterwards.
		assertTrue(conn.isClosed());
		pool.releaseFinConn(null);
	}

	@Test
	void directConnectionsAreNewOnEachCall() throws Exception {
		finutils.directconn.DBConnManager direct = new finutils.directconn.DBConnManager();
		try (Connection first = direct.getFinConn("FAS_PORTFOLIOPLUS");
				Connection second = direct.getFinConn("FAS_PORTFOLIOPLUS")) {
			assertTrue(first.isValid(1));
			assertNotSame(first, second);
		}
	}
}
