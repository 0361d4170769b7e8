package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An option of a select that stands for one entity, known by its id.
 */
public abstract class IdOption extends AbstractElementPageObject
{
    protected IdOption(@Nonnull PageElement container)
    {
        super(container);
    }

    /**
     * Returns a {@link Predicate} that is {@code true} for options of the type whose id equals {@code id}.
     */
    @Nonnull
    public static <T extends IdOption> Predicate<T> idMatches(@Nonnull Class<T> type, @Nonnull String id)
    {
        return option -> type.isInstance(option) && Objects.equals(id, option.getId());
    }

    @Nullable
    public abstract String getId();

    @Override
    public String toString()
    {
        MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this);
        extendToString(helper);
        return helper.toString();
    }

    protected void extendToString(MoreObjects.ToStringHelper toStringHelper)
    {
        toStringHelper.add("id", getId());
    }
}
