/*
 * Contract for a connector to a remote provider: address, port, service name and parameters, plus
 * initialize, invoke and destroy calls.
 */
package com.dornemex.connector;

import java.util.Map;

public interface Connector {
	/**
	 * 获取提供者的地址
	 */
	String getUrl();
	
	/**
	 * 获取提供者服务端口
	 */
	int getPort();
	/**
	 * 提供者服务名称
	 */
	String getServiceName();
	/**
	 * 获取提供者的参数
	 */
	Map<String, String> getParameters();
	
	/**
	 * 执行调用
	 */
	Object invoke(Object... args) throws Exception;

	void initialize();

	void destroy();
}
