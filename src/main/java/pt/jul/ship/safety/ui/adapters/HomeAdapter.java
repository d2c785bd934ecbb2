/*
 * Lists ports, one row per port, showing the port description followed by its code in parentheses;
 * tapping a row opens the scales screen for that port. Rows are recycled: getView reuses
 * convertView when it is given, and for ports that lack an id it clears the text and click
 * handler, so a reused row neither shows nor opens a port it held before.
 */
package pt.jul.ship.safety.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pt.jul.ship.safety.R;
import pt.jul.ship.safety.data.models.PortModel;
import pt.jul.ship.safety.ui.activities.ScalesActivity;

public class HomeAdapter extends ArrayAdapter<PortModel> {


    public ScaleAdapter mAdapter;

    /**
     * Starts with no ports; they are added later through the ArrayAdapter methods.
     */
    public HomeAdapter(Context context, int resource) {
        super(context, resource);
    }

    public HomeAdapter(Context context, int resource, ArrayList<PortModel> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PortModel port = getItem(position);

        // Ports without an id get no text or click handler.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.home_fragment_node, null);
        }

        if (port != null && port.getId() != null) {
            final TextView tvName = convertView.findViewById(R.id.portName);

            // For description D and code C the row reads "D (C)".
            tvName.setText(port.getDescription() + " (" + port.getCode() + ")");

            LinearLayout ll = convertView.findViewById(R.id.home_fragment_node);
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The tapped view's own context starts the activity; "portId" and "portCode"
                    // are the extra keys the scales screen receives.
                    Context context = v.getContext();
                    Intent intent = new Intent(context, ScalesActivity.class);
                    intent.putExtra("portId", port.getId());
                    intent.putExtra("portCode", port.getCode());
                    context.startActivity(intent);

                }
            });

        } else {
            // A recycled row keeps nothing of the port it showed before.
            ((TextView) convertView.findViewById(R.id.portName)).setText("");
            convertView.findViewById(R.id.home_fragment_node).setOnClickListener(null);
        }
        return convertView;
    }
}
