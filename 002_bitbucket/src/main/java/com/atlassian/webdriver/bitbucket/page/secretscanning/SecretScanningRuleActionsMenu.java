package com.atlassian.webdriver.bitbucket.page.secretscanning;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;

import javax.annotation.Nonnull;

import org.openqa.selenium.By;

/**
 * The actions menu of one secret-scanning rule, opened from the rule's row.
 */
public class SecretScanningRuleActionsMenu extends AbstractElementPageObject
{
    private final int ruleId;

    public SecretScanningRuleActionsMenu(@Nonnull PageElement menu, int ruleId)
    {
        super(menu);
        this.ruleId = ruleId;
    }

    /**
     * Deletes the rule and waits until the list no longer shows it.
     */
    public SecretScanningListPage delete()
    {
        find(By.cssSelector("[data-testid='actions-menu--delete']")).click();
        Poller.waitUntilFalse(elementFinder.find(By.cssSelector(".secret-scanning-row[data-testid='" + ruleId + "']"))
                .timed().isPresent());
        return pageBinder.bind(SecretScanningListPage.class);
    }

    public SecretScanningEditPage edit()
    {
        find(By.cssSelector("[data-testid='actions-menu--edit']")).click();
        return pageBinder.bind(SecretScanningEditPage.class, ruleId);
    }
}
