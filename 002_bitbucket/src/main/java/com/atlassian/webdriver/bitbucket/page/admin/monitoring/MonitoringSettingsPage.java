/*
 * Page object for the monitoring settings admin page at /admin/monitoring. It can be opened with a
 * web sudo password and exposes the JMX and IPD toggles as raw page elements, so tests click and
 * inspect them directly.
 */
package com.atlassian.webdriver.bitbucket.page.admin.monitoring;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.page.admin.BitbucketAdminPage;

public class MonitoringSettingsPage extends BitbucketAdminPage {
    @ElementBy(id = "monitoring-settings-container")
    private PageElement container;

    @ElementBy(id = "enable-jmx-toggle")
    private PageElement jmxToggle;

    @ElementBy(id = "enable-ipd-toggle")
    private PageElement ipdToggle;

    public MonitoringSettingsPage() {
    }

    public MonitoringSettingsPage(final String webSudoPassword) {
        super(webSudoPassword);
    }

    @Override
    public String getUrl() {
        return "/admin/monitoring";
    }

    public PageElement getJmxToggle() {
        return jmxToggle;
    }

    public PageElement getIpdToggle() {
        return ipdToggle;
    }
}
