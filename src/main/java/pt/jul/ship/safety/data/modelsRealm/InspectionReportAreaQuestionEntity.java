/*
 * Persists one inspection question and its answer in Realm. The constructor copies the id and the
 * plain observations text unchanged, and encodes the question, the answer and the photos as Gson
 * JSON strings, because those fields hold only Strings here.
 */
package pt.jul.ship.safety.data.modelsRealm;

import com.google.gson.Gson;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import pt.jul.ship.safety.data.models.inspectionreportconfiguration.InspectionReportAreaQuestion;

public class InspectionReportAreaQuestionEntity extends RealmObject {
    @PrimaryKey
    public String id;
    public String inspectionAreaQuestion;
    public String answer;
    public String observations;
    public String photos;

    /**
     * Needed by Realm, which builds instances itself when reading stored rows.
     */
    public InspectionReportAreaQuestionEntity() {
    }

    public InspectionReportAreaQuestionEntity(InspectionReportAreaQuestion inspectionReportAreaQuestion) {
        setId(inspectionReportAreaQuestion.getId());
        setInspectionAreaQuestion(new Gson().toJson(inspectionReportAreaQuestion.getInspectionAreaQuestion()));
        // A null source value is not stored as null: Gson writes the text "null", so a question
        // with no answer gets an answer field equal to that four-letter string.
        setAnswer(new Gson().toJson(inspectionReportAreaQuestion.getAnswer()));
        setObservations(inspectionReportAreaQuestion.getObservations());
        setPhotos(new Gson().toJson(inspectionReportAreaQuestion.getPhotos()));
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInspectionAreaQuestion() {
        return inspectionAreaQuestion;
    }

    public void setInspectionAreaQuestion(String inspectionAreaQuestion) {
        this.inspectionAreaQuestion = inspectionAreaQuestion;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getObservations() {
        return observations;
    }

    public void setObservations(String observations) {
        this.observations = observations;
    }

    public String getPhotos() {
        return photos;
    }

    public void setPhotos(String photos) {
        this.photos = photos;
    }
}
