package com.atlassian.webdriver.bitbucket.page.admin.mirror;

/**
 * The configuration page of one mirror, on the tab it opens with.
 */
public class MirrorConfigPage extends AbstractMirrorConfigPage {

    public MirrorConfigPage(String type, String mirrorId) {
        super(type, mirrorId);
    }
}
