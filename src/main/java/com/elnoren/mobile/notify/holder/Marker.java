/*
 * Empty class with no fields or methods, so its instances carry no state.
 */
package com.elnoren.mobile.notify.holder;

public class Marker {
}
