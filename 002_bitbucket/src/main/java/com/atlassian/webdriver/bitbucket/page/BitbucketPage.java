package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.element.BitbucketHeader;
import com.atlassian.webdriver.bitbucket.element.Flag;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.stream.Collectors;

import org.openqa.selenium.By;

/**
 * Base of the server's pages: the header, the {@code #content} of the page, flags and keyboard
 * shortcuts.
 */
public abstract class BitbucketPage extends AbstractPage
{
    @ElementBy(id = "content")
    protected PageElement content;

    @ElementBy(id = "header")
    private PageElement header;

    public BitbucketHeader getHeader()
    {
        return pageBinder.bind(BitbucketHeader.class, header);
    }

    /**
     * Types a keyboard shortcut into the page.
     */
    public void useShortcut(CharSequence shortcut)
    {
        body.type(shortcut);
    }

    /**
     * @return the flags the page shows now, {@code .aui-flag} elements
     */
    public List<Flag> getFlags()
    {
        return elementFinder.findAll(By.className("aui-flag")).stream()
                .map(flag -> pageBinder.bind(Flag.class, flag))
                .collect(Collectors.toList());
    }

    /**
     * Closes each flag the page shows.
     */
    public void closeFlags()
    {
        getFlags().stream()
                .filter(flag -> flag.isVisible().now())
                .forEach(Flag::close);
    }

    /**
     * @return the link in the error message of the flag shown, {@code .aui-flag .aui-message-error a}
     */
    public PageElement getAuiFlagErrorMessagesLink()
    {
        return elementFinder.find(By.cssSelector(".aui-flag .aui-message-error a"));
    }

    /**
     * @return the ids of the fields of the form that show an error
     */
    protected List<String> getFieldsWithErrors(PageElement form)
    {
        return ImmutableList.copyOf(ElementUtils.getFieldsWithErrors(form));
    }
}
