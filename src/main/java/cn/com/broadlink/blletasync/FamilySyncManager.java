/*
 * Translates named JSON requests into calls on the BLLet family SDK and turns the results back
 * into response strings through ResponseBuilder. handleRequest picks a handler by action name.
 * Each handler checks its input, builds SDK objects and makes one SDK call. On success it maps the
 * returned family, room and endpoint data into a result map; on failure only the SDK status comes
 * back. Endpoint and room changes carry the family id and version, and the singleton records the
 * newest version seen, so getInstance must run before any handler reached through instance.
 */
package cn.com.broadlink.blletasync;

import android.text.TextUtils;

import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.constants.family.BLModuleType;
import cn.com.broadlink.sdk.param.family.BLFamilyAllInfo;
import cn.com.broadlink.sdk.param.family.BLFamilyBaseInfo;
import cn.com.broadlink.sdk.param.family.BLFamilyDeviceInfo;
import cn.com.broadlink.sdk.param.family.BLFamilyInfo;
import cn.com.broadlink.sdk.param.family.BLFamilyModuleInfo;
import cn.com.broadlink.sdk.param.family.BLFamilyRoomInfo;
import cn.com.broadlink.sdk.result.family.BLAllFamilyInfoResult;
import cn.com.broadlink.sdk.result.family.BLFamilyBaseInfoListResult;
import cn.com.broadlink.sdk.result.family.BLFamilyInfoResult;
import cn.com.broadlink.sdk.result.family.BLManageRoomResult;
import cn.com.broadlink.sdk.result.family.BLModuleControlResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the state kept across requests: the family id of the last detail query and the newest
 * family version seen.
 */
final class FamilySyncManager {
	
	/**
	 * Created lazily by getInstance; handleRequest reads it for the instance handlers but never
	 * creates it.
	 */
	private static FamilySyncManager instance = null;
	/**
	 * Set only by queryFamilyDetail, to the id it was asked for, even when that query then fails.
	 */
	String familyId = null;
	/**
	 * Newest family version seen, stored by the detail query and by every successful endpoint or
	 * room change.
	 */
	String version = null;
	
	/**
	 * Private, so getInstance is the only way to obtain an object.
	 */
	private FamilySyncManager(){
	
	}
	
	/**
	 * The null check and the creation both run under the class lock, so concurrent first calls
	 * still produce a single instance.
	 */
	public static FamilySyncManager getInstance(){
		synchronized (FamilySyncManager.class){
			if(instance == null){
				instance = new FamilySyncManager();
			}
		}
		return instance;
	}
	
	/**
	 * Actions are matched by exact, case-sensitive comparison, and an unknown name yields -3007
	 * rather than an exception. A null action throws NullPointerException. Static handlers need no
	 * object; the others are called on instance, which stays null until getInstance has run.
	 */
	public static String handleRequest(String action,JSONObject jsonObj) throws Exception{
		
		if (action.equals("CreateFamily")) {
			return createFamily(jsonObj);
		}
		else if (action.equals("GetFamilyList")) {
			return queryFamilyList();
		}
		else if (action.equals("GetFamilyDetailInfo")) {
			return instance.queryFamilyDetail(jsonObj);
		}
		else if (action.equals("ModifyFamilyInfo")) {
			return modifyFamily(jsonObj);
		}
		else if (action.equals("DelFamily")) {
			return deleteFamily(jsonObj);
		}
		else if (action.equals("DeleteEndpoint")) {
			return instance.deleteEndpoint(jsonObj);
		}
		else if (action.equals("UpdateEndpoint")) {
			return instance.updateEndpoint(jsonObj);
		}
		else if (action.equals("UpdateEndpointLocation")) {
			return instance.moveEndpointRoom(jsonObj);
		}
		else if (action.equals("AddEndpoint")) {
			return instance.addEndpoint(jsonObj);
		}
		else if(action.equals("ManageRoom")){
			return instance.manageRoom(jsonObj);
		}
		else if (action.equals("FamilyCommonHttpRequest")) {
			return familyHttpRequest(jsonObj);
		}
		else
			return ResponseBuilder.build(-3007);
	}
	
	/**
	 * 创建家庭
	 * **/
	private static String createFamily(JSONObject jsonObject) throws Exception{
		// optString with a null fallback passes null, not an empty string, to the SDK for any
		// field the request leaves out.
		String name = jsonObject.optString("name", null);
		String country = jsonObject.optString("country", null);
		String province = jsonObject.optString("province", null);
		String city = jsonObject.optString("city", null);
		BLFamilyInfoResult result = BLLet.Family.createDefaultFamily(name, country, province, city);
		// A null result object makes the method return null instead of a response string, as every
		// handler here does, so callers of handleRequest must expect null.
		if (null != result) 
		{
			if(result.succeed())
			{
				JSONObject familyInfo = new JSONObject();
				JSONArray roomList = new JSONArray();
				
				BLFamilyInfo info = result.getFamilyInfo();
				familyInfo.put("familyId", info.getFamilyId());
				familyInfo.put("name",info.getFamilyName());
				familyInfo.put("icon", info.getFamilyIconPath());
				familyInfo.put("version", info.getFamilyVersion());
				familyInfo.put("country", info.getFamilyCountry());
				familyInfo.put("province", info.getFamilyProvince());
				familyInfo.put("city", info.getFamilyCity());
				
				List<BLFamilyRoomInfo> roomInfos = result.getRoomInfos();
				// The rooms created with the family are echoed so the caller learns their ids; an
				// empty room list still yields an empty roomList array.
				if(!roomInfos.isEmpty())
				{
					for(BLFamilyRoomInfo room : roomInfos)
					{
						JSONObject _roomInfo = new JSONObject();
						_roomInfo.put("roomId",room.getRoomId());
						_roomInfo.put("name", room.getName());
						_roomInfo.put("type", room.getType());
						roomList.put(_roomInfo);
					}
				}
				Map<String, Object> resultMap = new HashMap<String, Object>();
				resultMap.put("familyInfo", familyInfo);
				resultMap.put("roomList", roomList);
			
				return ResponseBuilder.build(result.getStatus(),resultMap);
				
			}else
			{
				// On failure no data is attached; only the SDK status reaches the caller.
				return ResponseBuilder.build(result.getStatus());
			}
		}
		return null;
	}
	
	/**
	 * 查询当前用户家庭列表
	 * **/
	private static String queryFamilyList() throws Exception{
		BLFamilyBaseInfoListResult result = BLLet.Family.queryLoginUserFamilyBaseInfoList();
		if (null != result) 
		{
			if(result.succeed())
			{
				JSONArray familyList  = new JSONArray();
				List<BLFamilyBaseInfo> infos = result.getInfoList();
								
				if (!infos.isEmpty()) 
				{
					// Each family is listed only by id, name and icon; its version and location
					// come from the detail query.
					for (BLFamilyBaseInfo data : infos) {
						JSONObject family = new JSONObject();
						family.put("familyId", data.getFamilyInfo().getFamilyId());
						family.put("name", data.getFamilyInfo().getFamilyName());
						family.put("icon", data.getFamilyInfo().getFamilyIconPath());
						familyList.put(family);
					}
				}
				
				Map<String, Object> resultMap = new HashMap<String, Object>();
				resultMap.put("familyList", familyList);
			
				return ResponseBuilder.build(result.getStatus(),resultMap);
				
			}else
			{
				return ResponseBuilder.build(result.getStatus());
			}
		}
		
		return null;
	}
	
	/**
	 * 查询家庭详细信息
	 * **/
	private String queryFamilyDetail(JSONObject jsonObject) throws Exception{
		// Without a fallback, optString returns an empty string for a missing key, so the
		// emptiness test catches an absent familyId.
		String familyId = jsonObject.optString("familyId");
		
		if(familyId == null || familyId.equals(""))
			return ResponseBuilder.build(-3002);
		
		// The id is cached before the SDK call, so it stays recorded even when the query fails.
		this.familyId = familyId;
		
		// Only one id is queried, so only the first returned entry is used below.
		BLAllFamilyInfoResult result = BLLet.Family.queryAllFamilyInfos(new String[] {familyId});
		
		if (null != result) 
		{
			if(result.succeed())
			{
				Map<String, Object> resultMap = new HashMap<String, Object>();
				
				List<BLFamilyAllInfo> familys = result.getAllInfos();
				// If no family comes back, the call still succeeds, with an empty result map.
				if (!familys.isEmpty()) 
				{
					BLFamilyAllInfo familyAllInfo = familys.get(0);
					JSONObject familyInfo = new JSONObject();
					familyInfo.put("familyId", familyAllInfo.getFamilyInfo().getFamilyId());
					familyInfo.put("name",familyAllInfo.getFamilyInfo().getFamilyName());
					familyInfo.put("icon", familyAllInfo.getFamilyInfo().getFamilyIconPath());
					familyInfo.put("version", familyAllInfo.getFamilyInfo().getFamilyVersion());
					familyInfo.put("country", familyAllInfo.getFamilyInfo().getFamilyCountry());
					familyInfo.put("province", familyAllInfo.getFamilyInfo().getFamilyProvince());
					familyInfo.put("city", familyAllInfo.getFamilyInfo().getFamilyCity());
					
					resultMap.put("familyInfo", familyInfo);
					
					// Records the version the SDK reports for this family in the shared field.
					this.version = familyInfo.optString("version");
					
					List<BLFamilyRoomInfo> roomInfos = familyAllInfo.getRoomInfos();
					// roomList, and endPointList further down, are added only when there is
					// something to list, so callers must treat both keys as optional.
					if (!roomInfos.isEmpty()) 
					{
						JSONArray roomList  = new JSONArray();	
						for(BLFamilyRoomInfo roomInfo : roomInfos)
						{
							JSONObject room = new JSONObject();
							room.put("roomId", roomInfo.getRoomId());
							room.put("name", roomInfo.getName());
							room.put("type", roomInfo.getType());
							roomList.put(room);
						}
						resultMap.put("roomList", roomList);
					}
					
					List<BLFamilyModuleInfo> moduleInfos = familyAllInfo.getModuleInfos();
					List<BLFamilyDeviceInfo> devInfos = familyAllInfo.getDeviceInfos();
					List<BLFamilyDeviceInfo> subDevInfos = familyAllInfo.getSubDeviceInfos();
					if (!moduleInfos.isEmpty()) 
					{
						JSONArray endPointList  = new JSONArray();
						for (BLFamilyModuleInfo moduleInfo : moduleInfos) 
						{
							JSONObject epInfo = new JSONObject();
							int moduleType = moduleInfo.getModuleType();
							// Only device modules become endpoints; other module types are left
							// out of endPointList. Of each module only its first device is used.
							if(BLModuleType.isDeviceModule(moduleType))
							{
								List<BLFamilyModuleInfo.ModuleDeviceInfo> moduleDevs = moduleInfo.getModuleDevs();
								if(!moduleDevs.isEmpty())
								{
									BLFamilyModuleInfo.ModuleDeviceInfo moduleDevInfo = moduleDevs.get(0);
									String did = moduleDevInfo.getDid();
									String sdid= moduleDevInfo.getSdid();
									String content = moduleDevInfo.getContent();
									// A module device without an sdid is looked up in the main
									// device list and one with an sdid in the sub-device list; a
									// module whose device is not found is dropped.
									BLFamilyDeviceInfo devInfo = findDeviceInfo(did, sdid, TextUtils.isEmpty(sdid) 
											? devInfos:subDevInfos);
									if(devInfo != null)
									{
										// The device credentials are packed into one JSON cookie
										// and encoded with ResponseBuilder.encodeCookie; addEndpoint
										// reverses this with decode and reads the same keys: id,
										// key, password, lock, type and extend.
										JSONObject cookie = new JSONObject();
										cookie.put("lock", devInfo.isLock());
										cookie.put("type", devInfo.getType());
										cookie.put("password", devInfo.getPassword());
										cookie.put("id", devInfo.getTerminalId());
										cookie.put("key", devInfo.getAeskey());
										cookie.put("extend", devInfo.getExtend());
										
										JSONObject deviceInfo = new JSONObject();
										// For a sub-device the SDK's did holds the gateway, so the
										// ids are swapped. SDK did G with sdid A is sent as did A
										// and gatewayId G, while a plain device D is sent as did D
										// with a null gatewayId.
										deviceInfo.put("did",TextUtils.isEmpty(sdid) ? did : sdid);
										deviceInfo.put("gatewayId", TextUtils.isEmpty(sdid) ? null : did);
										deviceInfo.put("pid", devInfo.getPid());
										deviceInfo.put("mac", devInfo.getMac());
										deviceInfo.put("name", devInfo.getName());
										deviceInfo.put("cookie", ResponseBuilder.encodeCookie(cookie.toString()));
										
										epInfo.put("endPointId", moduleInfo.getModuleId());
										epInfo.put("roomId", moduleInfo.getRoomId());
										epInfo.put("icon", moduleInfo.getIconPath());
										epInfo.put("name", moduleInfo.getName());
										epInfo.put("order", moduleInfo.getOrder());
										epInfo.put("type", moduleType);
										// Type 10 keeps its context in the module's extend field
										// and every other type keeps it in the module device's
										// content; addEndpoint and updateEndpoint store it the
										// same way.
										if(moduleType == 10)
											epInfo.put("context", moduleInfo.getExtend());
										else
											epInfo.put("context", content);
										epInfo.put("deviceInfo", deviceInfo);
										endPointList.put(epInfo);
									}
								}
							}
						}
						resultMap.put("endPointList", endPointList);
					}
				}
				return ResponseBuilder.build(result.getStatus(),resultMap);
				
			}
			else
			{
				return ResponseBuilder.build(result.getStatus());
			}
		}
		
		return null;
	}
	
	/**
	 * 编辑家庭基本信息
	 * **/
	private static String modifyFamily(JSONObject jsonObject) throws Exception{
		String familyId = jsonObject.optString("familyId");
		
		if(familyId == null || familyId.equals(""))
			return ResponseBuilder.build(-3002);
		
		// The remaining family fields come from the request object itself through the BLFamilyInfo
		// JSON constructor, and the checked id is then set explicitly.
		BLFamilyInfo familyInfo = new BLFamilyInfo(jsonObject);
		familyInfo.setFamilyId(familyId);
		
		BLFamilyInfoResult result = BLLet.Family.modifyFamilyInfo(familyInfo);
		
		if (null != result) 
		{
			if(result.succeed())
			{
				JSONObject familyJson = new JSONObject();
				
				BLFamilyInfo info = result.getFamilyInfo();
				familyJson.put("familyId", info.getFamilyId());
				familyJson.put("name",info.getFamilyName());
				familyJson.put("icon", info.getFamilyIconPath());
				familyJson.put("version", info.getFamilyVersion());
				familyJson.put("country", info.getFamilyCountry());
				familyJson.put("province", info.getFamilyProvince());
				familyJson.put("city", info.getFamilyCity());
				
				Map<String, Object> resultMap = new HashMap<String, Object>();
				resultMap.put("familyInfo", familyJson);

				return ResponseBuilder.build(result.getStatus(),resultMap);
				
			}
			else
			{
				return ResponseBuilder.build(result.getStatus());
			}
		}
		
		return null;
	}
	
	/**
	 * 删除家庭
	 * **/
	private static String deleteFamily(JSONObject jsonObject) throws Exception{
		String familyId = jsonObject.optString("familyId");
		// Only the id must be non-empty; the version is passed on as given.
		String version = jsonObject.optString("version");
		
		if(familyId == null || version == null || familyId.equals(""))
			return ResponseBuilder.build(-3002);
		
		BLBaseResult result = BLLet.Family.delFamily(familyId,version);
		
		if (null != result) 
		{
			// The SDK message is attached on success and on failure alike, unlike the other
			// handlers, which attach data only on success.
			Map<String, Object> resultMap = new HashMap<String, Object>();
			resultMap.put("msg", result.getMsg());
			return ResponseBuilder.build(result.getStatus(),resultMap);
		}
		
		return null;
	}
	
	private static BLFamilyDeviceInfo findDeviceInfo(String did, String sdid, List<BLFamilyDeviceInfo> devList)
	{
		// Returns null for an empty list and when nothing matches.
		if(!devList.isEmpty())
		{
			for(BLFamilyDeviceInfo dev : devList)
			{
				String _did = dev.getDid();
				String _sdid = dev.getsDid();
				// With no sdid only the did has to match; with an sdid both ids must match, so a
				// sub-device is not found by its gateway id alone.
				if(TextUtils.isEmpty(sdid) && _did.equals(did)) 
					return dev;
				if(!TextUtils.isEmpty(sdid) && _did.equals(did) && _sdid.equals(sdid))	
					return dev;
			}
		}
		return null;
	}
	
	/**
	 * 添加终端
	 * **/
	private String addEndpoint(JSONObject jsonObject) throws Exception{
		JSONObject familyJson = jsonObject.optJSONObject("familyInfo");
		JSONObject endPointJson = jsonObject.optJSONObject("endPointInfo");
		JSONObject roomJson = jsonObject.optJSONObject("roomInfo");
		
		if(familyJson == null || endPointJson == null || roomJson == null)
			return ResponseBuilder.build(-3002);
		
		String familyId = familyJson.optString("familyId");
		String version = familyJson.optString("version");
		
		if(TextUtils.isEmpty(familyId) || TextUtils.isEmpty(version))
			return ResponseBuilder.build(-3002);
				 
		// The family object carries only the id and the version, which is all the add call is
		// given about the family.
		BLFamilyInfo familyInfo = new BLFamilyInfo();
		familyInfo.setFamilyId(familyId);
		familyInfo.setFamilyVersion(version);
		
		String roomId = roomJson.optString("roomId");
		
		// optInt yields 0 when type is missing.
		int type = endPointJson.optInt("type");
		String moduleName = endPointJson.optString("name");
		String icon = endPointJson.optString("icon");
		String extend = endPointJson.optString("context");
		
		JSONObject deviceJson = endPointJson.optJSONObject("deviceInfo");
		if(deviceJson == null)
			return ResponseBuilder.build(-3002);
		String did = deviceJson.optString("did");
		String pid = deviceJson.optString("pid");
		// The request's gatewayId is held in sdid; the swap below maps it back into the SDK's did
		// and sdid order.
		String sdid = deviceJson.optString("gatewayId");
		String mac = deviceJson.optString("mac");
		String name = deviceJson.optString("name");
		String cookieStr = deviceJson.optString("cookie", null);
		int terminalId = 0;
		String aeskey = null;
		String cookieExtend = null;
		int subDevType = 0;
		long password = 0;
		boolean lockState = false;
		// The decoded cookie must be valid JSON, otherwise the JSONObject constructor throws and
		// the exception leaves handleRequest.
		if(cookieStr != null){
			String cookie = ResponseBuilder.decodeCookie(cookieStr);
			JSONObject cookieObject = new JSONObject(cookie);
			terminalId = cookieObject.optInt("id");
			aeskey = cookieObject.optString("key");
			password = cookieObject.optLong("password");
			lockState = cookieObject.optBoolean("lock");
			subDevType = cookieObject.optInt("type");
			cookieExtend = cookieObject.optString("extend");
		}
		
		BLFamilyModuleInfo moduleInfo = new BLFamilyModuleInfo();
		moduleInfo.setFamilyId(familyId);
		moduleInfo.setRoomId(roomId);
		moduleInfo.setIconPath(icon);
		moduleInfo.setName(moduleName);
		moduleInfo.setFlag(0);
		moduleInfo.setModuleType(type);
		// followDev is 1 for device modules and 0 for all others, and it decides below whether a
		// device record is filled in.
		moduleInfo.setFollowDev(BLModuleType.isDeviceModule(type)?1:0);
		if(type == 10)
			moduleInfo.setExtend(extend);
		List<BLFamilyModuleInfo.ModuleDeviceInfo> moduleDevList = new ArrayList<BLFamilyModuleInfo.ModuleDeviceInfo>();
		BLFamilyModuleInfo.ModuleDeviceInfo moduleDevice = new BLFamilyModuleInfo.ModuleDeviceInfo();
		// This is the reverse of the detail query's mapping: did A with gatewayId G is stored as
		// did G with sdid A, and a plain device D is stored as did D with a null sdid.
		moduleDevice.setDid(TextUtils.isEmpty(sdid) ? did : sdid);
		moduleDevice.setSdid(TextUtils.isEmpty(sdid) ? null : did);
		if(type != 10)
			moduleDevice.setContent(extend);
		moduleDevList.add(moduleDevice);
		moduleInfo.setModuleDevs(moduleDevList);
		
		// Filled only for device modules that are not RM device modules; in every other case an
		// empty device object is passed on.
		BLFamilyDeviceInfo subDeviceInfo = new BLFamilyDeviceInfo();
		if(moduleInfo.getFollowDev() == 1 && !BLModuleType.isRMDeviceModule(type))
		{
			subDeviceInfo.setFamilyId(familyId);
			subDeviceInfo.setRoomId(roomId);
			subDeviceInfo.setDid(TextUtils.isEmpty(sdid) ? did: sdid);
			subDeviceInfo.setsDid(TextUtils.isEmpty(sdid) ? null : did);
			subDeviceInfo.setMac(mac);
			// The password is read from the cookie as a long and narrowed to int here, so a value
			// beyond the int range wraps around.
			subDeviceInfo.setPassword((int)password);
			subDeviceInfo.setPid(pid);
			subDeviceInfo.setName(name);
			subDeviceInfo.setType(subDevType);
			subDeviceInfo.setLock(lockState);
			subDeviceInfo.setAeskey(aeskey);
			subDeviceInfo.setTerminalId(terminalId);
			subDeviceInfo.setExtend(cookieExtend);
		}
    	
		// The same device object goes in the third argument when there is no gateway and in the
		// fourth when there is one; the other slot gets null.
		BLModuleControlResult result = BLLet.Family.addModuleToFamily(moduleInfo, 
				familyInfo, 
				TextUtils.isEmpty(sdid) ? subDeviceInfo:null, 
				TextUtils.isEmpty(sdid) ? null: subDeviceInfo);
        if(result != null)
        {
        	if(result.succeed())
    		{
        		// The request's own familyInfo and endPointInfo objects are updated in place with
        		// the new version and the endpoint id assigned by the SDK, then echoed back.
        		familyJson.put("version",result.getVersion());
        		endPointJson.put("endPointId", result.getModuleId());
        		this.version = familyJson.optString("version");
    			Map<String, Object> resultMap = new HashMap<String, Object>();
    			resultMap.put("familyInfo",familyJson);
    			resultMap.put("endPointInfo",endPointJson);
    				
    			return ResponseBuilder.build(result.getStatus(),resultMap);
    		}
    		else
    		{
    			return ResponseBuilder.build(result.getStatus());
    		}
    	}
        return null;
	}

	/**
	 * 删除终端
	 * **/
	private String deleteEndpoint(JSONObject jsonObject) throws Exception{
		JSONObject familyJson = jsonObject.optJSONObject("familyInfo");
		JSONObject endPointJson = jsonObject.optJSONObject("endPointInfo");
		
		if(familyJson == null || endPointJson == null)
			return ResponseBuilder.build(-3002);
				 
		String familyId = familyJson.optString("familyId");
		String version = familyJson.optString("version");
		String moduleId = endPointJson.optString("endPointId");
		
		// Removing an endpoint needs the family id, the current family version and the endpoint
		// id, and all three must be non-empty.
		if(TextUtils.isEmpty(familyId) || TextUtils.isEmpty(version) || TextUtils.isEmpty(moduleId))
			return ResponseBuilder.build(-3002);
		
		BLModuleControlResult result = BLLet.Family.delModuleFromFamily(moduleId, familyId, version);
		if(result != null)
		{
			if(result.succeed())
			{
				// Same echo pattern as addEndpoint: the version and module id from the SDK
				// overwrite the values the request sent.
				familyJson.put("version",result.getVersion());
	    		endPointJson.put("endPointId", result.getModuleId());
	    		this.version = familyJson.optString("version");
				Map<String, Object> resultMap = new HashMap<String, Object>();
				resultMap.put("familyInfo",familyJson);
				resultMap.put("endPointInfo",endPointJson);
			
				return ResponseBuilder.build(result.getStatus(),resultMap);
			}
			else
			{
				return ResponseBuilder.build(result.getStatus());
			}
		}
		
		return null;
	}
	
	/**
	 * 编辑终端信息
	 * **/
	private String updateEndpoint(JSONObject jsonObject) throws Exception{
		JSONObject familyJson = jsonObject.optJSONObject("familyInfo");
		JSONObject endPointJson = jsonObject.optJSONObject("endPointInfo");
		
		if(familyJson == null || endPointJson == null)
			return ResponseBuilder.build(-3002);
				 
		String familyId = familyJson.optString("familyId");
		String version = familyJson.optString("version");
		String moduleId = endPointJson.optString("endPointId");
		// Every module field is rebuilt from the request, so any field the request leaves out is
		// sent as an empty string or 0.
		int type = endPointJson.optInt("type");
		String moduleName = endPointJson.optString("name");
		String icon = endPointJson.optString("icon");
		String extend = endPointJson.optString("context");
		String roomId = endPointJson.optString("roomId");
		
		JSONObject deviceJson = endPointJson.optJSONObject("deviceInfo");
		if(deviceJson == null)
			return ResponseBuilder.build(-3002);
		
		// Unlike addEndpoint, roomId is required here, and the device did is checked just below.
		if(TextUtils.isEmpty(familyId) || TextUtils.isEmpty(roomId) || TextUtils.isEmpty(version) || TextUtils.isEmpty(moduleId))
			return ResponseBuilder.build(-3002);
		
		String did = deviceJson.optString("did");
		String sdid = deviceJson.optString("gatewayId");
		
		if(TextUtils.isEmpty(did))
			return ResponseBuilder.build(-3002);
		
		BLFamilyModuleInfo moduleInfo = new BLFamilyModuleInfo();
		moduleInfo.setFamilyId(familyId);
		moduleInfo.setRoomId(roomId);
		moduleInfo.setModuleId(moduleId);
		moduleInfo.setIconPath(icon);
		moduleInfo.setName(moduleName);
		// Order and flag are always sent as 0 on update.
		moduleInfo.setOrder(0);
		moduleInfo.setFlag(0);
		moduleInfo.setModuleType(type);
		moduleInfo.setFollowDev(BLModuleType.isDeviceModule(type)?1:0);
		if(type == 10)
			moduleInfo.setExtend(extend);
		List<BLFamilyModuleInfo.ModuleDeviceInfo> moduleDevList = new ArrayList<BLFamilyModuleInfo.ModuleDeviceInfo>();
		BLFamilyModuleInfo.ModuleDeviceInfo moduleDevice = new BLFamilyModuleInfo.ModuleDeviceInfo();
		// Same did and gatewayId swap as addEndpoint; only the module is sent, with no device
		// record.
		moduleDevice.setDid(TextUtils.isEmpty(sdid) ? did : sdid);
		moduleDevice.setSdid(TextUtils.isEmpty(sdid) ? null : did);
		if(type != 10)
			moduleDevice.setContent(extend);
		moduleDevList.add(moduleDevice);
		moduleInfo.setModuleDevs(moduleDevList);
		
		BLModuleControlResult result = BLLet.Family.modifyModuleFromFamily(moduleInfo, familyId, version);
		if(result != null)
		{
			if(result.succeed())
			{
				familyJson.put("version",result.getVersion());
	    		endPointJson.put("endPointId", result.getModuleId());
	    		this.version = familyJson.optString("version");
				Map<String, Object> resultMap = new HashMap<String, Object>();
				resultMap.put("familyInfo",familyJson);
				resultMap.put("endPointInfo",endPointJson);
			
				return ResponseBuilder.build(result.getStatus(),resultMap);
			}
			else
			{
				return ResponseBuilder.build(result.getStatus());
			}
		}
		
		return null;
	}
	
	/**
	 * 移动终端到房间
	 * **/
	private String moveEndpointRoom(JSONObject jsonObject) throws Exception{
		JSONObject familyJson = jsonObject.optJSONObject("familyInfo");
		JSONObject endPointJson = jsonObject.optJSONObject("endPointInfo");
		JSONObject roomJson = jsonObject.optJSONObject("roomInfo");
		
		if(familyJson == null || endPointJson == null || roomJson == null)
			return ResponseBuilder.build(-3002);
				 
		String familyId = familyJson.optString("familyId");
		String version = familyJson.optString("version");
		String moduleId = endPointJson.optString("endPointId");
		String roomId = roomJson.optString("roomId");
		
		if(TextUtils.isEmpty(familyId) || TextUtils.isEmpty(version) || TextUtils.isEmpty(moduleId)|| TextUtils.isEmpty(roomId))
			return ResponseBuilder.build(-3002);
			
		// Only the ids and the version are sent; the module's other fields play no part in the
		// move.
		BLModuleControlResult result = BLLet.Family.moveModuleRoomFromFamily(moduleId, roomId, familyId, version);
		
		if(result != null)
		{
			if(result.succeed())
			{
				familyJson.put("version",result.getVersion());
	    		endPointJson.put("endPointId", result.getModuleId());
	    		this.version = familyJson.optString("version");
				Map<String, Object> resultMap = new HashMap<String, Object>();
				resultMap.put("familyInfo",familyJson);
				resultMap.put("endPointInfo",endPointJson);
			
				return ResponseBuilder.build(result.getStatus(),resultMap);
			}
			else
			{
				return ResponseBuilder.build(result.getStatus());
			}
		}
		
		return null;
	}
	
	/**
	 * 房间管理
	 * **/
	private String manageRoom(JSONObject jsonObject) throws Exception{
		JSONObject familyJson = jsonObject.optJSONObject("familyInfo");
		JSONObject roomJson = jsonObject.optJSONObject("roomInfo");
		
		// The room operation is read from the request's own action key, which is separate from the
		// dispatch action given to handleRequest.
		String operation = jsonObject.optString("action",null);
		
		if(familyJson == null || roomJson == null || TextUtils.isEmpty(operation))
			return ResponseBuilder.build(-3002);
				 
		String familyId = familyJson.optString("familyId");
		String version = familyJson.optString("version");
		
		if(TextUtils.isEmpty(familyId) || TextUtils.isEmpty(version))
			return ResponseBuilder.build(-3002);
		
		BLFamilyRoomInfo room = new BLFamilyRoomInfo();
		
		// Type, name and roomId are read from the top level of the request, not from roomInfo,
		// which only has to be present. A missing name or roomId passes as null and a missing type
		// as 0.
		room.setType(jsonObject.optInt("type"));
		room.setName(jsonObject.optString("name",null));
		room.setRoomId(jsonObject.optString("roomId",null));
		room.setAction(operation);
		
		// The SDK takes a list, but one request changes exactly one room.
		List<BLFamilyRoomInfo> roomList = new ArrayList<BLFamilyRoomInfo>();
		roomList.add(room);
		
		BLManageRoomResult result = BLLet.Family.manageFamilyRooms(familyId, version, roomList);
		
		if(null != result)
		{
			if(result.succeed()){
				// Here the new version comes from getFamilyVersion, and only familyInfo is echoed,
				// with no room data.
				familyJson.put("version", result.getFamilyVersion());
				this.version = familyJson.optString("version");
				Map<String, Object> resultMap = new HashMap<String, Object>();
                resultMap.put("familyInfo",familyJson);
                
                return ResponseBuilder.build(result.getStatus(),resultMap);
			}else{
				return ResponseBuilder.build(result.getStatus());
			}
		}
		
		return null;
	}
	
	/**
    * Forwards the JSON body with the given head to the cloud at urlPath.
    */
	private static String familyHttpRequest(JSONObject jsonObject) throws Exception
	{
		JSONObject headJsonObject = jsonObject.optJSONObject("head");
		JSONObject bodyJsonObject = jsonObject.optJSONObject("body");
		String urlPath = jsonObject.optString("urlPath", null);
		// A missing head, body or urlPath gives -3002; otherwise the SDK's reply string is
		// returned as it is, not rebuilt through ResponseBuilder.
		if(headJsonObject == null || bodyJsonObject == null || TextUtils.isEmpty(urlPath))
		{
			return ResponseBuilder.build(-3002);
		}
		else
		{
			// head
			Map<String, String> head = new HashMap<String, String>();
			// Each head value is turned into its string form, so numbers and booleans become text
			// and nested objects become JSON text.
			Iterator<?> it = headJsonObject.keys();
	        while(it.hasNext())
	        {
	            String key = it.next().toString();
	            head.put(key, headJsonObject.get(key).toString());
	        }
	        // body
	        String body = bodyJsonObject.toString();
	        // post
	        return BLLet.Family.familyHttpPost(urlPath, head, body);
		}
    }
	
	/**
	 * Returns the id cached by queryFamilyDetail, or null before any detail query.
	 */
	private String getFamilyId()
	{
		return familyId;
	}
	
	/**
	 * Returns the newest cached version, or null until a detail query or a successful change has
	 * stored one.
	 */
	private String getVersion()
	{
		return version;
	}
}
