/*
 * Shows a list of ports, filled from the server when the device is online and from the local Realm
 * cache when it is not. In onActivityCreated it binds a HomeAdapter to the shared Ports list,
 * shows the progress view and then picks a source. Server results are merged into Ports by id and
 * each is written to Realm, so a later offline start finds them. After each load, hideLoading
 * shows either the list or the no-results panel. The loadDone flag gates showLoading: it is true
 * after onCreateView, cleared just before the first showLoading, and set again by hideLoading.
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
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

import pt.jul.ship.safety.Helpers.DownloadFileFromURL;
import pt.jul.ship.safety.Helpers.GenericHelpers;
import pt.jul.ship.safety.R;
import pt.jul.ship.safety.data.models.PortModel;
import pt.jul.ship.safety.data.models.ResponseModel.ResponsePortModel;
import pt.jul.ship.safety.data.modelsRealm.PortEntity;
import pt.jul.ship.safety.model.Ship;
import pt.jul.ship.safety.repository.MainRepository;
import pt.jul.ship.safety.repository.MasterDataRepository;
import pt.jul.ship.safety.repository.ShipRepository;
import pt.jul.ship.safety.ui.adapters.HomeAdapter;
import pt.jul.ship.safety.ui.viewModels.HomeViewModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A fragment representing a list of ports.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class HomeFragment extends Fragment {

    private HomeViewModel mViewModel;

    private OnListFragmentInteractionListener mListener;

    private ListView listView;
    public HomeAdapter adapter;

    /**
     * Filled in place by getPorts and onActivityCreated, each time followed by
     * notifyDataSetChanged on the adapter built over this list.
     */
    public ArrayList<PortModel> Ports = new ArrayList<>();

    private ShipRepository shipRepository = new ShipRepository();

    private MasterDataRepository masterRepository = new MasterDataRepository();

    public View mProgressView;
    public View mainContainer;
    public RelativeLayout infoNoResults;

    /**
     * While true, showLoading does nothing.
     */
    private boolean loadDone;

    protected DownloadFileFromURL downloadFileFromURL = null;



    public HomeFragment() {
    }

    @SuppressWarnings("unused")
    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.home_fragment_list, container, false);

        // Starts true so that showLoading has no effect until onActivityCreated clears the flag.
        loadDone = true;

        listView = view.findViewById(R.id.home_fragment_list);

        mProgressView = view.findViewById(R.id.progressBar);
        mainContainer = view.findViewById(R.id.linearLayout6);
        infoNoResults = view.findViewById(R.id.infoNoResults);

        return view;
    }

    /**
     * Reads every PortEntity row and converts each to a PortModel inside the try-with-resources
     * block, before the Realm instance is closed, because Realm objects cannot be read after their
     * Realm closes. Returns an empty list when the table is empty.
     */
    public ArrayList<PortModel> lookForPortsSaved() {
        final ArrayList<PortModel> ports = new ArrayList<>();
        try (Realm realm = Realm.getDefaultInstance()) {
            final RealmResults<PortEntity> results = realm
                    .where(PortEntity.class)
                    .findAll();
            if (results != null && results.size() > 0) {
                for (PortEntity p : results) {
                    ports.add(new PortModel(p));
                }
            }
        }
        return ports;
    }

    public void getPorts(){
        // The token defaults to an empty string when none has been stored.
        SharedPreferences settingsOAuth = getActivity().getSharedPreferences("OAuthData", Context.MODE_MULTI_PROCESS);

        MainRepository.setPortCode(null);

        Call<ResponsePortModel> call = masterRepository.getPorts(settingsOAuth.getString("AccessToken",""), getActivity());
        call.enqueue(new Callback<ResponsePortModel>() {
            @Override
            public void onResponse(Call<ResponsePortModel> call, final Response<ResponsePortModel> response) {

                // Ports are stored only when there is a body and no error body; otherwise the
                // views are refreshed from whatever Ports already holds.
                if(response.body() != null && response.errorBody() == null){
                    try (Realm realm = Realm.getDefaultInstance()) {

                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {


                                // Each result is added to Ports only if no entry with the same id
                                // is there yet, but it is always upserted into Realm. This relies
                                // on PortEntity having a primary key. Example: Ports holds ids 1
                                // and 2 and the response has 2 and 3; Ports becomes 1, 2, 3, the
                                // in-memory entry for 2 keeps its old data, and Realm rows 2 and 3
                                // are written.
                                for(PortModel p : response.body().getResult()){ //assuming it'll always return an array

                                    PortEntity portEntity = new PortEntity(p);

                                    boolean isNewPort = true;
                                    for(PortModel p2 : Ports){
                                        if(p2.getId().equals(p.getId())){
                                            isNewPort = false;
                                            break;
                                        }
                                    }
                                    if(isNewPort){
                                        Ports.add(p);
                                    }

                                    realm.copyToRealmOrUpdate(portEntity);
                                }
                            }
                        });
                    }

                }
                else{
                    Log.v("HomeActivity", "No Scales to Sync");
                }

                // Retrofit on Android calls back on the main thread, so the adapter and views can
                // be updated directly here.
                adapter.notifyDataSetChanged();
                // A non-empty list shows the list container; an empty one shows the no-results
                // panel.
                if (Ports.size() > 0) {
                    hideLoading(true);
                } else {
                    hideLoading(false);
                }
                if (Ports.isEmpty())
                    infoNoResults.setVisibility(View.VISIBLE);
                else
                    infoNoResults.setVisibility(View.GONE);

            }

            @Override
            public void onFailure(Call<ResponsePortModel> call, Throwable t) {
                // A network failure leaves Ports as it was, so the views reflect whatever it held
                // before the call.
                if (Ports.size() > 0) {
                    hideLoading(true);
                } else {
                    hideLoading(false);
                }
                if (Ports.isEmpty())
                    infoNoResults.setVisibility(View.VISIBLE);
                else
                    infoNoResults.setVisibility(View.GONE);
                Log.v("HomeActivity", "No Scales to Sync");
            }
        });
    }

    /**
     * Returns null when no download helper has been set on this fragment.
     */
    public BroadcastReceiver getOnDownloadComplete() {
        if (downloadFileFromURL != null) {
            return downloadFileFromURL.getOnDownloadComplete();
        } else {
            return null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time if the host activity cannot receive list interactions.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = ViewModelProviders.of(this).get(HomeViewModel.class);
        // Clears the flag first so showLoading actually shows the progress view.
        loadDone = false;
        showLoading();
        adapter = new HomeAdapter(getContext(), R.id.home_fragment_node, Ports);
        listView.setAdapter(adapter);

        // Online: fetch from the server. Offline: replace Ports with the cached Realm rows and
        // update the views immediately.
        if (GenericHelpers.isNetworkConnected(getActivity(), true, true)) {
            getPorts();
        } else {
            Ports.clear();
            Ports.addAll(lookForPortsSaved());
            adapter.notifyDataSetChanged();
            if (Ports.size() > 0) {
                hideLoading(true);
            } else {
                hideLoading(false);
            }
        }


    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    public boolean getLoadDone() {
        return loadDone;
    }

    public void setLoadDone(boolean loadDone) {
        this.loadDone = loadDone;
    }

    public void showLoading() {

        // Hides the list and the no-results panel and shows the progress view, but only while a
        // load is pending.
        if (!loadDone) {

            infoNoResults.setVisibility(View.GONE);
            mainContainer.setVisibility(View.GONE);
            infoNoResults.setVisibility(View.GONE);
            mProgressView.setVisibility(View.VISIBLE);
            mProgressView.animate()
                    .alpha(1.0f)
                    .setListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }
                    });
        }
    }

    /**
     * Marks the load done before the null check, so the flag is updated even if the views have not
     * been inflated. true shows the list; false shows the no-results panel. Both hide the progress
     * view.
     */
    public void hideLoading(boolean result) {

        loadDone = true;

        if (mProgressView == null || mainContainer == null)
            return;

        if (result) {
            mProgressView.setVisibility(View.GONE);
            infoNoResults.setVisibility(View.GONE);
            mainContainer.setVisibility(View.VISIBLE);
        } else {
            mProgressView.setVisibility(View.GONE);
            infoNoResults.setVisibility(View.VISIBLE);
            mainContainer.setVisibility(View.GONE);
        }


    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     */
    public interface OnListFragmentInteractionListener {
        /**
         * Called on the host activity with the selected ship.
         */
        void onListFragmentInteraction(Ship item);
    }
}
