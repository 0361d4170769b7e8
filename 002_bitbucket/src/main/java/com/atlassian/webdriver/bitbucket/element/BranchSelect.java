/*
 * A select2 control whose options bind as BranchOption, built on the container.
 */
package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;

public class BranchSelect extends IdSelect2<BranchSelect, BranchOption>
{
	public BranchSelect (PageElement container)
	{
		super(container, BranchOption.class);
	}
}
