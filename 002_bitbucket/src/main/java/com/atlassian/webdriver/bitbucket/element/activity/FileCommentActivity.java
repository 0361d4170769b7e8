package com.atlassian.webdriver.bitbucket.element.activity;

import com.atlassian.bitbucket.util.Chainable;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.element.Comment;

import javax.annotation.Nonnull;

import org.openqa.selenium.By;

/**
 * Represents a newer style comment either directly on a file or on a line in diff view of a pull
 * request.
 */
@Deprecated
public class FileCommentActivity extends CommentActivityItem {
    public FileCommentActivity(@Nonnull PageElement activityContainer) {
        super(activityContainer);
    }

    /**
     * Gets the comment in this activity.
     *
     * @return the comment
     */
    @Override
    @Nonnull
    public Comment getComment() {
        // Binds a new Comment each time, so it reflects the page as it is now.
        return pageBinder.bind(Comment.class, findCommentElement());
    }

    /**
     * Finds the html node that contains the comment for this activity.
     *
     * @return the html node that contains the comment.
     */
    private PageElement findCommentElement() {
        // All descendant items of the container are searched, including nested ones. The first
        // item with the "comment" class in document order is used.
        return Chainable.chain(activityContainer.findAll(By.tagName("li")))
                .filter(element -> element.hasClass("comment"))
                .getFirst();
    }
}
