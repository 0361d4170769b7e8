// Stand-in for the server's API and test-helper types this library imports: only the members it calls.
package com.atlassian.bitbucket.test;

import java.util.ArrayList;
import java.util.List;

/**
 * What a test made on the server, so that it can be removed after the test.
 */
public class TestContext
{
    private final List<String> createdBranches = new ArrayList<>();

    /**
     * Records a branch the test created, as "{projectKey}/{repoSlug}/{branchName}".
     */
    public TestContext addCreatedBranch(String projectKey, String repoSlug, String branchName)
    {
        createdBranches.add(projectKey + "/" + repoSlug + "/" + branchName);
        return this;
    }
}
