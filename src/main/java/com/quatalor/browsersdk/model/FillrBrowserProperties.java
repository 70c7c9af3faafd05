/*
 * Holds the browser name, toolbar name, toolbar drawable and text colour resource ids, and an
 * optional widget source. The three constructors all chain to the two-argument one, so resource
 * defaults stay in place unless a longer constructor replaces them. The toolbar name is truncated
 * only when read; the stored value is never changed.
 */
package com.quatalor.browsersdk.model;

import com.quatalor.browsersdk.FillrAuthenticationStore;
import com.quatalor.browsersdk.R;

public class FillrBrowserProperties {
	/**
	 * Upper bound on the toolbar name length returned by getToolbarName.
	 */
	private static final int MAX_LENGTH = 30;

	/**
	 * Used by the two-argument constructor; the longer constructors and the setter replace it.
	 */
	private int mToolbarDrawable = R.drawable.com_quatalor_icon_toolbar_sdk;
	private int mToolbarTextColor = R.color.com_quatalor_toolbar_autofill_text_color;
	private String mBrowserName;
	private String mToolbarName;
	/**
	 * Stays null unless the five-argument constructor or the setter provides one.
	 */
	private FillrAuthenticationStore.WidgetSource widgetSource = null;

	public FillrBrowserProperties(String browserName, String toolbarName) {
		this.mBrowserName = browserName;
		this.mToolbarName = toolbarName;
	}

	public FillrBrowserProperties(String browserName, String toolbarName, int toolbarDrawable) {
		this(browserName, toolbarName);
		this.mToolbarDrawable = toolbarDrawable;
	}

	/**
	 * The only way to change the text colour, since there is no setter for it.
	 */
	public FillrBrowserProperties(String browserName, String toolbarName, int toolbarDrawable, int toolbarTextColor, FillrAuthenticationStore.WidgetSource widgetSource) {
		this(browserName, toolbarName);
		this.mToolbarDrawable = toolbarDrawable;
		this.mToolbarTextColor = toolbarTextColor;
		this.widgetSource = widgetSource;
	}

	public String getBrowserName() {
		return mBrowserName;
	}

	/**
	 * Example: a 35-character name returns its first 30 characters; null or names of 30 or fewer
	 * characters come back unchanged.
	 */
	public String getToolbarName() {
		String toolbarName = mToolbarName;
		// Truncate toolbar name to MAX_LENGTH characters if necessary
		if(mToolbarName != null && mToolbarName.length() > MAX_LENGTH) {
			toolbarName = mToolbarName.substring(0,MAX_LENGTH);
		}
		return toolbarName;
	}

	public int getToolbarDrawable() {
		return mToolbarDrawable;
	}
	public void setToolbarDrawable(int toolbarDrawable) {
		this.mToolbarDrawable = toolbarDrawable;
	}

	public int getToolbarResourceTextColor() {
		return mToolbarTextColor;
	}

	public FillrAuthenticationStore.WidgetSource getWidgetSource() {
		return this.widgetSource;
	}

	public void setWidgetSource(FillrAuthenticationStore.WidgetSource widgetSource) {
		this.widgetSource = widgetSource;
	}
}
