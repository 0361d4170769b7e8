package com.atlassian.webdriver.applinks.component.v2;

/**
 * The dialog that creates a link to an application that speaks the application-links protocol,
 * here or on the remote application after a redirect.
 */
public class CreateUalDialog extends AbstractDialog
{
}
