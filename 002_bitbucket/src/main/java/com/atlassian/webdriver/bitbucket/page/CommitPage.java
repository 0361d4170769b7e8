package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.bitbucket.element.DiffFileContent;

import org.openqa.selenium.By;

/**
 * The diff of one commit against one of its parents, the first when none is given:
 * {@code /projects/{key}/repos/{slug}/commits/{commit}[?to={parent}][#{path}]}, the path naming the
 * changed file shown.
 *
 * @param <T> the page's own type
 * @param <F> the kind of file content it shows
 */
public class CommitPage<T extends CommitPage<T, F>, F extends DiffFileContent> extends BaseCommitDiffPage
{
    protected final String repoSlug;
    protected final String commitId;
    protected final String parentId;
    protected final String changePath;
    protected final Class<T> pageClass;

    @SuppressWarnings("unchecked")
    public CommitPage(String projectKey, String repoSlug, String commitId)
    {
        this(projectKey, repoSlug, commitId, null, null, (Class<T>) (Class<?>) CommitPage.class);
    }

    public CommitPage(String projectKey, String repoSlug, String commitId, String parentId, String changePath,
                      Class<T> pageClass)
    {
        super(projectKey, repoSlug, commitId);
        this.repoSlug = repoSlug;
        this.commitId = commitId;
        this.parentId = parentId;
        this.changePath = changePath;
        this.pageClass = pageClass;
    }

    /**
     * @return the content of the changed file shown
     */
    @SuppressWarnings("unchecked")
    public F getFileContent()
    {
        return (F) pageBinder.bind(DiffFileContent.class, By.className("file-content"), TimeoutType.DEFAULT);
    }

    @Override
    public String getUrl()
    {
        String url = super.getUrl();
        if (parentId != null)
        {
            url += "?to=" + parentId;
        }
        if (changePath != null)
        {
            url += "#" + changePath;
        }
        return url;
    }
}
