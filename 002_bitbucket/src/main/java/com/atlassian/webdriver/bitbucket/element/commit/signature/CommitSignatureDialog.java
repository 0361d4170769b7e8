package com.atlassian.webdriver.bitbucket.element.commit.signature;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.element.LegacyElementPageObject;

import javax.annotation.Nonnull;

/**
 * The dialog telling whether a commit's signature is verified, opened from a row of a commit list:
 * {@code [data-testid='commit-signature-dialog']}.
 */
public class CommitSignatureDialog extends LegacyElementPageObject
{
    public CommitSignatureDialog(@Nonnull PageElement container)
    {
        super(container);
    }
}
