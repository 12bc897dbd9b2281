/*
 * Holds one system tip shown in a chat, such as a revoked message, members joining or a cut-off
 * call, and turns it into display text. getShowMsg is the entry point: red-packet tips go to
 * ChatMessageFormatter, and a stored msg is shown as HTML or in textColor. Otherwise createMsg
 * builds the text from the type. The enter-course and join builders write their result back into
 * msg, HTML-encoded, so later calls read it through Html.fromHtml instead of rebuilding it. The
 * exit-course, revoke, call-end and illegal-content texts are rebuilt on every call. Names come
 * from the contact store, with the current account swapped for a string resource and the stored
 * default name as fallback.
 */
package com.elnoren.mobile.chat;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.elnoren.core.AppContexts;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.event.ChatCallRetryEvent;
import com.elnoren.mobile.chat.event.RevokeEditEvent;
import com.elnoren.mobile.chat.bean.BaseUser;
import com.elnoren.mobile.chat.util.ChatMessageFormatter;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.data.ContactDataManager;
import com.elnoren.study.account.AccountManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChatMessageTip implements Parcelable {
    /**
     * Values for type. createMsg picks its builder by them, and any other value returns msg as
     * stored.
     */
    public static final int TYPE_RED_PACKET = 1;                        //红包提示
    public static final int TYPE_ENTER_COURSE = 2;                        //加入课堂提示
    public static final int TYPE_EXIT_COURSE = 3;                        //退出课堂提示
    public static final int TYPE_JOIN_CHAT = 4;                           //有新成员加入会话
    public static final int TYPE_JOIN_CONTACT_CHAT = 5;                     //同事加入wechat
    public static final int TYPE_REVOKE_BY_ME = 6;                      //你撤回了一条消息
    public static final int TYPE_CALL_END_BY_OTHER = 7;                 //通话被其他应用中断
    public static final int TYPE_MESSAGE_INCLUDE_ILLEGAL_CONTENT = 8;   //消息中包含非法内容



    private String msg;        // 如果显示的是自定义内容，就填写此内容
    private int type;           //提示类型
    private String id;          //对应的消息id
    private String showUserId;  //显示用户uid
    private String showDefaultUserName;  //显示用户默认名称
    /**
     * Users named by the join-chat and join-contact-chat tips. When this is null or empty, those
     * tips build an empty string.
     */
    private List<BaseUser> listUser;
    /**
     * Compared with System.currentTimeMillis, so it is an epoch time in milliseconds. It gates the
     * ten-minute re-edit link of a revoke tip.
     */
    private long time;
    /**
     * Handed over inside RevokeEditEvent when a re-edit link is tapped. When it is empty, the
     * revoke and illegal-content tips show no link.
     */
    private String description;

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    private String deptName ;
    /**
     * Zero means no color, and getShowMsg then parses msg as HTML. Any other value is applied as
     * an ARGB color span over the whole msg.
     */
    private int textColor;


    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * 自定义内容
     */
    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * 额外的描述内容
     */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShowUserId() {
        return showUserId;
    }

    public void setShowUserId(String showUserId) {
        this.showUserId = showUserId;
    }

    public String getShowDefaultUserName() {
        return showDefaultUserName;
    }

    public void setShowDefaultUserName(String showDefaultUserName) {
        this.showDefaultUserName = showDefaultUserName;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public List<BaseUser> getListUser() {
        return listUser;
    }

    public void setListUser(List<BaseUser> listUser) {
        this.listUser = listUser;
    }

    public ChatMessageTip() {
    }

    /**
     * copy asks for a plain form: builders then drop their links, and a colored msg comes back as
     * the raw string. The red-packet test runs first, so a stored msg never affects that type.
     * Example: a type 2 tip with empty msg goes to createMsg, which stores msg, so the next call
     * takes the msg branch.
     */
    public CharSequence getShowMsg(Context context, boolean copy){
        if(type==TYPE_RED_PACKET){
            return ChatMessageFormatter.format(context,this);
        }else if(!TextUtils.isEmpty(msg)){
            // A zero color reads msg as HTML, which undoes the htmlEncode applied when a builder
            // stored its text. copy is not consulted on this branch.
            if(textColor==0){
                return Html.fromHtml(msg);
            }else if(copy){
                return msg;
            }else{
                ForegroundColorSpan colorSpan=new ForegroundColorSpan(textColor);
                SpannableString spannableString=new SpannableString(msg);
                spannableString.setSpan(colorSpan,0,msg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spannableString;
            }
        }else{
            return createMsg(context,copy);
        }
    }

    /**
     * Same as createMsg(context, false), the display form with clickable links.
     */
    public CharSequence createMsg(Context context) {
        return createMsg(context, false);
    }

    /**
     * 生成提示内容
     */
    public CharSequence createMsg(Context context, boolean copy) {
        // The branches test type in order. Only enter-course, join-chat and join-contact-chat
        // store their text back into msg.
        if (type == TYPE_ENTER_COURSE) {
            String text = getShowName(context) + "加入了课堂";
            // htmlEncode escapes characters such as < and & in the name, so the later
            // Html.fromHtml pass shows them literally rather than as markup.
            msg = TextUtils.htmlEncode(text);
            return text;
        } else if (type == TYPE_EXIT_COURSE) {
            // This text is not stored in msg, so the red span is rebuilt on each display.
            return getColorText(getShowName(context) + "退出了课堂", Color.RED);
        } else if (type == TYPE_JOIN_CHAT) {
            return createMsgForJoinChat(context);
        } else if (type == TYPE_JOIN_CONTACT_CHAT) {
            return createMsgForJoinContactChat(context);
        } else if (type == TYPE_REVOKE_BY_ME) {
            return createMsgForRevokeByMe(context, copy);
        } else if (type == TYPE_CALL_END_BY_OTHER) {
            return createMsgForCallEndByOther(context, copy);
        } else if(type==TYPE_MESSAGE_INCLUDE_ILLEGAL_CONTENT){
            return createMsgForIllegalContent(context,copy);
        } else {
            // Unknown types return msg unchanged, which may be null.
            return msg;
        }
    }

    private CharSequence createMsgForJoinChat(Context context) {
        // With no users there is nothing to announce, so an empty string is returned and msg is
        // left untouched.
        if (listUser == null || listUser.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // A single user is quoted by getShowName2. Several users are joined with the ideographic
        // comma inside one pair of quotes, each name coming from the unquoted getShowName3.
        // Example: users A and B give "A、B".
        if(listUser.size()==1){
            BaseUser user=listUser.get(0);
            sb.append(getShowName2(context,user.getUid(),user.getName()));
        }else{
            sb.append("\"");
            for (BaseUser baseUser: listUser) {
                sb.append(getShowName3(context,baseUser.getUid(),baseUser.getName()));
                sb.append("、");
            }
            // Drops the separator appended after the last name. This branch has at least two
            // users, so there is always one to remove.
            sb.deleteCharAt(sb.length() - 1);
            sb.append("\"");
        }
        boolean isInviteOther = false;
        // A non-empty showUserId makes the tip an invitation by that user. The inviter's quoted
        // name and the invite string go in front, and the join string ends the text instead of the
        // other tag.
        if (!TextUtils.isEmpty(showUserId)) {
            isInviteOther = true;
            sb.insert(0, getShowName2(context,showUserId,showDefaultUserName) +
                    context.getString(R.string.pcenter_wechat_invate));
        }
        if (isInviteOther) {
            sb.append(context.getString(R.string.pcenter_wechat_join));
        } else {
            sb.append(context.getString(R.string.pcenter_wechat_invate_tag2));
        }
        String text = sb.toString();
        msg = TextUtils.htmlEncode(text);
        return text;
    }

    private CharSequence createMsgForJoinContactChat(Context context) {
        if (listUser == null || listUser.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // The text is the welcome string, the names separated by the ideographic comma, then the
        // join string. Unlike the join-chat tip, no quotes are added.
        sb.append(context.getString(R.string.message_welcome_tag));
        for (BaseUser baseUser: listUser) {
            sb.append(getShowName3(context,baseUser.getUid(),baseUser.getName()));
            sb.append("、");
        }
        // Removes the trailing separator left by the loop.
        sb.deleteCharAt(sb.length() - 1);
        sb.append(context.getString(R.string.contact_wechat_join));
        String text = sb.toString();
        msg = TextUtils.htmlEncode(text);
        return text;
    }

    private CharSequence createMsgForRevokeByMe(final Context context, boolean copy) {
        // The link shows only for display, not copy. It also needs the tip to be within 10 * 60 *
        // 1000 = 600000 ms of time and a description to restore. Because this tip is not stored,
        // the link disappears on the first redraw after the window closes.
        if (!copy && System.currentTimeMillis() - time <= 10 * 60 * 1000 && !TextUtils.isEmpty(description)) {
            //表示十分钟内
            String msg = "你撤回了一条消息" + " 重新编辑" + "\n（此提示仅自己可见）";
            SpannableString spannableString = new SpannableString(msg);
            // The span covers only the re-edit words. The leading text is 8 chars and the re-edit
            // part 5, so the span runs from 8 to 13 and leaves the final line unlinked.
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // Hands the stored description and the captured context to whatever subscribes
                    // to RevokeEditEvent.
                    EventBus.getDefault().post(new RevokeEditEvent(context, description));
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // Replaces the default link styling without calling super, so the words are
                    // drawn in this color with no underline.
                    ds.setColor(0XFF0099FF);
                }
            }, "你撤回了一条消息".length(), "你撤回了一条消息".length() + " 重新编辑".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        } else {
            String msg = "你撤回了一条消息" + "\n（此提示仅自己可见）";
            return msg;
        }
    }

    private CharSequence createMsgForIllegalContent(final Context context,boolean copy){
        // Copy gives the bare warning, with no color and no link.
        if(copy){
            return "消息中包含违规词";
        }else{
            String showEdit="";
            // The re-edit words are appended only when there is a description to hand back.
            if (!TextUtils.isEmpty(description)) {
                showEdit=" 重新编辑";
            }
            String msg = "消息中包含违规词" + showEdit;
            SpannableString spannableString = new SpannableString(msg);
            // Red covers the 8-char warning, from 0 to 8. With the link added, the text is 13
            // chars and the clickable span takes 8 to 13.
            spannableString.setSpan(new ForegroundColorSpan(0XFFF86161),0, "消息中包含违规词".length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if(!TextUtils.isEmpty(showEdit)){
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        EventBus.getDefault().post(new RevokeEditEvent(context, description));
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(0XFF0099FF);
                    }
                }, "消息中包含违规词".length(), "消息中包含违规词".length() + showEdit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            return spannableString;
        }
    }

    private CharSequence createMsgForCallEndByOther(final Context context, boolean copy) {
        // Copy returns only the notice, without the retry words.
        if (copy) {
            return "通话被其他应用中断";
        } else {
            String msg = "通话被其他应用中断" + " 重新拨打";
            SpannableString spannableString = new SpannableString(msg);
            // The clickable span runs from the end of the 9-char notice to the end of the text,
            // from 9 to 14, and posts ChatCallRetryEvent with the captured context.
            spannableString.setSpan(new ClickableSpan() {

                @Override
                public void onClick(@NonNull View widget) {
                    EventBus.getDefault().post(new ChatCallRetryEvent(context));
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(0XFF0099FF);
                }
            }, "通话被其他应用中断".length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }
    }

    private Spannable getColorText(String text, int color) {
        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        spannableString.setSpan(colorSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Used by the enter- and exit-course tips. It returns the contact store's name for showUserId,
     * or else showDefaultUserName, which may itself be null.
     */
    private String getShowName(Context context) {
        ContactDataManager mManager = ContactDataManager.getInstance(context);
        ContactPersonInfo cpinfo = mManager.getPersonInfo(showUserId);
        String name = null;
        if (cpinfo != null) {
            name = cpinfo.getName();
        }
        if(TextUtils.isEmpty(name)){
            name=showDefaultUserName;
        }
        return name;

    }

    /**
     * Quoted-name form for the single joiner and the inviter. An empty uid gives null, the current
     * account gives a string resource, and any other uid gives the contact name, or else
     * defaultName, in double quotes.
     */
    private String getShowName2(Context context, String uid, String defaultName) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        if (uid.equals(AccountManager.getInstance().getAccount().getUid())) {
            return AppContexts.getString(R.string.pcenter_wechat_invate_tag1);
        }
        ContactDataManager mManager = ContactDataManager.getInstance(context);
        ContactPersonInfo cpinfo = mManager.getPersonInfo(uid);
        String name = null;
        if (cpinfo != null) {
            name = cpinfo.getName();
        }
        if (TextUtils.isEmpty(name)) {
            return "\"" + defaultName + "\"";
        } else {
            return "\"" + name + "\"";
        }
    }

    /**
     * Same lookup as getShowName2, but for list entries. The current account maps to a different
     * resource, and names come back without quotes because the caller wraps the whole list.
     */
    private String getShowName3(Context context, String uid, String defaultName) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        if (uid.equals(AccountManager.getInstance().getAccount().getUid())) {
            return AppContexts.getString(R.string.pcenter_wechat_invate_tag3);
        }
        ContactDataManager mManager = ContactDataManager.getInstance(context);
        ContactPersonInfo cpinfo = mManager.getPersonInfo(uid);
        String name = null;
        if (cpinfo != null) {
            name = cpinfo.getName();
        }
        if (TextUtils.isEmpty(name)) {
            return defaultName;
        } else {
            return name;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes msg, type, id, showUserId and showDefaultUserName in this order. The Parcel
     * constructor reads them back in the same order, so the two must change together. The other
     * fields are not carried.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.msg);
        dest.writeInt(this.type);
        dest.writeString(this.id);
        dest.writeString(this.showUserId);
        dest.writeString(this.showDefaultUserName);
    }

    protected ChatMessageTip(Parcel in) {
        this.msg = in.readString();
        this.type = in.readInt();
        this.id = in.readString();
        this.showUserId = in.readString();
        this.showDefaultUserName = in.readString();
    }

    /**
     * Lets Android rebuild tips from a Parcel through the protected constructor.
     */
    public static final Creator<ChatMessageTip> CREATOR = new Creator<ChatMessageTip>() {

        @Override
        public ChatMessageTip createFromParcel(Parcel source) {
            return new ChatMessageTip(source);
        }

        @Override
        public ChatMessageTip[] newArray(int size) {
            return new ChatMessageTip[size];
        }
    };


}
