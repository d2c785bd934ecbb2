/*
 * Runs the inspector through the questions of one inspection area, one card at a time, recording
 * an answer type, a free-text note and photos for each question. onCreateView builds radio buttons
 * from the answer types stored for the port and loads the area's questions from Realm into ITEMS.
 * The Before, After and Conclude buttons each call storeData for the current index before they
 * change numberQuestion and redraw through updateCardData, or before they finish the host
 * activity. Every save writes the question both into the stored area entity and into the stored
 * report model: the report found by reportID, or in create mode the model found by
 * mInspectionReportConfigurationID. Camera photos are scaled and encoded on AsyncTasks, then
 * uploaded with Retrofit or kept in Realm for a later sync. sendingPhotos counts photos still in
 * flight, and the navigation buttons refuse to move while it is above zero.
 */
package pt.jul.ship.safety.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.hypertrack.hyperlog.HyperLog;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import pt.jul.ship.safety.Helpers.DownloadFileFromURL;
import pt.jul.ship.safety.Helpers.GenericHelpers;
import pt.jul.ship.safety.Helpers.LogHelper;
import pt.jul.ship.safety.R;
import pt.jul.ship.safety.data.models.common.Attachment;
import pt.jul.ship.safety.data.models.common.AttachmentResponse;
import pt.jul.ship.safety.data.models.common.ExternalData;
import pt.jul.ship.safety.data.models.common.VesselSummaryInfo;
import pt.jul.ship.safety.data.models.inspectionreport.InspectionReportPhotosModel;
import pt.jul.ship.safety.data.models.inspectionreportconfiguration.Answer;
import pt.jul.ship.safety.data.models.inspectionreportconfiguration.InspectionAreaQuestion;
import pt.jul.ship.safety.data.models.inspectionreportconfiguration.InspectionReportArea;
import pt.jul.ship.safety.data.models.inspectionreportconfiguration.InspectionReportAreaQuestion;
import pt.jul.ship.safety.data.models.inspectionreportconfiguration.InspectionReportModelData;
import pt.jul.ship.safety.data.modelsRealm.AnswerTypeEntity;
import pt.jul.ship.safety.data.modelsRealm.AttachmentEntity;
import pt.jul.ship.safety.data.modelsRealm.AttachmentEntityOffline;
import pt.jul.ship.safety.data.modelsRealm.InspectionReportAreaEntity;
import pt.jul.ship.safety.data.modelsRealm.InspectionReportModelDataEntity;
import pt.jul.ship.safety.data.modelsRealm.InspectionReportModelDataEntityOffline;
import pt.jul.ship.safety.data.modelsRealm.VesselSummaryInfoEntity;
import pt.jul.ship.safety.realm.Question;
import pt.jul.ship.safety.repository.VesselCallInspectionsRepository;
import pt.jul.ship.safety.ui.adapters.CarrousselAdapter;
import pt.jul.ship.safety.ui.adapters.CarrousselMultimediaAdapter;
import pt.jul.ship.safety.ui.viewModels.InspecaoRegisterViewModel;

import retrofit2.Call;
import retrofit2.Response;

public class InspecaoRegisterFragment extends Fragment  {
    /**
     * Questions of the area, in stored order, filled by getStoredQuestions. storeData,
     * updateCardData and validateMandatoryPhoto all read ITEMS.get(numberQuestion), so
     * numberQuestion must stay between 0 and size minus 1.
     */
    public ArrayList<InspectionReportAreaQuestion> ITEMS = new ArrayList<>();
    /**
     * Bound on the longer side of an uploaded photo, used by scaleBitmap together with maxHeight.
     * A 2160x1620 photo becomes 1080x810.
     */
    private static final int maxWidth = 1080;
    private static final int maxHeight = 1080;
    /**
     * Static, like the other fields that newInstance sets, so every instance shares one value and
     * a later newInstance call overwrites it for a fragment that is still alive. When true, saves
     * go to the configuration model and areas are matched by their inspection area id. Stored
     * answers are also not restored into the card.
     */
    private static boolean createMode;
    /**
     * When true, photos are neither downloaded nor uploaded even with a network: they are read
     * from Realm and saved through postPhotoToRealm.
     */
    private static boolean offlineNewReport;
    /**
     * Id under which the report model is looked up in create mode. reportID takes its place
     * otherwise.
     */
    public static String mInspectionReportConfigurationID;
    private OnListFragmentInteractionListener mListener;
    private InspecaoRegisterViewModel mViewModel;
    public DownloadFileFromURL downloadFileFromURL;
    private Button btnTakePhoto;
    private Button btnAddPhoto;
    private ProgressBar downloading_photos;
    private TextView uploadingPhotos;
    private TextView photoMandatory;
    private TextView uploadedPhotos;
    private TextView textNumberOfPhotos;
    private TextView textNumberOfPhotosOfQuestion;
    private ImageView photoTaken;
    private Button btnRemoverPhoto;
    private ViewPager multimediaViewPager;
    private ViewPager viewPager;
    /**
     * Set true by hideLoading and hideLoadingInAnswer. From then on showLoading and
     * showLoadingInAnswer do nothing, so once the first load has finished the overlays are not
     * shown again.
     */
    private boolean loadDone;
    private LinearLayout mAfterButton;
    private LinearLayout mBeforeButton;
    private LinearLayout mConcludeButton;
    public RelativeLayout mButtons;
    public View mainContainer;
    public View save_data_loading;
    public View mProgressView;
    public View secondContainer;
    public View mLoadingScreen;
    /**
     * Zero-based index of the question on the card. Screen texts show it plus one.
     */
    private int numberQuestion;
    private View view;
    /**
     * Bitmap and attachment pairs of the question on screen. updateCardData replaces the list for
     * every card, and the photo download callbacks compare their captured reference with it to
     * tell whether the card has changed. A pair starts with a temporary UUID attachment and is
     * swapped for the server's attachment once the upload succeeds.
     */
    public ArrayList<Pair<Bitmap, Attachment>> albumPhotosForQuestion;
    /**
     * File URI of the camera output made by createImageFile. onActivityResult reads and then
     * clears it. A value still set when the view is created means a capture is waiting to be
     * processed.
     */
    private Uri currentPhotoPath;
    private String currentPhotoPathString;
    public static String portID;
    public static String portCode;
    public static String scaleID;
    public static String sectorID;
    public static String reportID;
    /**
     * Photos captured but not yet finished. onActivityResult raises it, and the upload callbacks
     * or postPhotoToRealm lower it. sentPhotos counts successful uploads for the status text, and
     * updateCardData resets both to zero for each card.
     */
    private int sendingPhotos;
    private int sentPhotos;

    public int getNumberQuestion() {
        return this.numberQuestion;
    }

    /**
     * No range check is made, and the next storeData or updateCardData indexes ITEMS with this
     * value.
     */
    public void setNumberQuestion(int numberQuestion) {
        this.numberQuestion = numberQuestion;
    }

    /**
     * Answer type id to the radio button made for it in onCreateView. Saved answers are checked
     * again through this map, and an id with no entry is an answer type not offered for this port.
     */
    private Hashtable<String, RadioButton> radioButtons = new Hashtable<>();
    public String getCurrentPhotoPathString() {
        return this.currentPhotoPathString;
    }

    /**
     * Also parses the string into currentPhotoPath, so a restored path lets onCreateView process
     * the pending capture. A null argument leaves currentPhotoPath as it was.
     */
    public void setCurrentPhotoPathString(String currentPhotoPath) {
        this.currentPhotoPathString = currentPhotoPath;
        if (this.currentPhotoPathString != null) {
            this.currentPhotoPath = Uri.parse(this.currentPhotoPathString);
        }
    }

    /**
     * True from the moment a photo is captured until its upload callback or offline save lowers
     * the count back to zero.
     */
    public boolean isSendingPhotosOnline() {
        return this.sendingPhotos > 0;

    }
    /**
     * Shows an alert with the attention title and the sending-photos message. No buttons are set
     * on it, so nothing else happens when it is dismissed.
     */
    public void showSendingPhotoOnlineAlert() {
        AlertDialog.Builder notificationDialogSendPhotosOnline = new AlertDialog.Builder(this.getActivity());
        notificationDialogSendPhotosOnline.setTitle(getString(R.string.attention));
        notificationDialogSendPhotosOnline.setMessage(R.string.sendingPhotosAlert);
        AlertDialog dialogSendPhotosOnline = notificationDialogSendPhotosOnline.create();
        dialogSendPhotosOnline.show();
        return;
    }
    /**
     * Passes every argument through static fields, not a Bundle, so all of them must be set before
     * the fragment's view is created. They are read on each save and redraw for the life of the
     * fragment.
     */
    public static InspecaoRegisterFragment newInstance(String portID_param, String portCode_param, String scaleID_param, String reportID_param, String sectorID_param, boolean createMode_param, boolean offlineNewReport_param, String inspectionReportConfigurationID_param) {
        portID = portID_param;
        portCode = portCode_param;
        scaleID = scaleID_param;
        reportID = reportID_param;
        sectorID = sectorID_param;
        createMode = createMode_param;
        offlineNewReport = offlineNewReport_param;
        mInspectionReportConfigurationID = inspectionReportConfigurationID_param;
        return new InspecaoRegisterFragment();
    }

    /**
     * Bitmaps shown in the photo carousel, in the same order as albumPhotosForQuestion receives
     * them. The remove button uses the pager's current item as an index into this list.
     */
    public ArrayList<Bitmap> imagesToDisplay = new ArrayList<>();

    /**
     * Rebuilt for each card by updateCardData. It is kept current through setmImages every time a
     * bitmap is added or removed.
     */
    private CarrousselAdapter adapter = null;
    private CarrousselMultimediaAdapter multimediaAdapter = null;

    /**
     * Used by PostPhotoTask for uploads. The photo download in updateCardData creates its own
     * repository.
     */
    VesselCallInspectionsRepository vesselCallInspectionsRepository = new VesselCallInspectionsRepository();

    /**
     * Area read by getStoredQuestions. It stays null when no stored area has the id sectorID.
     */
    InspectionReportArea zoneModel = null;

    public InspecaoRegisterFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.inspecao_register_fragment_list, container, false);
        this.view = view;
        // The progress view and the main container belong to the host activity's layout, not to
        // this fragment's view, so that activity must contain them.
        mProgressView = Objects.requireNonNull(getActivity()).findViewById(R.id.loading);
        mainContainer = getActivity().findViewById(R.id.main_container);
        mBeforeButton = view.findViewById(R.id.button_wrapper_before);
        mAfterButton = view.findViewById(R.id.button_wrapper_after);
        mConcludeButton = view.findViewById(R.id.button_wrapper_conclude);
        mButtons = view.findViewById(R.id.buttons);
        secondContainer = view.findViewById(R.id.answer_container);
        mLoadingScreen = view.findViewById(R.id.loading_answer);
        mLoadingScreen.setVisibility(View.GONE);
        RadioGroup radioGroup = view.findViewById(R.id.answerGroup);
        // Selections are not saved here. storeData reads the checked button when the card is left.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int buttonId) {
            }
        });

        try(Realm realm = Realm.getDefaultInstance()) {
            // answer types are filtered by port
            RealmResults<AnswerTypeEntity> result_from_db = realm.where(AnswerTypeEntity.class).equalTo("locode", portCode).findAll();

            // Each button is tagged with its answer type id, and storeData reads that tag back to
            // fetch the AnswerTypeEntity.
            for (AnswerTypeEntity answerEntity : result_from_db) {
                RadioButton rb = new RadioButton(getActivity());
                rb.setText(answerEntity.getDescription());
                rb.setTag(answerEntity.getId());
                radioGroup.addView(rb);
                radioButtons.put(answerEntity.getId(), rb);
            }
        }

        // Header data for the card, found by scaleID. It stays null when no summary is cached for
        // that vessel call.
        VesselSummaryInfo scaleModel = null;
        try(Realm realm = Realm.getDefaultInstance()) {
            VesselSummaryInfoEntity vesselSummaryInfoEntity = realm.where(VesselSummaryInfoEntity.class).equalTo("vesselCallId", scaleID).findFirst();
            if (vesselSummaryInfoEntity != null)
                scaleModel = new VesselSummaryInfo(vesselSummaryInfoEntity);
        }

        // Must run after the radio buttons exist and after this.view is set, because it checks
        // buttons and writes the note inside the fragment view.
        getStoredQuestions();

        // The activity overlay is shown while the card is built. loadDone is reset so that
        // hideLoading below is what ends it.
        showLoading();
		loadDone = false;
        // Captured once here, after getStoredQuestions has set zoneModel, so every button redraw
        // uses the same area and vessel summary.
        final InspectionReportArea finalZoneModel = zoneModel;
        final VesselSummaryInfo finalScaleModel = scaleModel;
        // The current card is saved before numberQuestion moves, because storeData writes
        // ITEMS.get(numberQuestion). Moving first would store this card's answer on the
        // neighbouring question.
        mBeforeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocking navigation during uploads keeps numberQuestion fixed for the upload
                // callbacks, which write to the current question.
                if (isSendingPhotosOnline()) {
                    showSendingPhotoOnlineAlert();
                }
                else {
                    photoMandatory.setVisibility(View.GONE);
                    // On the first card Before leaves the screen instead of going to index -1. For
                    // example, with numberQuestion 0 the card is saved and the activity finishes
                    // with RESULT_OK.
                    if (numberQuestion == 0) {
                        storeData(ITEMS);
                        // The caller receives createMode and reportID as extras so it knows which
                        // report was edited.
                        Intent result = new Intent();
                        result.putExtra("createMode", createMode);
                        result.putExtra("reportID", reportID);
                        Objects.requireNonNull(getActivity()).setResult(Activity.RESULT_OK, result);
                        Objects.requireNonNull(getActivity()).finish();
                    } else {
                        showLoadingInAnswer();
                        storeData(ITEMS);
                        // The card is cleared before the redraw because updateCardData only checks
                        // a button when the question has a saved answer.
                        clearCardData();
                        numberQuestion--;
                        updateCardData(finalScaleModel, finalZoneModel, ITEMS);
                        hideLoadingInAnswer();
                    }
                }
            }
        });

        // There is no upper bound check here. updateCardData hides this button on the last card
        // and shows Conclude instead, which keeps numberQuestion + 1 within ITEMS.
        mAfterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSendingPhotosOnline()) {
                    showSendingPhotoOnlineAlert();
                }
                else {
                    photoMandatory.setVisibility(View.GONE);
                    showLoadingInAnswer();
                    storeData(ITEMS);
                    clearCardData();
                    numberQuestion++;
                    updateCardData(finalScaleModel, finalZoneModel, ITEMS);
                    hideLoadingInAnswer();
                }
            }
        });

        // Saves the last card and finishes with the same result extras as Before on the first
        // card.
        mConcludeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSendingPhotosOnline()) {
                    showSendingPhotoOnlineAlert();
                }
                else {
                    photoMandatory.setVisibility(View.GONE);
                    showLoading();
                    storeData(ITEMS);
                    hideLoading(false);
                    Intent result = new Intent();
                    result.putExtra("createMode", createMode);
                    result.putExtra("reportID", reportID);
                    Objects.requireNonNull(getActivity()).setResult(Activity.RESULT_OK, result);
                    Objects.requireNonNull(getActivity()).finish();
                }
            }
        });

        // The navigation buttons are shown only when the area has at least one question.
        if (ITEMS != null && !ITEMS.isEmpty()) {
            hideLoading(true);
        } else {
            hideLoading(false);
        }

        // getStoredQuestions leaves the last answered question's answer checked: the card starts
        // clear, as on every move, so an unanswered question shows no answer.
        clearCardData();
        updateCardData(scaleModel, zoneModel, ITEMS);

        // A capture that was pending when the view was recreated is processed now.
        // onActivityResult ignores its codes and intent and reads currentPhotoPath, so the dummy
        // arguments are enough.
        if (currentPhotoPath != null) {
            onActivityResult(0, 0, null);
        }
        return view;
    }

    /**
     * Appends the questions of the area with id sectorID to ITEMS and keeps the area in zoneModel.
     * A second call would append the same questions again.
     */
    public void getStoredQuestions() {
        try(Realm realm = Realm.getDefaultInstance()) {
            InspectionReportAreaEntity inspectionReportAreaEntity_from_db = realm.where(InspectionReportAreaEntity.class).equalTo("id", sectorID).findFirst();
            if (inspectionReportAreaEntity_from_db != null) {
                zoneModel = new InspectionReportArea(inspectionReportAreaEntity_from_db);
                ArrayList<InspectionReportAreaQuestion> allQuestionInZone  = zoneModel.getInspectionReportAreaQuestions();
                if(!createMode) {
                    for (InspectionReportAreaQuestion question : allQuestionInZone) {
                        // Each pass overwrites the note and checks another button in the same
                        // group, so after the loop the card holds the last question's values.
                        EditText note = view.findViewById(R.id.note);
                        note.setText(question.observations);
                        // An answer type not offered for this port has no button to check.
                        if(question.getAnswer()!=null && radioButtons.containsKey(question.getAnswer().id))
                            radioButtons.get(question.getAnswer().id).setChecked(true);
                    }
                }
            // When no area matches sectorID, ITEMS keeps whatever it already held.
            ITEMS.addAll(allQuestionInZone);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view model is scoped to this fragment and survives configuration changes.
        mViewModel = ViewModelProviders.of(this).get(InspecaoRegisterViewModel.class);
    }
    /**
     * Saves the card into three places within one Realm transaction: the ITEMS entry, the question
     * list of the stored area entity, and the matching area of the stored report model. The index
     * used throughout is numberQuestion, which must be valid for items; an empty list makes get
     * throw IndexOutOfBoundsException.
     */
    public void storeData(ArrayList<InspectionReportAreaQuestion> items) {
        final InspectionReportAreaQuestion question = items.get(numberQuestion);

        if (question != null)
            try(Realm realm = Realm.getDefaultInstance()) {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        RadioGroup radioGroup = view.findViewById(R.id.answerGroup);

                        // -1 means no button is checked. In that case the question keeps any
                        // answer it already had, so clearing the selection does not remove a saved
                        // answer.
                        if(radioGroup.getCheckedRadioButtonId()!= -1) {
                            // The checked child's tag is the answer type id set in onCreateView.
                            String answerID = radioGroup.getChildAt(radioGroup.indexOfChild(radioGroup.findViewById(radioGroup.getCheckedRadioButtonId()))).getTag().toString();

                            // The answer is rebuilt from the stored AnswerTypeEntity, so the saved
                            // answer carries that entity's data, not the button text.
                            AnswerTypeEntity answerType_from_db = realm.where(AnswerTypeEntity.class).equalTo("id", answerID).findFirst();
                            Answer answer = new Answer(answerType_from_db);
                            question.setAnswer(answer);
                        }

                        EditText note = view.findViewById(R.id.note);
                        // The note is always written, and empty text saves an empty string.
                        question.setObservations(String.valueOf(note.getText()));

                        // update inspectionAreaQuestions
                        InspectionReportAreaEntity inspectionReportAreaEntity_from_db = realm.where(InspectionReportAreaEntity.class).equalTo("id", sectorID).findFirst();
                        // The area keeps its questions as one JSON string, so the whole list is
                        // rewritten through Gson even when only one question changed.
                        if(inspectionReportAreaEntity_from_db != null)
                        {
                            InspectionReportArea inspectionReportArea = new InspectionReportArea(inspectionReportAreaEntity_from_db);

                            inspectionReportArea.getInspectionReportAreaQuestions().get(numberQuestion).setObservations(String.valueOf(note.getText()));
                            inspectionReportArea.getInspectionReportAreaQuestions().get(numberQuestion).setAnswer(question.getAnswer());

                            inspectionReportAreaEntity_from_db.setInspectionReportAreaQuestions(new Gson().toJson(inspectionReportArea.getInspectionReportAreaQuestions()));
                            realm.copyToRealmOrUpdate(inspectionReportAreaEntity_from_db);
                        }


                        // An existing report matches its areas by area id. In create mode the
                        // configuration model is searched, and its areas are matched by their
                        // inspection area id. In both cases the question at position
                        // numberQuestion is assumed to be the same question as in ITEMS.
                        if(!createMode) {
                            InspectionReportModelDataEntity inspectionReportModelDataEntity_from_db = realm.where(InspectionReportModelDataEntity.class).equalTo("id", reportID).findFirst();
                            if (inspectionReportModelDataEntity_from_db != null) {
                                InspectionReportModelData inspectionReportModelData = new InspectionReportModelData(inspectionReportModelDataEntity_from_db);
                                for (InspectionReportArea inspectionReportArea : inspectionReportModelData.getInspectionReportAreas()) {
                                    if (inspectionReportArea.getId().equals(sectorID)){
                                        inspectionReportArea.getInspectionReportAreaQuestions().get(numberQuestion).setObservations(String.valueOf(note.getText()));
                                        inspectionReportArea.getInspectionReportAreaQuestions().get(numberQuestion).setAnswer(question.getAnswer());

                                        // The ITEMS entry takes its photo list from the stored
                                        // model, so attachments written there by uploads or
                                        // offline saves reach the card when it is shown again.
                                        question.setPhotos(inspectionReportArea.getInspectionReportAreaQuestions().get(numberQuestion).getPhotos());
                                    }
                                }
                                // The model is wrapped in a new entity with the same id, and
                                // copyToRealmOrUpdate replaces the stored row.
                                InspectionReportModelDataEntity model= new InspectionReportModelDataEntity(inspectionReportModelDataEntity_from_db.getId(), inspectionReportModelData);
                                realm.copyToRealmOrUpdate(model);
                            }
                        }
                        else {
                            InspectionReportModelDataEntity inspectionReportModelDataEntity_from_db = realm.where(InspectionReportModelDataEntity.class).equalTo("id", mInspectionReportConfigurationID).findFirst();
                            if (inspectionReportModelDataEntity_from_db != null) {
                                InspectionReportModelData inspectionReportModelData = new InspectionReportModelData(inspectionReportModelDataEntity_from_db);
                                for (InspectionReportArea inspectionReportArea : inspectionReportModelData.getInspectionReportAreas()) {
                                    if (inspectionReportArea.getInspectionArea().getId().equals(sectorID)){
                                        inspectionReportArea.getInspectionReportAreaQuestions().get(numberQuestion).setObservations(String.valueOf(note.getText()));
                                        inspectionReportArea.getInspectionReportAreaQuestions().get(numberQuestion).setAnswer(question.getAnswer());

                                        question.setPhotos(inspectionReportArea.getInspectionReportAreaQuestions().get(numberQuestion).getPhotos());
                                    }

                                }
                                InspectionReportModelDataEntity model= new InspectionReportModelDataEntity(inspectionReportModelDataEntity_from_db.getId(), inspectionReportModelData);
                                realm.copyToRealmOrUpdate(model);
                            }
                        }
                    }
                });
            }
    }

    /**
     * Resets only the answer and the note. The photo widgets are reset by updateCardData.
     */
    public void clearCardData() {
        RadioGroup rg = view.findViewById(R.id.answerGroup);
        rg.clearCheck();

        EditText e = view.findViewById(R.id.note);
        e.getText().clear();
    }


    /**
     * Only prints the index to standard output.
     */
    public void changeQuestion(int currentItem) {
        System.out.println("index: " + currentItem);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener reference once the fragment leaves its activity.
        mListener = null;
    }

    /**
     * Redraws the whole card for numberQuestion. It fills the vessel header, the question counter
     * and progress, and the question text with its information or attachments. It then resets the
     * photo controls and their listeners, checks the saved answer again, loads the saved photos
     * and restores the note. vesselSummaryInfo and inspectionReportArea are dereferenced without
     * checks, so both must be non-null.
     */
    public void updateCardData(VesselSummaryInfo vesselSummaryInfo, InspectionReportArea inspectionReportArea, ArrayList<InspectionReportAreaQuestion> inspectionReportAreaQuestions){

        // TOP DATA
        TextView priority = Objects.requireNonNull(getActivity()).findViewById(R.id.priority);
        ImageView shipType = getActivity().findViewById(R.id.shipType);
        TextView name = getActivity().findViewById(R.id.name);
        TextView vesselCallNumberOut = getActivity().findViewById(R.id.vesselCallNumberRegister);
        TextView field = getActivity().findViewById(R.id.field);

        TextView zoneName = getActivity().findViewById(R.id.zone_name);
        TextView questionNumber = getActivity().findViewById(R.id.question_number);
        ProgressBar progressBar = getActivity().findViewById(R.id.progressBar);//here we set the current	progress

        // The risk index score is shown as an integer in the priority badge.
        priority.setText(Integer.toString(vesselSummaryInfo.shipParticularsRiskIndexScore));
        name.setText(vesselSummaryInfo.getShipParticularsName());
        vesselCallNumberOut.setText(vesselSummaryInfo.getVesselCallNumber());
        field.setText(vesselSummaryInfo.getShipParticularsIMO());

        ExternalData shipParticularsRiskIndex = vesselSummaryInfo.getShipParticularsRiskIndex();
        // Badge colour by risk code: "SR" gives yellow, "HR" gives red, and any other code or a
        // missing risk index gives green.
        if (shipParticularsRiskIndex != null) {
            if (shipParticularsRiskIndex.getCode().equals("SR")) {
                priority.setBackgroundResource(R.drawable.rounded_corner_yellow);
            } else if (shipParticularsRiskIndex.getCode().equals("HR")) {
                priority.setBackgroundResource(R.drawable.rounded_corner_red);
            } else {
                priority.setBackgroundResource(R.drawable.rounded_corner_green);
            }
        } else {
            priority.setBackgroundResource(R.drawable.rounded_corner_green);
        }

        shipType.setImageResource(GenericHelpers.getShipImageIdFromCode(vesselSummaryInfo.getShipParticularsGroupCode()));

        zoneName.setText(inspectionReportArea.getInspectionArea().getName());

        InspectionAreaQuestion question = null;

        // question stays null for an empty list. The question and photo sections below are then
        // skipped, and only the header and counter are drawn.
        if (!inspectionReportAreaQuestions.isEmpty())
            question = inspectionReportAreaQuestions.get(numberQuestion).getInspectionAreaQuestion();

        // For example, with 5 questions and numberQuestion 2 the label reads "3 / 5" and the bar
        // is set to 60.
        int maxQuestions = !inspectionReportAreaQuestions.isEmpty() ? inspectionReportAreaQuestions.size():inspectionReportArea.getInspectionReportAreaQuestions().size();
        questionNumber.setText((numberQuestion + 1) + " / " +maxQuestions);

        // calculate progress bar progress
        double progress = 0;
        // The maxQuestions check keeps progress at 0 when the area has no questions, instead of
        // dividing by zero.
        if((numberQuestion + 1) != 0 && maxQuestions != 0){
            progress = ((double)(numberQuestion+1)/maxQuestions) * 100;
        }
        progressBar.setProgress((int) progress);


        // On the last card Conclude replaces After, which is what stops After from moving past the
        // final index.
        if ((numberQuestion + 1) == maxQuestions) {
            mAfterButton.setVisibility(View.GONE);
            mConcludeButton.setVisibility(View.VISIBLE);
        } else {
            mAfterButton.setVisibility(View.VISIBLE);
            mConcludeButton.setVisibility(View.GONE);
        }

        // MIDDLE QUESTION TO ANSWER
        if (question != null) {
            TextView textQuestion = view.findViewById(R.id.question);
            RelativeLayout layout_multimedia = view.findViewById(R.id.question_detail_multimedia);
            TextView informationText = view.findViewById(R.id.informationText);

            // A fresh multimedia pager adapter is made for each card and stays hidden unless the
            // question has attachments.
            multimediaViewPager = view.findViewById(R.id.questionVideoImages);
            multimediaViewPager.setVisibility(View.GONE);
            multimediaAdapter = new CarrousselMultimediaAdapter(getContext());
            multimediaViewPager.setAdapter(multimediaAdapter);

            textNumberOfPhotosOfQuestion = view.findViewById(R.id.textNumberOfPhotosOfQuestion);
            textNumberOfPhotosOfQuestion.setVisibility(View.GONE);

            if(question.getQuestion()!=null)
                textQuestion.setText(Integer.toString(numberQuestion + 1) + ". " + question.getQuestion());

            // Information text takes precedence. A question with both text and attachments shows
            // only the text, and its attachments are not loaded.
            if (question.getInformation() != null) {
                informationText.setText(question.getInformation());

                informationText.setVisibility(View.VISIBLE);
                layout_multimedia.setVisibility(View.VISIBLE);
            }
            else if(question.getAdditionalInformationAttachments() != null && question.getAdditionalInformationAttachments().length > 0) {
                multimediaViewPager.setVisibility(View.VISIBLE);

                textNumberOfPhotosOfQuestion.setVisibility(View.VISIBLE);
                textNumberOfPhotosOfQuestion.setText(getString(R.string.textNumberOfPhotosOfQuestionText) + " " + question.getAdditionalInformationAttachments().length);

                // Image attachments are decoded from a fixed folder under the public Downloads
                // directory, in files named id_filename. Other content types go to the adapter by
                // that file name.
                for (Attachment auxData : question.getAdditionalInformationAttachments()){
                    if(auxData.getContentType().contains("image"))
                    {
                        String auxPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/julpilotageVideos/" + auxData.getId() + "_" + auxData.getFilename();
                        File image = new File(auxPath);

                        Bitmap myBitmap =null;

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        try (FileInputStream imageStream = new FileInputStream(image)) {
                            myBitmap = BitmapFactory.decodeStream(imageStream, null, options);
                            View viewPhoto = getLayoutInflater().inflate(R.layout.question_multimedia_layout, null);
                            multimediaAdapter.addView((viewPhoto), myBitmap, 0);
                            multimediaAdapter.notifyDataSetChanged();

                        } catch (IOException e) {
                            Toast.makeText(getActivity(), R.string.no_image_display, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();

                            HyperLog.deleteLogs();
                            HyperLog.exception("InspectionRegisterFragment", "Error opening photo associated with the question", e);
                            LogHelper.pushLogsToRequestBin();
                        }
                    } else {
                        View viewPhoto = getLayoutInflater().inflate(R.layout.question_multimedia_layout, null);
                        multimediaAdapter.addView((viewPhoto), auxData.getId() + "_" + auxData.getFilename(), 0);
                        multimediaAdapter.notifyDataSetChanged();
                    }
                }
            }
            else {
                informationText.setVisibility(View.GONE);
                layout_multimedia.setVisibility(View.GONE);
                multimediaViewPager.setVisibility(View.GONE);
                textNumberOfPhotosOfQuestion.setVisibility(View.GONE);
            }
		}

        // Each card starts with only the take-photo button visible. The photo loading further down
        // decides whether the carousel replaces it.
        btnTakePhoto = view.findViewById(R.id.btnTakePhoto);
        btnTakePhoto.setVisibility(View.VISIBLE);

        downloading_photos = view.findViewById(R.id.downloading_photos);
        downloading_photos.setVisibility(View.GONE);

        // The upload counters are per card. Navigation is refused while sendingPhotos is above
        // zero, so no upload is normally still running when they are reset.
        sendingPhotos = 0;
        sentPhotos = 0;
        uploadingPhotos = view.findViewById(R.id.uploadingPhotos);
        uploadingPhotos.setVisibility(View.GONE);

        // The mandatory-photo warning keeps its visibility here until the photo loading below sets
        // it.
        photoMandatory = view.findViewById(R.id.photoMandatory);

        uploadedPhotos = view.findViewById(R.id.uploadedPhotos);
        uploadedPhotos.setVisibility(View.GONE);

        textNumberOfPhotos = view.findViewById(R.id.textNumberOfPhotos);
        textNumberOfPhotos.setVisibility(View.GONE);

        photoTaken = view.findViewById(R.id.photoImage);
        photoTaken.setVisibility(View.GONE);

        viewPager = view.findViewById(R.id.carrouselImages);
        viewPager.setVisibility(View.GONE);

        // This adapter receives the previous card's list, because imagesToDisplay is replaced
        // further down. Every later add or remove hands it the current list through setmImages.
        adapter = new CarrousselAdapter(getActivity(), getContext(), imagesToDisplay);
        viewPager.setAdapter(adapter);

        btnRemoverPhoto = view.findViewById(R.id.btnRemoverPhoto);
        btnRemoverPhoto.setVisibility(View.GONE);

        btnAddPhoto = view.findViewById(R.id.btnAddPhoto);
        btnAddPhoto.setVisibility(View.GONE);

        // Removes the photo shown in the carousel. Its pair is found by bitmap, and its attachment
        // id is then deleted from the stored area question and from the report model. Finally the
        // display list and the count text are updated.
        btnRemoverPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = viewPager.getCurrentItem();

                // Guards an index past the end. For example, with an empty list the pager reports
                // 0 and 0 + 1 > 0, so nothing is removed.
                if(imagesToDisplay.size()<index + 1) {
                    return;
                }
                Bitmap bitmapToRemove = imagesToDisplay.get(index);
                String attachmentIdToRemove = null;

                ByteArrayOutputStream bitmapToRemoveStream = new ByteArrayOutputStream();
                if (bitmapToRemove != null) {
                    bitmapToRemove.compress(Bitmap.CompressFormat.JPEG, 100, bitmapToRemoveStream);
                    for (Pair<Bitmap, Attachment> pair : albumPhotosForQuestion) {
                        if (pair.first.equals(bitmapToRemove)) {
                            attachmentIdToRemove = pair.second.getId();
                            albumPhotosForQuestion.remove(pair);
                            break;
                        }
                    }


                    // When no pair matches the bitmap, nothing is written to Realm and only the
                    // displayed image is removed.
                    if (attachmentIdToRemove!=null) {
                        final String finalAttachmentIdToRemove = attachmentIdToRemove;
                        try (Realm realm = Realm.getDefaultInstance()) {
                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    // update inspectionAreaQuestion

                                    InspectionReportAreaEntity inspectionReportAreaEntity_from_db = realm.where(InspectionReportAreaEntity.class).equalTo("id", sectorID).findFirst();
                                    if (inspectionReportAreaEntity_from_db != null) {
                                        InspectionReportArea inspectionReportArea = new InspectionReportArea(inspectionReportAreaEntity_from_db);
                                        // The photos array is copied into a list so that the first
                                        // attachment with the removed id can be taken out.
                                        ArrayList<Attachment> updatedAttachments = new ArrayList<>(Arrays.asList(inspectionReportArea.getInspectionReportAreaQuestions().get(numberQuestion).getPhotos()));
                                        for (Attachment a : updatedAttachments) {
                                            if (a.getId().equals(finalAttachmentIdToRemove)) {
                                                updatedAttachments.remove(a);
                                                break;
                                            }
                                        }
                                        Attachment[] updatedAttachmentsArray = updatedAttachments.toArray(new Attachment[0]);
                                        inspectionReportArea.getInspectionReportAreaQuestions().get(numberQuestion).setPhotos(updatedAttachmentsArray);

                                        inspectionReportAreaEntity_from_db.setInspectionReportAreaQuestions(new Gson().toJson(inspectionReportArea.getInspectionReportAreaQuestions()));
                                        realm.copyToRealmOrUpdate(inspectionReportAreaEntity_from_db);

                                        // The model is looked up the same way as in storeData: by
                                        // reportID for an existing report, by
                                        // mInspectionReportConfigurationID in create mode.
                                        InspectionReportModelData model = null;
                                        if(!createMode) {
                                            InspectionReportModelDataEntity inspectionReportModelDataEntity_from_db = realm.where(InspectionReportModelDataEntity.class).equalTo("id", reportID).findFirst();
                                            if (inspectionReportModelDataEntity_from_db != null) {
                                                model = new InspectionReportModelData(inspectionReportModelDataEntity_from_db);
                                            }
                                        } else {
                                            InspectionReportModelDataEntity inspectionReportModelDataEntity_from_db = realm.where(InspectionReportModelDataEntity.class).equalTo("id", mInspectionReportConfigurationID).findFirst();
                                            if (inspectionReportModelDataEntity_from_db != null) {
                                                model = new InspectionReportModelData(inspectionReportModelDataEntity_from_db);
                                            }
                                        }

                                        // index tracks the position of the area being iterated, so
                                        // get(index) addresses that same area.
                                        int index = 0;

                                        for (InspectionReportArea area : model.getInspectionReportAreas()) {
                                            if (!createMode) {
                                                if (area.getId().equals(sectorID)){
                                                    model.getInspectionReportAreas().get(index).getInspectionReportAreaQuestions().get(numberQuestion).setPhotos(updatedAttachmentsArray);
                                                }
                                            }
                                            else {
                                                if (area.getInspectionArea().getId().equals(sectorID)){
                                                    model.getInspectionReportAreas().get(index).getInspectionReportAreaQuestions().get(numberQuestion).setPhotos(updatedAttachmentsArray);
                                                }
                                            }
                                            index++;
                                        }

                                        InspectionReportModelDataEntity modelEntity = new InspectionReportModelDataEntity(model.getId(), model);
                                        realm.copyToRealmOrUpdate(modelEntity);
                                    }
                                }
                            });


                        }
                    }
                }
                // The display entry is removed even when no stored attachment was found.
                imagesToDisplay.remove(index);
                textNumberOfPhotos.setText(getString(R.string.numberOfPhotos) + " " + imagesToDisplay.size());
                adapter.setmImages(imagesToDisplay);
                adapter.notifyDataSetChanged();

                // With no photos left, the controls return to the take-photo state, and the
                // warning shows again if the question requires a photo.
                if(imagesToDisplay.size()==0) {
                    uploadedPhotos.setVisibility(View.GONE);
                    btnTakePhoto.setVisibility(View.VISIBLE);
                    downloading_photos.setVisibility(View.GONE);
                    photoTaken.setVisibility(View.GONE);
                    viewPager.setVisibility(View.GONE);
                    btnRemoverPhoto.setVisibility(View.GONE);
                    btnAddPhoto.setVisibility(View.GONE);
                    if (!validateMandatoryPhoto()) {
                        photoMandatory.setVisibility(View.VISIBLE);
                    } else {
                        photoMandatory.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Opens the camera again for another photo. Any exception is logged with its stack trace
        // and the logs are pushed. It is then thrown again as a RuntimeException, so the app still
        // stops.
        btnAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    takePhotoClickListener();
                }
                catch (Exception exception) {
                    HyperLog.deleteLogs();
                    HyperLog.e("InspectionRegisterFragment", "Exception in btnAddPhoto.setOnClickListener");
                    HyperLog.e("InspectionRegisterFragment", exception.getMessage());

                    StringWriter errors = new StringWriter();
                    exception.printStackTrace(new PrintWriter(errors));

                    HyperLog.e("InspectionRegisterFragment", errors.toString());
                    LogHelper.pushLogsToRequestBin();
                    throw new RuntimeException(exception);
                }

            }
        });

        // Same flow as the add button. storeData runs first inside takePhotoClickListener, so the
        // card is saved before the camera opens.
        btnTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    takePhotoClickListener();
                }
                catch (Exception exception) {
                    HyperLog.deleteLogs();
                    HyperLog.e("InspectionRegisterFragment", "Exception in btnTakePhoto.setOnClickListener");
                    HyperLog.e("InspectionRegisterFragment", exception.getMessage());

                    StringWriter errors = new StringWriter();
                    exception.printStackTrace(new PrintWriter(errors));

                    HyperLog.e("InspectionFragment", errors.toString());
                    LogHelper.pushLogsToRequestBin();
                    throw new RuntimeException(exception);
                }
            }
        });

        // a cada mudança de pergunta temos que apagar a lista das ultimas fotos e carregar as novas fotos se for o caso --> VIEWPAGER

        albumPhotosForQuestion = new ArrayList<>();
        // New lists for every card. A download callback still holding the previous list sees that
        // its reference differs and drops its result.
        imagesToDisplay = new ArrayList<>();
        if(question != null) {
            final InspectionReportAreaQuestion inspectionReportAreaQuestion = inspectionReportAreaQuestions.get(numberQuestion);
            if(inspectionReportAreaQuestion != null) {

                // clearCardData ran before this call, so after this line only the saved answer is
                // checked.
                if (inspectionReportAreaQuestion.getAnswer() != null && radioButtons.containsKey(inspectionReportAreaQuestion.getAnswer().id)) {
                    radioButtons.get(inspectionReportAreaQuestion.getAnswer().id).setChecked(true);
                }

                // Without saved photos, the warning shows only for a question whose photo is
                // mandatory.
                if(inspectionReportAreaQuestion.getPhotos() == null || inspectionReportAreaQuestion.getPhotos().length == 0) {
                    if (!validateMandatoryPhoto()) {
                        photoMandatory.setVisibility(View.VISIBLE);
                    } else {
                        photoMandatory.setVisibility(View.GONE);
                    }
                    photoTaken.setImageBitmap(null);
                }
                else {
                    // Ids of the saved attachments, which are used to fetch their contents from
                    // the server or from Realm.
                    String[] photosToLook = new String[0];

                    for(Attachment att:inspectionReportAreaQuestion.getPhotos()) {
                        photosToLook = GenericHelpers.append(photosToLook, att.getId());
                    }

                    if(photosToLook.length > 0) {
                        // With a network and not offlineNewReport, the contents are fetched from
                        // the server. Otherwise they are read from Realm at once.
                        if (GenericHelpers.isNetworkConnected(getActivity(), false, true) && !offlineNewReport) {
                            showDownloadPhotosLoading();
                            showLoading();
                            // The access token is read from the "OAuthData" preferences, with an
                            // empty string when it is absent.
                            SharedPreferences prefs = getActivity().getSharedPreferences("OAuthData", Context.MODE_MULTI_PROCESS);
                            final String[] finalPhotosToLook = photosToLook;
                            // The lists of the question on screen now; moving to another question
                            // replaces them, and its photos are not this answer's.
                            final ArrayList<Pair<Bitmap, Attachment>> questionPhotos = albumPhotosForQuestion;

                            new VesselCallInspectionsRepository().getPhotosContents(prefs.getString("AccessToken", ""), getContext(), photosToLook).enqueue(new retrofit2.Callback<InspectionReportPhotosModel>() {
                                @Override
                                public void onResponse(Call<InspectionReportPhotosModel> call, Response<InspectionReportPhotosModel> response) {
                                    if (questionPhotos != albumPhotosForQuestion) return;
                                    // A non-empty reply is decoded from Base64 into bitmaps,
                                    // shown, and cached as AttachmentEntity rows for later offline
                                    // use.
                                    if(response.body() != null && response.errorBody() == null) {
                                        InspectionReportPhotosModel photos = response.body();

                                        if (photos.getData().length > 0) {
                                            for (Attachment att : photos.getData()) {
                                                byte[] attachment_byte_array = Base64.decode(att.getContent(), Base64.DEFAULT);
                                                final Bitmap attachment_bmp = BitmapFactory.decodeByteArray(attachment_byte_array, 0, attachment_byte_array.length);
                                                final Pair auxiliaryPhoto = new Pair(attachment_bmp, att);
                                                albumPhotosForQuestion.add(auxiliaryPhoto);
                                                imagesToDisplay.add(attachment_bmp);
                                                adapter.setmImages(imagesToDisplay);
                                                adapter.notifyDataSetChanged();
                                            }

                                            try (Realm realm = Realm.getDefaultInstance()) {
                                                realm.executeTransaction(new Realm.Transaction() {
                                                    @Override
                                                    public void execute(Realm realm) {
                                                        for (Attachment inner_att : photos.getData()) {
                                                            realm.copyToRealmOrUpdate(new AttachmentEntity(inner_att));
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                        else {
                                            try (Realm realm = Realm.getDefaultInstance()) {
                                                for (String attachmentId : finalPhotosToLook) {
                                                    Attachment attachment = null;

                                                    AttachmentEntityOffline attachmentsDB = realm.where(AttachmentEntityOffline.class).equalTo("id", attachmentId).findFirst();
                                                    if(attachmentsDB!=null)
                                                        attachment = new Attachment(attachmentsDB);
                                                    else{
                                                        AttachmentEntity attachmentsEntity = realm.where(AttachmentEntity.class).equalTo("id", attachmentId).findFirst();

                                                        if(attachmentsEntity!=null) {
                                                            attachment = new Attachment(attachmentsEntity);
                                                        }
                                                    }

                                                    if (attachment != null) {
                                                        byte[] attachmentByteArray = Base64.decode(attachment.getContent(), Base64.DEFAULT);
                                                        final Bitmap attachment_bmp = BitmapFactory.decodeByteArray(attachmentByteArray, 0, attachmentByteArray.length);
                                                        final Pair auxiliaryPhoto = new Pair(attachment_bmp, attachment);
                                                        albumPhotosForQuestion.add(auxiliaryPhoto);
                                                        imagesToDisplay.add(attachment_bmp);
                                                        adapter.setmImages(imagesToDisplay);
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // A bad response is only logged, and the carousel or the
                                        // take-photo state follows from the images already held.
                                        HyperLog.e("InspectionRegisterFragment", "Bad Response on call to /spem-services/api/inspection-planning-board/items");
                                        HyperLog.e("InspectionRegisterFragment", "response_status=" + response.code());
                                        LogHelper.pushLogsToRequestBin();
                                    }

                                    // The photo controls switch to the carousel or the take-photo
                                    // state depending on how many images were found.
                                    hideDownloadPhotosLoading();
                                    hideLoading(true);
                                }

                                @Override
                                public void onFailure(Call<InspectionReportPhotosModel> call, Throwable t) {
                                    if (questionPhotos != albumPhotosForQuestion) return;
                                    // After a failed call only the AttachmentEntity cache is
                                    // searched, not the offline table used by the other paths.
                                    try (Realm realm = Realm.getDefaultInstance()) {
                                        for (String attachmentId : finalPhotosToLook) {
                                            AttachmentEntity attachment_entity = realm.where(AttachmentEntity.class).equalTo("id", attachmentId).findFirst();

                                            if(attachment_entity!=null) {
                                                final Attachment attachment = new Attachment(attachment_entity);
                                                byte[] attachmentByteArray = Base64.decode(attachment.getContent(), Base64.DEFAULT);
                                                final Bitmap attachment_bmp = BitmapFactory.decodeByteArray(attachmentByteArray, 0, attachmentByteArray.length);
                                                final Pair auxiliaryPhoto = new Pair(attachment_bmp, attachment);
                                                albumPhotosForQuestion.add(auxiliaryPhoto);
                                                imagesToDisplay.add(attachment_bmp);
                                                adapter.setmImages(imagesToDisplay);
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    }

                                    if (imagesToDisplay.size() == 0) {
                                        photoTaken.setImageBitmap(null);
                                    }
                                    hideDownloadPhotosLoading();
                                    hideLoading(true);

                                    Log.v("HomeActivity", String.valueOf(t.getMessage()));

                                    HyperLog.e("InspectionFragment", "Error in call to /spem-services/api/inspection-report-area-question-photo/with-content");
                                    HyperLog.e("InspectionFragment", t.getMessage());

                                    StringWriter errors = new StringWriter();
                                    t.printStackTrace(new PrintWriter(errors));
                                    HyperLog.e("InspectionFragment", errors.toString());
                                    LogHelper.pushLogsToRequestBin();

                                }
                            });
                        }
                        else {

                            // Offline path: it runs synchronously on the UI thread, and it also
                            // prefers an AttachmentEntityOffline row over a cached
                            // AttachmentEntity with the same id.
                            showDownloadPhotosLoading();

                            try (Realm realm = Realm.getDefaultInstance()) {
                                for (String attachmentId : photosToLook) {
                                    Attachment attachment = null;

                                    AttachmentEntityOffline attachmentsDB = realm.where(AttachmentEntityOffline.class).equalTo("id", attachmentId).findFirst();
                                    if(attachmentsDB!=null)
                                        attachment = new Attachment(attachmentsDB);
                                    else {
                                        AttachmentEntity attachmentsEntity = realm.where(AttachmentEntity.class).equalTo("id", attachmentId).findFirst();

                                        if(attachmentsEntity!=null) {
                                            attachment = new Attachment(attachmentsEntity);
                                        }
                                    }

                                    if (attachment != null) {
                                        byte[] attachmentByteArray = Base64.decode(attachment.getContent(), Base64.DEFAULT);
                                        final Bitmap attachment_bmp = BitmapFactory.decodeByteArray(attachmentByteArray, 0, attachmentByteArray.length);
                                        final Pair auxiliaryPhoto = new Pair(attachment_bmp, attachment);
                                        albumPhotosForQuestion.add(auxiliaryPhoto);
                                        imagesToDisplay.add(attachment_bmp);
                                        adapter.setmImages(imagesToDisplay);
                                        adapter.notifyDataSetChanged();
                                    }

                                }
                            }

                            hideDownloadPhotosLoading();

                        }
                    }
                }

                // The note is restored last, after clearCardData has emptied it.
                EditText note = this.view.findViewById(R.id.note);
                note.setText(inspectionReportAreaQuestion.observations);

            }

        }
    }

    /**
     * Saves the card first, so the answer and note are stored before the camera activity covers
     * the screen. It then creates an empty output file and starts the camera with request code 0.
     * When no camera app resolves the intent, only the save happens.
     */
    private void takePhotoClickListener() {
        storeData(ITEMS);

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                throw new RuntimeException(ex);
            }
            // Continue only if the File was successfully created
            Log.d("", "openCamera: isDirectoryCreated: "+photoFile.getParentFile().mkdirs());
            // Android N and later get a content URI from FileProvider for the output file. Older
            // versions get a plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri photoURI = FileProvider.getUriForFile(
                        getActivity().getApplicationContext(),
                        "pt.jul.ship.safety.filepath",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            } else {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            }
            // The result comes back to onActivityResult, which uses currentPhotoPath rather than
            // the returned intent.
            startActivityForResult(takePictureIntent, 0);
        }
    }

    /**
     * Returns false only when the current question requires a photo and albumPhotosForQuestion is
     * empty. It counts only the photos loaded or taken so far for this card.
     */
    private boolean validateMandatoryPhoto() {

        final InspectionAreaQuestion question = ITEMS.get(numberQuestion).getInspectionAreaQuestion();
        if (question.photoMandatory) {
            if (albumPhotosForQuestion.size() == 0) {
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Creates a uniquely named empty .jpg in the app's external pictures directory. createTempFile
     * adds random characters after the timestamp prefix. It sets currentPhotoPath and its string
     * form directly, without going through the setter.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Save a file: path for use with ACTION_VIEW intents
        currentPhotoPath = Uri.fromFile(image);
        currentPhotoPathString = currentPhotoPath.toString(); // set this not on currentPhotoPathString setter
        return image;
    }


    /**
     * Hides the activity's main container and buttons behind its progress view. It does nothing
     * once loadDone is true.
     */
    public void showLoading()
    {
        if (!loadDone) {
            mainContainer.setVisibility(View.GONE);
            mButtons.setVisibility(View.GONE);
            mProgressView.setVisibility(View.VISIBLE);
            mProgressView.animate().alpha(1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                }
            });
        }
    }

    /**
     * The same overlay for the answer area inside the fragment view, also skipped once loadDone is
     * true.
     */
    public void showLoadingInAnswer()
    {
        if(!loadDone) {
            secondContainer.setVisibility(View.GONE);
            mLoadingScreen.setVisibility(View.VISIBLE);
            mLoadingScreen.animate().alpha(1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                }
            });
        }
    }


    /**
     * showButtons decides whether the navigation buttons are shown after loading.
     */
    public void hideLoading(boolean showButtons) {
        // Sets loadDone, so later show calls do nothing. The null checks cover activity views that
        // were not found.
        loadDone = true;
        if(mProgressView != null && mainContainer != null){
            mProgressView.setVisibility(View.GONE);
            mainContainer.setVisibility(View.VISIBLE);
        }
        if(showButtons) mButtons.setVisibility(View.VISIBLE);
        else mButtons.setVisibility(View.GONE);
    }

    /**
     * Also sets loadDone, like hideLoading.
     */
    public void hideLoadingInAnswer() {
        loadDone = true;
        if(mLoadingScreen != null && secondContainer != null){
            mLoadingScreen.setVisibility(View.GONE);
            secondContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns a new rotated bitmap with filtering. A 90 or 270 degree turn swaps the sides, so
     * 1000x750 becomes 750x1000.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Decodes the captured file at reduced size and turns it upright according to its EXIF
     * orientation. The file descriptor is closed after decoding.
     */
    private Bitmap getBitmap(Uri photoUri) throws IOException {

        BitmapFactory.Options options = new BitmapFactory.Options();

        // fixed downsampling factor
        options.inSampleSize = 3;

        // BitmapFactory rounds inSampleSize down to a power of two, so the value 3 decodes at half
        // size: 4000x3000 becomes 2000x1500.
        AssetFileDescriptor assetFileDescriptor = getActivity().getContentResolver().openAssetFileDescriptor(photoUri, "r");
        FileDescriptor fileDescriptor = assetFileDescriptor.getFileDescriptor();
        Bitmap theImage = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        assetFileDescriptor.close();

        // EXIF is read from the URI's path, which works for the file URI that createImageFile
        // stores. Flips and undefined orientations leave the bitmap as decoded.
        ExifInterface exif = new ExifInterface(photoUri.getPath());
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                theImage = rotateImage(theImage, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                theImage = rotateImage(theImage, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                theImage = rotateImage(theImage, 270);
                break;
        }

        return theImage;
    }

    /**
     * Carries a bitmap and its temporary attachment into StreamToByteArrayTask.
     */
    private class PhotoAndAttachment {
        public Bitmap bitmap;
        public Attachment attachment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result codes and the intent are ignored. The capture is found only through
        // currentPhotoPath.
        if(currentPhotoPath == null) return;

        Bitmap bitmap = null;

        try {
            bitmap = getBitmap(currentPhotoPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A failed decode returns early without clearing currentPhotoPath.
        if(bitmap == null) return;

		//create a new attachment
        final Attachment attachment = new Attachment();
        // A temporary random id lets the upload find this pair again. PostPhotoTask records it as
        // oldId before the server assigns a real id.
        attachment.setId(UUID.randomUUID().toString());

        final Pair auxiliaryPhoto = new Pair(bitmap, attachment);

        // The photo counts for validateMandatoryPhoto at once, even before its upload finishes.
        albumPhotosForQuestion.add(auxiliaryPhoto);

        photoMandatory.setVisibility(View.GONE);
        imagesToDisplay.add(bitmap);
        adapter.setmImages(imagesToDisplay);
        adapter.notifyDataSetChanged();

        btnTakePhoto.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        // The carousel moves to the newest photo, which is the last one in the list.
        viewPager.setCurrentItem(imagesToDisplay.size() - 1);

        btnRemoverPhoto.setVisibility(View.VISIBLE);
        btnAddPhoto.setVisibility(View.VISIBLE);

        textNumberOfPhotos.setText(getString(R.string.numberOfPhotos) + " " + imagesToDisplay.size());
        textNumberOfPhotos.setVisibility(View.VISIBLE);

        // Scaling, encoding and the upload run off the UI thread. The upload count rises now, so
        // the navigation buttons wait for this photo from the start.
        sendingPhotos++;
        postPhoto(bitmap, attachment);

        // Both fields are cleared, so a later view creation does not process the same file again.
        currentPhotoPath = null;
        currentPhotoPathString = null;
    }

    /**
     * Holds what PostPhotoTask needs: the token, the encoded attachment, and the report model read
     * when encoding finished.
     */
    private class PostPhotoTaskContext {
        public String accessToken;
        public Attachment attachment;
        public InspectionReportModelData model;
        public VesselCallInspectionsRepository vesselCallInspectionsRepository;
    }

    /**
     * Builds the upload call in the background and enqueues it from onPostExecute. On success it
     * replaces the temporary attachment with the server's, then appends it to the current question
     * of the area entity and of the stored report model.
     */
    private class PostPhotoTask extends AsyncTask<PostPhotoTaskContext, Void, Call<AttachmentResponse>> {
        private String oldId;
        private InspectionReportModelData model;

        @Override
        protected Call<AttachmentResponse> doInBackground(PostPhotoTaskContext... contexts) {
            PostPhotoTaskContext context = contexts[0];
            model = context.model;
            // The id is kept as oldId and cleared on the attachment sent, so the server assigns
            // the id.
            oldId = context.attachment.getId();
            context.attachment.setId(null);

            return vesselCallInspectionsRepository.postPhoto(context.accessToken, InspecaoRegisterFragment.this.getContext(), context.attachment);
        }

        @Override
        protected void onPostExecute(Call<AttachmentResponse> call) {
            super.onPostExecute(call);
            call.enqueue(new retrofit2.Callback<AttachmentResponse>() {
                @Override
                public void onResponse(Call<AttachmentResponse> call, Response<AttachmentResponse> response) {
                    // A failed or empty reply lowers the count and writes nothing. The photo stays
                    // in the carousel with its temporary id.
                    if(response.body() == null || response.errorBody() != null) {
                        sendingPhotos--;
                        if (sendingPhotos==0) {
                            uploadingPhotos.setVisibility(View.GONE);
                        }
                        return;
                    }
                    sendingPhotos--;
                    if (sendingPhotos==0) {
                        uploadingPhotos.setVisibility(View.GONE);
                    }
                    sentPhotos++;

                    if(uploadedPhotos.getVisibility()==View.GONE)
                        uploadedPhotos.setVisibility(View.VISIBLE);
                    // Singular or plural wording for the uploaded count, for example "1 photo"
                    // against "2 photos".
                    if(sentPhotos==1)
                        uploadedPhotos.setText(getString(R.string.uploaded1)+ " " + sentPhotos + " " + getString(R.string.photo));
                    else
                        uploadedPhotos.setText(getString(R.string.uploaded)+ " " + sentPhotos + " " + getString(R.string.photos));

                    Attachment auxAttachment = response.body().data;

                    Bitmap photoToUpdateBitmap = null;
                    // Finds the pair holding the temporary id and swaps in the server's
                    // attachment, so a later removal deletes the stored id.
                    for (Pair<Bitmap, Attachment> pair : albumPhotosForQuestion)
                        if (pair.second.getId().equals(oldId)) {
                            photoToUpdateBitmap = pair.first;
                            albumPhotosForQuestion.remove(pair);
                            break;
                        }
                    // The photo was removed while it was uploading: it stays out of the report.
                    if (photoToUpdateBitmap == null) return;

                    final Pair auxiliaryPhoto = new Pair(photoToUpdateBitmap, auxAttachment);
                    albumPhotosForQuestion.add(auxiliaryPhoto);

                    // update inspectionAreaQuestion

                    // The stored report is read again: another upload may have added its photo
                    // since this one started.
                    try (Realm realm = Realm.getDefaultInstance()) {
                        PostPhotoTask.this.model = new InspectionReportModelData(realm.where(InspectionReportModelDataEntity.class)
                                .equalTo("id", PostPhotoTask.this.model.getId()).findFirst());
                    }

                    int index = 0;
                    // Appends the server's attachment to the current question of the stored model.
                    // The navigation buttons refuse to move while sendingPhotos is above zero, so
                    // numberQuestion here still points at the question the photo was taken for.
                    for (InspectionReportArea area : PostPhotoTask.this.model.getInspectionReportAreas()) {
                        if (!createMode) {
                            if (area.getId().equals(sectorID)){
                                PostPhotoTask.this.model.getInspectionReportAreas().get(index).getInspectionReportAreaQuestions().get(numberQuestion).setPhotos(GenericHelpers.append(PostPhotoTask.this.model.getInspectionReportAreas().get(index).getInspectionReportAreaQuestions().get(numberQuestion).getPhotos(), auxAttachment));
                            }
                        }
                        else {
                            if (area.getInspectionArea().getId().equals(sectorID)){
                                PostPhotoTask.this.model.getInspectionReportAreas().get(index).getInspectionReportAreaQuestions().get(numberQuestion).setPhotos(GenericHelpers.append(PostPhotoTask.this.model.getInspectionReportAreas().get(index).getInspectionReportAreaQuestions().get(numberQuestion).getPhotos(), auxAttachment));
                            }
                        }
                        index++;
                    }

                    // The area entity and the report model both receive the new attachment within
                    // one transaction.
                    try(Realm realm = Realm.getDefaultInstance()) {
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                // update inspectionAreaQuestion
                                InspectionReportAreaEntity inspectionReportAreaEntity_from_db = realm.where(InspectionReportAreaEntity.class).equalTo("id", sectorID).findFirst();
                                if(inspectionReportAreaEntity_from_db != null) {
                                    InspectionReportArea inspectionReportArea = new InspectionReportArea(inspectionReportAreaEntity_from_db);
                                    inspectionReportArea.getInspectionReportAreaQuestions().get(numberQuestion).setPhotos(GenericHelpers.append(inspectionReportArea.getInspectionReportAreaQuestions().get(numberQuestion).getPhotos(), auxAttachment));

                                    inspectionReportAreaEntity_from_db.setInspectionReportAreaQuestions(new Gson().toJson(inspectionReportArea.getInspectionReportAreaQuestions()));
                                    realm.copyToRealmOrUpdate(inspectionReportAreaEntity_from_db);
                                }
                                realm.copyToRealmOrUpdate(new InspectionReportModelDataEntity(PostPhotoTask.this.model.getId(), PostPhotoTask.this.model));
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call<AttachmentResponse> call, Throwable t) {
                    sendingPhotos--;
                    if (sendingPhotos==0) {
                        uploadingPhotos.setVisibility(View.GONE);
                    }
                    Log.v("InspecaoRegActivity", "fail to post Photo");
                }
            });
        }
    }


    /**
     * Prepares a captured photo on a background thread: it scales it, compresses it to JPEG at
     * quality 80 and Base64-encodes it. On the UI thread it then either starts PostPhotoTask or
     * saves the attachment through postPhotoToRealm.
     */
    private class StreamToByteArrayTask extends AsyncTask<PhotoAndAttachment, Void, Attachment> {

        @Override
        protected Attachment doInBackground(PhotoAndAttachment... objects) {
            // resize photo
            if(objects != null && objects.length != 0 && objects[0] != null) {
                Bitmap bitmap = objects[0].bitmap;
                bitmap = scaleBitmap(bitmap);

                // The scaled bitmap's byte count is used as the stream's starting capacity.
                ByteArrayOutputStream BAO = new ByteArrayOutputStream(bitmap.getByteCount());
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, BAO);
                byte[] jpegBytes = BAO.toByteArray();

                Attachment tempAttachment = new Attachment();

                // The temporary UUID is kept so PostPhotoTask can match the server reply to its
                // pair.
                tempAttachment.setId(objects[0].attachment.getId());
                // The filename is the encoding time plus ".jpeg", to the second.
                tempAttachment.setFilename(new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpeg");
                tempAttachment.setContentType("image/jpeg");
                tempAttachment.setContent(Base64.encodeToString(jpegBytes, Base64.DEFAULT));

                return tempAttachment;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Attachment tempAttachment) {
            super.onPostExecute(tempAttachment);

            // null comes only from a missing input, and then nothing is posted and the counter is
            // not lowered.
            if(tempAttachment == null) {
                return;
            }

            try(Realm realm = Realm.getDefaultInstance()) {
                InspectionReportModelData model = null;

                // The model is chosen as in storeData and handed to the upload or to the offline
                // save.
                if(!createMode) {
                    InspectionReportModelDataEntity inspectionReportModelDataEntity_from_db = realm.where(InspectionReportModelDataEntity.class).equalTo("id", reportID).findFirst();
                    if (inspectionReportModelDataEntity_from_db != null) {
                        model = new InspectionReportModelData(inspectionReportModelDataEntity_from_db);
                    }
                }
                else {
                    InspectionReportModelDataEntity inspectionReportModelDataEntity_from_db = realm.where(InspectionReportModelDataEntity.class).equalTo("id", mInspectionReportConfigurationID).findFirst();
                    if (inspectionReportModelDataEntity_from_db != null) {
                        model = new InspectionReportModelData(inspectionReportModelDataEntity_from_db);
                    }
                }

                Activity activity = getActivity();
                SharedPreferences prefs = activity.getSharedPreferences("OAuthData", Context.MODE_MULTI_PROCESS);

                // The counter was raised when the photo was taken. The offline path lowers it again
                // at once in postPhotoToRealm; the online path lowers it in the upload callbacks.
                if (sendingPhotos==1)
                    uploadingPhotos.setText(getString(R.string.uploading)+ " " + sendingPhotos + " " + getString(R.string.photo3));
                else
                    uploadingPhotos.setText(getString(R.string.uploading)+ " " + sendingPhotos + " " + getString(R.string.photos3));
                uploadingPhotos.setVisibility(View.VISIBLE);

                // SEND DATA IF ONLINE ELSE PUT TO REALM
                if(GenericHelpers.isNetworkConnected(activity, false, false) && !offlineNewReport) {
                    PostPhotoTask postPhotoTask = new PostPhotoTask();
                    PostPhotoTaskContext context = new PostPhotoTaskContext();

                    context.model = model;
                    context.accessToken = prefs.getString("AccessToken", "");
                    context.attachment = tempAttachment;
                    context.vesselCallInspectionsRepository = vesselCallInspectionsRepository;

                    postPhotoTask.execute(context);
                }
                else {
                    // Save the image into realm in order to persist this data for posterior upload
                    postPhotoToRealm(tempAttachment, realm, model, activity);
                }
            }
        }
    }

    /**
     * Scales so that the longer side becomes 1080 and the aspect ratio is kept, and a square
     * becomes 1080x1080. Smaller photos are enlarged too: 540x360 gives a ratio of 0.5 and becomes
     * 1080x720, and a portrait 1620x2160 becomes 810x1080.
     */
    private Bitmap scaleBitmap(Bitmap bit) {
        int width = bit.getWidth();
        int height = bit.getHeight();
        int newWidth = bit.getWidth();
        int newHeight = bit.getHeight();

        if(width > height){
            float ratio = (float) width/maxWidth;
            newWidth = maxWidth;
            newHeight = (int) (height / ratio);
        }
        else if(height > width) {
            float ratio = (float) height / maxHeight;
            newHeight = maxHeight;
            newWidth = (int) (width/ratio);
        }
        else {
            newHeight = maxHeight;
            newWidth = maxWidth;
        }
        return  Bitmap.createScaledBitmap(bit, newWidth, newHeight, true);
    }


    /**
     * Starts the encoding task for one captured photo. The caller must already have raised
     * sendingPhotos, because the task's callbacks lower it.
     */
    public void postPhoto(Bitmap bitmap, Attachment attachment) {
        StreamToByteArrayTask task = new StreamToByteArrayTask();
        PhotoAndAttachment photo = new PhotoAndAttachment();
        photo.bitmap = bitmap;
        photo.attachment = attachment;
        task.execute(photo);
    }

    /**
     * Returns the receiver of the current file download, or null when no download has been set up.
     */
    public BroadcastReceiver getOnDownloadComplete() {
        if(downloadFileFromURL!=null)
            return downloadFileFromURL.getOnDownloadComplete();
        return null;
    }

    /**
     * Hides every photo control and shows the spinner while the saved photos are fetched.
     */
    private void showDownloadPhotosLoading() {
        btnTakePhoto.setVisibility(View.GONE);
        downloading_photos.setVisibility(View.VISIBLE);
        photoTaken.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        btnRemoverPhoto.setVisibility(View.GONE);
        btnAddPhoto.setVisibility(View.GONE);
    }

    /**
     * Chooses the end state from imagesToDisplay. With photos, the carousel, remove and add
     * controls and the count are shown. With none, the take-photo button is shown, plus the
     * warning when a photo is mandatory.
     */
    private void hideDownloadPhotosLoading() {
        if (imagesToDisplay.size() > 0) {
            btnTakePhoto.setVisibility(View.GONE);
            downloading_photos.setVisibility(View.GONE);
            photoTaken.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            btnRemoverPhoto.setVisibility(View.VISIBLE);
            btnAddPhoto.setVisibility(View.VISIBLE);

            textNumberOfPhotos.setText(getString(R.string.numberOfPhotos) + " " + imagesToDisplay.size());
            textNumberOfPhotos.setVisibility(View.VISIBLE);
        }
        else {
            btnTakePhoto.setVisibility(View.VISIBLE);
            downloading_photos.setVisibility(View.GONE);
            photoTaken.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            btnRemoverPhoto.setVisibility(View.GONE);
            btnAddPhoto.setVisibility(View.GONE);
            if (!validateMandatoryPhoto()) {
                photoMandatory.setVisibility(View.VISIBLE);
            } else {
                photoMandatory.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Keeps a photo for a later upload. It stores the attachment as an AttachmentEntityOffline
     * with report id, time, question index and sector, and appends it to the area entity question
     * and to the report model. It also writes an offline copy of the model. The count drops at
     * once, since no network call follows. The area entity and the model are used without null
     * checks, so both must exist.
     */
    private void postPhotoToRealm(final Attachment attachment, Realm realm, final InspectionReportModelData finalModel, final Activity activity) { //Function to save the photos and data until the network connectivity is restored
        uploadingPhotos.setVisibility(View.GONE);
        sendingPhotos--;
        Toast.makeText(activity, R.string.NoNetworkPhoto, Toast.LENGTH_SHORT).show();

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                AttachmentEntityOffline attachmentEntityOffline = new AttachmentEntityOffline(attachment);
                // In create mode this is the configuration model's id, because the model was
                // looked up by mInspectionReportConfigurationID.
                attachmentEntityOffline.setReportId(finalModel.getId());
                attachmentEntityOffline.setSaveButtonClickedAt(System.currentTimeMillis());
                attachmentEntityOffline.setNumberQuestion(numberQuestion);
                attachmentEntityOffline.setSectorId(sectorID);

                realm.copyToRealmOrUpdate(attachmentEntityOffline);

                InspectionReportAreaEntity inspectionReportAreaEntity_from_db = realm.where(InspectionReportAreaEntity.class).equalTo("id", sectorID).findFirst();

                InspectionReportArea inspectionReportArea = new InspectionReportArea(inspectionReportAreaEntity_from_db);

                InspectionReportAreaQuestion inspectionReportAreaQuestion = inspectionReportArea.getInspectionReportAreaQuestions().get(numberQuestion);
                inspectionReportAreaQuestion.setPhotos( GenericHelpers.append(inspectionReportAreaQuestion.getPhotos(), attachment));

                // The area is saved through a new entity built from the updated area, unlike the
                // other paths, which set the JSON on the fetched entity.
                InspectionReportAreaEntity inspectionReportAreaEntityToSave = new InspectionReportAreaEntity(inspectionReportArea);

                realm.copyToRealmOrUpdate(inspectionReportAreaEntityToSave);


                InspectionReportModelData newModel = null;

                if(!createMode) {
                    InspectionReportModelDataEntity inspectionReportModelDataEntity_from_db = realm.where(InspectionReportModelDataEntity.class).equalTo("id", reportID).findFirst();
                    if (inspectionReportModelDataEntity_from_db != null) {
                        newModel = new InspectionReportModelData(inspectionReportModelDataEntity_from_db);
                    }
                }
                else {
                    InspectionReportModelDataEntity inspectionReportModelDataEntity_from_db = realm.where(InspectionReportModelDataEntity.class).equalTo("id", mInspectionReportConfigurationID).findFirst();
                    if (inspectionReportModelDataEntity_from_db != null) {
                        newModel = new InspectionReportModelData(inspectionReportModelDataEntity_from_db);
                    }
                }


                // index addresses the area being iterated, as in the remove and upload paths.
                int index = 0;
                for (InspectionReportArea area : newModel.getInspectionReportAreas()) {
                    if (!createMode) {
                        if (area.getId().equals(sectorID)){
                            newModel.getInspectionReportAreas().get(index).getInspectionReportAreaQuestions().get(numberQuestion).setPhotos(GenericHelpers.append(newModel.getInspectionReportAreas().get(index).getInspectionReportAreaQuestions().get(numberQuestion).getPhotos(), attachment));
                        }
                    }
                    else {
                        if (area.getInspectionArea().getId().equals(sectorID)){
                            newModel.getInspectionReportAreas().get(index).getInspectionReportAreaQuestions().get(numberQuestion).setPhotos(GenericHelpers.append(newModel.getInspectionReportAreas().get(index).getInspectionReportAreaQuestions().get(numberQuestion).getPhotos(), attachment));
                        }
                    }
                    index++;
                }

                InspectionReportModelDataEntity inspectionReportModelDataEntity = new InspectionReportModelDataEntity(newModel.getId(), newModel);

                realm.copyToRealmOrUpdate(inspectionReportModelDataEntity);

                // The offline copy carries the photo appended above, so the sync uploads it.
                InspectionReportModelDataEntityOffline entityModelOffline = new InspectionReportModelDataEntityOffline(newModel.getId(), newModel);
                // The offline copy records whether the report still has to be created and when it
                // was saved.
                entityModelOffline.setToCreate(createMode);
                entityModelOffline.setSaveButtonClickedAt(System.currentTimeMillis());

                realm.copyToRealmOrUpdate(entityModelOffline);
            }
        });
    }

    /**
     * Callbacks a host activity may implement. mListener has this type and is cleared in onDetach.
     */
    public interface OnListFragmentInteractionListener {
        void openCamera(int pos, Question item);
        void reprovar(List<Question> items);
        void aprovar(List<Question> items);
        void onListFragmentInteraction(Question item);
    }
}
