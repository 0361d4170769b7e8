/*
 * Reads the repository labels shown on a page and opens either one label's repository dialog or
 * the label editor. getLabels wraps every element with the aui-label class in a Label, which
 * captures its text once when built, and getLabelByName searches that list. Label is an inner
 * class so that clicking it can use the outer pageBinder to bind the dialog.
 */
package com.atlassian.webdriver.bitbucket.element.label;

import com.atlassian.bitbucket.util.MoreCollectors;
import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.webdriver.bitbucket.page.label.LabelsForRepositoryDialog;

import jakarta.inject.Inject;

import java.util.List;

import org.openqa.selenium.By;

/**
 * Page object for label list items
 */
public class LabelList
{
    @Inject
    protected PageElementFinder elementFinder;

    @Inject
    protected PageBinder pageBinder;

    @ElementBy(className = "empty-labels-input")
    private PageElement labelsInput;

    /**
     * Searches the whole page through elementFinder rather than a container, so any aui-label
     * element anywhere is included. The returned list is immutable.
     */
    public List<Label> getLabels() {
        return elementFinder.findAll(By.className("aui-label")).stream()
                .map(element -> new Label(element))
                .collect(MoreCollectors.toImmutableList());
    }

    public Label getLabelByName(final String labelName) {
        // Only the argument is lowercased, not the label text, so "Backend" is searched as
        // "backend" and matches only a label whose text is exactly "backend". Returns null when
        // nothing matches.
        return getLabels().stream()
                .filter(label -> label.getLabelName().equals(labelName.toLowerCase()))
                .findAny()
                .orElse(null);
    }

    public class Label {
        private final PageElement labelLink;
        private final String labelName;

        public Label(final PageElement labelLink)
        {
            this.labelLink = labelLink;
            // The text is read once here, so a later change on the page does not alter
            // getLabelName.
            this.labelName = labelLink.getText();
        }

        public String getLabelName() {
            return labelName;
        }

        public LabelsForRepositoryDialog clickLabel() {
            labelLink.click();
            // The label's name is the argument the dialog is bound with.
            return pageBinder.bind(LabelsForRepositoryDialog.class, getLabelName());
        }
    }

    public SimpleLabelEditor editLabels() {
        labelsInput.click();
        return pageBinder.bind(SimpleLabelEditor.class);
    }
}
