package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.WebDriverLocatable;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.google.common.base.Supplier;

import java.util.List;

import org.openqa.selenium.By;

/**
 * File content shown in a diff, adding file-level comments and the diff toolbar.
 */
public class DiffFileContent extends FileContent {

    public DiffFileContent(PageElement container) {
        super(container);
    }

    public DiffFileContent(By locator, TimeoutType timeoutType) {
        super(locator, timeoutType);
    }

    public DiffFileContent(By locator, WebDriverLocatable parent, TimeoutType timeoutType) {
        super(locator, parent, timeoutType);
    }

    public DiffToolbar getToolbar() {
        return waitForSourceContainer(new Supplier<DiffToolbar>() {
            @Override
            public DiffToolbar get() {
                // Searched across the whole page rather than within this file's container.
                return pageBinder.bind(DiffToolbar.class, By.className("file-toolbar"));
            }
        });
    }

    public DiffCommentForm getNewFileCommentForm() {
        // need to wait for the form to be loaded, so TimeoutType.COMPONENT_LOAD
        return find(By.cssSelector(".file-comments .new-comment-form"), DiffCommentForm.class, TimeoutType.COMPONENT_LOAD);
    }

    public DiffCommentForm openNewFileCommentForm() {
        // make sure we can see something
        Poller.waitUntilTrue(find(By.className("fully-loaded")).timed().isPresent());

        // click the + button
        find(By.className("add-file-comment-trigger")).click();

        // wait for and return the form
        return getNewFileCommentForm();
    }

    public List<Comment> getFileComments() {
        return findAll(By.cssSelector(".file-comments .comment"), Comment.class);
    }

    /**
     * @return the comments on the file and on its lines, replies included
     */
    public List<Comment> getComments() {
        return findAll(By.className(Comment.COMMENT_CLASS), Comment.class);
    }

    // Only waits for the page to load before getting the value.
    @Override
    protected <T> T waitForSourceContainer(Supplier<T> supplier) {
        waitUntilPageLoaded();
        return supplier.get();
    }

    public static class Line extends FileContent.Line {
        public Line(By locator, TimeoutType timeoutType) {
            super(locator, timeoutType);
        }

        public Line(WebDriverLocatable locatable, TimeoutType timeoutType) {
            super(locatable, timeoutType);
        }

        /**
         * @return whether the line has the focus
         */
        public boolean hasFocus() {
            return hasClass("last-focus");
        }

        public TimedCondition hasFocusCondition() {
            return timed().hasClass("last-focus");
        }

        public boolean commentsHaveFocus() {
            return hasClass("last-comment-focus");
        }

        public TimedCondition commentsHaveFocusCondition() {
            return timed().hasClass("last-comment-focus");
        }

        @Override
        public boolean isAdd() {
            return hasClass("added");
        }

        @Override
        public boolean isDelete() {
            return hasClass("removed");
        }

        /**
         * @return the line number for this line
         */
        public int getLine() {
            // Throws NumberFormatException if the data-line-number attribute is missing or not a
            // number.
            return Integer.parseInt(find(By.className("line-number-marker")).getAttribute("data-line-number"));
        }

        public String getLineType() {
            return find(By.className("line-number-marker")).getAttribute("data-line-type");
        }

        /**
         * @param id of the comment
         * @return the page object representation of the comment
         */
        public Comment getComment(long id) {
            // The locator is bound from the page, so it matches a comment with this id anywhere,
            // not only on this line.
            return pageBinder.bind(Comment.class, By.cssSelector(".comment[data-id=\"" + id + "\"]"));
        }

        /**
         * @return list of comments associated with this line
         */
        public List<Comment> getComments() {
            return findAll(By.className("comment"), Comment.class);
        }

        public PageElement getAddComment() {
            final PageElement addComment = find(By.className("add-comment-trigger"));
            // Waits for the trigger to be visible so the following click does not act on a hidden
            // element.
            Poller.waitUntilTrue(addComment.timed().isVisible());
            return addComment;
        }

        /**
         * @return the new comment form associated with this line
         */
        public DiffCommentForm getNewCommentForm() {
            return find(By.className("new-comment-form"), DiffCommentForm.class, TimeoutType.COMPONENT_LOAD);
        }

        /**
         * will fail if the form is not visible
         * @return a form for entering a new comment on this line
         */
        public DiffCommentForm openNewCommentForm() {
            getAddComment().click();

            // waiting here will get the form from the current line
            return getNewCommentForm();
        }

        @Override
        public String getSourceText() {
            // an empty line may be rendered as a single space, which is treated as no text
            final String text = find(By.tagName("pre")).getText();
            return " ".equals(text) ? "" : text;
        }

        public void scrollIntoView() {
            javascript().execute("var $this = jQuery(arguments[0]);" +
                            "var cm = $this.closest('.CodeMirror')[0].CodeMirror;" +
                            "var where = { ch: 0, line: $this.prevAll().length };" +
                            "var margin = 200;" +
                            "cm.scrollIntoView(where, margin);"
            );
        }
    }

    public static class DiffToolbar extends LegacyElementPageObject {
        public DiffToolbar(PageElement container) {
            super(container);
        }

        public DiffToolbar(By locator) {
            super(locator);
        }

        public String getBreadCrumbs() {
            return find(By.className("breadcrumbs")).getText();
        }

        public String getChangeType() {
            return find(By.className("change-type-lozenge")).getText();
        }

        public String getSourceLinkUrl() {
            return find(By.className("source-view-link")).getAttribute("href");
        }
    }
}
