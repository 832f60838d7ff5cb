/*
 * A named item with display text and a three-character code. Items sort by name in natural order,
 * so "Loop 2" comes before "Loop 10" and plain numbers compare by value.
 */
package com.valmetro.soundparty.core.library;

import com.valmetro.soundparty.core.NaturalComparator;

public class Code implements CodedNamed {

	private String name;
	private String text;
	private String code;
	
	public Code(String name, String text, String code) {
		this.name = name;
		this.text = text;
		this.code = code;
		// Validation runs after the fields are set so the error message can include the name. A
		// null code, or one that is not exactly three characters, throws IllegalArgumentException.
		validateCode(code);
	}

	private void validateCode(String code) {
		if (code == null) throw new IllegalArgumentException(getClass().getSimpleName() + " \"" + name + "\" - code cannot be null.");
		if (code.length() != 3) throw new IllegalArgumentException(getClass().getSimpleName() + " \"" + name + "\" - invalid code \"" + code + "\" (code must be exactly 3 characters).");
	}

	public int compareByName(Named other) {
		return NaturalComparator.INSTANCE.compareNatural(name, other.getName());
	}
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public String getCode() {
		return code;
	}
	
	@Override
	public int compareTo(Named o) {
		return compareByName(o);
	}
	
	@Override
	public String toString() {
		return name;
	}
}
