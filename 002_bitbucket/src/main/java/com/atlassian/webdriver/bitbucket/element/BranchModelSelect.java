/*
 * A select2 control whose options bind as BranchModelOption, built on the given container.
 */
package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;

public class BranchModelSelect extends IdSelect2<BranchModelSelect, BranchModelOption>
{
	public BranchModelSelect (PageElement container)
	{
		super(container, BranchModelOption.class);
	}
}
