/*
 * Fetches lookup data through MasterDataService on a client from getRetrofit, so each request
 * carries the token and the current port context.
 */
package pt.jul.ship.safety.repository;

import android.content.Context;

import pt.jul.ship.safety.data.models.ResponseModel.ResponsePortModel;
import pt.jul.ship.safety.data.models.answertypes.AnswerTypesResponse;
import pt.jul.ship.safety.service.MasterDataService;

import retrofit2.Call;

public class MasterDataRepository extends MainRepository {


    /**
     * Queries the lookup endpoint with domain UserPorts and the fixed pageSize value 9999.
     */
    public Call<ResponsePortModel> getPorts(String accessToken, Context context) {
        return getRetrofit(accessToken, context).create(MasterDataService.class).
                getPorts("UserPorts", "9999");
    }

    /**
     * Uses the same lookup endpoint with domain Lov, narrowed by lovType to the inspection area
     * question answer types.
     */
    public Call<AnswerTypesResponse> getInspectionAreaQuestionAnswerTypes(String accessToken, Context context) {
        return getRetrofit(accessToken, context).create(MasterDataService.class).
                getInspectionAreaQuestionAnswerTypes("Lov", "InspectionAreaQuestionAnswerType");
    }

}
