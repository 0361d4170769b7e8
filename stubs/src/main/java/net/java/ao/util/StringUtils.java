// Stand-in for the string helpers of the ActiveObjects library that this library imports: only the
// members it calls.
package net.java.ao.util;

public final class StringUtils
{
    private StringUtils()
    {
    }

    /**
     * @return whether the text is null, empty or only whitespace
     */
    public static boolean isBlank(String text)
    {
        return text == null || text.trim().isEmpty();
    }
}
