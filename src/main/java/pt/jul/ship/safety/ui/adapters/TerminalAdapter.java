/*
 * Feeds TerminalModel items to an ArrayAdapter-backed list, showing each terminal's name in a
 * terminal_fragment row. Rows are reused when Android passes a recycled view. The mAdapter field
 * is public and is never set or read here.
 */
package pt.jul.ship.safety.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import pt.jul.ship.safety.R;
import pt.jul.ship.safety.data.models.TerminalModel;

class TerminalAdapter extends ArrayAdapter<TerminalModel> {

    public ScaleAdapter mAdapter;

    public TerminalAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public TerminalAdapter(Context context, int resource, ArrayList<TerminalModel> items) {
        super(context, resource, items);
    }


    @Override
    public View getView(int position, View v, ViewGroup parent) {

        View view = v;
        TerminalModel p = getItem(position);


        // A row is inflated when no recycled view was passed.
        if (view == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            // The layout is inflated with no parent, so it is not attached to the list at this
            // point.
            view = vi.inflate(R.layout.terminal_fragment, null);
        }

        // For a null item, the view is returned unchanged, so a recycled row keeps whatever text
        // it had.
        if (p != null) {

            if (p.getTerminalName() != null) {

                TextView terminalName = view.findViewById(R.id.terminalName);
                terminalName.setText(p.getTerminalName());
            } else {
                ((TextView) view.findViewById(R.id.terminalName)).setText("");
            }
        }

        return view;
    }
}
