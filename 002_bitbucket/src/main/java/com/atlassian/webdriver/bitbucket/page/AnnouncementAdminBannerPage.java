package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.aui.auipageobjects.AuiCheckbox;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.Queries;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.webdriver.bitbucket.page.admin.BitbucketAdminPage;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;

import org.hamcrest.Matchers;

/**
 * AnnouncementAdminBannerPage
 * <p>
 * This page object represents the admin view of the announcement banner of the Bitbucket site.
 */
public class AnnouncementAdminBannerPage extends BitbucketAdminPage
{
    private static final String URL = "/admin/announcement-banner";

    /**
     * These two strings are what getAudience returns and what setAudience compares against.
     */
    private static final String ALL = "ALL";
    private static final String AUTHENTICATED = "AUTHENTICATED";

    @ElementBy (id = "announcement-banner-enabled-on")
    private AuiCheckbox enableBannerRadioButton;

    @ElementBy (id = "announcement-banner-enabled-off")
    private AuiCheckbox disableBannerRadioButton;

    @ElementBy (id = "audience-authenticated")
    private AuiCheckbox authenticatedAudienceRadioButton;

    @ElementBy (id = "audience-public")
    private AuiCheckbox publicAudienceRadioButton;

    @ElementBy (cssSelector = "#announcement-banner-admin-container textarea")
    private PageElement messageTextArea;

    @ElementBy (cssSelector = "#announcement-banner-admin-container .aui-button-primary")
    private PageElement saveButton;

    @ElementBy (cssSelector = ".banner-preview .announcement-banner-content")
    private PageElement previewMessage;

    @ElementBy (cssSelector = ".banner-preview .announcement-banner-content")
    private PageElement bannerPreview;

    public AnnouncementAdminBannerPage()
    {
        super();
    }

    public AnnouncementAdminBannerPage(String webSudoPassword)
    {
        super(webSudoPassword);
    }

    /**
     * Waits for the save button to be enabled and clicks it.
     */
    public void clickSaveButton()
    {
        // Waits with the default timeout and fails if the button never becomes enabled.
        Poller.waitUntilTrue(saveButton.timed().isEnabled());
        saveButton.click();
    }

    public String getAudience()
    {
        // Anything but the authenticated option being selected reports ALL, including neither
        // being selected.
        return authenticatedAudienceRadioButton.isSelected() ? AUTHENTICATED : ALL;
    }

    /**
     * Sets the audience of the banner
     * @param audience the audience, {@code "AUTHENTICATED"} or any other value for all users
     */
    public void setAudience(String audience)
    {
        // Exact, case-sensitive match: "authenticated" selects the public audience. A null
        // audience throws.
        if (audience.equals(AUTHENTICATED))
        {
            authenticatedAudienceRadioButton.select();
        }
        else
        {
            publicAudienceRadioButton.select();
        }
    }

    public boolean getEnabled()
    {
        return enableBannerRadioButton.isSelected();
    }

    /**
     * Sets the enabled field of the banner use a boolean
     * @param isEnabled whether the banner should be enabled
     */
    public void setEnabled(boolean isEnabled)
    {
        if (isEnabled)
        {
            enableBannerRadioButton.select();
        }
        else
        {
            disableBannerRadioButton.select();
        }
    }

    /**
     * Gets the text in the textarea of the ui
     *
     * @return the contents of the textarea
     */
    public String getMessage()
    {
        return messageTextArea.getValue();
    }

    /**
     * Sets the banner message
     *
     * @param textMessage the message to be set in the banner
     */
    public void setMessage(String textMessage)
    {
        // Cleared first so the new text replaces the existing message instead of being appended to
        // it.
        messageTextArea.clear().type(textMessage);
        // Waits until the textarea holds exactly the typed text, so a later read or save sees the
        // whole message.
        Poller.waitUntil(messageTextArea.timed().getValue(), Matchers.equalTo(textMessage));
    }

    /**
     * Gets the HTML of the banner preview
     *
     * @return a timed query for the HTML of the preview message element
     */
    public TimedQuery<String> getPreviewHtml()
    {
        // The element is looked up again on each poll, since a re-render can replace the preview
        // element.
        return Queries.forSupplier(timeouts, () -> ElementUtils.getHtml(getPreviewMessageElement()));
    }

    /**
     * Returns a reference to the preview message element currently on the page. A new element will have to be selected after any actions that cause a re-render.
     *
     * @return a reference to the preview message element.
     */
    public PageElement getPreviewMessageElement()
    {
        // Per this method's contract, callers must call it again after any action that re-renders
        // the preview.
        return previewMessage;
    }

    @Override
    public String getUrl()
    {
        return URL;
    }
}
