/*
 * Plain mutable holder for one provider endpoint: host, port, service name, user name
 * (authentication), password (certification) and an in-use flag. Nothing is validated. The tests
 * fill one through LocalAddress and expect the flag to be true.
 */
package com.dornemex.connector;

/**
 * 提供者地址：主机、端口、服务名称及认证信息
 * 
 * 
 */
public class Address {

	/**
	 * Holds the bare host; callers pass it to connector.setUrl, and the pool URL is built around
	 * it.
	 */
	private String url;

	private int port;

	private String service;

	/**
	 * 认证（用户名）
	 */
	private String authentication;

	/**
	 * 凭证（密码）
	 */
	private String certification;

	/**
	 * 是否在使用中
	 */
	private boolean using;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getAuthentication() {
		return authentication;
	}

	public void setAuthentication(String authentication) {
		this.authentication = authentication;
	}

	public String getCertification() {
		return certification;
	}

	public void setCertification(String certification) {
		this.certification = certification;
	}

	public boolean isUsing() {
		return using;
	}

	/**
	 * Defaults to false until set.
	 */
	public void setUsing(boolean using) {
		this.using = using;
	}

}
