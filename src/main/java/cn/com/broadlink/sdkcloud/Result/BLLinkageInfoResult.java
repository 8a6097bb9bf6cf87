/*
 * Holds a linkage rule id returned with the base result fields and serializes it through an
 * Android Parcel. The class and its methods are final, so no subclass can change the parcel layout
 * of base fields followed by ruleId.
 */
package cn.com.broadlink.sdkcloud.Result;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.broadlink.base.BLBaseResult;

public final class BLLinkageInfoResult extends BLBaseResult {

    private String ruleId;

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.ruleId);
    }

    public BLLinkageInfoResult() {
    }

    /**
     * Reads in the same order writeToParcel wrote: super consumes the base fields, then the single
     * ruleId string is read.
     */
    protected BLLinkageInfoResult(Parcel in) {
        super(in);
        this.ruleId = in.readString();
    }

    public final String getRuleId() {
        return ruleId;
    }

    public final void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BLLinkageInfoResult> CREATOR = new Parcelable.Creator<BLLinkageInfoResult>() {
        @Override
        public final BLLinkageInfoResult createFromParcel(Parcel source) {
            return new BLLinkageInfoResult(source);
        }

        @Override
        public final BLLinkageInfoResult[] newArray(int size) {
            return new BLLinkageInfoResult[size];
        }
    };
}
