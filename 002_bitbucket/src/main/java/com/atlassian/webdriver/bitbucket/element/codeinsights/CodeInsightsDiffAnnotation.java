package com.atlassian.webdriver.bitbucket.element.codeinsights;

import com.atlassian.bitbucket.codeinsights.annotation.AnnotationSeverity;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;

import java.util.Locale;
import java.util.Optional;

import javax.annotation.Nonnull;

import org.openqa.selenium.By;

/**
 * Represents a Code Insights annotation displayed in a diff view.
 */
public class CodeInsightsDiffAnnotation extends AbstractElementPageObject {
    private final Integer lineNumber;

    public CodeInsightsDiffAnnotation(@Nonnull PageElement container) {
        // A null line number marks a file-scoped annotation.
        this(null, container);
    }

    public CodeInsightsDiffAnnotation(Integer lineNumber, @Nonnull PageElement container) {
        super(container);
        this.lineNumber = lineNumber;
    }

    /**
     * The annotation's line number.
     *
     * @return Optional of line number or empty if it is a file-scoped annotation
     */
    public Optional<Integer> getLineNumber() {
        // Empty for file-scoped annotations, that is, those built without a line number.
        return Optional.ofNullable(lineNumber);
    }

    public String getMessage() {
        return find(By.className("annotation-message")).getText();
    }

    public AnnotationSeverity getSeverity() {
        // Upper-cased with Locale.US so the default locale can't change the letters. Text that
        // matches no constant makes valueOf throw IllegalArgumentException.
        return AnnotationSeverity.valueOf(find(By.className("annotation-severity")).getText().toUpperCase(Locale.US));
    }
}
