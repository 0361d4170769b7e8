/*
 * Immutable snapshot of six scroll metrics, built by ElementUtils.getScrollInfo; the
 * package-private constructor limits creation to this package.
 */
package com.atlassian.webdriver.bitbucket.util;

public class ScrollInfo {
    /**
     * For the document these are window.scrollY and window.scrollX.
     */
    private final Integer scrollTop;
    private final Integer scrollLeft;
    private final Integer scrollHeight;
    private final Integer scrollWidth;
    /**
     * Visible size: the view is at the bottom when scrollTop plus clientHeight equals
     * scrollHeight, for example 1400 + 600 = 2000.
     */
    private final Integer clientHeight;
    private final Integer clientWidth;

    ScrollInfo(Integer scrollTop, Integer scrollLeft, Integer scrollHeight, Integer scrollWidth, Integer clientHeight, Integer clientWidth) {
        this.scrollTop = scrollTop;
        this.scrollLeft = scrollLeft;
        this.scrollHeight = scrollHeight;
        this.scrollWidth = scrollWidth;
        this.clientHeight = clientHeight;
        this.clientWidth = clientWidth;
    }

    public Integer getScrollTop() {
        return scrollTop;
    }

    public Integer getScrollLeft() {
        return scrollLeft;
    }

    public Integer getScrollHeight() {
        return scrollHeight;
    }

    public Integer getScrollWidth() {
        return scrollWidth;
    }

    public Integer getClientHeight() {
        return clientHeight;
    }

    public Integer getClientWidth() {
        return clientWidth;
    }
}
