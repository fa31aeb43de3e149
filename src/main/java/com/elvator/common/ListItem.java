package com.elvator.common;

/**
 * One row of a list level: cmdStrId identifies the command, cmdStr is shown and spoken, cmdDes is
 * the row's value, and detailedIntro, when set, is spoken after the row.
 */
public class ListItem {
	public int cmdStrId;
	public String cmdStr;
	public String cmdDes;
	public String detailedIntro;

	public ListItem() {
	}

	public ListItem(int cmdStrId, String cmdStr) {
		this(cmdStrId, cmdStr, null);
	}

	public ListItem(int cmdStrId, String cmdStr, String cmdDes) {
		this.cmdStrId = cmdStrId;
		this.cmdStr = cmdStr;
		this.cmdDes = cmdDes;
	}

	protected String getItem() {
		return cmdStr;
	}

	protected String getDescription() {
		return cmdDes == null ? "" : cmdDes;
	}

	protected String getSpeakString() {
		String description = getDescription();
		return description.length() > 0 ? getItem() + "," + description : getItem();
	}
}
