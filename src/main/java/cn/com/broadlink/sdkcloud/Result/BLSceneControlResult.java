/*
 * Wraps the task id produced by a scene control request together with the base result fields, and
 * makes it Parcelable. The single taskid string follows the base fields in the parcel, and the
 * Parcel constructor reads it back in that same position.
 */
package cn.com.broadlink.sdkcloud.Result;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.broadlink.base.BLBaseResult;

public class BLSceneControlResult extends BLBaseResult {
    private String taskid;
    
    public String getTaskid() {
        return taskid;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.taskid);
    }

    public BLSceneControlResult() {
    }

    /**
     * Must mirror writeToParcel: super consumes the base fields before taskid is read, otherwise
     * taskid would receive base data.
     */
    protected BLSceneControlResult(Parcel in) {
        super(in);
        this.taskid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BLSceneControlResult> CREATOR = new Parcelable.Creator<BLSceneControlResult>() {
        @Override
        public BLSceneControlResult createFromParcel(Parcel source) {
            return new BLSceneControlResult(source);
        }

        @Override
        public BLSceneControlResult[] newArray(int size) {
            return new BLSceneControlResult[size];
        }
    };
}
