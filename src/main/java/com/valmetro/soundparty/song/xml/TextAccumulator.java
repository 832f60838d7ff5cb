package com.valmetro.soundparty.song.xml;

import com.valmetro.soundparty.core.library.Code;

/**
 * Collects element text across several append calls, joining pieces with newlines, plus a name and
 * a code.
 */
public abstract class TextAccumulator<V extends Code> {
	private final StringBuilder buffer = new StringBuilder();
	private String name = null, code = null;

	protected String getText() {
		return buffer.toString();
	}

	protected void setName(String string) {
		name = string;
	}

	protected String getName() {
		return name;
	}

	protected void setCode(String string) {
		code = string;
	}

	public String getCode() {
		return code;
	}

	public abstract V build();

	public void append(String string) {
		(buffer.length() == 0 ? buffer : buffer.append("\n")).append(string);
	}

	/**
	 * The code is kept across clear and must be reset with setCode.
	 */
	public void clear() {
		name = null;
		buffer.setLength(0);
	}
}
