/*
 * Carries only the inspection report configuration id. GetInspectionReportConfigurationBody nests
 * it under params and creates it in its own constructor; the setter lets the id change afterwards.
 */
package pt.jul.ship.safety.data.models.inspectionreportconfiguration;

public class GetInspectionReportConfigurationBodyParams {
    private String inspectionReportConfigurationId;

    public GetInspectionReportConfigurationBodyParams(String inspectionReportConfigurationId) {
        this.inspectionReportConfigurationId = inspectionReportConfigurationId;
    }

    public String getInspectionReportConfigurationId() {
        return inspectionReportConfigurationId;
    }

    public void setInspectionReportConfigurationId(String inspectionReportConfigurationId) {
        this.inspectionReportConfigurationId = inspectionReportConfigurationId;
    }
}
