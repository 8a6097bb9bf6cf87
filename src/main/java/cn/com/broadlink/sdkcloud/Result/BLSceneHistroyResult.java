/*
 * Carries a page of scene history, a total count and a list of BLSceneData entries, on top of the
 * base result fields, and moves them across an Android Parcel. writeToParcel writes base fields,
 * total, then the typed list, and the Parcel constructor reads them back in that order, rebuilding
 * each element through BLSceneData.CREATOR.
 */
package cn.com.broadlink.sdkcloud.Result;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.broadlink.base.BLBaseResult;

import java.util.ArrayList;
import java.util.List;

public class BLSceneHistroyResult extends BLBaseResult {
    private int total;
    /**
     * Starts as an empty list; the Parcel constructor replaces it with the list created from the
     * parcel, and setSceneList replaces it with whatever the caller passes.
     */
    private List<BLSceneData> sceneList = new ArrayList<>();

    public BLSceneHistroyResult() {
    }

    /**
     * Reads the base result fields, total and then the list, matching writeToParcel.
     */
    protected BLSceneHistroyResult(Parcel in) {
        super(in);
        this.total = in.readInt();
        this.sceneList = in.createTypedArrayList(BLSceneData.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.total);
        // Writes each BLSceneData with its own writeToParcel, so the element layout is the one
        // BLSceneData defines.
        dest.writeTypedList(this.sceneList);
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<BLSceneData> getSceneList() {
        return sceneList;
    }

    public void setSceneList(List<BLSceneData> sceneList) {
        this.sceneList = sceneList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BLSceneHistroyResult> CREATOR = new Parcelable.Creator<BLSceneHistroyResult>() {
        @Override
        public BLSceneHistroyResult createFromParcel(Parcel source) {
            return new BLSceneHistroyResult(source);
        }

        @Override
        public BLSceneHistroyResult[] newArray(int size) {
            return new BLSceneHistroyResult[size];
        }
    };
}
