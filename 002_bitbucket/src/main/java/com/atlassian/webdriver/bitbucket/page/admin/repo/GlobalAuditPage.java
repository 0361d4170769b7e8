/*
 * Binds the system-wide audit log at a fixed URL and adds project and repository filters. While
 * binding, if the browser has been sent to a websudo page, it submits a password before the usual
 * waits run, so tests can open the page without handling that step themselves.
 */
package com.atlassian.webdriver.bitbucket.page.admin.repo;

import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.page.admin.WebSudoPage;

import org.apache.commons.lang3.StringUtils;

/**
 * PageObject for Audit logs at {@code "/plugins/servlet/audit"}.
 */
public class GlobalAuditPage extends AuditPage {

    /**
     * Null when built with the no-argument constructor.
     */
    private final String webSudoPassword;

    @ElementBy(xpath = "//div[contains(@class,'PROJECT-select__control')]/..")
    private PageElement projectFilter;

    @ElementBy(xpath = "//div[contains(@class,'REPOSITORY-select__control')]/..")
    private PageElement repositoryFilter;

    public GlobalAuditPage() {
        this(null);
    }

    public GlobalAuditPage(String webSudoPassword) {
        this.webSudoPassword = webSudoPassword;
    }

    @Override
    @WaitUntil
    public void doWait() {
        // Query variables are stripped before the check, so a websudo URL that carries parameters
        // still counts.
        if (getUrlWithoutVariables(driver.getCurrentUrl()).endsWith("/websudo")) {
            WebSudoPage webSudoPage = pageBinder.bind(WebSudoPage.class, getUrl());
            // With a blank or null password, the current username is submitted as the password
            // instead.
            if (StringUtils.isBlank(webSudoPassword)) {
                webSudoPage.submit(webSudoPage.getUsername());
            } else {
                webSudoPage.submit(webSudoPassword);
            }
        }
        // The shared waits run only after any websudo step, once the browser is on the audit page.
        super.doWait();
    }

    public AuditFilter<GlobalAuditPage> getProjectFilter() {
        return pageBinder.bind(AuditFilter.class, this, projectFilter);
    }

    public AuditFilter<GlobalAuditPage> getRepositoryFilter() {
        return pageBinder.bind(AuditFilter.class, this, repositoryFilter);
    }

    @Override
    public String getUrl() {
        return "/plugins/servlet/audit";
    }
}
