// Stand-in for the server's API and test-helper types this library imports: only the members it calls.
package com.atlassian.bitbucket.project;

/**
 * A project of the server; the library uses only its type, as a permission's resource.
 */
public interface Project
{
}
