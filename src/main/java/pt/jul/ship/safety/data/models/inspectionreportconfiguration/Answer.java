/*
 * Builds the sendable form of a chosen answer type by copying four String fields out of a stored
 * entity, and exposes id so a saved answer can be matched back to its radio button.
 */
package pt.jul.ship.safety.data.models.inspectionreportconfiguration;

import pt.jul.ship.safety.data.modelsRealm.AnswerTypeEntity;

/**
 * The answer given to a question: one of the stored answer types. It is sent inside report bodies,
 * so it carries the answer type's values, not the stored entity itself.
 */
public class Answer {
    /**
     * The answer type id. It must equal an AnswerTypeEntity id, because the question screen finds
     * the radio button to check by this value.
     */
    public String id;
    /**
     * Public and without getters; code, domain and description go into the report body exactly as
     * they were copied.
     */
    public String code;
    public String domain;
    public String description;

    /**
     * Copies id, code, domain and description. The entity may be a managed Realm object, so only
     * its values are kept; locode is local to the device and is not part of the answer.
     */
    public Answer(AnswerTypeEntity answerTypeEntity) {
        // The four values are read during construction, so the entity must still be usable, with
        // its Realm open, when this runs.
        this.id = answerTypeEntity.getId();
        this.code = answerTypeEntity.getCode();
        this.domain = answerTypeEntity.getDomain();
        this.description = answerTypeEntity.getDescription();
    }

    public String getId() {
        return id;
    }
}
