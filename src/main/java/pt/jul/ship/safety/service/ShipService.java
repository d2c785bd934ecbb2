/*
 * Declares the ship inspection endpoints used by ShipRepository, with port, zone, ship type and
 * scale ids placed into the paths. Unlike the other services these paths have no services prefix,
 * so the jul-service header is the first path word itself.
 */
package pt.jul.ship.safety.service;

import java.util.ArrayList;
import java.util.List;

import pt.jul.ship.safety.data.models.AnswerModel;
import pt.jul.ship.safety.data.models.PortModel;
import pt.jul.ship.safety.data.models.QuestionsModel;
import pt.jul.ship.safety.data.models.ZoneModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ShipService {
    @GET("/vessel-calls-inspection")
    @Headers("Content-Type: application/json")
    Call<List<PortModel>> getScales();

    /**
     * Retrofit URL-encodes Path values and rejects a null value with IllegalArgumentException.
     */
    @GET("/inspection-zones/{portId}")
    @Headers("Content-Type: application/json")
    Call<List<ZoneModel>> getInspecao(@Path("portId") String portId);

    /**
     * The three overloads share a name and differ by path depth, so Java picks one by argument
     * count; all parameters are Strings, so argument order alone decides which segment each value
     * fills.
     */
    @GET("/inspection-questions/{portId}")
    @Headers("Content-Type: application/json")
    Call<List<QuestionsModel>> getQuestions(@Path("portId") String portId);

    @GET("/inspection-questions/{portId}/{shipType}")
    @Headers("Content-Type: application/json")
    Call<List<QuestionsModel>> getQuestions(@Path("portId") String portId, @Path("shipType") String shipType);

    @GET("/inspection-questions/{portId}/{zoneId}/{shipType}")
    @Headers("Content-Type: application/json")
    Call<List<QuestionsModel>> getQuestions(@Path("portId") String portId, @Path("zoneId") String zoneId, @Path("shipType") String shipType);

    /**
     * Call<Void> means the response body is not converted, so callers can judge success only from
     * the status.
     */
    @POST("/inspection-answers/{scaleId}/{zoneId}")
    @Headers("Content-Type: application/json")
    Call<Void> postAnswers(
            @Path("scaleId") String scaleId,
            @Path("zoneId") String zoneId,
            @Body ArrayList<AnswerModel> data
    );


}
