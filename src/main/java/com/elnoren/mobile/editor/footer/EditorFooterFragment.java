/*
 * Runs the footer bar under a note editor. It switches one panel container among three child
 * fragments: an operation menu, a style selector and a voice recorder. Each child is found by its
 * tag, and the visible one is tracked in mode. Taps on footer rows, and callbacks from the child
 * fragments, go to the one FooterListener the host sets. The recording and voicePaused flags
 * decide when an unread badge and a VoicePanelShownEvent are raised. EventBus registration runs
 * from onActivityCreated to onDestroy. The recent-picture DAO is open only between onResume and
 * onPause.
 */
package com.elnoren.mobile.editor.footer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.core.util.DimenUtils;
import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.event.VoicePanelShownEvent;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.manager.VoiceRecordManager;
import com.elnoren.mobile.chat.ui.RecentPicturePopup;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.editor.bean.EditingItemStatus;
import com.elnoren.mobile.editor.event.EditingItemStatusEvent;
import com.elnoren.mobile.editor.manager.EditingStatusManager;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.dao.RecentPictureDao;
import com.elnoren.mobile.live.LiveStateManager;
import com.elnoren.mobile.live.event.LiveReadyEvent;
import com.elnoren.mobile.note.ui.NoteEditFragment;
import com.elnoren.mobile.note.ui.VoiceRecordFragment;
import com.elnoren.mobile.permission.PermissionHelper;
import com.fanzhou.common.ImageItem;
import com.fanzhou.util.NetworkUtil;
import com.fanzhou.util.StringUtil;
import com.fanzhou.util.ToastUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NBSInstrumented
public class EditorFooterFragment extends BaseFragment implements View.OnClickListener,
        ToolSelectionListener, VoiceRecordFragment.NoteFragmentListener {
    /**
     * The child fragment manager restores children under these tags, so all lookups go through
     * them rather than through the fields alone.
     */
    private static String operationTag = "operation";
    private static String voiceTag = "voice";
    private static final String fontSelectTag = "TAG_FONTSELECT";

    /**
     * Passed to PermissionHelper, and matched again in onActivityResult to retry starting voice
     * recording.
     */
    private static final int permissionRequestCode = 0xa010;

    /**
     * Always returns false; the footer does nothing with typed text.
     */
    @Override
    public boolean onTextInput(CharSequence charSequence) {
        return false;
    }

    @Override
    public void onExpressionDelete() {

    }

    @Override
    public void onExpressionSetting() {

    }

    @Override
    public void onSmileSelected(SmileUtils.SmileListener smileListener) {

    }

    /**
     * The host's single sink for footer events; onPanelShown fires at the start of each of the
     * three show methods, before any fragment transaction.
     */
    public interface FooterListener {
        void onToolbarAction(int action);
        void onResourceAction(int menuId, boolean fromToolbar);
        void onAttachmentSelected(Attachment attachment);
        void onTextChanged2(String text);
        void onVoiceActiveChanged(boolean active);
        void onMenuAction(int menuId);
        void onAttachmentRemoved(Attachment attachment);
        void onCheckboxToggled(boolean checked);
        void onStyleToggled(boolean toggled);
        void onComposeToggled(boolean toggled);
        void onEditorReset();
        void onVoiceCancelled();
        void onPanelShown();
        void onRecordCompleted();
    }

    /**
     * May stay null; every call site checks it, so an unattached footer silently drops events.
     */
    private FooterListener listener;

    /**
     * Draft key set through setDraftText; handed to a new voice fragment as its content key, and
     * compared by isSameContent against the recorder's pending key.
     */
    private String content;
    /**
     * Runs the delayed show and dismiss of the recent-picture popup.
     */
    protected Handler mainHandler = new Handler();

    protected ImageView operationIcon;
    protected RelativeLayout operaPanelButton;
    protected ImageView voiceIcon;
    protected TextView unreadCount;
    private View operationRow;
    protected View footerPanel;
    protected OperationFragment fontFragment;
    protected FontSelectFragment styleFragment;
    protected RecentPicturePopup picturePopup;
    private LinearLayout keyboardLayout;
    private View cameraRow;
    private View bottomView;
    private View checkboxRow;

    private ImageView fontSelIcon;
    private ImageView composeSelIcon;
    private ImageView styleSelIcon;
    private ImageView checkboxIcon;
    private View fontSelRow;
    private View composeRow;
    private View styleRow;

    /**
     * Exactly one of MODE_NONE, MODE_OPERATION, MODE_FONT or MODE_VOICE; each show method sets its
     * own value and hidePanels resets it to MODE_NONE.
     */
    public int mode = MODE_NONE;
    /**
     * True from the creation of a new voice fragment (or onRecordResumed) until a stop, cancel,
     * close, attachment or delete callback clears it; together with voicePaused it drives the
     * badge.
     */
    public boolean recording = false;
    public boolean voicePaused = false;

    public static final int MODE_NONE = 0;
    public static final int MODE_OPERATION = 2;
    public static final int MODE_FONT = 3;
    public static final int MODE_VOICE = 4;

    /**
     * Cleared on the first permission request, so later toggles call startVoiceRecord directly,
     * whatever the user answered.
     */
    private boolean canRequestPermission = true;

    /**
     * Created in onResume and closed in onPause, so showRecentPicture works only while the
     * fragment is resumed.
     */
    private RecentPictureDao pictureDao;

    private SharedPreferences recentPicturePrefs;

    /**
     * Set only when startVoiceRecord builds a new recorder; showVoicePanel adds this instance when
     * no fragment carries the voice tag.
     */
    private VoiceRecordFragment voiceFragment;

    /**
     * Used only for the one-second delayed onMenuAction after a new voice fragment is created.
     */
    private Handler delayHandler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fra_richtext_operation_bottom, null);
        initViews(rootView);

        return rootView;
    }

    /**
     * Looks up footer views and wires their clicks. The operation row's listener is attached
     * later, in onActivityCreated. The badge and checkbox row start hidden.
     */
    private void initViews(View rootView) {
        operationIcon = (ImageView) rootView.findViewById(R.id.iv_operation);
        operationRow = rootView.findViewById(R.id.rl_operation);
        footerPanel = rootView.findViewById(R.id.fl_footer_panel);
        bottomView = rootView.findViewById(R.id.vg_bottom);

        cameraRow = rootView.findViewById(R.id.rl_camera);
        cameraRow.setOnClickListener(this);

        operaPanelButton = (RelativeLayout) rootView.findViewById(R.id.rlBtnOperaPanel);
        operaPanelButton.setOnClickListener(this);

        voiceIcon = (ImageView) rootView.findViewById(R.id.iv_voice);

        unreadCount = (TextView) rootView.findViewById(R.id.tv_unread_count);
        unreadCount.setVisibility(View.GONE);

        keyboardLayout = (LinearLayout) rootView.findViewById(R.id.llkeyboard);
        keyboardLayout.setOnClickListener(this);

        fontSelIcon = (ImageView) rootView.findViewById(R.id.iv_font_sel);
        fontSelRow = rootView.findViewById(R.id.rl_font_sel);
        fontSelRow.setOnClickListener(this);

        composeSelIcon = (ImageView) rootView.findViewById(R.id.iv_compose_sel);
        composeRow = rootView.findViewById(R.id.rl_compose_select);
        composeRow.setOnClickListener(this);

        styleSelIcon = (ImageView) rootView.findViewById(R.id.iv_style_sel);
        styleRow = rootView.findViewById(R.id.rl_style_select);
        styleRow.setOnClickListener(this);

        checkboxIcon = (ImageView) rootView.findViewById(R.id.iv_checkbox_sel);
        checkboxRow = rootView.findViewById(R.id.rl_checkbox_sel);
        checkboxRow.setVisibility(View.GONE);
        checkboxRow.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with unregister in onDestroy; needed for the EditingItemStatusEvent and
        // LiveReadyEvent subscribers.
        EventBus.getDefault().register(this);

        recentPicturePrefs = getActivity().getSharedPreferences("recent_picture", Context.MODE_PRIVATE);

        picturePopup = new RecentPicturePopup(getActivity());

        // A restored footer keeps its restored panels, which get their listeners again below.
        fontFragment = (OperationFragment) getChildFragmentManager().findFragmentByTag(operationTag);
        styleFragment = (FontSelectFragment) getChildFragmentManager().findFragmentByTag(fontSelectTag);
        // A new style selector is not added here; showStylePanel adds it lazily on first use.
        if (styleFragment == null) {
            styleFragment = new FontSelectFragment();
        }
        // A new operation panel is added at once, inside a container that is hidden a few lines
        // below, so it stays out of sight until shown.
        if (fontFragment == null) {
            fontFragment = new OperationFragment();
            // The panel receives the same arguments this footer was created with.
            fontFragment.setArguments(getArguments());
            getChildFragmentManager().beginTransaction().add(R.id.fl_footer_panel, fontFragment, operationTag).commitAllowingStateLoss();
        }
        // Must run after both lookups; restored children do not keep their listeners, so both
        // panels are re-pointed at this footer.
        bindFragments();

        operationRow.setOnClickListener(this);

        footerPanel.setVisibility(View.GONE);

        // A picked recent picture reaches the host as onTextChanged2 with the file path.
        picturePopup.setPictureSelectListener(new RecentPicturePopup.PictureSelectListener() {
            @Override
            public void onPictureSelected(String filePath) {
                if (listener != null) {
                    listener.onTextChanged2(filePath);
                }
            }
        });
    }

    /**
     * Call before the first voice recording, because the key is copied into the voice fragment
     * only when that fragment is created.
     */
    public void setDraftText(String draftText) {
        this.content = draftText;
    }

    public void bindFragments() {
        if (fontFragment != null) {
            fontFragment.setOperationListener(this);
        }
        if (styleFragment != null) {
            styleFragment.setToolSelectionListener(this);
        }
    }

    /**
     * Each show and hide is its own commitAllowingStateLoss transaction, so a state save between
     * them loses no step. The else branch re-adds the field instance when the tag lookup finds
     * nothing.
     */
    public void showOperationPanel() {
        if (listener != null) {
            listener.onPanelShown();
        }
        footerPanel.setVisibility(View.VISIBLE);
        Fragment fragmentByTag = getChildFragmentManager().findFragmentByTag(operationTag);
        if (fragmentByTag != null) {
            getChildFragmentManager().beginTransaction().show(fragmentByTag).commitAllowingStateLoss();
        } else {
            getChildFragmentManager().beginTransaction().add(R.id.fl_footer_panel, fontFragment, operationTag).commitAllowingStateLoss();
        }
        Fragment voiceFragment = getChildFragmentManager().findFragmentByTag(voiceTag);
        if (voiceFragment != null) {
            getChildFragmentManager().beginTransaction().hide(voiceFragment).commitAllowingStateLoss();
        }
        Fragment fontFragment = getChildFragmentManager().findFragmentByTag(fontSelectTag);
        if (fontFragment != null) {
            getChildFragmentManager().beginTransaction().hide(fontFragment).commitAllowingStateLoss();
        }
        operationIcon.setImageResource(R.drawable.icon_note_down);

        mode = MODE_OPERATION;
        // While a recording runs unpaused and a panel other than the recorder is in front, the
        // badge appears and the event reports the voice panel as not shown.
        if (recording && !voicePaused) {
            unreadCount.setVisibility(View.VISIBLE);
            EventBus.getDefault().post(new VoicePanelShownEvent(false));
        }
    }

    /**
     * Takes a status snapshot when EditingStatusManager has none, so a current status exists
     * before the style selector appears.
     */
    public void showStylePanel() {
        if (listener != null) {
            listener.onPanelShown();
        }
        footerPanel.setVisibility(View.VISIBLE);
        if (EditingStatusManager.getInstance(getContext()).getCurrentStatus() == null) {
            EditingStatusManager.getInstance(getContext()).snapshot();
        }
        Fragment fragmentByTag = getChildFragmentManager().findFragmentByTag(fontSelectTag);
        if (fragmentByTag != null) {
            getChildFragmentManager().beginTransaction().show(fragmentByTag).commitAllowingStateLoss();
        } else {
            getChildFragmentManager().beginTransaction().add(R.id.fl_footer_panel, styleFragment, fontSelectTag).commitAllowingStateLoss();
        }
        Fragment operationFrag = getChildFragmentManager().findFragmentByTag(operationTag);
        if (operationFrag != null) {
            getChildFragmentManager().beginTransaction().hide(operationFrag).commitAllowingStateLoss();
        }
        Fragment voiceFragment = getChildFragmentManager().findFragmentByTag(voiceTag);
        if (voiceFragment != null) {
            getChildFragmentManager().beginTransaction().hide(voiceFragment).commitAllowingStateLoss();
        }
        operationIcon.setImageResource(R.drawable.note_panel_open);

        footerPanel.setVisibility(View.VISIBLE);
        mode = MODE_FONT;
        if (recording && !voicePaused) {
            unreadCount.setVisibility(View.VISIBLE);
            EventBus.getDefault().post(new VoicePanelShownEvent(false));
        }
    }

    /**
     * Hides every child by tag, resets the operation panel to page 0, clears the font icon and
     * dismisses the picture popup. The local fontFragment here is the style selector found by tag,
     * whereas this.fontFragment is the operation panel field.
     */
    public void hidePanels() {
        footerPanel.setVisibility(View.GONE);
        Fragment fontFragment = getChildFragmentManager().findFragmentByTag(fontSelectTag);
        if (fontFragment != null) {
            getChildFragmentManager().beginTransaction().hide(fontFragment).commitAllowingStateLoss();
        }
        Fragment operationFragment = getChildFragmentManager().findFragmentByTag(operationTag);
        if (operationFragment != null) {
            getChildFragmentManager().beginTransaction().hide(operationFragment).commitAllowingStateLoss();
        }
        Fragment voiceFragment = getChildFragmentManager().findFragmentByTag(voiceTag);
        if (voiceFragment != null) {
            getChildFragmentManager().beginTransaction().hide(voiceFragment).commitAllowingStateLoss();
        }
        this.fontFragment.setCurrentPage(0);
        operationIcon.setImageResource(R.drawable.note_panel_open);

        clearFontSelected();
        mode = MODE_NONE;

        if (picturePopup.isShowing()) {
            picturePopup.dismiss();
        }
        // The badge stays visible after hiding only while a recording runs unpaused; otherwise it
        // is cleared.
        if (recording && !voicePaused) {
            unreadCount.setVisibility(View.VISIBLE);
            EventBus.getDefault().post(new VoicePanelShownEvent(false));
        } else {
            unreadCount.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The recent-picture check runs on every tap of this row, whether it opens or closes the
        // operation panel; the row toggles between MODE_OPERATION and no panel.
        if (v == operationRow) {
            clearFontSelected();
            showRecentPicture();
            if (mode != MODE_OPERATION) {
                showOperationPanel();
            } else if (mode == MODE_OPERATION) {
                hidePanels();
            }
        } else if (v == cameraRow) {
            if (listener != null) {
                listener.onResourceAction(R.string.attach_take_pic, true);
            }
        } else if (v == operaPanelButton) {
            clearFontSelected();
            // Tapping this button while the voice panel is already in front does nothing.
            if (mode != MODE_VOICE) {
                toggleVoice();
            }
        } else if (v == keyboardLayout) {
            hideSoftInput();
        } else if (v == fontSelRow) {
            // The font icon is marked selected on every tap, but the style panel opens only when
            // not already in front.
            fontSelIcon.setSelected(true);
            if (mode != MODE_FONT) {
                showStylePanel();
            }
        } else if (v == composeRow) {
            if (listener != null) {
                // Reports the icon's current state without flipping it; only updateListTypes
                // changes these icons.
                listener.onComposeToggled(composeSelIcon.isSelected());
            }
        } else if (v == styleRow) {
            if (listener != null) {
                listener.onStyleToggled(styleSelIcon.isSelected());
            }
        } else if (v == checkboxRow) {
            // Flips the checkbox icon first, so the listener receives the new state, e.g.
            // unselected becomes true.
            if (checkboxIcon.isSelected()) {
                checkboxIcon.setSelected(false);
            } else {
                checkboxIcon.setSelected(true);
            }
            if (listener != null) {
                listener.onCheckboxToggled(checkboxIcon.isSelected());
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Ordered list type 1 selects the style icon and type 2 the compose icon; any other value
     * clears both. Example: type 2 gives style false, compose true.
     */
    private void updateListTypes(EditingItemStatus curStatus) {
        styleSelIcon.setSelected(curStatus.getOrderedListType() == 1);
        composeSelIcon.setSelected(curStatus.getOrderedListType() == 2);
    }

    private void clearFontSelected() {
        fontSelIcon.setSelected(false);
    }

    /**
     * The first toggle while idle goes through the permission request, which starts recording on
     * grant. Every later toggle, or any toggle while recording, calls startVoiceRecord directly.
     */
    protected void toggleVoice() {
        if (!recording && canRequestPermission) {
            requestRecordPermission();
        } else {
            startVoiceRecord();
        }
    }

    private void requestRecordPermission() {
        // 标记请求该权限，只需请求一次，权限失败无需再尝试请求。
        canRequestPermission = false;
        PermissionHelper.request(this, "android.permission.SYSTEM_ALERT_WINDOW", getActivity().getString(R.string.permission_system_alert_window_rationale_record), permissionRequestCode, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(String permission) {
                startVoiceRecord();
            }

            @Override
            public void onDenied(String permission) {

            }
        });
    }

    /**
     * The guards run in order. First, a recorder in state 1 or 4 blocks when its pending key
     * differs from this draft. Next, when idle, any live session blocks; when recording, only a
     * live session with the recorder in state 4 blocks. Last, when idle, an active voice call
     * blocks. Only then does it act: while recording, it stops the recorder and shows the panel;
     * otherwise it reuses or creates the voice fragment.
     */
    private void startVoiceRecord() {
        boolean sameContent = isSameContent();
        if (VoiceRecordManager.getInstance() != null && (VoiceRecordManager.getInstance().getState() == 1
                || VoiceRecordManager.getInstance().getState() == 4) && !sameContent) {
            ToastUtil.showToast(getActivity(), "有其他录音正在进行......");
            return;
        }
        if (!recording) {
            if (LiveStateManager.isLiving()) {
                ToastUtil.showToast(getActivity(), "正在直播请稍后再试");
                return;
            }
        } else if (LiveStateManager.isLiving() && VoiceRecordManager.getInstance() != null && VoiceRecordManager.getInstance().getState() == 4) {
            ToastUtil.showToast(getActivity(), "正在直播请稍后再试");
            return;
        }
        if (recording) {
            if (VoiceRecordManager.getInstance() != null) {
                VoiceRecordManager.getInstance().stopRecording();
            }
            showVoicePanel();
        } else {
            if (VoiceCallManager.isCalling()) {
                ToastUtil.showToast(getContext(), "正在语音通话，请稍后再试");
                return;
            }
            Fragment fragmentByTag = getChildFragmentManager().findFragmentByTag(voiceTag);
            // Reusing an existing voice fragment only brings it to front and leaves recording and
            // voicePaused as they are.
            if (fragmentByTag != null) {
                showVoicePanel();
            } else {
                Bundle args = new Bundle();
                args.putBoolean("imedite", true);
                voiceFragment = new VoiceRecordFragment();
                voiceFragment.setArguments(args);
                voiceFragment.setListener(this);
                voiceFragment.setFromEditor(true);
                // The fragment is given this footer's draft key, which later lets isSameContent
                // match the recorder's pending key to this draft.
                voiceFragment.setContentKey(content);
                // showVoicePanel adds the new fragment into the panel and shows it.
                showVoicePanel();
                // After one second the host gets onMenuAction with the fragment's action id, read
                // from the voiceFragment field when the runnable runs.
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onMenuAction(voiceFragment.getActionId());
                        }
                    }
                }, 1000);

                // These flags and onVoiceActiveChanged(true) are set only on this creation path.
                recording = true;
                voicePaused = false;
                if (listener != null) {
                    listener.onVoiceActiveChanged(true);
                }
            }
        }
    }

    /**
     * Removes every occurrence of NoteEditFragment.draftPrefix from both keys, then compares them.
     * Example: pending prefix+"abc" against content "abc" gives true. Two null keys count as
     * equal, while an empty pending key against a null content does not. With no recorder instance
     * the result is false.
     */
    private boolean isSameContent() {
        boolean sameContent = false;
        if (VoiceRecordManager.getInstance() != null) {
            String pendingKey = VoiceRecordManager.getInstance().getPendingKey();
            String originalKey = content;
            if (!TextUtils.isEmpty(pendingKey) && pendingKey.contains(NoteEditFragment.draftPrefix)) {
                pendingKey = pendingKey.replaceAll(NoteEditFragment.draftPrefix, "");
            }
            if (!TextUtils.isEmpty(originalKey) && originalKey.contains(NoteEditFragment.draftPrefix)) {
                originalKey = originalKey.replaceAll(NoteEditFragment.draftPrefix, "");
            }
            sameContent = TextUtils.equals(pendingKey, originalKey);
        }
        return sameContent;
    }

    /**
     * The else branch adds the voiceFragment field, so that field must be set whenever no fragment
     * carries the voice tag. The badge is hidden because the recorder itself is in front, and the
     * event then reports it as shown.
     */
    public void showVoicePanel() {
        if (listener != null) {
            listener.onPanelShown();
        }
        footerPanel.setVisibility(View.VISIBLE);
        Fragment fragmentByTag = getChildFragmentManager().findFragmentByTag(voiceTag);
        if (fragmentByTag != null) {
            getChildFragmentManager().beginTransaction().show(fragmentByTag).commitAllowingStateLoss();
        } else {
            getChildFragmentManager().beginTransaction().add(R.id.fl_footer_panel, this.voiceFragment, voiceTag).commitAllowingStateLoss();
        }
        Fragment opFrag = getChildFragmentManager().findFragmentByTag(operationTag);
        if (opFrag != null) {
            getChildFragmentManager().beginTransaction().hide(opFrag).commitAllowingStateLoss();
        }
        Fragment fontFrag = getChildFragmentManager().findFragmentByTag(fontSelectTag);
        if (fontFrag != null) {
            getChildFragmentManager().beginTransaction().hide(fontFrag).commitAllowingStateLoss();
        }
        operationIcon.setImageResource(R.drawable.note_panel_open);
        unreadCount.setVisibility(View.GONE);
        footerPanel.setVisibility(View.VISIBLE);
        mode = MODE_VOICE;

        if (recording && !voicePaused) {
            EventBus.getDefault().post(new VoicePanelShownEvent(true));
        }
    }

    /**
     * Writes window attributes only when the mode differs and the activity is not finishing, which
     * avoids redundant window updates.
     */
    public static void setSoftInputMode(Activity activity, int mode) {
        if (!activity.isFinishing()) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            if (params.softInputMode != mode) {
                params.softInputMode = mode;
                activity.getWindow().setAttributes(params);
            }
        }
    }

    protected long getLastPictureTime() {
        return recentPicturePrefs.getLong("last_picture_time", 0);
    }

    /**
     * Uses commit, so the time is written before showRecentPicture goes on.
     */
    protected void setLastPictureTime(long time) {
        SharedPreferences.Editor editor = recentPicturePrefs.edit();
        editor.putLong("last_picture_time", time);
        editor.commit();
    }

    /**
     * Offers the newest picture only if it is newer than the last one offered and at most 600 000
     * ms old. Example: a picture taken 601 seconds ago is skipped. The popup appears after 300 ms
     * and is dismissed at 5300 ms. Both steps are skipped while the network is unavailable.
     */
    protected void showRecentPicture() {
        ImageItem imageItem = pictureDao.getLatestImage();
        if (imageItem == null) {
            return;
        }
        long lastTime = getLastPictureTime();
        if (imageItem.getTokenTime() <= lastTime) {
            return;
        }
        // Picture must have been taken within the last 10 minutes.
        if (System.currentTimeMillis() - imageItem.getTokenTime() > 600 * 1000) {
            return;
        }
        // Mark as popuped.
        setLastPictureTime(imageItem.getTokenTime());

        String imageUrl = imageItem.getImagePath();
        if (StringUtil.isEmpty(imageUrl)) {
            imageUrl = imageItem.getImagePath();
        }
        if (StringUtil.isEmpty(imageUrl)) {
            return;
        }

        // Show picture thumbnail.
        Glide.with(getActivity()).load(imageUrl).into(picturePopup.imageView);
        picturePopup.setImagePath(imageUrl);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtil.isUnavailable(getActivity())) {
                    return;
                }

                // Shifts the popup up from bottomView by that view's height plus 136 dp, so it
                // sits above the footer.
                int keyboardHeight = bottomView.getHeight() + DimenUtils.dp2px(getActivity(), 136.0F);
                picturePopup.showAsDropDown(bottomView, 0, -keyboardHeight, Gravity.BOTTOM | Gravity.LEFT);
                PopupManager.getInstance().register(picturePopup);
            }
        }, 300);

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtil.isUnavailable(getActivity())) {
                    return;
                }
                picturePopup.dismiss();
            }
        }, 300 + 5000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new DAO on each resume; onPause closes it, so open and close stay paired.
        pictureDao = new RecentPictureDao();
        pictureDao.open(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        pictureDao.close();
    }

    /**
     * Clears recording but leaves voicePaused as it was, then hides all panels.
     */
    @Override
    public void onVoicePanelClosed() {

        recording = false;
        hidePanels();
    }

    /**
     * Removes the voice fragment and detaches the field instance's listener, so no further
     * callbacks arrive from it, then resets both flags and hides the panels.
     */
    @Override
    public void onRecordCancelled() {
        Fragment voiceFragment = getChildFragmentManager().findFragmentByTag(voiceTag);
        if (voiceFragment != null) {
            getChildFragmentManager().beginTransaction().remove(voiceFragment).commitAllowingStateLoss();
        }
        if (this.voiceFragment != null) {
            this.voiceFragment.setListener((VoiceRecordFragment.NoteFragmentListener) null);
        }
        if (listener != null) {
            listener.onVoiceCancelled();
        }
        recording = false;
        voicePaused = false;
        hidePanels();
    }

    @Override
    public void onRecordPaused() {
        voicePaused = true;
    }

    @Override
    public void onRecordStarted() {
        if (listener != null) {
            // The host's action code is forwarded unchanged; its meaning lives in the listener.
            listener.onToolbarAction(0);
        }
    }

    @Override
    public void onRecordResumed() {
        recording = true;
        voicePaused = false;
    }

    /**
     * The fragment is removed and the flags cleared before the host receives the attachment, so
     * the footer is idle when the host handles it.
     */
    @Override
    public void onRecordAttachment(Attachment attachment) {
        Fragment voiceFragment = getChildFragmentManager().findFragmentByTag(voiceTag);
        if (voiceFragment != null) {
            getChildFragmentManager().beginTransaction().remove(voiceFragment).commitAllowingStateLoss();
        }
        recording = false;
        voicePaused = false;
        hidePanels();
        if (listener != null) {
            listener.onAttachmentSelected(attachment);
        }
    }

    /**
     * The voice fragment stays attached; only recording is cleared.
     */
    @Override
    public void onRecordStopped() {
        recording = false;
        if (listener != null) {
            listener.onToolbarAction(8);
        }
    }

    @Override
    public void onRecordRequested() {
        startVoiceRecord();
    }

    /**
     * A confirmed delete removes the recorder and clears the badge. Otherwise the badge shows
     * unless the voice panel is in front.
     */
    @Override
    public void onRecordDeleted(boolean isDeleted) {
        if (isDeleted) {
            unreadCount.setVisibility(View.GONE);
            recording = false;
            Fragment toDelete = getChildFragmentManager().findFragmentByTag(voiceTag);
            if (toDelete != null) {
                getChildFragmentManager().beginTransaction().remove(toDelete).commitAllowingStateLoss();
            }
        } else {
            if (mode != MODE_VOICE) {
                unreadCount.setVisibility(View.VISIBLE);
            } else {
                unreadCount.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRecordFinished() {
        hidePanels();
        if (listener != null) {
            listener.onEditorReset();
        }
    }

    /**
     * Releases the shared recorder only when its pending key matches this draft, so a recording
     * made for another draft survives.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (isSameContent()) {
            VoiceRecordManager.release();
        }
        super.onDestroy();
    }

    /**
     * Delivered on the posting thread. While recording, startVoiceRecord takes its stop branch,
     * unless a live session with the recorder in state 4 makes it return early.
     */
    @Subscribe
    public void onPauseRecordVoice(LiveReadyEvent event) {
        if (recording) {
            startVoiceRecord();
        }
    }

    @Override
    public void onOperationSelected(int menuId) {
        dispatchAction(menuId, false);
    }

    /**
     * The voice entry is handled locally through toggleVoice; every other id goes to the host with
     * its origin flag.
     */
    public void dispatchAction(int menuId, boolean fromToolbar) {
        if (menuId == R.string.attach_voice) {
            toggleVoice();
        } else if (listener != null) {
            listener.onResourceAction(menuId, fromToolbar);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for the permission request code retries recording, whatever the result code.
        if (requestCode == permissionRequestCode) {
            startVoiceRecord();
        }
    }

    @Override
    public void onToolSelected(int id) {
        if (listener != null) {
            listener.onMenuAction(id);
        }
    }

    public void setListener(FooterListener listener) {
        this.listener = listener;
    }

    /**
     * Needs the view to exist, since footerPanel is dereferenced; the new height is also passed to
     * both panels.
     */
    public void setPanelHeight(int panelHeight) {
        footerPanel.getLayoutParams().height = panelHeight;
        if (fontFragment != null) {
            fontFragment.refreshPagesDelayed(panelHeight);
        }
        if (styleFragment != null) {
            styleFragment.setPanelHeight(panelHeight);
        }
    }

    /**
     * Handled on the main thread, and only for events whose context is this fragment's own, so
     * other editors' status changes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditingItemStatusChanged(EditingItemStatusEvent event) {
        if (event.getContext() == getContext()) {
            updateListTypes(event.getStatus());
        }
    }

    /**
     * INVISIBLE keeps the rows' space in the layout, so the footer does not shift when formatting
     * is turned off.
     */
    public void setFormatRowsEnabled(boolean enabled) {
        if (!enabled) {
            fontSelRow.setVisibility(View.INVISIBLE);
            composeRow.setVisibility(View.INVISIBLE);
            styleRow.setVisibility(View.INVISIBLE);
            fontSelRow.setClickable(false);
            composeRow.setClickable(false);
            styleRow.setClickable(false);
        } else {
            fontSelRow.setVisibility(View.VISIBLE);
            composeRow.setVisibility(View.VISIBLE);
            styleRow.setVisibility(View.VISIBLE);
            fontSelRow.setClickable(true);
            composeRow.setClickable(true);
            styleRow.setClickable(true);
        }
    }

    public void resetStyle() {
        if (styleFragment != null) {
            styleFragment.reset();
        }
    }

    @Override
    public void onExpressionSelected(ExpressionInfo info) {

    }
}
