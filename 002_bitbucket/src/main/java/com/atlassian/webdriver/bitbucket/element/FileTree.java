/*
 * Page object for a jstree-based file tree. getNodes turns each list item into an immutable Node
 * holding the path taken from its link, the trimmed link text, whether the item is a leaf, and the
 * item element for later queries. Leaf filtering, selection lookup and visitEachFile all build on
 * getNodes, so each call re-reads the tree. visitEachFile expands closed folders, then clicks each
 * leaf and collects the callback's result per node. search types into the search box and returns
 * the same tree for chaining.
 */
package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.openqa.selenium.By;

public class FileTree extends LegacyElementPageObject
{
    public static final String FILE_TREE_CONTAINER_CSS_CLASS = "file-tree-container";

    public FileTree(By locator, TimeoutType timeoutType)
    {
        super(locator, timeoutType);
    }

    public void waitUntilLoaded()
    {
        // Waits until at least one top-level item is present under the tree's root list.
        Poller.waitUntilTrue(find(By.cssSelector(".file-tree > ul > li")).timed().isPresent());
    }

    public List<Node> getNodes()
    {
        List<PageElement> listItems = findAll(By.cssSelector(".file-tree ul li"));

        List<Node> nodes = new ArrayList<>(listItems.size());
        for (PageElement listItem : listItems)
        {
            boolean isLeaf = listItem.hasClass("jstree-leaf");
            PageElement link = listItem.find(By.tagName("a"));

            // The greedy pattern keeps only what follows the last '#'. An href ending in
            // '#src/Main.java' gives the path 'src/Main.java', and an href with no '#' is kept
            // whole.
            nodes.add(new Node(link.getAttribute("href").replaceAll(".*#", ""), link.getText().trim(), isLeaf, listItem));
        }

        return nodes;
    }

    public List<Node> getLeafNodes() {

        return getNodes().stream().filter(Node::isLeaf)
                .collect(Collectors.toList());
    }

    public FileTree search(String text)
    {
        ElementUtils.waitUntilUpdated(find(By.cssSelector(".file-tree-wrapper")), new Runnable() {
            @Override
            public void run() {
                // The trailing newline presses Enter to submit the search.
                find(By.cssSelector(".search input")).type(text).type("\n");
            }
        });
        return this;
    }

    public <T> Map<Node, T> visitEachFile(Function<Node, T> eachFile)
    {
        // open all the nodes in the file tree
        for (PageElement link : findAll(By.cssSelector("ul li.jstree-closed a")))
        {
            link.click();
        }

        List<Node> leafNodes = getLeafNodes();

        // Node keeps Object equality, so each leaf instance is a separate key even if two share a
        // path.
        Map<Node, T> map = Maps.newHashMap();
        for (Node node : leafNodes)
        {
            // Each leaf is clicked before the callback runs, so the callback sees that leaf
            // already clicked.
            node.click();
            map.put(node, eachFile.apply(node));
        }

        return map;
    }

    @Nullable
    public Node getSelectedNode()
    {
        // Only leaves can report selected, so this is the first clicked leaf, or null if none is.
        return getNodes().stream().filter(Node::isSelected)
                .findFirst()
                .orElse(null);
    }

    public static class Node
    {
        private final String name;
        private final boolean isLeaf;
        private final String path;
        private final PageElement element;

        public Node(String path, String name, boolean leaf, PageElement element)
        {
            this.path = path;
            this.name = name;
            this.isLeaf = leaf;
            this.element = element;
        }

        public String getName()
        {
            return name;
        }

        public String getPath()
        {
            return path;
        }

        public TimedCondition isCommented()
        {
            return element.find(By.cssSelector("a > ins.aui-icon")).timed().hasClass("icon-file-commented");
        }

        public void click ()
        {
            element.find(By.tagName("a")).click();
        }

        public boolean isConflicted()
        {
            return isLeaf && element.find(By.tagName("a")).hasClass("conflict");
        }

        public boolean isLeaf()
        {
            return isLeaf;
        }

        public boolean isSelected()
        {
            return isLeaf && element.find(By.tagName("a")).hasClass("jstree-clicked");
        }
        
        public boolean isViewed()
        {
            return isLeaf && element.hasClass("viewed");
        }
    }
}
