/*
 * Checks repository labels and the public repository list through the browser, with each test
 * seeding its own Store data. Label tests log in onto a repository's file browser and work through
 * its label list and label dialog; the public list test visits the list page directly. names turns
 * label objects into their names so lists can be compared in order.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.BrowserTestBase;
import com.atlassian.webdriver.bitbucket.element.RepositoryTable;
import com.atlassian.webdriver.bitbucket.element.label.LabelList;
import com.atlassian.webdriver.bitbucket.element.label.LabelRepositoryTable;
import com.atlassian.webdriver.bitbucket.page.label.LabelsForRepositoryDialog;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RepositoryListsTest extends BrowserTestBase
{
    @Test
    public void addsLabelsInLowerCaseEachOnce()
    {
        store().addProject("LABEL", "Labelling", "").addRepository("Tagged").addLabel("existing");
        FileBrowserPage page = product.visit(BitbucketLoginPage.class)
                .loginAsSysAdmin(FileBrowserPage.class, "LABEL", "tagged");

        // "Backend" and "backend" are added one after another; the single "backend" expected below
        // shows labels are lowercased and a duplicate is dropped.
        List<LabelList.Label> added = page.getLabelList().editLabels()
                .addLabel("Backend")
                .addLabel("backend")
                .closeEditor()
                .getLabels();
        // Right after editing, the new label follows the existing one; after a fresh visit below
        // the labels come back sorted, backend before existing.
        assertEquals(List.of("existing", "backend"), names(added));

        assertEquals(List.of("backend", "existing"),
                names(product.visit(FileBrowserPage.class, "LABEL", "tagged").getLabelList().getLabels()));
    }

    @Test
    public void opensALabelAndScrollsToARepositoryCarryingIt()
    {
        Store.Project project = store().addProject("TEAM", "Team", "");
        // %02d pads the number, giving Labelled 01 to Labelled 30; thirty is more than the 25 rows
        // the dialog shows at first, so scrolling has to load the rest.
        for (int i = 1; i <= 30; i++)
        {
            project.addRepository(String.format("Labelled %02d", i)).addLabel("team");
        }
        project.addRepository("Plain");
        // Slug labelled-01 comes from name Labelled 01, lowercased with the space turned into a
        // hyphen.
        FileBrowserPage page = product.visit(BitbucketLoginPage.class)
                .loginAsSysAdmin(FileBrowserPage.class, "TEAM", "labelled-01");

        LabelsForRepositoryDialog dialog = page.getLabelList().getLabelByName("Team").clickLabel();
        Poller.waitUntilTrue(dialog.isOpen());
        LabelRepositoryTable table = dialog.getTable();
        // Only 25 of the 30 labelled repositories are listed before scrolling.
        assertEquals(25, table.getRepositories().size());

        // Scrolling to Labelled 30 loads the remaining rows, raising the count to 30; Plain
        // carries no label, so it is never found.
        LabelRepositoryTable.LabelRepositoryRow row = table.scrollToRepository("Labelled 30");
        assertEquals("labelled-30", row.getRepositorySlug());
        assertEquals("Team", row.getProjectName());
        assertEquals(30, table.getRepositories().size());
        assertNull(table.findRepositoryByName("Plain"));
    }

    @Test
    public void listsThePublicRepositoriesOnly()
    {
        Store.Project project = store().addProject("PUB", "Published", "");
        // Only Open is made public; Closed keeps its default, so the public list must contain the
        // first and not the second.
        project.addRepository("Open").setPublic(true);
        project.addRepository("Closed");

        List<String> names = product.visit(PublicRepositoryListPage.class).getRepositoryTable().getRepositories()
                .stream()
                .map(RepositoryTable.RepositoryRow::getRepositoryName)
                .collect(Collectors.toList());
        assertTrue(names.contains("Open"));
        assertFalse(names.contains("Closed"));
    }

    /**
     * Keeps the label order, so comparisons also check ordering.
     */
    private static List<String> names(List<LabelList.Label> labels)
    {
        return labels.stream().map(LabelList.Label::getLabelName).collect(Collectors.toList());
    }
}
