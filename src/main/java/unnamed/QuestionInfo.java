/*
 * Holds a question's id and text; QuestionFormatter reads the text.
 */
package unnamed;

/**
 * A question the server may attach to a like answer; the reader shows it once.
 */
public class QuestionInfo {
    public String id;
    public String text;
}
