/*
 * Hosts the inspection sections screen for one vessel call. It checks the launch extras, fills the
 * vessel card from the stored summary, and adds a SectionFragment set up with the port, call,
 * report and mode values. On leaving, whether by the back key or the action bar button, it looks
 * in Realm for a snapshot row whose id is the report id plus "|ORIGINAL" or "|OFFLINE_ORIGINAL".
 * It asks whether the working rows differ from that snapshot, and if they do, a yes/no dialog can
 * restore the snapshot before closing. The mode and id fields set in onCreate are shared by the
 * back handling, the fragment, the saved state and onActivityResult, which can switch the screen
 * from create to edit mode.
 */
package pt.jul.ship.safety.ui.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Objects;

import pt.jul.ship.safety.Helpers.GenericHelpers;
import pt.jul.ship.safety.R;
import pt.jul.ship.safety.data.models.common.ExternalData;
import pt.jul.ship.safety.data.models.common.VesselSummaryInfo;
import pt.jul.ship.safety.data.models.inspectionreportconfiguration.InspectionReportArea;
import pt.jul.ship.safety.data.models.inspectionreportconfiguration.InspectionReportAreaQuestion;
import pt.jul.ship.safety.data.models.inspectionreportconfiguration.InspectionReportModelData;
import pt.jul.ship.safety.data.modelsRealm.AttachmentEntityOffline;
import pt.jul.ship.safety.data.modelsRealm.InspectionReportAreaEntity;
import pt.jul.ship.safety.data.modelsRealm.InspectionReportModelDataEntity;
import pt.jul.ship.safety.data.modelsRealm.InspectionReportModelDataEntityOffline;
import pt.jul.ship.safety.data.modelsRealm.VesselSummaryInfoEntity;
import pt.jul.ship.safety.ui.fragments.SectionFragment;

public class SectionsActivity extends AppCompatActivity {
    //region Private Variables

    private boolean createMode;
    /**
     * These ids come from the launch extras or, after recreation, from the saved state, and all of
     * them are passed unchanged to the fragment.
     */
    private String portID;
    private String portCode;
    private String scaleID;
    /**
     * reportID is read only in edit mode and inspectionReportConfigurationID only in create mode,
     * so the other one stays null; the back handling uses whichever one the mode selects as the
     * report id.
     */
    private String reportID;
    private String inspectionReportConfigurationID;
    private SectionFragment sectionFragment;
    /**
     * Stays false when the extra is absent, and true sends the back handling to the offline
     * snapshot path.
     */
    private boolean offlineNewReport;

    /**
     * Request code passed to the system permission prompt.
     */
    private static final int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 10;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sections_activity);

        final ActionBar abar = getSupportActionBar();
        // requireNonNull throws if the theme provides no action bar; the default display options
        // are replaced by the custom layout whose back button and title are set below.
        Objects.requireNonNull(abar).setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.action_bar);

        View viewActionBar = getSupportActionBar().getCustomView();
        ImageButton btnBack = viewActionBar.findViewById(R.id.back_button);
        btnBack.setVisibility(View.VISIBLE);
        TextView acTitle = viewActionBar.findViewById(R.id.acTitle);
        acTitle.setText(getString(R.string.title_activity_sections));

        /* CHECK FOR STORE PERMISSIONS */
        if (!PermissionGranted()) {
            // The permission prompt has just been started, but the activity finishes anyway, so a
            // grant only takes effect the next time the screen is opened.
            Toast.makeText(this, getString(R.string.grant_store_permission), Toast.LENGTH_SHORT).show();
            finish();
        }

        if (getIntent().hasExtra("createMode")) {
            createMode = getIntent().getBooleanExtra("createMode", true);
        } else {
            Toast.makeText(this, getString(R.string.no_port_id), Toast.LENGTH_SHORT).show();
            finish();
        }

        if (getIntent().hasExtra("portID")) {
            portID = getIntent().getStringExtra("portID");
        } else {
            Toast.makeText(this, getString(R.string.no_port_id), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // finish() only marks the activity as finishing and execution goes on, which is why these
        // empty checks do not return and rely on the isFinishing guard after validation.
        if (portID.isEmpty()) {
            Toast.makeText(this, getString(R.string.no_port_id), Toast.LENGTH_SHORT).show();
            finish();
        }

        if (getIntent().hasExtra("portCode")) {
            portCode = getIntent().getStringExtra("portCode");
        } else {
            Toast.makeText(this, getString(R.string.no_port_id), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        if (portCode.isEmpty()) {
            Toast.makeText(this, getString(R.string.no_port_id), Toast.LENGTH_SHORT).show();
            finish();
        }

        if (getIntent().hasExtra("scaleID")) {
            scaleID = getIntent().getStringExtra("scaleID");
        } else {
            Toast.makeText(this, getString(R.string.no_scale_id), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        if (scaleID.isEmpty()) {
            Toast.makeText(this, getString(R.string.no_scale_id), Toast.LENGTH_SHORT).show();
            finish();
        }

        // Create mode needs the id of the report configuration to start from, while edit mode
        // needs the id of an existing report.
        if (createMode) {
            if (getIntent().hasExtra("inspectionReportConfigurationID")) {
                inspectionReportConfigurationID = getIntent().getStringExtra("inspectionReportConfigurationID");
            } else {
                Toast.makeText(this, getString(R.string.no_report_name), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            if (inspectionReportConfigurationID.isEmpty()) {
                Toast.makeText(this, getString(R.string.no_report_name), Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            if (getIntent().hasExtra("reportID")) {
                reportID = getIntent().getStringExtra("reportID");
            } else {
                Toast.makeText(this, getString(R.string.no_report_name), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            if (reportID.isEmpty()) {
                Toast.makeText(this, getString(R.string.no_report_name), Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        // Every failed check above has called finish(), some without returning, so this stops
        // before Realm is read and the fragment is added.
        if (isFinishing()) return;

        // Optional extra: when it is absent the field keeps its default of false.
        if (getIntent().hasExtra("offlineNewReport")) {
            offlineNewReport = getIntent().getBooleanExtra("offlineNewReport", false);
        }

        VesselSummaryInfo vesselSummaryInfo = null;
        // The summary is converted while the Realm is still open because managed objects can no
        // longer be read once try-with-resources closes it.
        try (Realm realm = Realm.getDefaultInstance()) {
            // The scale id is matched against the summary's vesselCallId, and with no match the
            // card keeps its layout defaults.
            VesselSummaryInfoEntity vesselSummaryInfoEntity = realm.where(VesselSummaryInfoEntity.class).equalTo("vesselCallId", scaleID).findFirst();
            if (vesselSummaryInfoEntity != null) {
                vesselSummaryInfo = new VesselSummaryInfo(vesselSummaryInfoEntity);
            }
        }

        if (vesselSummaryInfo != null) {
            updateCardData(vesselSummaryInfo);
        }

        // Saved values overwrite the intent values, so after a rotation the screen keeps any
        // switch to edit mode made by onActivityResult instead of falling back to the original
        // extras.
        if (savedInstanceState != null) {
            portID = savedInstanceState.getString("portID");
            portCode = savedInstanceState.getString("portCode");
            scaleID = savedInstanceState.getString("scaleID");
            reportID = savedInstanceState.getString("reportID");
            inspectionReportConfigurationID = savedInstanceState.getString("inspectionReportConfigurationID");
            createMode = savedInstanceState.getBoolean("createMode");
            offlineNewReport = savedInstanceState.getBoolean("offlineNewReport");
        }

        sectionFragment = SectionFragment.newInstance(portID, portCode, scaleID, reportID, inspectionReportConfigurationID, createMode, offlineNewReport);
        // A new fragment replaces any previous one on every creation, and commitNow attaches it
        // synchronously, so it is in place when onCreate returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_section, sectionFragment).commitNow();

        // Captured because inside the anonymous listener "this" would refer to the listener and
        // not to the activity.
        final Context context = this;

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackListener(context);
            }
        });
    }

    //region Permissions

    /**
     * Helper method to verify if user have granted write permission
     *
     * @return true if have permission and false if not
     */
    private boolean PermissionGranted() {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
            // Returns false at once, before the user answers the prompt started above.
            return false;
        }
        return true;
    }
    //endregion

    @Override
    public void onBackPressed() {
        // Does not call super, so the back key closes the screen only through the finish() calls
        // inside onBackListener, after the same change check the action bar button uses.
        onBackListener(this);
    }

    /**
     * The report id is the configuration id in create mode and the report id in edit mode. For
     * example, in edit mode with report id R7 it looks for R7|OFFLINE_ORIGINAL. If that row is
     * missing and this is not an offline new report, R7|ORIGINAL is the reference; otherwise the
     * offline snapshot is. When reportChanged finds a difference a dialog asks whether to leave:
     * yes restores the snapshot and finishes, no keeps the screen open; with no difference the
     * activity simply finishes.
     */
    private void onBackListener (Context context) {
        // This Realm closes when the method returns, while the dialog handlers run later, so they
        // open their own instance.
        try (Realm realm = Realm.getDefaultInstance()) {
            final String idToSearch;

            if (createMode) {
                idToSearch = inspectionReportConfigurationID;
            } else {
                idToSearch = reportID;
            }

            final InspectionReportModelDataEntityOffline finalInspectionReportModelDataOffline = realm.where(InspectionReportModelDataEntityOffline.class).equalTo("id", idToSearch + "|OFFLINE_ORIGINAL").findFirst();

            if (!offlineNewReport && finalInspectionReportModelDataOffline == null) {
                final InspectionReportModelDataEntity inspectionReportModelDataEntityOriginal = realm.where(InspectionReportModelDataEntity.class).equalTo("id", idToSearch + "|ORIGINAL").findFirst();
                if (inspectionReportModelDataEntityOriginal != null) {
                    // copyFromRealm detaches the snapshot, so it can be renamed and used in the
                    // dialog handler after this Realm is closed without changing the stored
                    // snapshot row.
                    final InspectionReportModelDataEntity finalEntityOriginal = realm.copyFromRealm(inspectionReportModelDataEntityOriginal);
                    final InspectionReportModelData inspectionReportModelDataOriginal = new InspectionReportModelData(finalEntityOriginal);
                    // hasOffline is false on this path, so areas are compared with their |ORIGINAL
                    // rows.
                    if (reportChanged(realm, inspectionReportModelDataOriginal, finalInspectionReportModelDataOffline != null)) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(R.string.titleBackToVesselCall)
                                .setMessage(R.string.messageBackToVesselCall);
                        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try (Realm realm1 = Realm.getDefaultInstance()) {

                                    // Renaming the detached copy to the plain id makes
                                    // copyToRealmOrUpdate write the snapshot contents over the
                                    // working report stored under idToSearch.
                                    finalEntityOriginal.setId(idToSearch);
                                    realm1.executeTransaction(new Realm.Transaction() {
                                        @Override
                                        public void execute(Realm realm) {
                                            realm.copyToRealmOrUpdate(finalEntityOriginal);
                                        }
                                    });

                                    // Each area is restored from its areaId|ORIGINAL row in a
                                    // separate transaction. Areas without such a row are left as
                                    // they are, and the |ORIGINAL rows themselves are kept. index
                                    // moves in step with the loop, so in create mode get(index) is
                                    // the current element and its inspection area id is used.
                                    int index = 0;
                                    for (InspectionReportArea inspectionReportAreaOriginal : inspectionReportModelDataOriginal.getInspectionReportAreas())
                                    {
                                        String inspectionAreaID;
                                        if (createMode) {
                                            inspectionAreaID = inspectionReportModelDataOriginal.getInspectionReportAreas().get(index).getInspectionArea().getId();
                                        } else {
                                            inspectionAreaID = inspectionReportAreaOriginal.getId();
                                        }
                                        final InspectionReportAreaEntity inspectionReportAreaEntityOriginal = realm1.where(InspectionReportAreaEntity.class).equalTo("id", inspectionAreaID + "|ORIGINAL").findFirst();
                                        if (inspectionReportAreaEntityOriginal != null) {
                                            final InspectionReportAreaEntity finalInspectionReportAreaEntityOriginal = realm1.copyFromRealm(inspectionReportAreaEntityOriginal);
                                            finalInspectionReportAreaEntityOriginal.setId(inspectionAreaID);
                                            realm1.executeTransaction(new Realm.Transaction() {
                                                @Override
                                                public void execute(@NonNull final Realm realm) {
                                                    realm.copyToRealmOrUpdate(finalInspectionReportAreaEntityOriginal);
                                                }
                                            });
                                        }
                                        index++;
                                    }

                                    // Finally the offline copy of the report and every offline
                                    // attachment with this report id are deleted, so offline edits
                                    // and photos do not survive the discard.
                                    realm1.executeTransaction(new Realm.Transaction() {
                                        @Override
                                        public void execute(@NonNull final Realm realm) {
                                            final InspectionReportModelDataEntityOffline inspectionReportModelDataEntityOffline = realm1.where(InspectionReportModelDataEntityOffline.class).equalTo("id", idToSearch).findFirst();
                                            if (inspectionReportModelDataEntityOffline != null) {
                                                inspectionReportModelDataEntityOffline.deleteFromRealm();
                                            }
                                            RealmResults<AttachmentEntityOffline> results = realm1.where(AttachmentEntityOffline.class).equalTo("reportId", idToSearch).findAll();

                                            for (AttachmentEntityOffline attachment : results) {
                                                attachment.deleteFromRealm();
                                            }
                                        }
                                    });
                                }
                                // Reached after the restore, so choosing yes always closes the
                                // screen.
                                finish();
                            }
                        });
                        // The empty handler only dismisses the dialog, leaving the user on the
                        // sections screen with the edits intact.
                        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                    } else {
                        finish();
                    }
                } else {
                    // No snapshot to compare with: nothing to discard.
                    finish();
                }
            } else {
                // On this path the offline snapshot is the reference, so reportChanged compares
                // against |OFFLINE_ORIGINAL area rows.
                final InspectionReportModelData inspectionReportModelData = finalInspectionReportModelDataOffline.convertToInspectionReportModelData();
                if (reportChanged(realm, inspectionReportModelData, finalInspectionReportModelDataOffline != null)) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.titleBackToVesselCall)
                            .setMessage(R.string.messageBackToVesselCall);
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try (Realm realm = Realm.getDefaultInstance()) {
                                // Unlike the online path, every restore and deletion here runs
                                // inside one transaction, so they are committed together.
                                realm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(@NonNull final Realm realm1) {
                                        int index = 0;
                                        for (InspectionReportArea inspectionReportAreaOriginal : inspectionReportModelData.getInspectionReportAreas()) {
                                            String inspectionAreaID;
                                            if (createMode) {
                                                inspectionAreaID = inspectionReportModelData.getInspectionReportAreas().get(index).getInspectionArea().getId();
                                            } else {
                                                inspectionAreaID = inspectionReportAreaOriginal.getId();
                                            }
                                            // The detached copy is taken before the snapshot row
                                            // is deleted, since a deleted managed object can no
                                            // longer be read; the snapshot is consumed, not kept.
                                            final InspectionReportAreaEntity inspectionReportAreaEntityOriginal = realm1.where(InspectionReportAreaEntity.class).equalTo("id", inspectionAreaID + "|OFFLINE_ORIGINAL").findFirst();
                                            if (inspectionReportAreaEntityOriginal != null) {
                                                InspectionReportAreaEntity finalInspectionReportAreaEntityOriginal = realm1.copyFromRealm(inspectionReportAreaEntityOriginal);
                                                finalInspectionReportAreaEntityOriginal.setId(inspectionAreaID);
                                                realm1.copyToRealmOrUpdate(finalInspectionReportAreaEntityOriginal);
                                                inspectionReportAreaEntityOriginal.deleteFromRealm();
                                            }
                                            index++;
                                        }

                                        // The working report, which the sections screen and the
                                        // save read, goes back to the snapshot too.
                                        realm1.copyToRealmOrUpdate(new InspectionReportModelDataEntity(idToSearch, inspectionReportModelData));

                                        // In create mode the offline report row is also rewritten
                                        // from the snapshot and flagged with setToCreate(true), so
                                        // the report stays marked as still to be created.
                                        if (createMode) {
                                            InspectionReportModelDataEntityOffline offlineEntity = new InspectionReportModelDataEntityOffline(idToSearch, inspectionReportModelData);
                                            offlineEntity.setToCreate(createMode);
                                            realm1.copyToRealmOrUpdate(offlineEntity);
                                        }

                                        // The report snapshot row is removed last, once areas and
                                        // working rows have been restored from it.
                                        final InspectionReportModelDataEntityOffline inspectionReportModelDataOriginal = realm1.where(InspectionReportModelDataEntityOffline.class).equalTo("id", idToSearch + "|OFFLINE_ORIGINAL").findFirst();
                                        if (inspectionReportModelDataOriginal != null) {
                                            inspectionReportModelDataOriginal.deleteFromRealm();
                                        }
                                    }
                                });
                            }
                            finish();
                        }
                    });
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Returns true at the first difference between an area's snapshot row and its working row,
     * read by id. The area id is the area's own id, or its inspection area's id when that is null,
     * with "|OFFLINE_ORIGINAL" or "|ORIGINAL" added by hasOffline. Questions are paired by
     * position over the question count of the model passed in. It returns false when nothing
     * differs, including when there are no areas or questions.
     */
    private boolean reportChanged(Realm realm, InspectionReportModelData inspectionReportModelData, boolean hasOffline) {
        for (int i = 0; i < inspectionReportModelData.getInspectionReportAreas().size(); i++) {
            final String refId;
            if (inspectionReportModelData.getInspectionReportAreas().get(i).getId() != null) {
                refId = inspectionReportModelData.getInspectionReportAreas().get(i).getId();
            } else {
                refId = inspectionReportModelData.getInspectionReportAreas().get(i).getInspectionArea().getId();
            }
            String inspectionReportAreaOriginalID;

            if (hasOffline) {
                inspectionReportAreaOriginalID = refId + "|OFFLINE_ORIGINAL";
            } else {
                inspectionReportAreaOriginalID = refId + "|ORIGINAL";
            }
            final InspectionReportAreaEntity inspectionReportAreaEntityOriginal = realm.where(InspectionReportAreaEntity.class).equalTo("id", inspectionReportAreaOriginalID).findFirst();
            final InspectionReportArea inspectionReportAreaOriginal = new InspectionReportArea(inspectionReportAreaEntityOriginal);
            final InspectionReportAreaEntity inspectionReportAreaEntity = realm.where(InspectionReportAreaEntity.class).equalTo("id", refId).findFirst();
            final InspectionReportArea inspectionReportArea = new InspectionReportArea(inspectionReportAreaEntity);
            for (int i1 = 0; i1 < inspectionReportModelData.getInspectionReportAreas().get(i).getInspectionReportAreaQuestions().size(); i1++) {
                final InspectionReportAreaQuestion inspectionReportAreaQuestionOriginal = inspectionReportAreaOriginal.getInspectionReportAreaQuestions().get(i1);
                final InspectionReportAreaQuestion inspectionReportAreaQuestion = inspectionReportArea.getInspectionReportAreaQuestions().get(i1);

                // A change is flagged when only one side has an answer, whether an answer was
                // added or one was cleared.
                if (inspectionReportAreaQuestionOriginal.getAnswer() != null && inspectionReportAreaQuestion.getAnswer() == null || inspectionReportAreaQuestionOriginal.getAnswer() == null && inspectionReportAreaQuestion.getAnswer() != null) {
                    return true;
                }
                // Answer ids are compared only when both answers and both ids are present; an
                // answer with a null id counts as unchanged.
                if (inspectionReportAreaQuestionOriginal.getAnswer() != null && inspectionReportAreaQuestionOriginal.getAnswer().getId() != null && inspectionReportAreaQuestion.getAnswer() != null && inspectionReportAreaQuestion.getAnswer().getId() != null) {
                    if (!inspectionReportAreaQuestionOriginal.getAnswer().getId().equals(inspectionReportAreaQuestion.getAnswer().getId())) {
                        return true;
                    }
                }

                // Observations are compared only when the snapshot has some; equals treats a null
                // working value as different.
                if (inspectionReportAreaQuestionOriginal.getObservations() != null && !inspectionReportAreaQuestionOriginal.getObservations().equals(inspectionReportAreaQuestion.getObservations())) {
                    return true;
                }

                // As with answers, a photo array present on only one side is a change.
                if (inspectionReportAreaQuestionOriginal.getPhotos() != null && inspectionReportAreaQuestion.getPhotos() == null || inspectionReportAreaQuestionOriginal.getPhotos() == null && inspectionReportAreaQuestion.getPhotos() != null) {
                    return true;
                }
                if (inspectionReportAreaQuestionOriginal.getPhotos() != null && inspectionReportAreaQuestion.getPhotos() != null) {
                    if (inspectionReportAreaQuestionOriginal.getPhotos().length != inspectionReportAreaQuestion.getPhotos().length) {
                        return true;
                    } else {
                        // Photo ids are compared by position, so a reorder counts as a change:
                        // snapshot [P1, P2] against working [P2, P1] returns true at the first
                        // index.
                        for (int i2 = 0; i2 < inspectionReportAreaQuestionOriginal.getPhotos().length; i2++) {
                            if (!inspectionReportAreaQuestionOriginal.getPhotos()[i2].getId().equals(inspectionReportAreaQuestion.getPhotos()[i2].getId())) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    //region Fragment Data Passing

    /**
     * Method to fill the card with the given vessel summary data
     *
     * @param vesselSummaryInfo The Selected VesselSummary object
     */
    public void updateCardData(VesselSummaryInfo vesselSummaryInfo) {
        ImageView imgView;
        TextView shipName, vesselCallNumber, vesselIFNumber, dangerIndex;

        dangerIndex = findViewById(R.id.priority);
        imgView = findViewById(R.id.shipType);
        shipName = findViewById(R.id.name);
        vesselCallNumber = findViewById(R.id.vesselCallNumberSections);
        vesselIFNumber = findViewById(R.id.field);

        shipName.setText(vesselSummaryInfo.getShipParticularsName());
        vesselCallNumber.setText(vesselSummaryInfo.getVesselCallNumber());
        vesselIFNumber.setText(vesselSummaryInfo.getShipParticularsIMO());
        // Integer.toString is needed because setText(int) would treat the score as a string
        // resource id.
        dangerIndex.setText(Integer.toString(vesselSummaryInfo.shipParticularsRiskIndexScore));

        ExternalData shipRiskIndex = vesselSummaryInfo.getShipParticularsRiskIndex();

        // Code SR gives a yellow badge and HR a red one, while any other code, or no risk index at
        // all, gives green.
        if (shipRiskIndex != null) {
            if (shipRiskIndex.getCode().equals("SR")) {
                dangerIndex.setBackgroundResource(R.drawable.rounded_corner_yellow);
            } else if (shipRiskIndex.getCode().equals("HR")) {
                dangerIndex.setBackgroundResource(R.drawable.rounded_corner_red);
            } else {
                dangerIndex.setBackgroundResource(R.drawable.rounded_corner_green);
            }
        } else {
            dangerIndex.setBackgroundResource(R.drawable.rounded_corner_green);
        }

        // The helper maps the ship group code to a drawable id for the ship type image.
        int shipResourceId = GenericHelpers.getShipImageIdFromCode(vesselSummaryInfo.getShipParticularsGroupCode());
        imgView.setImageResource(shipResourceId);
    }
    //endregion

    //region Control Rotation

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate, which restores them over the
        // intent extras.
        outState.putString("portID", portID);
        outState.putString("portCode", portCode);
        outState.putString("scaleID", scaleID);
        outState.putString("reportID", reportID);
        outState.putString("inspectionReportConfigurationID", inspectionReportConfigurationID);
        outState.putBoolean("createMode", createMode);
        outState.putBoolean("offlineNewReport", offlineNewReport);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1000 with RESULT_OK is handled. The fields are updated along with the
        // fragment, so the back handling and saved state use the returned mode and report id, and
        // the fragment gets both before getDBSectionInfo reloads its data.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            createMode = data.getBooleanExtra("createMode", false);
            sectionFragment.setCreateMode(createMode);
            reportID = data.getStringExtra("reportID");
            sectionFragment.setReportID(reportID);
            sectionFragment.getDBSectionInfo();
        }
    }
    //endregion
}
