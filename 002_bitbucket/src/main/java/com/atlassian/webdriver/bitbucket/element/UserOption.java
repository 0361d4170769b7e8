package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;
import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.openqa.selenium.By;

/**
 * Represents a user option that users can select in an {@link OptionSelect}.
 */
public class UserOption extends IdOption {
    /**
     * Guava functions for mapping options to names, for example in Iterables.transform.
     */
    public static final Function<UserOption, String> TO_DISPLAY_NAME = UserOption::getDisplayName;
    public static final Function<UserOption, String> TO_USERNAME = UserOption::getUsername;

    public UserOption(PageElement container) {
        super(container);
    }

    /**
     * Creates a predicate checking if the user's username is equal to the provided username.
     *
     * @param username the username to compare
     * @return a predicate matching options whose username is equal to the provided username
     */
    @Nonnull
    public static Predicate<UserOption> usernameMatches(@Nonnull String username) {
        // getId returns the username, so matching on id matches on username.
        return idMatches(UserOption.class, username);
    }

    /**
     * Gets the {@literal src} value of the image used for the user's avatar.
     *
     * @return the {@literal src} value of the image used for the user's avatar
     */
    @Nullable
    public String getAvatarUrl() {
        return container.find(By.cssSelector(".aui-avatar-inner img")).getAttribute("src");
    }

    @Nullable
    public String getDisplayName() {
        // The display name is read from the title attribute, not from the rendered text.
        return container.find(By.className("avatar-with-name")).getAttribute("title");
    }

    /**
     * Gets the user's {@linkplain #getUsername() username}.
     *
     * @return the user's username
     * @see #getUsername()
     */
    @Nullable
    @Override
    public String getId() {
        return getUsername();
    }

    /**
     * Gets the user option's username.
     *
     * @return the user option's username
     */
    @Nullable
    public String getUsername() {
        // Read from the data-username attribute, not from the displayed text.
        return getUsernameContainer().getAttribute("data-username");
    }

    @Nonnull
    protected PageElement getUsernameContainer() {
        return container.find(By.className("user-avatar"));
    }

    @Override
    protected void extendToString(MoreObjects.ToStringHelper toStringHelper) {
        // Both values are read from the page each time toString runs.
        toStringHelper.add("username", getUsername())
                .add("displayName", getDisplayName());
    }
}
