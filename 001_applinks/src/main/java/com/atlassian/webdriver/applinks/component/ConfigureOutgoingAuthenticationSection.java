/*
 * Declares only an injected page binder and adds no page behaviour.
 */
package com.atlassian.webdriver.applinks.component;

import com.atlassian.pageobjects.PageBinder;

import jakarta.inject.Inject;

public class ConfigureOutgoingAuthenticationSection
{
    @Inject
    PageBinder pageBinder;
}
