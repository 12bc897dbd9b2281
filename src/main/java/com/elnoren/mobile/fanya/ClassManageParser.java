/*
 * Turns raw JSON replies about class management into Result objects: each method reads the reply
 * text from the Result it is given and writes the status, the message and, for some replies, a
 * model back into that same Result. The parser holds no state, so one shared instance serves every
 * caller. parseStatus and parseGroupResult read a boolean "status" with "msg", while
 * parseClassInfo reads an integer "result" and a nested "group" array. An exception while parsing
 * sets status 0 and a fixed failure message.
 */
package com.elnoren.mobile.fanya;

import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.fanzhou.loader.Result;
import com.fanzhou.util.StringUtil;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class ClassManageParser {
	private ClassManageParser() {

	}

	public static ClassManageParser getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * The JVM creates the instance only when getInstance first touches this holder, and class
	 * initialization runs that creation once.
	 */
	private static class SingletonHolder {
		private static ClassManageParser instance = new ClassManageParser();
	}

	/**
	 * A true "status" maps to 1 and anything else, including a missing key, maps to 0. A success
	 * with no "msg" gets a fixed default message, while a failure keeps the server's message,
	 * which may be empty.
	 */
	public void parseStatus(Result result) {
		String json = result.getRawData();
		try {
			JSONObject jsonObject = new JSONObject(json);
			boolean status = jsonObject.optBoolean("status");
			String message = jsonObject.optString("msg");
			result.setMessage(message);
			if (status) {
				result.setStatus(1);
				if (StringUtil.isEmpty(message)) {
					result.setMessage("操作成功");
				}

			} else {
				result.setStatus(0);
			}
		} catch (Exception e) {
			result.setStatus(0);
			result.setMessage("数据解析失败");
			e.printStackTrace();
		}
	}

	/**
	 * Works like parseStatus, but on success it also stores a ClassManageGroup whose id comes from
	 * the reply's "id" (0 if absent) and whose name is the groupName passed in, not read from the
	 * reply.
	 */
	public void parseGroupResult(Result result, String groupName) {
		String json = result.getRawData();
		try {
			JSONObject jsonObject = new JSONObject(json);
			boolean status = jsonObject.optBoolean("status");
			String message = jsonObject.optString("msg");
			result.setMessage(message);
			if (status) {
				ClassManageGroup cmg = new ClassManageGroup();
				cmg.setGroupId(jsonObject.optLong("id"));
				cmg.setGroupName(groupName);
				result.setData(cmg);
				result.setStatus(1);
				if (StringUtil.isEmpty(message)) {
					result.setMessage("操作成功");
				}
			} else {
				result.setStatus(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.setStatus(0);
			result.setMessage("数据解析失败");
		}
	}

	/**
	 * {"result":1,"msg":"管理员权限","clazzName":"测试下线","studentCount":3, "groupPower":1,"review":1,"isMoreStudet":2,
	 * "isretire":0,"enableInvitecode":1,"clsInviteCodeImg":"...",
	 * "clsInviteCode":"...","addStudentBycouseSet" :0,
	 * "group":[{"groupId":100274073,"groupName":"测试","groupStudentCount":1}]}
	 */
	public void parseClassInfo(Result result) {
		try {
			JSONObject jsonO = new JSONObject(result.getRawData());
			int status = jsonO.optInt("result");
			// Only a "result" of exactly 1 counts as success; for any other value only the message
			// is set, and the Result's status stays as it was before the call.
			if (status == 1) {
				result.setStatus(status);
				ClassManageInfo cmInfo = new ClassManageInfo();
				cmInfo.setStudentCount(jsonO.optInt("studentCount"));
				cmInfo.setReview(jsonO.optInt("review"));
				cmInfo.setAlertClazzDetail(jsonO.optInt("alertClazzDetail"));
				cmInfo.setClsInviteCodeImg(jsonO.optString("clsInviteCodeImg"));
				cmInfo.setAddStudentBycouseSet(jsonO.optInt("addStudentBycouseSet"));
				cmInfo.setEnableInvitecode(jsonO.optInt("enableInvitecode"));
				cmInfo.setIsMoreStudet(jsonO.optInt("isMoreStudet"));
				cmInfo.setClsInviteCode(jsonO.optString("clsInviteCode"));
				cmInfo.setClazzName(jsonO.optString("clazzName"));
				cmInfo.setGroupPower(jsonO.optInt("groupPower"));
				cmInfo.setIsretire(jsonO.optInt("isretire"));
				JSONArray jsonArr = jsonO.optJSONArray("group");
				// The list is always set, so a reply without a "group" array gives an empty list
				// rather than null.
				List<ClassManageGroup> cmgs = new ArrayList<ClassManageGroup>();
				if (jsonArr != null && jsonArr.length() > 0) {
					for (int i = 0; i < jsonArr.length(); i++) {
						// An element that is not a JSON object makes this cast throw, which
						// reaches the catch below and fails the whole parse with status 0.
						JSONObject json = (JSONObject) jsonArr.get(i);
						if (json != null) {
							ClassManageGroup cmg = new ClassManageGroup();
							cmg.setGroupId(json.optLong("groupId"));
							cmg.setGroupName(json.optString("groupName"));
							cmg.setGroupStudentCount(json.optInt("groupStudentCount"));
							cmgs.add(cmg);
						}
					}
				}
				cmInfo.setGroup(cmgs);
				result.setData(cmInfo);
				result.setMessage(jsonO.optString("msg"));
			} else {
				result.setMessage(jsonO.optString("msg"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.setStatus(0);
			result.setMessage("解析数据失败");
		}
	}

}
