package com.elnoren.mobile.contacts.ui;

class SelPersonActivity$1 implements SelectedItemAdapter.OnItemRemoveListener {

    final SelPersonActivity contactsFragment;

    SelPersonActivity$1(SelPersonActivity contactsFragment) {
        this.contactsFragment = contactsFragment;
    }

    /**
     * Drops the item from the selection, then refreshes the selected state, then redraws the
     * person list so the check marks match the new selection.
     */
    @Override
    public void onItemRemoved(Object obj) {
        this.contactsFragment.selectedItems.removeItem(obj);
        this.contactsFragment.refreshSelectedState();
        this.contactsFragment.personList.refresh();
    }
}
