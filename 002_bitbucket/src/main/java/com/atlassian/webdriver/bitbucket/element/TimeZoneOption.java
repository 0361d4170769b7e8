package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

/**
 * An option of the {@link TimeZoneSelector}: its value is the zone's id, blank for the default.
 */
public class TimeZoneOption extends AbstractElementPageObject
{
    public TimeZoneOption(@Nonnull PageElement container)
    {
        super(container);
    }

    public String getValue()
    {
        return container.getAttribute("data-id");
    }

    public Set<String> getCssClasses()
    {
        return Arrays.stream(container.getAttribute("class").trim().split("\\s+")).collect(Collectors.toSet());
    }
}
