/*
 * Records, reorders and reads the signed-in user's recently used resources through
 * ResourceRecentDao, mirroring each write to RecentManager2. Group and download-task entry points
 * wrap their input as a Resource, buildResourceLog serializes it into a ResourceLog, and
 * saveRecords sets order number and record count before replacing any stored row. updateRecord and
 * setRecordTop move a row between pinned and unpinned order, and loadRecentResources returns
 * pinned rows ahead of recent ones without duplicates. Writers run off the main thread and post
 * ResourceChangeNotifier.notifyChanged back to it.
 */
package com.elnoren.mobile.recent;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceChangeNotifier;
import com.elnoren.mobile.resource.ResourceParser;
import com.elnoren.mobile.resource.ResourceTreeBuilder;
import com.elnoren.mobile.resource.ResourceUtils;
import com.elnoren.mobile.resource.dao.ResourceDao;
import com.elnoren.mobile.resource.dao.ResourceRecentDao;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.study.account.AccountManager;
import com.elnoren.util.PreferenceUtil;
import com.elnoren.util.Task;
import com.elnoren.util.TaskRunner;
import com.fanzhou.common.GsonProvider;
import com.fanzhou.task.TaskCallback;
import com.fanzhou.util.StringUtil;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executor;

import org.json.JSONException;

/**
 * Keeps per-user recent records in ResourceRecentDao and notifies ResourceChangeNotifier on the main
 * thread after writes.
 */
@NBSInstrumented
public class RecentManager {

    /**
     * Public constant; the methods of this class take their limits as parameters instead of
     * reading it.
     */
    public static final int MAX_RECENT_COUNT = 50;

    /**
     * The account's puid is appended to this prefix, so each account keeps its own added_count
     * preference.
     */
    private static final String COURSE_RECORD_PREF_PREFIX = "courseAddRecentRecord_";
    private static final String ADDED_COUNT_KEY = "added_count";
    /**
     * Re-entrance flag for addCourseRecentRecords: set before its checks, cleared on each early
     * return and in the worker's finally block.
     */
    private static boolean isAddingCourseRecords;

    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static RecentManager INSTANCE = new RecentManager();
    /**
     * Shared pool for both AsyncTask loaders, so they run on it rather than on AsyncTask's default
     * executor.
     */
    private static Executor EXECUTOR = ThreadPools.getExecutor();

    /**
     * Bound to the main looper so notifications posted from worker threads reach listeners on the
     * UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public static RecentManager getInstance() {
        return INSTANCE;
    }

    public void onNoteBookChanged(Context ctx, NoteBook note) {
        // ignore
    }

    /**
     * Wraps the log in a one-element list so it shares saveRecords' thread, filtering and single
     * notification.
     */
    public void saveRecord(Context context, final ResourceLog log) {
        List<ResourceLog> list = new ArrayList<>();
        list.add(log);
        saveRecords(context, list);
    }

    /**
     * Starts a new thread per call. Each log is filtered, mirrored to RecentManager2, given order
     * number and count from any stored row, and written by delete then insert. One notification
     * follows the whole loop; an exception stops the remaining logs and skips the notification.
     */
    public void saveRecords(final Context context, final List<ResourceLog> logs) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (ResourceLog log : logs) {
                        // cataid and key, together with userId, form the lookup key for the stored
                        // row, so logs without them are dropped.
                        if (log.getCataid() == null || log.getKey() == null) {
                            continue;
                        }
                        if (context == null) {
                            continue;
                        }
                        // Guests and logs with empty cataid or no serialized resource are not
                        // stored.
                        if (AccountManager.getInstance().isGuest()
                                || StringUtil.isEmpty(log.getCataid())
                                || StringUtil.isEmpty(log.getResourceJson())) {
                            continue;
                        }
                        // Mirrored to RecentManager2 before the local write, whether or not that
                        // write later succeeds.
                        RecentManager2.getInstance().record(log);
                        ResourceLog oldLog = ResourceRecentDao.getInstance(appContext).getLog(log.getUserId(),
                                log.getCataid(), log.getKey());
                        // An existing row keeps its stored pin state, not the incoming one.
                        // Example: a stored unpinned row with count 3 is rewritten with count 4
                        // and order getMaxOrderNumber(uid); a pinned row keeps its old order
                        // number.
                        if (oldLog != null) {
                            log.setTopSign(oldLog.getTopSign());
                            if (oldLog.getTopSign() == 0) {
                                int maxOrderNumber = ResourceRecentDao.getInstance(appContext).getMaxOrderNumber(log.getUserId());
                                log.setOrderNumber(maxOrderNumber);
                            } else {
                                log.setOrderNumber(oldLog.getOrderNumber());
                            }
                            log.setRecordCount(oldLog.getRecordCount() + 1);
                        } else {
                            // A first-time record gets the current maximum order number and a
                            // count of 1.
                            int maxOrderNumber = ResourceRecentDao.getInstance(appContext).getMaxOrderNumber(log.getUserId());
                            log.setOrderNumber(maxOrderNumber);
                            log.setRecordCount(1);
                        }
                        // Removing the old row first keeps at most one row per (userId, cataid,
                        // key).
                        if (oldLog != null) {//删除再插入
                            ResourceRecentDao.getInstance(appContext).deleteLog(log.getUserId(),
                                    log.getCataid(), log.getKey());
                        }
                        ResourceRecentDao.getInstance(appContext).insertLog(log);
                    }

                    // Posted once per batch, not per log, so listeners refresh once.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ResourceChangeNotifier.getInstance().notifyChanged();
                        }
                    });
                } catch (Exception e) {
                    // Failures are only printed; the caller is not told.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Two hops: a TaskRunner task builds the log, then saveRecord starts its own thread. A null
     * log (guest, missing fields, filtered class entry) records nothing.
     */
    public void addResourceRecord(final Context context, final Resource resource) {
        TaskRunner.execute(new Task() {
            @Override
            public void run() throws Throwable {
                ResourceLog log = buildResourceLog(context, resource);
                if (log != null) {
                    saveRecord(context, log);
                }
            }
        });
    }

    /**
     * Unlike addResourceRecord, the logs are built on the caller's thread; they are then saved as
     * one batch with one notification.
     */
    public void addResourceRecords(Context context, List<Resource> list) {
        List<ResourceLog> result = new ArrayList<>();
        for (Resource r : list) {
            ResourceLog log = buildResourceLog(context, r);
            if (log != null) {
                result.add(log);
            }
        }
        saveRecords(context, result);
    }

    /**
     * Returns null for a null context or resource, a guest, or an empty cataid or content. Parent
     * and sub-resources are detached during serialization so the JSON holds only this node, and
     * restored on every return path, so the resource is briefly altered while this runs.
     */
    public static ResourceLog buildResourceLog(Context context, Resource resource) {
        if (context == null || AccountManager.getInstance().isGuest()
                || resource == null || StringUtil.isEmpty(resource.getCataid())
                || StringUtil.isEmpty(resource.getContent())) {
            return null;
        }
        ResourceLog log = new ResourceLog();
        // Requires a current account; the uid ties the log to that user.
        log.setUserId(AccountManager.getInstance().getAccount().getUid());
        log.setCataid(resource.getCataid());
        log.setKey(resource.getKey());
        // Copied from the resource here, but saveRecords replaces it with the stored value when
        // the row already exists.
        log.setTopSign(resource.getTopsign());
        Resource parent = resource.getParent();
        List<Resource> child = resource.getSubResource();
        // not save children
        resource.setParent(null);
        resource.setSubResource(null);

        // cataid 100000002 entries whose Clazz content has comeFrom 2 are not recorded; the
        // detached links are put back before returning null.
        if (StringUtil.isEqual(resource.getCataid(), "100000002")) {
            Object content = resource.getContents();
            if (content instanceof Clazz) {
                if (((Clazz) content).comeFrom == 2) {
                    resource.setParent(parent);
                    resource.setSubResource(child);
                    return null;
                }
            }
        }

        Gson gson = GsonProvider.getGson();
        // The instrumented serializer is used whenever the provider returns a Gson instance.
        String json = gson instanceof Gson ? NBSGsonInstrumentation.toJson(gson,
                resource) : gson.toJson(resource);
        log.setResourceJson(json);

        resource.setParent(parent);
        resource.setSubResource(child);

        // The timestamp is taken when the log is built, not when saveRecords writes it.
        log.setUpdateTime(System.currentTimeMillis());
        return log;
    }

    /**
     * Stores a group as a Resource whose content is the group's JSON and whose key is its bbsid.
     * cataid is 100000013 when getIsFolder is 0 and 100000024 for any other value.
     */
    public void addGroupRecord(Context context, Group group) {
        if (context == null || group == null) {
            return;
        }
        if (AccountManager.getInstance().isGuest()) {
            return;
        }

        Resource resource = new Resource();
        if (group.getIsFolder() == 0) {
            resource.setCataid("100000013");
        } else {
            resource.setCataid("100000024");
        }
        resource.setKey(group.getBbsid());

        // Same detach-serialize-restore pattern as buildResourceLog, so the JSON omits the parent
        // and nested groups.
        Group parent = group.getParent();
        List<Group> child = group.getList();
        // not save children
        group.setParent(null);
        group.setList(null);

        Gson gson = GsonProvider.getGson();
        String json = gson instanceof Gson ? NBSGsonInstrumentation.
                        toJson(gson, group) :
                gson.toJson(group);

        resource.setContent(json);

        group.setParent(parent);
        group.setList(child);

        // Goes through buildResourceLog, so guest and empty-field checks apply again there.
        addResourceRecord(context, resource);
    }

    /**
     * The task's content must be resource JSON that ResourceParser understands; blank content
     * records nothing.
     */
    public void addDownloadTaskRecord(Context context, DownloadTask downloadTask) {
        if (context == null || downloadTask == null) {
            return;
        }
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        String content = downloadTask.getContent();
        if (StringUtil.isBlank(content)) {
            return;
        }
        try {
            Resource resource = ResourceParser.parse(NBSJSONObjectInstrumentation.init(content));
            addResourceRecord(context, resource);
        } catch (JSONException e) {
            // A parse failure is printed and nothing is recorded.
            e.printStackTrace();
        }
    }

    /**
     * Only rewrites rows that already exist; a missing row ends the thread silently with no
     * notification. Unpinned to pinned takes getMinOrderNumber, pinned to unpinned takes
     * getMaxOrderNumber, and an unchanged pin state keeps the order number already on the record.
     */
    public void updateRecord(Context context, final ResourceLog record) {
        if (context == null || record == null) {
            return;
        }
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResourceLog oldRecord = ResourceRecentDao.getInstance(appContext).getLog(record.getUserId(),
                        record.getCataid(), record.getKey());
                if (oldRecord == null) {
                    return;
                }
                // RecentManager2 is updated only after the row is found.
                RecentManager2.getInstance().updateTop(record);
                // The count comes from storage, so a pin change never resets or bumps it.
                record.setRecordCount(oldRecord.getRecordCount());
                if (oldRecord.getTopSign() == 0) {
                    if (record.getTopSign() == 1) {
                        int minOrderNumber = ResourceRecentDao.getInstance(appContext).getMinOrderNumber(record.getUserId());
                        record.setOrderNumber(minOrderNumber);
                    }
                } else {
                    if (record.getTopSign() == 0) {
                        int maxOrderNumber = ResourceRecentDao.getInstance(appContext).getMaxOrderNumber(record.getUserId());
                        record.setOrderNumber(maxOrderNumber);
                    }
                }
                // Delete then insert, as in saveRecords, keeping one row per key.
                ResourceRecentDao.getInstance(appContext).deleteLog(record.getUserId(),
                        record.getCataid(), record.getKey());
                ResourceRecentDao.getInstance(appContext).insertLog(record);

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ResourceChangeNotifier.getInstance().notifyChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * Reads the DAO on the caller's thread; true means a row was found and an asynchronous update
     * started, false means nothing changed.
     */
    public boolean setRecordTop(Context context, String cataId, String resourceKey, int topSign) {
        String uid = AccountManager.getInstance().getAccount().getUid();
        ResourceLog record = ResourceRecentDao.getInstance(context).getLog(uid, cataId, resourceKey);
        if (record != null) {
            applyTopSign(context, record, topSign);
            return true;
        }
        return false;
    }
    /**
     * Only pinning (topSign 1) logs an analytics event; updateTime is refreshed either way.
     */
    private void applyTopSign(Context context, ResourceLog record, int topSign) {
        if (topSign == 1) {
            MobclickAgent.onEvent(context, "addRecentToTop");
        }
        record.setTopSign(topSign);
        record.setUpdateTime(System.currentTimeMillis());
        updateRecord(context, record);
    }


    /**
     * Pinned logs come first, then up to maxCount recent logs, so the result can exceed maxCount
     * by the number of pinned rows. An exception keeps whatever was collected so far.
     */
    public void loadRecentResources(Context context, final int maxCount, final TaskCallback callback) {
        final Context appContext = context.getApplicationContext();
        new AsyncTask<Void, Void, ArrayList<Resource>>() {
            @Override
            protected ArrayList<Resource> doInBackground(Void... params) {
                ArrayList<Resource> result = new ArrayList<>();
                try {
                    List<ResourceLog> logs = new ArrayList<>();
                    logs.addAll(ResourceRecentDao.getInstance(appContext).getTopLogsByUid(AccountManager.getInstance().getAccount().getUid()));
                    logs.addAll(ResourceRecentDao.getInstance(appContext).getRecentLogsByUid(AccountManager.getInstance().getAccount().getUid(), maxCount));
                    Gson gson = GsonProvider.getGson();
                    for (ResourceLog log : logs) {
                        // Logs lacking cataid, key or stored JSON are skipped, as are resources
                        // that deserialize without cataid or content.
                        if (log != null && !StringUtil.isEmpty(log.getCataid())
                                && !StringUtil.isEmpty(log.getKey())
                                && !StringUtil.isEmpty(log.getResourceJson())) {

                            String resJson = log.getResourceJson();
                            Resource resource = gson instanceof Gson ?
                                    NBSGsonInstrumentation.fromJson(
                                            (Gson) gson, resJson, Resource.class) :
                                    gson.fromJson(resJson, Resource.class);
                            if (resource != null) {
                                if (!StringUtil.isEmpty(resource.getCataid())
                                        && !StringUtil.isEmpty(resource.getContent())) {
                                    // A linear scan of the collected list on (cataid, key); the
                                    // first occurrence wins, so a pinned copy shadows the same
                                    // resource in the recent part.
                                    boolean exist = false;
                                    for (Resource r : result) {
                                        if (StringUtil.isEqual(r.getCataid(), resource.getCataid())
                                                && StringUtil.isEqual(r.getKey(), resource.getKey())) {
                                            exist = true;
                                            break;
                                        }
                                    }
                                    if (!exist) {
                                        // Pin state comes from the log, not from the JSON, which
                                        // may be stale after updateRecord.
                                        resource.setTopsign(log.getTopSign());
                                        result.add(resource);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(ArrayList<Resource> result) {
                if (callback != null) {
                    callback.onPostExecute(result);
                }
            }
        }.executeOnExecutor(EXECUTOR);
    }

    /**
     * One-time seeding of up to maxRecordsCount pinned course records per account. A stored
     * added_count above 0 or any existing log ends the run and marks it done.
     */
    public void addCourseRecentRecords(final Context context, final int maxRecordsCount) {
        // Set before the preference and DAO checks; each early return below clears it.
        if (isAddingCourseRecords) {
            return;
        }
        isAddingCourseRecords = true;

        final Context appContext = context.getApplicationContext();

        // A positive stored count means seeding already ran for this account. The preference is
        // keyed by puid while the DAO is queried by uid.
        if (PreferenceUtil.getInt(appContext,
                COURSE_RECORD_PREF_PREFIX + AccountManager.getInstance().getAccount().getPuid(),
                ADDED_COUNT_KEY, 0) > 0) {
            isAddingCourseRecords = false;
            return;
        }

        List<ResourceLog> list = ResourceRecentDao.getInstance(appContext).getLogsByUid(AccountManager.getInstance().getAccount().getUid());
        // Existing records also count as seeded: their number is stored so later calls stop at the
        // preference check.
        if (list != null && !list.isEmpty()) {
            PreferenceUtil.putInt(appContext, COURSE_RECORD_PREF_PREFIX + AccountManager.getInstance().getAccount().getPuid(), ADDED_COUNT_KEY, list.size());
            isAddingCourseRecords = false;
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Resource> recentRecords = new ArrayList<>();

                    // step 1. build the resource tree of the user
                    List<Resource> allResources = ResourceDao.getInstance(context).getResourcesByUid(
                            AccountManager.getInstance().getAccount().getUid());
                    // The tree is built from all of the user's stored resources and sorted, so the
                    // search below follows sorted order.
                    Resource root4Course = ResourceTreeBuilder.build();
                    ResourceTreeBuilder.attachResources(root4Course, allResources);
                    ResourceUtils.sort(root4Course);

                    // step 2. find the first maxRecordsCount course items
                    Queue<Resource> queue = new ArrayDeque<>();
                    queue.add(root4Course);
                    while (queue.size() != 0) {
                        Resource resource = queue.poll();
                        // Missing child lists are replaced with empty lists in place so the loop
                        // can iterate them.
                        if (resource.getSubResource() == null) {
                            resource.setSubResource(new ArrayList<Resource>());
                        }
                        for (Resource r : resource.getSubResource()) {
                            if (StringUtil.isEqual(r.getCataid(), "100000017")) {
                                queue.add(r);
                            } else if (StringUtil.isEqual(r.getCataid(), "100000002")) {
                                r.setTopsign(1);
                                recentRecords.add(r);
                                if (recentRecords.size() >= maxRecordsCount) {
                                    break;
                                }
                            }
                        }
                        // The inner break only leaves the child loop; this check ends the walk.
                        if (recentRecords.size() >= maxRecordsCount) {
                            break;
                        }
                    }

                    // step 3. batch record these items
                    if (!recentRecords.isEmpty()) {
                        List<ResourceLog> logs = new ArrayList<>();
                        for (Resource r : recentRecords) {
                            ResourceLog resourceLog = buildResourceLog(appContext, r);
                            if (resourceLog != null) {
                                // Pinned so saveRecords inserts new rows as pinned; existing rows
                                // cannot exist at this point.
                                resourceLog.setTopSign(1);
                                logs.add(resourceLog);
                            }
                        }
                        if (!logs.isEmpty()) {
                            saveRecords(appContext, logs);
                            // Written right after saveRecords starts its thread, before those
                            // writes finish, and counts collected resources rather than built
                            // logs. With no logs built nothing is stored, so a later call tries
                            // again.
                            PreferenceUtil.putInt(appContext,
                                    COURSE_RECORD_PREF_PREFIX + AccountManager.getInstance().getAccount().getPuid(),
                                    ADDED_COUNT_KEY,
                                    recentRecords.size());
                        }
                    }
                } catch (Throwable e) {
                    // failures are silently ignored
                } finally {
                    // Cleared even on failure, so a later call can retry.
                    isAddingCourseRecords = false;
                }
            }
        }).start();
    }

    /**
     * Returns every stored log from getAllLogs, without the per-user filter of
     * loadRecentResources; a null DAO result gives an empty list.
     */
    public void loadRecentLogs(Context context, final TaskCallback callback) {
        final Context appContext = context.getApplicationContext();
        new AsyncTask<Void, Void, ArrayList<ResourceLog>>() {
            @Override
            protected ArrayList<ResourceLog> doInBackground(Void... params) {
                ArrayList<ResourceLog> result = new ArrayList<>();
                try {
                    List<ResourceLog> list2 =
                            ResourceRecentDao.getInstance(appContext).getAllLogs();
                    if (list2 == null) {
                        return result;
                    }
                    result.addAll(list2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(ArrayList<ResourceLog> result) {
                if (callback != null) {
                    callback.onPostExecute(result);
                }
            }
        }.executeOnExecutor(EXECUTOR);
    }

    /**
     * These delegate straight to the DAO on the caller's thread, unlike the loaders above.
     */
    public boolean hasRecords(Context context) {
        return ResourceRecentDao.getInstance(context).hasRecords();
    }

    public void clearRecords(Context context) {
        ResourceRecentDao.getInstance(context).clearRecords();
    }

    public void closeRecords(Context context) {
        ResourceRecentDao.getInstance(context).close();
    }

}
