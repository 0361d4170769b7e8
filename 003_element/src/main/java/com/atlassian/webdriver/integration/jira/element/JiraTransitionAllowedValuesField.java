/*
 * Wraps a select element on a Jira transition screen so a test can read its value and choose
 * options by value. The string setter splits on commas and passes the list to the list setter,
 * which walks every option and clicks only where its state differs from the wanted one.
 */
package com.atlassian.webdriver.integration.jira.element;

import com.atlassian.pageobjects.elements.PageElement;
import com.google.common.collect.Lists;

import java.util.List;

import org.openqa.selenium.By;

public class JiraTransitionAllowedValuesField implements JiraTransitionField {
    private final PageElement selectInput;
    /**
     * Read once, from whether the multiple attribute is present.
     */
    private boolean isMultiple;

    public JiraTransitionAllowedValuesField(PageElement element) {
        this.selectInput = element;
        this.isMultiple = selectInput.getAttribute("multiple") != null;
    }
    
    @Override
    public String getValue() {
        return selectInput.getValue();
    }

    @Override
    public void setValue(String value) {
        // A comma-separated string becomes a list without trimming, so "a, b" yields "a" and " b".
        // Null gives no values, so a multiple select is cleared.
        setValue(value == null ? Lists.newArrayList() : Lists.newArrayList(value.split(",")));
    }

    public void setValue(List<String> values) {
        // Rejects extra values before any click; an empty list clicks nothing.
        if (!isMultiple && values.size() > 1) {
            throw new IllegalArgumentException("Not a multiple allowedValues, can only set one value");
        }
        for (PageElement option : getOptions()) {
            if (values.contains(option.getValue()) && !option.isSelected()) {
                option.click();
            }
            // Only multiple selects deselect here, since a single select drops its old choice when
            // another is clicked.
            if (isMultiple && !values.contains(option.getValue()) && option.isSelected()) {
                option.click();
            }
        }
    }

    private List<PageElement> getOptions() {
        return selectInput.findAll(By.tagName("option"));
    }

    private List<PageElement> getSelectedOptions() {
        return selectInput.findAll(By.cssSelector("option[selected]"));
    }
}
