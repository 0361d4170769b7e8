/*
 * Binds the local authentication dropdown for outgoing links. The container class supplies the
 * reference element, and the input inside it is the field that gets typed into.
 */
package com.atlassian.webdriver.applinks.component.v3;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;

public class OutgoingLocalAuthDropdown extends AbstractLocalAuthDropdown {
    public static final String DROPDOWN_SELECTOR = "applink-outgoing-local-auth-dropdown";

    @ElementBy(className = DROPDOWN_SELECTOR)
    private PageElement localAuthDropdown;

    /**
     * A descendant selector, so only the input within this dropdown is matched and not the one in
     * the incoming dropdown.
     */
    @ElementBy(cssSelector = "." + DROPDOWN_SELECTOR + " input")
    private PageElement localAuthInput;

    @Override
    protected PageElement getReference() {
        return localAuthDropdown;
    }

    @Override
    protected PageElement getInputText() {
        return localAuthInput;
    }
}
