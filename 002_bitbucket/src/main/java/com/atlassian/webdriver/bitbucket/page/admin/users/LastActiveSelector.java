/*
 * Drives the last-active date range filter's "from" and "to" date pickers inside the given
 * container. Each public action first clicks the matching picker's container through a private
 * helper, then either clicks a day button or sends DELETE to the focused field.
 * invalidDatesSelected polls for the invalid-dates marker, so callers can wait for it after
 * choosing a range.
 */
package com.atlassian.webdriver.bitbucket.page.admin.users;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementActions;
import com.atlassian.pageobjects.elements.query.Queries;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.inject.Inject;

import org.openqa.selenium.By;
import org.openqa.selenium.Keys;

public class LastActiveSelector extends AbstractElementPageObject {
    /**
     * sendKeys acts on whichever element currently has focus, so the clear methods depend on the
     * picker click that comes before it.
     */
    @Inject
    private PageElementActions actions;

    public LastActiveSelector(@Nonnull PageElement container) {
        super(container);
    }

    public void chooseFromEndOfNextMonth() {
        getFromDatePicker();

        // Switch to the next month and collect its dates
        container.find(By.cssSelector("[data-testid='admin-user-from-date-picker--calendar--next-month']")).click();
        // The buttons are collected after the next-month click so they belong to the newly shown
        // month; if none are found, dates.get(-1) throws IndexOutOfBoundsException.
        List<PageElement> dates =  container.find(By.cssSelector("[data-testid='admin-user-from-date-picker--calendar--container']"))
                        .findAll(By.tagName("button")).stream().collect(Collectors.toList());
        // Move to the end of next month
        dates.get(dates.size() - 1).click();
    }

    public void chooseFromToday() {
        PageElement datePicker = getFromDatePicker();
        // The today button is looked up inside the element returned by the container click, not
        // across the whole selector.
        datePicker.find(By.cssSelector("button[data-today='true']")).click();
    }

    public void chooseToEndOfNextMonth() {
        getToDatePicker();

        // Switch to the next month and collect its dates
        container.find(By.cssSelector("[data-testid='admin-user-to-date-picker--calendar--next-month']")).click();
        List<PageElement> dates =  container.find(By.cssSelector("[data-testid='admin-user-to-date-picker--calendar--container']"))
                        .findAll(By.tagName("button")).stream().collect(Collectors.toList());
        // Move to the end of next month
        dates.get(dates.size()-1).click();
    }

    public void chooseToToday() {
        PageElement datePicker = getToDatePicker();
        datePicker.find(By.cssSelector("button[data-today='true']")).click();
    }

    public void clearFromDate() {
        getFromDatePicker();
        // Focus move to "from date" field and clear any value inserted
        actions.sendKeys(Keys.DELETE).perform();
    }

    public void clearToDate() {
        getToDatePicker();
        // Focus move to "to date" field and clear any value inserted
        actions.sendKeys(Keys.DELETE).perform();
    }

    /**
     * Returns the clicked container; that click opens the calendar and focuses its input, which
     * every choose and clear method needs before acting.
     */
    private PageElement getFromDatePicker() {
        return container.find(By.cssSelector("[data-testid='admin-user-from-date-picker--container']")).click();
    }

    private PageElement getToDatePicker() {
        return container.find(By.cssSelector("[data-testid='admin-user-to-date-picker--container']")).click();
    }

    /**
     * The lookup is re-run on each poll, so the query follows the page until the timeout instead
     * of a single snapshot.
     */
    public TimedQuery<Boolean> invalidDatesSelected() {
        return Queries.forSupplier(timeouts, () ->
                container.find(By.cssSelector("[data-testid='invalid-dates']")).isPresent());
    }
}
