/*
 * Holds navigation arguments passed between screens through the nav_extra key. It carries an int
 * selector what, which defaults to -1 and which VNavRouter.next reads as 0, 1 or 2, plus two
 * strings and a list of strings.
 */
package com.dorravio.sinovery.router;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 封装参数对象
 */
public class VParams implements Parcelable {
    public int what = -1;
    public String arg0;
    public List<String> strList;

    public String arg1;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (what, arg0, arg1, strList) must match the read order in
        // createFromParcel, or fields come back shifted.
        dest.writeInt(what);
        dest.writeString(arg0);
        dest.writeString(arg1);
        dest.writeStringList(strList);
    }

    public static final Creator<VParams> CREATOR = new Creator<VParams>() {
        @Override
        public VParams createFromParcel(Parcel in) {
            VParams vParams = new VParams();
            vParams.what = in.readInt();
            vParams.arg0 = in.readString();
            vParams.arg1 = in.readString();
            vParams.strList = in.createStringArrayList();
            return vParams;
        }

        @Override
        public VParams[] newArray(int size) {
            return new VParams[size];
        }
    };

    @Override
    public String toString() {
        return super.toString();
    }

}
