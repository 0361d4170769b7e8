/*
 * Page object for the dialog that chooses how to create a new link. The page counts as at this
 * dialog when its frame is visible, and its one action leads into the legacy creation dialog.
 */
package com.atlassian.webdriver.applinks.component.v3;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.webdriver.applinks.component.v2.AbstractDialog;

public class CreateNewLinkSelectorDialog extends AbstractDialog {

    @ElementBy(id = "applinks-create-new-link-dialog")
    private PageElement createNewLinkSelectorDialogFrame;

    @ElementBy(id = "applinks-create-new-legacy-button")
    private PageElement applinksCreateNewLinkLegacyButton;

    @Override
    public TimedQuery<Boolean> isAt() {
        return createNewLinkSelectorDialogFrame.timed().isVisible();
    }

    /**
     * Clicks the legacy button, which shows the create dialog, and binds that dialog.
     */
    public CreateNewLinkDialog openCreateNewLinkDialog() {
        // No wait comes before the click, so the dialog should already be shown, for example once
        // isAt holds.
        applinksCreateNewLinkLegacyButton.click();
        return pageBinder.bind(CreateNewLinkDialog.class);
    }
}
