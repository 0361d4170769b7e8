package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.WebDriverLocatable;
import com.atlassian.pageobjects.elements.WebDriverLocators;
import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.openqa.selenium.By;

/**
 * The form for a new comment on a diff, on a line or on the whole file ({@code .new-comment-form}).
 */
public class DiffCommentForm extends CommentForm<DiffCommentForm>
{
    public DiffCommentForm(By locator, WebDriverLocatable parent, TimeoutType timeoutType)
    {
        super(WebDriverLocators.nested(locator, parent), timeoutType);
    }

    /**
     * Posts the comment and waits until the page shows it.
     *
     * @return the new comment, found by its id
     */
    @Override
    public Comment submit()
    {
        // The new comment is the one whose id was not on the page before the submit. The ids are
        // copied now, as toIdList's view would read them from the page shown after the submit.
        final List<Long> before = new ArrayList<>(toIdList(getPageComments()));
        performSubmit(() -> getCommentButton().click());
        Poller.waitUntilTrue(Conditions.forSupplier(timeouts, () -> findNewCommentId(before).isPresent()));
        long id = findNewCommentId(before).get();
        return pageBinder.bind(Comment.class, By.cssSelector(".comment[data-id=\"" + id + "\"]"));
    }

    private Optional<Long> findNewCommentId(List<Long> before)
    {
        return toIdList(getPageComments()).stream()
                .filter(id -> !before.contains(id))
                .findFirst();
    }

    private List<Comment> getPageComments()
    {
        return elementFinder.findAll(By.className(Comment.COMMENT_CLASS), Comment.class);
    }
}
