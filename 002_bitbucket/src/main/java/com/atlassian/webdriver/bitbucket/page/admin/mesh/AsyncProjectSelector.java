/*
 * Wraps a project filter drop-down. It lists option texts as a timed query and picks an option by
 * exact text. Selecting opens the drop-down first, then polls until the wanted option is present
 * before clicking it, because options may not be rendered at once.
 */
package com.atlassian.webdriver.bitbucket.page.admin.mesh;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.Queries;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.pageobjects.elements.testing.PageElementMatchers;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;

import jakarta.annotation.Nonnull;

import java.util.List;
import java.util.stream.Collectors;

import org.hamcrest.CoreMatchers;
import org.openqa.selenium.By;

public class AsyncProjectSelector extends AbstractElementPageObject
{
    public AsyncProjectSelector(@Nonnull final PageElement container)
    {
        super(container);
    }

    public TimedQuery<List<String>> getProjects()
    {
        // Each evaluation of the returned query re-reads the option elements and maps them to
        // their visible text, so callers can poll it until the list settles.
        return Queries.forSupplier(
                timeouts,
                () -> getDropdownList().byDefaultTimeout().stream()
                        .map(PageElement::getText)
                        .collect(Collectors.toList()));
    }

    public AsyncProjectSelector selectProject(final String project)
    {
        // Opens the drop-down so its options are rendered before they are searched.
        dropdownSelector().click();
        (
                Poller.waitUntil(getDropdownList(), CoreMatchers.hasItem(PageElementMatchers.withText(project))).stream()
                        .filter(p -> project.equals(p.getText()))
                        .findFirst()
                        .orElseThrow(() -> new AssertionError(String.format(
                                "%s not found in the project selector drop-down", project)))).click();
        return this;
    }

    private PageElement dropdownSelector()
    {
        return container.find(By.className("async-project-selector"));
    }

    private TimedQuery<List<PageElement>> getDropdownList()
    {
        return Queries.forSupplier(
                timeouts,
                () -> container.findAll(By.xpath("//*[@class='async-project-selector-display']")));
    }
}
