package com.atlassian.webdriver.bitbucket.page.admin.ratelimit;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.element.admin.ratelimit.ManageUserExemptionDialog;
import com.atlassian.webdriver.bitbucket.element.admin.ratelimit.UserExemptionsTable;
import com.atlassian.webdriver.bitbucket.page.admin.BitbucketAdminPage;

import javax.annotation.Nonnull;

import org.openqa.selenium.By;

/**
 * The users whose requests the server limits by their own token bucket, or not at all.
 */
public class RateLimitExemptionsPage extends BitbucketAdminPage
{
    @ElementBy(className = "add-exemption")
    private PageElement addButton;
    @ElementBy(className = "user-exemptions")
    private PageElement exemptions;

    public RateLimitExemptionsPage()
    {
    }

    public RateLimitExemptionsPage(String webSudoPassword)
    {
        super(webSudoPassword);
    }

    @Override
    public String getUrl()
    {
        return "/admin/rate-limit/exemptions";
    }

    /**
     * Opens the exemption dialog for a user who has none yet and enters the user's name in it.
     */
    public ManageUserExemptionDialog addExemption(@Nonnull String username)
    {
        addButton.click();
        ManageUserExemptionDialog dialog = pageBinder.bind(ManageUserExemptionDialog.class, elementFinder);
        dialog.find(By.name("exemption-user")).clear().type(username);
        return dialog;
    }

    public UserExemptionsTable getExemptionsTable()
    {
        return pageBinder.bind(UserExemptionsTable.class, exemptions);
    }
}
