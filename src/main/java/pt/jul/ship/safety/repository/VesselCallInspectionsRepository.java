/*
 * Wraps VesselCallInspectionsService for the inspection workflow: listing and reading vessel
 * calls, reading, creating and updating inspection reports, and fetching or uploading photos and
 * attachments. Every method builds a client with getRetrofit, so each request carries the token
 * and the current port context, and each returns a Call that the caller must still execute. The
 * two content lookups take ids and send them as a hand-built JSON array of strings instead of a
 * model object.
 */
package pt.jul.ship.safety.repository;

import android.content.Context;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import pt.jul.ship.safety.data.models.common.Attachment;
import pt.jul.ship.safety.data.models.common.AttachmentResponse;
import pt.jul.ship.safety.data.models.inspectionreport.InspectionReportPhotosModel;
import pt.jul.ship.safety.data.models.inspectionreportconfiguration.InspectionReportModel;
import pt.jul.ship.safety.data.models.inspectionreportconfiguration.InspectionReportModelData;
import pt.jul.ship.safety.data.models.vesselcall.VesselCallAllPossibleOrExistingModel;
import pt.jul.ship.safety.data.models.vesselcall.VesselCallModel;
import pt.jul.ship.safety.data.models.vesselcallslist.GetVesselCallsBodyModel;
import pt.jul.ship.safety.data.models.vesselcallslist.VesselCallsListModel;
import pt.jul.ship.safety.service.VesselCallInspectionsService;

import retrofit2.Call;

public class VesselCallInspectionsRepository extends MainRepository {


    /**
     * Sends, as a POST, a GetVesselCallsBodyModel built from the fixed value 9999 and the caller's
     * filter.
     */
    public Call<VesselCallsListModel> getVesselCalls(String accessToken, Context context, String filter) {
        return getRetrofit(accessToken, context).create(VesselCallInspectionsService.class).getVesselCalls(
                new GetVesselCallsBodyModel(9999, filter)
        );
    }

    public Call<VesselCallModel> getVesselCall(String accessToken, Context context, String vesselCallID) {
        return getRetrofit(accessToken, context).create(VesselCallInspectionsService.class).getVesselCall(vesselCallID);
    }


    /**
     * The ids are joined by stringArrayToRequestBody, e.g. {"a","b"} becomes ["a","b"] and an
     * empty array becomes []; a null array throws NullPointerException in its loop.
     */
    public Call<InspectionReportPhotosModel> getPhotosContents(String accessToken, Context context, String[] photoIDs) {
        return getRetrofit(accessToken, context).create(VesselCallInspectionsService.class).getPhotosContents(
                RequestBody.create(MediaType.parse("application/json"),  stringArrayToRequestBody(photoIDs))
        );
    }

    /**
     * Wraps the single id in the same one-element JSON array shape, e.g. 42 becomes ["42"].
     */
    public Call<InspectionReportPhotosModel> getAttachmentContent(String accessToken, Context context, String id) {
        return getRetrofit(accessToken, context).create(VesselCallInspectionsService.class).getAttachmentContent(
                RequestBody.create(MediaType.parse("application/json"),  "[\"" + id + "\"]")
        );
    }

    public Call<InspectionReportModel> getInspectionReport(String accessToken, Context context, String reportID) {
        return getRetrofit(accessToken, context).create(VesselCallInspectionsService.class).getInspectionReport(reportID);
    }

    /**
     * Has the same response type as getAllExistingReports. This one calls
     * init-all-possible; the other calls all-reports.
     */
    public Call<VesselCallAllPossibleOrExistingModel> getAllPossibleReportsToCreate(String accessToken, Context context, String vesselCallId) {
        // Both this method and getAllExistingReports take the vessel call id as a path segment and
        // produce the same model, so callers can read either result the same way.
        return getRetrofit(accessToken, context).create(VesselCallInspectionsService.class).initAllPossible(vesselCallId);
    }

    public Call<VesselCallAllPossibleOrExistingModel> getAllExistingReports(String accessToken, Context context, String vesselCallId) {
        return getRetrofit(accessToken, context).create(VesselCallInspectionsService.class).allReports(vesselCallId);
    }

    /**
     * This method and postInspectionReport send the same body type to the same path and get the
     * same response type; they differ only in using PUT or POST.
     */
    public Call<InspectionReportModel> putInspectionReport(String accessToken, Context context, InspectionReportModelData model) {
        return getRetrofit(accessToken, context).create(VesselCallInspectionsService.class).putInspectionReport(model);
    }

    public Call<InspectionReportModel> postInspectionReport(String accessToken, Context context, InspectionReportModelData model) {
        return getRetrofit(accessToken, context).create(VesselCallInspectionsService.class).postInspectionReport(model);
    }

    /**
     * Uploads a single Attachment as a JSON body and returns the server's AttachmentResponse.
     */
    public Call<AttachmentResponse> postPhoto(String accessToken, Context context, Attachment attachment) {
        return getRetrofit(accessToken, context).create(VesselCallInspectionsService.class).postPhoto(attachment);
    }

    /**
     * Create Json array string from array
     */
    private static String stringArrayToRequestBody(String[] array) {
        // Appends each value between quotes with a trailing comma, e.g. {"a","b"} gives ["a","b",
        // before the last comma is trimmed and the closing bracket is added.
        StringBuilder sb = new StringBuilder();
        sb.append('[');
        for (String value : array) {
            sb.append('"');
            sb.append(value);
            sb.append('"');
            sb.append(",");
        }
        // Drops the comma after the last element; an empty array has none, and gives [].
        if (array.length > 0) sb.setLength(sb.length() - 1);
        sb.append(']');
        return sb.toString();
    }

}
