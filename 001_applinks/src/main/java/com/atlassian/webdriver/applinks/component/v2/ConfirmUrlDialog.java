package com.atlassian.webdriver.applinks.component.v2;

/**
 * Asks to confirm the entered URL before the link is created.
 */
public class ConfirmUrlDialog extends AbstractDialog
{
    /**
     * Binds the next dialog without waiting for it to show, so callers should poll its isAt.
     */
    public CreateUalDialog clickContinueAndOpenCreateUalDialog()
    {
        clickContinue();
        return pageBinder.bind(CreateUalDialog.class);
    }
}
