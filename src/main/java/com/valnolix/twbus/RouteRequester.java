/*
 * Contract for city data sources, which refresh arrival times and report terminals and the route
 * name, plus the city codes.
 */
package com.valnolix.twbus;

public interface RouteRequester {
    //資料請求介面

    //用來取得到站時間，目的地資料
    void getBusTimes();

    //回傳去程返程終點站，路線名
    String[] getDests();

    int TAIPEI = 1, XINBEI = 2, TAOYUAN = 3, TAICHUNG = 4, TAINAN = 5, KAOHSIUNG = 6,
        HSINCHU = 8, YILAN = 9, KINMEN = 10;
}
