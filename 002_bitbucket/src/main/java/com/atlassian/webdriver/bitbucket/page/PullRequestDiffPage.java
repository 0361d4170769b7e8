/*
 * Page object for a pull request's diff view in browser tests. It builds the page URL from the
 * pull request coordinates, an optional file path and query parts. It waits for the file tree and
 * file content to appear before anything reads them. It then exposes the tree, the unified and
 * side-by-side file content, comments, Code Insights annotations and the commit and diff-option
 * selectors. Subclasses supply the diff URL segment, extra query parameters and the way back from
 * the overview tab.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.bitbucket.element.Comment;
import com.atlassian.webdriver.bitbucket.element.CommitSelector;
import com.atlassian.webdriver.bitbucket.element.DiffCommentForm;
import com.atlassian.webdriver.bitbucket.element.DiffFileContent;
import com.atlassian.webdriver.bitbucket.element.DiffSelectionDropdown;
import com.atlassian.webdriver.bitbucket.element.FileTree;
import com.atlassian.webdriver.bitbucket.element.SideBySideDiffFileContent;
import com.atlassian.webdriver.bitbucket.element.UnifiedDiffFileContent;
import com.atlassian.webdriver.bitbucket.element.codeinsights.CodeInsightsDiffAnnotation;
import com.atlassian.webdriver.bitbucket.element.codeinsights.CodeInsightsDiffDialog;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;
import com.atlassian.webdriver.bitbucket.util.UrlUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.By;

public abstract class PullRequestDiffPage extends PullRequestPage<PullRequestDiffPage> {

    @ElementBy(className = "commit-selector-button")
    protected PageElement commitSelectorButton;

    @ElementBy(id = "diff-options-dropdown-trigger")
    protected PageElement dropdown;

    /**
     * Both content fields locate the same .file-content element, one bound as the side-by-side
     * view and the other as the unified view.
     */
    @ElementBy(cssSelector = ".file-content", pageElementClass = SideBySideDiffFileContent.class)
    protected SideBySideDiffFileContent sideBySideDiffFileContent;

    @ElementBy(cssSelector = ".file-content", pageElementClass = UnifiedDiffFileContent.class)
    protected UnifiedDiffFileContent fileContent;

    @ElementBy(className = "file-tree-container", pageElementClass = FileTree.class)
    private FileTree tree;

    private final String path;
    private final String projectKey;
    private final long pullRequestId;
    /**
     * Starts empty so getUrl filters it out when no comment or line target was given; only the
     * comment-target and line-number constructors overwrite it.
     */
    private String queryParams = "";
    private final String slug;

    public PullRequestDiffPage(String projectKey, String slug, long pullRequestId) {
        this(projectKey, slug, pullRequestId, null);
    }

    /**
     * A null path, as passed by the shorter constructors, leaves the URL without a fragment.
     */
    public PullRequestDiffPage(String projectKey, String slug, long pullRequestId, String path) {
        super(projectKey, slug, pullRequestId);
        this.projectKey = projectKey;
        this.slug = slug;
        this.pullRequestId = pullRequestId;
        this.path = path;
    }

    public PullRequestDiffPage(String projectKey, String slug, long pullRequestId, long commentId, String action) {
        this(projectKey, slug, pullRequestId);
        // Overwrites the default empty query with the comment target; the path stays null on this
        // route.
        this.queryParams = UrlUtils.buildQueryParams("commentId", commentId, "action", action);
    }

    /**
     * Constructs a page object for the diff page with path and line numbers
     *
     * @param projectKey the project key
     * @param slug the repo slug
     * @param pullRequestId the ID of the PR
     * @param path the path to navigate to
     * @param annotationLineNumber the line number to jump to
     */
    public PullRequestDiffPage(String projectKey,
                               String slug,
                               long pullRequestId,
                               String path,
                               final Integer annotationLineNumber) {
        this(projectKey, slug, pullRequestId, path);
        if (annotationLineNumber != null) {
            this.queryParams = "T" + annotationLineNumber;
        }
    }

    public void addComment(DiffFileContent.Line line, String comment) {
        DiffCommentForm element = openNewComment(line, comment);
        element.submit();
    }

    /**
     * Submits through openNewComment, then binds clazz to the rendered .comment whose data-id
     * equals the submitted comment's id, so the returned object is located afresh in the page.
     */
    public <T extends Comment> T addComment(final Class<T> clazz, DiffFileContent.Line line, String comment) {
        DiffCommentForm element = openNewComment(line, comment);
        Comment commentElement = element.submit();
        return pageBinder.bind(clazz, By.cssSelector(".comment[data-id=\"" + commentElement.getCommentId() + "\"]"));
    }

    /**
     * Click on the file with this path and wait until the file content has loaded.
     *
     * @param path the path of the file to click
     */
    public void clickFileAndWaitUntilLoaded(String path) {
        // The tree must be present before its link is looked up, and the content wait afterwards
        // lets callers read the newly selected file.
        waitUntilDiffTreeLoaded();
        // Tree links are matched by an href of "#" followed by the exact path, the same fragment
        // form getUrl builds.
        tree.find(By.cssSelector("[href=\"#" + path + "\"]")).click();
        waitUntilFileContentLoaded();
    }

    public Comment getCommentAt(int index) {
        // Reads from the unified content view only; the index is passed straight to the comment
        // list's get.
        return getUnifiedFileContent().getComments().get(index);
    }

    /**
     * Gets the annotation, if there is one displayed, for the provided line number.
     * @param lineNumber line number to get the annotation from.
     * @return the optional for the annotation.
     */
    public Optional<CodeInsightsDiffAnnotation> getAnnotationOnLine(final int lineNumber) {
        // Only added or modified lines are searched, and lines without a to-side number are
        // skipped. The first line whose to-side number equals lineNumber wins, and its annotation
        // is bound together with that number. The result is empty when no such line exists.
        return elementFinder
                .findAll(By.cssSelector(".added.line,.modified.line"))
                .stream()
                .filter(line -> getToLineNumber(line)
                        .map(i -> i.intValue() == lineNumber)
                        .orElse(false))
                .findFirst()
                .map(line -> line.find(By.className("annotation")))
                .map(annotation -> pageBinder.bind(CodeInsightsDiffAnnotation.class, lineNumber, annotation));
    }

    /**
     * Retrieve annotations defined at the file level.
     *
     * @return all file-level annotations.
     */
    public List<CodeInsightsDiffAnnotation> getFileLevelAnnotations() {
        // Collects annotations from every file-annotations container in page order, each bound
        // without a line number.
        return elementFinder.findAll(By.className("file-annotations-container")).stream()
                .flatMap(container -> container.findAll(By.className("annotation")).stream())
                .map(annotation -> pageBinder.bind(CodeInsightsDiffAnnotation.class, annotation))
                .collect(Collectors.toList());
    }

    /**
     * Retrieve all the annotations in the file (global and line level).
     *
     * @return all annotations.
     */
    public List<CodeInsightsDiffAnnotation> getAllAnnotations() {
        // Padding the class attribute with spaces makes contains match whole class tokens, so a
        // class such as "annotations" does not count as "annotation".
        final String xpathIsAnnotation = "[contains(concat(' ', @class, ' '), ' annotation ')]";
        final String xpathIsLine = "[contains(concat(' ', @class, ' '), ' line ')]";
        // Selects each element with class line that is an ancestor of an annotation div, that is,
        // each line holding at least one annotation.
        final String xpathIsLineWithAnnotations = "//div" + xpathIsAnnotation + "/ancestor::*" + xpathIsLine;

        // File-level annotations come first, then line annotations in document order; the line
        // search uses the slow page-load timeout.
        return Stream
                .concat(getFileLevelAnnotations().stream(),
                        elementFinder.findAll(By.xpath(xpathIsLineWithAnnotations), TimeoutType.SLOW_PAGE_LOAD)
                                .stream()
                                .flatMap(line -> {
                                    // Each line matched here is expected to carry a non-blank
                                    // to-side number, since get throws on an empty Optional.
                                    Integer lineNumber = getToLineNumber(line).get();
                                    return line.findAll(By.className("annotation")).stream()
                                            .map(annotation -> pageBinder.bind(
                                                    CodeInsightsDiffAnnotation.class, lineNumber, annotation));
                                }))
                .collect(Collectors.toList());
    }

    public TimedCondition hasAnnotations() {
        // Returned for callers to poll; it becomes true once an element with class annotation is
        // visible.
        return elementFinder.find(By.className("annotation")).timed().isVisible();
    }

    public String getCommitSelectorTitle() {
        return commitSelectorButton.getText();
    }

    public SideBySideDiffFileContent getSideBySideFileContent() {
        return sideBySideDiffFileContent;
    }

    public UnifiedDiffFileContent getUnifiedFileContent() {
        return fileContent;
    }

    public FileTree getFileTree() {
        return tree;
    }

    @Override
    public String getUrl() {
        // Example: with path src/a.txt, queryParams "T42" and blank extra parameters, the result
        // is the base URL, the diff segment and then "#src/a.txt?T42". Blank parts are dropped
        // before joining with "&", so no stray separators appear.
        String url = super.getUrl() + getDiffUrl();
        String queryString = Arrays.asList(queryParams, getExtraQueryParams())
        .stream()
        .filter(StringUtils::isNotBlank)
        .collect(Collectors.joining("&"));
        if(getPath() != null) {
            url += "#" + getPath();
        }
        // An empty joined string adds no question mark.
        if (queryString != null && queryString.length() > 0) {
            url += "?" + queryString;
        }
        return url;
    }

    public void closeCommitSelector() {
        // Clicks only while the selector is open, then waits for the active class to go, so
        // calling it on a closed selector just returns after the wait.
        if (commitSelectorButton.hasClass("active")) {
            commitSelectorButton.javascript().mouse().click();
        }
        Poller.waitUntilFalse(commitSelectorButton.timed().hasClass("active"));
    }

    public CommitSelector openCommitSelector() {
        // Mirrors closeCommitSelector: the button is clicked only when not already active, so
        // repeated calls do not toggle it shut.
        if (!commitSelectorButton.hasClass("active")) {
            commitSelectorButton.javascript().mouse().click();
        }
        Poller.waitUntilTrue(commitSelectorButton.timed().hasClass("active"));
        // The dialog is searched from body, and binding waits until its commit list is visible.
        PageElement commitSelector = body.find(By.id("inline-dialog-commit-selector"));
        Poller.waitUntilTrue(commitSelector.find(By.className("commit-list")).timed().isVisible());
        return pageBinder.bind(CommitSelector.class, commitSelector);
    }

    public DiffSelectionDropdown openDropdownSelector() {
        // Binds the trigger element and returns whatever the dropdown's open() returns.
        return pageBinder.bind(DiffSelectionDropdown.class, dropdown).open();
    }

    /**
     * Open the Code Insights dialog for inspecting all Code Insights results for this pull request.
     *
     * @return the dialog.
     */
    public CodeInsightsDiffDialog openInsightsDialog() {
        PageElement insightsButton = elementFinder.find(By.className("code-insights-button"));
        // The button must be both visible and enabled before the click, and the dialog visible
        // before it is bound.
        Poller.waitUntilTrue(insightsButton.timed().isVisible());
        Poller.waitUntilTrue(insightsButton.timed().isEnabled());
        insightsButton.click();
        PageElement insightsDialog = elementFinder.find(By.id("annotations-info-dialog"));
        Poller.waitUntilTrue(insightsDialog.timed().isVisible());
        return pageBinder.bind(CodeInsightsDiffDialog.class, insightsDialog);
    }

    public DiffCommentForm openNewComment(DiffFileContent.Line line, String comment) {
        // The new form is looked up inside the unified content with the component-load timeout.
        // Its text is set but it is not submitted; addComment does that step.
        line.getAddComment().click();
        DiffCommentForm element = fileContent.find(By.className("new-comment-form"), DiffCommentForm.class, TimeoutType.COMPONENT_LOAD);
        element.setText(comment);
        return element;
    }

    @Override
    public int getBodyHeight() {
        return ElementUtils.getScrollInfo(body).getScrollHeight();
    }

    @Override
    public void scrollBody(int scrollTop) {
        ElementUtils.scrollDocument(body, scrollTop);
    }

    /**
     * Visits each file defined in the FileTree and passes the node to the callback.
     * @param eachFile Callback to handle each file.
     * @param <T> the type returned by the callback
     * @return Map of the FileTree nodes, along with the return value from the callback.
     */
    public <T> Map<FileTree.Node, T> visitEachFile(Function<FileTree.Node, T> eachFile){
        // Delegates to the file tree; the map pairs each visited node with the callback's result.
        return getFileTree().visitEachFile(eachFile);
    }

    public abstract PullRequestDiffPage toggleOverview();

    public void waitUntilSuccessBannerLoaded() {
        // Uses the page-load timeout and checks only that a success message is present in the DOM,
        // not that it is visible.
        Poller.waitUntilTrue(elementFinder.find(By.className("aui-message-success"), TimeoutType.PAGE_LOAD).timed().isPresent());
    }

    @Override
    @WaitUntil
    public void waitUntilPageLoaded() {
        // As the @WaitUntil method it is run by the binder when the page is bound; the tree is
        // awaited before the content.
        waitUntilDiffTreeLoaded();
        waitUntilFileContentLoaded();
    }

    /**
     * Subclasses supply the path segment appended after the pull request URL, and query parameters
     * joined after queryParams; a blank value is left out.
     */
    protected abstract String getDiffUrl();
    protected abstract String getExtraQueryParams();

    protected String getPath() {
        return path;
    }

    /**
     * Reads the first line-number-to element of a line. The result is empty when there is no such
     * element or its text is blank, and Integer.valueOf throws on non-numeric text.
     */
    private Optional<Integer> getToLineNumber(PageElement line) {
        List<PageElement> toLine = line.findAll(By.className("line-number-to"));
        if (toLine.isEmpty()) {
            return Optional.empty();
        }
        String text = toLine.get(0).getText();
        if (StringUtils.isBlank(text)) {
            return Optional.empty();
        }
        return Optional.of(Integer.valueOf(text));
    }

    private void waitUntilDiffTreeLoaded() {
        // Satisfied once the file tree has rendered a list.
        Poller.waitUntilTrue(elementFinder.find(By.cssSelector(".file-tree ul"), TimeoutType.PAGE_LOAD).timed().isPresent());
    }

    private void waitUntilFileContentLoaded() {
        // Content counts as loaded when any one of a fully loaded diff, a message block or a
        // binary container appears under the file content.
        Poller.waitUntilTrue(elementFinder.find(By.cssSelector("#commit-file-content .fully-loaded,#commit-file-content .message-content,#commit-file-content .binary-container"), TimeoutType.PAGE_LOAD).timed().isPresent());
    }
}
