// Stand-in for the server's API and test-helper types this library imports: only the members it calls.
package com.atlassian.bitbucket.permission;

import com.atlassian.bitbucket.project.Project;
import com.atlassian.bitbucket.repository.Repository;

/**
 * Permissions a user or group can be granted, each on one kind of resource.
 */
public enum Permission
{
    PROJECT_READ(Project.class),
    PROJECT_WRITE(Project.class),
    PROJECT_ADMIN(Project.class),
    REPO_READ(Repository.class),
    REPO_WRITE(Repository.class),
    REPO_ADMIN(Repository.class);

    private final Class<?> resource;

    Permission(Class<?> resource)
    {
        this.resource = resource;
    }

    /**
     * @return whether this permission is granted on resources of that type
     */
    public boolean isResource(Class<?> type)
    {
        return resource == type;
    }
}
