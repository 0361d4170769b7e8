/*
 * Page object for the repository import landing page, where a test picks an import source and
 * enters its connection details. Choosing a source waits until that source's panel is marked
 * active, and the field setters and error getters search only inside the active panel, so a source
 * must be picked before any of them is used. From there the test either connects and moves on to
 * the repository selection page, stays here when the connection is expected to fail, or starts the
 * import directly and gets back the job id the importer's client-side form state records.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.bitbucket.util.EventUtils;

import org.openqa.selenium.By;

public class RepositoryImportLandingPage extends BitbucketPage {

    @ElementBy(cssSelector = "button[data-source='BITBUCKET_CLOUD']")
    private PageElement bitbucketCloudButton;

    @ElementBy(cssSelector = "button[data-source='GITHUB']")
    private PageElement gitHubButton;

    @ElementBy(cssSelector = "button[data-source='GIT']")
    private PageElement gitButton;

    /**
     * Matches the element carrying the active class, which is the panel of the currently chosen
     * source.
     */
    @ElementBy(cssSelector = ".active")
    private PageElement activeArea;

    @ElementBy(cssSelector = "button[type='submit']")
    private PageElement connectButton;

    @ElementBy(name = "cancel")
    private PageElement cancel;

    @ElementBy(className = "import-page-body")
    private PageElement form;

    /**
     * Used both to build this page's URL and to bind the selection page that a successful connect
     * leads to.
     */
    private final String projectKey;

    public RepositoryImportLandingPage(String projectKey) {
        this.projectKey = projectKey;
    }

    /**
     * Returns this same page instead of binding the selection page, so the test can read the error
     * messages shown after a failed connect.
     */
    public RepositoryImportLandingPage clickConnectFail() {
        connectButton.click();

        // Poll until the connect button operation has completed
        Poller.waitUntilFalse(elementFinder.find(By.cssSelector("aui-spinner")).timed().isVisible());

        return this;
    }

    public RepositoryImportSelectPage clickConnect() {
        connectButton.click();

        return pageBinder.bind(RepositoryImportSelectPage.class, projectKey);
    }

    public RepositoryImportLandingPage clickBitbucketCloud() {
        bitbucketCloudButton.click();
        // The button and the panel are different elements that share the same data-source value;
        // waiting for the panel to gain the active class ensures later active-scoped lookups
        // resolve into this source's form.
        Poller.waitUntilTrue(elementFinder.find(By.cssSelector("div[data-source='BITBUCKET_CLOUD']")).timed().hasClass("active"));
        return this;
    }

    public RepositoryImportLandingPage clickGitHub() {
        gitHubButton.click();
        Poller.waitUntilTrue(elementFinder.find(By.cssSelector("div[data-source='GITHUB']")).timed().hasClass("active"));
        return this;
    }

    public RepositoryImportLandingPage clickGit() {
        gitButton.click();
        Poller.waitUntilTrue(elementFinder.find(By.cssSelector("div[data-source='GIT']")).timed().hasClass("active"));
        return this;
    }

    public RepositoryImportLandingPage clickActiveArea() {
        // The click runs inside the wait, so the form-validated event it triggers is observed
        // rather than raced.
        waitUntilEventFired("bitbucket.internal.DO_NOT_USE.importer.form.validated", () -> activeArea.click());
        return this;
    }

    /**
     * Clicks Connect
     *
     * @return the job id of the import that was kicked off.
     */
    public Long clickImport() {
        // A disabled button would ignore the click, the job-created event would never fire, and
        // the wait below would time out.
        Poller.waitUntilTrue(connectButton.timed().isEnabled());

        // Wait until the importer component sends the "job.created" event before returning to test execution
        EventUtils.waitUntilEventFired("bitbucket.internal.DO_NOT_USE.importer.job.created", () -> connectButton.click(), javascriptExecutor, timeouts,
                TimeoutType.AJAX_ACTION);

        // Selenium returns whole numbers from scripts as Long, hence the cast; the id comes from
        // the importer form state once the job-created event has fired.
        return (Long) javascriptExecutor.executeScript(
                "return require('bitbucket-plugin-importer/internal/import-form/import-form')._getState().importing.jobId;");

    }

    @Override
    public String getUrl() {
        // The fragment after the hash selects the landing view within the same servlet page.
        return "/plugins/servlet/import-repository/" + projectKey + "#landing-page";
    }

    public RepositoryImportLandingPage setCloneUrl(final String url) {
        // Scoped to the active panel, so it fills in the clone URL of whichever source was last
        // picked.
        PageElement cloneUrl = elementFinder.find(By.cssSelector(".active input[name='url']"));
        cloneUrl.clear();
        cloneUrl.type(url);
        return this;
    }

    public RepositoryImportLandingPage setUsername(final String name) {
        PageElement username = elementFinder.find(By.cssSelector(".active input[name='username']"));
        username.select();
        username.clear();
        username.type(name);
        return this;
    }

    public RepositoryImportLandingPage setPassword(final String password) {
        PageElement passwordField = elementFinder.find(By.cssSelector(".active input[name='password']"));
        passwordField.select();
        passwordField.clear();
        passwordField.type(password);
        return this;
    }

    /**
     * Finds and returns the cloneUrl error message.
     *
     * @return {@code String} of error textual content
     */
    public String getCloneUrlError() {
        // Reads the error attached to the source URL property in the active panel only.
        return elementFinder.find(By.cssSelector(".active div[data-property='source.url'] .error")).getText();
    }

    /**
     * Finds and returns the password error message.
     *
     * @return {@code String} of error textual content
     */
    public String getPasswordError() {
        return elementFinder.find(By.cssSelector(".active div[data-property='credential.password'] .error")).getText();
    }

    public boolean isImportButtonEnabled() {
        // Waits up to the default timeout for the button to become enabled, so a false result
        // takes the full timeout before it is returned.
        return connectButton.timed().isEnabled().byDefaultTimeout();
    }
}
