/*
 * Opens the authorization URL for one mirror request, built from the type, mirror id and request
 * id. Approval is delegated to the dialog bound in the init step.
 */
package com.atlassian.webdriver.bitbucket.page.admin.mirror;

import com.atlassian.pageobjects.binder.Init;
import com.atlassian.webdriver.bitbucket.page.BitbucketPage;

public class MirrorRequestPage extends BitbucketPage {

    private final String mirrorId;
    private final String type;
    private final String url;

    private MirrorRequestDialog requestDialog;

    public MirrorRequestPage(String type, String mirrorId, String requestId) {
        this.type = type;
        this.mirrorId = mirrorId;

        // The request id only shapes the URL and is not kept.
        url = "/plugins/servlet/admin/mirrors/" + this.type + "/" + this.mirrorId + "/authorize/" + requestId;
    }

    @Init
    public void bindComponents() {
        // The dialog is bound in the init step rather than the constructor, and binding it also
        // waits for its container to be present.
        this.requestDialog = pageBinder.bind(MirrorRequestDialog.class, type, mirrorId);
    }

    /**
     * @return the mirror configuration page after approval.
     */
    public MirrorConfigPage clickApprove() {
        return requestDialog.clickApprove();
    }

    @Override
    public String getUrl() {
        return url;
    }
}
