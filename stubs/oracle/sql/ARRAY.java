/*
 * Stands in for the Oracle driver's oracle.sql.ARRAY, which needs the driver's own connection: a
 * java.sql.Array of the descriptor's element type, made by Connection.createArrayOf, to which every
 * method is handed on.
 */
package oracle.sql;

import java.sql.Array;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * Only the methods of java.sql.Array exist here, whereas the driver's ARRAY has further methods of
 * its own, such as getOracleArray.
 */
public class ARRAY implements Array {
	private final Array array;

	public ARRAY(ArrayDescriptor descriptor, Connection conn, Object[] elements) throws SQLException {
		array = conn.createArrayOf(descriptor.elementType, elements);
	}

	public String getBaseTypeName() throws SQLException {
		return array.getBaseTypeName();
	}

	public int getBaseType() throws SQLException {
		return array.getBaseType();
	}

	public Object getArray() throws SQLException {
		return array.getArray();
	}

	public Object getArray(Map<String, Class<?>> map) throws SQLException {
		return array.getArray(map);
	}

	public Object getArray(long index, int count) throws SQLException {
		return array.getArray(index, count);
	}

	public Object getArray(long index, int count, Map<String, Class<?>> map) throws SQLException {
		return array.getArray(index, count, map);
	}

	public ResultSet getResultSet() throws SQLException {
		return array.getResultSet();
	}

	public ResultSet getResultSet(Map<String, Class<?>> map) throws SQLException {
		return array.getResultSet(map);
	}

	public ResultSet getResultSet(long index, int count) throws SQLException {
		return array.getResultSet(index, count);
	}

	public ResultSet getResultSet(long index, int count, Map<String, Class<?>> map) throws SQLException {
		return array.getResultSet(index, count, map);
	}

	public void free() throws SQLException {
		array.free();
	}
}
