/*
 * Shows the vessel calls of one port, held in the ITEMS list that the adapter displays, and keeps
 * the port's answer types and vessel calls cached in Realm. The port id and code come from the
 * fragment arguments in onAttach, and onCreateView binds the views. onActivityCreated then builds
 * the adapter and either requests answer types and vessel calls from the server when the network
 * is up, or fills ITEMS from the Realm rows saved for this port. A successful vessel-call response
 * replaces every saved VesselSummaryInfoEntity row and rebuilds ITEMS, skipping repeated call ids.
 * The loadDone flag gates showLoading, and hideLoading switches between the list and the
 * no-results panel.
 */
package pt.jul.ship.safety.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hypertrack.hyperlog.HyperLog;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import pt.jul.ship.safety.Helpers.GenericHelpers;
import pt.jul.ship.safety.Helpers.LogHelper;
import pt.jul.ship.safety.R;
import pt.jul.ship.safety.data.models.InspectionAreaQuestionAnswerTypeModel;
import pt.jul.ship.safety.data.models.answertypes.AnswerTypesResponse;
import pt.jul.ship.safety.data.models.common.VesselSummaryInfo;
import pt.jul.ship.safety.data.models.vesselcallslist.VesselCallsListModel;
import pt.jul.ship.safety.data.models.vesselcallslist.VesselCallsListModelDataItem;
import pt.jul.ship.safety.data.modelsRealm.AnswerTypeEntity;
import pt.jul.ship.safety.data.modelsRealm.VesselSummaryInfoEntity;
import pt.jul.ship.safety.model.Ship;
import pt.jul.ship.safety.repository.MasterDataRepository;
import pt.jul.ship.safety.repository.VesselCallInspectionsRepository;
import pt.jul.ship.safety.ui.adapters.ScaleAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A fragment representing a list of vessel calls (scales) for a port.
 */
public class ScaleFragment extends Fragment {

    /**
     * One instance is kept for the answer-type request; the port code is set through a static
     * setter right before each call.
     */
    private MasterDataRepository masterRepository = new MasterDataRepository();

    /**
     * Filled only by saveAnswerTypes, and kept free of repeated ids.
     */
    public ArrayList<InspectionAreaQuestionAnswerTypeModel> InspectionAreaQuestionAnswerTypes = new ArrayList<>();
    /**
     * The adapter receives this same list instance, so it is only cleared and refilled, never
     * reassigned. Each change must be followed by notifyDataSetChanged to appear on screen.
     */
    public ArrayList<VesselSummaryInfo> ITEMS = new ArrayList<>();
    /**
     * showLoading does nothing while this is true. hideLoading sets it to true, and each load path
     * sets it to false before showing the spinner.
     */
    private boolean loadDone;
    /**
     * Used to filter and tag Realm rows and sent with the vessel-call request; portCode goes to
     * the repositories and onto saved answer types.
     */
    public String portID;
    private String portCode;

    private ScaleAdapter adapter;

    /**
     * These views are null until onCreateView runs, so the loading helpers must not be called
     * before it.
     */
    public View mProgressView;
    public View mainContainer;
    public RelativeLayout infoNoResults;

    private RecyclerView recyclerView;
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ScaleFragment() {
    }

    public static ScaleFragment newInstance(String _portId, String code) {
        // The port travels in the fragment's arguments, read back in onAttach, so each
        // ScaleFragment keeps its own and one recreated by the system gets it again.
        ScaleFragment fragment = new ScaleFragment();
        Bundle arguments = new Bundle();
        arguments.putString("portID", _portId);
        arguments.putString("portCode", code);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scale_fragment_list, container, false);
        // onActivityCreated sets this back to false before it calls showLoading.
        loadDone = true;
        recyclerView = view.findViewById(R.id.scales);

        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mProgressView = view.findViewById(R.id.progressBar);
        mainContainer = view.findViewById(R.id.linearLayout6);
        infoNoResults = view.findViewById(R.id.infoNoResults);

        return view;
    }

    public void getInspectionAreaQuestionAnswerTypes(){
        // The token is read fresh on each call and is an empty string when none is stored.
        // getActivity must be non-null, so the fragment has to be attached.
        SharedPreferences sharedPreferencesOAuth = getActivity().getSharedPreferences("OAuthData", Context.MODE_MULTI_PROCESS);

        // The port code must be set before the request is built, because the setter is static and
        // so shared by all instances.
        MasterDataRepository.setPortCode(portCode);
        String accessToken = sharedPreferencesOAuth.getString("AccessToken", "");

        FragmentActivity context = getActivity();
        Callback<AnswerTypesResponse> callback = new Callback<AnswerTypesResponse>() {

            @Override
            public void onResponse(Call<AnswerTypesResponse> call, final Response<AnswerTypesResponse> response) {
                // Only a response with a body and no error body is stored; failed calls and error
                // responses leave Realm and the list unchanged.
                if (response.body() != null && response.errorBody() == null) {
                    saveAnswerTypes(response);
                }
            }

            @Override
            public void onFailure(Call<AnswerTypesResponse> _call, Throwable t) {

            }
        };

        // The call is asynchronous; its result arrives later, independent of the vessel-call
        // request started alongside it.
        masterRepository.getInspectionAreaQuestionAnswerTypes(accessToken, context).enqueue(callback);
    }

    // Stores the received answer types in Realm and adds new ones to the in-memory list.
    private void saveAnswerTypes(final Response<AnswerTypesResponse> response) {

        // The transaction runs synchronously. Its additions to InspectionAreaQuestionAnswerTypes
        // are visible as soon as saveAnswerTypes returns.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Each answer type is tagged with the port code. It is added to the list only
                    // if no entry with the same id is already there, but it is always written to
                    // Realm, where copyToRealmOrUpdate replaces a stored row with the same primary
                    // key.
                    for (InspectionAreaQuestionAnswerTypeModel st : response.body().getResult()) {

                        AnswerTypeEntity entity = new AnswerTypeEntity(st);
                        entity.setLocode(portCode);

                        boolean insert = true;
                        for (InspectionAreaQuestionAnswerTypeModel existingAnswerType : InspectionAreaQuestionAnswerTypes) {
                            if (existingAnswerType.getId().equals(st.getId())) {
                                insert = false;
                                break;
                            }
                        }
                        if (insert)
                            InspectionAreaQuestionAnswerTypes.add(st);

                        realm.copyToRealmOrUpdate(entity);
                    }

                }
            });
        }

    }

    /**
     * Returns an empty list when no rows match. The Realm instance is closed when the try block
     * ends, before the caller gets the list.
     */
    public ArrayList<VesselSummaryInfo> lookForScalesSaved(){
        ArrayList<VesselSummaryInfo> scalesToReturn = new ArrayList<>();
        try(Realm realm = Realm.getDefaultInstance()) {

            // Only rows tagged with this fragment's portID are read; getScales sets that tag when
            // it saves.
            RealmResults<VesselSummaryInfoEntity> vsTemp = realm.where(VesselSummaryInfoEntity.class).equalTo("PortId", portID).findAll();

            if(vsTemp != null && vsTemp.size() > 0){
                for(VesselSummaryInfoEntity vselSumInfo : vsTemp){
                    scalesToReturn.add(new VesselSummaryInfo(vselSumInfo));
                }

            }
            return scalesToReturn;

        }
    }

    public void getScales(){
        SharedPreferences sharedPreferencesOAuth = getActivity().getSharedPreferences("OAuthData", Context.MODE_MULTI_PROCESS);
        String accessToken = sharedPreferencesOAuth.getString("AccessToken", "");
        FragmentActivity context = getActivity();

        VesselCallInspectionsRepository vesselCallInspectionsRepository = new VesselCallInspectionsRepository();
        VesselCallInspectionsRepository.setPortCode(portCode);
        // The port id is sent with the request, so the response should hold only this port's
        // calls.
        Call<VesselCallsListModel> call = vesselCallInspectionsRepository.getVesselCalls(accessToken,context,portID);
        call.enqueue(new Callback<VesselCallsListModel>() {
            @Override
            public void onResponse(Call<VesselCallsListModel> _call, Response<VesselCallsListModel> _response) {

                if(_response.body() != null && _response.errorBody() == null){
                    final VesselCallsListModel vsl = _response.body();
                    try(Realm realm = Realm.getDefaultInstance()) {
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                // When the response has no data or no item list, the saved rows
                                // and ITEMS are kept unchanged. Otherwise every
                                // VesselSummaryInfoEntity row is deleted, for all ports and not
                                // just this one, before the new items are written.
                                if (vsl.data != null && vsl.data.items != null) {
                                    realm.delete(VesselSummaryInfoEntity.class);
                                    ITEMS.clear();

                                    for (VesselCallsListModelDataItem vi : vsl.data.items) {
                                        // Items without a summary are skipped entirely.
                                        if (vi.vesselSummaryInfo != null) {

                                                VesselSummaryInfo vesselSummaryInfo = new VesselSummaryInfo(vi.vesselSummaryInfo);
                                                VesselSummaryInfoEntity entity = new VesselSummaryInfoEntity(vesselSummaryInfo);
                                                entity.setPortId(portID);

                                                // For items with call ids A, B, A, ITEMS ends up
                                                // holding A and B, but both A items are still
                                                // written to Realm.
                                                boolean insert = true;
                                                for (VesselSummaryInfo vs : ITEMS) {
                                                    if (vs.getVesselCallId().equals(vesselSummaryInfo.getVesselCallId())) {
                                                        insert = false;
                                                        break;
                                                    }
                                                }

                                                if (insert)
                                                    ITEMS.add(vesselSummaryInfo);

                                                realm.copyToRealmOrUpdate(entity);

                                                Log.v("HomeActivity", String.valueOf(vi.vesselSummaryInfo.shipParticularsName));
                                        }
                                    }

                                }

                            }
                        });
                    }
                } else {
                    // Error path: the status, port id and, when present, the error body text are
                    // logged before the logs are pushed. Reading the error body consumes it, and
                    // an IOException while reading it is ignored.
                    Log.v("HomeActivity", "No Scales to Sync");
                    HyperLog.e("ScaleFragment", "Bad Response on call to /spem-services/api/inspection-planning-board/items");
                    HyperLog.e("ScaleFragment", "response_status="+_response.code());
                    HyperLog.e("ScaleFragment", "portID="+portID);
                    if (_response.errorBody() != null) {
                        try {
                            HyperLog.e("ScaleFragment", "errorBody="+_response.errorBody().string());
                        } catch (IOException e) {}
                    }
                    LogHelper.pushLogsToRequestBin();
                }

                // Runs for both branches, so after an error response the list just redraws the
                // items it already had.
                adapter.notifyDataSetChanged();

                // A non-empty list shows the container; an empty one shows the no-results panel
                // instead of the spinner.
                if (ITEMS.size() > 0) {
                    hideLoading(true);
                } else {
                    hideLoading(false);
                }

                // hideLoading changes views only when the spinner and container are non-null, so
                // the no-results panel is also set here unconditionally.
                if (ITEMS.isEmpty()) {
                    infoNoResults.setVisibility(View.VISIBLE);
                } else {
                    infoNoResults.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<VesselCallsListModel> _call, Throwable _t) {
                // ITEMS is not cleared on failure, so items from an earlier load stay visible.
                if (ITEMS.size() > 0) {
                    hideLoading(true);
                } else {
                    hideLoading(false);
                }

                if (ITEMS.isEmpty()) {
                    infoNoResults.setVisibility(View.VISIBLE);
                } else {
                    infoNoResults.setVisibility(View.GONE);
                }

                Log.v("HomeActivity", "No Scales to Sync");
                HyperLog.e("ScaleFragment", "Error in call to /spem-services/api/inspection-planning-board/items");
                HyperLog.e("ScaleFragment", "portID="+portID);
                HyperLog.e("ScaleFragment", _t.getMessage());
                // The stack trace is captured as text so that HyperLog can store it in a single
                // entry.
                StringWriter sw = new StringWriter();
                _t.printStackTrace(new PrintWriter(sw));
                HyperLog.e("ScaleFragment", sw.toString());
                LogHelper.pushLogsToRequestBin();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The arguments must have been set through newInstance; a fragment without them would fail
        // here.
        portID = getArguments().getString("portID");
        portCode = getArguments().getString("portCode");
    }

    @Override
    public void onActivityCreated(Bundle instance) {
        super.onActivityCreated(instance);
        // loadDone is reset so that showLoading actually displays the spinner.
        loadDone = false;
        showLoading();
        // Needs portID and portCode from onAttach and the RecyclerView from onCreateView, so it
        // must run after both.
        adapter = new ScaleAdapter(getContext(), ITEMS, portID, portCode);

        recyclerView.setAdapter(adapter);

        // Online, both requests are started without waiting for each other. Offline, the list is
        // filled only from Realm rows saved earlier for this port.
        if(GenericHelpers.isNetworkConnected(getActivity(), true, true)) {
            getInspectionAreaQuestionAnswerTypes();
            getScales();
        }
        else{
            ITEMS.clear();
            ITEMS.addAll(lookForScalesSaved());
            adapter.notifyDataSetChanged();
            if (ITEMS.size() > 0) {
                hideLoading(true);
            } else {
                hideLoading(false);
            }
        }

    }

    /**
     * Reloads only the vessel calls; the answer types fetched in onActivityCreated are left as
     * they are.
     */
    public void refreshScalesFromRefreshButton(){
        loadDone = false;
        showLoading();
        if(GenericHelpers.isNetworkConnected(getActivity(), true, true))
            getScales();
        else{
            ITEMS.clear();
            ITEMS.addAll(lookForScalesSaved());
            adapter.notifyDataSetChanged();
            if (ITEMS.size() > 0) {
                hideLoading(true);
            } else {
                hideLoading(false);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public BroadcastReceiver getOnDownloadComplete() {
        return null;
    }

    public boolean getLoadDone(){
        return loadDone;
    }

    public void setLoadDone(boolean loadDone){
        this.loadDone = loadDone;
    }

    /**
     * Hides the container and the no-results panel, shows the spinner and fades it to full
     * opacity. The listener attached to the fade does nothing when it ends.
     */
    public void showLoading() {
        if(!loadDone){
            infoNoResults.setVisibility(View.GONE);
            mainContainer.setVisibility(View.GONE);
            infoNoResults.setVisibility(View.GONE);

            mProgressView.setVisibility(View.VISIBLE);
            mProgressView.animate().alpha(1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                }
            });
        }
    }

    /**
     * Sets loadDone to true even when the views are null. hasItems chooses between the list
     * container and the no-results panel; the spinner is hidden in both cases.
     */
    public void hideLoading(final boolean hasItems) {
        loadDone = true;
        if(mProgressView != null && mainContainer!= null) {
            if (hasItems) {
                mProgressView.setVisibility(View.GONE);
                infoNoResults.setVisibility(View.GONE);
                mainContainer.setVisibility(View.VISIBLE);
            } else {
                mProgressView.setVisibility(View.GONE);
                infoNoResults.setVisibility(View.VISIBLE);
                mainContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Callback for interactions with a ship item in the list.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Ship item);
    }
}
