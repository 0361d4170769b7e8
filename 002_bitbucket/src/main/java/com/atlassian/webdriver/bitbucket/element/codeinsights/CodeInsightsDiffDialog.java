package com.atlassian.webdriver.bitbucket.element.codeinsights;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;

/**
 * The dialog of a pull request's diff that shows all its code insights results,
 * {@code #annotations-info-dialog}.
 */
public class CodeInsightsDiffDialog extends AbstractElementPageObject
{
    public CodeInsightsDiffDialog(PageElement container)
    {
        super(container);
    }
}
