package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;
import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.openqa.selenium.By;

/**
 * Represents an option for a group, identified by its group name.
 */
public class GroupOption extends IdOption
{
    /**
     * A {@link Function} that extracts group names from {@code GroupOption}s.
     */
    @SuppressWarnings("StaticInitializerReferencesSubClass")
    public static final Function<GroupOption, String> TO_GROUP_NAME = new Function<GroupOption, String>()
    {
        @Override
        public String apply(@Nullable GroupOption option)
        {
            // The option must be non-null despite the annotation, because getGroupName is called
            // on it directly.
            return option.getGroupName();
        }
    };

    public GroupOption(PageElement container)
    {
        super(container);
    }

    /**
     * Returns a {@link Predicate} that returns {@code true} if a {@code GroupOption}'s
     * group name is {@code equal} to the supplied {@code groupName}.
     */
    @Nonnull
    public static Predicate<GroupOption> groupNameMatches(@Nonnull String groupName)
    {
        // getId is overridden below to return the group name, so id matching here means matching
        // on group name.
        return GroupOption.idMatches(GroupOption.class, groupName);
    }

    @Nullable
    public String getGroupName()
    {
        // Read from the data-groupname attribute of the group avatar inside the option. It is null
        // when the attribute is absent.
        return getGroupContainer().getAttribute("data-groupname");
    }

    @Nullable
    @Override
    public String getId()
    {
        return getGroupName();
    }

    @Nonnull
    protected PageElement getGroupContainer()
    {
        return container.find(By.className("group-avatar"));
    }

    @Override
    protected void extendToString(MoreObjects.ToStringHelper toStringHelper)
    {
        toStringHelper.add("groupName", getGroupName());
    }
}
