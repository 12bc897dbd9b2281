/*
 * Offers two share targets for a note, a group or individual people, and hands the choice back to
 * the host activity. Arguments read in onActivityCreated supply the users group id and earlier
 * selections, and a row click opens the matching picker with startFragmentForResult. When a picker
 * returns RESULT_OK with data, this screen ends with that data as its result. A cancelled or empty
 * return leaves it open.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.group.Group;

import java.util.ArrayList;

public class NoteShareFragment extends BaseFragment implements View.OnClickListener {
    private static final int REQUEST_GROUP_SHARE = 9814;
    private static final int REQUEST_SHARE_EXTRA = 9815;
    /**
     * Public, unlike the other two codes; the person picker's result is matched against it in
     * onActivityResult.
     */
    public static final int REQUEST_PERSON_SHARE = 9816;

    /**
     * The combined group-and-member row is in the layout, but bindViews hides it along with the
     * first divider, so only the group and person rows are used.
     */
    protected View personGroupLayout;//分享到群/成员
    protected View groupLayout;//分享到群
    private View personLayout;//分享到成员
    private View firstDivider;
    private View secondDivider;
    private View thirdDivider;
    private Activity activity;
    protected Button rightButton;
    protected Button leftButton;
    protected TextView titleView;
    private TextView personGroupText;
    private TextView groupText;
    private TextView personText;

    private String usersGroupId;
    private ArrayList<ContactPersonInfo> selectedPersons = null;
    private ArrayList<Group> selectedGroups = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notebook_select_contact_fragment, null);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        rightButton = (Button) view.findViewById(R.id.btnRight);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        titleView.setText(R.string.pcenter_notes_share);
        titleView.setVisibility(View.VISIBLE);
        leftButton = (Button) view.findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        personGroupLayout = view.findViewById(R.id.rlpersonGroup);
        groupLayout = view.findViewById(R.id.rlGroup);
        personLayout = view.findViewById(R.id.rlPerson);
        firstDivider = view.findViewById(R.id.line);
        secondDivider = view.findViewById(R.id.line1);
        thirdDivider = view.findViewById(R.id.line2);
        personGroupText = (TextView) view.findViewById(R.id.tv_personGroup);
        groupText = (TextView) view.findViewById(R.id.tv_group);
        personText = (TextView) view.findViewById(R.id.tv_person);

        groupLayout.setOnClickListener(this);
        personLayout.setOnClickListener(this);
        leftButton.setOnClickListener(this);

        // Hidden together with its divider; this row also gets no click listener.
        personGroupLayout.setVisibility(View.GONE);
        firstDivider.setVisibility(View.GONE);

        groupText.setText(R.string.pcenter_notes_share_to_group);
        personText.setText(R.string.pcenter_notes_share_to_person);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments these fields stay null, and the person picker then starts with no
        // preselected persons.
        Bundle bundle = getArguments();
        if (bundle != null) {
            usersGroupId = bundle.getString("usersGroupId", null);
            selectedPersons = bundle.getParcelableArrayList("selectedItems");
            selectedGroups = bundle.getParcelableArrayList("selectedGroupItems");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back leaves with RESULT_CANCELED and no data.
        if (id == R.id.btnLeft) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        } else if (id == R.id.rlGroup) {
            // The group picker receives this screen's whole argument bundle, or an empty one,
            // while the person picker below gets only the selected persons and the group id.
            Bundle bundle = getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            }
            Intent intent = new Intent(activity, NoteShareGroupFragment.class);
            intent.putExtras(bundle);
            startFragmentForResult(intent, REQUEST_GROUP_SHARE);
        } else if (id == R.id.rlPerson) {
            Bundle bundle = new Bundle();
            Intent intent = new Intent(activity, NoteSharePersonFragment.class);
            bundle.putParcelableArrayList("selectedItems", selectedPersons);
            intent.putExtra("usersGroupId", usersGroupId);
            intent.putExtras(bundle);
            startFragmentForResult(intent, REQUEST_PERSON_SHARE);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_GROUP_SHARE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        } else if (requestCode == REQUEST_PERSON_SHARE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Only person results get isFromGroup set to 3; group results are passed on
                // unchanged.
                data.putExtra("isFromGroup", 3);
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        }
        // super runs after the local handling and for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
