/*
 * Renders one notice row in an inbox or notification list by inflating a fixed layout into this
 * LinearLayout and keeping references to its child views. setNoticeInfo binds a NoticeInfo to the
 * row. It either shows a reward panel through setRewardInfo or shows the normal body with a title
 * and a sender or recipient line, then sets the avatar and the row actions. The width of the
 * visible actions sets a negative right margin on itemContainer. Click handlers pass the bound
 * notice to an ItemActionListener. Call setChoiceModel and setFrom before setNoticeInfo, because
 * binding reads both.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.util.DimenUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.ChatTimeUtil;
import com.elnoren.mobile.common.Constants;
import com.elnoren.mobile.contacts.ContactStatusManager;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.util.TextViewUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 收件箱\通知中的item
 */

@SuppressWarnings("all")
@NBSInstrumented
public class NoticeItemView2 extends LinearLayout {
    /**
     * Kept so that binding and click code can load strings, convert dp to pixels and start
     * activities.
     */
    public Context context;
    private LayoutInflater inflater;

    public GroupAvatar avatar;
    public TextView nameView, timeView, contentView, deleteView, moveView, unreadView,
            recallView, stickView, unreadCountView, topView;
    private ImageView signView;
    public CheckBox selectedBox;
    public LinearLayout itemContainer;
    public LinearLayout rewardView;
    public View noticeBody;
    public TextView rewardUserNameView;
    public TextView subjectNameView;
    public TextView rewardMoneyView;
    public TextView rewardTimeView;


    /**
     * 记录从什么地方跳过来 为了区分个人收件箱和好友圈以及群的转发
     */
    public int from;

    public void setFrom(int from) {
        this.from = from;
    }

    /**
     * Assigned only by the two-argument constructor. When it is null, setNoticeInfo uses the
     * creator name stored on the notice as it is.
     */
    private ContactStatusManager contactsService;
    private ItemActionListener itemActionListener;
    /**
     * Read at bind time to show or hide the checkbox, and again inside every action click handler
     * to drop callbacks while selecting.
     */
    public boolean choiceMode;

    /**
     * Does not obtain contactsService, so rows built this way show raw creator names.
     */
    public NoticeItemView2(Context context) {
        super(context);
        initViews(context);
    }

    public NoticeItemView2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        contactsService = ContactStatusManager.getInstance(context);
        initViews(context);
    }

    /**
     * Inflates item_notice with this view as the parent, so every child can be found by id on this
     * view. The four reward text views are looked up inside rewardView.
     */
    private void initViews(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.item_notice, this);

        avatar = (GroupAvatar) findViewById(R.id.iv_icon);
        itemContainer = (LinearLayout) findViewById(R.id.itemContainer);
        nameView = (TextView) findViewById(R.id.tvName);
        topView = (TextView) findViewById(R.id.tv_top);
        timeView = (TextView) findViewById(R.id.tvTime);
        contentView = (TextView) findViewById(R.id.tvContent);
        unreadView = (TextView) findViewById(R.id.tvUnread);
        deleteView = (TextView) findViewById(R.id.tvDelete);
        recallView = (TextView) findViewById(R.id.tvRecall);
        stickView = (TextView) findViewById(R.id.tvStick);
        unreadCountView = (TextView) findViewById(R.id.tv_unread_count);
        noticeBody = findViewById(R.id.vNoticeBody);
        signView = (ImageView) findViewById(R.id.iv_sign);
        selectedBox = (CheckBox) findViewById(R.id.cb_selected);
        moveView = (TextView) findViewById(R.id.tvMove);
        rewardView = (LinearLayout) findViewById(R.id.vReward);
        rewardUserNameView = (TextView) rewardView.findViewById(R.id.tvRewardUserName);
        subjectNameView = (TextView) rewardView.findViewById(R.id.tvSubjectName);
        rewardMoneyView = (TextView) rewardView.findViewById(R.id.tvRewardMoney);
        rewardTimeView = (TextView) rewardView.findViewById(R.id.tvRewardTime);
        avatar.setMode(1);
    }

    /**
     * Only stores the flag. The checkbox follows it at the next setNoticeInfo, but click handlers
     * read the field at tap time, so it takes effect there at once.
     */
    public void setChoiceModel(boolean isChoice) {
        this.choiceMode = isChoice;
    }

    /**
     * Binds every part of the row in a fixed order: checkbox, unread badge, body or reward panel,
     * avatar override, action widths and margin, pin label, then listeners. Later steps overwrite
     * views set by earlier ones, so the order matters.
     */
    public void setNoticeInfo(final NoticeInfo info) {
        if (choiceMode) {
            selectedBox.setVisibility(VISIBLE);
        } else {
            selectedBox.setVisibility(GONE);
        }
        // The badge shows a fixed "1" only when send_sign is 0 and isread is 0. Every other
        // combination hides it.
        if (info.getSend_sign() == 0 && info.getIsread() == 0) {
            unreadCountView.setVisibility(VISIBLE);
            unreadCountView.setText("1");
        } else {
            unreadCountView.setVisibility(GONE);
        }
        // Source type 3 takes the reward panel path. The avatar, action and listener steps below
        // still run for it.
        if (info.getSourceType() == 3) {
            setRewardInfo(info);
        } else {
            rewardView.setVisibility(GONE);
            noticeBody.setVisibility(VISIBLE);
            timeView.setText(ChatTimeUtil.formatListTime(info.getInsertTime(), context));
            // Fallback chain for the row title. It uses the trimmed title, else the trimmed
            // content, else the image marker if imgs is non-empty or imgStr is neither empty nor
            // "[]", else the attachment marker if the attachment is neither empty nor "[]", else
            // the unnamed marker. Example: empty title, null content, imgStr "[]" and attachment
            // "[{…}]" give the attachment marker.
            String title = TextUtils.isEmpty(info.getTitle()) ? !TextUtils.isEmpty(info.getContent()) ?
                    info.getContent().trim() : (info.getImgs() != null && !info.getImgs().isEmpty()) || (!TextUtils.isEmpty(info.getImgStr()) && !"[]".equals(info.getImgStr())) ?
                    "【图片】" : !TextUtils.isEmpty(info.getAttachment()) && !"[]".equals(info.getAttachment()) ? "【附件】" : "【未命名】" : info.getTitle().trim();
            TextViewUtil.setText((TextView) nameView, title);
            if (info.getSend_sign() == 0) {
                String realName = null;
                if (contactsService != null) {
                    // The creator puid is turned into a string by concatenation before the
                    // display-name lookup.
                    realName = contactsService.getDisplayName(info.getCreaterPuid() + "", info.getCreaterName());
                } else {
                    realName = info.getCreaterName();
                }

                // Names longer than six characters are cut to five plus "...". A seven-character
                // name becomes five characters and an ellipsis, while a six-character name stays
                // whole.
                if (realName != null && realName.length() > 6) {
                    realName = realName.substring(0, 5) + "...";
                }
                if (info.getStatus() == -1) {
                    //草稿箱
                    //未发送界面
                    if (info.getSourceType() == 10000 || info.getSourceType() == 20000) {
                        contentView.setVisibility(View.GONE);
                        unreadView.setVisibility(View.GONE);
                    } else {
                        // With status -1, the read line appears only when count_read is non-zero,
                        // and then shows just the read count without a total.
                        if (info.getCount_read() == 0) {
                            contentView.setVisibility(View.VISIBLE);
                            unreadView.setVisibility(View.GONE);
                            contentView.setText(realName);
                        } else {
                            contentView.setVisibility(View.VISIBLE);
                            unreadView.setVisibility(View.VISIBLE);
                            contentView.setText(realName);
                            unreadView.setText(context.getString(R.string.pcenter_contents_Read) + info.getCount_read());
                        }

                    }

                } else {
                    if (info.getSourceType() == 10000 || info.getSourceType() == 20000) {
                        contentView.setVisibility(View.GONE);
                        unreadView.setVisibility(View.GONE);
                    } else {
                        // For any status other than -1, both branches render the same "read
                        // n/total" text, so count_read does not change the output here.
                        if (info.getCount_read() == 0) {
                            contentView.setVisibility(View.VISIBLE);
                            unreadView.setVisibility(View.VISIBLE);
                            contentView.setText(realName);
                            unreadView.setText(context.getString(R.string.pcenter_contents_Read) + info.getCount_read() + "/" + info.getCount_all());
                        } else {
                            contentView.setVisibility(View.VISIBLE);
                            unreadView.setVisibility(View.VISIBLE);
                            contentView.setText(realName);
                            unreadView.setText(context.getString(R.string.pcenter_contents_Read) + info.getCount_read() + "/" + info.getCount_all());
                        }

                    }
                }
            } else {
                String tonames = null;
                // Uses toNameStr only when both receiverArray and toNameStr are non-null.
                // Otherwise it falls back to getNames().
                if (info != null && info.getReceiverArray() != null && info.getToNameStr() != null) {
                    tonames = info.getToNameStr();
                } else {
                    tonames = info.getNames();
                }

                // With status -1, only the recipient text is set here and the visibility of the
                // content and read views is not changed.
                if (info.getStatus() == -1) {
                    contentView.setText(context.getString(R.string.pcenter_message_Tosomeone_d) + tonames);
                } else {
                    contentView.setVisibility(View.VISIBLE);
                    unreadView.setVisibility(View.VISIBLE);
                    contentView.setText(context.getString(R.string.pcenter_message_Tosomeone_d) + tonames);
                    unreadView.setText(context.getString(R.string.pcenter_contents_Read) + info.getCount_read() + "/" + info.getCount_all());
                }

            }

        }
        // A non-empty uu_id overrides what the body step set. It picks one of two fixed drawables
        // by source type 1000, hides the read line and badge, and shows the recipient line from
        // toNamesStr only when that is non-empty. Without uu_id the avatar loads from the notice
        // logo.
        if (!TextUtils.isEmpty(info.getUu_id())) {
            if (info.getSourceType() == 1000) {
                avatar.setImageResource(R.drawable.znxh);
            } else {
                avatar.setImageResource(R.drawable.tz);
            }
            unreadView.setVisibility(View.GONE);
            if (TextUtils.isEmpty(info.getToNamesStr())) {
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setText(context.getString(R.string.pcenter_message_Tosomeone_d) + info.getToNamesStr());
            }
            unreadCountView.setVisibility(View.GONE);
        } else {
            avatar.setImage(info.getLogo());
        }

        // Each visible action counts 50dp, and the stick action widens to 82dp when top is
        // non-zero, which adds 32. The container's right margin becomes -(dp(total) + 1). Example:
        // sent, status not 1, top 0 gives 50 + 50 + 50 for recall, so the margin is -(dp(150) +
        // 1).
        LinearLayout.LayoutParams lp = (LayoutParams) itemContainer.getLayoutParams();
        if (info.getSend_sign() == 1 && info.getStatus() != 1) {
            //已发送：置顶、撤回、删除
            int deleteW = 50;
            if (info.getTop() == 0) {
                stickView.getLayoutParams().width = DimenUtils.dp2px(context, 50);
                stickView.setVisibility(View.VISIBLE);
            } else {
                stickView.getLayoutParams().width = DimenUtils.dp2px(context, 82);
                stickView.setVisibility(View.VISIBLE);
                deleteW += 32;
            }
            deleteW += 50;
            recallView.setVisibility(VISIBLE);
            deleteView.setVisibility(VISIBLE);
            lp.rightMargin = -(DimenUtils.dp2px(context, deleteW + 50) + 1);
            itemContainer.setLayoutParams(lp);
            recallView.setVisibility(VISIBLE);
            moveView.setVisibility(GONE);

        } else if (info.getSend_sign() == 1 && info.getStatus() == 1) {
            int deleteW = 50;
            if (info.getTop() == 0) {
                stickView.getLayoutParams().width = DimenUtils.dp2px(context, 50);
                stickView.setVisibility(View.VISIBLE);
            } else {
                stickView.getLayoutParams().width = DimenUtils.dp2px(context, 82);
                stickView.setVisibility(View.VISIBLE);
                deleteW += 32;
            }
            deleteW += 50;
            deleteView.setVisibility(VISIBLE);
            lp.rightMargin = -(DimenUtils.dp2px(context, deleteW) + 1);
            itemContainer.setLayoutParams(lp);
            recallView.setVisibility(GONE);
            moveView.setVisibility(GONE);
        } else if (!TextUtils.isEmpty(info.getUu_id())) {
            //推送过来的消息都不能置顶
            stickView.setVisibility(GONE);
            deleteView.setVisibility(VISIBLE);
            lp.rightMargin = -(DimenUtils.dp2px(context, 50) + 1);
            itemContainer.setLayoutParams(lp);
            recallView.setVisibility(GONE);
            moveView.setVisibility(GONE);
        } else {
            //收件箱
            int deleteW = 50;
            if (info.getTop() == 0) {
                //置顶
                stickView.getLayoutParams().width = DimenUtils.dp2px(context, 50);
                stickView.setVisibility(View.VISIBLE);
            } else {
                //不置顶
                stickView.getLayoutParams().width = DimenUtils.dp2px(context, 82);
                stickView.setVisibility(View.VISIBLE);
                deleteW += 32;
            }
            // Move adds its 50dp unless from equals FROM_WITHOUT_MOVE. For a pinned inbox row with
            // move shown, the total is 50 + 32 + 50 + 50 = 182dp.
            if (from == Constants.FROM_WITHOUT_MOVE) {
                moveView.setVisibility(GONE);
            } else {
                deleteW += 50;
                moveView.setVisibility(VISIBLE);
            }
            deleteW += 50;
            deleteView.setVisibility(VISIBLE);
            lp.rightMargin = -(DimenUtils.dp2px(context, deleteW) + 1);
            itemContainer.setLayoutParams(lp);
            recallView.setVisibility(GONE);
        }
        // Only top == 1 shows the pin label and switches the stick text to unpin. The widths above
        // test top == 0 instead.
        if (info.getTop() == 1) {
            //取消置顶
            topView.setVisibility(View.VISIBLE);
            stickView.setText(context.getString(R.string.grouplist_Unpin));
        } else {
            topView.setVisibility(View.GONE);
            //置顶
            stickView.setText(context.getString(R.string.grouplist_Top));
        }
        // The sign icon is shown only when isProcess is exactly 1.
        if (info.getIsProcess() == 1) {
            signView.setVisibility(View.VISIBLE);
        } else {
            signView.setVisibility(View.GONE);
        }
        // Listeners are rebuilt on every bind and capture this info, so a reused row always acts
        // on the notice bound most recently. Every exit path calls the instrumentation exit to
        // pair with the enter call.
        recallView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Repeated taps within the fast-click window are dropped before the listener is
                // reached.
                if (CommonUtils.isFastClick()) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                if (itemActionListener != null && !choiceMode) {
                    itemActionListener.onRecall(info);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (CommonUtils.isFastClick()) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                if (itemActionListener != null && !choiceMode) {
                    itemActionListener.onDelete(info);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        moveView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Unlike the other actions, the listener and choice-mode checks come first here,
                // so taps that would be ignored anyway never reach the fast-click check.
                if (itemActionListener != null && !choiceMode) {
                    if (CommonUtils.isFastClick()) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    itemActionListener.onMove(info);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        stickView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (CommonUtils.isFastClick()) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                if (itemActionListener != null && !choiceMode) {
                    // The pin state is read from info at tap time to choose between unstick and
                    // stick.
                    if (info.getTop() == 1) {
                        itemActionListener.onUnstick(info);
                    } else {
                        itemActionListener.onStick(info);
                    }


                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Hides the normal body and shows the reward panel. Content must be a JSON object string.
     * Missing keys read as "" through optString.
     */
    public void setRewardInfo(NoticeInfo info) {
        noticeBody.setVisibility(GONE);
        rewardView.setVisibility(VISIBLE);
        try {
            // If parsing fails, the JSONException is printed and none of the reward texts or the
            // name click handler are updated by this call.
            JSONObject rewardJson = NBSJSONObjectInstrumentation.init(info.getContent());
            rewardUserNameView.setText(rewardJson.optString("name"));
            subjectNameView.setText(rewardJson.optString("sepcialName"));
            rewardMoneyView.setText(rewardJson.optString("money"));
            rewardTimeView.setText(ChatTimeUtil.formatTime(info.getInsertTime(), context));
            String uid = rewardJson.optString("uid");
            // Tapping the reward user name opens LoginInfoActivity with the "uid" from the JSON,
            // which is "" when the key is absent.
            rewardUserNameView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    Intent intent = new Intent(context, LoginInfoActivity.class);
                    intent.putExtra("uid", uid);
                    context.startActivity(intent);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener is read only when a tap happens, so it may be set before or after binding.
     * While it is null, action taps do nothing.
     */
    public void setDeleteItemListener(ItemActionListener listener) {
        this.itemActionListener = listener;
    }

    /**
     * Each callback receives the NoticeInfo captured when setNoticeInfo last built that handler,
     * and none is called while choiceMode is true.
     */
    public interface ItemActionListener {
        void onRecall(NoticeInfo info);

        void onDelete(NoticeInfo info);

        void onStick(NoticeInfo info);

        void onUnstick(NoticeInfo info);

        void onMove(NoticeInfo info);
    }


}
