/*
 * Keeps each user's list of invite codes cached in preferences, refreshes it through
 * InviteCodeRepository, and tells lifecycle-bound callbacks when the list changes or a request
 * fails. fetchInviteCodes marks a request as running, saves the server list only while the same
 * account is still current, and then notifies callbacks. updateInviteCode and removeInviteCode
 * edit a freshly loaded list and save it the same way. Callbacks are keyed by LifecycleOwner and
 * dropped on ON_DESTROY, with the removal posted to the main thread. The remaining methods read or
 * write per-user status flags, pass observers through to the repository, and start activities for
 * a result.
 */
package com.elnoren.mobile.study.home;

import android.app.Activity;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;

import com.elnoren.json.converter.JsonConverterProvider;
import com.elnoren.mobile.login.ui.CompleteValueActivity;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.login.ui.ValidInvitationCodeActivity;
import com.elnoren.mobile.study.model.Data;
import com.elnoren.network.ApiResponse;
import com.elnoren.network.callback.ApiCallback;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.util.ErrorMessages;
import com.elnoren.util.PreferenceUtil;
import com.elnoren.util.ResultTask;
import com.elnoren.util.Task;
import com.elnoren.util.StringUtils;
import com.elnoren.util.TaskRunner;
import com.fanzhou.util.StringUtil;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

@NBSInstrumented
public class InviteCodeManager {
    private static final String INVITE_CODE_KEY = "inviteCode";
    private static final String DATA_KEY = "data";
    private static final String HAS_UNITHP_STATUS_KEY = "hasUnithpStatus";
    private static final String HOME_STATE_KEY = "homeState";

    private static InviteCodeManager instance;

    /**
     * unbindObserver posts its removal here, so a destroyed owner stays in the map until the main
     * looper runs that message.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * There is one callback per owner, and binding a different callback for the same owner
     * replaces it. Insertion order decides which callback notifyError offers a message to first.
     */
    private Map<LifecycleOwner, InviteCodeCallback> observers = new LinkedHashMap<>();

    /**
     * Set under the class lock in fetchInviteCodes and cleared in both the success and failure
     * paths, so at most one fetch is in flight at a time.
     */
    private boolean requesting;

    private InviteCodeManager() {
    }

    public static InviteCodeManager getInstance() {
        if (instance == null) {
            synchronized (InviteCodeManager.class) {
                if (instance == null) {
                    instance = new InviteCodeManager();
                }
            }
        }
        return instance;
    }

    // Preference file name, scoped per logged-in user
    private String getInviteCodeKey() {
        // For example, a signed-in user with puid "42" gets the file "inviteCode_42", while a
        // guest shares the plain "inviteCode" file.
        if (!AccountManager.getInstance().isGuest()) {
            return INVITE_CODE_KEY + "_" + AccountManager.getInstance().getAccount().getPuid();
        }
        return INVITE_CODE_KEY;
    }

    public void clearInviteCodeCache(Context context) {
        // This clears the whole per-user file: the cached list, the unithp status and the home
        // state.
        PreferenceUtil.clear(context, getInviteCodeKey());
    }

    public void bindObserver(LifecycleOwner owner, InviteCodeCallback observer) {
        // Rebinding the same callback to the same owner does nothing. Binding a different one adds
        // another lifecycle observer, and each of those removes itself on destroy.
        if (observers.get(owner) != observer) {
            owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        unbindObserver(lifecycleOwner);
                        lifecycleOwner.getLifecycle().removeObserver(this);
                    }
                }
            });
            observers.put(owner, observer);
        }
    }

    public void unbindObserver(LifecycleOwner owner) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator<Map.Entry<LifecycleOwner, InviteCodeCallback>> iterator =
                        observers.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<LifecycleOwner, InviteCodeCallback> entry = iterator.next();
                    // Owners are compared by identity, matching how the map was keyed in
                    // bindObserver.
                    if (entry.getKey() == owner) {
                        iterator.remove();
                        break;
                    }
                }
            }
        });
    }

    private void notifyDataChanged() {
        for (InviteCodeCallback observer : observers.values()) {
            // Null callbacks are skipped.
            if (observer != null) {
                observer.onDataChanged();
            }
        }
    }

    private void notifyError(String errorMessage) {
        for (InviteCodeCallback observer : observers.values()) {
            // The loop stops at the first callback that returns true, so later callbacks never see
            // the message. If none returns true, every callback gets it.
            if (observer != null && observer.onError(errorMessage)) {
                break;
            }
        }
    }

    /**
     * Always returns a data object whose list is non-null, so callers can iterate and edit it
     * directly. emptyData is the fallback handed to TaskRunner, and is also returned when nothing
     * is stored.
     */
    public InviteCodeData loadInviteCodeData(final Context context) {
        final InviteCodeData emptyData = new InviteCodeData();
        emptyData.setList(new ArrayList<InviteCode>());
        return TaskRunner.execute(emptyData, new ResultTask<InviteCodeData>() {

            @Override
            public InviteCodeData run() throws Throwable {
                String jsonText = PreferenceUtil.getString(context, getInviteCodeKey(), DATA_KEY, null);
                if (StringUtils.isNotEmpty(jsonText)) {
                    InviteCodeData data = JsonConverterProvider.fromJson(jsonText, InviteCodeData.class);
                    // Stored JSON that has no list still gets an empty one, which keeps the
                    // non-null promise made above.
                    if (data.getList() == null) {
                        data.setList(new ArrayList<InviteCode>());
                    }
                    return data;
                }
                return emptyData;
            }
        });
    }

    /**
     * Nothing is written when there is no account, or when the account is no longer the current
     * one. The file name comes from getInviteCodeKey() at write time.
     */
    private void saveInviteCodeData(Context context, Account account, InviteCodeData data) {
        Account current = AccountManager.getInstance().getAccount();
        if (account != null && current != null && Objects.equals(account.getPuid(), current.getPuid())) {
            String key = getInviteCodeKey();
            Gson gson = new Gson();
            // gson is never null here, so the instanceof test is true and
            // NBSGsonInstrumentation.toJson produces the stored string.
            PreferenceUtil.putString(context, key, DATA_KEY,
                    !(gson instanceof Gson) ? gson.toJson(data) : NBSGsonInstrumentation.toJson(gson, data));
        }
    }

    @MainThread
    public void fetchInviteCodes(final Context context) {
        // The asynchronous callbacks capture the application context rather than the caller's
        // context.
        final Context appContext = context.getApplicationContext();
        // This quick check runs without the lock and is repeated inside it before requesting is
        // set. When there is no account, the method returns without setting the flag.
        if (requesting) {
            return;
        }
        final Account account;
        synchronized (InviteCodeManager.class) {
            if (requesting) {
                return;
            }
            account = AccountManager.getInstance().getAccount();
            if (account == null) {
                return;
            }
            requesting = true;
        }
        // The account captured above is handed to saveInviteCodeData, so a response that arrives
        // after the user has switched is not written.
        InviteCodeRepository.getInstance().requestInviteCodes(account.getUid(),
                new ApiCallback<Data<InviteCodeData>>() {
                    @Override
                    public void onSuccess(Data<InviteCodeData> data) {
                        requesting = false;
                        // Only result 1 counts as success. A null data or list becomes empty, so
                        // an empty list is saved over the previous cache. Any other result passes
                        // errorMsg to the callbacks.
                        if (data.getResult() == 1) {
                            if (data.getData() == null) {
                                data.setData(new InviteCodeData());
                            }
                            if (data.getData().getList() == null) {
                                data.getData().setList(new ArrayList<InviteCode>());
                            }
                            saveInviteCodeData(appContext, account, data.getData());
                            notifyDataChanged();
                        } else {
                            notifyError(data.getErrorMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        requesting = false;
                        notifyError(ErrorMessages.getMessage(appContext, throwable));
                    }
                });
    }

    public void updateInviteCode(Context context, InviteCode inviteCode) {
        // The list is edited on a freshly loaded copy. The first active code, and only that one,
        // is switched off. The given code then replaces the entry with the same dwcode, or goes to
        // the front if there is none. For example, [A(active), B] updated with a new C gives [C,
        // A(inactive), B], and updated with B gives [A(inactive), B].
        InviteCodeData data = getInstance().loadInviteCodeData(context);
        List<InviteCode> list = data.getList();
        Iterator<InviteCode> iterator = list.iterator();
        while (iterator.hasNext()) {
            InviteCode code = iterator.next();
            if (code.getIsActive() == 1) {
                code.setIsActive(0);
                break;
            }
        }
        boolean found = false;
        for (int i = 0; i < list.size(); i++) {
            if (Objects.equals(list.get(i).getDwcode(), inviteCode.getDwcode())) {
                list.set(i, inviteCode);
                found = true;
                break;
            }
        }
        if (!found) {
            list.add(0, inviteCode);
        }
        saveInviteCodeData(context, AccountManager.getInstance().getAccount(), data);
        notifyDataChanged();
    }

    public void observeInviteCodes(LifecycleOwner owner, String uid, Observer<ApiResponse<InviteCodeResult>> observer) {
        // A null owner or uid returns before anything is registered, so the observer is never
        // called.
        if (owner == null || uid == null) {
            return;
        }
        InviteCodeRepository.getInstance().observeInviteCodes(owner, uid, observer);
    }

    public void observeInviteCodesPage(LifecycleOwner owner, String keyword, int currentPage, int pageNum, int num, Observer<ApiResponse<InviteCodeResult>> observer) {
        // The same guard applies here, with keyword in place of uid. The page arguments are
        // forwarded unchanged.
        if (owner == null || keyword == null) {
            return;
        }
        InviteCodeRepository.getInstance().observeInviteCodesPaged(owner, keyword, currentPage, pageNum, num, observer);
    }

    public void observeData(LifecycleOwner owner, String uid, Observer<ApiResponse<Data>> observer) {
        if (owner == null || uid == null) {
            return;
        }
        InviteCodeRepository.getInstance().observeHomeConfig(owner, uid, observer);
    }

    public void removeInviteCode(Context context, String dwCode) {
        // Only the first entry with a matching dwcode is removed. The list is saved and callbacks
        // are notified only when an entry was found.
        InviteCodeData data = loadInviteCodeData(context);
        Iterator<InviteCode> iterator = data.getList().iterator();
        while (iterator.hasNext()) {
            InviteCode code = iterator.next();
            if (Objects.equals(code.getDwcode(), dwCode)) {
                iterator.remove();
                saveInviteCodeData(context, AccountManager.getInstance().getAccount(), data);
                notifyDataChanged();
                break;
            }
        }
    }

    public int getUnithpStatus(Context context) {
        // When nothing is stored for this user, the status reads as 1.
        return PreferenceUtil.getInt(context, getInviteCodeKey(), HAS_UNITHP_STATUS_KEY, 1);
    }

    /**
     * 1 while a home page opened as the unit's own home is shown, 0 after.
     */
    public void setHomeState(Context context, int state) {
        PreferenceUtil.putInt(context, getInviteCodeKey(), HOME_STATE_KEY, state);
    }

    public void setUnithpStatus(Context context, int status) {
        // This is written to the same per-user file as the list, so clearInviteCodeCache also
        // resets it.
        PreferenceUtil.putInt(context, getInviteCodeKey(), HAS_UNITHP_STATUS_KEY, status);
    }

    public void startValidInvitationCode(Activity activity, Account account, int accountType, String inviteCodeString) {
        Intent intent = new Intent(activity, ValidInvitationCodeActivity.class);
        intent.putExtra("accountType", accountType);
        intent.putExtra("unitInfo", account);
        intent.putExtra("inviteCode", inviteCodeString);
        // The result comes back to the caller's onActivityResult under request code 886.
        activity.startActivityForResult(intent, 886);
    }

    public void startInvitationCode(Activity activity) {
        Intent intent = new Intent(activity, InvitationCodeActivity.class);
        intent.putExtra("fromWhere", "home_update");
        // The result comes back under request code 889.
        activity.startActivityForResult(intent, 889);
    }

    public void startCompleteValue(Activity activity, InviteCodeResultData data) {
        // Runs through TaskRunner so a problem reading data does not escape to the caller. The
        // title falls back to a fixed prompt when des is empty.
        TaskRunner.execute(new Task() {
            @Override
            public void run() throws Throwable {
                String des = data.getDes();
                if (StringUtil.isEmpty(des)) {
                    des = "请完善信息";
                }
                String field = data.getField();
                Intent intent = new Intent(activity, CompleteValueActivity.class);
                intent.putExtra("title", des);
                intent.putExtra("hint", field);
                intent.putExtra("inviteCode", data.getInvitecode());
                // The account type is fixed at 0 here, whereas startValidInvitationCode takes it
                // from its caller.
                intent.putExtra("accountType", 0);
                activity.startActivityForResult(intent, 885);
            }
        });
    }
}
