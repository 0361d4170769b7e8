/*
 * Checks how getQueryParams decodes a query string.
 */
package com.atlassian.webdriver.bitbucket.util;

import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class UrlUtilsTest
{
    @Test
    public void queryParamsAreDecodedOnce()
    {
        Map<String, String> params = UrlUtils.getQueryParams("http://host/a?name=a%2Bb%2525&flag&q=x+y");

        // %2B decodes to "+" and %2525 to "%25"; a second decode would turn it into "%". A bare
        // flag maps to "".
        assertEquals("a+b%25", params.get("name"));
        assertEquals("", params.get("flag"));
        assertEquals("x y", params.get("q"));
    }
}
