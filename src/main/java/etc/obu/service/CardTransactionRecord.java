/*
 * Collects the fields of one transaction record as strings through separate setters. No value is
 * checked, parsed or converted, and each field stays null until it is set.
 */
package etc.obu.service;

/**
 * One record of the card's transaction file (0018), fields as hex or decimal text.
 */
public class CardTransactionRecord {
    private String onlineSn;
    private String overdrawLimit;
    /**
     * The amount is kept as text, so no numeric range or unit is enforced here.
     */
    private String transAmount;
    private String transType;
    private String terminalNo;
    private String transDate;
    private String transTime;

    public void setOnlineSn(String onlineSn) {
        this.onlineSn = onlineSn;
    }

    public void setOverdrawLimit(String overdrawLimit) {
        this.overdrawLimit = overdrawLimit;
    }

    public void setTransAmount(String transAmount) {
        this.transAmount = transAmount;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public void setTerminalNo(String terminalNo) {
        this.terminalNo = terminalNo;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }
}
