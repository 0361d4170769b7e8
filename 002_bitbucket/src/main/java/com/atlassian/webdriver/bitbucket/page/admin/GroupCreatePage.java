package com.atlassian.webdriver.bitbucket.page.admin;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;

import java.util.List;

import org.openqa.selenium.By;

/**
 * Admin page that creates a group.
 */
public class GroupCreatePage extends BitbucketAdminPage
{
    @ElementBy(id = "name")
    private PageElement nameTextbox;

    @ElementBy(cssSelector = "form.aui input[type=submit]")
    private PageElement createButton;

    @Override
    public String getUrl()
    {
        return "/admin/groups?create";
    }

    public GroupCreatePage setName(String name)
    {
        nameTextbox.clear().type(name);
        return this;
    }

    /**
     * The new group's page, which binds only when the group was created.
     */
    public GroupEditPage clickCreateSuccess()
    {
        createButton.click();
        return pageBinder.bind(GroupEditPage.class);
    }

    /**
     * Waits for the form to come back with its errors.
     */
    public GroupCreatePage clickCreateFail()
    {
        waitForPageLoad(() -> createButton.click());
        return pageBinder.bind(GroupCreatePage.class);
    }

    public List<String> getFieldsWithErrors()
    {
        return getFieldsWithErrors(body.find(By.cssSelector("form.aui")));
    }
}
