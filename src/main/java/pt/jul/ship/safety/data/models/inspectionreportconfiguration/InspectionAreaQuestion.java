/*
 * Gson-filled question settings held in public fields, with getters that return the fields
 * directly. The attachments getter hands out the same array instance stored here, so changes made
 * through it show in this object too.
 */
package pt.jul.ship.safety.data.models.inspectionreportconfiguration;

import pt.jul.ship.safety.data.models.common.Attachment;

/**
 * A question as configured for an inspection area: its text, help text, whether a photo is
 * required and the reference attachments shown when there is no help text.
 */
public class InspectionAreaQuestion {

    /**
     * Public with no getter; callers read the field itself.
     */
    public String id;
    /**
     * The question text shown to the inspector.
     */
    public String question;
    /**
     * When not null this text is shown and the attachments are not.
     */
    public String information;
    /**
     * An answered question with this flag counts as done only once it has at least one photo.
     */
    public boolean photoMandatory;
    /**
     * Metadata only (id, filename, contentType). Null or empty means no attachments. The content
     * is fetched by id and kept in a file, not here.
     */
    public Attachment[] additionalInformationAttachments;

    public String getQuestion() {
        return question;
    }

    public String getInformation() {
        return information;
    }

    public boolean isPhotoMandatory() {
        return photoMandatory;
    }

    public Attachment[] getAdditionalInformationAttachments() {
        return additionalInformationAttachments;
    }
}
