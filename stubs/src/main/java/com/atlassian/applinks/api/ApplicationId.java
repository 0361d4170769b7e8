// Stand-in for the server's application-links API: only the members the library calls.
package com.atlassian.applinks.api;

import java.util.Objects;

/**
 * The id of an application link, as the server hands it out.
 */
public final class ApplicationId
{
    private final String id;

    public ApplicationId(String id)
    {
        this.id = Objects.requireNonNull(id, "id");
    }

    public String get()
    {
        return id;
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof ApplicationId && id.equals(((ApplicationId) other).id);
    }

    @Override
    public int hashCode()
    {
        return id.hashCode();
    }

    @Override
    public String toString()
    {
        return id;
    }
}
