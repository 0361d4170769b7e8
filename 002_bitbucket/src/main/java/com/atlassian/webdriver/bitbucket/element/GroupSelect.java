package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;

import javax.annotation.Nonnull;

/**
 * Picks groups by name, as on a user's groups table.
 */
public class GroupSelect extends IdSelect2<GroupSelect, GroupOption>
{
    public GroupSelect(@Nonnull PageElement container)
    {
        super(container, GroupOption.class);
    }

    /**
     * Selects the listed option whose group name is {@code groupName}.
     */
    public GroupSelect selectOption(String groupName)
    {
        return selectOption(findOption(GroupOption.groupNameMatches(groupName)));
    }
}
