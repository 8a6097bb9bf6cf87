/*
 * Carries a scene id and family version alongside the base result fields, and writes them to and
 * reads them from an Android Parcel. The write and read paths share one fixed order of base
 * fields, sceneId, then familyVersion, and both strings go through writeString and readString, so
 * null values come back as null.
 */
package cn.com.broadlink.sdkcloud.Result;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.broadlink.base.BLBaseResult;

public class BLSceneBaseResult extends BLBaseResult {
    private String sceneId;
    private String familyVersion;
    
    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public String getFamilyVersion() {
		return familyVersion;
	}

	public void setFamilyVersion(String familyVersion) {
		this.familyVersion = familyVersion;
	}

	@Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.sceneId);
        dest.writeString(this.familyVersion);
    }

    public BLSceneBaseResult() {
    }

    /**
     * Swapping the two readString calls would silently exchange sceneId and familyVersion, since
     * both are plain strings with no tags in the parcel.
     */
    protected BLSceneBaseResult(Parcel in) {
        super(in);
        this.sceneId = in.readString();
        this.familyVersion = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BLSceneBaseResult> CREATOR = new Parcelable.Creator<BLSceneBaseResult>() {
        @Override
        public BLSceneBaseResult createFromParcel(Parcel source) {
            return new BLSceneBaseResult(source);
        }

        @Override
        public BLSceneBaseResult[] newArray(int size) {
            return new BLSceneBaseResult[size];
        }
    };
}
