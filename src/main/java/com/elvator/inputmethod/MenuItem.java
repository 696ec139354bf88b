package com.elvator.inputmethod;

/**
 * One row of a ScrollableListPanel: the text shown and spoken, and the id handed to the item
 * listener (a shortcut action 0-22, or a phrase id).
 */
public class MenuItem {
	private String text;
	private final int functionId;

	public MenuItem(String text, int functionId) {
		this.text = text;
		this.functionId = functionId;
	}

	public String getText() {
		return text;
	}

	public void setLabel(String text) {
		this.text = text;
	}

	public int getFunctionId() {
		return functionId;
	}
}
