/*
 * Extends the repository file browser with the sidebar's clone entry so a test can open the mirror
 * clone dialog. It hovers the pointer over the item, clicks it, and binds the dialog to the
 * element carrying the dialog's id.
 */
package com.atlassian.webdriver.bitbucket.page.admin.mirror;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.webdriver.bitbucket.element.ProjectSidebarNav;
import com.atlassian.webdriver.bitbucket.page.FileBrowserPage;

import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;

/**
 * Represents the Mirrors project browse page.
 */
public class MirrorFileBrowserPage extends FileBrowserPage {

    public MirrorFileBrowserPage(String projectKey, String repoSlug) {
        super(projectKey, repoSlug);
    }

    @ElementBy(cssSelector = "#content > .aui-sidebar .aui-navgroup-vertical", pageElementClass = ProjectSidebarNav.class)
    private ProjectSidebarNav sidebarItems;

    public void mouseOverCloneButton() {
        mouseOver(sidebarItems.getCloneItem().asWebElement());
    }

    public MirrorCloneRepoDialog openMirrorCloneRepoDialog() {
        // The pointer is moved onto the clone item through the WebDriver actions API before the
        // click is sent.
        mouseOverCloneButton();

        sidebarItems.clickCloneItem();

        // Binding runs the dialog's wait step, so this returns only once at least two mirror items
        // are listed.
        return pageBinder.bind(MirrorCloneRepoDialog.class, elementFinder.find(By.id(MirrorCloneRepoDialog.ID)));
    }

    private void mouseOver(WebElement webElement) {
        Actions builder = new Actions(driver);
        builder.moveToElement(webElement)
                .build()
                .perform();
    }
}
