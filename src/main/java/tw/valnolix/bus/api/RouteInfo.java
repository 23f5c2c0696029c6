/*
 * Maps an agency number plus an operator number to an operator's display name and display colour.
 * Both methods use the same keys, so each named operator also has a colour. Agencies 1 and 2 share
 * one table, while agencies 5 and 8 each have their own. An unlisted pair gives an empty name and
 * black.
 */
package tw.valnolix.bus.api;

import android.graphics.Color;

public class RouteInfo {

    /**
     * Returns the full name when isFull is true, else a short form. The short form is often the
     * name without its 客運 or 巴士 suffix, but not always: 臺北客運 gives 北客.
     */
    public static String getRouteName(int agency, int operatorNo, boolean isFull) {
        // An operator number only has meaning together with its agency. For example, 東南客運 is 1000
        // under agencies 1 and 2, 11 under agency 5, and 10250 under agency 8.
        if (agency == 1 || agency == 2) {
            if (operatorNo == 100) {
                return (isFull) ? "臺北客運" : "北客";
            } else if (operatorNo == 200) {
                return (isFull) ? "首都客運" : "首都";
            } else if (operatorNo == 300) {
                return (isFull) ? "新店客運" : "新店";
            } else if (operatorNo == 400) {
                return (isFull) ? "三重客運" : "三重";
            } else if (operatorNo == 700) {
                return (isFull) ? "欣欣客運" : "欣欣";
            } else if (operatorNo == 800) {
                return (isFull) ? "大都會客運" : "大都會";
            } else if (operatorNo == 900) {
                return (isFull) ? "大有巴士" : "大有";
            } else if (operatorNo == 1000) {
                return (isFull) ? "東南客運" : "東南";
            } else if (operatorNo == 1100) {
                return (isFull) ? "大南客運" : "大南";
            } else if (operatorNo == 5100) {
                return (isFull) ? "指南客運" : "指南";
            } else if (operatorNo == 5200) {
                return (isFull) ? "淡水客運" : "淡水";
            } else if (operatorNo == 5300) {
                return (isFull) ? "光華巴士" : "光華";
            } else if (operatorNo == 5400) {
                return (isFull) ? "新北客運" : "新北";
            } else if (operatorNo == 5500) {
                return (isFull) ? "中興巴士" : "中興";
            } else if (operatorNo == 5600) {
                return (isFull) ? "基隆客運" : "基客";
            } else if (operatorNo == 2600) {
                return (isFull) ? "桃園客運" : "桃客";
            } else if (operatorNo == 6100) {
                return (isFull) ? "國光客運" : "國光";
            } else if (operatorNo == 16123) {
                return (isFull) ? "皇家客運" : "皇家";
            }
        } else if (agency == 5) {
            if (operatorNo == 1) {
                return (isFull) ? "台中客運" : "中客";
            } else if (operatorNo == 2) {
                return (isFull) ? "仁友客運" : "仁友";
            } else if (operatorNo == 3) {
                return (isFull) ? "統聯客運" : "統聯";
            } else if (operatorNo == 4) {
                return (isFull) ? "巨業交通" : "巨業";
            } else if (operatorNo == 5) {
                return (isFull) ? "全航客運" : "全航";
            } else if (operatorNo == 6) {
                return (isFull) ? "豐原客運" : "豐客";
            } else if (operatorNo == 7) {
                return (isFull) ? "彰化客運" : "彰客";
            } else if (operatorNo == 8) {
                return (isFull) ? "和欣客運" : "和欣";
            } else if (operatorNo == 11) {
                return (isFull) ? "東南客運" : "東南";
            } else if (operatorNo == 12) {
                return (isFull) ? "苗栗客運" : "苗客";
            } else if (operatorNo == 14) {
                return (isFull) ? "豐榮客運" : "豐榮";
            } else if (operatorNo == 15) {
                return (isFull) ? "中台灣客運" : "中台灣";
            } else if (operatorNo == 16) {
                return (isFull) ? "南投客運" : "投客";
            } else if (operatorNo == 20) {
                return (isFull) ? "快巴公司" : "快巴";
            }
        } else if (agency == 8) {
            // Agency 8 uses five-digit codes. For example, (8, 10320, false) gives 高客 and (8,
            // 10320, true) gives 高雄客運.
            if (operatorNo == 10360) return (isFull) ? "港都客運" : "港都";
            else if (operatorNo == 10250) return (isFull) ? "東南客運" : "東南";
            else if (operatorNo == 10270) return (isFull) ? "統聯客運" : "統聯";
            else if (operatorNo == 10310) return (isFull) ? "南台灣客運" : "南台灣";
            else if (operatorNo == 10320) return (isFull) ? "高雄客運" : "高客";
            else if (operatorNo == 10350) return (isFull) ? "漢程客運" : "漢程";
            else if (operatorNo == 10330) return (isFull) ? "義大客運" : "義大";
        } else if ( agency == 10) {
            // Agency 10 ignores both operatorNo and isFull.
            return "公路客運";
        }
        // Reached for any agency other than 1, 2, 5, 8 or 10, or for a code missing from its
        // agency's list. For example, agency 5 with code 9 returns "" rather than null.
        return "";
    }

    /**
     * Returns an opaque ARGB colour int. One operator keeps the same colour across agencies: 東南客運
     * is pink (255,102,153) under 1000, 11 and 10250, and 統聯 is green (75,136,32) under 3 and
     * 10270.
     */
    public static int getRouteColor(int agency, int operatorNo) {
        if (agency == 1 || agency == 2) {
            // Colours are not unique. 100 and 200 are both orange, and 5100 through 5600 all share
            // blue (0,102,204), so a colour alone cannot identify an operator.
            if (operatorNo == 100) return Color.rgb(255,103, 0);
            else if (operatorNo == 200) return Color.rgb(255,103, 0);
            else if (operatorNo == 300) return Color.rgb(73, 97, 131);
            else if (operatorNo == 400) return Color.rgb(27, 86, 20);
            else if (operatorNo == 700) return Color.rgb(219, 151, 162);
            else if (operatorNo == 800) return Color.rgb(75, 136, 32);
            else if (operatorNo == 900) return Color.rgb(255,140,0);
            else if (operatorNo == 1000) return Color.rgb(255,102, 153);
            else if (operatorNo == 1100) return Color.rgb(225, 225, 0); //  大南客運: yellow
            else if (operatorNo == 5100) return Color.rgb(0, 102, 204);
            else if (operatorNo == 5200) return Color.rgb(0, 102, 204);
            else if (operatorNo == 5300) return Color.rgb(0, 102, 204);
            else if (operatorNo == 5400) return Color.rgb(0, 102, 204);
            else if (operatorNo == 5500) return Color.rgb(0, 102, 204);
            else if (operatorNo == 5600) return Color.rgb(0, 102, 204);
            else if (operatorNo == 2600) return Color.RED; //  桃園客運: red
            else if (operatorNo == 6100) return Color.rgb(73, 97, 131);
            else if (operatorNo == 16123) return Color.RED; // 皇家客運: red
        } else if (agency == 5) {
            // Code 12 reuses the slate blue (73,97,131) that agencies 1 and 2 give to 300 and
            // 6100.
            if (operatorNo == 1) return Color.rgb(255, 103, 0); // 中客: orange
            else if (operatorNo == 2) return Color.RED; // 仁友客運: red
            else if (operatorNo == 3) return Color.rgb(75, 136, 32); // 統聯: light green
            else if (operatorNo == 4) return Color.rgb(237, 159, 0); // 巨業交通: yellow
            else if (operatorNo == 5) return Color.rgb(225, 225, 0); // 全航客運: yellow
            else if (operatorNo == 6) return Color.rgb(238, 194, 63); // 豐客: gold
            else if (operatorNo == 7) return Color.rgb(237, 159, 0); // 彰客: yellow
            else if (operatorNo == 8) return Color.RED; // 和欣: red
            else if (operatorNo == 11) return Color.rgb(255,102, 153);
            else if (operatorNo == 12) return Color.rgb(73, 97, 131);
            else if (operatorNo == 14) return Color.rgb(87, 123, 175); // 豐榮: blue
            else if (operatorNo == 15) return Color.rgb(75, 136, 32); // 中台灣客運: light green
            else if (operatorNo == 16) return Color.rgb(38, 107, 102); // 投客: teal
            else if (operatorNo == 20) return Color.rgb(49, 141, 188); // 快巴公司: cyan
        } else if ( agency == 8 ) {
            if (operatorNo == 10360) return Color.rgb(236, 88, 0);         // 港都: orange
            else if (operatorNo == 10250) return Color.rgb(255,102, 153);  // 東南客運: pink
            else if (operatorNo == 10270) return Color.rgb(75, 136, 32);   // 統聯: light green
            else if (operatorNo == 10310) return Color.rgb(255,165,0);     // 南台灣客運: orange-yellow
            else if (operatorNo == 10320) return Color.rgb(60, 88, 159);   // 高雄客運: blue
            else if (operatorNo == 10350) return Color.RED;                // 漢程: red
            else if (operatorNo == 10330) return Color.rgb(128,0,128);     // 義大客運: purple
        }
        // Also the result for every agency 10 route, because agency 10 gets a name but has no
        // colour branch. For example, getRouteColor(10, 0) is black.
        return Color.BLACK;
    }

}
