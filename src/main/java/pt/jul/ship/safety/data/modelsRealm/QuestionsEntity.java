/*
 * Holds one inspection question as a Realm record, copied column by column from a QuestionsModel
 * by the second constructor. Realm itself builds instances through the empty constructor when it
 * reads stored rows. Id is the primary key, so the store keeps at most one row per Id. The other
 * columns hold the question text, answer, weights, order and media references, and are read and
 * written only through the plain accessors below. Realm takes column names from field names, so
 * renaming a field changes the stored schema.
 */
package pt.jul.ship.safety.data.modelsRealm;

import android.app.Activity;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import pt.jul.ship.safety.data.models.QuestionsModel;

public class QuestionsEntity extends RealmObject {

    /**
     * Storing a second object with the same Id fails on a plain insert and overwrites the existing
     * row on an insert-or-update, so Id must be set before the object is stored.
     */
    @PrimaryKey
    private String Id;
    private String Question;
    private String CorrectAnswer;
    private String Identifier;
    /**
     * Order and Weighting are primitive ints, so they read as 0 when never set and can never be
     * null in the store.
     */
    private int Order;
    private int Weighting;
    private String InformationText;
    private String InformationImage;
    private String InformationVideo;
    private String InformationVideoURL;
    private String InspectionZone;
    private String ShipType;
    /**
     * Boxed Boolean, so unlike the int columns this one can be stored and returned as null, and
     * callers that unbox it must handle that.
     */
    private Boolean RequiredPhoto;
    private String additionalInformationAttachments;


    /**
     * Realm needs this public no-argument constructor to create instances when it loads rows.
     */
    public QuestionsEntity() {
    }

    /**
     * Sets all fourteen columns from the model, so a field added to the class also needs a setter
     * call here, or new rows keep its default of null or 0. The result is an unmanaged object
     * until it is copied into a Realm.
     */
    public QuestionsEntity(Activity context, QuestionsModel questionsModel) {
        setId(questionsModel.getId());
        setOrder(questionsModel.getOrder());
        setWeighting(questionsModel.getWeighting());
        setCorrectAnswer(questionsModel.getCorrectAnswer());
        setIdentifier(questionsModel.getIdentifier());
        setQuestion(questionsModel.getQuestion());
        setInformationText(questionsModel.getInformationText());
        setInformationImage(questionsModel.getInformationImage());
        setInformationVideo(questionsModel.getInformationVideo());
        setInformationVideoURL(questionsModel.getInformationVideoURL());
        setRequiredPhoto(questionsModel.getRequiredPhoto());
        setShipType(questionsModel.getShipType());
        setInspectionZone(questionsModel.getInspectionZone());
        setAdditionalInformationAttachments(questionsModel.getAdditionalInformationAttachments());
    }

    public String getId() {
        return Id;
    }

    /**
     * Realm refuses a change to the primary key once the object is managed, so call this only
     * before storing.
     */
    public void setId(String id) {
        Id = id;
    }

    public int getOrder() {
        return Order;
    }

    public void setOrder(int order) {
        Order = order;
    }

    public int getWeighting() {
        return Weighting;
    }

    public void setWeighting(int weighting) {
        Weighting = weighting;
    }

    public String getCorrectAnswer() {
        return CorrectAnswer;
    }

    public void setCorrectAnswer(String correctAnswer) {
        CorrectAnswer = correctAnswer;
    }

    public String getIdentifier() {
        return Identifier;
    }

    public void setIdentifier(String identifier) {
        Identifier = identifier;
    }

    public String getQuestion() {
        return Question;
    }

    public void setQuestion(String question) {
        Question = question;
    }

    public String getInformationText() {
        return InformationText;
    }

    public void setInformationText(String informationText) {
        InformationText = informationText;
    }

    public String getInformationImage() {
        return InformationImage;
    }

    public void setInformationImage(String informationImage) {
        InformationImage = informationImage;
    }

    public String getInformationVideo() {
        return InformationVideo;
    }

    public void setInformationVideo(String informationVideo) {
        InformationVideo = informationVideo;
    }

    public String getInformationVideoURL() {
        return InformationVideoURL;
    }

    public void setInformationVideoURL(String informationVideoURL) {
        InformationVideoURL = informationVideoURL;
    }

    public Boolean getRequiredPhoto() {
        return RequiredPhoto;
    }

    public void setRequiredPhoto(Boolean requiredPhoto) {
        RequiredPhoto = requiredPhoto;
    }

    public String getShipType() {
        return ShipType;
    }

    public void setShipType(String shipType) {
        ShipType = shipType;
    }

    public String getInspectionZone() {
        return InspectionZone;
    }

    public void setInspectionZone(String inspectionZone) {
        InspectionZone = inspectionZone;
    }

    public String getAdditionalInformationAttachments() {
        return additionalInformationAttachments;
    }

    public void setAdditionalInformationAttachments(String additionalInformationAttachments) {
        this.additionalInformationAttachments = additionalInformationAttachments;
    }

}
