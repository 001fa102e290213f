package finutils;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Reads the settings of the named sources from finutils/sources.properties: SOURCE.url,
 * SOURCE.user and SOURCE.password for each source.
 */
public class SourceSettings {
	private static final Properties settings=new Properties();

	static {
		try(InputStream in=SourceSettings.class.getResourceAsStream("sources.properties"))
		{
			settings.load(in);
		}
		catch(IOException e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}

	public static String get(String source, String key) throws SQLException {
		String value=settings.getProperty(source+"."+key);
		if(value==null)
			throw new SQLException("No "+key+" is set for source "+source+".");
		return value;
	}
}
