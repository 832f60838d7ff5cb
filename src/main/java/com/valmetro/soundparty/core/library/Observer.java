/*
 * Callbacks a repository makes after items are added, renamed or removed.
 */
package com.valmetro.soundparty.core.library;

public interface Observer<V extends Named> {

	void onAdded(V item);

	void onRenamed(V item, String oldName, String newName);

	void onRemoved(V item);
}
