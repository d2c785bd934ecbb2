/*
 * Holds one zone of a port: its id, name, order, code, port id and the question models that belong
 * to it. A zone is built empty, as a copy of another zone, from a stored ZoneEntity whose question
 * ids are looked up in the default Realm, or from a Parcel. writeToParcel and the Parcel
 * constructor read and write the same fields in the same order, so zones can pass between Android
 * components.
 */
package pt.jul.ship.safety.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.Realm;

import java.util.ArrayList;

import pt.jul.ship.safety.data.modelsRealm.QuestionsEntity;
import pt.jul.ship.safety.data.modelsRealm.ZoneEntity;

public class ZoneModel implements Parcelable {

    private String ZoneID;
    private String ZoneName;
    private int Order;
    private String Code;

    private ArrayList<QuestionsModel> questionsModels;

    private String PortID;

    public ZoneModel(){
        questionsModels = new ArrayList<>();
    }

    /**
     * Copies field by field, but the question list is the same ArrayList object as the source's,
     * so adding or removing questions through either zone changes both.
     */
    public ZoneModel(ZoneModel zoneModel) {
        this.ZoneID = zoneModel.getZoneID();
        this.ZoneName = zoneModel.getZoneName();
        this.Order = zoneModel.getOrder();
        this.Code = zoneModel.getCode();
        this.questionsModels = zoneModel.getQuestionsModel();
        this.PortID = zoneModel.getPortID();
    }

    public ZoneModel(ZoneEntity zoneEntity) {
        this.ZoneID = zoneEntity.getZoneID();
        this.ZoneName = zoneEntity.getZoneName();
        this.Order = zoneEntity.getOrder();
        this.Code = zoneEntity.getCode();

        // the entity stores its questions as a comma-separated list of question ids
        String[] questions = zoneEntity.getQuestionsModel().equals("") ? null : zoneEntity.getQuestionsModel().split(",");

        questionsModels = new ArrayList<>();

        if (questions != null) {
            // One default Realm instance serves all lookups and is closed by try-with-resources;
            // each QuestionsModel is built inside the block, while the instance its entity came
            // from is still open.
            try (Realm realm = Realm.getDefaultInstance()) {
                for (String id : questions) {
                    // Ids are used exactly as split returns them: "a,b," gives lookups for "a" and
                    // "b" because split drops the trailing empty piece, while "a, b" looks up " b"
                    // with its space. A repeated id adds that question twice.
                    QuestionsEntity entity = realm.where(QuestionsEntity.class).equalTo("Id", id).findFirst();

                    // Ids with no matching QuestionsEntity are skipped, so the list can be shorter
                    // than the id string.
                    if (entity != null) {
                        questionsModels.add(new QuestionsModel(entity));
                    }
                }
            }
        }

        this.PortID = zoneEntity.getPortID();
    }

    //region Parcel
    public ZoneModel(Parcel in) {
        // Read order must match writeToParcel exactly (ZoneID, ZoneName, Order, Code, questions,
        // PortID). Any reorder on one side corrupts every later field.
        ZoneID = in.readString();
        ZoneName = in.readString();
        Order = in.readInt();
        Code = in.readString();
        // Reads the list written by writeTypedList, rebuilding each entry through
        // QuestionsModel.CREATOR.
        questionsModels = in.createTypedArrayList(QuestionsModel.CREATOR);
        PortID = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ZoneID);
        dest.writeString(ZoneName);
        dest.writeInt(Order);
        dest.writeString(Code);
        dest.writeTypedList(questionsModels);
        dest.writeString(PortID);
    }

    public static final Creator<ZoneModel> CREATOR = new Creator<ZoneModel>() {
        @Override
        public ZoneModel createFromParcel(Parcel in) {
            return new ZoneModel(in);
        }

        @Override
        public ZoneModel[] newArray(int size) {
            return new ZoneModel[size];
        }
    };
    //endregion

    public String getZoneID() {
        return ZoneID;
    }

    public void setZoneID(String zoneID) {
        ZoneID = zoneID;
    }

    public String getZoneName() {
        return ZoneName;
    }

    public void setZoneName(String zoneName) {
        ZoneName = zoneName;
    }

    public int getOrder() {
        return Order;
    }

    public void setOrder(int order) {
        Order = order;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public ArrayList<QuestionsModel> getQuestionsModel() {
        return questionsModels;
    }

    public void setQuestionsModel(ArrayList<QuestionsModel> questionsModels) {
        this.questionsModels = questionsModels;
    }

    public String getPortID() {
        return PortID;
    }

    public void setPortID(String portID) {
        PortID = portID;
    }
}
