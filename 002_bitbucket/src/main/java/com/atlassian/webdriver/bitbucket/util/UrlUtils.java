package com.atlassian.webdriver.bitbucket.util;

import com.google.common.collect.Maps;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility methods for working with URLs
 */
public class UrlUtils {

    public static String removeQueryString(String url) {
        // Only the last '?' counts; an index of 0 is treated as no query string.
        int pos = url.lastIndexOf('?');
        return (pos > 0) ? url.substring(0, pos) : url;
    }

    public static String uriEncode(String string) {
        try {
            // Form encoding, so spaces become '+'. UTF-8 is always supported, so the catch branch
            // does not run in practice.
            return URLEncoder.encode(string, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return string;
        }
    }

    /**
     * Builds a query string from keys and values given in turn: ("a", 1, "b", "x y") gives
     * "a=1&b=x+y". Values are encoded; keys are used as they are.
     */
    public static String buildQueryParams(Object... keysAndValues) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(keysAndValues[i]).append('=').append(uriEncode(String.valueOf(keysAndValues[i + 1])));
        }
        return builder.toString();
    }

    public static Map<String, String> getQueryParams(String url) {
        String query = URI.create(url).getRawQuery();
        String[] params = query == null ? new String[0] : query.split("&");
        Map<String, String> map = Maps.newHashMap();

        for (String param : params) {
            String[] keyValue = param.split("=", 2);
            try {
                map.put(URLDecoder.decode(keyValue[0], "UTF-8"),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : ""
                );
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }

        return map;
    }

    public static String getReferenceNameFromUrlParameter(String param, String URL) {
        // param is inserted unescaped, so it is read as regex syntax; it must start the query or
        // follow an '&'. Any number of leading refs/heads/ prefixes are dropped:
        // "at=refs/heads/feature/x" yields "feature/x".
        String regex = "(?:^|&)" + param + "=(?:refs/heads/)*([^&\\s]+)";
        URI uri;

        try {
            uri = new URI(URL);
        } catch (URISyntaxException e) {
            return "";
        }

        // getQuery returns the decoded query, so encoded slashes are already '/'.
        final String queryParams = uri.getQuery();

        if (queryParams != null) {
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(queryParams);

            if (matcher.find()) {
                return matcher.group(1);
            }
        }

        // An unparsable URL, no query, or no match all give an empty string.
        return "";
    }
}
