/*
 * Holds initial configuration in public fields that extend BaseRespBean. These are ad timing
 * values, such as the interstitial, full-screen and fake full-screen intervals, plus on/off
 * switches for splash, banner, float, bidding, lucky wheel, sign-in, bonus, task and ranking
 * features.
 */
package com.valrera.android.xsbusi.module;

public class InitConfig extends BaseRespBean {

	//上一个广告显示时刻到本次显示的时间
	public int interInterval;
	public int afterad;
	public int beforead;
	//广告展示间隔，上一个广告关闭后，到下一个广告展示的时间
	public int adInterval;
	//同上，用于控制假全屏广告间隔
	public int fakeFullInterval;
	public boolean dayOnly;

	public int deepCPMHour;
	public int deepHours;
	public int rewardpage;
	public boolean biddingOpen;//bidding 是否开启
	public int fullInterval; //插屏广告间隔
	public boolean floatOpen;
	public boolean splashOpen; //开屏是否开启
	public boolean luckPanOpen;
	public boolean signOpen;
	public boolean bonusOpen;
	public boolean taskOpen;
	public boolean rankingOpen;
	public boolean bannerOpen;
}
