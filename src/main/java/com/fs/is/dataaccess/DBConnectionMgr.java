package com.fs.is.dataaccess;

import com.fs.is.configuration.ConfigException;
import com.fs.is.configuration.ConfigurationFactory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * A pool of JDBC connections. A datasource's settings are the url, user and password
 * attributes of section/datasource, DBProperties/&lt;datasource&gt; in the config; a released
 * connection is handed out again for the same config and datasource.
 */
public class DBConnectionMgr
{
	// Free connections by datasource and config, and the key of each connection handed out
	private static Hashtable hFree = new Hashtable();
	private static Hashtable hLent = new Hashtable();
	private String sConfig;

	public DBConnectionMgr(String sConfig)
	{
		this.sConfig = sConfig;
	}

	public Connection getConnection(String datasource) throws ConfigException, NoMoreConnectionException
	{
		String key = datasource + sConfig;
		Connection conn = null;
		synchronized (hFree)
		{
			Vector free = (Vector) hFree.get(key);
			if (free != null && !free.isEmpty()) conn = (Connection) free.remove(free.size() - 1);
		}
		if (conn == null)
		{
			Properties props = ConfigurationFactory.getConfiguration(sConfig)
				.getProperties("section/datasource", "DBProperties/" + datasource);
			String url = props.getProperty("url");
			if (url == null) throw new ConfigException("No url for datasource " + datasource + " in " + sConfig);
			try
			{
				conn = DriverManager.getConnection(url, props.getProperty("user"), props.getProperty("password"));
			}
			catch (SQLException e)
			{
				throw new NoMoreConnectionException(e);
			}
		}
		hLent.put(conn, key);
		return conn;
	}

	public void releaseConnection(Connection conn)
	{
		String key = (String) hLent.remove(conn);
		if (key == null) return;
		synchronized (hFree)
		{
			Vector free = (Vector) hFree.get(key);
			if (free == null)
			{
				free = new Vector();
				hFree.put(key, free);
			}
			free.add(conn);
		}
	}
}
