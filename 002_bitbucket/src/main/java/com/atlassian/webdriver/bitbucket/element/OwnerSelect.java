package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Queries;
import com.atlassian.pageobjects.elements.query.TimedQuery;

import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.openqa.selenium.By;

/**
 * The select2 picker of the owner whose repositories an import lists, {@code #s2id_repo-owners}.
 */
public class OwnerSelect extends IdSelect2<OwnerSelect, OwnerOption>
{
    public OwnerSelect(@Nonnull PageElement container)
    {
        super(container, OwnerOption.class);
    }

    /**
     * @return the options of the drop-down, whether the filter shows them or not
     */
    public TimedQuery<Iterable<OwnerOption>> getOptions()
    {
        return Queries.forSupplier(timeouts, () -> options());
    }

    private Iterable<OwnerOption> options()
    {
        return findAll(By.className("select2-result")).stream()
                .map(element -> pageBinder.bind(OwnerOption.class, element))
                .collect(Collectors.toList());
    }
}
