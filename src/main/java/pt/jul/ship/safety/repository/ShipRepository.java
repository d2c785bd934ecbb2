/*
 * Each method builds a token-bearing client with getRetrofit and returns an unexecuted ShipService
 * Call for port scales, inspection zones, questions or answer upload. Nothing is sent until the
 * caller executes or enqueues the returned Call.
 */
package pt.jul.ship.safety.repository;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import pt.jul.ship.safety.data.models.AnswerModel;
import pt.jul.ship.safety.data.models.PortModel;
import pt.jul.ship.safety.data.models.QuestionsModel;
import pt.jul.ship.safety.data.models.ZoneModel;
import pt.jul.ship.safety.service.ShipService;

import retrofit2.Call;

public class ShipRepository extends MainRepository {

    /**
     * ShipService paths carry no service prefix, so the jul-service header for this request is
     * vessel-calls-inspection.
     */
    public Call<List<PortModel>> getScales(String accessToken, Context context) {
        return getRetrofit(accessToken, context).create(ShipService.class).getScales();
    }

    public Call<List<ZoneModel>> getInspecao(String accessToken, Context context, String portId) {
        return getRetrofit(accessToken, context).create(ShipService.class).getInspecao(portId);
    }

    /**
     * The three question methods differ only in which path segments they fill: the port; the port
     * and ship type; or the port, zone and ship type.
     */
    public Call<List<QuestionsModel>> getQuestionsWithPortID(String accessToken, Context context, String portId) {
        return getRetrofit(accessToken, context).create(ShipService.class).getQuestions(portId);
    }

    public Call<List<QuestionsModel>> getQuestionsWithPortIDAndShipType(String accessToken, Context context, String portId, String shipType) {
        return getRetrofit(accessToken, context).create(ShipService.class).getQuestions(portId, shipType);
    }

    public Call<List<QuestionsModel>> getQuestions(String accessToken, Context context, String portId, String zoneId, String shipType) {
        return getRetrofit(accessToken, context).create(ShipService.class).getQuestions(portId, zoneId, shipType);
    }

    /**
     * Posts the answer list as the JSON body for the given scale and zone; the returned Call
     * carries no response body.
     */
    public Call<Void> postAnswers(String accessToken, Context context, String scaleId, String zoneId, ArrayList<AnswerModel> data) {
        return getRetrofit(accessToken, context).create(ShipService.class).postAnswers(scaleId, zoneId, data);
    }




}
