/*
 * Stands in for the Oracle driver's oracle.sql.ArrayDescriptor, which casts the connection to the
 * driver's own OracleConnection and asks an Oracle server for the collection type, and so fails on
 * any other database. This one asks the stand-in database of stubs/ (HSQLDB) for the element type of
 * the named array type.
 */
package oracle.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ArrayDescriptor {
	/** The element type's name as Connection.createArrayOf takes it, such as VARCHAR. */
	final String elementType;

	private ArrayDescriptor(String elementType) {
		this.elementType = elementType;
	}

	public static ArrayDescriptor createDescriptor(String typeName, Connection conn) throws SQLException {
		try(PreparedStatement ps=conn.prepareStatement("SELECT DTD_IDENTIFIER FROM INFORMATION_SCHEMA.ELEMENT_TYPES "
				+"WHERE OBJECT_NAME = ? AND OBJECT_TYPE = 'USER-DEFINED TYPE'"))
		{
			ps.setString(1,typeName);
			ResultSet rs=ps.executeQuery();
			if(!rs.next())
				throw new SQLException("No array type "+typeName+" in the database.");
			// For example VARCHAR(4000) gives VARCHAR.
			return new ArrayDescriptor(rs.getString(1).replaceFirst("\\(.*",""));
		}
	}
}
