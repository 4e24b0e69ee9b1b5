/*
 * Static pass-through from game code to CalbeDexV2API. initTrack gives the API the context, game
 * id and Skynet channel id, and each flow method forwards its value object unchanged to the
 * matching API call. register maps to PlayerRegister; login and logout forward nothing.
 */
package com.talvetro.runningman;

import android.content.Context;

import com.calbedex.v2.CalbeDexV2API;
import com.calbedex.v2.vo.CustomEventVo;
import com.calbedex.v2.vo.ItemMoneyVo;
import com.calbedex.v2.vo.ItemVo;
import com.calbedex.v2.vo.MoneyVo;
import com.calbedex.v2.vo.PlayerExpVo;
import com.calbedex.v2.vo.RequestVo;
import com.calbedex.v2.vo.RoleVo;
import com.calbedex.v2.vo.RoundVo;
import com.calbedex.v2.vo.SnsVo;
import com.dornero.android.Skynet;

import java.util.LinkedHashMap;

/**
 * Static wrapper over CalbeDexV2API for game analytics.
 */
public class DSTrack {
	/**
	 * Any exception from initApi, or from Skynet.getChannelId while the arguments are built, is
	 * swallowed, so a failed initialization goes unreported.
	 */
	public static void initTrack(Context context, String gameId) {
		try
		{
			CalbeDexV2API.initApi(context, gameId, Skynet.getChannelId());
		}
		catch (Exception e)
		{
		}

	}
	
	public static void login(RequestVo reqvo){
	};
	
	public static void logout(RequestVo reqvo){
	};
	
	public static void moneyFlow(MoneyVo vo) {
		CalbeDexV2API.MoneyFlow(vo);
	};
	
	public static void itemFlow(ItemVo vo) {
		CalbeDexV2API.ItemFlow(vo);
	};
	
	public static void itemMoneyFlow(ItemMoneyVo vo) {
		CalbeDexV2API.ItemMoneyFlow(vo);
	};
	
	public static void playerExpFlow(PlayerExpVo vo) {
		CalbeDexV2API.PlayerExpFlow(vo);
	}; 
	
	public static void snsFlow(SnsVo vo) {
		CalbeDexV2API.SnsFlow(vo);
	};
	
	public static void roundFlow(RoundVo vo) {
		CalbeDexV2API.RoundFlow(vo);
	};
	
	public static void roleFlow(RoleVo vo) {
		CalbeDexV2API.RoleFlow(vo);
	};
	
	public static void customEventFlow(CustomEventVo vo) {
		CalbeDexV2API.CustomEventFlow(vo);
	};
	
	public static void mutableFlow(LinkedHashMap<String, Object> map) {
		CalbeDexV2API.MutableFlow(map);
	};
	
	/**
	 * 新用户注册
	 * @param reqvo
	 */
	public static void register(RequestVo reqvo) {
		CalbeDexV2API.PlayerRegister(reqvo);
	};
};
