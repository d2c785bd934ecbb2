/*
 * Carries attachment data between the stored Realm entities and the JSON the server sends or
 * receives. The two constructors copy the same six fields from either an online entity or an
 * offline-queue entity, and the setters let the upload path fill or clear single fields
 * afterwards. The no-argument constructor leaves every String null and versionNumber at 0.
 */
package pt.jul.ship.safety.data.models.common;

import pt.jul.ship.safety.data.modelsRealm.AttachmentEntity;
import pt.jul.ship.safety.data.modelsRealm.AttachmentEntityOffline;

/**
 * A photo or an additional-information file. content holds the file bytes as Base64 text and is
 * only filled when the bytes are fetched or uploaded; report documents carry the other fields.
 */
public class Attachment {
    /**
     * Assigned by the server. A photo taken on the device holds a random id until its upload
     * answers, and the id is cleared before the upload itself.
     */
    private String id;
    private String versionDate;
    /**
     * Primitive int, so it is always serialized, as 0 for a new upload.
     */
    private int versionNumber;
    private String filename;
    private String content;
    private String contentType;

    public Attachment() {}

    /**
     * Copies the six attachment fields from a stored entity, the same mapping as
     * AttachmentEntityOffline.convertToAttachment. The values are copied, so the result stays
     * usable after the Realm instance is closed.
     */
    public Attachment(AttachmentEntity attachmentEntity) {
        // Each entity getter is read once; content may be long Base64 text, and the same immutable
        // String is shared rather than decoded or copied character by character.
        this.setId(attachmentEntity.getId());
        this.setVersionDate(attachmentEntity.getVersionDate());
        this.setVersionNumber(attachmentEntity.getVersionNumber());
        this.setFilename(attachmentEntity.getFilename());
        this.setContent(attachmentEntity.getContent());
        this.setContentType(attachmentEntity.getContentType());
    }

    /**
     * Same mapping as the AttachmentEntity constructor. The placement fields of the offline entity
     * (report, sector, question number and save time) are dropped.
     */
    public Attachment(AttachmentEntityOffline attachmentEntityOffline) {
        // The offline entity is read field by field just like the online one, so a change to one
        // constructor's mapping must be made in the other too.
        this.setId(attachmentEntityOffline.getId());
        this.setVersionDate(attachmentEntityOffline.getVersionDate());
        this.setVersionNumber(attachmentEntityOffline.getVersionNumber());
        this.setFilename(attachmentEntityOffline.getFilename());
        this.setContent(attachmentEntityOffline.getContent());
        this.setContentType(attachmentEntityOffline.getContentType());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVersionDate() {
        return versionDate;
    }

    public void setVersionDate(String versionDate) {
        this.versionDate = versionDate;
    }

    public int getVersionNumber() {
        return versionNumber;
    }

    /**
     * No range check is made: any int, including a negative one, is stored as given.
     */
    public void setVersionNumber(int versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getContent() {
        return content;
    }

    /**
     * Setting null drops the bytes from this object, leaving only the metadata fields to be
     * serialized.
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * A type containing "image" is shown as a picture; anything else is treated as a video.
     */
    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        // The image test is a substring match, so both "image/jpeg" and "image/png" show as
        // pictures, while "video/mp4" or a null type does not.
        this.contentType = contentType;
    }
}
