package com.dornemex.connector.db;

import java.util.HashMap;
import java.util.Map;

import com.dornemex.connector.support.DatabaseConnector;

/**
 * Sets a connector up the way a caller does: address, then user and password as parameters.
 */
final class ConnectorSetup {

	private ConnectorSetup() {
	}

	/**
	 * The host goes into url and the database into serviceName. A null database means no default
	 * database. The parameters are a fresh mutable map, so tests can add or remove entries
	 * afterwards.
	 */
	static <T extends DatabaseConnector> T address(T connector, String host, int port, String database, String user, String password) {
		connector.setUrl(host);
		connector.setPort(port);
		connector.setServiceName(database);
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put(DatabaseConnector.OPTION_USER, user);
		parameters.put(DatabaseConnector.OPTION_PASSWORD, password);
		connector.setParameters(parameters);
		return connector;
	}

}
