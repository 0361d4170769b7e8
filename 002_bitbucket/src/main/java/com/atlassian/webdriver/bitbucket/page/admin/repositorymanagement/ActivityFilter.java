/*
 * Drives the repository management activity filter through its two date pickers, both searched
 * inside the filter container. Each public method opens a picker, then picks a date or clears it,
 * and ends by clicking the container. The private picker lookups also click the container before
 * searching, so each step starts from the same focus.
 */
package com.atlassian.webdriver.bitbucket.page.admin.repositorymanagement;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementActions;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;

import java.util.List;

import javax.annotation.Nonnull;
import javax.inject.Inject;

import org.openqa.selenium.By;
import org.openqa.selenium.Keys;

public class ActivityFilter extends AbstractElementPageObject {

    /**
     * Field-injected, so it can only be used after construction and never inside the constructor.
     */
    @Inject
    private PageElementActions actions;

    public ActivityFilter(@Nonnull final PageElement container) {
        super(container);
    }

    /**
     * Choose today's date in the "from" date filter.
     */
    public void chooseFromToday() {
        final PageElement datePicker = getFromDatePicker();

        datePicker.click();
        datePicker.find(By.cssSelector("button[data-today='true']")).click();

        // Clicking the container again moves focus out of the open calendar. Every chooser and
        // clear method ends with this same step.
        container.click();
    }

    /**
     * Choose today's date in the "to" date filter.
     */
    public void chooseToToday() {
        final PageElement datePicker = getToDatePicker();

        datePicker.click();
        datePicker.find(By.cssSelector("button[data-today='true']")).click();

        container.click();
    }

    /**
     * Choose the last day of next month in the "from" date filter.
     */
    public void chooseFromEndOfNextMonth() {
        final PageElement datePicker = getFromDatePicker();

        datePicker.click();
        container.find(By.cssSelector("[data-testid='repository-management-from-date-picker--calendar--next-month']"))
            .click();
        final List<PageElement> dates = datePicker.findAll(
            By.cssSelector("button[data-testid='repository-management-from-date-picker--calendar--day']"));
        // The last matching day button is clicked and taken as the last day of the shown month. If
        // no day buttons match, dates.size() - 1 is -1 and get throws IndexOutOfBoundsException.
        dates.get(dates.size() - 1).click();

        container.click();
    }

    public void clearFromDate() {
        getFromDatePicker().click();

        // DELETE goes to whichever element has focus and not to a located element, so the picker
        // click above must come first.
        actions.sendKeys(Keys.DELETE).perform();

        container.click();
    }

    public void clearToDate() {
        getToDatePicker().click();

        actions.sendKeys(Keys.DELETE).perform();

        container.click();
    }

    private PageElement getFromDatePicker() {
        // The container is clicked before the search, so callers get the picker only after focus
        // is in the filter.
        container.click();

        return container.find(By.cssSelector("[data-testid='repository-management-from-date-picker--container']"));
    }

    private PageElement getToDatePicker() {
        container.click();

        return container.find(By.cssSelector("[data-testid='repository-management-to-date-picker--container']"));
    }
}
