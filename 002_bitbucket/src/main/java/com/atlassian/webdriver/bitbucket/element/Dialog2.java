/*
 * Adapts the AUIDialog base page object to AUI dialog2 markup by supplying its title, body, cancel
 * and main action locators. isOpen and isVisible both check the element with class
 * "aui-dialog2-content", which is also the panel body, using the DIALOG_LOAD timeout instead of
 * the instance's own timeout. The locator overrides are package-private hooks that AUIDialog
 * calls.
 */
package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.WebDriverLocatable;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;

import org.openqa.selenium.By;

/**
 * Base dialog page object for AUI Standard Dialogs
 */
public class Dialog2 extends AUIDialog {


    public Dialog2(By locator) {
        super(locator);
    }

    public Dialog2(By locator, TimeoutType timeoutType) {
        super(locator, timeoutType);
    }

    public Dialog2(WebDriverLocatable locatable, TimeoutType timeoutType) {
        super(locatable, timeoutType);
    }

    /**
     * @return {@code true} if the dialog is open
     */
    @Override
    public TimedCondition isOpen() {
        // isOpen gives a polling condition on the content element, while isVisible below checks
        // that element once.
        return withTimeout(TimeoutType.DIALOG_LOAD).find(By.className("aui-dialog2-content")).timed().isVisible();
    }

    /**
     * @return {@code true} if the dialog is visible
     */
    @Override
    public boolean isVisible() {
        return withTimeout(TimeoutType.DIALOG_LOAD).find(By.className("aui-dialog2-content")).isVisible();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    By getTitleLocator() {
        return By.className("aui-dialog2-header-main");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    By getPanelBodyLocator() {
        return By.className("aui-dialog2-content");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    By getCancelLinkLocator() {
        return By.cssSelector(".aui-dialog2-footer-actions .cancel-button");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    By getMainActionLocator() {
        return By.cssSelector(".aui-button.confirm-button");
    }
}
