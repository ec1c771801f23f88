/*
 * Parcelable holder for a target component and its Bundle extras, compared by both fields so two
 * configs can be told apart.
 */
package org.n.account.ui.data;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.n.account.core.contract.NotProguard;

/**
 * 描述：保存待跳转的页面组件和数据
 *
 */

public class JumpConfigData implements Parcelable {
    /**
     * Shared empty instance with both fields null; it equals any other instance built with the
     * no-argument constructor.
     */
    public static final JumpConfigData NO_JUMP = new JumpConfigData();

    @NotProguard
    public ComponentName componentName;
    @NotProguard
    public Bundle data;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order, component then bundle, must match the read order in the Parcel constructor.
        dest.writeParcelable(componentName, flags);
        dest.writeBundle(data);
    }

    public JumpConfigData() {
    }

    public JumpConfigData(Parcel in) {
        // Uses ComponentName's class loader so the nested Parcelable can be rebuilt.
        this.componentName = in.readParcelable(ComponentName.class.getClassLoader());
        this.data = in.readBundle();
    }

    public static final Creator<JumpConfigData> CREATOR = new Creator<JumpConfigData>() {
        @Override
        public JumpConfigData createFromParcel(Parcel source) {
            return new JumpConfigData(source);
        }

        @Override
        public JumpConfigData[] newArray(int size) {
            return new JumpConfigData[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class check means an instance of a subclass never equals a JumpConfigData.
        if (o == null || JumpConfigData.class != o.getClass()) return false;

        JumpConfigData that = (JumpConfigData) o;

        if (componentName != null ? !componentName.equals(that.componentName) : that.componentName != null) {
            return false;
        }
        // Bundle does not override equals, so two non-null bundles match only when they are the
        // same object.
        return data != null ? data.equals(that.data) : that.data == null;

    }

    @Override
    public int hashCode() {
        int result = componentName != null ? componentName.hashCode() : 0;
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }
}
