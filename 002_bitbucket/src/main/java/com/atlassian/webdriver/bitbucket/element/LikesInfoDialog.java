/*
 * Reads the list of users in the likes dialog tied to a like button. The constructor only records
 * the dialog id from the button's aria-controls attribute. The lookup by that id runs in init
 * after injection, since elementFinder is not yet set during construction. Every user query
 * re-reads the dialog's user list items.
 */
package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.bitbucket.util.MoreCollectors;
import com.atlassian.pageobjects.binder.Init;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.google.inject.Inject;

import java.util.List;

import org.hamcrest.BaseMatcher;
import org.hamcrest.Description;
import org.openqa.selenium.By;
import org.openqa.selenium.Point;

public class LikesInfoDialog
{
    @Inject
    private PageElementFinder elementFinder;

    private PageElement dialog;
    private String dialogId;

    public LikesInfoDialog(PageElement likeButton)
    {
        dialogId = likeButton.getAttribute("aria-controls");
    }

    @Init
    public void init()
    {
        dialog = elementFinder.find(By.id(dialogId));
    }

    public int getNumberOfUsers()
    {
        return getUsers().size();
    }

    public String getUserName(int index)
    {
        // The index is zero-based into getUserNames; an index past the end throws
        // IndexOutOfBoundsException.
        return getUserNames().get(index);
    }

    public List<String> getUserNames()
    {
        return getUsers().stream()
                .map(PageElement::getText)
                .collect(MoreCollectors.toImmutableList());
    }

    /**
     * @return condition dialog is visible and positioned on the screen
     */
    public TimedCondition isOpen()
    {
        // A dialog positioned at an x or y of zero or less, such as the point (0, 120), counts as
        // off-screen and fails the condition.
        TimedCondition positionOnScreen = Conditions.forMatcher(dialog.timed().getLocation(), new BaseMatcher<Point>()
        {
            @Override
            public boolean matches(Object item)
            {
                if (item instanceof Point)
                {
                    final Point point = (Point) item;
                    return point.getY() > 0 && point.getX() > 0;
                }
                // Any value that is not a Point fails the match.
                return false;
            }

            @Override
            public void describeTo(Description description)
            {
                description.appendText("Point must have both x and y greater than 0");
            }
        });

        return Conditions.and(isVisible(), positionOnScreen);
    }

    public TimedCondition isVisible()
    {
        return dialog.timed().isVisible();
    }

    private List<PageElement> getUsers()
    {
        // Each li in the dialog's user list is one user.
        return dialog.find(By.className("user-list")).findAll(By.tagName("li"));
    }
}
