package com.atlassian.webdriver.bitbucket.page.admin.mesh;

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

/**
 * Migration status drop-down on the mesh migration page. Statuses are matched by exact option text.
 */
public class MigrationStatusSelector extends AbstractElementPageObject {

    public MigrationStatusSelector(@Nonnull PageElement container) {
        super(container);
    }

    /**
     * Opens the drop-down and clicks the option with exactly this text; "All" shows every status.
     */
    public MigrationStatusSelector selectMigrationStatus(String status) {
        container.click();
        Poller.waitUntil(getOptions(), CoreMatchers.hasItem(PageElementMatchers.withText(status))).stream()
                .filter(p -> status.equals(p.getText()))
                .findFirst()
                .orElseThrow(() -> new AssertionError(String.format("%s not found in the migration status drop-down", status)))
                .click();
        return this;
    }

    private TimedQuery<List<PageElement>> getOptions() {
        return Queries.forSupplier(timeouts, () -> container.findAll(By.className("migration-status__option")));
    }
}
