/*
 * Groups a terminal name and locode with a list of ScaleModel entries and parcels them, writing
 * the list with writeTypedList and reading it back with ScaleModel.CREATOR. The only constructor
 * takes a Parcel, so instances are rebuilt from parceled data.
 */
package pt.jul.ship.safety.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TerminalModel implements Parcelable{


    public static final Creator<TerminalModel> CREATOR = new Creator<TerminalModel>() {
        @Override
        public TerminalModel createFromParcel(Parcel in) {
            return new TerminalModel(in);
        }

        @Override
        public TerminalModel[] newArray(int size) {
            return new TerminalModel[size];
        }
    };

    private String TerminalName;

    private String TerminalLoCode;

    private ArrayList<ScaleModel> scaleModel;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(TerminalName);
        parcel.writeString(TerminalLoCode);
        // Each ScaleModel is written through its own writeToParcel; a null list is also recorded,
        // so the read side can restore null.
        parcel.writeTypedList(scaleModel);
    }

    protected TerminalModel(Parcel in) {
        TerminalName = in.readString();
        TerminalLoCode = in.readString();
        // createTypedArrayList builds a new list, so no list needs to exist beforehand, unlike
        // readStringList.
        scaleModel = in.createTypedArrayList(ScaleModel.CREATOR);
    }

    public String getTerminalName() {
        return TerminalName;
    }

    public void setTerminalName(String terminalName) {
        TerminalName = terminalName;
    }

    public String getTerminalLoCode() {
        return TerminalLoCode;
    }

    public void setTerminalLoCode(String terminalLoCode) {
        TerminalLoCode = terminalLoCode;
    }

    public ArrayList<ScaleModel> getScaleModel() {
        return scaleModel;
    }

    public void setScaleModel(ArrayList<ScaleModel> scaleEntity) {

    }
}
