/*
 * Mutable bean for one unpaid order, with no logic beyond its getters and setters. Fields keep
 * Java defaults (null or 0) until they are set, so an unset amount or count cannot be told apart
 * from zero.
 */
package com.tordano.netticket.bean;

/**
 * 未支付订单信息
 */
public class OrderInfo {
    private String orderId;//订单号
    private int id;//订单记录id
    /**
     * Being an int number of cents, 350 means 3.50.
     */
    private int amount;//金额,单位分
    private int count;//票数
    private String createTime;//下单时间
    private String startStation;
    private String endStation;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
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
}
