/*
 * Holds boarding data set once in the constructor. Only pay, bonus and trandate have getters; the
 * other fields are reachable only inside the package.
 */
package com.priterel.carpoolp.items;

/**
 * Boarding part of the matched ride's detail: seats, areas, total fare, extra fare and date.
 */
public class BoardingDetailItem {

    String people;
    String start;
    String destination;
    /**
     * Here pay and bonus are doubles, while ListCurrentItem keeps the same values as strings.
     */
    double pay;
    double bonus;
    String trandate;

    public BoardingDetailItem(String people, String start, String destination, double pay,
        double bonus, String trandate) {
        this.people = people;
        this.start = start;
        this.destination = destination;
        this.pay = pay;
        this.bonus = bonus;
        this.trandate = trandate;
    }

    public double getPay() {
        return pay;
    }

    public double getBonus() {
        return bonus;
    }

    public String getTrandate() {
        return trandate;
    }
}
