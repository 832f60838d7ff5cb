/*
 * Builds items from an original or from arguments, and mirrors the selected item.
 */
package com.valmetro.soundparty.core.library;

public interface Factory<V> {

	V create(V original);

	void setEnabled(boolean enabled);

	V createFrom(String... args);

	void update(V item);

}
