package com.elnoren.mobile.contacts;

import com.elnoren.mobile.notify.bean.SelReceiverInfo;

import java.util.ArrayList;

/**
 * The chosen receivers, in the order they were chosen.
 */
public class SelDataInfo extends ArrayList<SelReceiverInfo> {
}
