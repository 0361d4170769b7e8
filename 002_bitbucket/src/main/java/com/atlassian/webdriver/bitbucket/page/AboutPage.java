package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.regex.Pattern;

import org.openqa.selenium.By;

public class AboutPage extends BitbucketPage
{
    @SuppressWarnings("unused")
    @ElementBy(cssSelector = ".aui-page-panel-content .copyright")
    private PageElement copyrightStatement;

    @SuppressWarnings("unused")
    @ElementBy(cssSelector = ".aui-page-panel-content .licenses")
    private PageElement licenses;

    @Override
    public String getUrl()
    {
        return "/about";
    }

    public boolean hasCopyrightNotice()
    {
        Pattern copyrightPattern = Pattern.compile("Copyright \u00A9 2012( - \\d{4})? Atlassian Corporation Pty Ltd.");
      return copyrightPattern.matcher(copyrightStatement.getText()).find();
    }

    public List<String> getLibraries()
    {
        // Returns an immutable copy, so callers cannot change the list of texts.
        return ImmutableList.copyOf(ElementUtils.getElementTexts(licenses.findAll(By.tagName("li"))));
    }
}
