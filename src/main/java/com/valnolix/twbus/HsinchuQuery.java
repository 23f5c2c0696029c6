/*
 * Reuses KinmenQuery unchanged and only sets address, which ends at "Line=" so a route can follow
 * it.
 */
package com.valnolix.twbus;

/**
 * Hsinchu's site answers in the same format as Kinmen's, so only the address differs.
 */
public class HsinchuQuery extends KinmenQuery {
	HsinchuQuery(RouteQueryS query) {
		super(query);
		address = "http://ebus.hccg.gov.tw/Hsinchu/aspx/dyBus/BusXMLLine.aspx?Mode=2&Line=";
	}
}
