/*
 * Reuses TaoyuanQuery unchanged and only sets address, which ends at "RouteId=" so a route can
 * follow it.
 */
package com.valnolix.twbus;

/**
 * Tainan's site answers in the same format as Taoyuan's, so only the address differs.
 */
public class TainanQuery extends TaoyuanQuery {
	TainanQuery(RouteQuery rq) {
		super(rq);
		address = "http://ebus.tainan.gov.tw/Tainan/API/GetEstimateTime.aspx?type=android&RouteId=";
	}
}
