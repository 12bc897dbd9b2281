/*
 * Shows a full-screen popup listing the user's invite codes, lets the user switch to another code
 * or, after a long press, delete one, and reports changes to a listener. show() fills the list
 * from the manager's cached data, shows the window and starts a refresh whose result arrives
 * through requestCallback. The adapter reads the same inviteCodes list and the selectedCode field,
 * so each change to them is followed by notifyAdapterChanged. The popup is its own LifecycleOwner:
 * show() moves it to CREATED before binding the refresh callback, and dismissal moves it to
 * DESTROYED. A tap on an inactive code sends it to the server through selectInviteCode, whose
 * reply decides whether the window closes.
 */
package com.elnoren.mobile.study.home;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.Observer;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.model.Data;
import com.elnoren.mobile.study.webviewer.WebViewerLauncher;
import com.elnoren.network.ApiResponse;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AccountUpdater;
import com.elnoren.study.account.model.Account;
import com.elnoren.util.ErrorMessages;
import com.elnoren.widget.CToast;
import com.fanzhou.widget.popup.PopupHelper;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeItemLongClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class InviteCodePopup implements LifecycleOwner {

    private View loadingView;
    private PopupWindow popupWindow;
    private Fragment fragment;
    /**
     * Owner state for the refresh callback bound in show(); the popup's own lifecycle, not the
     * fragment's, is what marks the binding as ended when the window is dismissed.
     */
    private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    /**
     * Created without a looper argument, so it posts to the looper of the thread that built the
     * popup; used only to defer adapter notifications.
     */
    private Handler handler = new Handler();
    /**
     * Non-null only while a tapped code is being checked with the server; while set, the adapter
     * colors the row with this dwcode instead of the active one. Cleared on a finished reply and
     * on dismiss.
     */
    private InviteCode selectedCode;
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<InviteCode> inviteCodes = new ArrayList<>();
    private InviteCodeAdapter adapter;
    private SwipeMenuRecyclerView recyclerView;
    private InviteCodeCallback requestCallback = new InviteCodeCallback() {

        @Override
        public void onDataChanged() {
            //刷新列表
            InviteCodeData data = InviteCodeManager.getInstance().loadInviteCodeData(fragment.getContext());
            // Remembers which code was active before the list is replaced, so a change of active
            // code can be detected after the refresh.
            InviteCode selected = null;
            for (InviteCode item : inviteCodes) {
                if (item.getIsActive() == 1) {
                    selected = item;
                    break;
                }
            }
            // Refill in place; a null list from the manager leaves the popup empty rather than
            // failing.
            inviteCodes.clear();
            if (data.getList() != null) {
                inviteCodes.addAll(data.getList());
            }
            loadingView.setVisibility(View.GONE);
            notifyAdapterChanged();
            // The listener is told only when an active code existed before and the refreshed list
            // has a different one. Example: before A is active, after the refresh B is active, so
            // onInviteCodeSelected(B) is called; if nothing was active before, no call is made
            // even if B is now active.
            if (selected != null) {
                InviteCode active = null;
                for (InviteCode item : inviteCodes) {
                    if (item.getIsActive() == 1) {
                        active = item;
                        break;
                    }
                }
                if (active != null) {
                    if (!Objects.equals(active.getDwcode(), selected.getDwcode())) {
                        if (listener != null) listener.onInviteCodeSelected(active);
                    }
                }
            }
        }

        @Override
        public boolean onError(String errorMessage) {
            // Returns true only once the message has been shown; with no popup window it returns
            // false and shows nothing.
            if (popupWindow == null) {
                return false;
            }
            loadingView.setVisibility(View.GONE);
            CToast.show(fragment.getContext(), errorMessage);
            return true;
        }

    };
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            // Clears any pending selection so the next show() colors rows by isActive again.
            selectedCode = null;
            if (listener != null) {
                listener.onDismissed();
            }
            // Edit mode is left on close, so the popup reopens without delete buttons.
            if (adapter.isEditMode()) {
                adapter.setEditMode(false);
                notifyAdapterChanged();
            }
            // Ending the lifecycle on dismiss ends the binding made in show() with this popup as
            // owner.
            lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
        }
    };
    private SwipeItemClickListener itemClickListener = new SwipeItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Repeated taps within CommonUtils' fast-click window are ignored, which keeps one tap
            // from starting two selection requests.
            if (CommonUtils.isFastClick()) {
                return;
            }
            // In edit mode a tap only leaves edit mode; it never selects or closes.
            if (adapter.isEditMode()) {
                adapter.setEditMode(false);
                notifyAdapterChanged();
            } else {
                InviteCode item = adapter.getItem(position);
                // Tapping the code that is already active just closes the popup with no request.
                if (item.getIsActive() == 1) {
                    popupWindow.dismiss();
                } else {
                    selectInviteCode(item);
                }
            }
        }
    };
    private SwipeItemLongClickListener itemLongClickListener = new SwipeItemLongClickListener() {
        @Override
        public void onItemLongClick(View view, int position) {
            // A long press on any row turns on edit mode for the whole list; onBindViewHolder then
            // shows delete buttons on the rows that allow deletion.
            adapter.setEditMode(true);
            notifyAdapterChanged();
        }
    };

    public InviteCodePopup(Fragment fragment) {
        this.fragment = fragment;
        // Inflated with a null parent because the view becomes the PopupWindow's content.
        View popupView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.pw_invite_code_list, null);
        recyclerView = popupView.findViewById(R.id.rv_invite_code);
        recyclerView.setLayoutManager(new LinearLayoutManager(fragment.getContext()));
        loadingView = popupView.findViewById(R.id.loading_transparent);
        // Starts hidden; it becomes visible only when a selection or delete request reports
        // loading.
        loadingView.setVisibility(View.GONE);
        //Footer
        View footer = LayoutInflater.from(fragment.getContext()).inflate(R.layout.footer_invite_code_select_unit, null);
        // The footer opens the unit-selection web page and closes the popup.
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewerLauncher.openWebViewer(fragment,
                        InviteCodePopup.this.fragment.getString(R.string.invite_choose_unit),
                        "https://home.portal.example/home/getHomePage?incode=testchrole&v=2");
                popupWindow.dismiss();
            }
        });
        recyclerView.addFooterView(footer);
        recyclerView.setSwipeItemClickListener(itemClickListener);
        recyclerView.setSwipeItemLongClickListener(itemLongClickListener);
        adapter = new InviteCodeAdapter(inviteCodes);
        recyclerView.setAdapter(adapter);
        // Fills the whole screen; the list sits inside popupView, whose own click handler below
        // closes the window when the area around the list is tapped.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Half-transparent black backdrop (alpha 0x7f) drawn behind the list.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x7f000000));
        popupWindow.setOnDismissListener(dismissListener);
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * Shows the cached list right away, then refreshes from the network; requestCallback's
     * onDataChanged replaces the list when the fetch completes.
     */
    public void show(View anchor) {
        // Shows cached codes at once so the list is not empty while the network refresh runs.
        InviteCodeData data = InviteCodeManager.getInstance().loadInviteCodeData(fragment.getContext());
        inviteCodes.clear();
        // data.getList() is used without a null check here, unlike in onDataChanged.
        inviteCodes.addAll(data.getList());
        // A non-empty cache hides the loading view; with an empty cache its visibility is left as
        // it was.
        if (!inviteCodes.isEmpty()) {
            loadingView.setVisibility(View.GONE);
        }
        PopupHelper.show(fragment.getActivity(), anchor, popupWindow);
        // The owner is moved to CREATED before the callback is bound and the fetch is started, so
        // the binding is made against a live owner.
        lifecycleRegistry.markState(Lifecycle.State.CREATED);
        InviteCodeManager.getInstance().bindObserver(this, requestCallback);
        InviteCodeManager.getInstance().fetchInviteCodes(fragment.getContext());
    }

    private void notifyAdapterChanged() {
        // RecyclerView throws if notified while it is computing a layout, so in that case the
        // notification is posted to run after the current pass.
        if (recyclerView.isComputingLayout()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Rechecked because the notification runs later, after the current layout
                    // pass.
                    if (popupWindow == null) return;
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void selectInviteCode(final InviteCode code) {
        // Setting selectedCode and refreshing first colors the tapped row right away while the
        // server check runs.
        selectedCode = code;
        notifyAdapterChanged();
        // The observer is bound to the fragment, not the popup, so a reply still arrives after the
        // popup is dismissed.
        InviteCodeManager.getInstance().observeInviteCodes(fragment, code.getDwcode(), new Observer<ApiResponse<InviteCodeResult>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<InviteCodeResult> response) {
                // Loading shows the spinner; success and error both hide it and clear
                // selectedCode.
                if (response.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (response.isSuccess()) {
                    selectedCode = null;
                    loadingView.setVisibility(View.GONE);
                    InviteCodeResult inviteCodeResult = response.data;
                    // Result 0 means the server refused the code and errorCode picks the handling;
                    // 1 to 4 each pick their own branch below, and any other value does nothing
                    // beyond hiding the spinner.
                    int requestResultStatus = response.data.getResult();
                    if (requestResultStatus == 0) {//请求失败
                        int errorCode = inviteCodeResult.getErrorCode();
                        // For -2 an Account is built from the reply's new fid, dxfid and name and
                        // handed with the login id and tapped dwcode to startValidInvitationCode;
                        // the popup then closes.
                        if (errorCode == -2) {
                            //新账户信息
                            final Account account = new Account();
                            // Appending an empty string turns the numeric fid into the String the
                            // uid needs.
                            account.setUid(inviteCodeResult.getData().getNewfid() + "");
                            account.setDxfid(inviteCodeResult.getData().getNewdxfid());
                            account.setSchoolname(inviteCodeResult.getData().getNewfname());
                            InviteCodeManager.getInstance().startValidInvitationCode(fragment.getActivity(), account, inviteCodeResult.getData().getLoginid(), code.getDwcode());
                            popupWindow.dismiss();
                        } else if (errorCode == -3) {
                            CToast.show(fragment.getContext(), inviteCodeResult.getErrorMsg());
                            popupWindow.dismiss();
                            AccountManager.getInstance().clearAllAccountState();
                        } else if (errorCode == -4) {
                            CToast.show(fragment.getContext(), inviteCodeResult.getErrorMsg());
                            popupWindow.dismiss();
                        } else {
                            // Any other error code shows the server message, or the built-in text
                            // when it is null, and leaves the popup open so another code can be
                            // tried.
                            String tips = inviteCodeResult.getErrorMsg();
                            if (tips == null) tips = "邀请码验证失败";
                            CToast.show(fragment.getContext(), tips);
                        }
                    } else if (requestResultStatus == 1) {
                        // Result 1 stores the returned config's dwcode on the current account,
                        // shows the server message and closes.
                        final InviteCode newConfig = inviteCodeResult.getData().getHomeConfig();
                        AccountManager.getInstance().updateAccount(new AccountUpdater() {
                            @Override
                            public boolean update(Account account) {
                                account.setInvitecode(newConfig.getDwcode());
                                return true;
                            }
                        });
                        CToast.show(fragment.getContext(), response.data.getMsg());
                        popupWindow.dismiss();
                    } else if (requestResultStatus == 2) {
                        // Result 2 saves the returned config through the manager only if it is
                        // marked active; the popup closes either way.
                        InviteCode d = inviteCodeResult.getData().getHomeConfig();
                        if (d.getIsActive() == 1)
                            InviteCodeManager.getInstance().updateInviteCode(fragment.getContext(), d);
                        popupWindow.dismiss();
                    } else if (requestResultStatus == 3) {//请先登录
                        // Result 3 asks for a login and leaves the popup open.
                        AccountManager.getInstance().ensureLoggedIn();
                    } else if (requestResultStatus == 4) {//跳转到补全信息的界面
                        // Result 4 opens the completion screen with the reply data and closes the
                        // popup.
                        InviteCodeManager.getInstance().startCompleteValue(fragment.getActivity(), inviteCodeResult.getData());
                        popupWindow.dismiss();
                    }
                } else if (response.isError()) {
                    // A transport error shows a message built by ErrorMessages from the error and
                    // keeps the popup open.
                    selectedCode = null;
                    loadingView.setVisibility(View.GONE);
                    CToast.show(fragment.getContext(), ErrorMessages.getMessage(fragment.getContext(), response.error));
                }
            }
        });
    }

    /**
     * Checks a code again once its unit's account has logged in (886) or its info was completed
     * (885); the server's answer is acted on as for a tap on the code.
     */
    public void checkAgain(String dwcode) {
        // Only the dwcode is set, since selectInviteCode and the row coloring read nothing else
        // from the code.
        InviteCode code = new InviteCode();
        code.setDwcode(dwcode);
        selectInviteCode(code);
    }

    private void deleteInviteCode(final String dwCode) {
        // Bound to the fragment, so the reply is handled even if the popup closes first.
        InviteCodeManager.getInstance().observeData(fragment, dwCode, new Observer<ApiResponse<Data>>() {

            @Override
            public void onChanged(@Nullable ApiResponse<Data> response) {
                if (response.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (response.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    // Result 1 removes the code from the manager's stored list; any other result
                    // shows the server's error text and keeps the list as it is.
                    if (response.data.getResult() == 1) {
                        CToast.show(fragment.getContext(), response.data.getMsg());
                        InviteCodeManager.getInstance().removeInviteCode(fragment.getContext(), dwCode);
                    } else {
                        CToast.show(fragment.getContext(), response.data.getErrorMsg());
                    }
                } else if (response.isError()) {
                    loadingView.setVisibility(View.GONE);
                    CToast.show(fragment.getContext(), ErrorMessages.getMessage(fragment.getContext(), response.error));
                }
            }
        });
    }

    /**
     * Optional; every call site checks it for null before use.
     */
    private InviteCodeSelectListener listener;

    /**
     * onDismissed is called from the dismiss listener on each close; onInviteCodeSelected only
     * when a refresh finds a different active code.
     */
    public interface InviteCodeSelectListener {

        void onDismissed();

        void onInviteCodeSelected(InviteCode code);

    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setSelectListener(InviteCodeSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Binds the popup's invite codes to rows; reads the outer selectedCode to choose row colors
     * and calls the outer deleteInviteCode from its delete buttons.
     */
    class InviteCodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Set through setEditMode only; callers must follow each change with notifyAdapterChanged
         * for rows to redraw.
         */
        private boolean editMode;
        /**
         * The same list object as the popup's inviteCodes, so in-place changes there are seen
         * here.
         */
        private List<InviteCode> items;

        class InviteCodeViewHolder extends RecyclerView.ViewHolder {

            ImageView deleteButton;
            TextView titleView;
            TextView codeView;

            public InviteCodeViewHolder(View itemView) {
                super(itemView);
                deleteButton = itemView.findViewById(R.id.iv_delete);
                titleView = itemView.findViewById(R.id.tv_title);
                codeView = itemView.findViewById(R.id.tv_code);
            }

        }

        /**
         * Keeps the caller's list itself, so the popup can refill it without giving the adapter a
         * new one.
         */
        InviteCodeAdapter(List<InviteCode> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pw_intive_code_list, parent, false);
            return new InviteCodeViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            InviteCodeViewHolder codeViewHolder = (InviteCodeViewHolder) holder;
            final InviteCode item = getItem(position);
            // A delete button shows only in edit mode and only where canDel is 1.
            if (editMode) {
                // Because view holders are reused, each branch sets both visibility and click
                // listener so a recycled row never keeps another row's delete action.
                if (item.getCanDel() == 1) {
                    codeViewHolder.deleteButton.setVisibility(View.VISIBLE);
                    codeViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!CommonUtils.isFastClick()) {
                                deleteInviteCode(item.getDwcode());
                            }
                        }
                    });
                } else {
                    codeViewHolder.deleteButton.setVisibility(View.GONE);
                    // Clearing the listener as well as hiding the button keeps a recycled row from
                    // deleting the code it showed before.
                    codeViewHolder.deleteButton.setOnClickListener(null);
                }
            } else {
                codeViewHolder.deleteButton.setVisibility(View.GONE);
                codeViewHolder.deleteButton.setOnClickListener(null);
            }
            // The code "000000" gets a fixed title instead of its display name.
            if (Objects.equals("000000", item.getDwcode())) {
                codeViewHolder.titleView.setText("应用");
            } else {
                codeViewHolder.titleView.setText(item.getDisplayname());
            }
            codeViewHolder.codeView.setText(item.getDwcode());

            // With no pending selection the active row gets color 0xFF0099FF and others
            // 0xFF333333; with one pending only the row whose dwcode matches it gets 0xFF0099FF.
            if (selectedCode == null) {
                if (item.getIsActive() == 1) {
                    codeViewHolder.titleView.setTextColor(0xFF0099FF);
                    codeViewHolder.codeView.setTextColor(0xFF0099FF);
                } else {
                    codeViewHolder.titleView.setTextColor(0xFF333333);
                    codeViewHolder.codeView.setTextColor(0xFF333333);
                }
            } else if (Objects.equals(item.getDwcode(), selectedCode.getDwcode())) {
                // A pending selection overrides isActive, so the active row turns 0xFF333333 while
                // another code is being checked.
                codeViewHolder.titleView.setTextColor(0xFF0099FF);
                codeViewHolder.codeView.setTextColor(0xFF0099FF);
            } else {
                codeViewHolder.titleView.setTextColor(0xFF333333);
                codeViewHolder.codeView.setTextColor(0xFF333333);
            }

            // The code line shows only when isshowcode is 1.
            if (item.getIsshowcode() == 1) {
                codeViewHolder.codeView.setVisibility(View.VISIBLE);
            } else {
                codeViewHolder.codeView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Positions index the shared list directly; callers pass positions within its current
         * size.
         */
        public InviteCode getItem(int position) {
            return items.get(position);
        }

        public void setEditMode(boolean editMode) {
            this.editMode = editMode;
        }

        public boolean isEditMode() {
            return editMode;
        }
    }

}
