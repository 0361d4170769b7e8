/*
 * Mirror page shown while the mirror is waiting for approval. Binding waits until the
 * mirrorPending element is visible. Both action buttons take the mirror type and id from the
 * goToPrimary link before clicking, then bind a MirrorRequestDialog with those two values.
 */
package com.atlassian.webdriver.bitbucket.page.mirror;

import com.atlassian.pageobjects.binder.PageBindingWaitException;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.page.admin.mirror.MirrorRequestDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.openqa.selenium.By;

public class ApprovalRequiredPage extends MirrorNotificationPage
{
    /**
     * Captures the last two path segments before authorize; for example, a link ending
     * /upstream/m42/authorize gives type upstream and mirrorId m42.
     */
    private static final Pattern URL_PATTERN = Pattern.compile(
            "/(?<type>[^/]+)/(?<mirrorId>[^/]+)/authorize$");

    @ElementBy(id = "goToPrimary")
    private PageElement goToPrimaryButton;

    @ElementBy(id = "reregisterOnPrimary")
    private PageElement reRegisterOnPrimaryButton;

    @WaitUntil
    public void ensureCorrectPage()
    {
        PageElement pendingDiv = elementFinder.find(By.id("mirrorPending"));
        try
        {
            // Poller signals a timeout with an AssertionError; it is turned into
            // PageBindingWaitException so binding reports a wait failure for this page.
            Poller.waitUntilTrue(pendingDiv.timed().isVisible());
        }
        catch (AssertionError e)
        {
            throw new PageBindingWaitException("Failed to find mirrorPending element on placeholder page", this);
        }
    }

    public MirrorRequestDialog clickGoToPrimary()
    {
        // The link is read before the click, while the button is still on the current page.
        Matcher urlMatcher = getApprovalUrlMatcher();
        goToPrimaryButton.click();

        return pageBinder.bind(MirrorRequestDialog.class, urlMatcher.group("type"), urlMatcher.group("mirrorId"));
    }

    public MirrorRequestDialog clickReRegisterOnPrimary()
    {
        // Uses the goToPrimary link as well, so that button must be present even when only
        // re-registration is clicked.
        Matcher urlMatcher = getApprovalUrlMatcher();
        reRegisterOnPrimaryButton.click();

        return pageBinder.bind(MirrorRequestDialog.class, urlMatcher.group("type"), urlMatcher.group("mirrorId"));
    }

    private Matcher getApprovalUrlMatcher()
    {
        String approvalUrl = goToPrimaryButton.getAttribute("href");
        if (approvalUrl == null)
        {
            throw new IllegalStateException("Approval URL not found");
        }

        Matcher urlMatcher = URL_PATTERN.matcher(approvalUrl);
        // find with the $ anchor only needs the end of the link to match, so any scheme, host or
        // prefix before it is accepted.
        if (!urlMatcher.find())
        {
            throw new IllegalStateException(
                    "Approval URL '" + approvalUrl + "' does not match pattern " + URL_PATTERN);
        }
        return urlMatcher;
    }
}
