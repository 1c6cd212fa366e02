/*
 * Returns the question's text, or an empty string when the question or its text is null.
 */
package unnamed;

public class QuestionFormatter {
    public static CharSequence format(QuestionInfo question) {
        return question == null || question.text == null ? "" : question.text;
    }
}
