/*
 * Copies an object by writing it out and reading it back: a Parcelable goes through a Parcel, any
 * other Serializable goes through Java serialization, and anything else gives null. Both copy and
 * deepCopy send a Parcelable down the Parcel path, so either can be called.
 */
package com.elnoren.mobile.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Copies objects: Parcelables through a Parcel, Serializables through serialization.
 */
public class ObjectCloner {

    /**
     * A full copy of a Parcelable or Serializable, or null when it cannot be copied.
     */
    public static Object copy(Object object) {
        if (object instanceof Parcelable) {
            Parcel parcel = Parcel.obtain();
            try {
                parcel.writeParcelable((Parcelable) object, 0);
                // Rewinds to the start so the read sees what was just written; the object's own
                // class loader is used to find its Parcelable creator.
                parcel.setDataPosition(0);
                return parcel.readParcelable(object.getClass().getClassLoader());
            } finally {
                // Runs even when reading throws, so the pooled Parcel is always given back.
                parcel.recycle();
            }
        }
        return deepCopy(object);
    }

    public static Object deepCopy(Object object) {
        if (object instanceof Parcelable) {
            return copy(object);
        }
        if (!(object instanceof Serializable)) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            // Closing flushes the serialized bytes into the buffer before they are read back.
            out.close();
            return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (Exception e) {
            // Any failure, such as a field that cannot be serialized, is printed and gives null.
            e.printStackTrace();
            return null;
        }
    }
}
