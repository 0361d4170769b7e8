/*
 * Represents the mirror's nodes tab as a table of node rows, each bound on demand from the current
 * DOM. A row exposes its status cell and its support-zip cell. That cell opens a modal for
 * customising the zip and can wait on its progress bar and button states. Binding waits for the
 * table and at least one row, and waitUntilAllNodesSynchronized polls until every row reports the
 * online status.
 */
package com.atlassian.webdriver.bitbucket.page.admin.mirror;

import com.atlassian.bitbucket.hamcrest.SimpleTypeSafeMatcher;
import com.atlassian.bitbucket.util.MoreCollectors;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.Queries;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;
import com.google.inject.Inject;

import java.util.List;
import java.util.Set;

import org.hamcrest.CustomTypeSafeMatcher;
import org.hamcrest.Matchers;
import org.openqa.selenium.By;

/**
 * Mirror Node config page.
 */
public class MirrorNodesConfigPage extends AbstractMirrorConfigPage {

    /**
     * Compared with exact, case-sensitive equality against each row's status cell text.
     */
    private static final String SYNCHRONIZED_STATE = "ONLINE";

    @ElementBy(className = "mirror-nodes")
    private PageElement tableContainer;

    public MirrorNodesConfigPage(String type, String mirrorId) {
        super(type, mirrorId);
    }


    @WaitUntil
    public void ensureContentIsLoaded() {
        Poller.waitUntilTrue(tableContainer.timed().isVisible());
        // Rows are looked up afresh on each poll, so this waits past an initially empty table body
        // until the first row renders.
        Poller.waitUntil(Queries.forSupplier(timeouts, this::getNodesRows), Matchers.not(Matchers.empty()));
    }

    public List<NodeRow> getNodesRows() {
        // Each call queries the table body again and gives each row the AJAX-action timeout. An
        // empty body gives an empty immutable list.
        return tableContainer.findAll(By.cssSelector("table > tbody > tr")).stream()
                .map(e -> e.withTimeout(TimeoutType.AJAX_ACTION))
                .map(e -> pageBinder.bind(NodeRow.class, e))
                .collect(MoreCollectors.toImmutableList());
    }

    public void waitUntilAllNodesSynchronized() {
        // Calls getNodesRows repeatedly under the slow-page-load timeout until each row's status
        // equals the constant. An empty list would match at once, because everyItem accepts empty
        // collections; the bind-time wait has already required at least one row.
        Poller.waitUntil("All nodes synchronized", Queries.forSupplier(timeouts, this::getNodesRows, TimeoutType.SLOW_PAGE_LOAD),
                Matchers.everyItem(new SimpleTypeSafeMatcher<NodeRow>() {
                    @Override
                    protected boolean matchesSafely(NodeRow nodeRow) {
                        return nodeRow.getStatus().equals(SYNCHRONIZED_STATE);
                    }
                }));
    }

    public static class NodeRow extends AbstractElementPageObject {

        public NodeRow(PageElement element) {
            super(element);
        }

        public String getStatus() {
            // Relative XPath positions are one-based, so td[4] is this row's fourth cell.
            return container.find(By.xpath("td[4]")).getText();
        }

        public SupportZipColumn supportZipColumn() {
            // The sixth cell holds the support-zip controls and is bound as its own page object.
            return pageBinder.bind(SupportZipColumn.class, container.find(By.xpath("td[6]")));
        }
    }

    public static class SupportZipColumn extends AbstractElementPageObject {

        @Inject
        private PageElementFinder elementFinder;

        public SupportZipColumn(PageElement container) {
            super(container);
        }

        public CustomizeSupportZipModal clickCreateZipButton() {
            PageElement button = zipButton();
            // Waits until the button reads exactly "Create zip" before clicking. The modal is then
            // found by class anywhere on the page, not inside this cell.
            Poller.waitUntil(button.timed().getText(), Matchers.is("Create zip"));
            button.click();

            return pageBinder.bind(CustomizeSupportZipModal.class, elementFinder.find(By.className("customise-support-zip-form")));
        }

        public String getMessage() {
            return container.find(By.cssSelector("[data-testid='node-message']")).getText();
        }

        public TimedQuery<Boolean> isDownloadZipButtonPresent() {
            PageElement zipButton = zipButton();
            // Presence is checked first so the text is read only from an existing button, and the
            // label must equal "Download zip" exactly.
            return Conditions.forSupplier(timeouts, () -> zipButton.isPresent() && zipButton.getText().equals("Download zip"));
        }

        public TimedQuery<Boolean> isZipButtonEnabled() {
            PageElement zipButton = zipButton();
            return Conditions.forSupplier(timeouts, () -> {
                String disabled = zipButton.getAttribute("disabled");
                // A missing disabled attribute or the value "false" counts as enabled, and any
                // other value, such as "true", counts as disabled.
                return disabled == null || "false".equals(disabled);
            });
        }

        public void waitForProgressToBeFinished() {
            PageElement progressBar = progressBar();
            // First waits for the bar to appear, then for its inner span's inline style to contain
            // "width: 100%". A style of "width: 45%" keeps polling, and both waits use the
            // page-load timeout.
            Poller.waitUntilTrue(progressBar.withTimeout(TimeoutType.PAGE_LOAD).timed().isVisible());
            Poller.waitUntil(progressBar.find(By.tagName("span")).withTimeout(TimeoutType.PAGE_LOAD).timed().getAttribute("style"), new CustomTypeSafeMatcher<String>("Progress bar is 100% complete") {
                @Override
                protected boolean matchesSafely(String style) {
                    return style.contains("width: 100%");
                }
            });
        }

        private PageElement progressBar() {
            return find(By.cssSelector("[data-testid='progress-bar']"));
        }

        private PageElement zipButton() {
            return find(By.cssSelector("[data-testid='create-support-zip']"));
        }

        /**
         * Modal for choosing what goes into a support zip. Its radio groups are read by position,
         * so the getters need the groups collected at bind time, in the order file modification,
         * file size, file types.
         */
        public static class CustomizeSupportZipModal extends AbstractElementPageObject {

            @ElementBy(cssSelector = "[data-testid='cancel-btn']")
            private PageElement cancelButton;

            @ElementBy(cssSelector = "[data-testid='submit']")
            private PageElement createZipButton;

            private List<PageElement> radioGroups;

            public CustomizeSupportZipModal(PageElement container) {
                super(container);
            }

            public void clickCancel() {
                cancelButton.click();

                // Waiting until the container hides confirms the modal has closed before the
                // caller continues.
                Poller.waitUntilFalse(container.timed().isVisible());
            }

            public void clickCreateZip() {
                createZipButton.click();

                Poller.waitUntilFalse(container.timed().isVisible());
            }

            public void clickSelectedFileType(String fileType) {
                // Clicks the first checkbox label, in document order, whose text starts with the
                // given prefix. No match does nothing, and clicking a checked box clears it.
                getFileTypesCheckboxes()
                        .stream()
                        .filter(e -> e.getText().startsWith(fileType))
                        .findFirst()
                        .ifPresent(PageElement::click);
            }

            @WaitUntil
            public void ensureContentIsLoaded() {
                Poller.waitUntilTrue(container.timed().isVisible());
                // Groups are collected once the modal has rendered, and in document order. The
                // leading "//" matches radiogroups anywhere on the page.
                radioGroups = container.findAll(By.xpath("//div[@role='radiogroup']"));
            }

            public RadioGroup getFileModificationOptions() {
                // If fewer groups were found than this index needs, get throws
                // IndexOutOfBoundsException.
                return pageBinder.bind(RadioGroup.class, radioGroups.get(0));
            }

            public RadioGroup getFileSizeOptions() {
                return pageBinder.bind(RadioGroup.class, radioGroups.get(1));
            }

            public RadioGroup getFileTypesOptions() {
                return pageBinder.bind(RadioGroup.class, radioGroups.get(2));
            }

            public Set<String> getSelectedFileTypes() {
                // Returns the label texts of checked boxes as an immutable set, so identical
                // labels collapse into one entry.
                return getFileTypesCheckboxes()
                        .stream()
                        .filter(e -> e.find(By.cssSelector("input[type='checkbox']")).isSelected())
                        .map(PageElement::getText)
                        .collect(MoreCollectors.toImmutableSet());
            }

            private List<PageElement> getFileTypesCheckboxes() {
                // The leading "//" searches the whole document, and "/.." steps from each checkbox
                // input up to its enclosing label.
                return container.findAll(By.xpath("//label/input[@type='checkbox']/.."));
            }
        }

        public static class RadioGroup extends AbstractElementPageObject {

            /**
             * Collected once in the constructor, so options that render later are not seen.
             */
            private final List<PageElement> labels;

            public RadioGroup(PageElement container) {
                super(container);

                labels = container.findAll(By.tagName("label"));
            }

            public void click(String option) {
                // Matches the whole label text ignoring case and clicks the first hit. An unknown
                // option is ignored without error.
                labels.stream()
                        .filter(e -> e.getText().equalsIgnoreCase(option))
                        .findFirst()
                        .ifPresent(PageElement::click);
            }

            public Set<String> getAllOptions() {
                return labels.stream()
                        .map(PageElement::getText)
                        .collect(MoreCollectors.toImmutableSet());
            }

            public String getSelectedOption() {
                // Returns the first label whose input has checked equal to "true", or null when
                // none does.
                return labels.stream()
                        .filter(e -> e.find(By.tagName("input")).hasAttribute("checked", "true"))
                        .map(PageElement::getText)
                        .findFirst()
                        .orElse(null);
            }
        }
    }
}
