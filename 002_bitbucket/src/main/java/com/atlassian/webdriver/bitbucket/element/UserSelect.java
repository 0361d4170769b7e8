package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;

import javax.annotation.Nonnull;

/**
 * Picks users by username, as on a group's members table.
 */
public class UserSelect extends IdSelect2<UserSelect, UserOption>
{
    public UserSelect(@Nonnull PageElement container)
    {
        super(container, UserOption.class);
    }

    /**
     * Selects the listed option whose username is {@code username}.
     */
    public UserSelect selectOption(String username)
    {
        return selectOption(findOption(UserOption.usernameMatches(username)));
    }
}
