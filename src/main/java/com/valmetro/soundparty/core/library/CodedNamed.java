/*
 * A marker type: a Named item that adds no members of its own.
 */
package com.valmetro.soundparty.core.library;

public interface CodedNamed extends Named {

}
