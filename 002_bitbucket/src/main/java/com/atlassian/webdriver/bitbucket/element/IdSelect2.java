package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.Queries;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.pageobjects.elements.query.TimedQuery;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.openqa.selenium.By;

/**
 * A select2 picker whose options are told apart by their id, {@code data-id}. The container holds
 * the chosen option, {@code .select2-chosen}, the trigger {@code .select2-choice} and the drop-down
 * {@code .select2-drop} with its filter {@code .select2-input} and its options
 * {@code .select2-result}.
 *
 * @param <S> the select itself, returned by the fluent calls
 * @param <O> the page object each option is bound as
 */
public abstract class IdSelect2<S extends IdSelect2<S, O>, O extends AbstractElementPageObject>
        extends AbstractElementPageObject
{
    private final Class<O> optionClass;

    protected IdSelect2(@Nonnull PageElement container, @Nonnull Class<O> optionClass)
    {
        super(container);
        this.optionClass = optionClass;
    }

    /**
     * Opens the drop-down, if it is closed, and waits for it.
     */
    public S openOptions()
    {
        PageElement drop = find(By.className("select2-drop"));
        if (!drop.isVisible())
        {
            find(By.className("select2-choice")).click();
        }
        Poller.waitUntilTrue(drop.timed().isVisible());
        return self();
    }

    public S clearFilter()
    {
        find(By.className("select2-input")).clear();
        return self();
    }

    /**
     * Opens the drop-down and types into its filter; the drop-down then shows only the options that
     * hold the text, and escape closes it.
     */
    public S type(CharSequence text)
    {
        openOptions();
        find(By.className("select2-input")).type(text);
        return self();
    }

    /**
     * @return the first option the filter shows that matches, or {@code null}
     */
    @Nullable
    public O findOption(@Nonnull Predicate<O> matcher)
    {
        return bindAll(By.cssSelector(".select2-result:not([hidden])")).stream()
                .filter(matcher)
                .findFirst()
                .orElse(null);
    }

    /**
     * @return whether the filter shows an option that matches, once it does
     */
    public TimedCondition hasOption(@Nonnull Predicate<O> matcher)
    {
        return Conditions.forSupplier(timeouts, () -> findOption(matcher) != null);
    }

    /**
     * Picks the option and waits for the drop-down to close.
     */
    public S selectOption(@Nonnull O option)
    {
        openOptions();
        option.container.click();
        Poller.waitUntilFalse(find(By.className("select2-drop")).timed().isVisible());
        return self();
    }

    /**
     * @return the options chosen now
     */
    public TimedQuery<List<O>> getSelectedOptions()
    {
        return Queries.forSupplier(timeouts, () -> bindAll(By.className("select2-chosen")));
    }

    @SuppressWarnings("unchecked")
    protected S self()
    {
        return (S) this;
    }

    private List<O> bindAll(By by)
    {
        return findAll(by).stream()
                .map(element -> pageBinder.bind(optionClass, element))
                .collect(Collectors.toList());
    }
}
