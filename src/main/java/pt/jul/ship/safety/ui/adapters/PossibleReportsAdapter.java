/*
 * Lists the report types that can be created, one row per item showing its description; tapping a
 * row opens the sections screen in create mode for that type. getView reuses convertView when it
 * is given, and for items without an id it clears the text and click handler, so a recycled row
 * neither shows nor opens anything it held before. The port and scale identifiers given at
 * construction are shared by every row and passed on with each tap.
 */
package pt.jul.ship.safety.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pt.jul.ship.safety.R;
import pt.jul.ship.safety.data.models.vesselcall.PossibleReportCreation;
import pt.jul.ship.safety.ui.activities.SectionsActivity;

public class PossibleReportsAdapter extends ArrayAdapter<PossibleReportCreation> {

    private String portID;
    private String portCode;
    private String scaleID;

    /**
     * This constructor leaves portID, portCode and scaleID null, so a tap in an adapter built with
     * it passes null for those extras.
     */
    public PossibleReportsAdapter(Context context, int resource) {
        super(context, resource);
    }

    public PossibleReportsAdapter(Context context, int resource, ArrayList<PossibleReportCreation> items, String portID, String portCode, String scaleID) {
        super(context, resource, items);
        this.portID = portID;
        this.portCode = portCode;
        this.scaleID = scaleID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PossibleReportCreation possibleReportCreation = getItem(position);

        // Items without an id get no text or click handler.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.possible_report_node, null);
        }

        if (possibleReportCreation != null && possibleReportCreation.getId() != null) {
            final TextView tvName = convertView.findViewById(R.id.possibleReportName);

            tvName.setText(possibleReportCreation.getDescription());

            LinearLayout ll = convertView.findViewById(R.id.possible_report_node);
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("PossibleReportsAdapter", "click:" + possibleReportCreation.getDescription());
                    Context context = v.getContext();
                    Intent intent = new Intent(context, SectionsActivity.class);
                    // The item's id is sent as inspectionReportConfigurationID with createMode
                    // true, the same keys InspecaoAdapter sets for a report stored offline as one
                    // to create.
                    intent.putExtra("inspectionReportConfigurationID", possibleReportCreation.getId());
                    intent.putExtra("createMode", true);
                    intent.putExtra("portID", portID);
                    intent.putExtra("portCode", portCode);
                    intent.putExtra("scaleID", scaleID);
                    context.startActivity(intent);
                }
            });

        } else {
            // A recycled row keeps nothing of the item it showed before.
            ((TextView) convertView.findViewById(R.id.possibleReportName)).setText("");
            convertView.findViewById(R.id.possible_report_node).setOnClickListener(null);
        }
        return convertView;
    }


}
