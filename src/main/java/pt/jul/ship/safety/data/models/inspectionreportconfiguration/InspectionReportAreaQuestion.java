/*
 * Holds one answered question within an inspection report area: the InspectionAreaQuestion it
 * refers to, the Answer given, free-text observations and an array of photo attachments. Only a
 * copy constructor is declared, so code must build a new instance from an existing one.
 */
package pt.jul.ship.safety.data.models.inspectionreportconfiguration;

import pt.jul.ship.safety.data.models.common.Attachment;

public class InspectionReportAreaQuestion {

    public String id;
    public InspectionAreaQuestion inspectionAreaQuestion;
    public Answer answer;
    public String observations;
    public Attachment[] photos;

    /**
     * Shallow copy: the photos array and the question and answer objects are shared with obj, so
     * replacing an element of photos changes both instances.
     */
    public InspectionReportAreaQuestion(InspectionReportAreaQuestion obj) {

        this.setId(obj.getId());
        this.setInspectionAreaQuestion(obj.getInspectionAreaQuestion());
        this.setAnswer(obj.getAnswer());
        this.setObservations(obj.getObservations());
        this.setPhotos(obj.getPhotos());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public InspectionAreaQuestion getInspectionAreaQuestion() {
        return inspectionAreaQuestion;
    }

    public void setInspectionAreaQuestion(InspectionAreaQuestion inspectionAreaQuestion) {
        this.inspectionAreaQuestion = inspectionAreaQuestion;
    }

    public Answer getAnswer() {
        return answer;
    }

    public void setAnswer(Answer answer) {
        this.answer = answer;
    }

    public String getObservations() {
        return observations;
    }

    public void setObservations(String observations) {
        this.observations = observations;
    }

    public Attachment[] getPhotos() {
        return photos;
    }

    public void setPhotos(Attachment[] photos) {
        this.photos = photos;
    }
}
