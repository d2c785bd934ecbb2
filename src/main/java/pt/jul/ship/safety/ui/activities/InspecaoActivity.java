/*
 * Shows the inspection reports for one vessel call. onCreate requires non-empty portID, portCode
 * and scaleID extras, loads the matching VesselSummaryInfoEntity from Realm into a summary card,
 * then attaches an InspecaoFragment built from the three ids. The card also has a call button for
 * the shipping agent's phone, which goes through the CALL_PHONE permission check, the SIM state
 * check and an ACTION_CALL intent. A missing or empty id shows a toast and closes the screen
 * before the card or fragment is set up.
 */
package pt.jul.ship.safety.ui.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import io.realm.Realm;

import java.util.Objects;

import pt.jul.ship.safety.Helpers.GenericHelpers;
import pt.jul.ship.safety.R;
import pt.jul.ship.safety.data.models.ShippingAgent;
import pt.jul.ship.safety.data.models.common.ExternalData;
import pt.jul.ship.safety.data.models.common.VesselSummaryInfo;
import pt.jul.ship.safety.data.modelsRealm.VesselSummaryInfoEntity;
import pt.jul.ship.safety.ui.fragments.InspecaoFragment;

/**
 * An activity for the inspections user can do to a ship
 */

public class InspecaoActivity extends AppCompatActivity {

    private InspecaoFragment inspecaoFragment = null;
    /**
     * The three ids come from the launching intent, are replaced by saved state on recreation and
     * are passed to InspecaoFragment.newInstance.
     */
    private String portID;
    private String portCode;
    private String scaleID;

    //phone related variables
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;
    /**
     * Shipping agent phone set by updateCardData; null or empty hides the call button.
     */
    private String agentsPhone;
    /**
     * Null until the call button is first tapped, so isTelephonyEnabled reports false before then.
     */
    public TelephonyManager mTelephonyManager; //used to check the SIM state


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspecao_activity);

        Objects.requireNonNull(getSupportActionBar()).setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.action_bar);

        View cActionBar = getSupportActionBar().getCustomView();
        ImageButton backButton = cActionBar.findViewById(R.id.back_button);
        backButton.setVisibility(View.VISIBLE);
        TextView title = cActionBar.findViewById(R.id.acTitle);
        title.setText(getString(R.string.title_reports));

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
            return;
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
            return;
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
            return;
        }

        // fetch shipInfo
        VesselSummaryInfo shipInfo = null;
        // try-with-resources closes the Realm instance when the block ends, so the entity is read
        // into a VesselSummaryInfo inside the block. The query takes the first entity whose
        // vesselCallId equals scaleID; when none matches the card keeps its layout defaults.
        try (Realm realm = Realm.getDefaultInstance()) {
            VesselSummaryInfoEntity shipRealm = realm.where(VesselSummaryInfoEntity.class).equalTo("vesselCallId", scaleID).findFirst();

            if (shipRealm != null) {
                shipInfo = new VesselSummaryInfo(shipRealm);
            }
        }
        //shipInfo loaded
        if (shipInfo != null) {
            updateCardData(shipInfo);
        }

        //Orientation change, reuse the information
        if (savedInstanceState != null) {
            portID = savedInstanceState.getString("portID");
            portCode = savedInstanceState.getString("portCode");
            scaleID = savedInstanceState.getString("scaleID");
        }

        inspecaoFragment = InspecaoFragment.newInstance(portID, portCode, scaleID);
        // commitNow replaces whatever is in container_inspecao synchronously, so a recreated
        // activity ends with a new fragment carrying the current ids.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_inspecao, inspecaoFragment).commitNow();

        // Close the activity on back button
        backButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                finish();
            }
        });
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Read back in onCreate under the same keys.
        savedInstanceState.putString("portID", portID);
        savedInstanceState.putString("portCode", portCode);
        savedInstanceState.putString("scaleID", scaleID);
    }

    /**
     * Updates the card view elements with the ShipInfo data
     * @param shipinfo: ShipInfo entity fetched from realm
     */
    public void updateCardData(VesselSummaryInfo shipinfo){
        TextView priority = findViewById(R.id.priority);
        ImageView shipType = findViewById(R.id.shipType);
        TextView name  = findViewById(R.id.name);
        TextView field  = findViewById(R.id.field);
        TextView vesselcallcypher = findViewById(R.id.vesselCallNumberInspecao);
        TextView nameShip = findViewById(R.id.nameShip);

        name.setText(shipinfo.getShipParticularsName());
        field.setText(shipinfo.getShipParticularsIMO());
        vesselcallcypher.setText(shipinfo.getVesselCallNumber());
        // The numeric risk score is shown as text, while the risk index code picks the badge
        // colour.
        priority.setText(Integer.toString(shipinfo.shipParticularsRiskIndexScore));
        ExternalData shipRiskIndex = shipinfo.getShipParticularsRiskIndex();

        // SR gives yellow, HR gives red, and any other code or a missing index gives green; for
        // example a code of HR shows the score on a red badge.
        if(shipRiskIndex != null){
            if (shipRiskIndex.getCode().equals("SR")) {
                priority.setBackgroundResource(R.drawable.rounded_corner_yellow);
            }else if (shipRiskIndex.getCode().equals("HR")){
                priority.setBackgroundResource(R.drawable.rounded_corner_red);
            }else {
                priority.setBackgroundResource(R.drawable.rounded_corner_green);
            }
        } else {
            priority.setBackgroundResource(R.drawable.rounded_corner_green);
        }

        // The ship type icon is chosen by GenericHelpers from the ship's group code.
        shipType.setImageResource(GenericHelpers.getShipImageIdFromCode(shipinfo.getShipParticularsGroupCode()));

        ShippingAgent agent = shipinfo.getShippingAgent();

        if(agent != null) {
            nameShip.setText(agent.getDescription());
        }

        // Kept in a field so the click listener below reads it when tapped.
        agentsPhone = shipinfo.getShippingAgentPhone();

        // The CALL_PHONE request is made as soon as the card loads, not only on the first tap; the
        // returned value is not used here.
        checkForPhonePermission();

        ImageView phoneButton = findViewById(R.id.phoneButton);

        //Hide the phone button when there is no phone
        if(agentsPhone == null || TextUtils.isEmpty(agentsPhone)){
            phoneButton.setVisibility(View.GONE);
        }else{
            phoneButton.setVisibility(View.VISIBLE);
        }

        phoneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The telephony service is fetched on each tap. The call only goes ahead when the
                // SIM is ready, the number is non-empty and CALL_PHONE is already granted; without
                // the permission the request is sent again and this tap places no call, so the
                // user must tap once more after granting.
                mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

                if (isTelephonyEnabled()){
                    if(!agentsPhone.isEmpty()){
                        if(checkForPhonePermission())
                            callNumber(agentsPhone);
                    }
                }
            }
        });
    }

    /**
     * Returns true when CALL_PHONE is granted. Otherwise it starts the request with
     * MY_PERMISSIONS_REQUEST_CALL_PHONE and returns false at once, before the user answers; the
     * answer arrives in onRequestPermissionsResult.
     */
    private boolean checkForPhonePermission(){
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
            return false;
        }else{
            return true;
        }
    }

    //Call the given number
    public void callNumber(String number){
        // Builds a URI made of "tel: " followed by the number and starts ACTION_CALL, which places
        // the call directly and needs CALL_PHONE granted.
        String uri = String.format("tel: %s", number);
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse(uri));
        startActivity(callIntent);
    }

    //request permission for phone
    public void requestPhonePermisson() {
        // Sends the same request as checkForPhonePermission without checking the current grant
        // first.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CALL_PHONE},
                MY_PERMISSIONS_REQUEST_CALL_PHONE);
    }

    //phone request permission receiver
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the phone request code is handled. An empty result means the request was
        // interrupted and nothing is shown. Any result other than a single CALL_PHONE grant, for
        // example grantResults holding one PERMISSION_DENIED, shows an attention dialog whose OK
        // button only dismisses it. A grant does nothing here, so the call waits for the next tap.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL_PHONE: {

                //For empty permissions results
                if (grantResults.length == 0) {
                    return;
                }


                if (grantResults.length != 1 ||
                        !permissions[0].equalsIgnoreCase(Manifest.permission.CALL_PHONE) ||
                        grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    dialogBuilder.setTitle(getString(R.string.attention));
                    dialogBuilder.setMessage(getString(R.string.permission_message));
                    // Logs the number of results at verbose level.
                    Log.v("InspecaoActivity", "" + grantResults.length);
                    dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    AlertDialog alertDialog = dialogBuilder.create();
                    alertDialog.show();
                }
            }
        }
    }

    /**
     * @return - Indicate if the SIM is ready
     */
    public boolean isTelephonyEnabled() {
        // False when the manager has not been fetched yet or when the SIM is in any state other
        // than SIM_STATE_READY.
        return mTelephonyManager != null
                && mTelephonyManager.getSimState() ==
                TelephonyManager.SIM_STATE_READY;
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
