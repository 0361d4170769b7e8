/*
 * Reads the lines of a source view rendered as text nodes separated by BR elements, by running a
 * script in the browser once the page has loaded.
 */
package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.timeout.TimeoutType;

import java.util.List;

import org.openqa.selenium.By;

public class LegacySourceFileContent extends SourceFileContent
{
    public LegacySourceFileContent(By locator, TimeoutType timeoutType)
    {
        super(locator, timeoutType);
    }

    @Override
    public List<String> getSourceLines()
    {
        waitUntilPageLoaded();

        // Uses the page's jQuery and underscore, and pushes a line at each BR, so the nodes 'a',
        // BR, 'b', 'c', BR give ['a', 'bc'].
        final String script = "return (function(container) {" +
                "var lines = []," +
                "    currentLine = '';" +
                "_.each(container.childNodes, function(node) {" +
                "    if ('BR' === node.tagName) {" +
                "        lines.push(currentLine);" +
                "        currentLine = '';" +
                "    } else {" +
                "        currentLine += node.textContent;" +
                "    }" +
                "});" +
                "return lines;" +
                "})(jQuery('pre.code > code')[0]);";

        return (List<String>) javascript().execute(script);
    }
}
