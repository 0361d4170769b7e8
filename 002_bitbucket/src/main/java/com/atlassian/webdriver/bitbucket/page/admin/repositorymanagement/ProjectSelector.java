/*
 * Drives the project-selector drop-down inside a dialog container. Tests read the offered project
 * names and the current choice, type into its input to filter the list, or pick a project by its
 * exact name.
 */
package com.atlassian.webdriver.bitbucket.page.admin.repositorymanagement;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.Queries;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.pageobjects.elements.testing.PageElementMatchers;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.hamcrest.CoreMatchers;
import org.openqa.selenium.By;

public class ProjectSelector extends AbstractElementPageObject {

    public ProjectSelector(@Nonnull PageElement container) {
        super(container);
    }

    /**
     * On each poll of this query, the inner drop-down query is read with its default timeout and
     * the found elements are mapped to their text.
     */
    public TimedQuery<List<String>> getProjects() {
        return Queries.forSupplier(timeouts,
                () -> getDropdownList()
                        .byDefaultTimeout()
                        .stream()
                        .map(PageElement::getText)
                        .collect(Collectors.toList()));
    }

    public TimedQuery<String> getSelectedProject() {
        return dropdownSelector().timed().getText();
    }

    public void enterTextInProjectSelector(String text) {
        // Typing goes into the input nested in the selector, and the field is not cleared first.
        dropdownSelector()
                .find(By.tagName("input"))
                .type(text);
    }

    public void selectProject(String project) {
        dropdownSelector().click();
        // The click opens the list. The poll waits until an entry with that text exists, then the
        // first entry whose text is exactly equal is clicked, or an AssertionError names the
        // project.
        Poller.waitUntil(getDropdownList(), CoreMatchers.hasItem(PageElementMatchers.withText(project)))
                .stream()
                .filter(p -> project.equals(p.getText()))
                .findFirst()
                .orElseThrow(() -> new AssertionError(String.format("%s not found in the project selector drop-down", project)))
                .click();
    }

    private PageElement dropdownSelector() {
        return container.find(By.className("project-selector"));
    }

    private TimedQuery<List<PageElement>> getDropdownList() {
        // The XPath starts with //, so it matches across the whole document and not just within
        // the container. It only matches elements whose class attribute is exactly
        // project-selector-display.
        return Queries.forSupplier(timeouts, () -> container.findAll(By.xpath("//*[@class='project-selector-display']")));
    }
}
