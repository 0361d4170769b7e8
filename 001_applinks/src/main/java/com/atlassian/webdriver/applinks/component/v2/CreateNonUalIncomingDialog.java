package com.atlassian.webdriver.applinks.component.v2;

/**
 * The step after {@link CreateNonUalDialog} that sets up the incoming side of the link.
 */
public class CreateNonUalIncomingDialog extends AbstractDialog
{
}
