/*
 * Maps a page element to its text through a Guava Function, usable wherever such a function is
 * expected.
 */
package com.atlassian.webdriver.applinks.util;

import com.atlassian.pageobjects.elements.PageElement;
import com.google.common.base.Function;

public class GetTextFunction implements Function<PageElement, String>
{
    @Override
    public String apply(PageElement pageElement)
    {
        return pageElement.getText();
    }
}
