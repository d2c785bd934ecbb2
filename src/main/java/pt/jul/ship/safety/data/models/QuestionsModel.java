/*
 * Holds a question definition: its text, order, weighting, correct answer, identifier, information
 * text, image and video links, a required-photo flag, ship type, inspection zone and attachment
 * info. It is built empty, copied from a stored QuestionsEntity, or rebuilt from a Parcel, and
 * travels between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * share one field sequence mixing strings, ints and a single byte for the photo flag, so both must
 * change together.
 */
package pt.jul.ship.safety.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import pt.jul.ship.safety.data.modelsRealm.QuestionsEntity;

public class QuestionsModel implements Parcelable{

    /**
     * Creator used by Android to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<QuestionsModel> CREATOR = new Creator<QuestionsModel>() {
        @Override
        public QuestionsModel createFromParcel(Parcel in) {
            return new QuestionsModel(in);
        }

        @Override
        public QuestionsModel[] newArray(int size) {
            return new QuestionsModel[size];
        }
    };

    private String Id;
    /**
     * Order and Weighting are plain ints, defaulting to 0 when the no-argument constructor is
     * used.
     */
    private int Order;
    private int Weighting;
    private String CorrectAnswer;
    private String Identifier;
    private String Question;
    private String InformationText;
    private String InformationImage;
    private String InformationVideo;
    private String InformationVideoURL;
    /**
     * Boxed Boolean, so it starts as null after the no-argument constructor rather than false.
     */
    private Boolean RequiredPhoto;
    private String ShipType;
    private String InspectionZone;
    private String AdditionalInformationAttachments;

    /**
     * Creates an empty model whose references are null and ints zero, to be filled with setters.
     */
    public QuestionsModel(){}

    /**
     * Must read strings, ints and the byte in exactly writeToParcel's sequence; a shifted read
     * would assign values to the wrong fields.
     */
    protected QuestionsModel(Parcel in) {
        Id = in.readString();
        Order = in.readInt();
        Weighting = in.readInt();
        CorrectAnswer = in.readString();
        Identifier = in.readString();
        Question = in.readString();
        InformationText = in.readString();
        InformationImage = in.readString();
        InformationVideo = in.readString();
        InformationVideoURL = in.readString();
        // Any non-zero byte reads as true, so the 1 written for true comes back true and 0 comes
        // back false.
        RequiredPhoto = in.readByte() != 0;
        ShipType = in.readString();
        InspectionZone = in.readString();
        AdditionalInformationAttachments = in.readString();
    }

    /**
     * Copies each field from the stored entity through its getters, once; the model does not track
     * later entity changes.
     */
    public QuestionsModel(QuestionsEntity questionsEntity){
        Id = questionsEntity.getId();
        Order = questionsEntity.getOrder();
        Weighting = questionsEntity.getWeighting();
        CorrectAnswer = questionsEntity.getCorrectAnswer();
        Identifier = questionsEntity.getIdentifier();
        Question = questionsEntity.getQuestion();
        InformationText = questionsEntity.getInformationText();
        InformationImage = questionsEntity.getInformationImage();
        InformationVideo = questionsEntity.getInformationVideo();
        InformationVideoURL = questionsEntity.getInformationVideoURL();
        RequiredPhoto = questionsEntity.getRequiredPhoto();
        ShipType = questionsEntity.getShipType();
        InspectionZone = questionsEntity.getInspectionZone();
        AdditionalInformationAttachments = questionsEntity.getAdditionalInformationAttachments();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Ignores flags; values are written as strings, ints and one byte in a fixed order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Id);
        dest.writeInt(Order);
        dest.writeInt(Weighting);
        dest.writeString(CorrectAnswer);
        dest.writeString(Identifier);
        dest.writeString(Question);
        dest.writeString(InformationText);
        dest.writeString(InformationImage);
        dest.writeString(InformationVideo);
        dest.writeString(InformationVideoURL);
        // Encodes the flag as one byte, 1 for true and 0 for false, matching the readByte in the
        // Parcel constructor.
        dest.writeByte((byte) (RequiredPhoto ? 1 : 0));
        dest.writeString(ShipType);
        dest.writeString(InspectionZone);
        dest.writeString(AdditionalInformationAttachments);
    }

    public String getId() {
        return Id;
    }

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

    /**
     * Returns the stored Boolean object, which is null if it was never set.
     */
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
        return AdditionalInformationAttachments;
    }

    public void setAdditionalInformationAttachments(String additionalInformationAttachments) {
        AdditionalInformationAttachments = additionalInformationAttachments;
    }

    public int size() {
        return 1;
    }
}
