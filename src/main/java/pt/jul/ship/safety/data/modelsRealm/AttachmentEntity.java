/*
 * Realm-stored attachment, keyed by id, holding version date and number, file name, content and
 * content type. The constructor copies all six one to one from a common Attachment. Content is
 * kept as a plain string in the same record, so the attachment payload sits in the database row
 * itself.
 */
package pt.jul.ship.safety.data.modelsRealm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import pt.jul.ship.safety.data.models.common.Attachment;

public class AttachmentEntity extends RealmObject{
    @PrimaryKey
    private String id;
    /**
     * Kept as the string given by the Attachment, with no parsing.
     */
    private String versionDate;
    /**
     * Primitive int, so it reads as 0 when never set.
     */
    private int versionNumber;
    private String filename;
    private String content;
    private String contentType;

    public AttachmentEntity(Attachment attachment) {
        this.setId(attachment.getId());
        this.setVersionDate(attachment.getVersionDate());
        this.setVersionNumber(attachment.getVersionNumber());
        this.setFilename(attachment.getFilename());
        this.setContent(attachment.getContent());
        this.setContentType(attachment.getContentType());
    }

    /**
     * No-argument constructor, which Realm uses to create instances.
     */
    public AttachmentEntity() {}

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

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
