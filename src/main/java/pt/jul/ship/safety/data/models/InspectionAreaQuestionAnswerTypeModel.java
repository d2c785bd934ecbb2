/*
 * A read-only holder filled from JSON by field name, with a getter for each field. Every field is
 * a String and stays null when its key is absent from the reply.
 */
package pt.jul.ship.safety.data.models;

/**
 * One possible answer to an inspection question, as listed by the answer-type lookup. The id is
 * the value a report's answer carries, and the description is the label shown to the user.
 */
public class InspectionAreaQuestionAnswerTypeModel {
    private String id;
    private String code;
    private String domain;
    private String description;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getDomain() {
        return domain;
    }

    public String getDescription() {
        return description;
    }
}
