/*
 * Keeps only the base panel items whose type resource entry name appears in the list_tools
 * argument, in their base order.
 */
package com.elnoren.mobile.editor.footer;

import com.elnoren.mobile.chat.AttachmentItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部工具面板：附件面板中只留参数 "list_tools" 所列的项（按字符串资源名，如 attach_picture）。
 */
public class ToolsPanelFragment extends OperationFragment {
    @Override
    public List<AttachmentItem> buildItems() {
        List<AttachmentItem> all = super.buildItems();
        ArrayList<String> names = getArguments() == null ? null : getArguments().getStringArrayList("list_tools");
        // With no arguments or no list, every item is kept; an empty list keeps none.
        if (names == null) {
            return all;
        }
        List<AttachmentItem> items = new ArrayList<>();
        for (AttachmentItem item : all) {
            if (names.contains(getResources().getResourceEntryName(item.getType()))) {
                items.add(item);
            }
        }
        return items;
    }
}
