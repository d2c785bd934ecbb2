/*
 * Realm-stored copy of an answer, keyed by Id and built from an AnswerModel. The answer's photo
 * strings are joined into one comma-separated string, so the entity keeps a single text field
 * where the model has a sequence of strings.
 */
package pt.jul.ship.safety.data.modelsRealm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import pt.jul.ship.safety.data.models.AnswerModel;

public class AnswerEntity extends RealmObject{
    @PrimaryKey
    private String Id;
    private String Response;
    private String Photos;
    private String Observations;
    private String Justification;

    public AnswerEntity(AnswerModel answerModel) {
        this.setId(answerModel.getId());
        this.setResponse(answerModel.getResponse());

        // A null photo list and an empty one both give an empty string. Example: photos a and b
        // build "a,b,", and substring drops the last comma to give "a,b".
        if (answerModel.getPhotos() != null){
            String photos = "";
            for (String item: answerModel.getPhotos()){
                photos = photos + item + ",";
            }
            // The reference comparison is true only when the loop added nothing, because photos
            // then still points to the same empty literal.
            if (photos != ""){
                this.setPhotos(photos.substring(0,photos.length()-1));
            }
            else {
                this.setPhotos("");
            }
        }
        else {
            this.setPhotos("");
        }
        this.setObservations(answerModel.getObservations());
        this.setJustification(answerModel.getJustification());
    }

    /**
     * Realm needs a no-argument constructor to create instances.
     */
    public AnswerEntity() {}

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getResponse() {
        return Response;
    }

    public void setResponse(String response) {
        Response = response;
    }

    public String getPhotos() {
        return Photos;
    }

    public void setPhotos(String photos) {
        Photos = photos;
    }

    public String getObservations() {
        return Observations;
    }

    public void setObservations(String observations) {
        Observations = observations;
    }

    public String getJustification() {
        return Justification;
    }

    public void setJustification(String justification) {
        Justification = justification;
    }
}
