package com.atlassian.webdriver.applinks.grid;

import com.atlassian.pageobjects.elements.PageElement;

/**
 * Creates GridFinderRow instances for the GridFinder specified
 * @param <R> the row type to be created
 */
public interface GridFinderRowCreator<R extends GridFinderRow>
{
    /**
     * Creates a GridFinderRow instances for the GridFinder specified
     * @param gridFinder the GridFinder that owns this row
     * @param rowElement the element in the grid that represents the row
     * @return a new GridFinderRow instance
     */
    R create(final GridFinder<R> gridFinder, final PageElement rowElement);
}
