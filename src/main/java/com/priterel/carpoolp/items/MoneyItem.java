/*
 * Represents one money entry with a registration date, a type code and an amount, all as strings.
 * It can also turn a type code into its localized label. The constants are the known type codes,
 * and getFlacContent matches each one to a string resource.
 */
package com.priterel.carpoolp.items;

import android.content.Context;

import com.priterel.carpoolp.R;

public class MoneyItem {

    public static final String CALL_MONEY = "0";    //콜비
    public static final String CHARGE = "1";    // 충전
    public static final String PRESENT = "2";    // 증정
    public static final String PROMOTION = "3";    // 프로모션
    public static final String RECOMMAND = "4";    // 추천수당
    public static final String REFUND = "9";    // 환불

    String regdate;
    String flg_proc;
    String amount;

    public MoneyItem(String regdate, String flg_proc, String amount) {
        this.regdate = regdate;
        this.flg_proc = flg_proc;
        this.amount = amount;
    }
    
    public String getRegdate() {
        return regdate;
    }

    public void setRegdate(String regdate) {
        this.regdate = regdate;
    }

    public String getFlg_proc() {
        return flg_proc;
    }

    public void setFlg_proc(String flg_proc) {
        this.flg_proc = flg_proc;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
    
    /**
     * Reads the code from its argument, not from this item's flg_proc, so pass getFlg_proc() to
     * label this entry. An unknown code returns an empty string. A null code throws
     * NullPointerException, as any switch on a String does.
     */
    public String getFlacContent(Context context, String prcFlg) {
        
        String strMsg = "";        
        // Case labels match by String equality, so "9" gives the refund label, while a code such
        // as "5" falls through to default.
        switch(prcFlg){
            case CALL_MONEY:
                strMsg = context.getString(R.string.money_type_call_money);
                break;
            case CHARGE:
                strMsg = context.getString(R.string.money_type_charge);
                break;
            case PRESENT:
                strMsg = context.getString(R.string.money_type_present);
                break;
            case PROMOTION:
                strMsg = context.getString(R.string.money_type_promotion);
                break;
            case RECOMMAND:
                strMsg = context.getString(R.string.money_type_recommand);
                break;
            case REFUND:
                strMsg = context.getString(R.string.money_type_refund);
                break;
            default:
                break;
        }
        return strMsg;
    }
}
