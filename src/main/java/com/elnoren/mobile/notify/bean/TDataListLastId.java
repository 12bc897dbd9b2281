package com.elnoren.mobile.notify.bean;

import com.fanzhou.to.TData;

/**
 * A parsed page for {@link com.elnoren.mobile.common.BaseListFragment}: its items and the cursor.
 */
public class TDataListLastId<T> extends TData<TListLastId<T>> {
}
