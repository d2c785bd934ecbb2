/*
 * Adds one Attachment, in the public data field, to GenericDocument's fields.
 */
package pt.jul.ship.safety.data.models.common;

public class AttachmentResponse extends GenericDocument {
    public Attachment data;
}
