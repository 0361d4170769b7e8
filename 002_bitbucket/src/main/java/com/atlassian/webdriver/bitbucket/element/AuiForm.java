package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.WebDriverLocatable;
import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.List;

import org.openqa.selenium.By;

/**
 * Represents a aui form
 */
public class AuiForm extends LegacyElementPageObject
{
	public static final By SELECTOR = By.cssSelector("form.aui");

	public AuiForm (PageElement pageElement)
	{
		super(pageElement);
	}

	public AuiForm (By by)
	{
		super(by);
	}

	public AuiForm (By by, TimeoutType timeoutType)
	{
		super(by, timeoutType);
	}

	public AuiForm (By by, WebDriverLocatable context)
	{
		super(by, context);
	}

	public AuiForm (By by, WebDriverLocatable context, TimeoutType timeoutType)
	{
		super(by, context, timeoutType);
	}

	public AuiForm (WebDriverLocatable locatable, TimeoutType timeoutType)
	{
		super(locatable, timeoutType);
	}

	public String getFieldValue(String name)
	{
		return find(By.cssSelector("input[name='" + name + "']")).getValue();
	}

	public AuiForm setFieldValue(String name, String value)
	{
		find(By.cssSelector("input[name='" + name + "']")).clear().type(value);

		return this;
	}

	public AuiForm checkFieldValue(String name)
	{
		find(By.cssSelector("input[name='" + name + "']")).click();

		return this;
	}

	public boolean hasErrors()
	{
		// Any element with class "error" counts, field errors included. getErrors() reads only
		// aui-message-error, so this can be true while getErrors() is empty.
		return findAll(By.className("error")).size() != 0;
	}

	public boolean hasFieldErrors(String name)
	{
		return getFieldErrors(name).size() != 0;
	}

	public List<String> getErrors()
	{
		return getErrors(By.className("aui-message-error"));
	}

	public List<String> getFieldErrors(String name)
	{
		// Field errors are .error elements that follow the named input as siblings.
		return getErrors(By.cssSelector("input[name='" + name + "'] ~ .error"));
	}

	private List<String> getErrors(By selector)
	{
		// Lists.transform is a lazy view. Copying it reads every text once, now, so the list no
		// longer depends on the DOM.
		return Lists.newArrayList(
				Lists.transform(findAll(selector), new Function<PageElement, String>()
				{
					@Override
					public String apply(PageElement input)
					{
						return input.getText().trim();
					}
				}));
	}

	/**
	 * Selects the submit button of the form and binds to another OM in response
	 * @param next the OM to bind to after submit
	 * @param args any argument to bind to page with
	 */
	public <T> T submit(Class<T> next, Object... args)
	{
		PageElement submitButton = find(By.cssSelector("input.aui-button[type='submit']"));

		// Clicking a disabled button does nothing and the following bind would then time out, so
		// wait until it is enabled.
		Poller.waitUntilTrue("The submit button for the form should be enabled", Conditions.forSupplier(500, submitButton::isEnabled));

		submitButton.click();

		return pageBinder.bind(next, args);
	}

	/**
	 * Selects the cancel link if present and the binds to response
	 * @param next the OM to bind to after cancel
	 * @param args any argument to bind to page with
	 */
	public <T> T cancel(Class<T> next, Object... args)
	{
		find(By.cssSelector("a.cancel")).click();

		return pageBinder.bind(next, args);
	}

	/**
	 * Checks if a form field has an error state by looking for data-aui-validate-state attribute on field.
	 *
	 * @return true if the form field has invalid clientside validation state
	 */
	public boolean hasFieldError(String fieldName)
	{
		PageElement field = find(By.cssSelector("input[name='" + fieldName + "']"));

		String validationState = field.getAttribute("data-aui-validate-state");

		// A missing attribute counts as valid. Only the exact value "invalid" is an error.
		return validationState != null && validationState.equals("invalid");
	}
}
