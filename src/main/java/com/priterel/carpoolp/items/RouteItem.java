/*
 * Stores one route entry: a time, a seat, start and end names with their codes, a remark and an
 * isIng flag. All are passed in through the constructor and exposed by getters and setters.
 */
package com.priterel.carpoolp.items;

public class RouteItem {
    
    String strTime;
    String strSeat;
    String strStart;
    String strEnd;
    String strStartCode;
    String strEndCode;
    String remark;
    
    /**
     * The false initializer is always overwritten by the argument of the only constructor.
     */
    boolean isIng = false;

    /**
     * Start and end are each stored as both a name and a code. The setters change one without
     * touching the other, so update the name and code together when editing.
     */
    public RouteItem(String time, String seat, String start, String end, 
        String startCode, String endCode, boolean isIng, String remark) {
        strTime = time;
        strSeat = seat;
        strStart = start;
        strEnd = end;
        strStartCode = startCode;
        strEndCode = endCode;
        this.isIng = isIng;
        this.remark = remark;
    }

    public String getStrTime() {
        return strTime;
    }

    public void setStrTime(String strTime) {
        this.strTime = strTime;
    }

    public String getStrSeat() {
        return strSeat;
    }

    public void setStrSeat(String strSeat) {
        this.strSeat = strSeat;
    }

    public String getStrStart() {
        return strStart;
    }

    public void setStrStart(String strStart) {
        this.strStart = strStart;
    }

    public String getStrEnd() {
        return strEnd;
    }

    public void setStrEnd(String strEnd) {
        this.strEnd = strEnd;
    }

    public String getStrStartCode() {
        return strStartCode;
    }

    public void setStrStartCode(String strStartCode) {
        this.strStartCode = strStartCode;
    }

    public String getStrEndCode() {
        return strEndCode;
    }

    public void setStrEndCode(String strEndCode) {
        this.strEndCode = strEndCode;
    }

    /**
     * The boolean accessors follow the isIng() and setIng() naming pattern rather than getIsIng.
     */
    public boolean isIng() {
        return isIng;
    }

    public void setIng(boolean isIng) {
        this.isIng = isIng;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
    
}
