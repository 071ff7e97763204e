/*
 * Holds one stored setting as a name and a text value, mapped to a table by ORMLite annotations
 * with a generated integer id. Only the value can change after construction.
 */
package com.garvafen.bedtimestory.dao;

import com.j256.ormlite.field.DatabaseField;

/**
 * ORMLite row for one named preference. Values are kept as text.
 */
public class Preferences {

	@DatabaseField(generatedId = true)
	int _id;

	@DatabaseField
	String name;

	@DatabaseField
	String value;

	Preferences() {
		// needed by ormlite
	}

	public Preferences(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
