/*
 * Stores an inspection report area in Realm by flattening the source InspectionReportArea: the id
 * is kept as it is, while the area and its question list are each turned into a JSON string with
 * Gson. Reading them back therefore means parsing those strings into the matching types.
 */
package pt.jul.ship.safety.data.modelsRealm;

import com.google.gson.Gson;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import pt.jul.ship.safety.data.models.inspectionreportconfiguration.InspectionReportArea;

public class InspectionReportAreaEntity extends RealmObject {
    @PrimaryKey
    public String id;
    public String inspectionArea;
    public String inspectionReportAreaQuestions;

    /**
     * Realm requires a public no-argument constructor so it can create instances when it loads
     * stored rows.
     */
    public InspectionReportAreaEntity() {
    }

    public InspectionReportAreaEntity(InspectionReportArea inspectionReportArea) {
        setId(inspectionReportArea.getId());
        setInspectionArea(new Gson().toJson(inspectionReportArea.getInspectionArea()));
        setInspectionReportAreaQuestions(new Gson().toJson(inspectionReportArea.getInspectionReportAreaQuestions()));
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInspectionArea() {
        return inspectionArea;
    }

    public void setInspectionArea(String inspectionArea) {
        this.inspectionArea = inspectionArea;
    }

    public String getInspectionReportAreaQuestions() {
        return inspectionReportAreaQuestions;
    }

    public void setInspectionReportAreaQuestions(String inspectionReportAreaQuestions) {
        this.inspectionReportAreaQuestions = inspectionReportAreaQuestions;
    }
}
