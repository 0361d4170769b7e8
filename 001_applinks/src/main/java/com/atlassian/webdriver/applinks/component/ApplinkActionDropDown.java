/*
 * Page object for the action drop-down of one application link row in the v3 UI, scoped to a
 * container element supplied by the caller. Its items are the container's li elements, each bound
 * as a DropDownItem through the page binder, and the timed queries read them again on every poll.
 * The actions wait until an item with the wanted action shows up, then click it. Delete also waits
 * for and clicks a confirmation button. The injected finder, binder and timeouts must be populated
 * before any method runs.
 */
package com.atlassian.webdriver.applinks.component;

import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.PageObjects;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.Queries;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.pageobjects.elements.timeout.Timeouts;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import javax.annotation.Nonnull;
import javax.inject.Inject;

import org.hamcrest.Matchers;
import org.openqa.selenium.By;

/**
 * Represents the applink row DropDown for v3 UI
 */
public class ApplinkActionDropDown
{

    @Inject
    protected PageElementFinder pageElementFinder;

    @Inject
    protected PageBinder pageBinder;

    @Inject
    protected Timeouts timeouts;

    private final PageElement container;

    public ApplinkActionDropDown(@Nonnull PageElement container)
    {
        // The container is required, so a null argument fails here with a NullPointerException
        // rather than later on the first lookup.
        this.container = Preconditions.checkNotNull(container);
    }


    @Nonnull
    public TimedQuery<Iterable<DropDownItem>> getItems()
    {
        return Queries.forSupplier(timeouts, new Supplier<Iterable<DropDownItem>>()
        {
            @Override
            public Iterable<DropDownItem> get()
            {
                // The Supplier runs on each poll. Copying into an ImmutableList fixes the lazily
                // transformed items at that moment, so later iteration does not query the DOM
                // again.
                return ImmutableList.copyOf(getDropDownItemsNow());
            }
        });
    }


    @Nonnull
    public TimedQuery<Iterable<String>> getItemNames()
    {
        return Queries.forSupplier(timeouts, new Supplier<Iterable<String>>()
        {
            @Override
            public Iterable<String> get()
            {
                return ImmutableList.copyOf(Iterables.transform(getDropDownItemsNow(), DropDownItem.TO_NAME));
            }
        });
    }


    @Nonnull
    public TimedCondition isOpen()
    {
        // The drop-down counts as open only while its container element is visible.
        return container.timed().isVisible();
    }

    public void setPrimary()
    {
        getAction("primary", "Set primary link").click();
    }

    public void delete()
    {
        getAction("delete", "Delete link").click();

        // confirm delete
        PageElement deleteButton = pageElementFinder.find(By.className("delete-confirm-button"));
        Poller.waitUntilTrue(deleteButton.timed().isVisible());
        deleteButton.click();
    }

    public void goToRemote() {
        getAction("remote", "Remote product link").click();
    }

    private DropDownItem getAction(String action, String actionDescription)
    {
        // This fails with a message such as "Delete link not present" if no item carries the
        // action before the timeout. The next line reads the items again, and Iterables.find
        // throws NoSuchElementException if the item has gone by then.
        Poller.waitUntil(actionDescription + " not present", getItems(), Matchers.hasItem(DropDownItemMatchers.hasAction(action)));
        return Iterables.find(getItems().now(), DropDownItem.hasAction(action));
    }

    private Iterable<DropDownItem> getDropDownItemsNow()
    {
        // The transform is lazy, so each iteration binds every li again as a new DropDownItem.
        return Iterables.transform(container.findAll(By.tagName("li")), PageObjects.bindTo(pageBinder, DropDownItem.class));
    }

}
