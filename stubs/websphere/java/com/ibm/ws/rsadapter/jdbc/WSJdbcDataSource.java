/*
 * Stand-in for WebSphere's data source class com.ibm.ws.rsadapter.jdbc.WSJdbcDataSource (not the
 * real one): the server looks its data source up under this class. It hands on to MariaDB
 * Connector/J's data source, and its connections take TRANSACTION_NONE as DB2 for i's *NONE: each
 * statement commits by itself (MariaDB's driver rejects NONE). As with DB2 for i's driver, threads
 * may share a connection: calls on it and on its statements and results take turns.
 */
package com.ibm.ws.rsadapter.jdbc;

import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.mariadb.jdbc.MariaDbDataSource;

public class WSJdbcDataSource implements DataSource {
	private final MariaDbDataSource target = new MariaDbDataSource();

	/** The JDBC URL of the database, set by the container's resource definition. */
	public void setUrl(String url) throws SQLException {
		target.setUrl(url);
	}

	public Connection getConnection() throws SQLException {
		return noneIsolation(target.getConnection());
	}

	public Connection getConnection(String user, String password) throws SQLException {
		return noneIsolation(target.getConnection(user, password));
	}

	private static Connection noneIsolation(Connection connection) throws SQLException {
		connection.setAutoCommit(true);
		return (Connection) shared(connection, Connection.class, new Object());
	}

	/** The JDBC object behind a proxy that lets one call at a time through, for all objects of a connection. */
	private static Object shared(Object target, Class<?> type, Object lock) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			synchronized (lock) {
				if (method.getName().equals("setTransactionIsolation") && (Integer) args[0] == Connection.TRANSACTION_NONE) {
					((Connection) target).setAutoCommit(true);
					return null;
				}
				try {
					Object result = method.invoke(target, args);
					Class<?> returned = method.getReturnType();
					return result != null && returned.isInterface() && returned.getName().startsWith("java.sql.")
							? shared(result, returned, lock) : result;
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
		});
	}

	public PrintWriter getLogWriter() throws SQLException {
		return target.getLogWriter();
	}

	public void setLogWriter(PrintWriter out) throws SQLException {
		target.setLogWriter(out);
	}

	public void setLoginTimeout(int seconds) throws SQLException {
		target.setLoginTimeout(seconds);
	}

	public int getLoginTimeout() throws SQLException {
		return target.getLoginTimeout();
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		return target.unwrap(iface);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return target.isWrapperFor(iface);
	}
}
