/*
 * Binds a list of vessel summaries to rows that show the ship's name, call number, IMO text, risk
 * score and a ship-type icon. The score badge colour comes from the risk index code. Tapping a row
 * opens InspecaoActivity for that vessel call, but only when the adapter was built with a
 * ScalesActivity context. The port ID and code given to the constructor are passed on to that
 * activity unchanged.
 */
package pt.jul.ship.safety.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import pt.jul.ship.safety.Helpers.GenericHelpers;
import pt.jul.ship.safety.R;
import pt.jul.ship.safety.data.models.common.ExternalData;
import pt.jul.ship.safety.data.models.common.VesselSummaryInfo;
import pt.jul.ship.safety.ui.activities.InspecaoActivity;
import pt.jul.ship.safety.ui.activities.ScalesActivity;

public class ScaleAdapter extends RecyclerView.Adapter<ScaleAdapter.ViewHolder> {

    /**
     * The list is held by reference: getItemCount reads its size and onBindViewHolder indexes into
     * it, so the two must see the same contents.
     */
    private ArrayList<VesselSummaryInfo> mData;
    private Context mContext;
    /**
     * Neither port value is used for display; both are only copied into the launch intent.
     */
    private String PortID;
    private String PortCode;

    public ScaleAdapter(Context mContext, ArrayList<VesselSummaryInfo> data, String portID, String portCode) {
        this.mContext = mContext;
        mData = data;
        PortID = portID;
        PortCode = portCode;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.scale_fragment, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The item is stored on the holder so the click listener reads the vessel this row shows
        // now, not the one it showed when the listener was first attached.
        holder.mItem = mData.get(position);
        holder.name.setText(holder.mItem.getShipParticularsName());
        holder.vesselCallNumber.setText(holder.mItem.getVesselCallNumber());
        holder.field.setText(holder.mItem.getShipParticularsIMO());
        // The raw integer score is shown as decimal text, so a score of 7 appears as "7".
        holder.mPriority.setText((Integer.toString(holder.mItem.shipParticularsRiskIndexScore)));
        ExternalData shipParticularsRiskIndex = holder.mItem.getShipParticularsRiskIndex();
        // A null risk index falls through to green, the same colour as any code other than "SR"
        // (yellow) or "HR" (red).
        if (shipParticularsRiskIndex != null)
        {
            if (shipParticularsRiskIndex.getCode().equals("SR"))
                holder.mPriority.setBackgroundResource(R.drawable.rounded_corner_yellow);
            else if (shipParticularsRiskIndex.getCode().equals("HR"))
                holder.mPriority.setBackgroundResource(R.drawable.rounded_corner_red);
            else
                holder.mPriority.setBackgroundResource(R.drawable.rounded_corner_green);
        }
        else
            holder.mPriority.setBackgroundResource(R.drawable.rounded_corner_green);

        // The group code is turned into a drawable ID by the helper, so the icon depends only on
        // that code.
        holder.shipType.setImageResource(GenericHelpers.getShipImageIdFromCode(holder.mItem.getShipParticularsGroupCode()));

        // The status text is hidden on every bind, so it never shows in this list.
        holder.statusString.setVisibility(View.GONE);


        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                Intent intent = new Intent(context, InspecaoActivity.class);
                // A click from any other context builds the intent but never starts it, so nothing
                // happens.
                if (mContext instanceof ScalesActivity) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("portID", PortID);
                    intent.putExtra("portCode", PortCode);
                    // The target activity receives the vessel call ID as "scaleID", together with
                    // the port ID and code.
                    intent.putExtra("scaleID", holder.mItem.getVesselCallId());
                    context.startActivity(intent);
                }
            }
      });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView vesselCallNumber;
        public final TextView mPriority;
        public final ImageView shipType;
        public final TextView name;
        public final TextView field;
        public final TextView statusString;
        public final ImageView button;

        /**
         * This field is reassigned on each bind, because RecyclerView reuses a holder for
         * different positions.
         */
        public VesselSummaryInfo mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mPriority = view.findViewById(R.id.priority);
            shipType =  view.findViewById(R.id.shipType);
            name = view.findViewById(R.id.name);
            vesselCallNumber = view.findViewById(R.id.vesselCallNumber);
            field = view.findViewById(R.id.field);
            statusString = view.findViewById(R.id.statusString);
            button = view.findViewById(R.id.button);
        }

        @Override
        public String toString() {
            // The row's current name is appended so a logged holder can be matched to the vessel
            // it shows.
            return super.toString() + " '" + name.getText() + "'";
        }
    }
}
