/*
 * Lists the kinds of branch matcher that the matcher display and selector report, with NONE for no
 * match.
 */
package com.atlassian.webdriver.bitbucket.element.refmatcher;

public enum RefMatcherEntryType {
    ANY_BRANCH,
    BRANCH_MODEL_BRANCH,
    BRANCH_MODEL_CATEGORY,
    BRANCH_MODEL,
    BRANCH_NAME,
    BRANCH_PATTERN,
    NONE
}
