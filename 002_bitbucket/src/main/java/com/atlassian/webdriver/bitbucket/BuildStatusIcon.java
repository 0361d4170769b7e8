package com.atlassian.webdriver.bitbucket;

import com.atlassian.bitbucket.test.BuildStatusTestHelper;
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

    /**
     * The icon names its state by a class: {@code failed-build-icon} gives FAILED.
     *
     * @return the state the icon shows, or null when it has no such class
     */
    public BuildStatusTestHelper.State getState()
    {
        for (BuildStatusTestHelper.State state : BuildStatusTestHelper.State.values())
        {
            if (container.hasClass(state.name().toLowerCase() + "-build-icon"))
            {
                return state;
            }
        }
        return null;
    }
}
