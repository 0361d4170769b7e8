package com.atlassian.webdriver.bitbucket.page.admin.mirror;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.page.admin.AdminHomePage;

import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.By;

/**
 * Additional methods to handle the extra links mirror brings to the {@link AdminHomePage}
 */
public class MirrorAdminHomePage extends AdminHomePage {

    /**
     * Clicks on the support tools link of a mirror.
     *
     * @param mirrorName name of a mirror (case-sensitive), matched against the text of the link
     * @return the support tools page of the mirror
     */
    public MirrorSupportToolsPage goToSupportToolsPage(final String mirrorName) {
        // The mirror name is inserted into the XPath as is. The link text must contain " - "
        // followed by the name, matched case-sensitively.
        final PageElement mirrorSupportToolsLink = elementFinder.find(By.xpath("//a[contains(@id, '__mirror-stp') and contains(text(), ' - " + mirrorName + "')]"));
        // embedded-<id>__mirror-stp -> /plugins/servlet/ac/<id>/mirror-stp, read before the click navigates away
        final String expectedUrl = String.format("/plugins/servlet/ac/%s/mirror-stp", StringUtils.removeEnd(StringUtils.removeStart(mirrorSupportToolsLink.getId(), "embedded-"), "__mirror-stp"));
        mirrorSupportToolsLink.click();
        return pageBinder.bind(MirrorSupportToolsPage.class, expectedUrl);
    }

    @Override
    public String getUrl() {
        return "/plugins/servlet/admin/mirrors";
    }
}
