/*
 * Mutable name/value pair; both fields can be replaced after construction.
 */
package com.dalvivik.nixconnect.dao;

/**
 * One name/value row of the connection details.
 */
public class TunnelStat {
	private String name;
	private String value;

	public TunnelStat(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }

	@Override
	public String toString() {
		// A row ("Status", "Connected") prints as "Status: Connected", and a null value prints as
		// "null".
		return name + ": " + value;
	}
}
