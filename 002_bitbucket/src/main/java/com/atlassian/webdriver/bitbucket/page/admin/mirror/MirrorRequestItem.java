package com.atlassian.webdriver.bitbucket.page.admin.mirror;

/**
 * A mirror request entry; click() opens the page where the request is authorized.
 */
public interface MirrorRequestItem {

    /**
     * @return the mirror request page related to the mirror request item
     */
    MirrorRequestPage click();

    String getName();
}
