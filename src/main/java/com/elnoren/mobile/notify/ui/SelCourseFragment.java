/*
 * Course step of a receiver picker. It reads the people and classes chosen so far from its
 * arguments and lists the courses held by CourseCacheManager. A tap stores the course in
 * CourseHolder.currentCourse and opens SelClazzReceiverActivity with those selections. When that
 * screen returns RESULT_OK, its result is passed straight to the host activity, which then
 * finishes; the right button instead returns the current selections unchanged. The activity field
 * is set in onAttach, which runs before onViewCreated reads the course cache with it.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.manager.CourseCacheManager;
import com.elnoren.mobile.common.Constants;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.fanya.ui.SelClazzReceiverActivity;
import com.fanzhou.widget.PullToRefreshAndLoadListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

/**
 * 选择课程
 */
@NBSInstrumented
public class SelCourseFragment extends BaseFragment implements View.OnClickListener, CourseListAdapter.CourseClickListener {
	/**
	 * Request code for the class picker; openClazzPicker passes the literal 11, which equals it,
	 * so onActivityResult recognises the reply.
	 */
	public static final int REQUEST_CODE_CLAZZ = 11;
	public static final int REQUEST_CODE_COURSE = 10;
	private TextView titleView;
	private PullToRefreshAndLoadListView listView;
	public CourseListAdapter adapter;
	private View pbWait;
	private ImageView ivLoad;
	private Activity activity;
	private Button btnLeft;
	private Button btnRight;
	private int mode;
	/**
	 * Selections carried through the picker; they start empty and are replaced by the argument
	 * lists when those are present, then sent on to the class picker or back to the caller.
	 */
	private ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<ContactPersonInfo>();
	private ArrayList<Clazz> selectedClazzes = new ArrayList<Clazz>();
	public SelCourseFragment() {
	}
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sel_mycourseist,null);
		return view;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Arguments are required: a fragment created without them fails here on the first read.
		// The keys are selectedItems for people, selectedClazzItems for classes and
		// Constants.KEY_MODE.
		Bundle bundle = this.getArguments();
		ArrayList<ContactPersonInfo> tempSelectedPersons = bundle.getParcelableArrayList("selectedItems");
		 ArrayList<Clazz> tempSelectedClazzes = (ArrayList<Clazz>) bundle.getSerializable("selectedClazzItems");
		 mode = bundle.getInt(Constants.KEY_MODE);
		if (tempSelectedPersons != null) {
			selectedPersons = tempSelectedPersons;
		}
		if(tempSelectedClazzes != null){
			selectedClazzes = tempSelectedClazzes;
		}
		initViews(view);
		// Courses come only from the cache; nothing here fetches them, and pull-to-refresh is
		// disabled in initViews.
		adapter = new CourseListAdapter(CourseCacheManager.getInstance(activity).getCourses());
		adapter.setListener(this);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	private void initViews(View view) {
		titleView = (TextView) view.findViewById(R.id.tvTitle);
		titleView.setText("课程");
		this.listView = (PullToRefreshAndLoadListView) view.findViewById(R.id.listView);
		listView.setPullEnabled(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NBSActionInstrumentation.onItemClickEnter(view, position, this);
				Course item = (Course)parent.getItemAtPosition(position);
				openClazzPicker(item);
				NBSActionInstrumentation.onItemClickExit();
			}
		});
		this.pbWait = view.findViewById(R.id.pbWait);
		pbWait.setVisibility(View.GONE);
		this.ivLoad = (ImageView) view.findViewById(R.id.ivLoad);
		this.ivLoad.setOnClickListener(this);
		this.btnLeft = (Button) view.findViewById(R.id.btnLeft);
		this.btnLeft.setVisibility(View.VISIBLE);
		this.btnLeft.setOnClickListener(this);
		this.btnRight = (Button) view.findViewById(R.id.btnRight);
		this.btnRight.setVisibility(View.VISIBLE);
		this.btnRight.setOnClickListener(this);
	}
	private void openClazzPicker(Course item) {
		CourseHolder.currentCourse = item;
    	Intent intent = new Intent(getActivity(),SelClazzReceiverActivity.class);
    	// The selections are written back into this fragment's own arguments bundle, so the extras
    	// also carry the mode and any other argument the caller supplied.
    	Bundle b = getArguments();
    	b.putParcelableArrayList("selectedItems", selectedPersons);
    	b.putSerializable("selectedClazzItems", selectedClazzes);
    	intent.putExtras(b);
    	startActivityForResult(intent, 11);
	}
	@Override
	public void onCourseSelected(Course item) {
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as the user backing out of the class picker, leaves this course
		// list showing.
		if ((requestCode == REQUEST_CODE_CLAZZ) && (resultCode == Activity.RESULT_OK)) {
			getActivity().setResult(Activity.RESULT_OK,data);
			getActivity().finish();
		}
	}
	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		if(v == this.btnLeft){
			getActivity().onBackPressed();
		}else if(v == this.btnRight){
			Intent i = new Intent();
			i.putExtra("selectedClazzItems", selectedClazzes);// 选中的班级列表
			i.putParcelableArrayListExtra("selectedItems", selectedPersons);// 选中的成员列表
			getActivity().setResult(Activity.RESULT_OK, i);
			getActivity().finish();
		}
		NBSActionInstrumentation.onClickEventExit();
	}
}
