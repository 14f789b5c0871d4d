/*
 * Plain holder for an ad's package name, URL and HTML string; the setters store values as given
 * with no checks, so any field may be null.
 */
package com.eltatro.diandeows.bean;

public final class AdBean {

	private String packageName;
	private String url;
	private String html;

	public final String getPackageName() {
		return packageName;
	}

	public final void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public final String getUrl() {
		return url;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final String getHtml() {
		return html;
	}

	public final void setHtml(String html) {
		this.html = html;
	}
}
