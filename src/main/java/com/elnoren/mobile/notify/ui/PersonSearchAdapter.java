/*
 * Searchable person list for a text filter. PersonFilter searches through ContactDataManager,
 * fills the results from IMCache, clears school name, department and type on each result, and
 * passes the list on as FilterResults. publishResults then copies that list into the adapter's own
 * list and notifies. Each row is an inflated item_person view bound to one person, with its icon,
 * action, tag and extra views hidden.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.IMCache;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.data.ContactDataManager;
import com.elnoren.mobile.contacts.widget.PersonItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 人员搜索适配器
 */
public class PersonSearchAdapter extends BaseAdapter implements Filterable {
    /**
     * Filled only by publishResults, which clears and refills it in place.
     */
    private List<ContactPersonInfo> persons = new ArrayList<ContactPersonInfo>();
    private Context context;
    private ContactDataManager personManager;
    private Filter filter;

    public PersonSearchAdapter(Context context) {
        this.context = context;
        // The shared ContactDataManager instance that the filter searches.
        personManager = ContactDataManager.getInstance(context);
        filter = new PersonFilter();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public int getCount() {
        return persons.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return persons.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createPersonView(persons.get(position), convertView);
    }



    /**
     * 创建通讯员item的界面 InflaterFromXML
     *
     * @param person
     *            通讯员
     * @param convertView
     *            重用的界面
     * @return 生成的界面
     */
    protected View createPersonView(ContactPersonInfo person,
                                    View convertView) {
        View personView = null;
        if (convertView == null || (!(convertView instanceof PersonItemView))) {
            // Inflated with a null parent; the cast below requires the layout's root to be a
            // PersonItemView.
            personView = LayoutInflater.from(context).inflate(
                    R.layout.item_person, null);
        } else {
            personView = convertView;
        }
        PersonItemView itemView = (PersonItemView) personView;
        // The row is bound first, then its optional parts are hidden and the name size is set to
        // 18, so every reused row looks the same.
        itemView.bindPerson(person, 0);
        itemView.setCheckable(false, false);
        itemView.iconView.setVisibility(View.GONE);
        itemView.actionView.setVisibility(View.GONE);
        itemView.tagView.setVisibility(View.GONE);
        itemView.nameView.setTextSize(18);
        itemView.extraView.setVisibility(View.GONE);

        return personView;
    }



    private class PersonFilter extends Filter {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Every chosen result converts to an empty string, so a text field that uses this
            // filter gets no text from a selection.
            return "";
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Filter runs this method on a worker thread. The local list shadows the field, so the
            // shown rows stay unchanged until publishResults.
            List<ContactPersonInfo> persons = personManager
                    .searchPersons(constraint.toString());
            // Cache data is loaded first; the three fields are then cleared on each returned
            // object before it is published.
            IMCache.getInstance(context).loadPersonInfo(persons);
            for(ContactPersonInfo info : persons){
                info.setSchoolname(null);
                info.setDept(null);
                info.setType(0);
            }
            FilterResults results = new FilterResults();
            results.count = persons.size();
            results.values = persons;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Null results or an empty query leave the previous rows on screen instead of clearing
            // them.
            if (results == null || TextUtils.isEmpty(constraint))
                return;
            persons.clear();
            // This unchecked cast holds because performFiltering always stores a
            // List<ContactPersonInfo> in values.
            List<ContactPersonInfo> tempList = (List<ContactPersonInfo>) results.values;
            persons.addAll(tempList);
            notifyDataSetChanged();
        }
    }

    /**
     * Package-private callback with one method that receives the chosen person.
     */
    interface PersonSelectListener {
        /**
         * 当有用户被选中
         *
         * @param p
         *            被选择的用户
         */
        void onPersonSelected(ContactPersonInfo p);
    }

}
