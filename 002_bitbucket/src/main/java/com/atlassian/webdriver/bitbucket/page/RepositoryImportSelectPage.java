/*
 * Page object for the second import step, where a test picks an owner, switches to choosing
 * individual repositories, ticks them by name and starts the import. Switching to individual
 * selection waits for the repository list to load, so that call has to come before
 * selectRepository. Starting the import waits for the importer's job-created event and then reads
 * the new job id from the importer form's client-side state, as the landing page does.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.aui.auipageobjects.AuiCheckbox;
import com.atlassian.bitbucket.util.MoreStreams;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.bitbucket.element.OwnerOption;
import com.atlassian.webdriver.bitbucket.element.OwnerSelect;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;
import com.atlassian.webdriver.bitbucket.util.EventUtils;

import java.util.Optional;

import org.openqa.selenium.By;

public class RepositoryImportSelectPage extends BitbucketPage {

    @ElementBy(id = "s2id_repo-owners")
    private PageElement ownersSelector;

    @ElementBy(id = "all-repositories")
    private AuiCheckbox allRepositoriesRadio;

    @ElementBy(id = "select-repositories")
    private AuiCheckbox selectRepositoriesRadio;

    @ElementBy(id = "import-repositories")
    private PageElement importButton;

    @ElementBy(name = "cancel")
    private PageElement cancel;

    private final String projectKey;

    public RepositoryImportSelectPage(String projectKey) {this.projectKey = projectKey;}

    @Override
    public String getUrl() {
        return "/plugins/servlet/import-repository/" + projectKey + "#select-repository";
    }

    public String getRepositoriesListErrorMessage() {
        return elementFinder.find(By.id("repository-list")).find(By.className("error")).getText();
    }

    /**
     * Clicks Import
     *
     * @return the job id of the import that was kicked off.
     */
    public Long clickImport() {
        // Clicking a disabled button would never produce the job-created event awaited below.
        Poller.waitUntilTrue(importButton.timed().isEnabled());

        // Wait until the importer component sends the "job.created" event before returning to test execution
        EventUtils.waitUntilEventFired("bitbucket.internal.DO_NOT_USE.importer.job.created", () -> importButton.click(), javascriptExecutor, timeouts,
                TimeoutType.PAGE_LOAD);

        return (Long) javascriptExecutor.executeScript(
                "return require('bitbucket-plugin-importer/internal/import-form/import-form')._getState().importing.jobId;");
    }

    public RepositoryImportSelectPage clickSelectRepositories() {
        // The radio click runs inside the wait for the list's data-loaded event, so repository
        // checkboxes exist before a test tries to tick them.
        waitUntilEventFired("bitbucket.internal.DO_NOT_USE.importer.repository.list.dataLoaded",
                () -> selectRepositoriesRadio.click());
        return this;
    }

    public RepositoryImportSelectPage selectOwner(final String ownerName) {
        Poller.waitUntilTrue(ownersSelector.timed().isVisible());
        ownersSelector.click();
        // The select is bound only after the click has opened it, so that its options can be read.
        OwnerSelect ownerSelect = pageBinder.bind(OwnerSelect.class, ownersSelector);

        // Matches the option whose text equals the name exactly and takes the first match; if none
        // matches, nothing is selected and no error is raised.
        Optional<OwnerOption> ownerOption = MoreStreams.streamIterable(ownerSelect.getOptions().now()).
                filter(option -> ownerName.equals(option.getText())).findFirst();
        ownerOption.ifPresent(ownerSelect::selectOption);
        return this;
    }

    public RepositoryImportSelectPage selectRepository(final String repoName) {
        // The checkbox id is the repository name appended to a fixed prefix, for example repo-a
        // gives repository-list-repo-a.
        AuiCheckbox repoCheckBox = ElementUtils.findCheckbox(elementFinder, By.id("repository-list-" + repoName));
        Poller.waitUntilTrue(repoCheckBox.timed().isVisible());
        repoCheckBox.click();
        return this;
    }
}
