/*
 * Shows a class roster by flattening three member lists (teachers, assistants, students) into one
 * content sequence inside a header/footer adapter. A list entry whose type is 1 is drawn as a
 * section label, and every other entry is drawn as a member row. The view type and the item for a
 * position are both found by walking the lists in the same fixed order, so getContentItemViewType
 * and getItem must keep the same offsets. Label counts come from list size minus the label entry
 * for teachers and assistants, and from the callback's total for students. Row and label clicks,
 * flower lookups and the student total all go through an optional AdapterCallback.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.fanya.common.model.StudentClassMember;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.HeaderFooterAdapter;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.model.Account;
import com.fanzhou.util.NetworkUtil;
import com.fanzhou.util.StringUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class StudentClassAdapter extends HeaderFooterAdapter {

    private static final int TYPE_TAG_TEACHER = 1;
    private static final int TYPE_MEMBER = 2;
    private static final int TYPE_TAG_ASSISTANT = 3;
    private static final int TYPE_ASSISTANT_MEMBER = 4;
    private static final int TYPE_TAG_STUDENT = 5;
    private static final int TYPE_SCORE_MEMBER = 6;
    /**
     * Upper bound for showing the sort control on the student label: a total of 499 shows it, and
     * 500 or more hides it.
     */
    private static final int MAX_SHOW_STUDENT_COUNT = 500;

    private Context context;
    /**
     * The three lists are held by reference, so changes the owner makes to them in place appear
     * after a notifyDataSetChanged.
     */
    private List<StudentClassMember> teachers;
    private List<StudentClassMember> assistants;
    private List<StudentClassMember> students;
    /**
     * Stays null until setListener is called, so every use checks it first.
     */
    private AdapterCallback listener;

    public StudentClassAdapter(Context context, List<StudentClassMember> teachers, List<StudentClassMember> assistants, List<StudentClassMember> students) {
        this.context = context;
        this.teachers = teachers;
        this.assistants = assistants;
        this.students = students;
    }

    /**
     * Teacher, assistant and student labels share one tag layout. Plain rows and score rows share
     * one member layout, and bindStudentItem hides the score and secondary text that only score
     * rows use.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_TAG_TEACHER || viewType == TYPE_TAG_ASSISTANT || viewType == TYPE_TAG_STUDENT) {
            view = LayoutInflater.from(context).inflate(R.layout.item_tag_rv_student_class, parent, false);
            return new TagViewHolder(view);
        } else if (viewType == TYPE_MEMBER || viewType == TYPE_SCORE_MEMBER) {
            view = LayoutInflater.from(context).inflate(R.layout.item_rv_student_class, parent, false);
            return new MemberViewHolder(view);
        }

        return null;
    }

    /**
     * Recomputes the view type from the position, so each cast matches the holder that
     * onCreateContentViewHolder built for that type. The teacher total drops the label entry: a
     * label plus 3 teachers gives size 4, which shows as 3. The student total is the callback's
     * count rather than the loaded rows, and it is 0 without a listener.
     */
    @Override
    public void onBindContentViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getContentItemViewType(position);
        if (viewType == TYPE_TAG_TEACHER) {
            TagViewHolder tagHolder = (TagViewHolder) holder;
            int total = teachers.size() - 1;
            String tag = context.getString(R.string.teacher);
            bindTagView(tagHolder, tag, total, false);
        } else if (viewType == TYPE_MEMBER) {
            MemberViewHolder memberHolder = (MemberViewHolder) holder;
            StudentClassMember member = (StudentClassMember) getItem(position);
            bindStudentItem(memberHolder, member);
        } else if (viewType == TYPE_TAG_ASSISTANT) {
            TagViewHolder tagHolder = (TagViewHolder) holder;
            int total = assistants.size() - 1;
            String tag = context.getString(R.string.assistant);
            bindTagView(tagHolder, tag, total, false);
        } else if (viewType == TYPE_ASSISTANT_MEMBER) {
            MemberViewHolder memberHolder = (MemberViewHolder) holder;
            StudentClassMember member = (StudentClassMember) getItem(position);
            bindStudentItem(memberHolder, member);
        } else if (viewType == TYPE_TAG_STUDENT) {
            TagViewHolder tagHolder = (TagViewHolder) holder;
            int total = listener != null ? listener.getTotalCount() : 0;
            String tag = context.getString(R.string.student);
            bindTagView(tagHolder, tag, total, true);
        } else if (viewType == TYPE_SCORE_MEMBER) {
            MemberViewHolder memberHolder = (MemberViewHolder) holder;
            StudentClassMember member = (StudentClassMember) getItem(position);
            bindScoreItem(memberHolder, member);
        }
    }

    @Override
    public int getContentItemCount() {
        // Sums the three sizes and counts a null list as empty. Label entries are included, so
        // each non-empty section adds one extra position.
        return (teachers == null ? 0 : teachers.size()) +
                (assistants == null ? 0 : assistants.size()) +
                (students == null ? 0 : students.size());
    }

    // a member whose type is 1 is the section header of its list
    @Override
    public int getContentItemViewType(int position) {
        // Positions map as [0, t) to teachers, [t, t+a) to assistants and [t+a, t+a+s) to
        // students. For example, with t=3 and a=2, position 4 is assistant index 1. Unlike the
        // count, this reads the sizes directly, so the lists must not be null here. Non-label
        // students become score rows and non-label assistants become plain rows. Any position past
        // the end gives 0.
        if (position < teachers.size()) {
            if (teachers.get(position).getType() == 1) {
                return TYPE_TAG_TEACHER;
            }
            return TYPE_MEMBER;
        } else if (position < teachers.size() + assistants.size()) {
            int assistantPos = position - teachers.size();
            if (assistants.get(assistantPos).getType() == 1) {
                return TYPE_TAG_ASSISTANT;
            }
            return TYPE_MEMBER;
        } else if (position < teachers.size() + assistants.size() + students.size()) {
            int studentPos = position - teachers.size() - assistants.size();
            if (students.get(studentPos).getType() == 1) {
                return TYPE_TAG_STUDENT;
            }
            return TYPE_SCORE_MEMBER;
        }

        return 0;
    }

    /**
     * Uses the same offsets as getContentItemViewType and returns null past the last student.
     */
    public Object getItem(int position) {
        if (position < teachers.size()) {
            return teachers.get(position);
        } else if (position < teachers.size() + assistants.size()) {
            return assistants.get(position - teachers.size());
        } else if (position < teachers.size() + assistants.size() + students.size()) {
            return students.get(position - teachers.size() - assistants.size());
        }

        return null;
    }

    /**
     * Renders the label as tag + "(" + total + "人)". The sort control is hidden on every bind and
     * shown again only for the student label below the cap, so a reused holder does not keep an
     * earlier state.
     */
    private void bindTagView(TagViewHolder holder, String tag, int total, boolean showSort) {
        holder.labelView.setText(tag + "(" + total + "人)");
        holder.countView.setVisibility(View.GONE);
        if (showSort && total < MAX_SHOW_STUDENT_COUNT) {
            holder.countView.setVisibility(View.VISIBLE);
            holder.countView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSortClick();
                    }
                }
            });
        }
    }

    /**
     * Plain rows get no row click and reset any earlier one. The avatar click passes 0, which
     * tells the callback to open the profile by userId.
     */
    private void bindStudentItem(MemberViewHolder holder, final StudentClassMember member) {
        NetworkUtil.loadImage(context, member.getImg(), holder.avatarView);
        holder.nameView.setText(member.getName());
        holder.contentView.setVisibility(View.GONE);
        holder.scoreView.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(null);
        bindFlowerCount(holder, member);
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAvatarClick(member, 0);
                }
            }
        });
    }

    /**
     * Both optional views are made visible first, and the secondary text is hidden again when the
     * login name is empty. The score shows as the integral plus "分", for example 85 shows as
     * "85分".
     */
    private void bindScoreItem(MemberViewHolder holder, final StudentClassMember member) {
        holder.scoreView.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.VISIBLE);
        NetworkUtil.loadImage(context, member.getImg(), holder.avatarView);
        holder.nameView.setText(member.getName());
        holder.contentView.setText("");
        String loginName = member.getLoginName();
        if (!StringUtil.isEmpty(loginName)) {
            holder.contentView.setText(loginName);
        } else {
            holder.contentView.setVisibility(View.GONE);
        }
        String score = member.getIntegral() + "分";
        holder.scoreView.setText(score);
        bindFlowerCount(holder, member);
        // Passes 1 so the callback opens the profile by uid, which is the id students carry.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAvatarClick(member, 1);
                }
            }
        });
        // Only score rows react to a click on the whole row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMemberClick(member);
                }
            }
        });
    }

    /**
     * The flower owner is keyed by uid, falling back to userId when uid is empty. This is the same
     * fallback the host uses to look flowers up. When there is no listener or no flower for the
     * member, the flower view is not updated.
     */
    private void bindFlowerCount(MemberViewHolder holder, StudentClassMember member) {
        if (listener != null) {
            Account account = new Account();
            String uid = member.getUid();
            account.setPuid(StringUtil.isEmpty(uid) ? member.getUserId() : uid);
            account.setName(member.getName());
            UserFlower flower = listener.getFlower(member);
            if (flower != null) {
                holder.flowerView.setFlowerCount(flower.getCount(), account);
            }
        }
    }

    /**
     * Holds the avatar, name, secondary text, score and flower views of a member row. Its views
     * are looked up by ids from several resource classes.
     */
    class MemberViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView avatarView;
        private TextView nameView, contentView, scoreView;
        private StatisUserDataView flowerView;

        public MemberViewHolder(View itemView) {
            super(itemView);
            avatarView = (RoundedImageView) itemView.findViewById(R.id.ivLogo);
            nameView = (TextView) itemView.findViewById(com.elnoren.email.R.id.tvName);
            flowerView = (StatisUserDataView) itemView.findViewById(R.id.flower);
            contentView = (TextView) itemView.findViewById(com.fanzhou.R.id.tvContent);
            scoreView = (TextView) itemView.findViewById(R.id.tvScore);
        }
    }

    /**
     * Holds a section label's text and its sort control.
     */
    class TagViewHolder extends RecyclerView.ViewHolder {

        private TextView labelView, countView;

        public TagViewHolder(View itemView) {
            super(itemView);
            labelView = (TextView) itemView.findViewById(R.id.tvTag);
            countView = (TextView) itemView.findViewById(R.id.tvSort);
        }
    }

    public void setListener(AdapterCallback listener) {
        this.listener = listener;
    }

    /**
     * Host contract: getFlower may return null, getTotalCount feeds the student label, and
     * onAvatarClick's type is 0 for plain rows and 1 for score rows.
     */
    public interface AdapterCallback {
        void onSortClick();

        void onAvatarClick(StudentClassMember member, int type);

        void onMemberClick(StudentClassMember member);

        UserFlower getFlower(StudentClassMember member);

        int getTotalCount();
    }
}
