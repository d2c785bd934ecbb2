/*
 * Realm-stored attachment for offline work, keyed by id. It has the same six attachment fields as
 * AttachmentEntity plus a report id, a save timestamp, a question number and a sector id. The
 * constructor copies only the six attachment fields from an Attachment, and convertToAttachment
 * copies those same six back. The four extra fields are therefore set separately through their
 * setters and never pass into the Attachment.
 */
package pt.jul.ship.safety.data.modelsRealm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import pt.jul.ship.safety.data.models.common.Attachment;

public class AttachmentEntityOffline extends RealmObject {
    @PrimaryKey
    private String id;
    private String versionDate;
    private int versionNumber;
    private String filename;
    private String content;
    private String contentType;
    private String reportId;
    /**
     * Defaults to 0 until setSaveButtonClickedAt is called. This class fixes no unit or clock for
     * it.
     */
    private long saveButtonClickedAt;
    /**
     * Defaults to 0 when never set.
     */
    private int numberQuestion;
    private String sectorId;

    public AttachmentEntityOffline(Attachment attachment) {
        this.setId(attachment.getId());
        this.setVersionDate(attachment.getVersionDate());
        this.setVersionNumber(attachment.getVersionNumber());
        this.setFilename(attachment.getFilename());
        this.setContent(attachment.getContent());
        this.setContentType(attachment.getContentType());
    }

    /**
     * Realm needs this no-argument constructor.
     */
    public AttachmentEntityOffline() {}

    /**
     * Builds a new Attachment on each call. It drops reportId, saveButtonClickedAt, numberQuestion
     * and sectorId, so a round trip through this class keeps only the six attachment fields.
     */
    public Attachment convertToAttachment(){
        Attachment attachment = new Attachment();
        attachment.setId(this.getId());
        attachment.setVersionDate(this.getVersionDate());
        attachment.setVersionNumber(this.getVersionNumber());
        attachment.setFilename(this.getFilename());
        attachment.setContent(this.getContent());
        attachment.setContentType(this.getContentType());

        return  attachment;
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

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public long getSaveButtonClickedAt() {
        return saveButtonClickedAt;
    }

    public void setSaveButtonClickedAt(long saveButtonClickedAt) {
        this.saveButtonClickedAt = saveButtonClickedAt;
    }

    public int getNumberQuestion() {
        return numberQuestion;
    }

    public void setNumberQuestion(int numberQuestion) {
        this.numberQuestion = numberQuestion;
    }

    public String getSectorId() {
        return sectorId;
    }

    public void setSectorId(String sectorId) {
        this.sectorId = sectorId;
    }
}
