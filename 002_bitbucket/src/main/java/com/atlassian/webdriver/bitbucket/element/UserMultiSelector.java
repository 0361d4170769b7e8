package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;

import javax.annotation.Nonnull;

import org.openqa.selenium.By;

/**
 * Picks several users: typing into its input {@code .user-multi-select__input} offers the users
 * that match as {@code .user-multi-select__option}s, and each user picked shows as a
 * {@code .user-multi-select__multi-value} with its remove button. Options and chosen users carry
 * the username in {@code data-username}.
 */
public class UserMultiSelector extends AbstractElementPageObject
{
    public UserMultiSelector(@Nonnull PageElement container)
    {
        super(container);
    }

    /**
     * Types the username and picks the user once offered; waits until it shows as chosen.
     */
    public UserMultiSelector addUser(String username)
    {
        find(By.className("user-multi-select__input")).clear().type(username);
        PageElement option = find(By.cssSelector(".user-multi-select__option[data-username='" + username + "']"));
        Poller.waitUntilTrue(option.timed().isVisible());
        option.click();
        Poller.waitUntilTrue(chosenUser(username).timed().isPresent());
        return this;
    }

    /**
     * Removes a chosen user and waits until it no longer shows.
     */
    public UserMultiSelector removeUser(String username)
    {
        chosenUser(username).find(By.className("user-multi-select__multi-value__remove")).click();
        Poller.waitUntilFalse(chosenUser(username).timed().isPresent());
        return this;
    }

    private PageElement chosenUser(String username)
    {
        return find(By.cssSelector(".user-multi-select__multi-value[data-username='" + username + "']"));
    }
}
