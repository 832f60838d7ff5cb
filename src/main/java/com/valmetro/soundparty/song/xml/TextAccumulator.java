package com.valmetro.soundparty.song.xml;

import com.valmetro.soundparty.core.library.Code;

/**
 * Collects element text across several append calls, joining pieces with newlines, plus a name and
 * an extra value.
 */
public abstract class TextAccumulator<V extends Code> {
	private final StringBuilder buffer = new StringBuilder();
	private String name = null, extra = null;

	protected String getText() {
		return buffer.toString();
	}

	protected void setName(String string) {
		name = string;
	}

	protected String getName() {
		return name;
	}

	protected void setExtra(String string) {
		extra = string;
	}

	public String getExtra() {
		return extra;
	}

	public abstract V build();

	public void append(String string) {
		(buffer.length() == 0 ? buffer : buffer.append("\n")).append(string);
	}

	/**
	 * The extra value is kept across clear and must be reset with setExtra.
	 */
	public void clear() {
		name = null;
		buffer.setLength(0);
	}
}
