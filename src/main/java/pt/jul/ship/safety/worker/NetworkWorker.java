/*
 * Sends inspection reports and photos saved offline to the server once a Wi-Fi network is
 * available, then swaps the local copies for the server's. doWork only registers a Wi-Fi network
 * callback, and each onAvailable call runs doOnlineWork, which walks the queued offline reports
 * from the oldest save to the newest. For each report, postPhotos first uploads the report's
 * queued attachments and merges the returned attachments into the report. The report is then
 * POSTed or PUT, and postAndPutCallback rewrites the stored report and its areas from the reply.
 * All three methods share the default Realm as their store, and every server call blocks until its
 * reply arrives.
 */
package pt.jul.ship.safety.worker;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pt.jul.ship.safety.Helpers.GenericHelpers;
import pt.jul.ship.safety.data.models.common.Attachment;
import pt.jul.ship.safety.data.models.common.AttachmentResponse;
import pt.jul.ship.safety.data.models.inspectionreportconfiguration.InspectionReportArea;
import pt.jul.ship.safety.data.models.inspectionreportconfiguration.InspectionReportAreaQuestion;
import pt.jul.ship.safety.data.models.inspectionreportconfiguration.InspectionReportModel;
import pt.jul.ship.safety.data.models.inspectionreportconfiguration.InspectionReportModelData;
import pt.jul.ship.safety.data.modelsRealm.AttachmentEntityOffline;
import pt.jul.ship.safety.data.modelsRealm.InspectionReportAreaEntity;
import pt.jul.ship.safety.data.modelsRealm.InspectionReportModelDataEntity;
import pt.jul.ship.safety.data.modelsRealm.InspectionReportModelDataEntityOffline;
import pt.jul.ship.safety.repository.VesselCallInspectionsRepository;

import retrofit2.Call;
import retrofit2.Response;

/**
 * A WorkManager worker whose own run only arms the network callback; the uploads happen later,
 * outside doWork.
 */
public class NetworkWorker extends Worker {

    public NetworkWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Returns success right after registering the callback, so WorkManager treats the work as
     * finished before any upload has run.
     */
    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        Log.d("NetworkWorker", "doWork");
        Context context = getApplicationContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The request names only the Wi-Fi transport, so only a Wi-Fi network fires onAvailable
        // and starts a sync.
        NetworkRequest networkRequest = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
        connectivityManager.registerNetworkCallback(networkRequest, new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                super.onAvailable(network);
                // The whole sync runs inside the callback, once for each matching network that
                // becomes available.
                doOnlineWork(context);
            }
        });
        return ListenableWorker.Result.success();
    }

    /**
     * Public and static, so it can also be called directly with any Context. It runs
     * synchronously, because every server call uses execute() and blocks until a reply arrives or
     * an I/O error occurs.
     */
    public static void doOnlineWork(Context context) {
        Log.d("NetworkWorker", "onAvailable");
        // One Realm instance, closed by try-with-resources, serves every query and transaction
        // below; it is also passed to postPhotos.
        try (Realm realm = Realm.getDefaultInstance()) {
            // Sorting by saveButtonClickedAt ascending sends the reports to the server in the
            // order they were saved.
            final RealmResults<InspectionReportModelDataEntityOffline> realmInspectionReportModelDataListOffline = realm
                   .where(InspectionReportModelDataEntityOffline.class)
                   .sort("saveButtonClickedAt", Sort.ASCENDING)
                   .findAll();
            VesselCallInspectionsRepository vesselCallInspectionsRepository = new VesselCallInspectionsRepository();
            // When no token is stored, the fallback is an empty string.
            String accessToken = context
                   .getSharedPreferences("OAuthData", Context.MODE_MULTI_PROCESS)
                   .getString("AccessToken", "");
            // This list is not reset between reports. By the time postPhotos handles a report, the
            // list holds the photo ids of that report and of every report before it in this run.
            ArrayList<String> listAttachmentId = new ArrayList<>();
            for (final InspectionReportModelDataEntityOffline inspectionReportModelDataEntityOffline: realmInspectionReportModelDataListOffline) {
               // Entries whose id ends with |OFFLINE_ORIGINAL are removed from the queue and never
               // sent.
               if (inspectionReportModelDataEntityOffline
                      .getId()
                      .endsWith("|OFFLINE_ORIGINAL")) {
                  realm.executeTransaction(new Realm.Transaction() {
                      @Override
                      public void execute(Realm realm) {
                          inspectionReportModelDataEntityOffline.deleteFromRealm();
                      }
                  });
                  continue;
               }
               InspectionReportModelData inspectionReportModelDataOffline = inspectionReportModelDataEntityOffline.convertToInspectionReportModelData();
               // Every photo id of every question in every area is collected before the uploads.
               // This keeps postPhotos from discarding the queued attachments this report still
               // refers to.
               for(InspectionReportArea sector: inspectionReportModelDataOffline.getInspectionReportAreas()) {
                  List<InspectionReportAreaQuestion> listQuestions = sector.getInspectionReportAreaQuestions();
                  for (InspectionReportAreaQuestion question : listQuestions) {
                      Attachment[] attachments = question.getPhotos();
                      for (Attachment attachment : attachments) {
                          listAttachmentId.add(attachment.getId());
                      }
                  }
              }
               // Photos go first so the report sent next already holds the server's attachment
               // entries. The returned entity is a new unmanaged copy, or the same entity when it
               // has no queued attachments, or null when a photo could not be sent: the report
               // then waits for the next run with its photos.
               final InspectionReportModelDataEntityOffline inspectionReportModelDataEntityOfflineNow = postPhotos(inspectionReportModelDataEntityOffline, accessToken, context, realm, vesselCallInspectionsRepository, listAttachmentId);
               // Skipping the report here leaves its offline entry queued for a later run.
               if (inspectionReportModelDataEntityOfflineNow == null) continue;
               // toCreate selects between a POST for a report the server does not have yet and a
               // PUT for one it already has.
               if (inspectionReportModelDataEntityOfflineNow.isToCreate()) {
                  // The local id is kept before the outgoing copy loses it. postAndPutCallback
                  // needs it to find and delete the local entries after the server assigns its own
                  // id.
                  String idBeforePost = inspectionReportModelDataEntityOfflineNow.getId();
                  InspectionReportModelData inspectionReportModelDataOfflineNow = inspectionReportModelDataEntityOfflineNow.convertToInspectionReportModelData();
                  // The id is cleared only in the outgoing model, so the server receives a report
                  // without an id.
                  inspectionReportModelDataOfflineNow.setId(null);
                  Call<InspectionReportModel> call = vesselCallInspectionsRepository.postInspectionReport(accessToken, context, inspectionReportModelDataOfflineNow);
                  // An IOException from execute() is caught and ignored. Nothing gets deleted in
                  // that case, so the offline entry is still there on the next run.
                  try {
                     postAndPutCallback(idBeforePost, call.execute());
                  } catch (IOException e) {
                  }
               } else {
                  // For a PUT the body comes from the entity returned by postPhotos, so it
                  // includes any photos merged there.
                  Call<InspectionReportModel> call = vesselCallInspectionsRepository.putInspectionReport(accessToken, context, inspectionReportModelDataEntityOfflineNow.convertToInspectionReportModelData());
                  try {
                     // The id from before postPhotos equals the id postPhotos kept, so for an
                     // update the callback deletes and rewrites the same key.
                     postAndPutCallback(inspectionReportModelDataOffline.getId(), call.execute());
                  } catch (IOException e) {
                  }
               }
            }

        }
    }

    /**
     * Handles the queued attachments of one report, selected by reportId and ordered oldest first.
     * Unreferenced ones are deleted. Each other one is uploaded and, on success, merged into the
     * report and its stored area before it leaves the queue. A failed upload stays queued; one that
     * could not reach the server keeps the report queued too, with the merges so far, and gives null.
     */
    private static InspectionReportModelDataEntityOffline postPhotos(final InspectionReportModelDataEntityOffline inspectionReportModelDataEntityOffline,
                                                                     String accessToken,
                                                                     Context context,
                                                                     Realm realm,
                                                                     VesselCallInspectionsRepository vesselCallInspectionsRepository,
                                                                     ArrayList<String> listAttachmentId) {
        // Queued attachments link to their report through reportId, which is matched against the
        // report's local id.
        final RealmResults<AttachmentEntityOffline> realmAttachmentModelListOffline = realm
               .where(AttachmentEntityOffline.class)
               .equalTo("reportId", inspectionReportModelDataEntityOffline.getId())
               .sort("saveButtonClickedAt", Sort.ASCENDING)
               .findAll();
        if (realmAttachmentModelListOffline.isEmpty()) {
            return inspectionReportModelDataEntityOffline;
        }
        // Works on a detached model. Each successful upload appends its returned attachment here,
        // and this model is what the stored online report and the returned entity are built from.
        InspectionReportModelData inspectionReportModelDataOfflineNew = inspectionReportModelDataEntityOffline.convertToInspectionReportModelData();
        // Once notSent is set, the loop still goes on with the remaining attachments.
        boolean notSent = false;
        for (AttachmentEntityOffline attachmentEntityOffline: realmAttachmentModelListOffline) {
            // "Referenced" means the id appears among the photos of this report or of an earlier
            // report in the same run.
            if (!listAttachmentId.contains(attachmentEntityOffline.getId())) {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        attachmentEntityOffline.deleteFromRealm();
                    }
                });
                continue;
            }
            Attachment attachmentJustCreated = attachmentEntityOffline.convertToAttachment();
            // The id is cleared before the upload. The attachment that gets merged and stored is
            // the one in the server's reply, not this copy.
            attachmentJustCreated.setId(null);
            Call<AttachmentResponse> call = vesselCallInspectionsRepository.postPhoto(accessToken, context, attachmentJustCreated);
            try {
                Response<AttachmentResponse> attachmentPostResponse = call.execute();
                // Success requires a non-null body and no error body. Any other reply neither
                // merges nor dequeues the attachment, and it does not set notSent, so the report
                // is still sent afterwards.
                if (attachmentPostResponse.body() != null && attachmentPostResponse.errorBody() == null) {
                   Attachment attachmentResponse = attachmentPostResponse.body().data;
                   // Content is cleared so that the attachment merged into the report and area
                   // carries no content.
                   attachmentResponse.setContent(null);
                   for(InspectionReportArea sector: inspectionReportModelDataOfflineNew.getInspectionReportAreas()) {
                      // An area is matched by its own id when set, or else by its inspection
                      // area's id. For example, an area with a null id and inspection area id A
                      // matches an attachment whose sectorId is A.
                      String idSector = "";
                      if (sector.getId() != null) {
                         idSector = sector.getId();
                      } else {
                         idSector = sector.getInspectionArea().getId();
                      }
                      if (idSector.equals(attachmentEntityOffline.getSectorId())) {
                         // numberQuestion is used as a zero-based index into the matched area's
                         // question list.
                         InspectionReportAreaQuestion questionAttach = sector.getInspectionReportAreaQuestions().get(attachmentEntityOffline.getNumberQuestion());
                         List<Attachment> listAttachments = Arrays.asList(questionAttach.getPhotos());
                         // A second check narrows the match by report kind: a new report matches
                         // only on the inspection area id, an existing one only on the area's own
                         // id.
                         if (inspectionReportModelDataEntityOffline.isToCreate()) {
                             if (sector.getInspectionArea().getId().equals(attachmentEntityOffline.getSectorId())) {
                                 Attachment[] newAttachmentResponseArray = GenericHelpers.append(listAttachments.toArray(new Attachment[0]), attachmentResponse);
                                 questionAttach.setPhotos(newAttachmentResponseArray);
                             }
                         } else {
                             if (sector.getId().equals(attachmentEntityOffline.getSectorId())) {
                                 Attachment[] newAttachmentResponseArray = GenericHelpers.append(listAttachments.toArray(new Attachment[0]), attachmentResponse);
                                 questionAttach.setPhotos(newAttachmentResponseArray);
                             }
                         }
                    }
                }
                    // Each uploaded attachment gets its own transaction, which updates the stored
                    // area, saves the report as an online entity and dequeues the attachment
                    // together.
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            // The stored area is looked up by the attachment's sectorId. If none
                            // is found, only the report is saved and the attachment is dequeued.
                            InspectionReportAreaEntity inspectionReportAreaEntity = realm
                                   .where(InspectionReportAreaEntity.class)
                                   .equalTo("id", attachmentEntityOffline.getSectorId())
                                   .findFirst();
                            if (inspectionReportAreaEntity != null) {
                                // The area is turned into a model and the photo is appended to the
                                // indexed question. The questions are then written back to the
                                // entity as JSON before it is saved.
                                InspectionReportArea inspectionReportArea = new InspectionReportArea(inspectionReportAreaEntity);
                                inspectionReportArea
                                       .getInspectionReportAreaQuestions()
                                       .get(attachmentEntityOffline.getNumberQuestion())
                                       .setPhotos(GenericHelpers.append(inspectionReportArea
                                                  .getInspectionReportAreaQuestions()
                                                  .get(attachmentEntityOffline.getNumberQuestion())
                                                  .getPhotos(),
                                                  attachmentResponse));
                                inspectionReportAreaEntity.setInspectionReportAreaQuestions(new Gson().toJson(inspectionReportArea.getInspectionReportAreaQuestions()));
                                realm.copyToRealmOrUpdate(inspectionReportAreaEntity);
                            }
                            // The report with all merges so far is saved under its local id as an
                            // online entity, replacing the earlier version on each pass.
                            realm.copyToRealmOrUpdate(new InspectionReportModelDataEntity(inspectionReportModelDataOfflineNew.getId(), inspectionReportModelDataOfflineNew));
                            attachmentEntityOffline.deleteFromRealm();
                        }
                    });
               }
            } catch (IOException e) {
                // An upload that never reached the server leaves its attachment queued and marks
                // the report to be held back.
                notSent = true;
            }
        }
        // Built unmanaged from the merged model. It carries over toCreate and saveButtonClickedAt,
        // so both the caller and later runs keep the same POST/PUT choice and queue order.
        final InspectionReportModelDataEntityOffline inspectionReportModelDataEntityOfflinePostPhotos = new InspectionReportModelDataEntityOffline(inspectionReportModelDataOfflineNew.getId(), inspectionReportModelDataOfflineNew);
        inspectionReportModelDataEntityOfflinePostPhotos.setToCreate(inspectionReportModelDataEntityOffline.isToCreate());
        inspectionReportModelDataEntityOfflinePostPhotos.setSaveButtonClickedAt(inspectionReportModelDataEntityOffline.getSaveButtonClickedAt());
        // After any I/O failure the merged copy is written back as the offline entry, so photos
        // already uploaded are part of the report when it is retried. Returning null tells the
        // caller to skip the report for now.
        if (notSent) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.copyToRealmOrUpdate(inspectionReportModelDataEntityOfflinePostPhotos);
                }
            });
            return null;
        }
        return inspectionReportModelDataEntityOfflinePostPhotos;
    }

    /**
     * Only a 200 response with no error body stores the server's report and its areas, once the
     * local online and offline entries keyed by the old id are deleted. Any other success code
     * leaves the offline entry queued.
     */
    private static void postAndPutCallback(String id, Response<InspectionReportModel> response) {
        if (response.errorBody() == null && response.code() == HttpURLConnection.HTTP_OK) {
            final InspectionReportModelData receivedResponse = new
                   InspectionReportModelData(response.body().data);
            // Opens its own Realm instance, separate from the one doOnlineWork holds, and closes
            // it after the transaction.
            try (Realm realm = Realm.getDefaultInstance()) {
               realm.executeTransaction(new Realm.Transaction() {
                   @Override
                   public void execute(@NonNull Realm realm) {
                      // These deletions run before the server copy is written, inside the same
                      // transaction, so an update (same id) keeps the server's copy.
                      InspectionReportModelDataEntity inspectionReportModelDataEntityDelete = realm.where(InspectionReportModelDataEntity.class).equalTo("id", id).findFirst();
                      if (inspectionReportModelDataEntityDelete != null) {
                          inspectionReportModelDataEntityDelete.deleteFromRealm();
                      }
                      InspectionReportModelDataEntityOffline inspectionReportModelDataEntityOfflineDelete = realm.where(InspectionReportModelDataEntityOffline.class).equalTo("id", id).findFirst();
                      if (inspectionReportModelDataEntityOfflineDelete != null) {
                          inspectionReportModelDataEntityOfflineDelete.deleteFromRealm();
                      }
                      // Stored under the server's id, which for a new report differs from the
                      // local id deleted above.
                      InspectionReportModelDataEntity inspectionReportModelDataEntity = new InspectionReportModelDataEntity(receivedResponse.getId(), receivedResponse);
                      realm.copyToRealmOrUpdate(inspectionReportModelDataEntity);
                      // Each area in the reply is stored as its own entity, replacing any entry
                      // with the same key. postPhotos later looks areas up this way by id when it
                      // merges photos.
                      for(InspectionReportArea inspectionReportArea: receivedResponse.getInspectionReportAreas()) {
                          InspectionReportAreaEntity inspectionReportAreaEntity = new InspectionReportAreaEntity(inspectionReportArea);
                          realm.copyToRealmOrUpdate(inspectionReportAreaEntity);
                      }
                   }
               });
            }
        }
        // Error bodies are logged whatever the status code is. If reading the body throws
        // IOException, it is rethrown unchecked, leaves doOnlineWork and ends that run before the
        // remaining reports are handled.
        if (response.errorBody() != null) {
            try {
                Log.e("NetworkWorker", "response.errorBody()");
                Log.e("NetworkWorker", response.errorBody().string());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
