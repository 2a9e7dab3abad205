/*
 * Holds one refund record: ticket counts, order id, amount, pay and refund times, up to three use
 * times, stations and content. The constructors fill longer or shorter runs of the same leading
 * arguments. Any field a constructor skips keeps its Java default, 0 for ints and null for
 * strings, until a setter sets it. No checks are made, so nothing ties refundCount, usedCount,
 * unusedCount and count together.
 */
package com.tordano.netticket.bean;

public class RefundInfo {
    private int refundCount;
    private String refundTime;
    private int usedCount;
    private int unusedCount;
    private String  orderId;
    /**
     * Amount is a plain int with no unit or rounding applied here, so callers must agree on what
     * one unit means.
     */
    private int amount;
    private String payTime;
    private int id;
    /**
     * There are three separate slots, one per use, rather than a list; any slot that is not filled
     * stays null.
     */
    private String useTime1;
    private String useTime2;
    private String useTime3;
    private String startStation;
    private String endStation;
    /**
     * count is set only by the fourteen- and seventeen-argument constructors or by setCount; every
     * other form leaves it 0.
     */
    private int count;
    /**
     * The station ids and content are set only by the seventeen-argument constructor or their
     * setters, and stay null otherwise.
     */
    private String startStationId;
    private String endStationId;
    private String content;

    /**
     * Fills every field. Each shorter overload below takes the same leading arguments in the same
     * order, so dropping trailing arguments selects a smaller form.
     */
    public RefundInfo(int refundCount, String refundTime, int usedCount, int unusedCount, String orderId, int amount, String payTime, int id, String useTime1, String useTime2, String useTime3, String startStation, String endStation, int count, String startStationId, String endStationId, String content) {
        this.refundCount = refundCount;
        this.refundTime = refundTime;
        this.usedCount = usedCount;
        this.unusedCount = unusedCount;
        this.orderId = orderId;
        this.amount = amount;
        this.payTime = payTime;
        this.id = id;
        this.useTime1 = useTime1;
        this.useTime2 = useTime2;
        this.useTime3 = useTime3;
        this.startStation = startStation;
        this.endStation = endStation;
        this.count = count;
        this.startStationId = startStationId;
        this.endStationId = endStationId;
        this.content = content;
    }

    /**
     * Drops the station ids and content, which stay null.
     */
    public RefundInfo(int refundCount, String refundTime, int usedCount, int unusedCount, String orderId, int amount, String payTime, int id, String useTime1, String useTime2, String useTime3, String startStation, String endStation, int count) {
        this.refundCount = refundCount;
        this.refundTime = refundTime;
        this.usedCount = usedCount;
        this.unusedCount = unusedCount;
        this.orderId = orderId;
        this.amount = amount;
        this.payTime = payTime;
        this.id = id;
        this.useTime1 = useTime1;
        this.useTime2 = useTime2;
        this.useTime3 = useTime3;
        this.startStation = startStation;
        this.endStation = endStation;
        this.count = count;
    }

    /**
     * Also drops count, leaving it 0 even though both station names are set.
     */
    public RefundInfo(int refundCount, String refundTime, int usedCount, int unusedCount, String orderId, int amount, String payTime, int id, String useTime1, String useTime2, String useTime3, String startStation, String endStation) {
        this.refundCount = refundCount;
        this.refundTime = refundTime;
        this.usedCount = usedCount;
        this.unusedCount = unusedCount;
        this.orderId = orderId;
        this.amount = amount;
        this.payTime = payTime;
        this.id = id;
        this.useTime1 = useTime1;
        this.useTime2 = useTime2;
        this.useTime3 = useTime3;
        this.startStation = startStation;
        this.endStation = endStation;
    }

    /**
     * Fills the counts, order id, amount, times and the three use times; both station names stay
     * null.
     */
    public RefundInfo(int refundCount, String refundTime, int usedCount, int unusedCount, String orderId, int amount, String payTime, int id, String useTime1, String useTime2, String useTime3) {
        this.refundCount = refundCount;
        this.refundTime = refundTime;
        this.usedCount = usedCount;
        this.unusedCount = unusedCount;
        this.orderId = orderId;
        this.amount = amount;
        this.payTime = payTime;
        this.id = id;
        this.useTime1 = useTime1;
        this.useTime2 = useTime2;
        this.useTime3 = useTime3;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getRefundCount() {
        return refundCount;
    }

    public void setRefundCount(int refundCount) {
        this.refundCount = refundCount;
    }

    public String getRefundTime() {
        return refundTime;
    }

    public void setRefundTime(String refundTime) {
        this.refundTime = refundTime;
    }

    public int getUsedCount() {
        return usedCount;
    }

    public void setUsedCount(int usedCount) {
        this.usedCount = usedCount;
    }

    public int getUnusedCount() {
        return unusedCount;
    }

    public void setUnusedCount(int unusedCount) {
        this.unusedCount = unusedCount;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Leaves every field at its default, for code that sets them one by one.
     */
    public RefundInfo() {
    }

    /**
     * Prints the counts, order id, amount, pay time, id and use times, but not the station names,
     * count, station ids or content. payTime is printed without the quotes the other strings get,
     * so a null pay time reads as null rather than 'null'.
     */
    @Override
    public String toString() {
        return "RefundInfo{" +
                "refundCount=" + refundCount +
                ", refundTime='" + refundTime + '\'' +
                ", usedCount=" + usedCount +
                ", unusedCount=" + unusedCount +
                ", orderId='" + orderId + '\'' +
                ", amount=" + amount +
                ", payTime=" + payTime +
                ", id=" + id +
                ", useTime1='" + useTime1 + '\'' +
                ", useTime2='" + useTime2 + '\'' +
                ", useTime3='" + useTime3 + '\'' +
                '}';
    }

    /**
     * Smallest filled form: refund and use counts, order id, amount, pay time and id, with every
     * use time and station left null.
     */
    public RefundInfo(int refundCount, String refundTime, int usedCount, int unusedCount, String orderId, int amount, String payTime, int id) {
        this.refundCount = refundCount;
        this.refundTime = refundTime;
        this.usedCount = usedCount;
        this.unusedCount = unusedCount;
        this.orderId = orderId;
        this.amount = amount;
        this.payTime = payTime;
        this.id = id;
    }

    /**
     * This id is an int, while Line and Station keep long ids.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUseTime2() {
        return useTime2;
    }

    public void setUseTime2(String useTime2) {
        this.useTime2 = useTime2;
    }

    public String getUseTime3() {
        return useTime3;
    }

    public void setUseTime3(String useTime3) {
        this.useTime3 = useTime3;
    }

    public String getUseTime1() {
        return useTime1;
    }

    public void setUseTime1(String useTime1) {
        this.useTime1 = useTime1;
    }

    public String getStartStation() {
        return startStation;
    }

    public void setStartStation(String startStation) {
        this.startStation = startStation;
    }

    public String getEndStation() {
        return endStation;
    }

    public void setEndStation(String endStation) {
        this.endStation = endStation;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getStartStationId() {
        return startStationId;
    }

    public void setStartStationId(String startStationId) {
        this.startStationId = startStationId;
    }

    public String getEndStationId() {
        return endStationId;
    }

    public void setEndStationId(String endStationId) {
        this.endStationId = endStationId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
