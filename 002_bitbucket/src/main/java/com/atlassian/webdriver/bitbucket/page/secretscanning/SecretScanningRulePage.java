/*
 * Serves as the base for the rule create and edit forms. Setters clear and retype the name, line
 * pattern and path pattern fields, then return self() so subclasses chain calls as their own type.
 * save() expects success and hands back a loaded list page. saveWithError() stays on the form, so
 * field errors can be read through the getters, which look for an element whose id is the field id
 * plus -error.
 */
package com.atlassian.webdriver.bitbucket.page.secretscanning;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.page.admin.BitbucketAdminPage;

import jakarta.annotation.Nullable;

import java.util.List;

import org.openqa.selenium.By;

/**
 * Common interactions between the create and edit pages for Secret Scanning rules
 *
 * @param <T> the type of page used for chaining
 */
public abstract class SecretScanningRulePage<T extends SecretScanningRulePage<T>> extends BitbucketAdminPage {
    @ElementBy(name = "lineRegex")
    private PageElement linePattern;
    @ElementBy(name = "name")
    private PageElement name;
    @ElementBy(name = "pathRegex")
    private PageElement pathPattern;
    @ElementBy(className = "save-button")
    private PageElement saveButton;

    public SecretScanningRulePage() {
    }

    public SecretScanningRulePage(String webSudoPassword) {
        super(webSudoPassword);
    }

    /**
     * Each setter clears the field first, so calling it twice leaves only the last value.
     */
    public T setName(String value) {
        name.clear();
        name.type(value);
        return self();
    }

    public T setLinePattern(String value) {
        linePattern.clear();
        linePattern.type(value);
        return self();
    }

    @Nullable
    public String getLinePatternError() {
        return getFieldError(linePattern);
    }

    public T setPathPattern(String value) {
        pathPattern.clear();
        pathPattern.type(value);
        return self();
    }

    @Nullable
    public String getPathPatternError() {
        return getFieldError(pathPattern);
    }

    /**
     * Only for a save that succeeds: it waits for the list page and its rows before returning.
     */
    public SecretScanningListPage save() {
        saveButton.click();

        SecretScanningListPage listPage =
                pageBinder.bind(SecretScanningListPage.class);
        // Waits for the list page to be current and then for at least one row. A failed save
        // therefore stalls here until the poll times out.
        Poller.waitUntilTrue(listPage.isHereTimed());
        listPage.waitUntilLoaded();
        return listPage;
    }

    /**
     * Clicks save without leaving the form. Use it when validation should fail, then read messages
     * through getLinePatternError or getPathPatternError.
     */
    public T saveWithError() {
        saveButton.click();

        return self();
    }

    protected abstract T self();

    @Nullable
    private String getFieldError(PageElement field) {
        // A field with id x maps to an error element with id x-error. Zero matches means no error,
        // and null is returned.
        List<PageElement> errors = elementFinder.findAll(By.id(field.getId() + "-error"));
        if (errors.isEmpty()) {
            return null;
        }
        // Several elements sharing one error id fail the test with an AssertionError instead of
        // picking one.
        if (errors.size() > 1) {
            throw new AssertionError("There should only be 1 error message for each field");
        }
        return errors.get(0).getText();
    }
}
