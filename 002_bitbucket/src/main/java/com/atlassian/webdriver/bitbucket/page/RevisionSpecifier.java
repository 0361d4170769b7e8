package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.webdriver.bitbucket.util.UrlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Which version of a file a page shows: the ref it is browsed at ({@code ?at=}) and the commit it
 * is shown until ({@code ?until=}). Either may be {@code null}.
 */
public class RevisionSpecifier
{
    private final String at;
    private final String revision;

    public RevisionSpecifier(String at, String revision)
    {
        this.at = at;
        this.revision = revision;
    }

    /**
     * @return the query string for the set parts, e.g. {@code at=refs%2Fheads%2Fmain}, or an
     *         empty string when neither is set
     */
    public String toQueryString()
    {
        List<String> params = new ArrayList<>(2);
        if (at != null)
        {
            params.add("at=" + UrlUtils.uriEncode(at));
        }
        if (revision != null)
        {
            params.add("until=" + UrlUtils.uriEncode(revision));
        }
        return String.join("&", params);
    }
}
