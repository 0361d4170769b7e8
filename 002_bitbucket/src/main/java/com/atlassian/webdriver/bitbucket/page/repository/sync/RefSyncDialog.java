/*
 * Page object for the ref sync dialog, a Dialog2 bound to the element with id ref-sync-dialog. It
 * finds the discard, merge and rebase choices in the dialog body by their data-option attribute
 * and reports whether each is present. Running the main action through this class hands control to
 * a second, merge conflict dialog.
 */
package com.atlassian.webdriver.bitbucket.page.repository.sync;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.element.Dialog2;
import com.atlassian.webdriver.utils.by.ByDataAttribute;

import org.openqa.selenium.By;

public class RefSyncDialog extends Dialog2 {
    private static final String DIALOG_ID = "ref-sync-dialog";

    public RefSyncDialog() {
        super(By.id(DIALOG_ID));
    }

    /**
     * The returned object is a plain Dialog2 bound to merge-conflict-dialog, not this dialog, so
     * later calls act on the conflict dialog.
     */
    public Dialog2 clickMainActionExpectingMergeConflict() {
        clickMainActionExpectingAnotherDialog();

        // Binds the merge conflict dialog opened by the main action
        return pageBinder.bind(Dialog2.class, By.id("merge-conflict-dialog"));
    }

    public PageElement getDiscardOption() {
        return dialogPanelBody.find(ByDataAttribute.byData("option", "discard"));
    }

    public PageElement getMergeOption() {
        return dialogPanelBody.find(ByDataAttribute.byData("option", "merge"));
    }

    public PageElement getRebaseOption() {
        return dialogPanelBody.find(ByDataAttribute.byData("option", "rebase"));
    }

    /**
     * The has* checks use isPresent on the found option, so an option that is not rendered reads
     * as false.
     */
    public boolean hasDiscard() {
        return getDiscardOption().isPresent();
    }

    public boolean hasMerge() {
        return getMergeOption().isPresent();
    }

    public boolean hasRebase() {
        return getRebaseOption().isPresent();
    }
}
