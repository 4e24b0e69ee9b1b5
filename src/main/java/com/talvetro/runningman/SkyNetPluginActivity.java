/*
 * Passes game-side tracking calls to DSTrack. Each Track method takes its values as strings,
 * parses the numeric ones with Integer.parseInt, fills one value object and hands it to one
 * DSTrack method. TrackMutableFlowNew first turns a flat JSON-like string into an ordered map,
 * then takes the same mutable-flow path as TrackMutableFlow. The two XG methods schedule or clear
 * local notifications through XGPushManager using the application context. No state is kept
 * between calls.
 */
package com.talvetro.runningman;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.calbedex.v2.vo.CustomEventVo;
import com.calbedex.v2.vo.ItemMoneyVo;
import com.calbedex.v2.vo.ItemVo;
import com.calbedex.v2.vo.MoneyVo;
import com.calbedex.v2.vo.PlayerExpVo;
import com.calbedex.v2.vo.RequestVo;
import com.calbedex.v2.vo.RoleVo;
import com.calbedex.v2.vo.RoundVo;
import com.calbedex.v2.vo.SnsVo;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushManager;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Tells lint that calls up to the Gingerbread API level, such as String.isEmpty below, are
 * intended.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class SkyNetPluginActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void TrackCustomEventFlow(String actionId,String eventParam,String eventParamValue)
	{
		// These strings go into CustomEventVo unparsed, so no number format is required.
		CustomEventVo entity = new CustomEventVo();
		entity.EventId = actionId;
		entity.EventParam = eventParam;
		entity.EventParamValue = eventParamValue;
		skyNetLog("TrackCustomEventFlow::  ");
		DSTrack.customEventFlow(entity);
	}

	public void TrackMutableFlow(LinkedHashMap<String, Object> dataMap)
	{
		skyNetLog("TrackMutableFlow::  ");
		DSTrack.mutableFlow(dataMap);
	}

    public void TrackMutableFlowNew(String jsonString) throws JSONException
    {
        // An empty string sends nothing, while a null one throws NullPointerException here.
        if (!jsonString.isEmpty())
        {
            Log.e("RunningMan", "TrackMutableFlowNew jsonString = " + jsonString);
            // 去掉首尾括号后按 "," 和 ":" 拆分成键值对
            String[] strArr = jsonString.substring(1, jsonString.length()-1).split(",");
            int nLength = strArr.length;
            LinkedHashMap<String, Object> hm = new LinkedHashMap<String, Object>();
            // Each piece must contain a colon, or keyValue[1] throws
            // ArrayIndexOutOfBoundsException. This also applies to an input of just {}, which
            // yields one empty piece.
            for (int t = 0; t < nLength; t++) {
                String[] keyValue = strArr[t].split(":");
                // Double quotes and surrounding spaces are removed, so {"a": "1"} stores a and 1.
                String Key = keyValue[0].replaceAll("\"","").trim();
                // Only the text between the first and second colon is kept, so "t":"12:30" stores
                // t with value 12. A comma inside a value splits it into another pair.
                String value = (keyValue[1].replaceAll("\"","").trim());
                // A repeated key keeps its first position in the map but takes the last value.
                hm.put(Key, value);
            }

            // This pass only logs each entry and leaves the map unchanged before it is sent.
            Iterator<Map.Entry<String, Object>> iterator = hm.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                String key = entry.getKey();
                Object value = entry.getValue();
                Log.e("RunningMan", "TrackMutableFlowNew hashMap key = "+key.toString() + " value = " + value.toString());
            }
            DSTrack.mutableFlow(hm);
        }
    }

    public void TrackOnLogin(String userId)
	{
		RequestVo entity = new RequestVo();
		entity.setvUsersid(userId);
		DSTrack.login(entity);
	}

	public void TrackonLogout(String userId)
	{
		RequestVo entity = new RequestVo();
		entity.setvUsersid(userId);
		DSTrack.logout(entity);
	}

	public void TrackMoneyFlow(String reason,String AddOrReduce,String iMoneyType,String afterMoney,String money,String subResion,String playerLevel)
	{
		Log.e("RunningMan", "===================TrackMoneyFlow");
		MoneyVo entity = new MoneyVo();
		// Each parseInt throws NumberFormatException on blank or non-numeric text, or on a value
		// outside int range, and DSTrack is then not called.
		entity.setReason(Integer.parseInt(reason));
		entity.setAddOrReduce(Integer.parseInt(AddOrReduce));
		entity.setiMoneyType(Integer.parseInt(iMoneyType));
		entity.setAfterMoney(Integer.parseInt(afterMoney));
		entity.setiMoney(Integer.parseInt(money));
		entity.setSubReason(Integer.parseInt(subResion));
		entity.setLevel(Integer.parseInt(playerLevel));
		DSTrack.moneyFlow(entity);
	}

	public void TrackItemFlow(String iItemType,String iItemId,String afterCount,String count,String reason,String subString,String AddOrReduce)
	{
		Log.e("RunningMan", "===================TrackItemFlow");
		ItemVo entity = new ItemVo();
		entity.setiGoodsType(Integer.parseInt(iItemType));
		entity.setiGoodsId(Integer.parseInt(iItemId));
		entity.setAfterCount(Integer.parseInt(afterCount));
		entity.setCount(Integer.parseInt(count));
		entity.setReason(Integer.parseInt(reason));
		// subString supplies the sub-reason; setters run in parameter order except that
		// AddOrReduce is set last.
		entity.setSubReason(Integer.parseInt(subString));
		entity.setAddOrReduce(Integer.parseInt(AddOrReduce));
		DSTrack.itemFlow(entity);
	}

	public void TrackItemMoneyFlow(String iGoodsType,String iGoodsId,String count,String iMoney,String Level,String iMoneyType)
	{
		Log.e("RunningMan", "===================TrackItemMoneyFlow");
		ItemMoneyVo entity = new ItemMoneyVo();
		entity.setiGoodsType(Integer.parseInt(iGoodsType));
		entity.setiGoodsId(Integer.parseInt(iGoodsId));
		entity.setCount(Integer.parseInt(count));
		entity.setiMoney(Integer.parseInt(iMoney));
		entity.setLevel(Integer.parseInt(Level));
		entity.setiMoneyType(Integer.parseInt(iMoneyType));
		DSTrack.itemMoneyFlow(entity);
	}

	public void TrackPlayerExpFlow(String expChange,String beforLv,String afterLv,String timeSecond,String reason,String subReason)
	{
		PlayerExpVo entity = new PlayerExpVo();
		entity.ExpChange = Integer.parseInt(expChange);
		entity.BeforeLevel = Integer.parseInt(beforLv);
		entity.AfterLevel = Integer.parseInt(afterLv);
		// Time must be a whole number of seconds, so text such as 1.5 fails to parse.
		entity.Time = Integer.parseInt(timeSecond);
		entity.Reason = Integer.parseInt(reason);
		entity.SubReason = Integer.parseInt(subReason);
		DSTrack.playerExpFlow(entity);
	}

	/**
	 * This method is static, like the two after it, so it can be called without an activity
	 * instance. It uses no instance state.
	 */
	public static void TracksnsFlow(String count,String snsType,String recNum,String snsSubType)
	{
		SnsVo entity = new SnsVo();
		entity.Count = Integer.parseInt(count);
		entity.SNSType = Integer.parseInt(snsType);
		entity.SNSSubType = Integer.parseInt(snsSubType);
		entity.RecNum = Integer.parseInt(recNum);
		DSTrack.snsFlow(entity);
	}

	public static void TrackRoundFlow(String battleId,String battleType,String roundScore,String roundTime,String result,String rank,String glod)
	{
		RoundVo entity = new RoundVo();
		// Fields are matched by name, not by parameter order: result fills Result, rank fills
		// Rank, and glod supplies Gold.
		entity.BattleID = Integer.parseInt(battleId);
		entity.BattleType = Integer.parseInt(battleType);
		entity.RoundScore = Integer.parseInt(roundScore);
		entity.RoundTime = Integer.parseInt(roundTime);
		entity.Rank = Integer.parseInt(rank);
		entity.Result = Integer.parseInt(result);
		entity.Gold = Integer.parseInt(glod);
		DSTrack.roundFlow(entity);
	}

	public static void TrackRoleFlow(String iRoleId,String vRoleName,String vRoleType,String vRoleSex,String vRoleLevel,String VPERATIONTYPE)
	{
		RoleVo entity = new RoleVo();
		// iRoleId, vRoleName and vRoleSex stay strings, and only the type, level and VPERATIONTYPE
		// are parsed.
		entity.iRoleId = iRoleId;
		entity.vRoleName = vRoleName;
		entity.vRoleType = Integer.parseInt(vRoleType);
		entity.vRoleSex = vRoleSex;
		entity.vRoleLevel = Integer.parseInt(vRoleLevel);
		entity.VPERATIONTYPE = Integer.parseInt(VPERATIONTYPE);
		DSTrack.roleFlow(entity);
	}

    public void XGAddLocalNotification(String title, String content, String date, String hour, String min)
    {
        Log.w("TPush", "robin XGAddLocalNotification");
        Log.w("TPush", "robin title" + title);
        Log.w("TPush", "robin content" + content);
        Log.w("TPush", "robin date" + date);
        Log.w("TPush", "robin hour" + hour);
        Log.w("TPush", "robin min" + min);

        // date, hour and min are passed through as strings, so XGLocalMessage decides how their
        // format is read.
        XGLocalMessage local_msg = new XGLocalMessage();
        local_msg.setTitle(title);
        local_msg.setContent(content);
        local_msg.setDate(date);
        local_msg.setHour(hour);
        local_msg.setMin(min);
        // The application context is passed rather than the activity, and it outlives this
        // activity.
        XGPushManager.addLocalNotification(getApplicationContext(), local_msg);
    }

    public void XGClearLocalNotification()
    {
        Log.w("TPush", "robin clear localNotification");
        // Removes the local notifications that XGPushManager holds for this application context.
        XGPushManager.clearLocalNotifications(getApplicationContext());
    }
}
