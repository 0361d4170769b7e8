/*
 * Implements Selenium's SessionStorage by running scripts against window.sessionStorage through a
 * JavascriptExecutor. Each call reads or writes the live storage of the current page.
 */
package com.atlassian.webdriver.bitbucket;

import com.google.common.primitives.Ints;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.html5.SessionStorage;

class JavascriptSessionStorage implements SessionStorage
{

	private final JavascriptExecutor js;

	public JavascriptSessionStorage(JavascriptExecutor js)
	{
		this.js = js;
	}

	@Override
	public void clear ()
	{
		js.executeScript("return window.sessionStorage.clear();");
	}

	@Override
	public String getItem (String key)
	{
		return (String) js.executeScript("return window.sessionStorage.getItem(arguments[0]);", key);
	}

	@Override
	public Set<String> keySet ()
	{
		// Object.keys returns an array, which arrives as a List. The LinkedHashSet keeps the keys
		// in that order.
		return new LinkedHashSet(((List) js.executeScript("return Object.keys(sessionStorage);")));
	}

	@Override
	public String removeItem (String key)
	{
		// Reads the value before removing it so that it can be returned; this is null when the key
		// is absent.
		return (String) js.executeScript("var value = window.sessionStorage.getItem(arguments[0]);" +
			" window.sessionStorage.removeItem(arguments[0]); return value;", key);
	}

	@Override
	public void setItem (String key, String value)
	{
		js.executeScript("return window.sessionStorage.setItem(arguments[0], arguments[1]);", key, value);
	}

	@Override
	public int size ()
	{
		Long numberOfItems = (Long) js.executeScript("return window.sessionStorage.length;");
		// Script numbers come back as Long, and saturatedCast clamps values outside the int range.
		return Ints.saturatedCast(numberOfItems);
	}
}
