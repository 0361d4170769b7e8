/*
 * Page object for the mail server admin form. Setters clear a field, type the value and return the
 * page so calls can chain, and getters read the current field values back. Saving is a single
 * click. Deleting takes two steps: clickDelete opens the confirmation dialog and waits for it,
 * then clickDeleteConfirm clicks the dialog's main action inside waitForPageLoad. clickTest also
 * waits for a page load, after which the test success or failure text can be read.
 */
package com.atlassian.webdriver.bitbucket.page.admin;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.element.Dialog2;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.By;

public class MailServerConfigPage extends BitbucketAdminPage
{
    @ElementBy (className = "stash-mailserver-form")
    private PageElement parentForm;

    @ElementBy (id = "hostname")
    private PageElement hostname;

    @ElementBy (id = "serverEmail")
    private PageElement serverEmail;

    @ElementBy (id = "port")
    private PageElement port;

    @ElementBy (id = "username")
    private PageElement username;

    @ElementBy (id = "password")
    private PageElement password;

    @ElementBy (id = "save")
    private PageElement saveButton;

    @ElementBy (id = "delete")
    private PageElement deleteButton;

    @ElementBy (id = "testAddress")
    private PageElement testAddress;

    @ElementBy (id = "test")
    private PageElement testButton;

    @ElementBy (cssSelector = "#testButtonContainer .success")
    private PageElement testSuccessMessage;

    @ElementBy (cssSelector = "#testButtonContainer .error")
    private PageElement testFailureMessage;

    /**
     * Matched by the generic info message class; getDeletedMessage returns its trimmed text, or
     * null when it is absent.
     */
    @ElementBy (cssSelector = ".aui-message-info")
    private PageElement deletedMessage;

    @ElementBy (cssSelector = ".autofill-protected-password-overlay")
    private PageElement passwordOverlay;

    public MailServerConfigPage() {
    }

    public MailServerConfigPage(final String webSudoPassword)
    {
        super(webSudoPassword);
    }

    @Override
    public String getUrl()
    {
        return "/admin/mail-server";
    }

    public MailServerConfigPage setHostname(final String hostname)
    {
        this.hostname.clear().type(hostname);
        return this;
    }

    public MailServerConfigPage setServerEmailAddress(final String serverEmailAddress)
    {
        this.serverEmail.clear().type(serverEmailAddress);
        return this;
    }

    public MailServerConfigPage setPort(final String port)
    {
        this.port.clear().type(port);
        return this;
    }

    public MailServerConfigPage setUsername(final String username)
    {
        this.username.clear().type(username);
        return this;
    }

    public MailServerConfigPage setPassword(final String password)
    {
        // setPassword clicks this overlay before any typing into the password field.
        passwordOverlay.click();

        // StringUtils.isEmpty is true for both null and "", so either value takes the
        // type-and-clear path instead of typing the value itself.
        if (StringUtils.isEmpty(password))
        {
            // type a character and clear it again to leave the field empty
            this.password.clear().type(" ").clear();
        }
        else
        {
            this.password.clear().type(password);
        }
        return this;
    }

    public MailServerConfigPage setTestAddress(final String testAddress)
    {
        this.testAddress.clear().type(testAddress);
        return this;
    }

    public String getHostname()
    {
        return hostname.getValue();
    }

    public String getServerEmailAddress()
    {
        return serverEmail.getValue();
    }

    public String getPassword()
    {
        return password.getValue();
    }

    /**
     * Looked up at call time by a fixed id instead of through an injected field.
     */
    public String getPasswordError()
    {
        return elementFinder.find(By.id("password-error-message-0")).getText();
    }

    public String getPort()
    {
        return port.getValue();
    }

    public String getUsername()
    {
        return username.getValue();
    }

    public String getTestAddress()
    {
        return testAddress.getValue();
    }

    public String getTestSuccessMessage()
    {
        return testSuccessMessage.getText();
    }

    public String getTestFailureMessage()
    {
        return testFailureMessage.getText();
    }

    public MailServerConfigPage clickSave()
    {
        saveButton.click();
        return this;
    }

    /**
     * Must run before clickDeleteConfirm, which finds the dialog by the same id and expects it to
     * be open.
     */
    public MailServerConfigPage clickDelete()
    {
        deleteButton.click();

        final Dialog2 dialog = elementFinder.find(By.id("delete-mail-sever-config-dialog"), Dialog2.class);
        Poller.waitUntilTrue(dialog.isOpen());
        return this;
    }

    public MailServerConfigPage clickDeleteConfirm()
    {
        // The dialog is looked up again inside the runnable and its main action is clicked within
        // waitForPageLoad, so the method returns after the resulting page load.
        waitForPageLoad(new Runnable()
        {
            @Override
            public void run()
            {
                final Dialog2 dialog = elementFinder.find(By.id("delete-mail-sever-config-dialog"), Dialog2.class);
                dialog.clickMainAction();
            }
        });
        return this;
    }

    /**
     * The test click is wrapped in waitForPageLoad, so the success or failure message is read from
     * the page that loads afterwards.
     */
    public MailServerConfigPage clickTest()
    {
        waitForPageLoad(new Runnable()
        {
            @Override
            public void run()
            {
                testButton.click();
            }
        });
        return this;
    }

    /**
     * Delegates to the base class helper, scoped to the mail server form.
     */
    public List<String> getFieldsWithErrors()
    {
        return getFieldsWithErrors(parentForm);
    }

    public String getDeletedMessage()
    {
        if (deletedMessage.isPresent())
        {
            return deletedMessage.getText().trim();
        }
        else
        {
            return null;
        }
    }
}
