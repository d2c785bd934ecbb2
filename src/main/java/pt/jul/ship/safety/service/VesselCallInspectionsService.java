/*
 * Declares the spem-services endpoints for inspection planning and reports, so every request sent
 * through getRetrofit gets spem-services as its jul-service header. Gson serializes the bodies,
 * except in the two with-content calls, which take a prebuilt RequestBody that Retrofit sends
 * without conversion.
 */
package pt.jul.ship.safety.service;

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

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface VesselCallInspectionsService {
    /**
     * Listing is a POST, with the filter model sent as a JSON body.
     */
    @POST("/spem-services/api/inspection-planning-board/items")
    @Headers("Content-Type: application/json")
    Call<VesselCallsListModel> getVesselCalls(@Body GetVesselCallsBodyModel body);

    @GET("/spem-services/api/inspection-planning-board/{vesselCallId}")
    @Headers("Content-Type: application/json")
    Call<VesselCallModel> getVesselCall(@Path("vesselCallId") String vesselCallID);

    /**
     * A RequestBody parameter bypasses the Gson converter, so the caller supplies the JSON itself;
     * the repository sends an array of id strings to both with-content endpoints.
     */
    @POST("/spem-services/api/inspection-report-area-question-photo/with-content")
    @Headers("Content-Type: application/json")
    Call<InspectionReportPhotosModel> getPhotosContents(@Body RequestBody body);

    @POST("/spem-services/api/additional-information-attachment/with-content")
    @Headers("Content-Type: application/json")
    Call<InspectionReportPhotosModel> getAttachmentContent(@Body RequestBody body);

    @GET("/spem-services/api/inspection-report/{inspectionReportId}")
    @Headers("Content-Type: application/json")
    Call<InspectionReportModel> getInspectionReport(@Path("inspectionReportId") String inspectionReportId);


    /**
     * init-all-possible and all-reports take the same path variable and return the same model.
     */
    @GET("/spem-services/api/inspection-report/init-all-possible/{vesselCallId}")
    @Headers("Content-Type: application/json")
    Call<VesselCallAllPossibleOrExistingModel> initAllPossible(@Path("vesselCallId") String vesselCallId);

    @GET("/spem-services/api/inspection-report/all-reports/{vesselCallId}")
    @Headers("Content-Type: application/json")
    Call<VesselCallAllPossibleOrExistingModel> allReports(@Path("vesselCallId") String vesselCallId);

    /**
     * PUT and POST below share this path and body type; only the HTTP method differs.
     */
    @PUT("/spem-services/api/inspection-report")
    @Headers("Content-Type: application/json")
    Call<InspectionReportModel> putInspectionReport(@Body InspectionReportModelData body);

    @POST("/spem-services/api/inspection-report")
    @Headers("Content-Type: application/json")
    Call <InspectionReportModel> postInspectionReport(@Body InspectionReportModelData body);

    @POST("/spem-services/api/inspection-report-area-question-photo")
    @Headers("Content-Type: application/json")
    Call <AttachmentResponse> postPhoto(@Body Attachment attachment);
}
