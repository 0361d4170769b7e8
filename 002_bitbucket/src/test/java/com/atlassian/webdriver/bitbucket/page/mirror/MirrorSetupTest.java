/*
 * Sets up a mirror against the primary through a second browser, then clones from the mirror and
 * registers it again after removal. The class starts the mirror host and its own tested product
 * once. The tests share the state left behind: the approved mirror "mirror-east" recorded in the
 * store. Test names run in alphabetical order (approves, clones, declined), so setup runs before
 * the two tests that depend on it.
 */
package com.atlassian.webdriver.bitbucket.page.mirror;

import com.atlassian.pageobjects.TestedProductFactory;
import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.page.HomePage;
import com.atlassian.webdriver.bitbucket.BrowserTestBase;
import com.atlassian.webdriver.bitbucket.page.BitbucketLoginPage;
import com.atlassian.webdriver.bitbucket.page.admin.mirror.MirrorCloneRepoDialog;
import com.atlassian.webdriver.bitbucket.page.admin.mirror.MirrorFileBrowserPage;
import com.atlassian.webdriver.bitbucket.page.admin.mirror.MirrorsAdminPage;
import com.atlassian.webdriver.bitbucket.page.admin.mirror.Protocol;
import com.atlassian.webdriver.bitbucket.page.setup.MirrorSetupPage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.HostServer;
import standin.Mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The mirror host is set up once per run, so the setup comes first and cloning relies on it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MirrorSetupTest extends BrowserTestBase
{
    /**
     * Started once for the class and shared by all three tests; its base URL is where the mirror
     * answers.
     */
    private static HostServer mirrorHost;
    /**
     * A separate tested product with its own browser, apart from the primary's product.
     */
    private static BitbucketMirrorTestedProduct mirror;

    @BeforeClass
    public static void startMirror()
    {
        mirrorHost = HostServer.startMirror(BitbucketMirrorTestedProduct.class);
        mirror = TestedProductFactory.create(BitbucketMirrorTestedProduct.class);
    }

    @AfterClass
    public static void quitMirrorBrowser()
    {
        // Only the mirror's browser is quit here.
        mirror.getTester().getDriver().quit();
    }

    @Test
    public void approvesTheMirrorSetUpOnThePrimary()
    {
        // the mirror's browser logs in to the primary, where the approval takes place
        mirror.getTester().getDriver().get(host.getBaseUrl() + "/login?next=%2Fplugins%2Fservlet%2Fadmin%2Fmirrors");
        mirror.getPageBinder().bind(BitbucketLoginPage.class, false).loginAsSysAdmin(MirrorsAdminPage.class);

        // a blank name and a URL where no primary answers are refused
        MirrorSetupPage setup = mirror.visit(MirrorSetupPage.class);
        setup.setMirrorBaseUrl(mirrorHost.getBaseUrl());
        // The mirror's own URL is given as the primary, so the primary check fails on it.
        setup.setPrimaryServerUrl(mirrorHost.getBaseUrl());
        setup.clickSubmit();
        // Waits on the primary server URL warning; the name and base URL warnings are then read
        // once, without polling.
        Poller.waitUntilTrue(Conditions.forSupplier(5000, setup::hasPrimaryServerUrlWarning));
        assertTrue(setup.hasMirrorNameWarning());
        assertFalse(setup.hasMirrorBaseUrlWarning());

        setup.setMirrorName("mirror-east");
        setup.setPrimaryServerUrl(host.getBaseUrl());
        ApprovalRequiredPage approval = setup.submit();
        assertTrue(approval.hasStatusMessage());

        assertTrue(approval.clickGoToPrimary().clickApprove().isHere());

        // Once the mirror is approved, its home resolves to the notification page, hence the cast.
        MirrorNotificationPage notification = (MirrorNotificationPage) mirror.visit(HomePage.class);
        assertTrue(notification.hasStatusMessage());
        assertTrue(store().getMirrors().stream().anyMatch(m -> m.getName().equals("mirror-east") && m.isApproved()));
    }

    @Test
    public void clonesARepositoryFromTheMirrorOrThePrimary()
    {
        store().addProject("MIRR", "Mirrored", "").addRepository("Mirrored repo");

        MirrorCloneRepoDialog dialog = mirror.visit(MirrorFileBrowserPage.class, "MIRR", "mirrored-repo").openMirrorCloneRepoDialog();
        // Clone URLs use the lower-case project key and the slug "mirrored-repo" made from the
        // repository name; the mirror is selected by default.
        assertEquals(mirrorHost.getBaseUrl() + "/scm/mirr/mirrored-repo.git", dialog.getCloneUrl());

        dialog.selectMirror("Primary");
        assertEquals(host.getBaseUrl() + "/scm/mirr/mirrored-repo.git", dialog.getCloneUrl());

        // SSH gives a fixed host and port rather than either base URL.
        dialog.selectProtocol(Protocol.SSH);
        assertEquals("ssh://git@127.0.0.1:7999/mirr/mirrored-repo.git", dialog.getCloneUrl());
    }

    @Test
    public void declinedMirrorRegistersAgainOnThePrimary()
    {
        // Depends on the mirror approved by the first test; get() throws NoSuchElementException if
        // it is absent.
        Mirror east = store().getMirrors().stream().filter(m -> m.getName().equals("mirror-east")).findFirst().get();
        store().removeMirror(east.getId());

        assertTrue(mirror.visit(ApprovalRequiredPage.class).clickReRegisterOnPrimary().clickApprove().isHere());
        // The same id is looked up, so re-registration is expected to keep the mirror's id.
        assertTrue(store().getMirror(east.getId()).isApproved());
    }
}
