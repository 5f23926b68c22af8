/*
 * Plain mutable bag of connection settings: host ip, port, database name, user name and password,
 * with no validation. The example fills it from system properties. The test expects LocalAddress
 * to copy it into an Address: ip to url, databaseName to service, username to authentication,
 * password to certification.
 */
package com.dornemex.jdbc;

/**
 * 数据源元信息
 * 
 * 
 */
public class DataSourceMeta {

	private String ip;

	/**
	 * Stays 0 if never set.
	 */
	private int port;

	private String databaseName;

	private String username;

	private String password;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
