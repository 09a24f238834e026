/*
 * Holds a booking's date, start and destination addresses, people count, status code and remark as
 * strings, unchanged from the constructor. It has the same fields as CurrentItem except the
 * booking index, and it has no status constants.
 */
package com.priterel.carpoolp.items;

public class RecentItem {
    
    String trandate;     // 예약날짜
    String start; // 탑승지
    String destination;// 도착지
    String people;
    String flg_proc;      // 예약상태
    String remark;
    
    /**
     * Arguments map in order: transdate to trandate, start_addr to start, dest_addr to
     * destination, and flgProc to flg_proc.
     */
    public RecentItem(String transdate, String start_addr, String dest_addr, 
        String people, String flgProc, String remark) {
        // Only the Object constructor runs here, so this call adds nothing beyond the assignments
        // below.
        super();
        trandate = transdate;
        start = start_addr;
        destination = dest_addr;
        this.people = people;
        flg_proc = flgProc;
        this.remark = remark;
    }
    
    public String getTrandate() {
        return trandate;
    }
    
    public void setTrandate(String trandate) {
        this.trandate = trandate;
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
    
    public String getPeople() {
        return people;
    }
    
    public void setPeople(String people) {
        this.people = people;
    }
    
    public String getFlg_proc() {
        return flg_proc;
    }
    
    public void setFlg_proc(String flg_proc) {
        this.flg_proc = flg_proc;
    }
    
    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
    
}
