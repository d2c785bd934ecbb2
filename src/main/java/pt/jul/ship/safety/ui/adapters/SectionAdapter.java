/*
 * Lists the inspection areas of a report, each row with the area name and a progress bar for its
 * finished questions. Tapping a row first reads the date and coordinates from the owning
 * SectionFragment's view. It then loads the stored report model from Realm, by report ID when
 * editing or by configuration ID in create mode, sets those values on it and writes it back. Last,
 * if the row's context is a SectionsActivity, it opens InspecaoRegisterActivity for result with
 * request code 1000. This is skipped when the matching area in the stored model has no questions;
 * a toast is shown instead. The constructor's IDs and flags decide which record is loaded and
 * which area ID is sent.
 */
package pt.jul.ship.safety.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import io.realm.Realm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import pt.jul.ship.safety.R;
import pt.jul.ship.safety.data.models.common.Attachment;
import pt.jul.ship.safety.data.models.inspectionreportconfiguration.InspectionReportArea;
import pt.jul.ship.safety.data.models.inspectionreportconfiguration.InspectionReportAreaQuestion;
import pt.jul.ship.safety.data.models.inspectionreportconfiguration.InspectionReportModelData;
import pt.jul.ship.safety.data.modelsRealm.InspectionReportModelDataEntity;
import pt.jul.ship.safety.ui.activities.InspecaoRegisterActivity;
import pt.jul.ship.safety.ui.activities.SectionsActivity;
import pt.jul.ship.safety.ui.fragments.SectionFragment;

public class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.ViewHolder> {

    private final List<InspectionReportArea> mValues;
    private final String mScaleID;
    private final String mPortID;
    private final String mPortCode;
    public String mReportID;
    public boolean mCreateMode;
    public boolean mOfflineNewReport;
    public String mInspectionReportConfigurationID;
    /**
     * The fragment's view must exist and contain the reportDate, reportLatitude and
     * reportLongitude fields when a row is clicked, because the click handler reads them from it.
     */
    public SectionFragment mSectionFragment;

    public SectionAdapter(SectionFragment sectionFragment,
                          String portID, String portCode, String scaleID, String reportID,
                          String inspectionReportConfigurationID,
                          boolean createMode,
                          List<InspectionReportArea> items,
                          boolean offlineNewReport) {


        mSectionFragment = sectionFragment;
        mPortID = portID;
        mPortCode = portCode;
        mScaleID = scaleID;
        mReportID = reportID;
        mCreateMode = createMode;
        mInspectionReportConfigurationID = inspectionReportConfigurationID;
        mValues = items;
        mOfflineNewReport = offlineNewReport;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.scale_list_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);

        holder.sectorname.setText(holder.mItem.getInspectionArea().getName());

        // Both counters are doubles so the division below is not truncated.
        double total = holder.mItem.getInspectionReportAreaQuestions().size();
        double count = 0;

        // A question counts as done when answered and, if photos are mandatory, has at least one photo
        for (InspectionReportAreaQuestion item :
                holder.mItem.getInspectionReportAreaQuestions()) {

            // An unanswered question is never counted, whatever photos it has.
            if (item.getAnswer() != null) {

                Attachment photos[] = item.getPhotos();

                if (!item.getInspectionAreaQuestion().isPhotoMandatory()
                    || (photos != null && photos.length > 0)) {

                    count++;
                }
            }
        }

        // For example, with 4 questions and 3 counted, this gives 75.0 and the bar is set to 75.
        // With no questions it is 0/0, which is NaN, and the int cast turns that into 0.
        double completedPerc = count / total * 100;
        holder.progressBar.setProgress((int)completedPerc);

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                InspectionReportModelData model;

                // The Realm instance is closed at the end of this block, before the register
                // activity is launched.
                try(Realm realm = Realm.getDefaultInstance()) {
                    EditText dateEdit = mSectionFragment.getView().findViewById(R.id.reportDate);
                    EditText latitudeEdit = mSectionFragment.getView().findViewById(R.id.reportLatitude);
                    EditText longitudeEdit = mSectionFragment.getView().findViewById(R.id.reportLongitude);

                    String dateStr = dateEdit.getText().toString();
                    // The field is read as day/month/year and turned into the API form with the
                    // literal suffix Z. The result is midnight of that day, so its time part is
                    // always 00:00:00.
                    SimpleDateFormat inFormat = new SimpleDateFormat("dd/MM/yyyy");
                    String apiDateStr = "";
                    try {
                        Date date= inFormat.parse(dateStr);
                        SimpleDateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                        apiDateStr = outFormat.format(date);
                    } catch (ParseException parseException) {
                        parseException.printStackTrace();
                    }

                    if (!mCreateMode) {

                        // In edit mode the stored model is looked up by the report's own ID.
                        InspectionReportModelDataEntity entity = realm.where(InspectionReportModelDataEntity.class)
                                .equalTo("id", mReportID)
                                .findFirst();

                        model = new InspectionReportModelData(entity);

                        // If any of the three values is missing, all three are replaced together,
                        // so the equals calls below never run on a null from the model.
                        if (model.getInspectionDate() == null
                                || model.getLatitude() == null
                                || model.getLongitude() == null) {

                            model.setInspectionDate(apiDateStr);
                            model.setLatitude(latitudeEdit.getText().toString());
                            model.setLongitude(longitudeEdit.getText().toString());
                        }

                        // Together with the null check above, this means the model always ends up
                        // holding exactly the date and coordinates now shown in the fields.
                        if (!model.getInspectionDate().equals(apiDateStr)
                                ||!model.getLatitude().equals(latitudeEdit.getText().toString())
                                ||!model.getLongitude().equals(longitudeEdit.getText().toString())) {

                            model.setInspectionDate(apiDateStr);
                            model.setLatitude(latitudeEdit.getText().toString());
                            model.setLongitude(longitudeEdit.getText().toString());
                        }


                        // executeTransaction runs synchronously on this thread.
                        // copyToRealmOrUpdate replaces the stored record that has the same ID, or
                        // inserts one if none exists.
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {

                                InspectionReportModelDataEntity newEntity
                                        = new InspectionReportModelDataEntity(model.getId(), model);
                                realm.copyToRealmOrUpdate(newEntity);
                            }
                        });
                    }
                    else {

                        // In create mode the model is looked up by the inspection report
                        // configuration ID, not by a report ID.
                        InspectionReportModelDataEntity entity = realm.where(InspectionReportModelDataEntity.class)
                                .equalTo("id", mInspectionReportConfigurationID)
                                .findFirst();

                        model = new InspectionReportModelData(entity);

                        if (model.getInspectionDate() == null
                                || model.getLatitude() == null
                                || model.getLongitude() == null) {

                            model.setInspectionDate(apiDateStr);
                            model.setLatitude(latitudeEdit.getText().toString());
                            model.setLongitude(longitudeEdit.getText().toString());
                        }

                        if (!model.getInspectionDate().equals(apiDateStr)
                                ||!model.getLatitude().equals(latitudeEdit.getText().toString())
                                ||!model.getLongitude().equals(longitudeEdit.getText().toString())) {

                            model.setInspectionDate(apiDateStr);
                            model.setLatitude(latitudeEdit.getText().toString());
                            model.setLongitude(longitudeEdit.getText().toString());
                        }


                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {

                                InspectionReportModelDataEntity newEntity
                                        = new InspectionReportModelDataEntity(model.getId(), model);
                                realm.copyToRealmOrUpdate(newEntity);
                            }
                        });
                    }
                }

                // The save above has already run, whether or not an activity is launched below.
                Context context = view.getContext();
                Intent intent = new Intent(context, InspecaoRegisterActivity.class);
                // Outside a SectionsActivity the click only saves and opens nothing.
                if (context instanceof SectionsActivity) {

                    // In edit mode the row's own report-area ID is sent. In create mode, or for an
                    // offline new report, the ID of the underlying inspection area is sent
                    // instead.
                    String id = holder.mItem.getId();
                    if (mCreateMode) {

                        id = holder.mItem.getInspectionArea().getId();
                    }
                    else if (mOfflineNewReport) {

                        id = holder.mItem.getInspectionArea().getId();
                    }

                    InspectionReportArea ira = null;


                    // Areas are matched by inspection area ID, because the row item and the stored
                    // model are separate objects.
                    for (InspectionReportArea area:
                         model.getInspectionReportAreas()) {

                        if (area.getInspectionArea().getId().equals(holder.mItem.getInspectionArea().getId())) {
                            ira = area;
                            break;
                        }
                    }

                    // If no area matches, the empty-question check is skipped and the activity is
                    // still opened.
                    if (ira != null) {

                        if (ira.getInspectionReportAreaQuestions().size() == 0) {

                            Toast.makeText(mSectionFragment.getActivity(),
                                    R.string.sectionWithNoQuestions, Toast.LENGTH_SHORT).show();
                            // Returning here only skips the launch; the Realm write has already
                            // been made.
                            return;
                        }
                    }

                    intent.putExtra("portID", mPortID);
                    intent.putExtra("portCode", mPortCode);
                    intent.putExtra("scaleID", mScaleID);
                    intent.putExtra("reportID", mReportID);
                    intent.putExtra("sectorID", id);
                    intent.putExtra("createMode", mCreateMode);
                    intent.putExtra("inspectionReportConfigurationID", mInspectionReportConfigurationID);
                    intent.putExtra("offlineNewReport", mOfflineNewReport);


                    ((SectionsActivity) context).startActivityForResult(intent, 1000);
                }
            }
        });
    }

    @Override
    public int getItemCount() {

        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
         /**
          * The row shows the area name and a progress bar; sector is looked up but never changed
          * by this adapter.
          */
         final TextView sectorname;
        final LinearLayout sector;
        final ProgressBar progressBar;
        /**
         * This is set on each bind so the click handler reads the area the row shows now.
         */
        InspectionReportArea mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            sectorname = view.findViewById(R.id.sectorname);
            sector = view.findViewById(R.id.sector);
            progressBar = view.findViewById(R.id.progressBar2);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + sectorname.getText() + "'";
        }
    }

}
