/*
 * Draws a live-course chat attachment as a card whose background, icon, tip text and text colors
 * follow a numeric live status, and turns a tap into a live, replay or notice action.
 * bindAttachment fills the card from the course and draws its status. When the course has no
 * status, the card subscribes to LiveStatusManager, whose onChanged calls feed setCardStatus.
 * onWindowVisibilityChanged drops that subscription while the window is hidden and renews it when
 * shown. The tap listener reads the liveStatus that setCardStatus last stored, so a status push
 * also changes what a tap does.
 */
package com.elnoren.mobile.chat.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.widget.TipDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.AttCourseInfo;
import com.elnoren.mobile.chat.event.OpenLiveEvent;
import com.elnoren.mobile.chat.manager.LiveStatusManager;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.LargeCourseMessageActivity;
import com.elnoren.mobile.common.Constants;
import com.elnoren.mobile.NoteUrls;
import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveLauncher;
import com.elnoren.mobile.live.LiveManager;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.live.LiveWindowState;
import com.elnoren.mobile.main.SkinManager;
import com.elnoren.mobile.rklive.RkLiveLauncher;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.group.widget.BadgeView;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.GsonProvider;
import com.fanzhou.util.DensityUtil;
import com.fanzhou.util.StringUtil;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * A ViewAttachment that is also a LiveStatusCallback, so the shared LiveStatusManager can push
 * status changes straight into this card through onChanged.
 */
public class LiveAttachmentCard extends ViewAttachment implements LiveStatusManager.LiveStatusCallback {
    private LayoutInflater inflater;
    public View liveDetailsView;

    private ImageView coverImage;
    private TextView titleView;
    private TextView contentView;
    private ViewGroup imageContainer;

    private TextView statusTipView;
    private RelativeLayout bottomBackground;

    /**
     * Course of the last accepted bind; setVisible and onWindowVisibilityChanged read it and do
     * nothing with it until one has happened.
     */
    private AttChatCourse course;
    private Context context;
    private TextView timeView, anchorView;
    /**
     * Obtained once in init from LiveStatusManager.getInstance; the card registers itself as the
     * callback, so unsubscribe(this) removes whatever subscription it holds.
     */
    private LiveStatusManager statusManager;

    /**
     * Null only before the first setCardStatus call; afterwards a missing status is stored as a
     * LiveStatus with value -1, and the tap listener branches on this field.
     */
    private LiveStatus liveStatus;//当前状态

    /**
     * Set by setVisible; when false and from is not FROM_LIVE, setCardStatus strips the status
     * styling instead of drawing it.
     */
    private boolean visibleFlag = true;
    /**
     * True when the bound course had no status of its own, so the card must learn it from
     * LiveStatusManager; it gates subscribing both in bindAttachment and in
     * onWindowVisibilityChanged.
     */
    private boolean pendingStream = false;
    /**
     * Created on the first valid bind, attached to this card, then reused by every later bind.
     */
    private BadgeView courseTipView;

    private View mainContent;
    private View rlContainer;

    public LiveAttachmentCard(Context context) {
        super(context);
        init(context);
    }

    public LiveAttachmentCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Returns the rlcontainer view looked up in bindViews, the same view applyTheme gives a skin
     * background.
     */
    public View getRlcontainer() {
        return rlContainer;
    }

    /**
     * Inflates the layout without a parent, so the LinearLayout params passed to addView decide
     * its size: full width, wrapped height, at least 70 dp tall. bindViews must run here, before
     * any bind or status call, because every later method writes to the views it looks up.
     */
    @SuppressLint("WrongConstant")
    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.view_attachment_live, null);
        rootView.setMinimumHeight(DensityUtil.dpToPx(this.context, 70));
        LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(rootView, rlp);
        bindViews(rootView);
        statusManager = LiveStatusManager.getInstance(context);
    }

    /**
     * Looks up every view the card writes to; the casts assume each id has the cast type, and
     * findViewById returns null for an id absent from the layout.
     */
    private void bindViews(View root) {
        coverImage = (ImageView) root.findViewById(R.id.ivImage);
        titleView = (TextView) root.findViewById(R.id.tvTitle);
        contentView = (TextView) root.findViewById(R.id.tvContent);
        imageContainer = (ViewGroup) root.findViewById(R.id.llImage);
        liveDetailsView = root.findViewById(R.id.llSeeDetails);
        statusTipView = (TextView) root.findViewById(R.id.tvTip);
        mainContent = root.findViewById(R.id.vMainContent);
        timeView = (TextView) root.findViewById(R.id.tvTime);
        anchorView = (TextView) root.findViewById(R.id.tvAnchor);
        rlContainer = (View) root.findViewById(R.id.rlcontainer);
        bottomBackground = (RelativeLayout) root.findViewById(R.id.rlBottomBackgroud);
    }

    /**
     * Only cards still waiting for a status (pendingStream) react: a visible window subscribes to
     * the course's stream by stream name and vdoid, any other visibility drops the subscription,
     * so cards in a hidden window receive no updates.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (!pendingStream) {
            return;
        }
        boolean visible = (visibility == VISIBLE);
        Log.d("ViewAttachmentLive", titleView.getText().toString() + ":" + visible);
        if (visible) {
            if (course != null) {
                LiveParams liveParams = course.getLiveParams();
                if (liveParams != null) {
                    statusManager.subscribe(liveParams.getStreamName(), liveParams.getVdoid(), this);
                }
            }
        } else {
            statusManager.unsubscribe((LiveStatusManager.LiveStatusCallback) this);
        }
    }

    /**
     * Fills the card for one attachment and resets what a previous bind set: the old status
     * subscription, the badge and the listeners.
     */
    @Override
    public void bindAttachment(Attachment attachment, boolean showTip) {
        // Only attachment types 15 and 30 that carry a course are drawn; anything else hides the
        // card and removes its listeners, so a hidden card cannot react to taps.
        if (attachment == null
                || (attachment.getAttachmentType() != 15
                && attachment.getAttachmentType() != 30)
                || attachment.getAtt_chat_course() == null) {
            rootView.setVisibility(GONE);
            rootView.setOnClickListener(null);
            rootView.setOnLongClickListener(null);
            return;
        }
        rootView.setVisibility(VISIBLE);
        if (courseTipView == null) {
            courseTipView = new BadgeView(getContext());
            courseTipView.setTargetView(this);
        }

        course = attachment.getAtt_chat_course();
        // An empty subtitle hides the second line instead of leaving text from an earlier bind.
        if (StringUtil.isEmpty(course.getSubTitle())) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setText(course.getSubTitle());
            contentView.setVisibility(View.VISIBLE);
        }

        // An empty title falls back to the fixed label 直播; visibility and single-line mode are set
        // only in the branch with a real title.
        if (StringUtil.isEmpty(course.getTitle())) {
            titleView.setText("直播");
        } else {
            titleView.setText(course.getTitle());
            titleView.setVisibility(View.VISIBLE);
            titleView.setSingleLine();
        }

        // The badge shows only for course status 0 inside LargeCourseMessageActivity; every other
        // case hides it, and a tap that reaches the end of the click handler hides it too.
        if (course.getStatus() == 0) {
            if (context instanceof LargeCourseMessageActivity) {
                courseTipView.setVisibility(View.VISIBLE);
            } else {
                courseTipView.setVisibility(View.GONE);
            }
        } else {
            courseTipView.setVisibility(View.GONE);
        }

        // This course text stays only when setCardStatus takes its early hidden return, because
        // each status branch there writes its own tip text.
        if (!StringUtil.isBlank(course.getCardStatusTip())) {
            statusTipView.setText(course.getCardStatusTip());
        }

        // courseInfo is handed on to setClickHandlers; the time line is hidden on every bind.
        AttCourseInfo courseInfo = course.getCourseInfo();
        timeView.setVisibility(View.GONE);

        // Drops any subscription from a previous bind first, so updates for the old stream no
        // longer restyle this card.
        statusManager.unsubscribe((LiveStatusManager.LiveStatusCallback) this);
        liveStatus = course.getLiveStatus();
        // pendingStream follows the bound attachment: only a card whose status is still unknown
        // registers for updates, here and on visibility changes.
        pendingStream = liveStatus == null;
        // A null status is drawn as -1 ("查看详情"), and the real value arrives later through
        // onChanged.
        setCardStatus(liveStatus);

        // Subscribing needs the stream name and vdoid from the live params, so a course without
        // params keeps its fallback status and never receives updates.
        LiveParams liveParams = course.getLiveParams();
        if (liveParams != null) {
            if (pendingStream) {
                statusManager.subscribe(liveParams.getStreamName(), liveParams.getVdoid(), this);
            }
            // A null or empty user name becomes an empty string, so the line reads 主播: rather than
            // containing null.
            String userName = liveParams.getUserName();
            if (StringUtil.isEmpty(userName)) {
                userName = "";
            }
            anchorView.setText("主播:" + userName);
        }
        // Click and long-click handlers are installed only when showTip is true. Otherwise the
        // listeners from an earlier bind are cleared, so a recycled card opens no other live.
        if (showTip) {
            setClickHandlers(course, courseInfo);
        } else {
            rootView.setOnClickListener(null);
            rootView.setOnLongClickListener(null);
        }
    }

    /**
     * Applies the current skin's border and text colors. The title and content colors set here
     * last only until the next setCardStatus call, which sets its own colors for every status.
     */
    public void applyTheme() {
        rlContainer.setBackgroundResource(SkinManager.getDrawableRes(context, R.drawable.bg_circle_border_ff0099ff));
        titleView.setTextColor(SkinManager.getColor(context, R.color.CommentTextColor));
        contentView.setTextColor(SkinManager.getColor(context, R.color.CommentTextColor2));
    }

    /**
     * Styles the card for one status value and stores it in liveStatus even when nothing is drawn,
     * so a later setVisible(true) can redraw it. Values 0, 1, 3 and 4 each have their own look;
     * any other value, including -1 for null, gets the generic 查看详情 look. Example: status 4 with
     * ifreview 0 gives the replay tip and black text, and with ifreview 1 the not-started
     * background and grey text.
     */
    @SuppressWarnings("deprecation")
    public void setCardStatus(LiveStatus status) {
        if (status == null) {
            status = new LiveStatus();
            status.setLivestatus(-1);
        }
        liveStatus = status;
        final int livestatus = status.getLivestatus();
        // Outside FROM_LIVE a card marked invisible is drawn plain, with a transparent background
        // and no details strip, while the icon, texts and colors keep what they had.
        if (from != Constants.FROM_LIVE && !visibleFlag) {
            rootView.setBackgroundColor(Color.TRANSPARENT);
            liveDetailsView.setVisibility(View.GONE);
            return;
        }

        if (livestatus == 1) {//直播中
            rootView.setBackgroundResource(R.drawable.bg_live_streaming);
            liveDetailsView.setBackgroundResource(R.drawable.bg_live_streaming_tip);
            statusTipView.setText("正在直播");
            coverImage.setImageResource(R.drawable.icon_live_steaming);
            titleView.setTextColor(Color.WHITE);
            contentView.setTextColor(Color.WHITE);
            bottomBackground.setBackgroundResource(R.drawable.bg_circle_border_white);
        } else if (livestatus == 3) {//直播中断
            rootView.setBackgroundResource(R.drawable.bg_live_end);
            liveDetailsView.setBackgroundResource(R.drawable.bg_live_streaming_tip);
            bottomBackground.setBackgroundResource(R.drawable.bg_circle_border_white);
            statusTipView.setText("直播中断");
            coverImage.setImageResource(R.drawable.icon_live_end);
            titleView.setTextColor(0xff333333);
            contentView.setTextColor(0xff999999);
        } else if (livestatus == 4) {//直播已结束
            rootView.setBackgroundResource(R.drawable.bg_live_end);
            liveDetailsView.setBackgroundResource(R.drawable.bg_live_streaming_tip);
            bottomBackground.setBackgroundResource(R.drawable.bg_circle_border_white);
            if (status.getIfreview() == 0) {//可回看
                statusTipView.setText("直播回看");
                rootView.setBackgroundResource(R.drawable.bg_live_end);
                coverImage.setImageResource(R.drawable.icon_live_end);
                titleView.setTextColor(0xff000000);
                contentView.setTextColor(0xff000000);
            } else {
                // Any ifreview other than 0 is drawn like a course that has not started, with the
                // 直播结束 tip.
                rootView.setBackgroundResource(R.drawable.bg_live_not_start);
                coverImage.setImageResource(R.drawable.icon_live_not_start);
                titleView.setTextColor(0xff999999);
                contentView.setTextColor(0xff999999);
                statusTipView.setText("直播结束");
            }
        } else if (livestatus == 0) {//直播未开始
            rootView.setBackgroundResource(R.drawable.bg_live_not_start);
            liveDetailsView.setBackgroundResource(R.drawable.bg_live_streaming_tip);
            statusTipView.setText("直播未开始");
            coverImage.setImageResource(R.drawable.icon_live_not_start);
            bottomBackground.setBackgroundResource(R.drawable.bg_circle_border_white);
            titleView.setTextColor(0xff999999);
            contentView.setTextColor(0xff999999);
        } else {
            rootView.setBackgroundResource(R.drawable.bg_live_not_start);
            liveDetailsView.setBackgroundResource(R.drawable.bg_live_streaming_tip);
            bottomBackground.setBackgroundResource(R.drawable.bg_circle_border_white);
            statusTipView.setText("查看详情");
            coverImage.setImageResource(R.drawable.icon_live_not_start);
            titleView.setTextColor(0xff333333);
            contentView.setTextColor(0xff999999);
        }
    }


    /**
     * Records whether the status styling may be shown and redraws from the stored status, but only
     * once a course is bound; always reports true.
     */
    @Override
    public boolean setVisible(boolean visible) {
        visibleFlag = visible;
        if (course != null) {
            setCardStatus(liveStatus);
        }
        return true;
    }

    /**
     * Installs the tap and long-press listeners for one course. The tap first turns the course
     * description map into JSON. It then branches on whether the floating live window is showing:
     * if it is, the tap can only switch the running player to this stream; if not, it opens a
     * replay for status 4 or the live itself for any other status, after checks for replay support
     * and for the user's own stream.
     */
    private void setClickHandlers(final AttChatCourse attCourse, final AttCourseInfo courseInfo) {
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Every return in this listener is preceded by onClickEventExit, so each enter
                // call is paired with exactly one exit.
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Null only if no status was ever set; taps then do nothing.
                if (liveStatus == null) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // A course without a description, or one whose JSON is null, only hides the badge.
                HashMap description = attCourse.getDescription();
                if (description != null) {
                    Gson gson = GsonProvider.getGson();
                    String paramsJson = !(gson instanceof Gson) ? gson.toJson(description)
                            : NBSGsonInstrumentation.toJson((Gson) gson, description);
                    if (paramsJson != null) {
                        // With the floating live window open, an ended course (status 4) or a
                        // window state other than 1 only shows the window's tip; state 1 allows
                        // switching.
                        if (LiveWindowState.isShowing()) {
                            if (liveStatus.getLivestatus() == 4) {
                                LiveWindowState.showTip(context);
                                NBSActionInstrumentation.onClickEventExit();
                                return;
                            }
                            if (LiveWindowState.getState() != 1) {
                                LiveWindowState.showTip(context);
                                NBSActionInstrumentation.onClickEventExit();
                                return;
                            }
                            LiveParams liveParams = attCourse.getLiveParams();
                            if (liveParams == null) {
                                NBSActionInstrumentation.onClickEventExit();
                                return;
                            }
                            // The params are compared with equals against those of the running
                            // player, so tapping the stream already on screen shows a notice
                            // instead of restarting it.
                            LiveParams currentParams = LiveManager.getInstance().getPlayer().getLiveParams();
                            if (liveParams.equals(currentParams)) {
                                TipDialog dialog = new TipDialog(getContext());
                                dialog.setMessage("此直播正在观看")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                dialog.show();
                                NBSActionInstrumentation.onClickEventExit();
                                return;
                            } else {
                                // Switching reuses the running player with this card's subtitle; a
                                // LiveException is only logged, and the badge is still hidden
                                // afterwards.
                                try {
                                    //切换播放直播
                                    LiveManager.getInstance().getPlayer().switchLive(liveParams, attCourse.getSubTitle());
                                } catch (LiveException e) {
                                    Log.e("live_tag", Log.getStackTraceString(e));
                                }
                            }
                        } else {
                            // Without the floating window, status 4 leads to replay handling:
                            // ifreview 1 refuses replay outright, and any other value goes on to
                            // the reviewCount check.
                            if (liveStatus.getLivestatus() == 4) {
                                if (liveStatus.getIfreview() == 1) {
                                    TipDialog dialog = new TipDialog(getContext());
                                    dialog.setMessage("此直播不支持回看")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    dialog.show();
                                    NBSActionInstrumentation.onClickEventExit();
                                    return;
                                } else {
                                    // reviewCount 1 needs an m3u8 URL from the params' downUrl;
                                    // without one the card shows the no-replay dialog, and with
                                    // one a confirm dialog opens the native replay.
                                    if (liveStatus.getReviewCount() == 1) {
                                        LiveParams liveParams = attCourse.getLiveParams();
                                        String m3u8Url = null;
                                        if (liveParams != null && liveParams.getDownUrl() != null) {
                                            m3u8Url = liveParams.getDownUrl().getM3u8Url();
                                        }
                                        if (StringUtil.isEmpty(m3u8Url)) {
                                            TipDialog dialog = new TipDialog(context);
                                            dialog.setMessage("此直播不支持回看")
                                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                            dialog.show();
                                            NBSActionInstrumentation.onClickEventExit();
                                            return;
                                        } else {
                                            TipDialog dialog = new TipDialog(getContext());
                                            dialog.setMessage(context.getString(R.string.live_reply))
                                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                            try {
                                                                // The JSON is parsed into a JSONObject and printed
                                                                // again before Gson maps it to LiveParams; malformed
                                                                // JSON throws into the catch below and nothing
                                                                // opens.
                                                                JSONObject object = NBSJSONObjectInstrumentation.init(paramsJson);
                                                                Gson replyGson = GsonProvider.getGson();
                                                                String jsonStr = !(object instanceof JSONObject) ? object.toString()
                                                                        : NBSJSONObjectInstrumentation.toString((JSONObject) object);
                                                                LiveParams liveParams = (LiveParams) (!(replyGson instanceof Gson)
                                                                        ? replyGson.fromJson(jsonStr, LiveParams.class)
                                                                        : NBSGsonInstrumentation.fromJson((Gson) replyGson, jsonStr, LiveParams.class));
                                                                if (liveParams == null) {
                                                                    return;
                                                                }
                                                                // isYunShi 1 hands the parsed params to
                                                                // RkLiveLauncher; any other value passes the raw
                                                                // JSON to LiveLauncher.
                                                                if (liveParams.getIsYunShi() == 1) {
                                                                    RkLiveLauncher.openReplay(context, liveParams, attCourse.getSubTitle());
                                                                } else {
                                                                    LiveLauncher.openReplay(context, paramsJson, attCourse.getSubTitle());
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            dialog.show();
                                            NBSActionInstrumentation.onClickEventExit();
                                            return;
                                        }
                                    } else {
                                        // Any reviewCount other than 1 plays the replay in a web
                                        // viewer: after confirmation the URL comes from NoteUrls
                                        // by stream name, and the intent carries the course's
                                        // toolbar type and FROM_LIVE as its source.
                                        TipDialog dialog = new TipDialog(getContext());
                                        dialog.setMessage(context.getString(R.string.live_reply))
                                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        LiveParams liveParams = attCourse.getLiveParams();
                                                        if (liveParams == null) {
                                                            return;
                                                        }
                                                        String url = NoteUrls.getLiveReplayUrl(liveParams.getStreamName());
                                                        WebViewerParams params = new WebViewerParams();
                                                        params.setUrl(url);
                                                        params.setToolbarType(attCourse.getToolbarType());
                                                        Intent intent = new Intent(context, WebAppCommonViewer.class);
                                                        intent.putExtra("webViewerParams", params);
                                                        intent.putExtra(Constants.KEY_FROM, Constants.FROM_LIVE);
                                                        context.startActivity(intent);
                                                    }
                                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        dialog.show();
                                        NBSActionInstrumentation.onClickEventExit();
                                        return;
                                    }
                                }
                            } else {
                                // For any status other than 4, the user's own stream is blocked. A
                                // mode-type-1 stream, or a status-1 stream, whose puid equals the
                                // signed-in account's puid shows 你正在其他设备开启直播 instead of opening.
                                // The puid is compared as text, so puid 1234 becomes "1234" and
                                // must match the account value exactly.
                                LiveParams liveParams = attCourse.getLiveParams();
                                if (liveParams != null
                                        && liveParams.getModeType() == 1
                                        && StringUtil.isEqual((liveParams.getPuid() + ""), AccountManager.getInstance().getAccount().getPuid())) {
                                    TipDialog dialog = new TipDialog(getContext());
                                    dialog.setMessage("你正在其他设备开启直播");
                                    dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                    NBSActionInstrumentation.onClickEventExit();
                                    return;
                                }
                                if (liveStatus.getLivestatus() == 1 && liveParams != null
                                        && StringUtil.isEqual((liveParams.getPuid() + ""), AccountManager.getInstance().getAccount().getPuid())) {
                                    TipDialog dialog = new TipDialog(getContext());
                                    dialog.setMessage("你正在其他设备开启直播");
                                    dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                    NBSActionInstrumentation.onClickEventExit();
                                    return;
                                }
                                // Inside ChattingActivity the open request is posted on the
                                // default EventBus as an OpenLiveEvent carrying the JSON, the
                                // course and the status value; elsewhere the card launches the
                                // live itself, choosing the launcher by isYunShi as for replays.
                                if (getContext() instanceof ChattingActivity) {
                                    EventBus.getDefault().post(new OpenLiveEvent(getContext(), paramsJson, attCourse, liveStatus.getLivestatus()));
                                } else {
                                    try {
                                        JSONObject object = NBSJSONObjectInstrumentation.init(paramsJson);
                                        Gson liveGson = GsonProvider.getGson();
                                        String jsonStr = !(object instanceof JSONObject) ? object.toString()
                                                : NBSJSONObjectInstrumentation.toString((JSONObject) object);
                                        LiveParams liveParams1 = (LiveParams) (!(liveGson instanceof Gson)
                                                ? liveGson.fromJson(jsonStr, LiveParams.class)
                                                : NBSGsonInstrumentation.fromJson((Gson) liveGson, jsonStr, LiveParams.class));
                                        if (liveParams1 == null) {
                                            NBSActionInstrumentation.onClickEventExit();
                                            return;
                                        }
                                        if (liveParams1.getIsYunShi() == 1) {
                                            RkLiveLauncher.openLive(context, liveParams1, attCourse.getSubTitle());
                                        } else {
                                            LiveLauncher.openLive(context, paramsJson, attCourse.getSubTitle());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
                // Reached only when no dialog path returned: after a switch, an EventBus post or a
                // launch attempt, or when there was no description JSON.
                courseTipView.setVisibility(View.GONE);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // A long press is forwarded to attachmentCallback when one is set and is always consumed
        // by returning true, so it is not also handled as a tap.
        rootView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (attachmentCallback != null) {
                    attachmentCallback.onAttachmentLongClick();
                }
                return true;
            }
        });
    }

    @Override
    public void setFrom(int from) {
        super.setFrom(from);
    }

    /**
     * Adds 10 dp to each side of the main content but only the raw extras to the details strip,
     * and sets vertical padding to 0. Example: at density 2, left 8 gives the main content 28 px
     * on the left and the strip 8 px.
     */
    public void setContentPadding(int left, int right) {
        int padding = DensityUtil.dpToPx(getContext(), 10F);
        mainContent.setPadding(padding + left, 0, padding + right, 0);
        liveDetailsView.setPadding(left, 0, right, 0);
    }

    /**
     * LiveStatusManager callback: each pushed status goes straight to setCardStatus, which redraws
     * the card and updates the field the tap handler reads; pendingStream is left unchanged, so
     * the subscription stays.
     */
    @Override
    public void onChanged(LiveStatus status) {
        setCardStatus(status);
    }

}
