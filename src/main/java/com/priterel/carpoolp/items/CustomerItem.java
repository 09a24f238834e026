/*
 * Holds a ride request that can be changed through setters. The two-argument constructor sets only
 * the areas; idx and remark stay null, time stays "", sit stays 1, and pay and bonus stay 0. The
 * six-argument form fills the request's other fields. idx and remark have no setters, so they stay
 * as constructed.
 */
package com.priterel.carpoolp.items;

/**
 * The ride request being prepared or shown: area codes, departure time, seats, fare and remark.
 */
public class CustomerItem {

    String idx;          // idx_boarding, "" for a new request
    String time = "";    // "" (unset), "HH:mm" or "yyyy-MM-dd HH:mm:ss"
    String start;        // start area codes
    String destination;  // destination area codes
    /**
     * Defaults to one seat when no count is given.
     */
    int sit = 1;
    String remark;
    double pay = 0;      // fare per seat
    /**
     * An int, while pay is a double, so the extra fare holds whole amounts only.
     */
    int bonus = 0;       // extra fare

    public CustomerItem(String start, String destination) {
        this.start = start;
        this.destination = destination;
    }

    /**
     * pay and bonus are not taken here; they stay 0 until setPay and setBonus are called.
     */
    public CustomerItem(String idx, String time, String start, String destination, int sit, String remark) {
        this.idx = idx;
        this.time = time;
        this.start = start;
        this.destination = destination;
        this.sit = sit;
        this.remark = remark;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getSit() {
        return sit;
    }

    public void setSit(int sit) {
        this.sit = sit;
    }

    public String getRemark() {
        return remark;
    }

    public double getPay() {
        return pay;
    }

    public void setPay(double pay) {
        this.pay = pay;
    }

    public int getBonus() {
        return bonus;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }
}
