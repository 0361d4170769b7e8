package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;

/**
 * Represents an item in the sidebar.
 */
public class AUISideBarItem extends AbstractElementPageObject
{
	public AUISideBarItem (PageElement sideBarItemContainer)
	{
		super(sideBarItemContainer);
	}

	/**
	 * Click the item and then bind the page.
	 */
	public <P> P clickAndBind (final Class<P> pageClass, Object... bindVars)
	{
		// The click comes first, so the binder waits on whatever the click leads to.
		container.click();

		return pageBinder.<P>bind(pageClass, bindVars);
	}
}
