/*
 * Declares the md-services lookup endpoint, reached through getRetrofit, with two query shapes for
 * different lookup domains.
 */
package pt.jul.ship.safety.service;

import pt.jul.ship.safety.data.models.ResponseModel.ResponsePortModel;
import pt.jul.ship.safety.data.models.answertypes.AnswerTypesResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface MasterDataService {
    /**
     * Both methods share this GET path; Retrofit appends the query values, e.g.
     * ?domain=UserPorts&pageSize=9999.
     */
    @GET("/md-services/api/lookup")
    @Headers("Content-Type: application/json")
    Call<ResponsePortModel> getPorts(@Query("domain") String domain, @Query("pageSize")String pageSize);

    @GET("/md-services/api/lookup")
    @Headers("Content-Type: application/json")
    Call<AnswerTypesResponse> getInspectionAreaQuestionAnswerTypes(@Query("domain") String domain, @Query("lovType")String lovType);

}
