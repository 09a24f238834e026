/*
 * Holds one record's start, destination, date, seat and people values as strings, plus an integer
 * road value. The constructor sets them all, and plain getters and setters read or replace them.
 */
package com.priterel.carpoolp.items;

public class CallDetailItem {
    
    String starts;
    String destinations;

    String trandate;
    String sit;
    String people;
    /**
     * road is the only numeric field. The others keep whatever text they were given, with no
     * parsing or validation.
     */
    int road;    

    /**
     * Arguments, null included, are stored as given in declaration order.
     */
    public CallDetailItem(String starts, String destinations, String trandate,
        String sit, String people, int road) {
        this.starts = starts;
        this.destinations = destinations;
        this.trandate = trandate;
        this.sit = sit;
        this.people = people;
        this.road = road;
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

    public String getTrandate() {
        return trandate;
    }

    public void setTrandate(String trandate) {
        this.trandate = trandate;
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

    public int getRoad() {
        return road;
    }

    public void setRoad(int road) {
        this.road = road;
    }
}
