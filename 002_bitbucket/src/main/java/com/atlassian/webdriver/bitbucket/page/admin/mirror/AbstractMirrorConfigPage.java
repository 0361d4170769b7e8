package com.atlassian.webdriver.bitbucket.page.admin.mirror;

import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.bitbucket.page.BitbucketPage;

import org.openqa.selenium.By;

/**
 * Generic mirror configuration page. Keeps track of the mirror's type and id so that navigation between tabs is
 * simplified.
 */
public class AbstractMirrorConfigPage extends BitbucketPage {

    protected static final String PROJECT_SELECTOR = ".project-selector .selector input";

    protected static final String TAB_MIRROR_NODES = "Nodes";
    protected static final String TAB_PROJECTS = "Setup";

    private static final String DELETE_BUTTON_TEXT = "Delete";

    @ElementBy(cssSelector = ".mirrors-dashboard-link a")
    private PageElement backToDashboardLink;

    /**
     * The Delete button is matched by its visible text inside the upstream container.
     * DELETE_BUTTON_TEXT also finds the confirm button in delete(), so changing it affects both.
     */
    @ElementBy(xpath = "//*[@id='mirroring-upstream-container']//button[contains(.,'" + DELETE_BUTTON_TEXT + "')]")
    private PageElement deleteButton;

    @ElementBy(cssSelector = ".mirror-tabs")
    private PageElement tabs;

    protected final String mirrorId;
    protected final String type;
    private final String url;

    public AbstractMirrorConfigPage(String type, String mirrorId) {
        this.type = type;
        this.mirrorId = mirrorId;

        // The path is built from type and mirrorId. For example, type "t" and id "42" give
        // "/plugins/servlet/admin/mirrors/t/42".
        url = "/plugins/servlet/admin/mirrors/" + this.type + "/" + this.mirrorId;
    }

    /**
     * Navigates back to the overview dashboard of the mirrors application.
     *
     * @return the overview dashboard of the mirrors application.
     */
    public MirrorsAdminPage backToDashboard() {
        backToDashboardLink.click();
        return pageBinder.bind(MirrorsAdminPage.class);
    }

    /**
     * Deletes the current mirror.
     *
     * @return the overview dashboard of the mirrors application.
     */
    public MirrorsAdminPage delete() {
        deleteButton.click();

        // The first click only opens a confirmation dialog. This click on the dialog's Delete
        // button performs the deletion before the dashboard is bound.
        elementFinder.find(By.xpath("//*[@role='dialog']//button[contains(.,'" + DELETE_BUTTON_TEXT + "')]")).click();

        return pageBinder.bind(MirrorsAdminPage.class);
    }

    /**
     * Waits until the page is loaded.
     */
    @WaitUntil
    public void ensurePageLoaded() {
        // Binding waits for both the Delete button and the tabs, each with the slow page load
        // timeout.
        Poller.waitUntilTrue(deleteButton.withTimeout(TimeoutType.SLOW_PAGE_LOAD).timed().isVisible());
        Poller.waitUntilTrue(tabs.withTimeout(TimeoutType.SLOW_PAGE_LOAD).timed().isVisible());
    }

    @Override
    public String getUrl() { return url; }

    public MirrorsAdminPage goToOverview() {
        // Matches any link in the upstream container whose href ends with the mirrors admin path.
        elementFinder.find(By.cssSelector("#mirroring-upstream-container a[href$=\"/plugins/servlet/admin/mirrors\"]")).click();

        return pageBinder.bind(MirrorsAdminPage.class);
    }

    /**
     * Navigates to the mirror logging profiling tab.
     *
     * @return the mirror logging profiling page.
     */
    public MirrorLoggingProfilingPage switchToLoggingProfilingTab() {
        elementFinder.find(By.cssSelector("[data-testid='logging-profiling']")).click();

        // Passing type and mirrorId lets the tab page build the same mirror URL.
        return pageBinder.bind(MirrorLoggingProfilingPage.class, type, mirrorId);
    }

    /**
     * Navigates to the mirror nodes tab.
     *
     * @return the mirror nodes config page.
     */
    public MirrorNodesConfigPage switchToNodesTab() {
        elementFinder.find(By.cssSelector("[data-testid='nodes-overview']")).click();

        return pageBinder.bind(MirrorNodesConfigPage.class, type, mirrorId);
    }
}
