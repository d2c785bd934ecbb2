/*
 * Wraps a list of InspectionAreaQuestionAnswerTypeModel under result; with no constructor, result
 * stays null until setResult is called.
 */
package pt.jul.ship.safety.data.models.answertypes;

import java.util.List;

import pt.jul.ship.safety.data.models.InspectionAreaQuestionAnswerTypeModel;

public class AnswerTypesResponse {
    private List<InspectionAreaQuestionAnswerTypeModel> result;

    public List<InspectionAreaQuestionAnswerTypeModel> getResult() {
        return result;
    }

    public void setResult(List<InspectionAreaQuestionAnswerTypeModel> result) {
        this.result = result;
    }
}
