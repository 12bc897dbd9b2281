/*
 * Stores course log entries locally per user and batch id, uploads them to a log service, and can
 * then save the parsed micro course reply as a course resource. saveLog writes entries under the
 * current uniqueId. uploadLogs sends one batch for an Activity, with a retry dialog and toasts,
 * while uploadPending goes through the stored batches silently, one after another. Both paths
 * share the singleton's DAO, uniqueId and uploading flag. Deletions are posted to a Handler, so
 * they run after work posted earlier.
 */
package com.elnoren.mobile.fanya;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.elnoren.core.widget.CustomDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.model.IClassOption;
import com.elnoren.mobile.resource.ResMicroCourse;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceCatalog;
import com.elnoren.mobile.resource.dao.IClassOptionDao;
import com.elnoren.mobile.study.api.CourseApi;
import com.elnoren.network.RetrofitFactory;
import com.elnoren.reader.util.ClientInfoUtil;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.GsonProvider;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.util.NetworkUtil;
import com.fanzhou.util.StringUtil;
import com.fanzhou.util.ToastUtil;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@NBSInstrumented
public class IClassLogManager {

	private static IClassLogManager instance;

	/**
	 * Id of the batch that new entries go to; while it is empty or null, saveLog drops entries,
	 * and removeLogs clears it when its batch is deleted.
	 */
	private String uniqueId;
	/**
	 * Created on first use by whichever method runs first, which is why each method checks it for
	 * null.
	 */
	private IClassOptionDao cache;

	public static IClassLogManager getInstance() {
		if (instance == null) {
			synchronized (IClassLogManager.class) {
				if (instance == null) {
					instance = new IClassLogManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Created along with the singleton, so its posts run on the looper of the thread that first
	 * called getInstance, and that thread must have a looper.
	 */
	private Handler handler = new Handler();

	/**
	 * Guards uploadLogs against overlapping uploads; it is reset in removeLogs, on a non-success
	 * status, on a non-200 reply and when the request fails outright.
	 */
	private boolean uploading = false;

	/**
	 * {"type":100,"courseId":"208579383"}
	 * 
	 * @param courseId
	 */
	public static String buildTypeJson(String courseId) {
		JSONObject json = new JSONObject();
		try {
			json.put("type", 100);
			json.put("courseId", courseId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * 保存课程日志
	 */
	public void saveLog(Context context, String log) {
		if(cache == null){
			cache = new IClassOptionDao(context);
		}
		if (StringUtil.isEmpty(uniqueId)) {
			return;
		}
		// Each entry records the user's puid, the batch id and the insert time; uploads later send
		// that time as the entry's "timestamp".
		IClassOption course = new IClassOption();
		course.setUserId(AccountManager.getInstance().getAccount().getPuid());
		course.setUniqueId(uniqueId);
		course.setInsertTime(System.currentTimeMillis());
		course.setLogData(log);
		cache.insert(course);
	}

	/**
	 * 上传待上传的课程日志
	 */
	public void uploadPending(Context context) {
		final Context ctx = context.getApplicationContext();
		if(cache == null){
			cache = new IClassOptionDao(ctx);
		}
		// Every stored batch id goes to uploadBatch, which uploads the first and continues with
		// the rest only while each reply succeeds.
		List<String> uniqueIds = cache.getUniqueIds();
		if (!uniqueIds.isEmpty()) {
			uploadBatch(ctx, uniqueIds);
		}
	}

	/**
	 * 日志样式 [{"iclassId":"33a9","type":100,"courseId":"208579383","timestamp":123456736},
	 * {"iclassId":"33b6","type":100,"courseId":"208579383","timestamp":123457890}]
	 */
	private void uploadBatch(final Context context,final List<String> uniqueIds) {
		if(cache == null){
			cache = new IClassOptionDao(context);
		}
		// Each call sends only the first id; handleUploadResponse advances through the rest of the
		// list.
		final String uniqueId = uniqueIds.get(0);
		try {
			final List<IClassOption> logList = cache.query(AccountManager.getInstance().getAccount().getPuid(), uniqueId);
			JSONArray jsonArr = new JSONArray();
			if (logList != null && !logList.isEmpty()) {
				for (IClassOption log : logList) {
					// Each stored log text must be a JSON object; a malformed entry throws here,
					// and the catch abandons this batch and the rest of the chain before any
					// request is sent.
					JSONObject json = new JSONObject(log.getLogData());
					json.put("timestamp", log.getInsertTime());
					jsonArr.put(json);
				}
			}
			RetrofitFactory.createBuilder().baseUrl("https://logs.example/").create(CourseApi.class)
					.uploadLog(AccountManager.getInstance().getAccount().getPuid(), ClientInfoUtil.getClientInfo(), 2, "速课",
							jsonArr.toString())
					.enqueue(new Callback<String>() {
						@Override
						public void onResponse(Call<String> call, Response<String> response) {
							int code = response.code();
							String responseJson = response.body();
							handleUploadResponse(context, code, responseJson, uniqueIds,logList,uniqueId);
						}

						// A transport failure changes nothing, so the batch stays stored and
						// getUniqueIds still returns it on a later uploadPending call.
						@Override
						public void onFailure(Call<String> call, Throwable t) {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void handleUploadResponse(Context ctx, int statusCode, String json,List<String> uniqueIds, List<IClassOption> logs,final String uniqueId) {
		try {
			// On this silent path, any reply received, 200 or not, deletes the batch; only a
			// transport failure keeps it.
			if (statusCode == 200) {
				removeLogs(ctx, uniqueId);
				Result result = new Result();
				result.setRawData(json);
				DataParser.parseObject(ctx, result, ResMicroCourse.class);
                // The first entry decides the kind of batch, and only type 100 entries carry the
                // courseId to save under. With no entries, get(0) throws and the catch ends the
                // chain.
                JSONObject logJson = new JSONObject(logs.get(0).getLogData());
				if (logJson.optInt("type", -1) == 100) {
					String courseId = logJson.optString("courseId");
					if (result.getStatus() == 1) {
						if(result.getData() != null){
							submitCourse(ctx, (ResMicroCourse) result.getData(), courseId, result.getMessage(),
									false);
                            // The next batch starts only after a success that carried data, so a
                            // failed or empty reply stops the walk over the remaining ids.
                            if(!uniqueIds.isEmpty()){
                            	uniqueIds.remove(uniqueId);
	                            if(!uniqueIds.isEmpty()){
	                            	uploadBatch(ctx, uniqueIds);
	                            }
                            }
						}
					} else {
						uploading = false;
					}
				}
			} else {
				removeLogs(ctx, uniqueId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传速课日志
	 */
	public void uploadLogs(final Activity activity, String appCourseId, String courseId) {
		// Drops a second request while one is pending.
		if (uploading) {
			return;
		}
		uploading = true;
		try {
			final String uniqueId = appCourseId;
			if (cache == null) {
				cache = new IClassOptionDao(activity.getApplicationContext());
			}
			final List<IClassOption> logList = cache.query(AccountManager.getInstance().getAccount().getPuid(), appCourseId);
			JSONArray jsonArr = new JSONArray();
			if (logList != null && !logList.isEmpty()) {
				for (IClassOption log : logList) {
					JSONObject json = new JSONObject(log.getLogData());
					json.put("timestamp", log.getInsertTime());
					jsonArr.put(json);
				}
			}
			RetrofitFactory.createBuilder().baseUrl("https://logs.example/").create(CourseApi.class)
					.uploadLog(AccountManager.getInstance().getAccount().getPuid(), ClientInfoUtil.getClientInfo(), 2, "速课",
							jsonArr.toString())
					.enqueue(new Callback<String>() {
						@Override
						public void onResponse(Call<String> call, Response<String> response) {
							int code = response.code();
							String json = response.body();
							handleActivityUploadResponse(activity, code, json, logList, courseId, uniqueId);
						}

						@Override
						public void onFailure(Call<String> call, Throwable t) {
							uploading = false;
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void handleActivityUploadResponse(Activity activity, int statusCode, String json, List<IClassOption> logs,
			String courseId, String uniqueId) {
		try {
			if (statusCode == 200) {
				removeLogs(activity, uniqueId);
				Result result = new Result();
				result.setRawData(json);
				DataParser.parseObject(activity, result, ResMicroCourse.class);
				JSONObject logJson = new JSONObject(logs.get(0).getLogData());
				if (logJson.optInt("type", -1) == 100) {
					// A courseId from the caller wins; the one recorded in the first log entry is
					// used only when the caller's is empty.
					if (StringUtil.isEmpty(courseId)) {
						courseId = logJson.optString("courseId");
					}
					if (result.getStatus() == 1) {
						if (result.getData() != null) {
							submitCourse(activity, (ResMicroCourse) result.getData(), courseId, result.getMessage(),
									true);
						}
					} else {
						// A non-success reply still has its batch deleted above; the user only
						// sees the server's message.
						ToastUtil.showMessage(activity, result.getMessage());
					}
				} else {
					// Entries of any other type are deleted without being saved; this posts a
					// second removal of the same batch.
					removeLogs(activity, uniqueId);
				}
			} else {
				// A non-200 reply keeps the batch stored and clears the guard, so the retry
				// dialog's call to uploadLogs is not dropped.
				uploading = false;
				showRetryDialog(activity, courseId, uniqueId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showRetryDialog(final Activity activity, final String courseId, final String uniqueId) {
		// With no usable network no dialog is offered, and the stored batch stays until a later
		// upload.
		if (NetworkUtil.isInvalid(activity)) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				CustomDialog dialog = new CustomDialog(activity);
				dialog.setMessage(R.string.iclass_save_fail);
				dialog.setPositiveButton(R.string.iclass_retry, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Retry sends the same batch id and courseId through uploadLogs again, so
						// the guard and all response handling apply as on the first try.
						uploadLogs(activity, uniqueId, courseId);
					}
				});
				dialog.setNegativeButton(activity.getResources().getString(R.string.public_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				dialog.setCancelable(false);
				dialog.show();
			}
		});
	}

	/**
	 * 提交课程
	 */
	private void submitCourse(final Context context, final ResMicroCourse mc, final String courseId,
			final String errorMsg, final boolean showResult) {
		// Without a courseId nothing is saved, and by this point the log batch has already been
		// deleted.
		if (StringUtil.isEmpty(courseId)) {
			return;
		}
		try {
			RetrofitFactory.createBuilder().baseUrl(ApiUrls.fanyaBaseUrl).create(CourseApi.class)
					.saveSelectInfo(courseId, "0", buildSelectInfo(mc)).enqueue(new Callback<String>() {
						@Override
						public void onResponse(Call<String> call, Response<String> response) {
							// Only the Activity path asks for feedback: success shows a fixed tip,
							// and any other reply shows the message from the earlier log upload
							// reply.
							if (showResult) {
								try {
									JSONObject json = new JSONObject(response.body());
									if (json.optBoolean("status")) {
										ToastUtil.showToast(context, context.getResources().getString(R.string.save_su_ke_tips));
									} else {
										ToastUtil.showToast(context, errorMsg);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}

						@Override
						public void onFailure(Call<String> call, Throwable t) {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String buildSelectInfo(ResMicroCourse mc) {
		String selectInfo = "";
		try {
			// Wraps the micro course as a single Resource under a fixed catalog id, keyed by its
			// uuid with its Gson JSON as content. The serialized list is then nested as a string,
			// so the result looks like {"selectInfo":"[{...}]"}. If a step throws, the method
			// returns whatever selectInfo held at that moment, possibly empty.
			Resource resource = new Resource();
			resource.setCataid("100000026");
			resource.setCataName(ResourceCatalog.CATA_NAMES.get("100000026"));
			resource.setKey(mc.getUuid());
			resource.setContent(GsonProvider.getGson().toJson(mc));
			List<Resource> resources = new ArrayList<>();
			resources.clear();
			resources.add(resource);
			selectInfo = GsonProvider.getGson().toJson(resources);
			JSONObject json = new JSONObject();
			json.put("selectInfo", selectInfo);
			selectInfo = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return selectInfo;
	}

	/**
	 * Runs on the handler thread so the delete and the reset of uploading and uniqueId happen in
	 * order with the other posted work; the current batch id is cleared only when it is the one
	 * removed, so an older batch's upload leaves the running session's batch alone.
	 */
	public void removeLogs(final Context context, final String uniqueId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				uploading = false;
				if(cache == null){
					cache = new IClassOptionDao(context.getApplicationContext());
				}
				cache.delete(AccountManager.getInstance().getAccount().getPuid(), uniqueId);
				if (uniqueId.equals(getUniqueId())) {
					setUniqueId("");// 置空
				}
			}
		});
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

}
