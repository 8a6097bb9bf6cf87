/*
 * Holds one scene execution record, built either from a cloud JSON object or from an Android
 * Parcel, and written back with writeToParcel. The JSON constructor maps the wire keys to fields,
 * and the Parcel constructor reads the six values in exactly the order writeToParcel writes them:
 * five strings, then the nextDelay int. BLSceneDetail and BLSceneHistroyResult reuse this type for
 * their scene entries.
 */
package cn.com.broadlink.sdkcloud.Result;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class BLSceneData implements Parcelable {
    private String sceneId;// ----moduleid; '场景id'
    private String taskId;// ---taskid; 'task id'
    private String taskTime;// --tasktime; 'task发生时间'
    private String name;// ---场景名称
    private String result;// --执行结果，string类型
    private int    nextDelay;
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sceneId);
        dest.writeString(this.taskId);
        dest.writeString(this.taskTime);
        dest.writeString(this.name);
        dest.writeString(this.result);
        dest.writeInt(this.nextDelay);
    }

    public BLSceneData() {
    }

    /**
     * A null json leaves every field at its default, null strings and nextDelay 0. Missing
     * moduleid, taskid, tasktime or name give null, while a missing result gives an empty string
     * because optString without a fallback returns ""; a missing or non-numeric nextdelay gives 0.
     */
    public BLSceneData(JSONObject json) {
        if (json != null) {
            this.sceneId = json.optString("moduleid", null);
            this.taskId = json.optString("taskid", null);
            this.taskTime = json.optString("tasktime", null);
            this.name = json.optString("name", null);
            this.result = json.optString("result");
            this.nextDelay = json.optInt("nextdelay");
        }
    }

    /**
     * The int is read last, matching writeToParcel; a new field has to be added at the same
     * position in both methods, or every later value is read from the wrong place.
     */
    protected BLSceneData(Parcel in) {
        this.sceneId = in.readString();
        this.taskId = in.readString();
        this.taskTime = in.readString();
        this.name = in.readString();
        this.result = in.readString();
        this.nextDelay =  in.readInt();
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskTime() {
        return taskTime;
    }

    public void setTaskTime(String taskTime) {
        this.taskTime = taskTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
    

    public int getNextDelay() {
        return nextDelay;
    }

    public void setNextDelay(int nextDelay) {
        this.nextDelay = nextDelay;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BLSceneData> CREATOR = new Parcelable.Creator<BLSceneData>() {
        @Override
        public BLSceneData createFromParcel(Parcel source) {
            return new BLSceneData(source);
        }

        @Override
        public BLSceneData[] newArray(int size) {
            return new BLSceneData[size];
        }
    };
}
