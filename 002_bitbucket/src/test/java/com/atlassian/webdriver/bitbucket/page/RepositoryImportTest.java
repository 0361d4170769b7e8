/*
 * Drives the repository import flow into project DST and checks the Store for what was created.
 * Setup seeds SRC/Origin with one file, an empty target DST, and an owner project OWN holding
 * Picked and Left, then logs in onto DST's import landing page with Git chosen. Tests import by
 * clone URL, import selected repositories of an owner, and check clone URL errors.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.webdriver.bitbucket.BrowserTestBase;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class RepositoryImportTest extends BrowserTestBase
{
    private RepositoryImportLandingPage landing;

    @Before
    public void seedAndLogIn()
    {
        store().addProject("SRC", "Source", "").addRepository("Origin").addFile("a.txt", "imported");
        store().addProject("DST", "Target", "");
        store().addProject("OWN", "Owner", "").addRepository("Picked").addFile("b.txt", "picked");
        store().getProject("OWN").addRepository("Left");
        landing = product.visit(BitbucketLoginPage.class)
                .loginAsSysAdmin(RepositoryImportLandingPage.class, "DST")
                .clickGit();
    }

    @Test
    public void importsARepositoryFromItsCloneUrl()
    {
        // The clone URL is built from the test host's base URL, so the import reads SRC/Origin
        // from the same server; the imported repository gets slug origin.
        Long jobId = landing.setCloneUrl(host.getBaseUrl() + "/scm/src/origin.git").clickImport();

        assertNotNull(jobId);
        Store.Repository imported = store().getProject("DST").getRepository("origin");
        assertEquals(Map.of("a.txt", "imported"), imported.getFiles());
    }

    @Test
    public void importsTheSelectedRepositoriesOfAnOwner()
    {
        // The GitHub route logs in with admin credentials, then picks owner Owner and only its
        // Picked repository.
        Long jobId = landing.clickGitHub().setUsername("admin").setPassword("admin").clickConnect()
                .selectOwner("Owner").clickSelectRepositories().selectRepository("Picked").clickImport();

        assertNotNull(jobId);
        assertEquals(Map.of("b.txt", "picked"), store().getProject("DST").getRepository("picked").getFiles());
        // Left was not selected, so no repository of that slug may appear in DST.
        assertNull(store().getProject("DST").getRepository("left"));

        // A second import by clone URL follows the owner import, so both routes are checked within
        // one project.
        product.visit(RepositoryImportLandingPage.class, "DST").clickGit()
                .setCloneUrl(host.getBaseUrl() + "/scm/src/origin.git").clickImport();
        assertEquals(Map.of("a.txt", "imported"), store().getProject("DST").getRepository("origin").getFiles());
    }

    @Test
    public void validatesTheCloneUrlWhenTheActiveAreaIsClicked()
    {
        // A blank clone URL is validated when the active area is clicked, without pressing import.
        assertEquals("Enter a clone URL.", landing.setCloneUrl(" ").clickActiveArea().getCloneUrlError());
    }

    @Test
    public void refusesACloneUrlNamingNoRepository()
    {
        // clickConnectFail expects the connection to fail, since missing.git names no repository;
        // nothing may be created.
        String error = landing.setCloneUrl(host.getBaseUrl() + "/scm/src/missing.git").clickConnectFail()
                .getCloneUrlError();

        assertEquals("No repository can be cloned from this URL.", error);
        assertNull(store().getProject("DST").getRepository("missing"));
    }
}
