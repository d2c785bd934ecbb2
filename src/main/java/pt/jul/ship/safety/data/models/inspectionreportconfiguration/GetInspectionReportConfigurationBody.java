/*
 * Builds a request body that pairs a process id with a nested params object carrying the
 * inspection report configuration id. The constructor creates that params object, so a new body is
 * fully filled in from its two string arguments. The setter can later swap params for another
 * instance, or for null.
 */
package pt.jul.ship.safety.data.models.inspectionreportconfiguration;

public class GetInspectionReportConfigurationBody {
    private String processId;
    private GetInspectionReportConfigurationBodyParams params;

    public GetInspectionReportConfigurationBody(String processId, String inspectionReportConfigurationId) {
        this.processId = processId;
        this.params = new GetInspectionReportConfigurationBodyParams(inspectionReportConfigurationId);
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public GetInspectionReportConfigurationBodyParams getParams() {
        return params;
    }

    public void setParams(GetInspectionReportConfigurationBodyParams params) {
        this.params = params;
    }
}
