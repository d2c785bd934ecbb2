/*
 * Shows the inspection reports of one vessel call in a list, fills the local Realm store from the
 * server, and lets the user start new reports or push offline work. Each start runs refresh. It
 * either shows the stored call straight from Realm or, when online with nothing unsynced, fetches
 * the vessel call, then its existing and creatable reports, their photos and their attachment
 * files. Those nested requests share one AtomicInteger, and the callback that brings it to zero
 * hides the spinner. The loadDone flag gates showLoading, so loaders clear it first and
 * hideLoading sets it.
 */
package pt.jul.ship.safety.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hypertrack.hyperlog.HyperLog;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import pt.jul.ship.safety.Helpers.DownloadFileFromURL;
import pt.jul.ship.safety.Helpers.GenericHelpers;
import pt.jul.ship.safety.Helpers.LogHelper;
import pt.jul.ship.safety.R;
import pt.jul.ship.safety.data.models.common.Attachment;
import pt.jul.ship.safety.data.models.inspectionreport.InspectionReportPhotosModel;
import pt.jul.ship.safety.data.models.inspectionreportconfiguration.InspectionReportArea;
import pt.jul.ship.safety.data.models.inspectionreportconfiguration.InspectionReportAreaQuestion;
import pt.jul.ship.safety.data.models.inspectionreportconfiguration.InspectionReportModelData;
import pt.jul.ship.safety.data.models.vesselcall.InspectionReport;
import pt.jul.ship.safety.data.models.vesselcall.PossibleReportCreation;
import pt.jul.ship.safety.data.models.vesselcall.VesselCallAllPossibleOrExistingModel;
import pt.jul.ship.safety.data.models.vesselcall.VesselCallModel;
import pt.jul.ship.safety.data.models.vesselcall.VesselCallModelData;
import pt.jul.ship.safety.data.modelsRealm.AttachmentEntity;
import pt.jul.ship.safety.data.modelsRealm.InspectionReportAreaEntity;
import pt.jul.ship.safety.data.modelsRealm.InspectionReportModelDataEntity;
import pt.jul.ship.safety.data.modelsRealm.InspectionReportModelDataEntityOffline;
import pt.jul.ship.safety.data.modelsRealm.VesselCallModelDataEntity;
import pt.jul.ship.safety.data.modelsRealm.VesselSummaryInfoEntity;
import pt.jul.ship.safety.repository.VesselCallInspectionsRepository;
import pt.jul.ship.safety.ui.activities.InspecaoActivity;
import pt.jul.ship.safety.ui.activities.PossibleReportsActivity;
import pt.jul.ship.safety.ui.activities.SectionsActivity;
import pt.jul.ship.safety.ui.adapters.InspecaoAdapter;
import pt.jul.ship.safety.worker.NetworkWorker;

import retrofit2.Call;
import retrofit2.Response;

public class InspecaoFragment extends Fragment {

    /**
     * The ids are static, so every instance of this fragment shares them; they hold the last
     * values passed to newInstance and feed the Realm queries, requests and intents below.
     */
    public static String portID;
    public static String portCode;
    public static String scaleID;
    public static String shipType;
    private boolean loadDone; // used to prevent double loads
    /**
     * Both views are null until onCreateView assigns them, which is why hideLoading checks them
     * before toggling.
     */
    public View mainContainer;
    public View mProgressView;
    /**
     * Set from the server body in getAllVesselCallInfo, or rebuilt from the stored
     * VesselCallModelDataEntity when the create button is pressed before any load; its data gives
     * the report counts that seed the loading counter.
     */
    private VesselCallModel mVesselCallModel;
    private InspecaoAdapter adapter;
    /**
     * Rows shown by the adapter. The same list object is handed to the adapter once in
     * onCreateView, so it is cleared and refilled in place, followed by notifyDataSetChanged,
     * rather than replaced.
     */
    public List<InspectionReport> ITEMS = new ArrayList<>();
    /**
     * Hidden at first; made visible only by showCreateInspectionButtonAndOfflineReports when some
     * possible report has no offline copy yet.
     */
    private LinearLayout createInspectionButton;
    /**
     * Visible only while Realm holds unsynced offline reports for this call, as counted in
     * refresh.
     */
    private LinearLayout syncButton;


    VesselCallInspectionsRepository vesselCallInspectionsRepository = new VesselCallInspectionsRepository();



    /**
     * Stores the ids in the static fields rather than in a Bundle, so an instance made through the
     * empty constructor still reads the latest values given here.
     */
    public static InspecaoFragment newInstance(String portID, String portCode, String scaleID) {
        InspecaoFragment.portID=portID;
        InspecaoFragment.portCode=portCode;
        InspecaoFragment.scaleID=scaleID;
        return new InspecaoFragment();
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public InspecaoFragment() {
    }

    /**
     * Builds the list and both buttons. This runs before onStart, so refresh can rely on
     * syncButton and the adapter already existing. loadDone starts true, meaning no load is
     * running until refresh clears it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.inspecao_fragment_list, container, false);

        // Set the adapter
        Context context = view.getContext();
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new InspecaoAdapter(portID, portCode, scaleID, ITEMS, shipType);
        recyclerView.setAdapter(adapter);
        mProgressView = view.findViewById(R.id.progressBar);
        mProgressView.setVisibility(View.GONE);
        mainContainer = view.findViewById(R.id.mainContainer);
        setLoadDone(true);

        createInspectionButton = view.findViewById(R.id.btnAddInspection);
        createInspectionButton.setVisibility(View.GONE);
        createInspectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("InspecaoFragment","createInspectionButton clicked");

                // With no server load yet, the call is rebuilt from the Realm row keyed by
                // scaleID; without a stored row there is nothing to offer, and a no-connection
                // toast is shown instead.
                Context context = getActivity();
                if(mVesselCallModel==null){
                    try (Realm realm = Realm.getDefaultInstance()) {
                        VesselCallModelDataEntity realmVesselCallModel = realm.where(VesselCallModelDataEntity.class).equalTo("vesselCallId", scaleID).findFirst();
                        if(realmVesselCallModel ==null) {
                            Toast.makeText(context, context.getString(R.string.message_no_connection), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        mVesselCallModel = new VesselCallModel();
                        mVesselCallModel.data = new VesselCallModelData(realmVesselCallModel);
                    }
                }

                // This is the model's own list, not a new one, so the removals below also change
                // mVesselCallModel's possibleReportCreations for later clicks.
                ArrayList<PossibleReportCreation> possibleReportsToCreate = mVesselCallModel.data.possibleReportCreations;


                String vesselCallId = mVesselCallModel.data.getVesselCallId();
                // A stored call may lack the top-level id; the summary info carries the same id as
                // a fallback.
                if(vesselCallId==null) vesselCallId = mVesselCallModel.data.getVesselSummaryInfo().getVesselCallId();

                try (Realm realm = Realm.getDefaultInstance()){
                    RealmResults<InspectionReportModelDataEntityOffline> entityOfflines =
                            realm.where(InspectionReportModelDataEntityOffline.class).equalTo("vesselCallId", vesselCallId).findAll();

                    // Drops each possible report that already has an offline report with the same
                    // id, so a report already saved offline is not offered again. Example:
                    // possible A and B with offline A leaves only B.
                    for(InspectionReportModelDataEntityOffline entityOffline : entityOfflines) {
                        boolean saved = false;
                        int index = 0;
                        // index stops at the matching position because of the break, and the
                        // removal happens after this loop, since removing inside a for-each over
                        // the same list would throw ConcurrentModificationException.
                        for(PossibleReportCreation possibleCreation : possibleReportsToCreate) {
                            if(entityOffline.getId().equals(possibleCreation.getId())) {
                                saved = true;
                                break;
                            }
                            index++;
                        }
                        if(saved) possibleReportsToCreate.remove(index);
                    }
                }


                // One creatable report opens its sections directly in create mode, keyed by its
                // configuration id; several open the chooser with the whole list; none does
                // nothing.
                if(possibleReportsToCreate.size()==1){
                    Intent intent = new Intent(context, SectionsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("inspectionReportConfigurationID", possibleReportsToCreate.get(0).id);
                    intent.putExtra("createMode", true);
                    intent.putExtra("portID", portID);
                    intent.putExtra("portCode", portCode);
                    intent.putExtra("scaleID", scaleID);
                    context.startActivity(intent);
                } else if (possibleReportsToCreate.size()>1) {
                    Intent intent = new Intent(context, PossibleReportsActivity.class);
                    // NO_HISTORY keeps the chooser out of the back stack once the user leaves it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.putExtra("vesselCallId", mVesselCallModel.data.vesselSummaryInfo.vesselCallId);
                    intent.putExtra("portID", portID);
                    intent.putExtra("portCode", portCode);
                    intent.putExtra("scaleID", scaleID);
                    intent.putExtra("possibleReportCreations", possibleReportsToCreate);
                    context.startActivity(intent);
                }
            }
        });

        syncButton = view.findViewById(R.id.btnSync);
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();

                // Without a connection the click does nothing further. loadDone is cleared before
                // showLoading, because showLoading returns early while it is true.
                if (!GenericHelpers.isNetworkConnected(activity, true, false)) return;
                setLoadDone(false);
                showLoading();
                // NetworkWorker runs on a background thread; onPostExecute then calls refresh on
                // the main thread to redraw the list and the sync button.
                new NetworkWorkerExplicitTask().execute(activity);
            }
        });

        return view;
    }

    /**
     * Fetches the vessel call, caches it in Realm, shows it, then starts the two report requests
     * whose callbacks feed the shared counter. A bad response or a failure falls back to the
     * stored data, hides the spinner and logs the error.
     */
    private void getAllVesselCallInfo() {
        SharedPreferences sharedPref = getActivity().getSharedPreferences("OAuthData", Context.MODE_MULTI_PROCESS);
        // The token is an empty string when none has been saved.
        final String accessToken = sharedPref.getString("AccessToken", "");
        final Context context = getContext();

        vesselCallInspectionsRepository.getVesselCall(accessToken, context, scaleID).enqueue(
                new retrofit2.Callback<VesselCallModel>() {
                    @Override
                    public void onResponse(Call<VesselCallModel> call, Response<VesselCallModel> response) {
                        // A body with no error body counts as success; anything else takes the
                        // fallback branch below.
                        if (response.body() != null && response.errorBody() == null) {
                            mVesselCallModel = response.body();

                            // Call data is written keyed by scaleID, and the summary is written
                            // with portID set; copyToRealmOrUpdate replaces the rows on a repeated
                            // load.
                            try (Realm realm = Realm.getDefaultInstance()) {
                                realm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(@NonNull Realm realm) {
                                        if (mVesselCallModel.data != null) {
                                            realm.copyToRealmOrUpdate(new VesselCallModelDataEntity(scaleID, mVesselCallModel.data));
                                            if (mVesselCallModel.data.vesselSummaryInfo != null) {
                                                VesselSummaryInfoEntity vesselSummaryInfoEntity = new VesselSummaryInfoEntity(mVesselCallModel.data.vesselSummaryInfo);
                                                vesselSummaryInfoEntity.setPortId(portID);
                                                realm.copyToRealmOrUpdate(vesselSummaryInfoEntity);
                                            }
                                        }
                                    }
                                });
                            }

                            // The activity's card is updated only when summary info came back; the
                            // host is cast to InspecaoActivity for this.
                            if (mVesselCallModel.data != null && mVesselCallModel.data.vesselSummaryInfo != null) {
                                ((InspecaoActivity) getActivity()).updateCardData(mVesselCallModel.data.vesselSummaryInfo);
                            }

                            // Shows the freshly stored list at once; the counter below keeps the
                            // spinner up while report details are still arriving.
                            getAndShowReportsFromRealm();

                            // Counts pending work; loading is hidden when it reaches zero
                            AtomicInteger atomicInteger = new AtomicInteger(mVesselCallModel.data == null ? 0 :
                                    mVesselCallModel.data.inspectionReports.size() + mVesselCallModel.data.possibleReportCreations.size());
                            // With no reports to wait for, the list shown above is complete.
                            if (atomicInteger.get() == 0) hideLoading();

                            // The counter starts at one per existing report plus one per possible
                            // creation. For example, 3 existing and 2 possible start it at 5. The
                            // report callbacks add the attachment counts and each handled report
                            // takes one away; a failed request takes away all of its reports.
                            vesselCallInspectionsRepository.getAllExistingReports(accessToken, context, scaleID)
                                    .enqueue(possibleOrAllReportsOnResponse(false, accessToken, context, atomicInteger));

                            // Both requests run at the same time and share the counter, so the
                            // spinner hides only after the slower one and all its follow-up
                            // downloads are done.
                            vesselCallInspectionsRepository.getAllPossibleReportsToCreate(accessToken, context, scaleID)
                                    .enqueue(possibleOrAllReportsOnResponse(true, accessToken, context, atomicInteger));

                            Log.v("InspectionActivity", "ReportConfigurationId Synced");

                        } else {
                            // Falls back to whatever the last successful load stored in Realm.
                            showVesselCallReports();

                            hideLoading();
                            Log.v("InspectionActivity", "No ReportConfigurationId to Sync");
                            HyperLog.e("InspectionFragment", "Bad Response on call to /spem-services/api/inspection-planning-board/items");
                            HyperLog.e("InspectionFragment", "response_status=" + response.code());
                            // Pushes the collected HyperLog entries out through LogHelper.
                            LogHelper.pushLogsToRequestBin();
                        }
                    }

                    @Override
                    public void onFailure(Call<VesselCallModel> call, Throwable throwable) {
                        showVesselCallReports();

                        hideLoading();
                        Log.v("InspectionActivity", "No ReportConfigurationId to Sync");
                        HyperLog.e("InspectionFragment", "Error in call to /spem-services/api/inspection-planning-board/" + scaleID);
                        HyperLog.e("InspectionFragment", throwable.getMessage());
                        // The full stack trace goes into one string, so HyperLog keeps it as a
                        // single entry.
                        StringWriter sw = new StringWriter();
                        throwable.printStackTrace(new PrintWriter(sw));
                        HyperLog.e("InspectionFragment", sw.toString());
                        LogHelper.pushLogsToRequestBin();
                    }
                });
    }

    /**
     * Builds the callback for either report request. With possibleReports true, it stores
     * creatable reports keyed by configuration id, tied to scaleID and dated today. Otherwise it
     * stores existing reports keyed by their own id and also fetches their photos. Every report
     * and area gets a working row plus a copy keyed with the suffix |ORIGINAL.
     */
    private @NonNull
    retrofit2.Callback<VesselCallAllPossibleOrExistingModel> possibleOrAllReportsOnResponse(
            boolean possibleReports,
            final String accessToken, final Context context,
            AtomicInteger atomicInteger){
        // The reports this request stands for in the counter's starting value.
        final int expectedReports = mVesselCallModel.data == null ? 0 : possibleReports
                ? mVesselCallModel.data.possibleReportCreations.size() : mVesselCallModel.data.inspectionReports.size();
        return new retrofit2.Callback<VesselCallAllPossibleOrExistingModel>() {
            @Override
            public void onResponse(Call<VesselCallAllPossibleOrExistingModel> call, Response<VesselCallAllPossibleOrExistingModel> response) {
                VesselCallAllPossibleOrExistingModel possibleReportsToCreateModel = response.body();

                // A missing, failed or empty response writes nothing and takes its reports off the
                // counter.
                if (possibleReportsToCreateModel != null && response.errorBody() == null && possibleReportsToCreateModel.data != null && possibleReportsToCreateModel.data.length != 0) {
                    // The whole batch is written in one transaction. Photo and attachment requests
                    // started inside it finish later on their own callbacks.
                    try (Realm realm = Realm.getDefaultInstance()) {
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(@NonNull Realm realm) {
                                for (InspectionReportModelData inspectionReportModelData : possibleReportsToCreateModel.data) {

                                    InspectionReportModelDataEntity entity, entityOriginal;
                                    if(possibleReports) {
                                        entity = new InspectionReportModelDataEntity(
                                                inspectionReportModelData.inspectionReportConfiguration.id,
                                                inspectionReportModelData);
                                        entity.setVesselCallId(scaleID);
                                        // Only new reports get a date here: today's date,
                                        // formatted day/month/year.
                                        entity.setInspectionDate(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));


                                        // Same data under the key with |ORIGINAL appended, stored
                                        // beside the working row.
                                        entityOriginal = new InspectionReportModelDataEntity(
                                                inspectionReportModelData.inspectionReportConfiguration.id+"|ORIGINAL",
                                                inspectionReportModelData);
                                        entityOriginal.setVesselCallId(scaleID);
                                    }else {
                                        entity = new InspectionReportModelDataEntity(
                                                inspectionReportModelData.getId(),
                                                inspectionReportModelData);


                                        entityOriginal = new InspectionReportModelDataEntity(
                                                inspectionReportModelData.getId()+"|ORIGINAL",
                                                inspectionReportModelData);


                                        // Only existing reports have photos to fetch. This may
                                        // raise the counter before the report itself is counted
                                        // off.
                                        getAreaPhotosContent(inspectionReportModelData, accessToken, context, atomicInteger);
                                    }


                                    // Adds one count per additional-information attachment before
                                    // any of them is handled, so a cached file or a quick download
                                    // cannot drop the counter to zero early. Example: a counter at
                                    // 2 with one question holding 3 attachments rises to 5.
                                    for (InspectionReportArea inspectionReportArea : inspectionReportModelData.getInspectionReportAreas()) {

                                        for (InspectionReportAreaQuestion inspectionReportAreaQuestion : inspectionReportArea.getInspectionReportAreaQuestions()) {
                                            if (inspectionReportAreaQuestion.getInspectionAreaQuestion().additionalInformationAttachments == null || inspectionReportAreaQuestion.getInspectionAreaQuestion().additionalInformationAttachments.length <= 0) {
                                                continue;
                                            }
                                            atomicInteger.addAndGet(inspectionReportAreaQuestion.getInspectionAreaQuestion().additionalInformationAttachments.length);
                                        }
                                    }

                                    realm.copyToRealmOrUpdate(entity);
                                    realm.copyToRealmOrUpdate(entityOriginal);


                                    // Areas of possible reports have no ids of their own yet, so
                                    // they take the inspection area id; areas of existing reports
                                    // keep their own id.
                                    for (InspectionReportArea inspectionReportArea : inspectionReportModelData.getInspectionReportAreas()) {
                                        InspectionReportAreaEntity area = new InspectionReportAreaEntity(inspectionReportArea),
                                                areaOriginal = new InspectionReportAreaEntity(inspectionReportArea);

                                        if(possibleReports) {
                                            area.setId(inspectionReportArea.inspectionArea.id);
                                            areaOriginal.setId(inspectionReportArea.inspectionArea.id+"|ORIGINAL");
                                        }else {
                                            area.setId(inspectionReportArea.getId());
                                            areaOriginal.setId(inspectionReportArea.getId()+"|ORIGINAL");
                                        }

                                        realm.copyToRealmOrUpdate(area);
                                        realm.copyToRealmOrUpdate(areaOriginal);
                                    }

                                    // Must come after the counting above. It lowers the counter
                                    // once per attachment, and does so at once for files already
                                    // on disk.
                                    getQuestionsAttachmentsContent(inspectionReportModelData, accessToken, context, atomicInteger);
                                    // One count for the report itself. Example: a counter at 1
                                    // with one cached attachment goes to 2 after counting, 1 after
                                    // the disk hit, and 0 here, so the spinner hides.
                                    if(atomicInteger.decrementAndGet() == 0) {
                                        hideLoading();
                                    }
                                }
                            }
                        });
                    }
                } else if (atomicInteger.addAndGet(-expectedReports) == 0) {
                    hideLoading();
                }
            }

            @Override
            public void onFailure(Call<VesselCallAllPossibleOrExistingModel> call, Throwable throwable) {
                // Failures are logged, and their reports are taken off the counter.
                if (atomicInteger.addAndGet(-expectedReports) == 0) {
                    hideLoading();
                }
                // The logged path depends on which of the two requests failed.
                if(possibleReports)
                    HyperLog.e("InspectionActivity", "Error in call to /spem-services/api/inspection-report/init-all-possible/"+scaleID);
                else HyperLog.e("InspectionActivity", "Error in call to /spem-services/api/inspection-report/all-reports/"+scaleID);
                HyperLog.e("InspectionActivity", throwable.getMessage());
                StringWriter sw = new StringWriter();
                throwable.printStackTrace(new PrintWriter(sw));
                HyperLog.e("InspectionActivity", sw.toString());
                LogHelper.pushLogsToRequestBin();
            }
        };
    }

    /**
     * For each attachment of each question, uses the file in the shared download folder when it
     * already exists; otherwise it downloads the content, writes it with save_file and rewrites
     * the area row. Each attachment lowers the counter exactly once: on a disk hit, on a response
     * or on a failure.
     */
    private void getQuestionsAttachmentsContent(final InspectionReportModelData inspectionReportModelData, final String accessToken, final Context context, final AtomicInteger atomicInteger) {

        for (InspectionReportArea model : inspectionReportModelData.getInspectionReportAreas()) {
                for (final InspectionReportAreaQuestion inspectionReportAreaQuestion : model.getInspectionReportAreaQuestions()) {

                    if (inspectionReportAreaQuestion.getInspectionAreaQuestion().additionalInformationAttachments == null || inspectionReportAreaQuestion.getInspectionAreaQuestion().additionalInformationAttachments.length<=0 ) {
                        continue;
                    }else {

                        for (int AddiAtt = 0; AddiAtt<inspectionReportAreaQuestion.getInspectionAreaQuestion().additionalInformationAttachments.length; AddiAtt++) {
                            final Attachment attachment = inspectionReportAreaQuestion.getInspectionAreaQuestion().additionalInformationAttachments[AddiAtt];
                            // The local name is the attachment id, an underscore and the file
                            // name, the same path save_file writes to.
                            String file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/julpilotageVideos/" + attachment.getId() + "_" + attachment.getFilename();
                            if (new File(file).exists()) {
                                if (atomicInteger.decrementAndGet() == 0) {
                                    hideLoading();
                                }
                            } else {
                                // AddiAtt changes on every pass, and an anonymous class may only
                                // capture effectively final locals, so this copy tells the
                                // callback which array slot to replace.
                                final int iCopy = AddiAtt;
                                vesselCallInspectionsRepository.getAttachmentContent(accessToken, context, inspectionReportAreaQuestion.getInspectionAreaQuestion().additionalInformationAttachments[iCopy].getId()).enqueue(new retrofit2.Callback<InspectionReportPhotosModel>() {
                                    @Override
                                    public void onResponse(Call<InspectionReportPhotosModel> call, Response<InspectionReportPhotosModel> response) {
                                        if (response.body() != null && response.errorBody() == null) {
                                            InspectionReportPhotosModel photos = response.body();
                                            // Only the first returned attachment is used for the
                                            // single id requested.
                                            save_file(photos.data[0].getId(), photos.data[0].getContent(), photos.data[0].getFilename());
                                            // The content is blanked once it is on disk, so the
                                            // attachment put back into the model, and stored
                                            // below, holds no file data.
                                            photos.data[0].setContent("");
                                            inspectionReportAreaQuestion.getInspectionAreaQuestion().additionalInformationAttachments[iCopy] = photos.getData()[0];

                                            try (Realm realm = Realm.getDefaultInstance()) {
                                                realm.executeTransaction(new Realm.Transaction() {
                                                    @Override
                                                    public void execute(@NonNull Realm realm) {
                                                        // An area with no id takes the inspection area id,
                                                        // the same key chosen when the area was first stored
                                                        // for a possible report.
                                                        InspectionReportAreaEntity entity = new InspectionReportAreaEntity(model);
                                                        if (model.getId() == null) {
                                                            entity.setId(model.inspectionArea.id);
                                                        }
                                                        realm.copyToRealmOrUpdate(entity);
                                                    }
                                                });
                                            }
                                        }

                                        // Lowered whether or not the response carried data.
                                        if (atomicInteger.decrementAndGet() == 0)
                                            hideLoading();
                                    }

                                    @Override
                                    public void onFailure(Call<InspectionReportPhotosModel> call, Throwable throwable) {
                                        if (atomicInteger.decrementAndGet() == 0)
                                            hideLoading();
                                    }
                                });
                            }
                        }
                    }
                }
        }
    }

    /**
     * Writes base64 content to the shared download folder as id_filename. Nothing is written when
     * the resolved path leaves the folder, when a file or directory of that name already exists,
     * or when the stream cannot be opened.
     */
    public void save_file(String iden,String content,String filename) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/julpilotageVideos");
        // mkdirs also creates any missing parent directories.
        if (!folder.exists()) folder.mkdirs();
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/julpilotageVideos/" + iden + "_" + filename);
        try {
            // Canonical paths resolve segments such as ../ in the file name. The trailing
            // separator stops a sibling folder whose name only starts the same way from passing
            // the check.
            if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // An existing file is never overwritten, so the first complete copy stays.
        if (file.getAbsoluteFile().exists() || file.isDirectory()) return;
        // The whole content is decoded in memory before anything is written.
        byte[] decoderByte = Base64.decode(content, Base64.DEFAULT);
        InputStream is = new ByteArrayInputStream(decoderByte);
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (os == null) return;
        // Copies in 4096-byte chunks until read returns -1 at the end of the decoded bytes.
        byte[] buffer = new byte[4096];
        int n = 0;
        while (true) {
            try {
                if ((n = is.read(buffer)) == -1) break;
                os.write(buffer, 0, n);
            } catch (IOException e) {
                // A partly written file would pass for a complete one later: it is removed.
                e.printStackTrace();
                file.delete();
                break;
            }
        }
        // Closing has its own try, so a close error is only printed.
        try {
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one batched request per question that has photos, with all of that question's photo
     * ids. Questions without photos send nothing. Each request raises the counter and its answer,
     * failed or not, lowers it; returned photos are stored as AttachmentEntity rows.
     */
    private void getAreaPhotosContent(final InspectionReportModelData inspectionReportModelData, final String accessToken, final Context context, final AtomicInteger atomicInteger) {
        for (InspectionReportArea model : inspectionReportModelData.getInspectionReportAreas()) {
            for (final InspectionReportAreaQuestion inspectionReportAreaQuestion : model.getInspectionReportAreaQuestions()) {
                ArrayList<String> photoIds = new ArrayList<>();
                // Every listed photo id goes into the batch; a question with an empty photo list
                // is skipped below.
                for (Attachment attachment : inspectionReportAreaQuestion.photos) {
                    photoIds.add(attachment.getId());
                }
                if( photoIds.size() == 0)
                    continue;
                // Raised before enqueueing, so the count already covers this request before the
                // calling report lowers its own count.
                atomicInteger.incrementAndGet();
                vesselCallInspectionsRepository.getPhotosContents(accessToken, context, photoIds.toArray(new String[0])).enqueue(new retrofit2.Callback<InspectionReportPhotosModel>() {
                    @Override
                    public void onResponse(Call<InspectionReportPhotosModel> call, Response<InspectionReportPhotosModel> response) {
                        if (response.body() != null && response.errorBody() == null) {
                            final InspectionReportPhotosModel photos = response.body();
                            try (Realm realm = Realm.getDefaultInstance()) {
                                realm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(@NonNull Realm realm) {
                                        for (Attachment photo : photos.getData()) {
                                            // copyToRealmOrUpdate replaces any stored attachment
                                            // with the same key.
                                            realm.copyToRealmOrUpdate(new AttachmentEntity(photo));
                                        }
                                    }
                                });
                            }

                            if (atomicInteger.decrementAndGet() == 0)
                                hideLoading();
                        } else {
                            if (atomicInteger.decrementAndGet() == 0)
                                hideLoading();
                            HyperLog.e("InspectionFragment", "Bad Response on call to /spem-services/api/inspection-report-area-question-photo/with-content");
                            HyperLog.e("InspectionFragment", "response_status=" + response.code());
                            LogHelper.pushLogsToRequestBin();
                        }
                    }

                    @Override
                    public void onFailure(Call<InspectionReportPhotosModel> call, Throwable throwable) {
                        if (atomicInteger.decrementAndGet() == 0)
                            hideLoading();
                        HyperLog.e("InspectionFragment", "Error in call to /spem-services/api/inspection-report-area-question-photo/with-content");
                        HyperLog.e("InspectionFragment", throwable.getMessage());
                        StringWriter sw = new StringWriter();
                        throwable.printStackTrace(new PrintWriter(sw));
                        HyperLog.e("InspectionFragment", sw.toString());
                        LogHelper.pushLogsToRequestBin();
                    }
                });
            }
        }
    }

    /**
     * Returns early while loadDone is true, so callers clear it first. Otherwise it hides the list
     * and fades the spinner in; the end listener does nothing.
     */
    public void showLoading() {
        if (loadDone){
            return;
        }
        mainContainer.setVisibility(View.GONE);
        mProgressView.setVisibility(View.VISIBLE);
        mProgressView.animate().alpha(1.0f).setListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
    }

    /**
     * Marks the load done even when the views are not there; the null check only skips the view
     * changes.
     */
    public void hideLoading() {
        setLoadDone(true);
        if(mProgressView!=null && mainContainer!=null) {
            mProgressView.setVisibility(View.GONE);
            mainContainer.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Reloads each time the fragment starts, so coming back from the report screens shows fresh
     * data.
     */
    @Override
    public void onStart() {
        super.onStart();
        refresh();
    }

    /**
     * Chooses between server and Realm. Online with no unsynced reports, it reloads from the
     * server and the counter later hides the spinner; with unsynced reports, or with no
     * connection, it shows stored data at once.
     */
    private void refresh(){
        setLoadDone(false);
        long numberOfUnsyncedInspections = 0;
        try (Realm realm = Realm.getDefaultInstance()) {
            // Offline rows whose id ends in |OFFLINE_ORIGINAL are left out, so only working
            // reports are counted.
            numberOfUnsyncedInspections = realm.where(InspectionReportModelDataEntityOffline.class).equalTo("vesselCallId", scaleID)
                    .and().not().endsWith("id", "|OFFLINE_ORIGINAL").count();
        }

        if (numberOfUnsyncedInspections == 0) {
            syncButton.setVisibility(View.GONE);
        } else {
            syncButton.setVisibility(View.VISIBLE);
        }

        Activity activity = getActivity();
        if (GenericHelpers.isNetworkConnected(activity, false, true)) {
            // Cleared again right before showLoading, which checks it.
            setLoadDone(false);
            showLoading();

            if (numberOfUnsyncedInspections == 0) getAllVesselCallInfo();
            else {
                //This needs to go first than hideLoading
                getAndShowReportsFromRealm();
                hideLoading();
            }
        } else {
            // With no connection, only the stored data is shown.
            getAndShowReportsFromRealm();
            hideLoading();
        }
    }

    /**
     * Runs the online work off the main thread, then refreshes, which updates both the sync button
     * and the list.
     */
    private class NetworkWorkerExplicitTask extends AsyncTask<Activity, Void, Void> {
        @Override
        protected Void doInBackground(Activity... activities) {
            NetworkWorker.doOnlineWork(activities[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            refresh();
        }
    }

    /**
     * Clears loadDone, so a hideLoading must follow to mark the load finished. ITEMS is emptied
     * first because showVesselCallReports only appends.
     */
    private void getAndShowReportsFromRealm(){
        setLoadDone(false);
        ITEMS.clear();
        showVesselCallReports();
    }

    public boolean getLoadDone() {
        return loadDone;
    }

    public void setLoadDone(boolean loadDone) {
        this.loadDone = loadDone;
    }

    /**
     * Appends the stored call's reports, then its offline ones, to ITEMS without clearing it, and
     * redraws the list. It returns with nothing changed when no call is stored for scaleID.
     */
    public void showVesselCallReports(){
        try (Realm realm = Realm.getDefaultInstance()) {
            VesselCallModelDataEntity model = realm.where(VesselCallModelDataEntity.class)
                    .equalTo("vesselCallId", scaleID).findFirst();
            if(model == null) return;

            VesselCallModelData modelData = new VesselCallModelData(model);
            ITEMS.addAll(modelData.getInspectionReports());
            showCreateInspectionButtonAndOfflineReports(realm, modelData);
            adapter.notifyDataSetChanged();

        }

    }

    /**
     * Marks listed reports that also exist offline as to sync, and appends the other offline
     * reports, oldest save first. Example: a list holding R1 with offline R1 and R2 ends with R1
     * marked and R2 added after it.
     */
    private void showCreateInspectionButtonAndOfflineReports(Realm realm, VesselCallModelData modelData){
        RealmResults<InspectionReportModelDataEntityOffline> offlineReports = realm.where(InspectionReportModelDataEntityOffline.class)
                .equalTo("vesselCallId", modelData.getVesselCallId()).and().not().endsWith("id", "|OFFLINE_ORIGINAL")
                .sort("saveButtonClickedAt", Sort.ASCENDING).findAll();

        boolean show = false;
        for(InspectionReportModelDataEntityOffline entity: offlineReports) {
            boolean add = true;
            for(InspectionReport report : ITEMS){
                // Reports are matched to offline rows by id alone.
                if (report.getId().equals(entity.getId())) {
                    add = false;
                    report.setToSync(true);
                    break;
                }
            }
            if(!add) continue;

            InspectionReportModelData model = entity.convertToInspectionReportModelData();
            InspectionReport report = new InspectionReport();
            report.setId(model.getId());
            report.setGroup(model.getInspectionReportConfiguration().getGroup());
            report.setName(model.getInspectionReportConfiguration().getName());
            report.setInspectionDate(model.getInspectionDate());
            report.setToSync(true);
            ITEMS.add(report);
        }

        // The button is shown while some possible report has no offline report yet
        if (modelData.possibleReportCreations.size() > 0){
            // Example: possible A and B with offline A leaves B without a copy, so the button
            // shows; offline copies of both hide it.
            for(PossibleReportCreation possibleReportCreation : modelData.possibleReportCreations) {
                boolean alreadyCreated = false;
                for(InspectionReportModelDataEntityOffline entityOffline : offlineReports) {
                    if(possibleReportCreation.getId().equals(entityOffline.getId())) {
                        alreadyCreated = true;
                        break;
                    }
                }
                if(!alreadyCreated) {
                    show = true;
                    break;
                }
            }
        }

        if (show) createInspectionButton.setVisibility(View.VISIBLE);
        else createInspectionButton.setVisibility(View.GONE);
        }

    /**
     * Returns the download receiver when a download helper is set, and null otherwise.
     */
    public BroadcastReceiver getOnDownloadComplete() {
        if (downloadFileFromURL != null){
            return downloadFileFromURL.getOnDownloadComplete();
        } else {
            return null;
        }
    }

    /**
     * Read by getOnDownloadComplete, which returns null while this is unset.
     */
    public DownloadFileFromURL downloadFileFromURL;
}
