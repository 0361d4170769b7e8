/*
 * Browser tests of JiraTransitionAllowedValuesField against a transition form that the host serves
 * from its query string. setValue takes comma-separated values: a single select accepts one value,
 * a multiple select accepts several and clears the rest, and a single select given two values
 * throws and keeps its current value.
 */
package com.atlassian.webdriver.integration.jira.element;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.WebDriverPageElementFinder;
import com.atlassian.webdriver.bitbucket.BrowserTestBase;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.openqa.selenium.By;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class JiraTransitionAllowedValuesFieldTest extends BrowserTestBase {
    private PageElementFinder finder;

    @Before
    public void openTransitionForm() {
        // The query string gives the allowed options a, b and c, with c preselected.
        product.getTester().getDriver().get(host.getBaseUrl() + "/jira/transition?allowed=a&allowed=b&allowed=c&selected=c");
        // The finder is bound after navigating, so it searches the loaded form.
        finder = product.getPageBinder().bind(WebDriverPageElementFinder.class);
    }

    @Test
    public void setsTheValueOfASingleSelect() {
        JiraTransitionAllowedValuesField field = field("single-select");

        field.setValue("a");

        assertEquals("a", field.getValue());
    }

    @Test
    public void selectsEveryValueOfAMultipleSelectAndClearsTheOthers() {
        // "a,b" is split into two values, and both options must end up selected.
        field("multiple-select").setValue("a,b");

        List<String> selected = finder.findAll(By.cssSelector("#multiple-select option")).stream()
                .filter(PageElement::isSelected).map(PageElement::getValue).collect(Collectors.toList());
        // c was preselected, so seeing only a and b shows that other options are cleared.
        assertEquals(List.of("a", "b"), selected);
    }

    @Test
    public void singleSelectRefusesTwoValuesAndKeepsItsOwn() {
        JiraTransitionAllowedValuesField field = field("single-select");
        try {
            field.setValue("a,b");
            fail("two values were taken");
        } catch (IllegalArgumentException expected) {
            // "c" is the preselected value, so the failed setValue must leave the field unchanged.
            assertEquals("c", field.getValue());
        }
    }

    private JiraTransitionAllowedValuesField field(String id) {
        // Binds a field object around the element with the given id.
        return product.getPageBinder().bind(JiraTransitionAllowedValuesField.class, finder.find(By.id(id)));
    }
}
