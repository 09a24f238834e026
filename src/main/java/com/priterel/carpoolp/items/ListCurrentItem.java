/*
 * All values are set once in the constructor and only read afterwards, so an instance never
 * changes.
 */
package com.priterel.carpoolp.items;

/**
 * The user's published request as the driver list reply gives it. Every value is kept as the
 * string it was given; pay and bonus are numeric strings.
 */
public class ListCurrentItem {

    String idx_boarding;
    String trandate;
    String start;
    String destination;
    String people;
    String pay;
    String bonus;
    String remark;

    /**
     * The idx argument becomes idx_boarding.
     */
    public ListCurrentItem(String idx, String trandate, String start, String destination,
        String people, String pay, String bonus, String remark) {
        this.idx_boarding = idx;
        this.trandate = trandate;
        this.start = start;
        this.destination = destination;
        this.people = people;
        this.pay = pay;
        this.bonus = bonus;
        this.remark = remark;
    }

    public String getIdx_boarding() {
        return idx_boarding;
    }

    public String getTrandate() {
        return trandate;
    }

    public String getStart() {
        return start;
    }

    public String getDestination() {
        return destination;
    }

    public String getPeople() {
        return people;
    }

    /**
     * Returned as given. Callers that need a number must parse it and handle a null or non-numeric
     * value.
     */
    public String getPay() {
        return pay;
    }

    public String getBonus() {
        return bonus;
    }

    public String getRemark() {
        return remark;
    }
}
