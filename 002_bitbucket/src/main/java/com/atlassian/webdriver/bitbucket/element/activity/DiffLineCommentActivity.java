package com.atlassian.webdriver.bitbucket.element.activity;

import com.atlassian.bitbucket.util.Chainable;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.element.Comment;
import com.atlassian.webdriver.bitbucket.element.DiffFileContent;

import javax.annotation.Nonnull;

import org.openqa.selenium.By;

/**
 * Represents a newer style comment on a line in diff view of a pull request.
 */
@Deprecated
public class DiffLineCommentActivity extends CommentActivityItem {
    @ElementBy(className = "file-content")
    private DiffFileContent fileContent;

    public DiffLineCommentActivity(@Nonnull PageElement activityContainer) {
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
        // Binds a new Comment on each call, so it reflects the page as it is now.
        return pageBinder.bind(Comment.class, getCommentElement());
    }

    /**
     * Gets the diff file content.
     *
     * @return the diff file content
     */
    @Nonnull
    public DiffFileContent getFileContent() {
        // Searches the container on each call and binds a new object. The injected fileContent
        // field is not read here.
        return pageBinder.bind(DiffFileContent.class, activityContainer.find(By.className("file-content")));
    }

    /**
     * Gets the container for the comment in this activity.
     *
     * @return the comment container
     */
    private PageElement getCommentElement() {
        // Only items in the comment list are searched, and only items with the "comment" class
        // count. The first match in document order is used.
        return Chainable.chain(activityContainer.find(By.className("comment-list"))
                .findAll(By.tagName("li")))
                .filter(element -> element.hasClass("comment"))
                .getFirst();
    }
}
