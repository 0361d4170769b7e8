package com.atlassian.webdriver.applinks.component.v2;

/**
 * Base of the dialogs that create a link.
 */
public abstract class AbstractCreationDialog extends AbstractDialog
{
    /**
     * Binds the next dialog without waiting for it to show, so callers should poll its isAt.
     */
    public CreateNonUalIncomingDialog getCreateNonUalIncomingDialog()
    {
        return pageBinder.bind(CreateNonUalIncomingDialog.class);
    }
}
