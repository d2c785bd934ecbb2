/*
 * Edits the header of one inspection report (name, inspection date, latitude, longitude) above a
 * RecyclerView of its inspection areas, backed by the Realm store and a REST repository.
 * newInstance puts the report keys into static fields that onCreateView hands to SectionAdapter,
 * so it must run before the view is created; onStart then loads the report from Realm into ITEMS
 * and the header. Saving fills coordinates from the device and checks answers, photos, date and
 * coordinates. It then writes the report to Realm and either sends it with PUT or POST, hands the
 * queue to NetworkWorker, or queues an offline copy when there is no network. Successful responses
 * are written back to Realm and most outcomes close the hosting activity.
 */
package pt.jul.ship.safety.ui.fragments;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import pt.jul.ship.safety.Helpers.GenericHelpers;
import pt.jul.ship.safety.R;
import pt.jul.ship.safety.data.models.inspectionreportconfiguration.InspectionReportArea;
import pt.jul.ship.safety.data.models.inspectionreportconfiguration.InspectionReportAreaQuestion;
import pt.jul.ship.safety.data.models.inspectionreportconfiguration.InspectionReportModel;
import pt.jul.ship.safety.data.models.inspectionreportconfiguration.InspectionReportModelData;
import pt.jul.ship.safety.data.modelsRealm.AttachmentEntityOffline;
import pt.jul.ship.safety.data.modelsRealm.InspectionReportAreaEntity;
import pt.jul.ship.safety.data.modelsRealm.InspectionReportModelDataEntity;
import pt.jul.ship.safety.data.modelsRealm.InspectionReportModelDataEntityOffline;
import pt.jul.ship.safety.repository.VesselCallInspectionsRepository;
import pt.jul.ship.safety.ui.adapters.SectionAdapter;
import pt.jul.ship.safety.worker.NetworkWorker;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps the report keys in static fields shared by every instance, so two SectionFragments alive
 * at once both see the values passed to the latest newInstance call; the adapter also holds its
 * own copies, which setCreateMode and setReportID keep in step.
 */
public class SectionFragment extends Fragment {

    View view;
    /**
     * The same list instance is handed to SectionAdapter, so filling or clearing it and then
     * calling notifyDataSetChanged is how the areas on screen change.
     */
    public List<InspectionReportArea> ITEMS = new ArrayList<>();
    EditText reportDate;
    EditText reportLatitude;
    EditText reportLongitude;
    Button save_report_button;
    TextView reportName;
    RelativeLayout expandButton;
    LinearLayout report;
    LinearLayout detailReport;
    /**
     * True while the report has no server id yet; the draft then lives in Realm under
     * inspectionReportConfigurationID instead of reportID. A successful POST flips it.
     */
    public static boolean createMode;
    /**
     * Picks the NetworkWorker path on save and makes the header show the stored date and
     * coordinates even in create mode.
     */
    public static boolean offlineNewReport;
    /**
     * False while the detail card is collapsed; expandCard reads it to choose between collapsing,
     * which also writes the header to Realm, and expanding.
     */
    private boolean isExpandedSender;
    private static String portID;
    private static String portCode;
    private static String scaleID;
    /**
     * Server id of the edited report when createMode is false; replaced with the id the server
     * returns after a successful POST.
     */
    public static String reportID;
    /**
     * Realm key of the report draft in create mode, and the temporary key removed once the server
     * has assigned a real id.
     */
    private static String inspectionReportConfigurationID;
    VesselCallInspectionsRepository vesselCallInspectionsRepository = new VesselCallInspectionsRepository();
    /**
     * Holds the date chosen in the picker; it starts at the current time, so the picker opens on
     * today until a date is picked.
     */
    final Calendar myCalendar = Calendar.getInstance();
    /**
     * Per instance, so each new fragment stores one fresh OFFLINE_ORIGINAL snapshot on its first
     * load and none after that.
     */
    private boolean offlineSnapShotCreated = false;

    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // monthOfYear is zero-based like Calendar.MONTH, so the three values go into
            // myCalendar unchanged before the field text is rewritten.
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }

    };
    private SectionAdapter adapter;
    /**
     * Gate for showLoading: the spinner appears only after a caller sets this to false, and
     * hideLoading sets it back to true.
     */
    private boolean loadDone;
    public View mProgressView;
    public View mainContainer;

    /**
     * Public no-argument constructor the framework uses when it recreates the fragment; the report
     * keys then come only from the static fields.
     */
    public SectionFragment() {
    }

    /**
     * Arguments go into static fields instead of a Bundle, so they last as long as the process and
     * are overwritten for every instance by the next call.
     */
    public static SectionFragment newInstance(String pPortId,
                                              String pPortCode,
                                              String pScaleId,
                                              String pReportId,
                                              String pInspectionReportConfigurationId,
                                              boolean pCreateMode,
                                              boolean pOfflineNewReport) {
        portID = pPortId;
        portCode = pPortCode;
        scaleID = pScaleId;
        reportID = pReportId;
        inspectionReportConfigurationID = pInspectionReportConfigurationId;
        createMode = pCreateMode;
        offlineNewReport = pOfflineNewReport;
        return new SectionFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        view = inflater.inflate(R.layout.section_fragment, container, false);
        Context context = view.getContext();

        reportName = view.findViewById(R.id.reportName);
        reportDate = view.findViewById(R.id.reportDate);
        reportLatitude = view.findViewById(R.id.reportLatitude);
        reportLongitude = view.findViewById(R.id.reportLongitude);
        expandButton = view.findViewById(R.id.expandButton);
        report = view.findViewById(R.id.report);
        detailReport = view.findViewById(R.id.detailReport);
        save_report_button = view.findViewById(R.id.save_report_button);

        save_report_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSaveClickListener();
            }
        });

        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandCard();
            }
        });

        reportDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens on myCalendar's current date and reports the choice back through the date
                // listener, which rewrites the field.
                new DatePickerDialog(view.getContext(), date, myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        RecyclerView recyclerView = view.findViewById(R.id.sectors);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter gets the static values as they are at this moment; later changes must go
        // through setCreateMode and setReportID or its mCreateMode and mReportID fields.
        adapter = new SectionAdapter(this, portID, portCode, scaleID, reportID, inspectionReportConfigurationID, createMode, ITEMS, offlineNewReport);
        recyclerView.setAdapter(adapter);

        mProgressView = view.findViewById(R.id.progressBar);
        mProgressView.setVisibility(View.GONE);

        mainContainer = view.findViewById(R.id.main_container);
        // Starting at true keeps showLoading inert until a save or an update sets it to false.
        loadDone = true;
        return view;
    }

    /**
     * Returns true only when fine location is granted and no rationale is due; otherwise it asks
     * for fine and coarse location and returns false at once, because the answer arrives later, so
     * the user has to tap save again after granting.
     */
    private boolean checkForLocationPermission() {
        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION) ||
                ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, permissions, 0x01);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Fills the latitude and longitude fields from the last known fix, preferring GPS, then
     * network, then the passive provider, and returns false when permission is not granted, both
     * GPS and network are off, or no provider has any fix. A fix overwrites whatever was typed
     * into the fields, so on each save the coordinates come from the device whenever one exists.
     */
    private boolean setCoordinates(Context context) {
        Location locationGps;
        Location locationNetwork;
        Location locationPassive;

        if (checkForLocationPermission()) {
            @SuppressLint("ServiceCast") LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = false;
            boolean network_enabled = false;

            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // The passive provider is not tried here: with GPS and network both disabled the
            // method stops with a dialog and the save is abandoned.
            if (!gps_enabled && !network_enabled) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle(R.string.titleGpsOff)
                        .setMessage(R.string.msgTurnGpsOn);
                dialog.create().show();
                return false;
            }
            // The empty listeners ignore the fix they receive; the requests only ask both
            // providers for a new location, which later getLastKnownLocation calls can return.
            // This method does not wait for it, so the current save uses whatever fix is already
            // cached.
            lm.requestSingleUpdate(LocationManager.GPS_PROVIDER, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {

                }

                @Override
                public void onStatusChanged(String s, int i, Bundle bundle) {

                }

                @Override
                public void onProviderEnabled(String s) {

                }

                @Override
                public void onProviderDisabled(String s) {

                }
            }, Looper.myLooper());

            lm.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {

                }

                @Override
                public void onStatusChanged(String s, int i, Bundle bundle) {

                }

                @Override
                public void onProviderEnabled(String s) {

                }

                @Override
                public void onProviderDisabled(String s) {

                }
            }, Looper.myLooper());

            // Worked case: GPS has no cached fix and network has latitude 38.7, so the second
            // branch writes "38.7" through Double.toString and the passive provider is never
            // queried.
            locationGps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            locationNetwork = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            if (locationGps != null) {
                reportLatitude.setText(Double.toString(locationGps.getLatitude()));
                reportLongitude.setText(Double.toString(locationGps.getLongitude()));
            } else if (locationNetwork != null) {
                reportLatitude.setText(Double.toString(locationNetwork.getLatitude()));
                reportLongitude.setText(Double.toString(locationNetwork.getLongitude()));
            } else {
                // Passive is asked only when both GPS and network returned null.
                locationPassive = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                if (locationPassive != null) {
                    reportLatitude.setText(Double.toString(locationPassive.getLatitude()));
                    reportLongitude.setText(Double.toString(locationPassive.getLongitude()));
                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                    dialog.setTitle(R.string.titleNoCoordinates)
                            .setMessage(R.string.msgNoCoordinates);
                    dialog.create().show();
                    return false;
                }
            }

        } else {
            return false;
        }
        return true;
    }

    /**
     * Saves in this order: coordinates, validation, local Realm write, then upload or queueing; a
     * failure in any step before the Realm write stops the save with nothing stored.
     */
    private void onSaveClickListener() {
        final androidx.fragment.app.FragmentActivity context = getActivity();

        if (!setCoordinates(context)) {
            return;
        }

        // When no token was stored, the default value is passed on to the repository as it is.
        SharedPreferences securePrefs = context.getSharedPreferences("OAuthData", Context.MODE_MULTI_PROCESS);
        String accessToken = securePrefs.getString("AccessToken", "");

        boolean emptyFields = false;
        boolean emptyPhotos = false;

        // The Realm instance closes when this block ends, which is why the network callbacks below
        // open their own instance.
        try (Realm realm = Realm.getDefaultInstance()) {
            InspectionReportModelDataEntity inspectionReportModelDataEntity;
            // A draft in create mode is stored under the configuration id, as getDBSectionInfo and
            // onResponse also do, so the lookup key follows createMode.
            if (!createMode) {
                inspectionReportModelDataEntity = realm.where(InspectionReportModelDataEntity.class).equalTo("id", reportID).findFirst();
            } else {
                inspectionReportModelDataEntity = realm.where(InspectionReportModelDataEntity.class).equalTo("id", inspectionReportConfigurationID).findFirst();
            }

            // Edits below are made on this model; they reach Realm only through the transaction
            // that writes a new entity from it.
            final InspectionReportModelData inspectionReportModelData = new InspectionReportModelData(inspectionReportModelDataEntity);

            // Scans areas until a problem is found. A required photo that is absent breaks the
            // inner loop before the answer check, while an absent answer only sets its flag and
            // lets the area finish. Example: an area whose first question is unanswered and whose
            // second lacks a required photo ends with both flags true, so the no-answer dialog
            // wins; with the order reversed only emptyPhotos is set.
            for (InspectionReportArea inspectionReportArea : inspectionReportModelData.getInspectionReportAreas()) {
                for (InspectionReportAreaQuestion inspectionReportAreaQuestion : inspectionReportArea.getInspectionReportAreaQuestions()) {
                    if (inspectionReportAreaQuestion.inspectionAreaQuestion.photoMandatory &&
                            (inspectionReportAreaQuestion.photos == null || inspectionReportAreaQuestion.photos.length == 0)) {
                        emptyPhotos = true;
                        break;
                    }

                    if (inspectionReportAreaQuestion.getAnswer() == null) {
                        emptyFields = true;
                    }
                }
                if (emptyPhotos) {
                    break;
                }
                if (emptyFields) {
                    break;
                }
            }

            // Copies the date and coordinate fields into the model before the checks, so the
            // checks see what is on screen.
            setInspectionReportDateLatAndLon(inspectionReportModelData);

            // Null here means the date field could not be parsed, since the copy above always
            // takes the field's value.
            if (inspectionReportModelData.getInspectionDate() == null) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle(R.string.titleReportWithoutDate)
                        .setMessage(R.string.messageReportWithoutDate);
                dialog.create().show();
                return;
            } else if (TextUtils.isEmpty(inspectionReportModelData.getLatitude())
                    || TextUtils.isEmpty(inspectionReportModelData.getLongitude())) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle(R.string.titleReportWithoutCoordinates)
                        .setMessage(R.string.messageReportWithoutCoordinates);
                dialog.create().show();
                return;
            } else if (emptyFields) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle(R.string.titleNoAnswer)
                        .setMessage(R.string.messageNoAnswers);
                dialog.create().show();
                return;
            } else if (emptyPhotos) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle(R.string.titleAnswersWithoutPhoto)
                        .setMessage(R.string.messagetitleAnswersWithoutPhoto);
                dialog.create().show();
                return;
            }

            // Writes the validated report locally before any network step, so the edits survive a
            // failed upload; an entity with the same id is updated rather than duplicated.
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    InspectionReportModelDataEntity inspectionReportModelDataEntity = new InspectionReportModelDataEntity(inspectionReportModelData.getId(), inspectionReportModelData);
                    realm.copyToRealmOrUpdate(inspectionReportModelDataEntity);
                }
            });

            if (GenericHelpers.isNetworkConnected(context, false, false)) {
                // loadDone is cleared before showLoading because showLoading does nothing while it
                // is true.
                loadDone = false;
                showLoading();

                // A report created offline is left to NetworkWorker, which runs in the background;
                // the activity closes when it returns.
                if (offlineNewReport) {
                    loadDone = false;
                    showLoading();
                    new NetworkWorkerExplicitTask().execute(getActivity());
                } else {
                    /* If therer are remaining offline saves, since we are already on the activity,
                     * just call the NetworkWorker explictly and close this activity.
                     * Also, this activity will close when the save is done.
                     * */
                    RealmResults<AttachmentEntityOffline> attachmentEntityOfflines = realm.where(AttachmentEntityOffline.class).equalTo("reportId", inspectionReportModelData.getId()).sort("saveButtonClickedAt", Sort.ASCENDING).findAll();
                    // Attachments queued offline for this report, oldest click first; when any
                    // exist the whole upload is handed to NetworkWorker so this report goes out
                    // with them instead of through a direct call.
                    if (attachmentEntityOfflines.size() > 0) {
                        // The worker sends the queued reports, so this one is queued as saved.
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                queueOfflineReport(realm, inspectionReportModelData);
                            }
                        });
                        // The return skips the direct PUT or POST below; NetworkWorkerExplicitTask
                        // closes the activity afterwards.
                        new NetworkWorkerExplicitTask().execute(getActivity());
                        return;
                    }

                    // An existing report is updated with PUT; a new one is created with POST,
                    // which also swaps the temporary Realm key for the server id.
                    if (!createMode) {
                        putInspectionReportOnline(context, accessToken, inspectionReportModelData);
                    } else {
                        postInspectionReportOnline(context, accessToken, inspectionReportModelData, false);
                    }
                }
            } else {
                // Without network the report is queued with its create-or-update flag and click
                // time for NetworkWorker to send later, and the activity closes at once.
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        queueOfflineReport(realm, inspectionReportModelData);
                        if (!createMode) {
                            Toast.makeText(context, R.string.noNetworkUpdate, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, R.string.noNetworkCreate, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Finishing here ends the screen only after the queued copy is committed.
                context.finish();
            }
        }
    }

    /**
     * Queues a snapshot of the report for NetworkWorker, with whether it must be created or
     * updated and the time of the click.
     */
    private void queueOfflineReport(Realm realm, InspectionReportModelData inspectionReportModelData) {
        InspectionReportModelDataEntityOffline inspectionReportModelDataEntityOffline = new InspectionReportModelDataEntityOffline(inspectionReportModelData.getId(), inspectionReportModelData);
        // The flag records createMode at the time of this click, so the worker later knows whether
        // to create or update.
        inspectionReportModelDataEntityOffline.setToCreate(createMode);
        inspectionReportModelDataEntityOffline.setSaveButtonClickedAt(System.currentTimeMillis());
        // copyToRealmOrUpdate overwrites an earlier queued copy with the same primary key, so
        // repeated offline saves keep only the latest content and click time.
        realm.copyToRealmOrUpdate(inspectionReportModelDataEntityOffline);
    }

    /**
     * Each of date, latitude and longitude is set from the screen whenever the stored value is
     * null or differs, so afterwards all three equal the screen values, including a null date when
     * the field cannot be parsed. Example: stored latitude "38.7" with field "38.71" becomes
     * "38.71"; an equal value is left alone.
     */
    private void setInspectionReportDateLatAndLon(final InspectionReportModelData inspectionReportModelData) {
        String inspectionDate = inspectionReportModelData.getInspectionDate();
        String reportDateFromField = getReportDateFromField();

        if (inspectionDate == null || !inspectionDate.equals(reportDateFromField)) {
            inspectionReportModelData.setInspectionDate(reportDateFromField);
        }

        String latitude = inspectionReportModelData.getLatitude();
        String latitudeFromField = reportLatitude.getText().toString();
        if (latitude == null || !latitude.equals(latitudeFromField)) {
            inspectionReportModelData.setLatitude(latitudeFromField);
        }
        String longitude = inspectionReportModelData.getLongitude();
        String longitudeFromField = reportLongitude.getText().toString();
        if (longitude == null || !longitude.equals(longitudeFromField)) {
            inspectionReportModelData.setLongitude(longitudeFromField);
        }
    }

    /**
     * Turns the dd/MM/yyyy field text into the server pattern, or returns null when it cannot be
     * parsed, as with an empty field.
     */
    @Nullable
    private String getReportDateFromField() {
        String inspectionDateString = reportDate.getText().toString();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date date;
        try {
            // SimpleDateFormat is lenient by default, so an out-of-range day such as 31 in month 2
            // rolls into the next month instead of failing, and text after the year is ignored.
            date = sdf.parse(inspectionDateString);
            // The 'Z' is a quoted literal and no time zone is set, so midnight in the device's
            // zone is written with a Z suffix, giving yyyy-MM-dd followed by T00:00:00Z.
            SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            inspectionDateString = serverFormat.format(date);
        } catch (ParseException e) {
            return null;
        }
        return inspectionDateString;
    }

    /**
     * Sends the edited report with PUT; the shared callback stores the reply, handles a version
     * conflict or closes the activity.
     */
    private void putInspectionReportOnline(Context context, String accessToken, final InspectionReportModelData inspectionReportModelData) {
        final VesselCallInspectionsRepository vesselCallInspectionsRepository = new VesselCallInspectionsRepository();
        vesselCallInspectionsRepository.putInspectionReport(accessToken, context, inspectionReportModelData).enqueue(putInspectionReportCallback(context, accessToken, inspectionReportModelData));
    }

    /**
     * Creates the report on the server. The Realm key used so far is kept as temporaryId and the
     * id cleared before sending; on success the server copy is stored under its own id and the
     * temporary record removed. deleteOfflineRecords also removes a queued offline copy under the
     * temporary id; the save path passes false.
     */
    private void postInspectionReportOnline(Context context, String accessToken, final InspectionReportModelData inspectionReportModelData, boolean deleteOfflineRecords) {
        final VesselCallInspectionsRepository vesselCallInspectionsRepository = new VesselCallInspectionsRepository();

        final String temporaryId = inspectionReportModelData.getId();
        inspectionReportModelData.setId(null);

        vesselCallInspectionsRepository.postInspectionReport(accessToken, context, inspectionReportModelData).enqueue(new Callback<InspectionReportModel>() {
            @Override
            public void onResponse(Call<InspectionReportModel> call, Response<InspectionReportModel> response) {
                // Only a 200 without an error body counts as success; any other status takes the
                // error branch.
                if (response.errorBody() == null && response.code() == HttpURLConnection.HTTP_OK) {
                    final InspectionReportModelData receivedResponse = new InspectionReportModelData(response.body().data);
                    try (Realm realm = Realm.getDefaultInstance()) {
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm rel) {
                                // Stores the server copy and its areas under the ids the server
                                // returned.
                                InspectionReportModelDataEntity inspectionReportModelDataEntity = new InspectionReportModelDataEntity(receivedResponse.getId(), receivedResponse);
                                realm.copyToRealmOrUpdate(inspectionReportModelDataEntity);

                                for (InspectionReportArea inspectionReportArea : receivedResponse.getInspectionReportAreas()) {
                                    InspectionReportAreaEntity inspectionReportAreaEntity = new InspectionReportAreaEntity(inspectionReportArea);
                                    realm.copyToRealmOrUpdate(inspectionReportAreaEntity);
                                }

                                // Removes the draft stored under the temporary key, which in
                                // create mode is the configuration id, so only the server-keyed
                                // copy remains.
                                InspectionReportModelDataEntity previousNonSyncReport = realm.where(InspectionReportModelDataEntity.class).equalTo("id", temporaryId).findFirst();
                                if (previousNonSyncReport != null) {
                                    previousNonSyncReport.deleteFromRealm();
                                }

                                if (deleteOfflineRecords) {
                                    InspectionReportModelDataEntityOffline previousOfflineRecord = realm.where(InspectionReportModelDataEntityOffline.class).equalTo("id", temporaryId).findFirst();
                                    if (previousOfflineRecord != null) {
                                        previousOfflineRecord.deleteFromRealm();
                                    }
                                }
                            }
                        });
                    }
                    // Toggling turns create mode off after a successful create, and reportID takes
                    // the new server id, so a further save from this fragment would update the
                    // report with PUT. The adapter's copies change too because it got its own at
                    // construction.
                    createMode = !createMode;
                    adapter.mCreateMode = !adapter.mCreateMode;
                    reportID = receivedResponse.getId();
                    adapter.mReportID = receivedResponse.getId();
                    Toast.makeText(context, getString(R.string.information_saved), Toast.LENGTH_SHORT).show();
                } else {
                    // On a server error the body is logged and the activity still closes below; an
                    // IOException while reading it becomes a RuntimeException.
                    Toast.makeText(context, getString(R.string.could_not_save_server), Toast.LENGTH_SHORT).show();
                    try {
                        Log.e("NetworkWorker", response.errorBody().string());
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
                // The activity closes after any HTTP response, success or error; onFailure below
                // keeps it open so the user can try again.
                hideLoading();
                ((Activity) context).finish();
            }

            @Override
            public void onFailure(Call<InspectionReportModel> call, Throwable t) {
                // A transport failure only hides the spinner and shows a toast; the report stays
                // saved in Realm.
                hideLoading();
                Toast.makeText(context, getString(R.string.could_not_save_server), Toast.LENGTH_SHORT).show();
                Log.v("SectionActivity", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Shown when the server rejects a PUT for an out-of-date version. Update fetches the current
     * server version, copies only its versionDate and versionNumber into the local model and sends
     * the PUT again, so the local content replaces the server's; a second conflict brings this
     * dialog back through the same callback. Cancel leaves the activity open with the local copy
     * in Realm.
     */
    private void showConfirmUpdateDialog(final Context c, final String accessToken, final InspectionReportModelData inspectionReportModelData) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(c);
        dialog.setTitle(R.string.ConcurrencyErrorTitle)
                .setMessage(R.string.ConcurrencyErrorMessage);
        dialog.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // loadDone is cleared so showLoading shows the spinner; the PUT callback or the
                // error branches below hide it again.
                loadDone = false;
                showLoading();

                // Gets the current version of the report to update the verionDate and versionNumber
                final VesselCallInspectionsRepository vesselCallInspectionsRepository = new VesselCallInspectionsRepository();
                vesselCallInspectionsRepository.getInspectionReport(accessToken, c, inspectionReportModelData.getId()).enqueue(new Callback<InspectionReportModel>() {
                    @Override
                    public void onResponse(Call<InspectionReportModel> call, Response<InspectionReportModel> response) {
                        if (response.errorBody() == null && response.code() == HttpURLConnection.HTTP_OK) {
                            InspectionReportModelData responseData = new InspectionReportModelData(response.body().data);
                            // Only the version fields are taken from the server copy; every other
                            // field keeps the local edits.
                            inspectionReportModelData.setVersionDate(responseData.getVersionDate());
                            inspectionReportModelData.setVersionNumber(responseData.getVersionNumber());
                            vesselCallInspectionsRepository.putInspectionReport(accessToken, c, inspectionReportModelData).enqueue(putInspectionReportCallback(c, accessToken, inspectionReportModelData));
                        } else {
                            hideLoading();
                            Toast.makeText(c, getString(R.string.could_not_save_server), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<InspectionReportModel> call, Throwable t) {
                        hideLoading();
                        Toast.makeText(c, getString(R.string.could_not_save_server), Toast.LENGTH_SHORT).show();
                        Log.v("SectionActivity", String.valueOf(t.getMessage()));
                    }
                });
            }
        });
        // Cancel has no action of its own; the dialog closes and nothing is sent.
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dialog.create().show();
    }

    /**
     * Builds the response handler for every PUT, used both by the first save and by the retry
     * after a conflict, so both take the same success and error steps.
     */
    private Callback<InspectionReportModel> putInspectionReportCallback(Context c, String accessToken, InspectionReportModelData inspectionReportModelData) {
        return new Callback<InspectionReportModel>() {
            @Override
            public void onResponse(Call<InspectionReportModel> call, Response<InspectionReportModel> response) {
                if (response.errorBody() == null && response.code() == HttpURLConnection.HTTP_OK) {
                    final InspectionReportModelData receivedResponse = new InspectionReportModelData(response.body().data);
                    try (Realm realm = Realm.getDefaultInstance()) {
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm rel) {
                                // The reply is stored under the id it carries, replacing the local
                                // copy of the report with the server's version.
                                InspectionReportModelDataEntity inspectionReportModelDataEntity = new InspectionReportModelDataEntity(receivedResponse.getId(), receivedResponse);
                                realm.copyToRealmOrUpdate(inspectionReportModelDataEntity);

                                InspectionReportModelDataEntityOffline inspectionReportModelDataEntityOffline = realm.where(InspectionReportModelDataEntityOffline.class).equalTo("id", inspectionReportModelData.getId()).findFirst();

                                if (inspectionReportModelDataEntityOffline != null) {
                                    //If it turns that there were some changes introduced offline to this report
                                    //we remove them, and leave what we have online
                                    inspectionReportModelDataEntityOffline.deleteFromRealm();
                                }
                            }
                        });
                    }
                    Toast.makeText(c, getString(R.string.information_saved), Toast.LENGTH_SHORT).show();
                    ((Activity) c).finish();
                } else {
                    // A 400 whose body carries the single stale-version alert opens the
                    // confirmation dialog and keeps the activity open; any other failure logs the
                    // body, shows a toast and closes it.
                    if (response.code() == HttpURLConnection.HTTP_BAD_REQUEST &&
                            concurrencyError(response)) {
                        showConfirmUpdateDialog(c, accessToken, inspectionReportModelData);
                    } else {
                        try {
                            Log.e("NetworkWorker", response.errorBody().string());
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                        Toast.makeText(c, getString(R.string.could_not_save_server), Toast.LENGTH_SHORT).show();
                        ((Activity) c).finish();
                    }
                }
                // Runs for every response, including the conflict case, so the spinner is gone
                // while the dialog is shown.
                hideLoading();
            }

            @Override
            public void onFailure(Call<InspectionReportModel> call, Throwable t) {
                hideLoading();
                Toast.makeText(c, getString(R.string.could_not_save_server), Toast.LENGTH_SHORT).show();
                Log.v("SectionActivity", String.valueOf(t.getMessage()));
            }
        };
    }

    /**
     * Returns true only when the error body has exactly one alert and its message starts with the
     * server's stale-version text. Several alerts, any other message or a body that is not such
     * JSON give false.
     */
    private boolean concurrencyError(Response<InspectionReportModel> response) {
        // Any exception, such as a null error body, a body that is not JSON or an absent alerts
        // array, is printed and gives false. Example: a body whose alerts array holds one object
        // with a message beginning with the fixed text gives true; two alerts give false even if
        // one matches.
        try {
            JSONObject jObjError = new JSONObject(response.errorBody().string());
            JSONArray jObjAlerts = jObjError.getJSONArray("alerts");
            if (jObjAlerts.length() == 1) {
                String message = jObjAlerts.getJSONObject(0).get("message").toString();
                return message.startsWith("Não está a trabalhar sobre a versão atual do documento, por favor atualize a página.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes myCalendar as dd/MM/yyyy with a fixed UK locale, the pattern getReportDateFromField
     * and expandCard parse back.
     */
    private void updateLabel() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.UK);
        reportDate.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Toggles the detail card. Collapsing first writes the header fields into the stored report,
     * keyed by reportID or by the configuration id in create mode, so date and coordinates typed
     * there reach Realm without pressing save; expanding only animates. isExpandedSender starts
     * false, so the first tap expands.
     */
    protected void expandCard() {
        if (isExpandedSender) {
            if (!createMode) {
                try (Realm realm = Realm.getDefaultInstance()) {
                    InspectionReportModelDataEntity inspectionReportModelDataEntity = realm.where(InspectionReportModelDataEntity.class).equalTo("id", reportID).findFirst();
                    final InspectionReportModelData inspectionReportModelData = new InspectionReportModelData(inspectionReportModelDataEntity);

                    String reportDateString = reportDate.getText().toString();
                    String formattedDate = "";
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    // An unparsable date is printed and leaves formattedDate empty, and that empty
                    // value is what gets stored.
                    try {
                        Date date = sdf.parse(reportDateString);
                        SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                        formattedDate = serverFormat.format(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // If any of the three is null, all three are set first, so the equals calls
                    // below never run on null.
                    if (inspectionReportModelData.getInspectionDate() == null ||
                            inspectionReportModelData.getLatitude() == null ||
                            inspectionReportModelData.getLongitude() == null) {
                        inspectionReportModelData.setInspectionDate(formattedDate);
                        inspectionReportModelData.setLatitude(reportLatitude.getText().toString());
                        inspectionReportModelData.setLongitude(reportLongitude.getText().toString());
                    }

                    // After this step the stored date and coordinates always equal the field
                    // values, whatever they held before.
                    if (!inspectionReportModelData.getInspectionDate().equals(formattedDate) ||
                            !inspectionReportModelData.getLatitude().equals(reportLatitude.getText().toString()) ||
                            !inspectionReportModelData.getLongitude().equals(reportLongitude.getText().toString())) {
                        inspectionReportModelData.setInspectionDate(formattedDate);
                        inspectionReportModelData.setLatitude(reportLatitude.getText().toString());
                        inspectionReportModelData.setLongitude(reportLongitude.getText().toString());
                    }

                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            InspectionReportModelDataEntity inspectionReportModelDataEntity = new InspectionReportModelDataEntity(inspectionReportModelData.getId(), inspectionReportModelData);
                            realm.copyToRealmOrUpdate(inspectionReportModelDataEntity);
                        }
                    });
                }
            } else {
                // Same steps as above for a report still in create mode, read from and written
                // back under the configuration id.
                try (Realm realm = Realm.getDefaultInstance()) {
                    InspectionReportModelDataEntity inspectionReportModelDataEntity = realm.where(InspectionReportModelDataEntity.class).equalTo("id", inspectionReportConfigurationID).findFirst();
                    final InspectionReportModelData inspectionReportModelData = new InspectionReportModelData(inspectionReportModelDataEntity);

                    String reportDateString = reportDate.getText().toString();
                    String formattedDate = "";
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    try {
                        Date date = sdf.parse(reportDateString);
                        SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                        formattedDate = serverFormat.format(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    if (inspectionReportModelData.getInspectionDate() == null ||
                            inspectionReportModelData.getLatitude() == null ||
                            inspectionReportModelData.getLongitude() == null) {
                        inspectionReportModelData.setInspectionDate(formattedDate);
                        inspectionReportModelData.setLatitude(reportLatitude.getText().toString());
                        inspectionReportModelData.setLongitude(reportLongitude.getText().toString());
                    }

                    if (!inspectionReportModelData.getInspectionDate().equals(formattedDate) ||
                            !inspectionReportModelData.getLatitude().equals(reportLatitude.getText().toString()) ||
                            !inspectionReportModelData.getLongitude().equals(reportLongitude.getText().toString())) {
                        inspectionReportModelData.setInspectionDate(formattedDate);
                        inspectionReportModelData.setLatitude(reportLatitude.getText().toString());
                        inspectionReportModelData.setLongitude(reportLongitude.getText().toString());
                    }

                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            InspectionReportModelDataEntity inspectionReportModelDataEntity = new InspectionReportModelDataEntity(inspectionReportModelData.getId(), inspectionReportModelData);
                            realm.copyToRealmOrUpdate(inspectionReportModelDataEntity);
                        }
                    });
                }
            }
                // Collapse: the arrow turns back and the card fades out; it becomes GONE only in
                // onAnimationEnd, so it keeps its space until the fade ends.
                expandButton.animate().rotation(0).start();
                isExpandedSender = false;
                detailReport.setAlpha(1f);
                detailReport.animate()
                        .translationY(0)
                        .alpha(0.0f)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                detailReport.setVisibility(View.GONE);
                            }
                        });
            }else{
                // Expand: the card is made visible at zero alpha and faded in. setListener(null)
                // is needed because the animator keeps its last listener, and the collapse
                // listener would otherwise set the card GONE when this fade ends.
                expandButton.animate().rotation(180).start();
                isExpandedSender = true;

                detailReport.setVisibility(View.VISIBLE);
                detailReport.setAlpha(0f);
                detailReport.animate()
                        .translationY(0)
                        .alpha(1.0f)
                        .setListener(null);
            }
    }

    /**
     * Hides the content and shows the progress view only when a caller has set loadDone to false;
     * the empty listener replaces any listener left on the progress view's animator.
     */
    public void showLoading() {
        if (!loadDone) {
            mainContainer.setVisibility(View.GONE);

            mProgressView.setVisibility(View.VISIBLE);
            mProgressView.animate().alpha(1f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                        }
                    });
        }
    }

    /**
     * The view checks cover calls made before onCreateView has assigned these fields; loadDone is
     * reset either way.
     */
    public void hideLoading() {
        loadDone = true;
        if (mProgressView != null && mainContainer != null) {
            mProgressView.setVisibility(View.GONE);
            mainContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads the report from Realm on every start; getDBSectionInfo runs synchronously, so
     * hideLoading right after it leaves the content visible.
     */
    @Override
    public void onStart() {
        super.onStart();

        loadDone = false;
        getDBSectionInfo();

        hideLoading();
    }

    /**
     * Fetches the report by reportID from the server; a reply goes to onResponse, and a transport
     * failure falls back to the copy in Realm.
     */
    private void getSectionInfoFromReport() {
        androidx.fragment.app.FragmentActivity context = getActivity();
        SharedPreferences securePrefs = context.getSharedPreferences("OAuthData", Context.MODE_MULTI_PROCESS);
        String accessToken = securePrefs.getString("AccessToken", "");
        vesselCallInspectionsRepository.getInspectionReport(accessToken, this.getContext(), SectionFragment.reportID).enqueue(new Callback<InspectionReportModel>() {
            @Override
            public void onResponse(Call<InspectionReportModel> call, Response<InspectionReportModel> response) {
                SectionFragment.this.onResponse(response);
            }

            @Override
            public void onFailure(Call<InspectionReportModel> call, Throwable t) {
                getDBSectionInfo();

                hideLoading();
                Log.v("InspectionActivity", "No ReportConfigurationId to Sync");
            }
        });
    }

    /**
     * On a body without an error, the areas are appended to ITEMS and the report and its areas are
     * stored in Realm under the key for the current mode; otherwise the Realm copy is loaded
     * instead. In create mode each area entity is keyed by its inspection area's id.
     */
    private void onResponse(Response<InspectionReportModel> response) {
        final InspectionReportModel inspectionReportModel = response.body();
        if (inspectionReportModel != null && response.errorBody() == null) {
            ITEMS.addAll(inspectionReportModel.data.getInspectionReportAreas());
            try (Realm realm = Realm.getDefaultInstance()) {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm rel) {
                        if (inspectionReportModel.data != null) {
                            InspectionReportModelDataEntity inspectionReportModelDataEntity;
                            if (SectionFragment.createMode) {
                                inspectionReportModelDataEntity = new InspectionReportModelDataEntity(SectionFragment.inspectionReportConfigurationID, inspectionReportModel.data);
                            } else {
                                inspectionReportModelDataEntity = new InspectionReportModelDataEntity(SectionFragment.reportID, inspectionReportModel.data);
                            }
                            realm.copyToRealmOrUpdate(inspectionReportModelDataEntity);

                            for (InspectionReportArea inspectionReportArea : inspectionReportModel.data.getInspectionReportAreas()) {
                                InspectionReportAreaEntity inspectionReportAreaEntity = new InspectionReportAreaEntity(inspectionReportArea);
                                if (SectionFragment.createMode) {
                                    inspectionReportAreaEntity.setId(inspectionReportArea.inspectionArea.id);
                                }
                                realm.copyToRealmOrUpdate(inspectionReportAreaEntity);
                            }
                        }
                    }
                });
            }
            Log.v("InspectionActivity", "ReportConfigurationId Synced");
        } else {
            getDBSectionInfo();
            Log.v("InspectionActivity", "No ReportConfigurationId to Sync");
        }

        // The header is filled from the reply only when it carries data; the list is refreshed and
        // the spinner hidden in every case.
        if (inspectionReportModel != null && inspectionReportModel.data != null) {
            populateFragmentElements(inspectionReportModel.data);
        }
        adapter.notifyDataSetChanged();

        hideLoading();
    }

    /**
     * Sets the report name always, and the date and coordinates only when editing an existing
     * report or when the report was created offline, so a plain new report keeps the date set by
     * getDBSectionInfo.
     */
    private void populateFragmentElements(final InspectionReportModelData data) {
        if (data != null) {
            reportName.setText(data.getInspectionReportConfiguration().getName());

            // populate inspection date
            SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat toViewFormat = new SimpleDateFormat("dd/MM/yyyy");

            if (!createMode || (createMode && offlineNewReport)) {
                try {
                    // Only the first ten characters, the yyyy-MM-dd part of a value in the
                    // yyyy-MM-ddTHH:mm:ssZ server pattern, are parsed and shown as dd/MM/yyyy, the
                    // pattern the picker and save use.
                    Date date = serverFormat.parse(data.getInspectionDate().substring(0, 10));
                    String dateString = toViewFormat.format(date);
                    reportDate.setText(dateString);
                } catch (ParseException | IndexOutOfBoundsException e) {
                    // An unparsable or empty stored date (a cleared field) leaves the field as it is.
                    e.printStackTrace();
                }

                reportLatitude.setText(data.getLatitude());
                reportLongitude.setText(data.getLongitude());
            }
        }
    }

    /**
     * Loads the report from Realm into the header and ITEMS. It runs inside a transaction because
     * createOfflineReportOriginal may write the snapshot; executeTransaction runs on the caller's
     * thread, so the view updates inside it happen there.
     */
    public void getDBSectionInfo() {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    InspectionReportModelData inspectionReportModelData = null;
                    if (SectionFragment.createMode) {
                        String reportConfigurationID = SectionFragment.inspectionReportConfigurationID;
                        InspectionReportModelDataEntity inspectionReportModelDataEntity = realm.where(InspectionReportModelDataEntity.class).equalTo("id", reportConfigurationID).findFirst();
                        if (inspectionReportModelDataEntity != null) {
                            inspectionReportModelData = new InspectionReportModelData(inspectionReportModelDataEntity);
                        }

                        // A new report starts with today's date in the field; for an
                        // offline-created report populateFragmentElements below replaces it with
                        // the stored date when that parses.
                        String currentDateString = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
                        reportDate.setText(currentDateString);

                        // Offline-created reports read the queued copy when one exists, and store
                        // the original snapshot on first load.
                        if (offlineNewReport) {
                            inspectionReportModelData = createOfflineReportOriginal(realm, reportConfigurationID);
                        }
                    } else {
                        String reportID = SectionFragment.reportID;
                        InspectionReportModelDataEntityOffline inspectionReportModelDataEntityOffline = realm.where(InspectionReportModelDataEntityOffline.class).equalTo("id", reportID).findFirst();
                        // A queued offline copy wins over the stored report, and without network
                        // the offline path is taken even with no queued copy; both go through
                        // createOfflineReportOriginal, which also stores the snapshot.
                        if (inspectionReportModelDataEntityOffline != null || !GenericHelpers.isNetworkConnected(getActivity(), false, true)) {
                            inspectionReportModelData = createOfflineReportOriginal(realm, reportID);
                        } else {
                            // Case in which it has network - had no stored changes
                            InspectionReportModelDataEntity inspectionReportModelDataEntity = realm.where(InspectionReportModelDataEntity.class).equalTo("id", reportID).findFirst();
                            if (inspectionReportModelDataEntity != null) {
                                inspectionReportModelData = new InspectionReportModelData(inspectionReportModelDataEntity);
                            }
                        }
                    }

                    if (inspectionReportModelData != null) {
                        populateFragmentElements(inspectionReportModelData);
                        // ITEMS is replaced rather than appended, so repeated onStart calls do not
                        // duplicate areas; nothing changes when no report was found.
                        ITEMS.clear();
                        adapter.notifyDataSetChanged();
                        ITEMS.addAll(inspectionReportModelData.getInspectionReportAreas());
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Returns the queued offline copy of the report if there is one, otherwise the stored report.
     * On the first call for this fragment it also stores that state under id +
     * "|OFFLINE_ORIGINAL", with each area under its own id plus the same suffix, as the pre-edit
     * snapshot; later calls, for example from another onStart, leave the snapshot untouched.
     */
    @NonNull
    private InspectionReportModelData createOfflineReportOriginal(Realm realm, String id) {
        InspectionReportModelDataEntityOffline inspectionReportModelDataEntityOffline = realm.where(InspectionReportModelDataEntityOffline.class).equalTo("id", id).findFirst();
        InspectionReportModelData inspectionReportModelData;

        if (inspectionReportModelDataEntityOffline == null) {
            InspectionReportModelDataEntity inspectionReportModelDataEntity = realm.where(InspectionReportModelDataEntity.class).equalTo("id", id).findFirst();
            inspectionReportModelData = new InspectionReportModelData(inspectionReportModelDataEntity);
        } else {
            inspectionReportModelData = inspectionReportModelDataEntityOffline.convertToInspectionReportModelData();
        }

        // store a copy as the original snapshot, only once per fragment
        if (!offlineSnapShotCreated) {
            inspectionReportModelDataEntityOffline = new InspectionReportModelDataEntityOffline(id + "|OFFLINE_ORIGINAL", inspectionReportModelData);
            realm.copyToRealmOrUpdate(inspectionReportModelDataEntityOffline);

            for (InspectionReportArea inspectionReportArea : inspectionReportModelData.getInspectionReportAreas()) {
                InspectionReportAreaEntity inspectionReportAreaEntity = new InspectionReportAreaEntity(inspectionReportArea);
                // Areas without their own id fall back to their inspection area's id. Example:
                // report R1 gets R1|OFFLINE_ORIGINAL, and an area with a null id whose inspection
                // area is A7 gets A7|OFFLINE_ORIGINAL.
                String areaId = inspectionReportArea.getId() != null ? inspectionReportArea.getId() : inspectionReportArea.getInspectionArea().getId();
                inspectionReportAreaEntity.setId(areaId + "|OFFLINE_ORIGINAL");
                realm.copyToRealmOrUpdate(inspectionReportAreaEntity);
            }

            offlineSnapShotCreated = true;
        }

        return inspectionReportModelData;
    }

    /**
     * Changes the static flag and the adapter's own copy together, since the adapter received its
     * value at construction.
     */
    public void setCreateMode(boolean createMode) {
        SectionFragment.createMode = createMode;
        adapter.mCreateMode = createMode;
    }

    /**
     * Keeps the static id and the adapter's copy equal for the same reason.
     */
    public void setReportID(String reportID) {
        SectionFragment.reportID = reportID;
        adapter.mReportID = reportID;
    }

    /**
     * Runs the NetworkWorker off the main thread, then closes the activity when it returns,
     * whatever the outcome, unless the fragment has left it by then.
     */
    private class NetworkWorkerExplicitTask extends AsyncTask<Activity, Void, Void> {
        @Override
        protected Void doInBackground(Activity... params) {
            // params[0] is the activity passed to execute; the work runs on a background thread,
            // not the main one.
            NetworkWorker.doOnlineWork(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // getActivity is null once the fragment is detached, in which case nothing is closed.
            androidx.fragment.app.FragmentActivity context = getActivity();
            if (context != null) context.finish();
        }
    }
}
