package com.atlassian.webdriver.applinks.component.v2;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;

/**
 * A dialog that only tells something, such as why a link cannot be created.
 */
public class InformationDialog extends AbstractDialog
{
    @ElementBy(className = "applinks-information-message")
    protected PageElement informationMessage;
}
