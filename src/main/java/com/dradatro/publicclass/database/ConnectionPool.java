package com.dradatro.publicclass.database;

import com.dradatro.publicclass.base.CException;
import com.dradatro.publicclass.base.Config;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The JDBC connection pool; callers close the connections they get, which returns them to the
 * pool. URL, user and password come from Config (jdbc.url, jdbc.user, jdbc.password).
 */
public class ConnectionPool {
	private static ConnectionPool instance = null;

	private final HikariDataSource dataSource;

	private ConnectionPool() {
		HikariConfig config = new HikariConfig();
		config.setJdbcUrl(Config.get("jdbc.url"));
		config.setUsername(Config.get("jdbc.user"));
		config.setPassword(Config.get("jdbc.password"));
		dataSource = new HikariDataSource(config);
	}

	public static synchronized ConnectionPool getInstance() {
		if (instance == null) {
			instance = new ConnectionPool();
		}
		return instance;
	}

	public static Connection getConnection() throws CException {
		try {
			return getInstance().dataSource.getConnection();
		} catch (SQLException ex) {
			throw new CException(ex.getMessage());
		}
	}

	public static Connection getConnection_comm() throws CException {
		return getConnection();
	}
}
