// Stand-in for the server's API and test-helper types this library imports: only the members it calls.
package com.atlassian.bitbucket.permission;

/**
 * Permissions a user or group can be granted.
 */
public enum Permission
{
    PROJECT_READ,
    PROJECT_WRITE,
    PROJECT_ADMIN,
    REPO_READ,
    REPO_WRITE,
    REPO_ADMIN
}
