package com.atlassian.webdriver.bitbucket.page.admin.users;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.Queries;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.pageobjects.elements.testing.PageElementMatchers;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;

import java.util.List;

import javax.annotation.Nonnull;

import org.hamcrest.CoreMatchers;
import org.hamcrest.Matcher;
import org.openqa.selenium.By;

/**
 * Represents the License status select element on the "Manage Users" page
 */
public class LicenseStatusSelector extends AbstractElementPageObject {
    /**
     * Option labels, compared by exact text equality in selectLicenseStatus.
     */
    public static final String ALL = "All";
    public static final String LICENSED = "Licensed";
    public static final String UNLICENSED = "Unlicensed";

    public LicenseStatusSelector(@Nonnull PageElement container) {
        super(container);
    }

    /**
     * Select a license status to filter by. The select trigger element is located within the {@link #container}.
     */
    public void selectLicenseStatus(String licenseStatus) {
        // Click on the container to open the drop-down
        container.click();
        // Wait for an option with the requested status text to be listed
        Matcher<PageElement> matcher = PageElementMatchers.withText(licenseStatus);
        // Poller fails with its own timeout error if no option with this text ever appears.
        List<PageElement> spanElements = Poller.waitUntil(getOptions(), CoreMatchers.hasItem(matcher));

        // The exact equals check guards against options whose text only loosely matches; the
        // AssertionError applies only when the polled snapshot has no exact match.
        spanElements.stream()
                .filter(p -> licenseStatus.equals(p.getText()))
                .findFirst()
                .orElseThrow(() -> new AssertionError(String.format("%s not found in the license status selector drop-down", licenseStatus)))
                .click();
    }

    /**
     * Options are re-read on each poll, so options rendered after the drop-down opens are seen.
     */
    private TimedQuery<List<PageElement>> getOptions() {
        return Queries.forSupplier(timeouts, () -> container.findAll(By.className("license-status__option")));
    }
}
