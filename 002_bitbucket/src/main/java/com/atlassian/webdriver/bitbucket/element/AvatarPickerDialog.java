/*
 * Drives an avatar picker dialog. It uploads an image through the upload field, can wait for the
 * image explorer to drop its "empty" class, and saves through the dialog's main action. clickDone
 * returns the page object given to the constructor rather than binding a new page.
 */
package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.bitbucket.page.BitbucketPage;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;

import org.openqa.selenium.By;

public class AvatarPickerDialog<T extends BitbucketPage> extends Dialog2
{
	@ElementBy (cssSelector = ".image-upload-and-crop-container .faux-upload-field")
	private PageElement uploadField;

	@ElementBy (className = "image-explorer-container")
	private PageElement imageContainer;

	private final T page;

	public AvatarPickerDialog (By container, T page)
	{
		super(container);
		this.page = page;
	}

	public AvatarPickerDialog (By container, TimeoutType timeout, T page)
	{
		super(container, timeout);
		this.page = page;
	}

	public AvatarPickerDialog<T> uploadImage (String path)
	{
		// Returns without waiting for the image to appear.
		return uploadImage(path, false);
	}

	public AvatarPickerDialog<T> uploadImage (String path, boolean wait)
	{
		ElementUtils.uploadFile(uploadField, path);

		if (wait)
		{
			// Blocks until the image container no longer has the "empty" class, meaning the
			// uploaded image is shown.
			Poller.waitUntilFalse(isImageEmpty());
		}

		return this;
	}

	public boolean hasErrors ()
	{
		// Any aui-message inside the dialog counts as an error.
		return find(By.className("aui-message")).isPresent();
	}

	public TimedCondition isImageEmpty ()
	{
		return imageContainer.timed().hasClass("empty");
	}

	/**
	 * Returns the same page instance that was passed in, so its state is not rebound.
	 */
	public T clickDone ()
	{
		clickMainAction();
		return page;
	}

	/**
	 * Supplies the cancel locator that Dialog2 uses.
	 */
	@Override
	By getCancelLinkLocator ()
	{
		return By.className("avatar-picker-cancel");
	}

	@Override
	By getMainActionLocator ()
	{
		return By.className("avatar-picker-save");
	}
}
