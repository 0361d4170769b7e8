package com.atlassian.webdriver.bitbucket.element.commit.signature;

import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;

import javax.annotation.Nonnull;

/**
 * The dialog telling whether a commit's signature is verified, opened from the commit's signature
 * button; binding waits until it is shown.
 */
public class CommitSignatureDialog extends AbstractElementPageObject
{
    public CommitSignatureDialog(@Nonnull PageElement container)
    {
        super(container);
    }

    @WaitUntil
    protected void waitUntilOpen()
    {
        Poller.waitUntilTrue(container.timed().isVisible());
    }
}
