package com.atlassian.webdriver.applinks.util;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;

public class InputFieldUtil {

    /**
     * Typing robust against JavaScript key binding, which might arise on the page under testing after InputField type
     * events. We need to wait after clearing, make sure it's empty, then type, and check that the typing has
     * completed before manipulating (e.g., clicking on) the element again.
     */
    public static void typeInto(final PageElement inputField, final String value) {
        inputField.click();
        inputField.clear();

        // Page key handlers may still be acting on the clear, so wait for an empty value before
        // typing.
        Poller.waitUntilEquals("", inputField.timed().getValue());

        inputField.type(value);

        // Blocks until the whole value is present, so a following click cannot cut the typing
        // short.
        Poller.waitUntilEquals(value, inputField.timed().getValue());
    }
}
