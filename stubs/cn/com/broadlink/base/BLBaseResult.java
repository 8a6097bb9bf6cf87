/*
 * Stand-in for the vendor SDK's base result: a status (0 is success) and a message.
 */
package cn.com.broadlink.base;

import android.os.Parcel;
import android.os.Parcelable;

public class BLBaseResult implements Parcelable {
    private int status;
    private String msg;

    public BLBaseResult() {
    }

    protected BLBaseResult(Parcel in) {
        status = in.readInt();
        msg = in.readString();
    }

    public BLBaseResult(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeString(msg);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean succeed() {
        return status == 0;
    }
}
