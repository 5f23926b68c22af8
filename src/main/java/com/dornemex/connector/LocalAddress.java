/*
 * Builds an Address for a local database from a DataSourceMeta, copying IP, port, database name,
 * username and password and marking it in use.
 */
package com.dornemex.connector;

import com.dornemex.jdbc.DataSourceMeta;

/**
 * 本机数据库
 *
 */
public class LocalAddress extends Address {

	public LocalAddress(DataSourceMeta dataSourceMeta) {
		if(dataSourceMeta == null){
			throw new IllegalArgumentException("DataSourceMeta 必须提供!");
		}
		setUrl(dataSourceMeta.getIp());
		setPort(dataSourceMeta.getPort());
		setService(dataSourceMeta.getDatabaseName());
		setAuthentication(dataSourceMeta.getUsername());
		setCertification(dataSourceMeta.getPassword());
		setUsing(true);
	}

}
