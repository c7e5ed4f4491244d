/*
 * Immutable pair of a resolved property name and its value, as returned by placeholder resolvers.
 */
package com.velrerix.tcruntime.instance.internal.properties;

/**
 * A property name and its value.
 */
public class Property {

	private final String name;

	private final String value;

	public Property(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
