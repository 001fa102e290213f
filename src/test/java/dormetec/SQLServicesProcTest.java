/*
 * Calls the procedure GET_AUTH_CODE through SQLServicesProc. Inputs go in a map keyed by parameter
 * name, in any order, and the OUT parameter comes back under its own name.
 */
package dormetec;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fasdb.FasDatabase;

import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

class SQLServicesProcTest {

	@Test
	void executeCallsTheProcedureByParameterNames() throws Exception {
		FasDatabase.start();
		try (Connection conn = LedgerTest.connect()) {
			// With suppressClose set to true, JdbcTemplate does not close the connection; the try
			// block closes it instead.
			SQLServicesProc proc = new SQLServicesProc(new JdbcTemplate(new SingleConnectionDataSource(conn, true)),
					"GET_AUTH_CODE", new String[] { "pc_center", "prod_type", "amount", "company_Id" },
					new int[] { Types.VARCHAR, Types.VARCHAR, Types.FLOAT, Types.VARCHAR },
					new String[] { "auth_code" }, new int[] { Types.VARCHAR });
			HashMap values = new HashMap();
			values.put("company_Id", "1");
			values.put("amount", 100000.0);
			values.put("prod_type", "BE");
			values.put("pc_center", "PC01");

			assertEquals("AUTH02", proc.execute(values).get("auth_code"));
		}
	}
}
