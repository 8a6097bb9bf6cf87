/*
 * Parses one scene's JSON into its summary record and the list of per-device execution results
 * found under the detail array. The summary is a BLSceneData built from the same JSON object, so
 * its keys such as moduleid, taskid, name and result are read from the top level. Unlike the other
 * scene types here, this class and its inner result type are not Parcelable and are only built
 * from JSON.
 */
package cn.com.broadlink.sdkcloud.Result;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BLSceneDetail {
    private BLSceneData                   sceneData;
    /**
     * Starts empty, so getSceneReultList returns an empty list rather than null when json is null
     * or detail is missing or empty, unless a caller sets it to null.
     */
    private List<BLSceneExecuteResult> sceneReultList = new ArrayList<>();

    public BLSceneDetail(JSONObject json) {
        if (json != null) {
            this.sceneData = new BLSceneData(json);
            final JSONArray detailArray = json.optJSONArray("detail");
            if (detailArray != null && detailArray.length() > 0) {
                for (int i = 0; i < detailArray.length(); i++) {
                    try {
                        JSONObject detailObj = detailArray.getJSONObject(i);
                        BLSceneExecuteResult details = new BLSceneExecuteResult(detailObj);
                        this.sceneReultList.add(details);
                    } catch (Exception e) {
                        break;
                    }
                }
            }
        }
    }

    public BLSceneData getSceneData() {
        return sceneData;
    }

    public void setSceneData(BLSceneData sceneData) {
        this.sceneData = sceneData;
    }

    public List<BLSceneExecuteResult> getSceneReultList() {
        return sceneReultList;
    }

    public void setSceneReultList(List<BLSceneExecuteResult> sceneReultList) {
        this.sceneReultList = sceneReultList;
    }

    /**
     * Non-static inner class, so each instance holds a reference to its enclosing BLSceneDetail
     * and code outside needs an outer instance to create one. Missing executtime or name give
     * null, a missing result gives an empty string, and missing order or delay give 0.
     */
    public class BLSceneExecuteResult {
        private String name;// --设备名称
        private String result;// ---执行结果，string类型
        private String executtime;// 执行时间
        private int order;// --设备任务序号
        private int delay;// 当前设备延迟时间
        
        public BLSceneExecuteResult(JSONObject json){
            if (json != null) {
                this.executtime = json.optString("executtime", null);
                this.name = json.optString("name", null);
                this.result = json.optString("result");
                this.order = json.optInt("order");
                this.delay = json.optInt("delay");
            }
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

        public String getExecuttime() {
            return executtime;
        }

        public void setExecuttime(String executtime) {
            this.executtime = executtime;
        }

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public int getDelay() {
            return delay;
        }

        public void setDelay(int delay) {
            this.delay = delay;
        }
    }
}
