/*
 * A read-only question record: the text, the photo reference and whether a photo is required, each
 * returned through a getter.
 */
package pt.jul.ship.safety.realm;

/**
 * A question of the inspection checklist with its photo state, as handled by the approve and
 * reject actions.
 */
public class Question {
    private String question;
    /**
     * "" means no photo has been taken for this question.
     */
    private String fotoUrl;
    private boolean photo_required;

    public String getQuestion() {
        return question;
    }

    public String getFotoUrl() {
        return fotoUrl;
    }

    /**
     * Read together with fotoUrl: a required photo with fotoUrl "" means the photo is still
     * missing.
     */
    public boolean isPhoto_required() {
        return photo_required;
    }
}
