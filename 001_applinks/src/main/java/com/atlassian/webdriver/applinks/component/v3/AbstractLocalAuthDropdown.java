/*
 * Base for autocomplete dropdowns that pick a local authentication option. Subclasses supply a
 * reference element holding the chosen id and a text input showing its label. select clears the
 * input, types the option's search text and confirms with Return. It then waits until both the id
 * and the label match the option.
 */
package com.atlassian.webdriver.applinks.component.v3;

import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.pageobjects.elements.query.TimedQuery;

import jakarta.inject.Inject;

import org.hamcrest.core.Is;
import org.openqa.selenium.Keys;

public abstract class AbstractLocalAuthDropdown {
    @Inject
    protected PageElementFinder elementFinder;
    @Inject
    protected PageBinder pageBinder;

    public TimedCondition isDropdownVisible() {
        return Conditions.and(getReference().timed().isVisible(), getInputText().timed().isVisible());
    }

    public TimedQuery<String> getSelectedText() {
        return getInputText().timed().getValue();
    }

    public TimedQuery<String> getSelectedValue() {
        return getReference().timed().getValue();
    }

    public void select(UiOAuthConfig localAuth) {
        Poller.waitUntilTrue(isDropdownVisible());
        // Deletes one character per pass and re-reads the value each time, so all earlier text is
        // removed; an already empty input skips the loop.
        while (!getInputText().getValue().equals("")) {
            getInputText().type(Keys.BACK_SPACE);
        }
        getInputText().type(localAuth.typingText());
        getInputText().type(Keys.RETURN);
        Poller.waitUntilTrue(isSelected(localAuth));
    }

    /**
     * Both the reference value and the visible text must match, so typed text alone does not count
     * as a selection.
     */
    public TimedCondition isSelected(UiOAuthConfig auth) {
        return Conditions.and(Conditions.forMatcher(getSelectedValue(), Is.is(auth.getId())),
                Conditions.forMatcher(getSelectedText(), Is.is(auth.getText())));
    }

    protected abstract PageElement getReference();

    protected abstract PageElement getInputText();
}
