/*
 * Name/value holder whose toString yields only the value, which is null after the no-argument
 * constructor.
 */
package com.eltatro.diandeows.bean;

public final class NameValuePair {

	private String name;

	private String value;

	public NameValuePair() {

	}

	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public final String toString() {
		return value;
	}
}
