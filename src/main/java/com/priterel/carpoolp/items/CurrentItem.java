/*
 * Carries one booking row: its index, date, start and destination addresses, people count, status
 * code and remark. All are strings stored unchanged by the constructor. The constants list status
 * codes that flg_proc can be checked against.
 */
package com.priterel.carpoolp.items;

public class CurrentItem {

    /**
     * These codes are strings, so compare flg_proc with equals, as in
     * ACCEPT_REJECT.equals(item.getFlg_proc()). That form also returns false for a null status
     * instead of throwing.
     */
    public static final String ACCEPT_REQ_ACCOMPANY = "20";    // 수락대기
    public static final String ACCEPT_OK_ACCOMPANY = "21";    // 수락완료
    public static final String ACCEPT_ARRIVE_START = "33"; // 탑승지 도착
    public static final String ACCEPT_WAITING = "30";    // 대기(합승지 도착 후)
    public static final String ACCEPT_REJECT = "41";    // 수락거절
    public static final String ACCEPT_COMPLETE_BOARDING = "70";    // 합승성공

    String idx_boarding; // 예약번호
    String trandate;     // 예약날짜
    String start; // 탑승지
    String destination;// 도착지
    String people;
    String flg_proc;      // 예약상태
    String remark;

    /**
     * Parameter names differ from the fields: transdate goes to trandate, start_addr to start,
     * dest_addr to destination, and flgProc to flg_proc. Keep the argument order in mind when
     * adding fields.
     */
    public CurrentItem(String idxBoarding, String transdate, String start_addr,
        String dest_addr, String people, String flgProc, String remark) {
        idx_boarding = idxBoarding;
        trandate = transdate;
        start = start_addr;
        destination = dest_addr;
        this.people = people;
        flg_proc = flgProc;
        this.remark = remark;
    }

    public String getIdx_boarding() {
        return idx_boarding;
    }

    public void setIdx_boarding(String idx_boarding) {
        this.idx_boarding = idx_boarding;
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
