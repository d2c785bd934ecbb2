/*
 * Holds an answer's response text, list of photo strings, observations and justification, and
 * passes them between Android components as a Parcelable. Instances are built empty, from a stored
 * AnswerEntity whose photos arrive as one comma-separated string, or from a Parcel written by
 * writeToParcel. The Parcel constructor must read fields in exactly the order writeToParcel writes
 * them.
 */
package pt.jul.ship.safety.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import pt.jul.ship.safety.data.modelsRealm.AnswerEntity;

public class AnswerModel implements Parcelable {

    /**
     * Used by Android to rebuild instances from a Parcel; delegates to the protected Parcel
     * constructor.
     */
    public static final Creator<AnswerModel> CREATOR = new Creator<AnswerModel>() {
        @Override
        public AnswerModel createFromParcel(Parcel in) {
            return new AnswerModel(in);
        }

        @Override
        public AnswerModel[] newArray(int size) {
            return new AnswerModel[size];
        }
    };

    private String Id;
    private String Response;
    private ArrayList<String> Photos;
    private String Observations;
    private String Justification;

    /**
     * Starts with an empty photo list so callers can add to it without creating one first.
     */
    public AnswerModel(){
        Photos = new ArrayList<>();
    }

    public AnswerModel(AnswerEntity answerEntity){
        Id = answerEntity.getId();
        Response = answerEntity.getResponse();
        // photos are stored as a comma-separated string
        String photos = answerEntity.getPhotos();
        // Stays null for an empty photos string, because splitting "" would give a one-element
        // array holding an empty name; a value like "a.jpg,b.jpg" instead becomes two list
        // entries.
        String[] image = null;
        if(!photos.equals("")){
            image = photos.split(",");
        }

        Photos = new ArrayList<>();
        if(image!=null)  Collections.addAll(Photos, image);
        Observations = answerEntity.getObservations();
        Justification = answerEntity.getJustification();
    }


    protected AnswerModel(Parcel in) {
        Id = in.readString();
        Response = in.readString();
        // The list must exist before readStringList, which fills the given list in place.
        Photos = new ArrayList<>();
        in.readStringList(Photos);
        Observations = in.readString();
        Justification = in.readString();
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Id);
        dest.writeString(Response);
        dest.writeStringList(Photos);
        dest.writeString(Observations);
        dest.writeString(Justification);
    }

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

    public ArrayList<String> getPhotos() {
        return Photos;
    }

    public void setPhotos(ArrayList<String> photos) {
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


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AnswerModel)) return false;
        AnswerModel that = (AnswerModel) o;
        // Compares every field, including the photo lists element by element in order.
        return Objects.equals(Id, that.Id) && Objects.equals(Response, that.Response) && Objects.equals(Photos, that.Photos) && Objects.equals(Observations, that.Observations) && Objects.equals(Justification, that.Justification);
    }

    @Override
    public int hashCode() {
        return 0;
    }

}
