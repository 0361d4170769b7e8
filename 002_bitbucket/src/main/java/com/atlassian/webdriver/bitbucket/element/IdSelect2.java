package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.TimedCondition;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.openqa.selenium.By;

/**
 * A select2 field whose options stand for entities: typing into its {@code input} lists the
 * matching options as {@code .select2-result} elements, and clicking one selects it.
 *
 * @param <S> the select itself, returned by the chained methods
 * @param <O> the options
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
     * Types into the search field; a key such as escape closes the options.
     */
    public S type(CharSequence text)
    {
        find(By.tagName("input")).type(text);
        return self();
    }

    /**
     * Waits for an option that matches to be listed.
     *
     * @return the first option that matches, or {@code null} when none is listed in time
     */
    @Nullable
    public O findOption(Predicate<O> predicate)
    {
        hasOption(predicate).byDefaultTimeout();
        return getOptions().stream().filter(predicate).findFirst().orElse(null);
    }

    public TimedCondition hasOption(Predicate<O> predicate)
    {
        return Conditions.forSupplier(timeouts, () -> getOptions().stream().anyMatch(predicate));
    }

    public S selectOption(O option)
    {
        option.container.click();
        return self();
    }

    @SuppressWarnings("unchecked")
    protected S self()
    {
        return (S) this;
    }

    private List<O> getOptions()
    {
        return findAll(By.className("select2-result")).stream()
                .filter(PageElement::isVisible)
                .map(element -> pageBinder.bind(optionClass, element))
                .collect(Collectors.toList());
    }
}
