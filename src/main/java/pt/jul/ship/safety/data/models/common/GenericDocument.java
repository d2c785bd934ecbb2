/*
 * Carries the fields shared by document responses: number, status, business entity, declarant,
 * observations, flags, user ports, attachments, the related Process, version data and a parent
 * reference. Subclasses such as AttachmentResponse add their own payload on top. Fields are
 * protected and are read or written through plain getters and setters that do no checks or
 * copying.
 */
package pt.jul.ship.safety.data.models.common;

import java.util.ArrayList;

public class GenericDocument {
    protected String id;
    protected String number;
    protected ExternalData status;
    protected ExternalData businessEntity;
    protected ExternalData declarant;
    protected String observations;
    /**
     * Boxed Boolean, so classified and closed stay null when no value is set, unlike
     * fromIntegration, which defaults to false.
     */
    protected Boolean classified;
    protected Boolean closed;
    protected String justification;
    protected String username;
    protected ArrayList<String> userPorts;
    protected ArrayList<Attachment> attachments;
    /**
     * Resolves to the Process class in this package, not java.lang.Process, because same-package
     * types take precedence over the implicit java.lang import.
     */
    protected Process process;
    protected String versionDate;
    /**
     * Primitive int, so a version number that was never set reads as 0.
     */
    protected int versionNumber;
    protected boolean fromIntegration;
    protected String parentId;
    protected String parentEntityName;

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

    public boolean isFromIntegration() {
        return fromIntegration;
    }

    public void setFromIntegration(boolean fromIntegration) {
        this.fromIntegration = fromIntegration;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getParentEntityName() {
        return parentEntityName;
    }

    public void setParentEntityName(String parentEntityName) {
        this.parentEntityName = parentEntityName;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public ExternalData getStatus() {
        return status;
    }

    public void setStatus(ExternalData status) {
        this.status = status;
    }

    public ExternalData getBusinessEntity() {
        return businessEntity;
    }

    public void setBusinessEntity(ExternalData businessEntity) {
        this.businessEntity = businessEntity;
    }

    public ExternalData getDeclarant() {
        return declarant;
    }

    public void setDeclarant(ExternalData declarant) {
        this.declarant = declarant;
    }

    public String getObservations() {
        return observations;
    }

    public void setObservations(String observations) {
        this.observations = observations;
    }

    public Boolean getClassified() {
        return classified;
    }

    public void setClassified(Boolean classified) {
        this.classified = classified;
    }

    public Boolean getClosed() {
        return closed;
    }

    public void setClosed(Boolean closed) {
        this.closed = closed;
    }

    public String getJustification() {
        return justification;
    }

    public void setJustification(String justification) {
        this.justification = justification;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller show up in this
     * document.
     */
    public ArrayList<String> getUserPorts() {
        return userPorts;
    }

    public void setUserPorts(ArrayList<String> userPorts) {
        this.userPorts = userPorts;
    }

    /**
     * Returns the stored list itself; adding or removing attachments through it changes this
     * document.
     */
    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(ArrayList<Attachment> attachments) {
        this.attachments = attachments;
    }

    public Process getProcess() {
        return process;
    }

    public void setProcess(Process process) {
        this.process = process;
    }
}
