/*
 * Stand-in for the content of a licence (outside this program). The licence stand-ins never make
 * one; the editor's gate makes one only past a verified server licence, which never comes.
 */
package com.xj.miremex.lm;

/** What a licence grants, with its extra data. */
public final class LicenseContent {
	private Object extra;

	public void setExtra(Object extra) {
		this.extra = extra;
	}

	public Object getExtra() {
		return extra;
	}
}
