/*
 * Shows inspection reports in a RecyclerView, each row with the report name, date, group and a
 * marker for reports waiting to sync. Tapping a row from within the inspection screen opens the
 * sections screen for that report, and a local Realm lookup decides whether it opens in create
 * mode. The port, scale and ship-type values given at construction are shared by all rows, and the
 * port and scale values travel with each tap as intent extras.
 */
package pt.jul.ship.safety.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.realm.Realm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import pt.jul.ship.safety.R;
import pt.jul.ship.safety.data.models.vesselcall.InspectionReport;
import pt.jul.ship.safety.data.modelsRealm.InspectionReportModelDataEntityOffline;
import pt.jul.ship.safety.ui.activities.InspecaoActivity;
import pt.jul.ship.safety.ui.activities.SectionsActivity;

public class InspecaoAdapter extends RecyclerView.Adapter<InspecaoAdapter.ViewHolder> {

    private final List<InspectionReport> mValues;
    private final String mPortID;
    private final String mPortCode;
    private final String mScaleID;
    private final String mShipType;


    public InspecaoAdapter(String portID, String portCode, String scaleID, List<InspectionReport> items, String shipType) {
        this.mPortID = portID;
        this.mPortCode = portCode;
        this.mScaleID = scaleID;
        this.mValues = items;
        this.mShipType = shipType;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.inspection_fragment_node_new, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        holder.mItem = mValues.get(position);
        holder.mReportName.setText(holder.mItem.getName());
        // GONE rather than INVISIBLE frees the marker's space for reports already synced, and
        // setting it on every bind means a recycled row never keeps another report's marker.
        holder.mToSync.setVisibility(holder.mItem.isToSync() ? View.VISIBLE : View.GONE);


        String inputPattern = "yyyy-MM-dd";
        String outputPattern = "dd/MM/yyyy";
        // Parsing with the input pattern and formatting with the output pattern reorder the
        // fields, so a year-month-day value is shown day first with slashes; both formats use the
        // default locale.
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        try {
            holder.mReportDate.setText(outputFormat.format(inputFormat.parse(holder.mItem.getInspectionDate())));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Without a group the group view is emptied, so a recycled row shows no other report's
        // group.
        if (holder.mItem.getGroup() != null) {
            holder.mReportGroup.setText(holder.mItem.getGroup().getDescription());
        } else {
            holder.mReportGroup.setText("");
        }


        // The listener reads holder.mItem when tapped, not when bound, so it always acts on the
        // report last bound into this holder.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                Intent intent = new Intent(context, SectionsActivity.class);
                // Only a context that is an InspecaoActivity starts the sections screen; a tap
                // from any other context does nothing.
                if (context instanceof InspecaoActivity) {
                    intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("portID", mPortID);
                    intent.putExtra("portCode", mPortCode);
                    intent.putExtra("scaleID", mScaleID);
                    intent.putExtra("reportID", holder.mItem.getId());
                    // The Realm instance is closed at the end of this block, so every value taken
                    // from the offline record is put into the intent inside it.
                    try (Realm realm = Realm.getDefaultInstance()) {
                        InspectionReportModelDataEntityOffline offlineReport = realm.where(InspectionReportModelDataEntityOffline.class).equalTo("id", holder.mItem.getId()).findFirst();
                        // A stored offline copy of the report supplies its configuration id, and
                        // its to-create flag sets both offlineNewReport and createMode; with no
                        // stored copy the report opens with createMode false and no configuration
                        // id.
                        if (offlineReport != null) {
                            intent.putExtra("inspectionReportConfigurationID", offlineReport.convertToInspectionReportModelData().getInspectionReportConfiguration().getId());
                            intent.putExtra("offlineNewReport", offlineReport.isToCreate());
                            intent.putExtra("reportID", holder.mItem.getId());
                            intent.putExtra("createMode", offlineReport.isToCreate());
                        } else {
                            intent.putExtra("createMode", false);
                        }
                    }

                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Looks up the row's views once; mItem is the report last bound into the holder and is the one
     * a tap acts on.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView mReportName;
        final TextView mReportDate;
        final TextView mReportGroup;
        final TextView mToSync;

        InspectionReport mItem;
        final LinearLayout mReportInfo;


        public ViewHolder(View view) {
            super(view);
            mView = view;
            mReportName = view.findViewById(R.id.reportName);
            mReportDate = view.findViewById(R.id.reportDate);
            mReportGroup = view.findViewById(R.id.reportGroup);
            mToSync = view.findViewById(R.id.textViewToSync);
            mReportInfo = view.findViewById(R.id.reportInfo);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mReportName.getText() + "'";
        }
    }
}
