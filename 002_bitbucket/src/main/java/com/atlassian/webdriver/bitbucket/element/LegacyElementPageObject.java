package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.WebDriverElement;
import com.atlassian.pageobjects.elements.WebDriverLocatable;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;

import java.util.Objects;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.openqa.selenium.By;

/**
 * Provides access to internal state of the {@code WebDriverElement} chain.
 *
 * @deprecated see {@link AbstractElementPageObject}
 */
@Deprecated
public abstract class LegacyElementPageObject extends WebDriverElement
{
    /**
     * Constructs the element from an existing {@link PageElement}, reusing its locatable and default timeout type.
     *
     * @param container the existing element whose locatable and default timeout are reused
     *
     * @see AbstractElementPageObject
     */
    protected LegacyElementPageObject(@Nonnull PageElement container)
    {
        // Takes the container's locatable and default timeout from WebDriverElement's private
        // fields, so this object resolves the same element with the same timeout. A null container
        // fails with the message "element".
        super(getLocatable(Objects.requireNonNull(container, "element")), getTimeoutType(container));
    }

    /**
     * Constructs the element given a single locator, which doesn't require having a {@link PageElement} or a
     * {@code WebDriver} instance during construction.
     *
     * @param locator the single locator.
     */
    protected LegacyElementPageObject(By locator)
    {
        super(locator);
    }

    /**
     * Constructs the element given a single locator, which doesn't require having a {@link PageElement} or a
     * {@code WebDriver} instance during construction.
     *
     * @param locator the single locator.
     * @param timeoutType timeout type. This will set the timeouts default based on the value.
     */
    protected LegacyElementPageObject(By locator, TimeoutType timeoutType)
    {
        super(locator, timeoutType);
    }

    /**
     * Constructor for the way of locating element as child of some container, given by locator. This constructor
     * chains the lookup on parent. This particular constructor also relies on default timeout type for parent.
     *
     * @param locator locator for element, relative to parent
     * @param parent  parent element or another locatable
     */
    protected LegacyElementPageObject(By locator, WebDriverLocatable parent)
    {
        super(locator, parent);
    }

    /**
     * Constructor for the way of locating element as child of some container, given by locator. This constructor
     * chains the lookup on parent.
     *
     * @param locator     locator for element, relative to parent
     * @param parent      parent element or another locatable
     * @param parentTimeoutType If the 'parent' parameter is not WebDriverLocatable.Null, specifies timeout type to use
     *                          when looking for parent element. Ignored otherwise.
     */
    protected LegacyElementPageObject(By locator, WebDriverLocatable parent, TimeoutType parentTimeoutType)
    {
        super(locator, parent, parentTimeoutType);
    }

    /**
     * Constructor that references a locatable and timeout. This constructor should never be called by client code,
     * because pageBinder will call the constructor automatically for entities created from existing page entities,
     * such as by calling {@link #find}.
     *
     * @param locatable   locatable for the element. This may be just another element.
     * @param timeoutType timeout type for this element. Use to get a timeout configurator
     *                    (see {@code Timeouts#forElement(com.atlassian.pageobjects.elements.PageElement)}) for
     *                    selenium blocking wait for condition methods. It is recommended to not use default timeout when
     *                    long-running operations are encountered.
     */
    protected LegacyElementPageObject(WebDriverLocatable locatable, TimeoutType timeoutType)
    {
        super(locatable, timeoutType);
    }

    private static WebDriverLocatable getLocatable(PageElement element)
    {
        // Field names must match fields declared on WebDriverElement itself. Fields inherited from
        // superclasses are not searched.
        return (WebDriverLocatable) getFieldValue(element, "locatable");
    }

    private static TimeoutType getTimeoutType(PageElement element)
    {
        // Same reflective lookup as the locatable, for the default timeout type.
        return (TimeoutType) getFieldValue(element, "defaultTimeout");
    }

    private static Object getFieldValue(PageElement element, String name)
    {
        try
        {
            // With forceAccess true the private field can be read. If no field has that name,
            // getDeclaredField yields null and the get call fails. IllegalAccessException is
            // rethrown unchecked.
            return FieldUtils.getDeclaredField(WebDriverElement.class, name, true)
                    .get(element);
        }
        catch (IllegalAccessException e)
        {
            throw new RuntimeException(e);
        }
    }
}
