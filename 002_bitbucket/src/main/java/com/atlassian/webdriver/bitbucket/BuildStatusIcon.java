package com.atlassian.webdriver.bitbucket;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;

import javax.annotation.Nonnull;

/**
 * The build status icon shown beside a commit, a branch or a pull request.
 */
public class BuildStatusIcon extends AbstractElementPageObject
{
    public BuildStatusIcon(@Nonnull PageElement container)
    {
        super(container);
    }
}
