package com.atlassian.webdriver.bitbucket.page.admin.mirror;

/**
 * A mirror entry whose actions lead to its config page or back to the dashboard.
 */
public interface MirrorItem {

    /**
     * Deletes the mirror.
     *
     * @return the overview dashboard of the mirrors application.
     */
    MirrorsAdminPage delete();

    /**
     * @return the mirror config page.
     */
    MirrorConfigPage click();

    String getName();
}
