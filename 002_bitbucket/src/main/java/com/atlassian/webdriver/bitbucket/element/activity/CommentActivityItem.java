package com.atlassian.webdriver.bitbucket.element.activity;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;
import com.atlassian.webdriver.bitbucket.element.Comment;

import javax.annotation.Nonnull;

/**
 * An item of a pull request's activity that holds a comment.
 */
public abstract class CommentActivityItem extends AbstractElementPageObject
{
    protected final PageElement activityContainer;

    protected CommentActivityItem(@Nonnull PageElement activityContainer)
    {
        super(activityContainer);
        this.activityContainer = activityContainer;
    }

    /**
     * @return the comment of this activity item
     */
    @Nonnull
    public abstract Comment getComment();
}
