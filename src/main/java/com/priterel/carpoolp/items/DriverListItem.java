/*
 * Bundles one list row: call and booking indexes, date, seat and people values, start and
 * destination, a status code, an integer road value, a remark and a linked DriverInfoItem. The
 * constructor copies each argument into its field. The getters and setters then read and replace
 * those fields without any checks.
 */
package com.priterel.carpoolp.items;

public class DriverListItem {

    String idx_call;
    String idx_boarding;
    String transdate;
    String sit;
    String people;
    String starts;
    String destinations;
    String flg_proc;
    /**
     * road is an int, unlike the other scalar fields, so it cannot represent a missing value the
     * way a null string can.
     */
    int road;

    /**
     * Holds the DriverInfoItem reference that was passed in, so later changes to that object are
     * visible through getItems.
     */
    DriverInfoItem items;
    String remark;
    
    /**
     * Takes eleven arguments in a fixed order. Three are renamed on the way in: api_idx_call to
     * idx_call, api_idx_boarding to idx_boarding, and trandate to transdate. driverInfo is stored
     * in items.
     */
    public DriverListItem(String api_idx_call, String api_idx_boarding, String trandate, 
        String sit, String people, String starts, String destinations, String flgProc, 
        int road, DriverInfoItem driverInfo, String remark){
        
        this.idx_call = api_idx_call;
        this.idx_boarding = api_idx_boarding;
        this.transdate = trandate;
        this.sit = sit;
        this.people = people;
        this.starts = starts;
        this.destinations = destinations;
        this.flg_proc = flgProc;
        this.road = road;
        
        items = driverInfo;
        this.remark = remark;
    }

    public String getIdx_call() {
        return idx_call;
    }

    public void setIdx_call(String idx_call) {
        this.idx_call = idx_call;
    }

    public String getIdx_boarding() {
        return idx_boarding;
    }

    public void setIdx_boarding(String idx_boarding) {
        this.idx_boarding = idx_boarding;
    }

    public String getTransdate() {
        return transdate;
    }

    public void setTransdate(String transdate) {
        this.transdate = transdate;
    }

    public String getSit() {
        return sit;
    }

    public void setSit(String sit) {
        this.sit = sit;
    }

    public String getPeople() {
        return people;
    }

    public void setPeople(String people) {
        this.people = people;
    }

    public String getStarts() {
        return starts;
    }

    public void setStarts(String starts) {
        this.starts = starts;
    }

    public String getDestinations() {
        return destinations;
    }

    public void setDestinations(String destinations) {
        this.destinations = destinations;
    }

    public String getFlg_proc() {
        return flg_proc;
    }

    public void setFlg_proc(String flg_proc) {
        this.flg_proc = flg_proc;
    }

    public DriverInfoItem getItems() {
        return items;
    }

    public void setItems(DriverInfoItem items) {
        this.items = items;
    }
    
    public int getRoad() {
        return road;
    }

    public void setRoad(int road) {
        this.road = road;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
    
}
