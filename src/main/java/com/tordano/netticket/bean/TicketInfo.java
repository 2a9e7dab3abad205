/*
 * Holds one electronic ticket record: ticket counts, times, ids, status, three use-time slots, a
 * display flag, stations, amount and content. It is serializable and has eight constructors, each
 * filling a different subset of fields. Every other field keeps the Java default of 0, false or
 * null until a setter fills it. It shares most fields with RefundInfo but adds ticketId,
 * createTime, status and isShow, and has no refundTime, payTime or int id.
 */
package com.tordano.netticket.bean;

import java.io.Serializable;

/**
 * 电子票信息
 */
public class TicketInfo implements Serializable {
    private int count;//总票数
    private String createTime;//创建时间
    private String ticketId;//电子票ID
    private String orderId;//订单id

    /**
     * status is a free-form string; nothing here limits its values.
     */
    private String status;
    private int refundCount;//退款票数
    private int usedCount;//已使用票数
    /**
     * unusedCount is stored as passed and never derived from the other counts. For example, a
     * ticket with count 3, refundCount 1 and usedCount 1 has unusedCount 1 only if the caller
     * passes 1.
     */
    private int unusedCount;
    private String useTime1;
    private String useTime2;
    private String useTime3;

    /**
     * The getter is isShow() and the setter is setShow(boolean), following the boolean bean
     * convention, so JavaBeans introspection sees a property named show, not isShow.
     */
    private boolean isShow;
    private String startStation;
    private String endStation;
    private int amount;
    private String startStationId;
    private String endStationId;
    private String content;

    /**
     * Fills every field. In every overload's argument list, unusedCount comes late, after the
     * stations and amount, rather than next to usedCount as among the fields, so positional calls
     * must put it there.
     */
    public TicketInfo(int count, String createTime, String ticketId, String orderId, String status, int refundCount, int usedCount, String useTime1, String useTime2, String useTime3, boolean isShow, String startStation, String endStation, int amount, String startStationId, String endStationId, int unusedCount, String content) {
        this.count = count;
        this.createTime = createTime;
        this.ticketId = ticketId;
        this.orderId = orderId;
        this.status = status;
        this.refundCount = refundCount;
        this.usedCount = usedCount;
        this.useTime1 = useTime1;
        this.useTime2 = useTime2;
        this.useTime3 = useTime3;
        this.isShow = isShow;
        this.startStation = startStation;
        this.endStation = endStation;
        this.amount = amount;
        this.startStationId = startStationId;
        this.endStationId = endStationId;
        this.unusedCount = unusedCount;
        this.content = content;
    }

    /**
     * Drops the station ids and content, which stay null; amount and unusedCount are the last two
     * ints.
     */
    public TicketInfo(int count, String createTime, String ticketId, String orderId, String status, int refundCount, int usedCount, String useTime1, String useTime2, String useTime3, boolean isShow, String startStation, String endStation, int amount, int unusedCount) {
        this.count = count;
        this.createTime = createTime;
        this.ticketId = ticketId;
        this.orderId = orderId;
        this.status = status;
        this.refundCount = refundCount;
        this.usedCount = usedCount;
        this.useTime1 = useTime1;
        this.useTime2 = useTime2;
        this.useTime3 = useTime3;
        this.isShow = isShow;
        this.startStation = startStation;
        this.endStation = endStation;
        this.amount = amount;
        this.unusedCount = unusedCount;
    }

    /**
     * Also drops amount, so the last int is unusedCount and amount stays 0. This form and the
     * fifteen-argument one differ only by one trailing int, so passing an extra int silently
     * selects the form that sets amount.
     */
    public TicketInfo(int count, String createTime, String ticketId, String orderId, String status, int refundCount, int usedCount, String useTime1, String useTime2, String useTime3, boolean isShow, String startStation, String endStation, int unusedCount) {
        this.count = count;
        this.createTime = createTime;
        this.ticketId = ticketId;
        this.orderId = orderId;
        this.status = status;
        this.refundCount = refundCount;
        this.usedCount = usedCount;
        this.useTime1 = useTime1;
        this.useTime2 = useTime2;
        this.useTime3 = useTime3;
        this.isShow = isShow;
        this.startStation = startStation;
        this.endStation = endStation;
        this.unusedCount = unusedCount;
    }

    /**
     * Keeps isShow but takes no stations, which stay null.
     */
    public TicketInfo(int count, String createTime, String ticketId, String orderId, String status, int refundCount, int usedCount, String useTime1, String useTime2, String useTime3, boolean isShow, int unusedCount) {
        this.count = count;
        this.createTime = createTime;
        this.ticketId = ticketId;
        this.orderId = orderId;
        this.status = status;
        this.refundCount = refundCount;
        this.usedCount = usedCount;
        this.useTime1 = useTime1;
        this.useTime2 = useTime2;
        this.useTime3 = useTime3;
        this.isShow = isShow;
        this.unusedCount = unusedCount;
    }

    /**
     * isShow stays false and the stations stay null; only counts, ids, status and use times are
     * set.
     */
    public TicketInfo(int count, String createTime, String ticketId, String orderId, String status, int refundCount, int usedCount, String useTime1, String useTime2, String useTime3, int unusedCount) {
        this.count = count;
        this.createTime = createTime;
        this.ticketId = ticketId;
        this.orderId = orderId;
        this.status = status;
        this.refundCount = refundCount;
        this.usedCount = usedCount;
        this.useTime1 = useTime1;
        this.useTime2 = useTime2;
        this.useTime3 = useTime3;
        this.unusedCount = unusedCount;
    }

    /**
     * Sets no use times, so all three stay null.
     */
    public TicketInfo(int count, String createTime, String ticketId, String orderId, String status, int refundCount, int usedCount, int unusedCount) {
        this.count = count;
        this.createTime = createTime;
        this.ticketId = ticketId;
        this.orderId = orderId;
        this.status = status;
        this.refundCount = refundCount;
        this.usedCount = usedCount;
        this.unusedCount = unusedCount;
    }

    public int getRefundCount() {
        return refundCount;
    }

    public void setRefundCount(int refundCount) {
        this.refundCount = refundCount;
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

    /**
     * Every field stays at its default, for filling through setters.
     */
    public TicketInfo() {

    }

    /**
     * Leaves refundCount, usedCount and unusedCount at 0, which readers cannot tell apart from a
     * ticket with nothing refunded or used.
     */
    public TicketInfo(int count, String createTime, String ticketId, String orderId, String status) {
        this.count = count;
        this.createTime = createTime;
        this.ticketId = ticketId;
        this.orderId = orderId;
        this.status = status;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUseTime1() {
        return useTime1;
    }

    public void setUseTime1(String useTime1) {
        this.useTime1 = useTime1;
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

    /**
     * Returns the display flag, which is false on any instance built without an isShow argument.
     */
    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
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

    /**
     * amount is set only by the two longest constructors or by this setter; no unit is applied
     * here.
     */
    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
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
