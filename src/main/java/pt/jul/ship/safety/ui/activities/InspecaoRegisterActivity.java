/*
 * Hosts the screen where a report for one sector of a vessel call is filled in or edited. onCreate
 * checks the storage permission and the required intent extras, restores the ids plus the current
 * question number and photo path after rotation, then attaches an InspecaoRegisterFragment. The
 * fragment later calls aprovar or reprovar with its question list. aprovar shows either the final
 * confirmation or a dialog pointing at the first question still missing a required photo. The back
 * button stores the fragment's answers before closing, unless photos are still being sent.
 */
package pt.jul.ship.safety.ui.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import io.realm.Realm;

import java.util.List;
import java.util.Objects;

import pt.jul.ship.safety.R;
import pt.jul.ship.safety.realm.Question;
import pt.jul.ship.safety.ui.fragments.InspecaoRegisterConfirmation;
import pt.jul.ship.safety.ui.fragments.InspecaoRegisterConfirmationDenied;
import pt.jul.ship.safety.ui.fragments.InspecaoRegisterConfirmationPhoto;
import pt.jul.ship.safety.ui.fragments.InspecaoRegisterFragment;

/**
 * An activity for the insertion of the report
 */

public class InspecaoRegisterActivity extends AppCompatActivity {

    private InspecaoRegisterFragment inspecaoRegisterFragment = null;
    private String portID;
    private String portCode;
    private String scaleID;
    private String reportID;
    private String sectorID;
    private String inspectionReportConfigurationID;
    private Uri fileName;
    /**
     * True to create a report from inspectionReportConfigurationID; false to edit the existing
     * report named by reportID.
     */
    private boolean createMode;
    private boolean offlineNewReport;
    /**
     * First question found by aprovar with a required photo still empty; it is read only right
     * after that search.
     */
    private Question selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspecao_register_activity);

        Objects.requireNonNull(getSupportActionBar()).setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.action_bar);

        View cActionBar = getSupportActionBar().getCustomView();
        ImageButton backButton = cActionBar.findViewById(R.id.back_button);
        backButton.setVisibility(View.VISIBLE);
        TextView title = cActionBar.findViewById(R.id.acTitle);
        title.setText(getString(R.string.title_activity_inspection));

        // A failed check calls finish() but, unless a return follows, onCreate goes on to the next
        // check; the isFinishing() check further down stops it before the fragment is built.
        if (!PermissionGranted()) {
            Toast.makeText(this, getString(R.string.grant_store_permission), Toast.LENGTH_SHORT).show();
            finish();
        }

        //OBRIGATORIO PARA FUNCIONAR
        if (this.getIntent().hasExtra("createMode")){
            createMode = this.getIntent().getBooleanExtra("createMode", true);
        }else{
            Toast.makeText(this,  getString(R.string.no_port_id), Toast.LENGTH_SHORT).show();
            finish();
        }
        //Check for offline new Report
        if (this.getIntent().hasExtra("offlineNewReport")){
            offlineNewReport = this.getIntent().getBooleanExtra("offlineNewReport", true);
        }else{
            Toast.makeText(this,  getString(R.string.no_port_id), Toast.LENGTH_SHORT).show();
            finish();
        }
        //Check for portId
        if (this.getIntent().hasExtra("portID")){
            portID = this.getIntent().getStringExtra("portID");
        }else{
            Toast.makeText(this,  getString(R.string.no_port_id), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (portID.isEmpty()){
            Toast.makeText(this,  getString(R.string.no_port_id), Toast.LENGTH_SHORT).show();
            finish();
        }
        //Check for portCode
        if (this.getIntent().hasExtra("portCode")){
            portCode = this.getIntent().getStringExtra("portCode");
        }else{
            Toast.makeText(this,  getString(R.string.no_port_id), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (portCode.isEmpty()){
            Toast.makeText(this,  getString(R.string.no_port_id), Toast.LENGTH_SHORT).show();
            finish();
        }
        //Check for scale
        if (this.getIntent().hasExtra("scaleID")){
            scaleID = this.getIntent().getStringExtra("scaleID");
        }else{
            Toast.makeText(this,  getString(R.string.no_scale_id), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (scaleID.isEmpty()){
            Toast.makeText(this,  getString(R.string.no_scale_id), Toast.LENGTH_SHORT).show();
            finish();
        }

        // Edit mode needs a non-empty reportID and create mode needs a non-empty
        // inspectionReportConfigurationID. Only one of the two is read from the intent, and the
        // other stays null.
        if(!createMode){//Edit Mode, get the reportID
            //Check for report name
            if (this.getIntent().hasExtra("reportID")){
                reportID = this.getIntent().getStringExtra("reportID");
            }else{
                Toast.makeText(this,  getString(R.string.no_report_name), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            if (reportID.isEmpty()){
                Toast.makeText(this,  getString(R.string.no_report_name), Toast.LENGTH_SHORT).show();
                finish();
            }
        }else{//Create Mode, get the inspectionReportConfigurationID
            //Check for inspectionReportConfigurationID
            if (this.getIntent().hasExtra("inspectionReportConfigurationID")){
                inspectionReportConfigurationID = this.getIntent().getStringExtra("inspectionReportConfigurationID");
            }else{
                Toast.makeText(this,  getString(R.string.no_report_name), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            if (inspectionReportConfigurationID.isEmpty()){
                Toast.makeText(this,  getString(R.string.no_report_name), Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        //Check for sector
        if (this.getIntent().hasExtra("sectorID")){
            sectorID = this.getIntent().getStringExtra("sectorID");
        }else{
            Toast.makeText(this,  getString(R.string.no_sector_id), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (sectorID.isEmpty()){
            Toast.makeText(this,  getString(R.string.no_sector_id), Toast.LENGTH_SHORT).show();
            finish();
        }

        // Any failed check above has already called finish(); returning here keeps a fragment from
        // being created with missing ids.
        if (isFinishing()) return;

        int questionNumber = 0;
        //Orientation change, reuse the information
        String currentPath = null;
        // After rotation the saved values replace the intent ones, and the question number and
        // photo path let the new fragment resume where the old one was. On a first start they stay
        // 0 and null.
        if (savedInstanceState != null) {
            portID = savedInstanceState.getString("portID");
            portCode = savedInstanceState.getString("portCode");
            scaleID = savedInstanceState.getString("scaleID");
            reportID = savedInstanceState.getString("reportID");
            inspectionReportConfigurationID = savedInstanceState.getString("inspectionReportConfigurationID");
            createMode = savedInstanceState.getBoolean("createMode");
            offlineNewReport = savedInstanceState.getBoolean("offlineNewReport");
            questionNumber = savedInstanceState.getInt("numberQuestion");
            currentPath = savedInstanceState.getString("currentPhotoPathString");
        }

        inspecaoRegisterFragment = InspecaoRegisterFragment.newInstance(portID,
                                                                        portCode,
                                                                        scaleID,
                                                                        reportID,
                                                                        sectorID,
                                                                        createMode,
                                                                        offlineNewReport,
                                                                        inspectionReportConfigurationID);

        // Set before commitNow so the fragment already holds them when it is attached.
        inspecaoRegisterFragment.setNumberQuestion(questionNumber);
        inspecaoRegisterFragment.setCurrentPhotoPathString(currentPath);

        getSupportFragmentManager().beginTransaction().replace(R.id.container_inspecao, inspecaoRegisterFragment).commitNow();

        // Store the data and close the activity on back button
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Takes the first fragment in the manager, which is the register fragment
                // committed above. While photos are still being sent the fragment shows its alert
                // and the screen stays open; otherwise its ITEMS answers are stored and the
                // activity closes.
                InspecaoRegisterFragment fragment = (InspecaoRegisterFragment) getSupportFragmentManager().getFragments().get(0);
                if (fragment.isSendingPhotosOnline()) {
                    fragment.showSendingPhotoOnlineAlert();
                } else {
                    fragment.storeData(fragment.ITEMS);
                    finish();
                }
            }
        });
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("portID", portID);
        savedInstanceState.putString("portCode", portCode);
        savedInstanceState.putString("scaleID", scaleID);
        savedInstanceState.putString("reportID", reportID);
        savedInstanceState.putString("inspectionReportConfigurationID", inspectionReportConfigurationID);
        savedInstanceState.putBoolean("createMode", createMode);
        savedInstanceState.putBoolean("offlineNewReport", offlineNewReport);
        // The question position and the pending photo path are read from the live fragment, so a
        // rotation keeps them.
        savedInstanceState.putInt("numberQuestion", inspecaoRegisterFragment.getNumberQuestion());
        savedInstanceState.putString("currentPhotoPathString", inspecaoRegisterFragment.getCurrentPhotoPathString());

    }

    /**
     * True when WRITE_EXTERNAL_STORAGE is granted. The sections screen before this one asks for it.
     */
    private boolean PermissionGranted(){
        return ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Looks for the first question whose photo URL is empty and whose photo is required.
     * isPhotoEmpty stays true only while no such question has been found, and later matches are
     * ignored once it flips. For example, with three items where items 1 and 2 both lack required
     * photos, selected becomes item 1 and index becomes 1. When no item matches, the confirmation
     * dialog is shown and storeLocal runs.
     */
    public void aprovar(List<Question> ITEMS) {
        boolean isPhotoEmpty = true;
        int index = 0;

        for (int i = 0; i < ITEMS.size(); i++){
            Question item = ITEMS.get(i);
            if (isPhotoEmpty){
                //Check if photo is empty and is required
                if (item.getFotoUrl().equals("") && item.isPhoto_required()){
                    isPhotoEmpty = false;
                    selected = item;
                    index = i;
                }
            }
        }
        if(isPhotoEmpty){
            new InspecaoRegisterConfirmation().show(this.getSupportFragmentManager(), "confirmation");

            storeLocal();
        }else{
            // The photo dialog gets the question text and its position as arguments under the keys
            // question and questionIndex.
            Bundle bundle = new Bundle();
            bundle.putString("question", selected.getQuestion());
            bundle.putInt("questionIndex", index);
            InspecaoRegisterConfirmationPhoto inspecaoRegisterConfirmationPhoto = new InspecaoRegisterConfirmationPhoto();
            inspecaoRegisterConfirmationPhoto.setArguments(bundle);
            inspecaoRegisterConfirmationPhoto.show(this.getSupportFragmentManager(), "photo");
        }

    }

    private void storeLocal() {

        Realm mRealm = Realm.getDefaultInstance();

        InspecaoRegisterFragment inspecaoRegisterFragment = (InspecaoRegisterFragment) getSupportFragmentManager().getFragments().get(0);
        mRealm.close();
    }

    /**
     * Shows the denial confirmation dialog under the tag confirmation, the same tag the approval
     * dialog uses.
     */
    public void reprovar(List<Question> ITEMS) {
        new InspecaoRegisterConfirmationDenied().show(this.getSupportFragmentManager(), "confirmation");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
