/*
 * Uploads saved travel records one at a time: rows whose status is below 2 are queued, and each
 * record's data entries and photo files go out as separate Volley POSTs. Every response sets that
 * item's status to 1, saves the record and reports progress through progressListener.
 * progressListener forwards to a per-key listener and starts the next record once progress reaches
 * 100 or a failure arrives. activeKey marks the record in flight, and a record is deleted once it
 * has been attempted three times.
 */
package mobi.ixvaren.app.pedometer.ui.controllers;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.activeandroid.query.Select;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.beans.TravelUploadDataStruct;
import mobi.ixvaren.app.pedometer.beans.TravelUploadFileStruct;
import mobi.ixvaren.app.pedometer.sqlite.Upload;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.DeviceIdentifier;
import mobi.ixvaren.app.pedometer.utils.SqlColumnMigrator;

public class UploadController {
	private Queue<Upload> pendingUploads = new LinkedList<>();
	/**
	 * Keyed by upload key; each entry is dropped once its upload finishes or fails.
	 */
	private Map<String, StatusReporter> listeners = new ArrayMap<>();
	private Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
	private String activeKey;

	/**
	 * Status -1 means still running and a positive status means failure. Only a report for
	 * activeKey moves the queue on, so late reports from an older record do not start a second
	 * upload.
	 */
	private StatusReporter progressListener = new StatusReporter() {
		@Override
		public void showMessage(String key, int progress, int status) {
			StatusReporter listener = listeners.get(key);
			if (listener != null) {
				listener.showMessage(key, progress, status);
			}
			if (progress == 100 || status > 0) {
				listeners.remove(key);
				if (key != null && key.equals(activeKey)) {
					activeKey = null;
					uploadNext();
				}
			}
		}
	};

	public UploadController(Context context) {
		// Pending rows load at construction, but the queue only starts if the device is online.
		pendingUploads.addAll(new Select().from(Upload.class).where("status<" + 2).execute());

		if (AppUtils.isOnline()) {
			uploadNext();
		}
	}

	/**
	 * Percentage of items with status 1, truncated: 2 done of 3 gives (2/3)*100 = 66. A record
	 * with no items counts as 100.
	 */
	private int getProgress(Upload upload) {
		List<TravelUploadDataStruct> dataStructs = upload.getTravelData();
		List<TravelUploadFileStruct> fileStructs = upload.getTravelFiles();
		int total = dataStructs.size() + fileStructs.size(), progress = 0;
		for (TravelUploadDataStruct struct : dataStructs) {
			if (1 == struct.getStatus()) {
				progress++;
			}
		}
		for (TravelUploadFileStruct struct : fileStructs) {
			if (1 == struct.getStatus()) {
				progress++;
			}
		}
		return total > 0 ? (int) ((progress * 1.0F / total) * 100) : 100;
	}

	/**
	 * Records without a positive trackLogId are skipped and the next one is tried right away.
	 * Skipping or deleting recurses, one level per record passed over.
	 */
	private void uploadNext() {
		if (pendingUploads.size() > 0) {
			Upload upload = pendingUploads.poll();
			if (upload.tryCount < 3) {
				if (upload.trackLogId > 0L) {
					uploadTravel(upload);
				} else {
					uploadNext();
				}
				// The try count goes up when a record is started, not when it fails, so after
				// three starts the record is deleted on its next turn.
				upload.tryCount++;
				upload.save();
				SqlColumnMigrator.saveWithRetry(upload, 0);
			} else {
				upload.delete();
				uploadNext();
			}
		}
	}

	private void setDataRetryPolicy(Request request) {
		// 5-second initial timeout with up to 3 Volley retries; file requests use identical
		// settings.
		request.setRetryPolicy(new DefaultRetryPolicy(5000,
				3,
				1.0f));
	}

	private void setFileRetryPolicy(Request request) {
		request.setRetryPolicy(new DefaultRetryPolicy(5000,
				3,
				1.0f));
	}

	protected void uploadTravel(final Upload upload) {
		activeKey = upload.uploadKey;
		// Reporting 0 first gives the caller a start signal. Items already marked done then report
		// current progress, so a fully done record reaches 100 and the queue moves on without any
		// request.
		progressListener.showMessage(upload.uploadKey, 0, -1);
		final List<TravelUploadDataStruct> travelData = upload.getTravelData();
		final List<TravelUploadFileStruct> travelFiles = upload.getTravelFiles();
		final String uuid = DeviceIdentifier
				.getInstance(PedoApp.getInstance().getApplicationContext()).getId().toString();
		for (TravelUploadDataStruct struct : travelData) {
			if (1 == struct.getStatus()) {
				progressListener.showMessage(upload.uploadKey, getProgress(upload), -1);
				continue;
			}
			final TravelUploadDataStruct dataStruct = struct;
			// method 1 = POST
			StringRequest request = new StringRequest(1,
					"http://api.server.example:10080/upload/data",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String s) {
							// Only a body of exactly "ok" counts as success; any other body is
							// reported as failure status 1.
							if ("ok".equals(s)) {
								dataStruct.setStatus(1);
								upload.setTravelData(travelData);
								SqlColumnMigrator.saveWithRetry(upload, 0);
								progressListener.showMessage(upload.uploadKey, getProgress(upload), -1);
							} else {
								progressListener.showMessage(upload.uploadKey, getProgress(upload), 1);
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							progressListener.showMessage(upload.uploadKey, getProgress(upload), 1);
						}
					}) {

				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new ArrayMap<>();
					// Each data item goes under its own name, alongside the whole photo list and
					// its count, so every data post also describes the photos.
					params.put(dataStruct.getName(), gson.toJson(dataStruct));
					params.put("photodata", gson.toJson(travelFiles));
					params.put("files", "" + travelFiles.size());
					params.put("key", upload.uploadKey);
					params.put("uuid", uuid);
					params.put("for", "travel");
					return params;
				}
			};
			setDataRetryPolicy(request);
			PedoApp.getInstance().getRequestQueue().add(request);
		}

		for (TravelUploadFileStruct struct : travelFiles) {
			if (1 == struct.getStatus()) {
				progressListener.showMessage(upload.uploadKey, getProgress(upload), -1);
				continue;
			}
			final TravelUploadFileStruct fileStruct = struct;
			// method 1 = POST
			FileUploadRequest request = new FileUploadRequest(1,
					"http://api.server.example:10080/upload/file",
					new Response.Listener<NetworkResponse>() {
						@Override
						public void onResponse(NetworkResponse itemStruct) {
							// Any successful response marks the file done; the body is not
							// checked.
							fileStruct.setStatus(1);
							upload.setTravelFiles(travelFiles);
							SqlColumnMigrator.saveWithRetry(upload, 0);
							progressListener.showMessage(upload.uploadKey, getProgress(upload), -1);
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							progressListener.showMessage(upload.uploadKey, getProgress(upload), 1);

						}
					}

			) {
				@Override
				public Map<String, FilePart> getFileParts() {
					Map<String, FilePart> params = new ArrayMap<>();
					String path = AppUtils.getPhotoDir() + File.separator;
					// The photo is read from the photo directory when Volley builds the request
					// body, not when it is queued.
					byte[] data = AppUtils.readFileBytes(new File(path + fileStruct.getFile()));
					params.put("file", new FilePart(fileStruct.getFile(), data));
					return params;
				}

				@Override
				public Map<String, String> getParams() {
					Map<String, String> params = new ArrayMap<>();
					params.put("key", upload.uploadKey);
					params.put("fname", fileStruct.getFile());
					params.put("files", "" + travelFiles.size());
					params.put("uuid", uuid);
					return params;
				}
			};
			setFileRetryPolicy(request);
			PedoApp.getInstance().getRequestQueue().add(request);
		}
	}
}
