/*
 * Represents one area of an inspection report: an id, an InspectionArea and a list of
 * InspectionReportAreaQuestion. It is built either from a stored InspectionReportAreaEntity, whose
 * nested values arrive as JSON strings and are decoded with Gson, or by copying another instance.
 */
package pt.jul.ship.safety.data.models.inspectionreportconfiguration;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import pt.jul.ship.safety.data.modelsRealm.InspectionReportAreaEntity;

public class InspectionReportArea {

    public String id;
    public InspectionArea inspectionArea;

    public ArrayList<InspectionReportAreaQuestion> inspectionReportAreaQuestions;

    /**
     * The entity's two JSON getters must return non-null strings, since equals is called on each
     * value directly. Malformed JSON makes Gson throw JsonSyntaxException, and no object is built.
     */
    public InspectionReportArea(InspectionReportAreaEntity obj) {

        this.setId(obj.getId());
        // Nested objects are stored as JSON strings; "" or "null" means absent
        String inspectionAreaAux = obj.getInspectionArea();
        if (inspectionAreaAux.equals("") || inspectionAreaAux.equals("null")) {
            this.inspectionArea = null;
        } else {
            this.inspectionArea = new Gson().fromJson(inspectionAreaAux, new TypeToken<InspectionArea>(){}.getType());
        }
        String inspectionReportAreaQuestionsAux = obj.getInspectionReportAreaQuestions();
        // Example: a stored "[]" gives an empty list, while "" or "null" leaves the field null, so
        // callers must handle both cases.
        if (inspectionReportAreaQuestionsAux.equals("") || inspectionReportAreaQuestionsAux.equals("null")) {
            this.inspectionReportAreaQuestions = null;
        } else {
            this.inspectionReportAreaQuestions = new Gson().fromJson(inspectionReportAreaQuestionsAux, new TypeToken<ArrayList<InspectionReportAreaQuestion>>(){}.getType());
        }
    }

    /**
     * Shallow copy: the new area shares the same InspectionArea and the same question list as obj,
     * so a question added through one instance shows through the other.
     */
    public InspectionReportArea(InspectionReportArea obj) {

        this.setId(obj.getId());
        this.setInspectionArea(obj.getInspectionArea());
        this.setInspectionReportAreaQuestions(obj.getInspectionReportAreaQuestions());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public InspectionArea getInspectionArea() {
        return inspectionArea;
    }

    public void setInspectionArea(InspectionArea inspectionArea) {
        this.inspectionArea = inspectionArea;
    }

    public ArrayList<InspectionReportAreaQuestion> getInspectionReportAreaQuestions() {
        return inspectionReportAreaQuestions;
    }

    public void setInspectionReportAreaQuestions(ArrayList<InspectionReportAreaQuestion> inspectionReportAreaQuestions) {
        this.inspectionReportAreaQuestions = inspectionReportAreaQuestions;
    }
}
