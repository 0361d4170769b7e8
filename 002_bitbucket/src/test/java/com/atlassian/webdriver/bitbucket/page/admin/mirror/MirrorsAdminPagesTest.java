/*
 * Browser tests for the mirror admin pages. A mirror "east" with two online nodes is approved once
 * for the class and is shared by the node, support-zip, logging and support-tools tests. The other
 * tests add their own mirrors under distinct names, so each dashboard check only looks for those
 * names. dashboard logs in again for each visit and names turns mirror rows into their names for
 * the asserts.
 */
package com.atlassian.webdriver.bitbucket.page.admin.mirror;

import com.atlassian.webdriver.bitbucket.BrowserTestBase;
import com.atlassian.webdriver.bitbucket.page.BitbucketLoginPage;
import com.atlassian.webdriver.bitbucket.page.admin.mirror.MirrorNodesConfigPage.SupportZipColumn;
import com.atlassian.webdriver.bitbucket.page.admin.mirror.MirrorNodesConfigPage.SupportZipColumn.CustomizeSupportZipModal;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.Mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MirrorsAdminPagesTest extends BrowserTestBase
{
    @BeforeClass
    public static void seed()
    {
        // Approval is what moves a mirror from the request list to the mirror list, as the next
        // two tests check.
        Mirror east = store().addMirror("east", "http://127.0.0.1:7801").approve();
        east.addNode("east-1", true);
        east.addNode("east-2", true);
    }

    @Test
    public void listsMirrorsApartFromRequests()
    {
        // Left unapproved, this mirror must appear only among the requests.
        store().addMirror("north", "http://127.0.0.1:7802");

        MirrorsAdminPage page = dashboard();

        assertTrue(names(page.getMirrors()).contains("east"));
        assertFalse(names(page.getMirrors()).contains("north"));
        assertTrue(page.getMirrorRequests().stream().map(MirrorRequestItem::getName).anyMatch("north"::equals));
    }

    @Test
    public void authorizedRequestBecomesAMirror()
    {
        store().addMirror("south", "http://127.0.0.1:7803");

        MirrorRequestItem request = dashboard().getMirrorRequests().stream()
                .filter(item -> item.getName().equals("south")).findFirst().orElseThrow();
        // Approving from the request's own page and going back must show the mirror in the main
        // list.
        MirrorsAdminPage page = request.click().clickApprove().backToDashboard();

        assertTrue(names(page.getMirrors()).contains("south"));
    }

    @Test
    public void deletesAMirrorFromTheDashboardAndFromItsPage()
    {
        store().addMirror("west", "http://127.0.0.1:7804").approve();
        store().addMirror("west-2", "http://127.0.0.1:7805").approve();

        MirrorsAdminPage page = dashboard().getMirrors().stream()
                .filter(item -> item.getName().equals("west")).findFirst().orElseThrow().delete();
        assertFalse(names(page.getMirrors()).contains("west"));

        page = page.selectMirror("west-2").delete();
        assertFalse(names(page.getMirrors()).contains("west-2"));
    }

    @Test
    public void makesASupportZipOfANode()
    {
        // The nodes tab is reached by way of the logging tab, so switching works in both
        // directions.
        MirrorNodesConfigPage nodes = dashboard().selectMirror("east").switchToLoggingProfilingTab().switchToNodesTab();
        // Rows are read only after every node has synchronized, so their columns are filled in.
        nodes.waitUntilAllNodesSynchronized();
        SupportZipColumn zip = nodes.getNodesRows().get(1).supportZipColumn();
        assertFalse(zip.isDownloadZipButtonPresent().now());

        // Cancelling first checks that a cancelled dialog creates no zip and that the dialog opens
        // again with its defaults.
        zip.clickCreateZipButton().clickCancel();
        CustomizeSupportZipModal modal = zip.clickCreateZipButton();
        assertEquals("Last 24 hours", modal.getFileModificationOptions().getSelectedOption());
        modal.getFileModificationOptions().click("Last 7 days");
        // Clicking an already chosen file type clears it, leaving the two types checked on the
        // next line.
        modal.clickSelectedFileType("Thread dumps");
        assertEquals(Set.of("Application logs", "Configuration files"), modal.getSelectedFileTypes());
        modal.clickCreateZip();

        zip.waitForProgressToBeFinished();
        assertTrue(zip.isDownloadZipButtonPresent().now());
        // The message lists the period chosen, a size limit the test never changes, and the two
        // remaining file types.
        assertEquals("Support zip created: Last 7 days, Up to 25 MB, Application logs, Configuration files", zip.getMessage());
    }

    @Test
    public void offlineNodeHasNoSupportZip()
    {
        // An approved mirror whose single node is added offline.
        store().addMirror("polar", "http://127.0.0.1:7806").approve().addNode("polar-1", false);

        SupportZipColumn zip = dashboard().selectMirror("polar").switchToNodesTab().getNodesRows().get(0).supportZipColumn();

        assertFalse(zip.isDownloadZipButtonPresent().now());
        assertEquals("The node is offline.", zip.getMessage());
    }

    @Test
    public void savesLoggingAndProfiling()
    {
        MirrorLoggingProfilingPage logging = dashboard().selectMirror("east").switchToLoggingProfilingTab();
        // The current value is read first because "east" is shared by the class, so the assert
        // holds whichever state the test starts from.
        boolean debugLogging = logging.isDebugLoggingEnabled().now();

        logging.toggleDebugLoggingEnabled();
        logging.save();

        // Leaving and reopening the tab rebinds it, so the value read is the saved one and not the
        // unsaved toggle.
        assertEquals(!debugLogging, logging.switchToNodesTab().switchToLoggingProfilingTab().isDebugLoggingEnabled().now());
    }

    @Test
    public void opensTheSupportToolsOfAMirror()
    {
        MirrorAdminHomePage home = product.visit(BitbucketLoginPage.class).loginAsSysAdmin(MirrorAdminHomePage.class);

        MirrorSupportToolsPage tools = home.goToSupportToolsPage("east");

        // The mirror's support tools open in an add-on servlet whose path carries a numeric id.
        assertTrue(tools.getUrl().matches("/plugins/servlet/ac/\\d+/mirror-stp"));
        assertTrue(tools.isHere());
    }

    private static MirrorsAdminPage dashboard()
    {
        return product.visit(BitbucketLoginPage.class).loginAsSysAdmin(MirrorsAdminPage.class);
    }

    private static List<String> names(List<MirrorItem> mirrors)
    {
        return mirrors.stream().map(MirrorItem::getName).collect(Collectors.toList());
    }
}
