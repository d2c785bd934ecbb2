/*
 * Lists the possible report creations passed in the launching intent. It sets up a custom action
 * bar with a title and a visible back button that finishes the activity. It then reads the vessel
 * call, port and scale identifiers and the parcelable report list from the extras. The list, port
 * and scale values go to PossibleReportsAdapter, which fills the ListView.
 */
package pt.jul.ship.safety.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Objects;

import pt.jul.ship.safety.R;
import pt.jul.ship.safety.ui.adapters.PossibleReportsAdapter;

public class PossibleReportsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.possible_reports_activity);

        // requireNonNull fails at once if the theme provides no action bar. The calls after it
        // reuse the action bar without checking again.
        Objects.requireNonNull(getSupportActionBar()).setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.action_bar);

        //AÇÂO DO BOTÂO DO ACTION BAR
        View acView = getSupportActionBar().getCustomView();
        ImageButton button = acView.findViewById(R.id.back_button);
        button.setVisibility(View.VISIBLE);
        TextView title = acView.findViewById(R.id.acTitle);
        title.setText(getString(R.string.title_activity_possibleReports));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PossibleReportsActivity.this.finish();
            }
        });


        Intent intent = getIntent();
        // Extra keys are case-sensitive, so "portID" and "scaleID" must be spelled exactly as the
        // sender puts them.
        String vesselCallId = intent.getStringExtra("vesselCallId");
        String portId = intent.getStringExtra("portID");
        String portCode = intent.getStringExtra("portCode");
        String scaleId = intent.getStringExtra("scaleID");
        ArrayList possibleReports = intent.getParcelableArrayListExtra("possibleReportCreations");

        // Log.d needs a non-null message, so a missing vesselCallId, like a missing report list on
        // the next line, throws here.
        Log.d("PossibleReportsActivity", vesselCallId);
        Log.d("PossibleReportsActivity", "" + possibleReports.size());

        // vesselCallId is only logged. The adapter receives the list together with portId,
        // portCode and scaleId.
        PossibleReportsAdapter adapter = new PossibleReportsAdapter(PossibleReportsActivity.this,
                R.id.possible_report_node, possibleReports, portId, portCode, scaleId);
        ListView possibleReportsList = findViewById(R.id.possible_report_list);
        possibleReportsList.setAdapter(adapter);
    }

}
