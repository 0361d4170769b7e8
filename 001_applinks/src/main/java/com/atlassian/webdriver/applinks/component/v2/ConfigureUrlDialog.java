/*
 * Page object for the dialog that configures an application URL. It exposes the entered URL, the
 * corrected URL and the use-entered-URL checkbox as timed elements, and it can overwrite the
 * corrected URL. clickContinueAndOpenNonUalDialog submits the form and binds the next dialog,
 * CreateNonUalDialog.
 */
package com.atlassian.webdriver.applinks.component.v2;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.TimedElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedQuery;

public class ConfigureUrlDialog extends AbstractDialog
{
    @ElementBy(id = "applinks-configure-url-form")
    protected PageElement urlDialogForm;
    @ElementBy(id = "application-url-userdefined")
    protected PageElement userDefinedUrl;
    @ElementBy(id = "application-url-corrected")
    protected PageElement correctedUrl;
    @ElementBy(id = "use-application-url-userdefined")
    protected PageElement useEnteredUrl;
    /**
     * This field hides the inherited continueButton with the same locator; the methods in this
     * class use this one.
     */
    @ElementBy(xpath = "//div[@class='dialog-button-panel']//button[contains(text(), 'Continue')]")
    protected PageElement continueButton;
    @ElementBy(className = "urlError")
    protected PageElement warning;

    /**
     * Narrower than the inherited check: it requires this dialog's own form to be visible, not
     * just any aui-dialog element to be present.
     */
    @Override
    public TimedQuery<Boolean> isAt()
    {
        return urlDialogForm.timed().isVisible();
    }

    public CreateNonUalDialog clickContinueAndOpenNonUalDialog()
    {
        Poller.waitUntilTrue(continueButton.timed().isPresent());
        continueButton.click();
        // Binds the next dialog straight after the click, without first waiting for this form to
        // close.
        return getCreateNonUalDialog();
    }

    public CreateNonUalDialog getCreateNonUalDialog()
    {
        return pageBinder.bind(CreateNonUalDialog.class);
    }

    public TimedElement getUserDefinedUrlTextBoxTimed()
    {
        return userDefinedUrl.timed();
    }

    public TimedElement getCorrectedUrlTextBoxTimed()
    {
        return correctedUrl.timed();
    }

    public void setCorrectedUrl(final String url)
    {
        // Uses the inherited setFieldValue, which waits for the field to be present and clears it
        // before typing.
        setFieldValue(correctedUrl, url);
    }

    public TimedElement getUseEnteredUrlCheckBoxTimed()
    {
        return useEnteredUrl.timed();
    }

    public String getWarning()
    {
        Poller.waitUntilTrue(warning.timed().isPresent());
        // Waits for presence and then for visibility, so the text is read only once the warning is
        // shown.
        Poller.waitUntilTrue(warning.timed().isVisible());
        return warning.getText();
    }

    public String getCorrectedUrl()
    {
        // Reads the value at once, with no wait, unlike getWarning.
        return correctedUrl.getValue();
    }

}
