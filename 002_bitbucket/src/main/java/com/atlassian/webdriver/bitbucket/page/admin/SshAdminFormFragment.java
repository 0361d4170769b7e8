/*
 * Drives the SSH section of the server settings form. It reads the two checkboxes through
 * isSelected and flips them by clicking. It reads the two text fields by value and replaces them
 * by clearing and then typing. Every mutator returns the fragment, so calls can be chained on the
 * same form.
 */
package com.atlassian.webdriver.bitbucket.page.admin;

import com.atlassian.aui.auipageobjects.AuiCheckbox;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.element.FormFragment;

import org.apache.commons.lang3.StringUtils;

/**
 * Fragment for the SSH settings on the admin page
 */
public class SshAdminFormFragment extends FormFragment<ServerSettingsPage> {

    @ElementBy(id = "sshEnabled")
    private AuiCheckbox enabledCheckbox;
    @ElementBy(id = "sshAccessKeysEnabled")
    private AuiCheckbox keyAccessEnabledCheckbox;
    @ElementBy(id = "sshPort")
    private PageElement portTextField;
    @ElementBy(id = "sshBaseUrl")
    private PageElement baseUrlTextField;

    public SshAdminFormFragment(ServerSettingsPage page) {
        super(page);
    }

    public boolean isEnabled() {
        return enabledCheckbox.isSelected();
    }

    public boolean isKeyAccessEnabled() {
        return keyAccessEnabledCheckbox.isSelected();
    }

    /**
     * A click flips the current state rather than setting one, so two calls restore the original
     * value; read isEnabled first when a particular state is needed.
     */
    public SshAdminFormFragment toggleEnabled() {
        enabledCheckbox.click();
        return this;
    }

    public SshAdminFormFragment toggleKeyAccessEnabled() {
        keyAccessEnabledCheckbox.click();
        return this;
    }

    public String getPort() {
        return portTextField.getValue();
    }

    public SshAdminFormFragment setPort(String port) {
        portTextField.clear().type(port);
        return this;
    }

    /**
     * Converts with toString, so 7999 is typed as "7999"; a null port throws NullPointerException
     * here.
     */
    public SshAdminFormFragment setPort(Number port) {
        return setPort(port.toString());
    }

    public String getBaseUrl() {
        // defaultString turns a null field value into an empty string, so this getter never
        // returns null, unlike getPort.
        return StringUtils.defaultString(baseUrlTextField.getValue());
    }

    public SshAdminFormFragment setBaseUrl(String baseUrl) {
        baseUrlTextField.clear().type(baseUrl);
        return this;
    }
}
