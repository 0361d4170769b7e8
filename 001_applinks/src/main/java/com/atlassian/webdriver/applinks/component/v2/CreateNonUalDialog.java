package com.atlassian.webdriver.applinks.component.v2;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.TimedElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedQuery;

import java.util.stream.Collectors;

import org.apache.commons.lang3.Validate;
import org.openqa.selenium.By;

public class CreateNonUalDialog extends AbstractCreationDialog
{
    @ElementBy(id = "applinks-create-nonual-form")
    protected PageElement createForm;
    @ElementBy(id = "application-name-new")
    protected PageElement nameTextBox;
    @ElementBy(id = "application-types-new")
    protected PageElement typeSelect;
    @ElementBy(id = "serviceProvider")
    PageElement serviceProviderTextBox;
    @ElementBy(id = "consumerKey")
    PageElement consumerKeyTextBox;
    @ElementBy(id = "sharedSecret")
    PageElement sharedSecretTextBox;
    @ElementBy(id = "requestTokenUrl")
    PageElement requestTokenUrlTextBox;
    @ElementBy(id = "accessTokenUrl")
    PageElement accessTokenUrlTextBox;
    @ElementBy(id = "authorizeUrl")
    PageElement authorizeUrlTextBox;
    @ElementBy(id = "createIncoming")
    PageElement createIncomingCheckBox;
    @ElementBy(className = "createNonUalLinkDialogError")
    PageElement createError;
    @ElementBy(className = "error")
    PageElement errors;
    /**
     * Hides AbstractDialog's field of the same name and locator. Methods in this class use this
     * one.
     */
    @ElementBy(xpath = "//div[@class='dialog-button-panel']//button[contains(text(), 'Continue')]")
    protected PageElement continueButton;


    @Override
    public TimedQuery<Boolean> isAt()
    {
        return createForm.timed().isVisible();
    }

    public CreateNonUalDialog setName(final String name)
    {
        Poller.waitUntilTrue(nameTextBox.timed().isVisible());
        nameTextBox.clear();
        nameTextBox.type(name);

        return this;
    }

    @Override
    public void clickContinue()
    {
        Poller.waitUntilTrue(continueButton.timed().isPresent());
        continueButton.click();
    }

    /**
     * Only for outgoing-only links. An absent incoming checkbox passes the check, but a checked
     * one throws IllegalArgumentException before anything is clicked. Waiting for Continue to
     * disappear shows that the dialog has moved on to the pause step.
     */
    public PauseDialog clickContinueToCreateNonUalLink()
    {
        Poller.waitUntilTrue(continueButton.timed().isVisible());
        Validate.isTrue(!createIncomingCheckBox.isPresent() || !createIncomingCheckBox.isSelected(), "For incoming links use clickContinueToCreateNonUalIncomingLink instead");
        continueButton.click();
        Poller.waitUntilFalse(continueButton.timed().isVisible());

        return pageBinder.bind(PauseDialog.class);
    }

    /**
     * Uses the same checkbox rule as the outgoing path. It returns this because on an error the
     * form stays open with Continue shown, so this object remains valid.
     */
    public CreateNonUalDialog clickContinueExpectingAnError()
    {
        Poller.waitUntilTrue(continueButton.timed().isVisible());
        Validate.isTrue(!createIncomingCheckBox.isPresent() || !createIncomingCheckBox.isSelected(), "For incoming links use clickContinueToCreateNonUalIncomingLink instead");
        continueButton.click();
        Poller.waitUntilTrue(continueButton.timed().isVisible());

        return this;
    }

    /**
     * Mirror of the outgoing check: an absent checkbox is accepted, but an unchecked one throws.
     * Nothing waits for this form to close before the next dialog is returned.
     */
    public CreateNonUalIncomingDialog clickContinueToCreateNonUalIncomingLink()
    {
        Poller.waitUntilTrue(continueButton.timed().isVisible());
        Validate.isTrue(!createIncomingCheckBox.isPresent() || createIncomingCheckBox.isSelected(), "For outgoing only links use clickContinueToCreateNonUalLink instead");
        continueButton.click();

        return getCreateNonUalIncomingDialog();
    }

    /**
     * Waits until the headline error is visible, so the wait times out when no error is shown.
     */
    public String getHeadlineError()
    {
        Poller.waitUntilTrue(createError.timed().isVisible());
        return createError.getText();
    }

    /**
     * @return The value of the Service Provider input field
     */
    public String getServiceProvider()
    {
        return getFieldValue(serviceProviderTextBox);
    }

    /**
     * @param value The name of the Service Provider.
     * @return This dialog instance.
     */
    public CreateNonUalDialog setServiceProvider(final String value)
    {
        return setTextBox(serviceProviderTextBox, value);
    }

    /**
     * @return The value of the Consumer Key input field
     */
    public String getConsumerKey()
    {
        return getFieldValue(consumerKeyTextBox);
    }

    /**
     * @param value The consumer key to be used.
     * @return This dialog instance.
     */
    public CreateNonUalDialog setConsumerKey(String value)
    {
        return setTextBox(consumerKeyTextBox, value);
    }

    /**
     * @return The value of the Shared Secret input field
     */
    public String getSharedSecret()
    {
        return getFieldValue(sharedSecretTextBox);
    }

    /**
     * @param value The shared secret key to be used.
     * @return This dialog instance.
     */
    public CreateNonUalDialog setSharedSecret(String value)
    {
        return setTextBox(sharedSecretTextBox, value);
    }

    /**
     * @return The value of the Request Token URL input field
     */
    public String getRequestTokenUrl()
    {
        return getFieldValue(requestTokenUrlTextBox);
    }

    /**
     * @param value The Request Token URL to be used.
     * @return This dialog instance.
     */
    public CreateNonUalDialog setRequestTokenUrl(final String value)
    {
        return setTextBox(requestTokenUrlTextBox, value);
    }

    /**
     * @return The value of the Access Token URL input field
     */
    public String getAccessTokenUrl()
    {
        return getFieldValue(accessTokenUrlTextBox);
    }

    /**
     * @param value The Access Token URL to be used.
     * @return This dialog instance.
     */
    public CreateNonUalDialog setAccessTokenUrl(final String value)
    {
        return setTextBox(accessTokenUrlTextBox, value);
    }

    /**
     * @return The value of the Authorize URL input field
     */
    public String getAuthorizeUrl()
    {
        return getFieldValue(authorizeUrlTextBox);
    }

    /**
     * @param value The Authorize URL to be used.
     * @return This dialog instance.
     */
    public CreateNonUalDialog setAuthorizeUrl(final String value)
    {
        return setTextBox(authorizeUrlTextBox, value);
    }

    /**
     * Clicks only when the box is unchecked, so repeated calls keep it checked. No method here
     * unchecks it.
     */
    public CreateNonUalDialog checkCreateIncomingCheckBox()
    {
        Poller.waitUntilTrue(createIncomingCheckBox.timed().isVisible());
        if (!createIncomingCheckBox.isSelected())
        {
            createIncomingCheckBox.click();
        }

        return this;
    }

    /**
     * Sets the passed value into the passed field.
     *
     * @param field The field to modify.
     * @param value The value to set for the field.
     * @return This dialog instance.
     */
    public CreateNonUalDialog setTextBox(final PageElement field, String value)
    {
        setFieldValue(field, value);

        return this;
    }

    /**
     * Returns the text of every element with class "error" at the moment of the call, without
     * waiting. The result is empty when none exist.
     */
    public Iterable<String> getVisibleErrors()
    {
        return elementFinder.findAll(By.className("error")).stream().map(PageElement::getText).collect(Collectors.toList());
    }

    public TimedElement getServiceProviderTextBoxTimed()
    {
        return serviceProviderTextBox.timed();
    }

    public TimedElement getConsumerKeyTextBoxTimed()
    {
        return consumerKeyTextBox.timed();
    }

    public TimedElement getSharedSecretTextBoxTimed()
    {
        return sharedSecretTextBox.timed();
    }

    public TimedElement getRequestTokenUrlTextBoxTimed()
    {
        return requestTokenUrlTextBox.timed();
    }

    public TimedElement getAccessTokenUrlTextBoxTimed()
    {
        return accessTokenUrlTextBox.timed();
    }

    public TimedElement getAuthorizeUrlTextBoxTimed()
    {
        return authorizeUrlTextBox.timed();
    }

    public TimedElement getCreateIncomingCheckBoxTimed()
    {
        return createIncomingCheckBox.timed();
    }

    public TimedElement getApplicationNameTextBoxTimed()
    {
        return nameTextBox.timed();
    }

    public TimedElement getApplicationTypeSelectTimed()
    {
        return typeSelect.timed();
    }
}
