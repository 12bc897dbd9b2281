package com.elnoren.mobile.resource;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elnoren.mobile.R;

/**
 * The course list of the Home tab's course mode, under a bar in the colour of the argument
 * "searchBarBackgroundColor".
 */
public class CourseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course, container, false);
        Bundle args = getArguments();
        if (args != null && args.containsKey("searchBarBackgroundColor")) {
            view.findViewById(R.id.search_bar).setBackgroundColor(args.getInt("searchBarBackgroundColor"));
        }
        ListView listView = view.findViewById(R.id.lv_course);
        listView.setEmptyView(view.findViewById(R.id.tv_empty));
        return view;
    }
}
