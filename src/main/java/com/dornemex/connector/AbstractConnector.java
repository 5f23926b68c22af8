/*
 * Base connector holding the provider location (url, port, service name) and a string option map.
 * These are filled through setters before initialize, and this class's initialize only checks that
 * url is non-empty. Port and service name are not checked here.
 */
package com.dornemex.connector;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.dornemex.infrastructure.utils.StringUtils;

/**
 * 连接器基类：保存提供者的地址、端口、服务名称和参数
 * 
 * 
 */
public abstract class AbstractConnector implements Connector {

	/**
	 * getClass() returns the runtime subclass, so log entries carry the concrete connector's name.
	 */
	protected final Log logger = LogFactory.getLog(getClass());

	private String url;

	private int port;

	private String serviceName;

	/**
	 * Starts as an empty mutable map, so getParameters().put works without setParameters.
	 * getParameters returns this live map, so caller edits reach the connector.
	 */
	private Map<String, String> parameters = new HashMap<String, String>();

	@Override
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	@Override
	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	@Override
	public Map<String, String> getParameters() {
		return parameters;
	}

	/**
	 * Replaces the reference as given; null is not refused here.
	 */
	public void setParameters(Map<String, String> parameters) {
		this.parameters = parameters;
	}

	@Override
	public void initialize() {
		// Only null or zero length is refused; a blank string such as " " passes.
		if (StringUtils.isEmpty(url)) {
			throw new IllegalArgumentException("未提供连接地址：url");
		}
	}

}
