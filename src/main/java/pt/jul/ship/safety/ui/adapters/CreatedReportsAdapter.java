/*
 * Backs a RecyclerView of vessel-call records, inflating one scale list row per record; binding
 * stores the record in its holder and does not fill in any of the row's views. The list is held by
 * reference, so the caller must call the notify methods after changing it.
 */
package pt.jul.ship.safety.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pt.jul.ship.safety.R;
import pt.jul.ship.safety.data.models.vesselcall.VesselCallModelData;

public class CreatedReportsAdapter extends RecyclerView.Adapter<CreatedReportsAdapter.ViewHolder> {

    private final List<VesselCallModelData> mValues;
    private final String mPortID;
    private final String mScaleID;
    private final String mShipType;


    public CreatedReportsAdapter(String portID, String scaleID, List<VesselCallModelData> items, String shipType) {
        this.mPortID = portID;
        this.mScaleID = scaleID;
        this.mValues = items;
        this.mShipType = shipType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        // Inflating with the parent but attachToRoot false gives the row layout params from the
        // RecyclerView while leaving the attaching to the RecyclerView itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.scale_list_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);


    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Looks up the zone container, sector name and progress bar once per row, so binding needs no
     * findViewById; mItem holds the record last bound.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final LinearLayout mZone;
        final TextView mSectorName;
        final ProgressBar progressBar;
        VesselCallModelData mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            mZone = view.findViewById(R.id.zone);
            mSectorName = view.findViewById(R.id.sectorname);
            progressBar = view.findViewById(R.id.progressBar2);


        }

        @Override
        public String toString() {
            // Appends the sector name text in quotes to the default holder description.
            return super.toString() + " '" + mSectorName.getText() + "'";
        }
    }
}
