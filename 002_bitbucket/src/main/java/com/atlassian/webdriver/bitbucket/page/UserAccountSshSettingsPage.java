package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.element.UserAccountSshKeyRow;
import com.atlassian.webdriver.bitbucket.util.Locators;

import java.util.List;

/**
 * The user's SSH keys, one row each.
 */
public class UserAccountSshSettingsPage extends UserAccountSettingsPage
{
    @ElementBy(id = "ssh-keys-table")
    private PageElement sshKeysTable;

    @Override
    public String getUrl()
    {
        return "/plugins/servlet/ssh/account/keys";
    }

    /**
     * @return one row object per table row; a table with no rows gives an empty list
     */
    public List<UserAccountSshKeyRow> getSshKeys()
    {
        return sshKeysTable.findAll(Locators.tableRow(), UserAccountSshKeyRow.class);
    }
}
