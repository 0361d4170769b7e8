/*
 * Adds labels through the label editor and then closes it back to a LabelList. addLabel returns
 * this, so several labels can be added before closeEditor is called.
 */
package com.atlassian.webdriver.bitbucket.element.label;

import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;

import jakarta.inject.Inject;

import org.openqa.selenium.By;
import org.openqa.selenium.Keys;

/**
 * Provides an editor for adding repository labels.
 */
public class SimpleLabelEditor {
    @Inject
    protected PageBinder pageBinder;

    @ElementBy(className = "label-editor")
    private PageElement container;

    @ElementBy(className = "label-edit-close-btn")
    private PageElement closeButton;

    public SimpleLabelEditor addLabel(String label) {
        // The input is looked up again within the editor container on every call.
        PageElement input = container.find(By.tagName("input"));
        input.type(label);
        // Pressing Return submits the typed text as a label.
        input.type(Keys.RETURN);
        return this;
    }

    public LabelList closeEditor(){
        closeButton.click();
        // A fresh LabelList is bound so that its labels are read after the editor has closed.
        return pageBinder.bind(LabelList.class);
    }
}
