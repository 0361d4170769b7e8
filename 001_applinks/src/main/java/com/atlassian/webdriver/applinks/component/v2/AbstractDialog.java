/*
 * Base for AUI dialogs, with shared helpers that wait before they act. isAt is the presence of any
 * element with the aui-dialog class. The cancel helpers click and then wait for the cancel link to
 * disappear, so callers resume only once the dialog has closed. The continue button is looked up
 * fresh on each call. setFieldValue and getFieldValue wait for the field to be present before
 * clearing, typing or reading it.
 */
package com.atlassian.webdriver.applinks.component.v2;

import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.TimedElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.pageobjects.elements.query.webdriver.GenericWebDriverTimedQuery;
import com.google.common.collect.Iterables;

import java.util.List;

import jakarta.inject.Inject;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;

public abstract class AbstractDialog
{
    @Inject
    protected WebDriver driver;
    @Inject
    protected PageElementFinder elementFinder;
    @Inject
    protected PageBinder pageBinder;
    /**
     * getContinueButton repeats this locator but searches again on each call instead of using this
     * field.
     */
    @ElementBy(xpath = "//div[@class='dialog-button-panel']//button[contains(text(), 'Continue')]")
    protected PageElement continueButton;
    @ElementBy(cssSelector = "button[class = 'button-panel-button applinks-cancel']")
    protected PageElement cancelLink;
    @ElementBy(className = "aui-dialog")
    protected PageElement dialog;

    public TimedQuery<Boolean> isAt()
    {
        return dialog.timed().isPresent();
    }

    /**
     * Verifies if a single dialog is present on the page.
     *
     * @return True if at most one dialog is visible on the page; False otherwise.
     */
    public boolean singleDialogIsPresent()
    {
        // Waits until at least one dialog is present, then counts only the ones that are both
        // present and visible.
        Poller.waitUntilTrue(this.isAt());
        final List<PageElement> dialogs = elementFinder.findAll(By.className("aui-dialog"));
        final Iterable<PageElement> visibleDialogs = dialogs.stream()
                .filter(input -> input.isPresent() && input.isVisible()).toList();
        // Two visible dialogs give a size of 2 and false. The result is also true when none are
        // visible, because the check is "at most one".
        return Iterables.size(visibleDialogs) <= 1;
    }

    public void clickCancel()
    {
        Poller.waitUntilTrue(cancelLink.timed().isPresent());
        cancelLink.click();
        // Waiting for the link to disappear keeps callers from acting on the page while the dialog
        // is still closing.
        Poller.waitUntilFalse(cancelLink.timed().isPresent());
    }

    public <T> T clickCancel(final Class<T> nextPage)
    {
        Poller.waitUntilTrue(cancelLink.timed().isPresent());
        cancelLink.click();
        Poller.waitUntilFalse(cancelLink.timed().isPresent());

        // Bound only after the cancel link is gone, so the next page object is created once the
        // dialog has closed.
        return pageBinder.bind(nextPage);

    }

    public PageElement getContinueButton()
    {
        return elementFinder.find(By.xpath("//div[@class='dialog-button-panel']//button[contains(text(), 'Continue')]"));
    }

    public void clickContinue()
    {
        // Each call to getContinueButton runs a new search, so the wait and the click each find
        // the button again.
        Poller.waitUntilTrue(getContinueButton().timed().isPresent());
        getContinueButton().click();
    }

    public void setFieldValue(PageElement field, String value)
    {
        Poller.waitUntilTrue(field.timed().isPresent());
        // Cleared before typing so the value replaces the field's existing text; the field only
        // has to be present, not visible.
        field.clear();
        field.type(value);
    }

    /**
     * Reads the field's value after waiting for the field to be present.
     */
    public String getFieldValue(PageElement field)
    {
        Poller.waitUntilTrue(field.timed().isPresent());
        return field.getValue();
    }

    public TimedQuery<String> currentUrl()
    {
        // Reads the driver's current URL afresh each time the query is evaluated, so callers can
        // poll it for a change of page.
        return new GenericWebDriverTimedQuery(() -> driver.getCurrentUrl(), 10000L);
    }

    public TimedElement getContinueButtonTimed()
    {
        // Wraps a freshly found button rather than the injected continueButton field.
        return getContinueButton().timed();
    }

    public TimedElement getCancelLinkTimed()
    {
        return cancelLink.timed();
    }

}
