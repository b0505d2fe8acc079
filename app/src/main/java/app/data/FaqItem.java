/*
 * Holds one FAQ entry; with public fields and no constructor a JSON parser can fill it field by
 * field, and the getters return the values unchanged.
 */
package app.data;

/**
 * One question of the raw "faq_app" JSON.
 */
public class FaqItem {

    public int sectionId;
    public int category;
    public String question;
    public String answer;

    public int getSectionId() {
        return sectionId;
    }

    public int getCategory() {
        return category;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
