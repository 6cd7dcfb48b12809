/*
 * Abstract tag element: its tag name, content, attributes (empty by default) and whether it is
 * closed.
 */
package com.belrazo.binder.ui.bbcode;

/** A bbcode element. */
public abstract class BBCodeElement {

	public abstract String getTagName();

	public abstract String getContent();

	public String getAttributes() {
		return "";
	}

	public abstract boolean isClosed();

}
