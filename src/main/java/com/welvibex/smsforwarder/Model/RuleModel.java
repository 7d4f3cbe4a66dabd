/*
 * One forwarding rule as stored in RuleTable, with the defaults a new rule starts from.
 */
package com.welvibex.smsforwarder.Model;

import java.io.Serializable;

public class RuleModel implements Serializable {
    /**
     * Stays "Id" until getKeywordList sets it from the row, so UpdateRule on a rule that was never
     * loaded matches nothing.
     */
    public String RuleId = "Id";
    public String SenderNumber = "";
    public String keyword = "";
    public String ForwardToNumber = "";

    /**
     * These int fields act as flags; SMSReceiver treats only ActiveStatus == 1 as active.
     */
    public int AddSenderDetail = 1;
    public int ExtraRemarks = 0;
    public String ExtraRemarksMessage = "";
    public int ActiveStatus = 1;
    /**
     * Not written to or read from RuleTable by Database, so its value is lost across a save and
     * reload.
     */
    public boolean ismatch = false;

    public int TimeStampAdded = 1;
    public int isEmail = 0;
    public String Subject = "";

    @Override
    public String toString() {
        return "RuleModel{" +
                "RuleId='" + RuleId + '\'' +
                ", SenderNumber='" + SenderNumber + '\'' +
                ", keyword='" + keyword + '\'' +
                ", ForwardToNumber='" + ForwardToNumber + '\'' +
                ", AddSenderDetail=" + AddSenderDetail +
                ", ExtraRemarks=" + ExtraRemarks +
                ", ExtraRemarksMessage='" + ExtraRemarksMessage + '\'' +
                ", ActiveStatus=" + ActiveStatus +
                ", ismatch=" + ismatch +
                ", TimeStampAdded=" + TimeStampAdded +
                ", isEmail=" + isEmail +
                ", Subject='" + Subject + '\'' +
                '}';
    }
}
