/*
 * Wraps a stored procedure for Spring JDBC: the constructor declares input parameters, then output
 * parameters, from parallel name and type arrays and compiles; execute takes a map of input values
 * by name and returns the result map from StoredProcedure.
 */
package dormetec;

import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.StoredProcedure;

public class SQLServicesProc extends StoredProcedure {

    public SQLServicesProc(JdbcTemplate tpl, String proc, String[] inParamNames,
            int[] inParamTypes, String[] outParamNames, int[] outParamTypes) {
        super(tpl, proc);
        // Each type array needs at least as many entries as its name array, or indexing throws.
        for (int i = 0; i < inParamNames.length; i++) {
            declareParameter(new SqlParameter(inParamNames[i], inParamTypes[i]));
        }
        for (int i = 0; i < outParamNames.length; i++) {
            declareParameter(
                    new SqlOutParameter(outParamNames[i], outParamTypes[i]));
        }
        // Compile only after all declarations, since Spring rejects declaring parameters once
        // compiled.
        compile();
    }

    public SQLServicesProc() {
    }

    public Map execute(final Map hp) {
        return super.execute(hp);
    }
}
