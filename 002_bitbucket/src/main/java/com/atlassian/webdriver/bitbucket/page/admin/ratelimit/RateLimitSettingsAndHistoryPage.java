package com.atlassian.webdriver.bitbucket.page.admin.ratelimit;

import com.atlassian.bitbucket.dmz.ratelimit.TokenBucketSettings;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.element.admin.ratelimit.RateLimitHistoryTable;
import com.atlassian.webdriver.bitbucket.page.admin.BitbucketAdminPage;

import javax.annotation.Nonnull;

/**
 * The rate-limit administration page: whether the server limits requests, the token bucket each
 * user gets when it does, and the history of the users it has limited.
 */
public class RateLimitSettingsAndHistoryPage extends BitbucketAdminPage
{
    @ElementBy(cssSelector = ".rate-limit-settings input[name='enabled']")
    private PageElement enabledCheckbox;
    @ElementBy(cssSelector = ".rate-limit-settings input[name='capacity']")
    private PageElement capacityInput;
    @ElementBy(cssSelector = ".rate-limit-settings input[name='fillRate']")
    private PageElement fillRateInput;
    @ElementBy(cssSelector = ".rate-limit-settings button[type='submit']")
    private PageElement saveButton;
    @ElementBy(className = "rate-limit-history")
    private PageElement history;

    public RateLimitSettingsAndHistoryPage()
    {
    }

    public RateLimitSettingsAndHistoryPage(String webSudoPassword)
    {
        super(webSudoPassword);
    }

    @Override
    public String getUrl()
    {
        return "/admin/rate-limit/settings";
    }

    public RateLimitHistoryTable getHistoryTable()
    {
        return pageBinder.bind(RateLimitHistoryTable.class, history, this);
    }

    /**
     * @return the bucket in the form; the form shows the saved one until it is changed
     */
    public TokenBucketSettings getTokenBucketSettings()
    {
        return new TokenBucketSettings.Builder()
                .capacity(Integer.parseInt(capacityInput.getValue()))
                .fillRate(Integer.parseInt(fillRateInput.getValue()))
                .build();
    }

    public boolean isEnabled()
    {
        return enabledCheckbox.isSelected();
    }

    /**
     * Saves the form and waits for the page to load again; the new page shows a flag when the
     * server took the settings.
     */
    public RateLimitSettingsAndHistoryPage save()
    {
        waitForPageLoad(saveButton::click);
        return pageBinder.bind(RateLimitSettingsAndHistoryPage.class);
    }

    public RateLimitSettingsAndHistoryPage setEnabled(boolean enabled)
    {
        if (enabledCheckbox.isSelected() != enabled)
        {
            enabledCheckbox.click();
        }
        return this;
    }

    public RateLimitSettingsAndHistoryPage setTokenBucketSettings(@Nonnull TokenBucketSettings settings)
    {
        capacityInput.clear().type(Integer.toString(settings.getCapacity()));
        fillRateInput.clear().type(Integer.toString(settings.getFillRate()));
        return this;
    }
}
