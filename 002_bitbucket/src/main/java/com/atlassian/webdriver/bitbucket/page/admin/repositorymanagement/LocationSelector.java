/*
 * Drives the location filter drop-down on the repository management page. Each public select
 * method passes one fixed option label to selectLocation. selectLocation opens the drop-down,
 * polls until an option with that text appears and clicks it.
 */
package com.atlassian.webdriver.bitbucket.page.admin.repositorymanagement;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.Queries;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.pageobjects.elements.testing.PageElementMatchers;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;

import java.util.List;

import javax.annotation.Nonnull;

import org.hamcrest.CoreMatchers;
import org.openqa.selenium.By;

public class LocationSelector extends AbstractElementPageObject {

    /**
     * These labels must equal the option text exactly, since selectLocation compares them with
     * equals.
     */
    private static final String ALL_REPOSITORIES = "All repositories";
    private static final String PROJECTS = "Projects";
    private static final String PERSONAL_ALL = "Personal (all users)";
    private static final String PERSONAL_ACTIVE = "Personal (active users)";
    private static final String PERSONAL_DELETED = "Personal (deleted users)";
    private static final String PUBLIC = "Public";

    public LocationSelector(@Nonnull PageElement container) {
        super(container);
    }

    /**
     * Reads the single-value element, which holds the label currently shown in the filter.
     */
    public String getSelectedLocation() {
        return container.find(By.className("location-filter__single-value")).getText();
    }

    public void selectAllRepositories() {
        selectLocation(ALL_REPOSITORIES);
    }

    public void selectProjects() {
        selectLocation(PROJECTS);
    }

    public void selectPersonalAll() {
        selectLocation(PERSONAL_ALL);
    }

    public void selectPersonalActive() {
        selectLocation(PERSONAL_ACTIVE);
    }

    public void selectPersonalDeleted() {
        selectLocation(PERSONAL_DELETED);
    }

    public void selectPublic() {
        selectLocation(PUBLIC);
    }

    private void selectLocation(String location) {
        container.click();
        // Poller.waitUntil returns the option list once some option matches the text, or fails on
        // timeout. The stream then clicks the first option whose text equals the label, or throws
        // an AssertionError naming the label if none is equal.
        Poller.waitUntil(getOptions(), CoreMatchers.hasItem(PageElementMatchers.withText(location)))
                .stream()
                .filter(p -> location.equals(p.getText()))
                .findFirst()
                .orElseThrow(() -> new AssertionError(String.format("%s not found in the location selector drop-down", location)))
                .click();
    }

    private TimedQuery<List<PageElement>> getOptions() {
        // The supplier searches again on every poll, so options rendered after the click are
        // picked up.
        return Queries.forSupplier(timeouts, () -> container.findAll(By.className("location-filter__option")));
    }
}
