/*
 * Carries a cloud timer job id on top of the base result fields and moves it across Android
 * Parcels. writeToParcel and the Parcel constructor must keep the same order, base fields first
 * and then jobId, or the reader would take base data as the id.
 */
package cn.com.broadlink.sdkcloud.Result;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.broadlink.base.BLBaseResult;

public class BLCloudTimerResult extends BLBaseResult {
    private String jobId;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.jobId);
    }

    public BLCloudTimerResult() {
    }

    protected BLCloudTimerResult(Parcel in) {
        super(in);
        this.jobId = in.readString();
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Android to rebuild instances from a Parcel; newArray only allocates an empty array
     * of the given size.
     */
    public static final Parcelable.Creator<BLCloudTimerResult> CREATOR = new Parcelable.Creator<BLCloudTimerResult>() {
        @Override
        public BLCloudTimerResult createFromParcel(Parcel source) {
            return new BLCloudTimerResult(source);
        }

        @Override
        public BLCloudTimerResult[] newArray(int size) {
            return new BLCloudTimerResult[size];
        }
    };
}
