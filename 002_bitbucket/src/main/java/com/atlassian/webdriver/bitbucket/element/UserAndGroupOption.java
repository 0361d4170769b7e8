/*
 * Option in a select list that may stand for a user, a group or an access key. Each is-check binds
 * the matching specific option type over the same container and tests whether that type's marker
 * element is present. The per-kind getters return null when the option is of another kind. getId
 * dispatches on the kind, checking group first, then user, then access key.
 */
package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.elements.PageElement;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;

import jakarta.annotation.Nonnull;
import jakarta.annotation.Nullable;
import jakarta.inject.Inject;

/**
 * A configuration option for selecting either a user, a group or an access key.
 */
public class UserAndGroupOption extends IdOption {

    /**
     * Used to rebind this option's container as the more specific option types.
     */
    @Inject
    protected PageBinder pageBinder;

    public UserAndGroupOption(PageElement container) {
        super(container);
    }

    /**
     * Creates a predicate that filters the getAll results based on the target Id.
     *
     * @param id the ID of the {@link UserAndGroupOption} to filter on
     * @return a predicate which filters based on that ID
     */
    @Nonnull
    public static Predicate<UserAndGroupOption> idMatches(@Nonnull final String id) {
        // Delegates to IdOption.idMatches with this class, so filtering compares against getId.
        return IdOption.idMatches(UserAndGroupOption.class, id);
    }

    @Nullable
    public String getDisplayName() {
        if (!isUserOption()) {
            return null;
        } else {
            return getUserOption().getDisplayName();
        }
    }

    @Nullable
    public String getAccessKeyLabel() {
        if (!isAccessKeyOption()) {
            return null;
        } else {
            // The access key label comes from the access key option's getId, not from its
            // getLabel.
            return getAccessKeyOption().getId();
        }
    }

    @Nullable
    public String getGroupName() {
        if (!isGroupOption()) {
            return null;
        } else {
            return getGroupOption().getGroupName();
        }
    }

    @Nullable
    @Override
    public String getId() {
        // Order matters: if a container matches more than one kind, group wins, then user. An
        // AssertionError is thrown when no kind matches.
        if (isGroupOption()) {
            return getGroupName();
        } else if (isUserOption()) {
            return getUsername();
        } else if (isAccessKeyOption()) {
            return getAccessKeyLabel();
        } else {
            // should never happen
            throw new AssertionError("Unrecognized option: " + this);
        }
    }

    @Nullable
    public String getUsername() {
        if (!isUserOption()) {
            return null;
        } else {
            return getUserOption().getUsername();
        }
    }

    /**
     * Each is-check binds a new option object on every call.
     */
    public boolean isAccessKeyOption() {
        return getAccessKeyOption().getLabel().isPresent();
    }

    public boolean isGroupOption() {
        return getGroupOption().getGroupContainer().isPresent();
    }

    public boolean isUserOption() {
        return getUserOption().getUsernameContainer().isPresent();
    }

    @Nonnull
    protected AccessKeyOption getAccessKeyOption() {
        return pageBinder.bind(AccessKeyOption.class, container);
    }

    @Nonnull
    protected GroupOption getGroupOption() {
        return pageBinder.bind(GroupOption.class, container);
    }

    @Nonnull
    protected UserOption getUserOption() {
        return pageBinder.bind(UserOption.class, container);
    }

    @Override
    protected void extendToString(MoreObjects.ToStringHelper toStringHelper) {
        // Adds the resolved id to the toString output, so toString calls getId.
        toStringHelper.add("id", getId());
    }
}
