/*
 * Holds project configuration as public String fields named c followed by a numeric key, each
 * starting empty. ConfigEntity extends this class and builds a fresh instance for each response,
 * passing keys prefixed with c to fill, so response key 10002 is meant for field c10002.
 */
package com.galrolor.baselibrary.entity.base;

import obj.CBaseEntity;

/**
 * 项目配置
 */
public class ConfigModel extends CBaseEntity {
    /**
     * 注册协议
     */
    public String c10001 = "";
    /**
     * 用户最小手机充值金额
     */
    public String c10002 = "";
    /**
     * 用户余额兑换最小金额
     */
    public String c10003 = "";
    /**
     * 关于我们
     */
    public String c10004 = "";
    /**
     * 分享连接
     */
    public String c10005 = "";
    /**
     * 帮助连接
     */
    public String c10006 = "";
    /**
     * 最新公告连接
     */
    public String c10007 = "";
    /**
     * 更新时间间隔
     */
    public String c10008 = "";
    /**
     * 系统app连接
     */
    public String c10009 = "";
    /**
     * 资讯详情
     */
    public String c10010 = "";
    /**
     * 充值后自动兑换率
     */
    public String c10012 = "";
    /**
     * 新闻php地址
     */
    public String c10013 = "";
    /**
     * 商品详情
     */
    public String c10017 = "";
    /**
     * 动态详情
     */
    public String c10018 = "";
    /**
     * 融云APPKEY
     */
    public String c10019 = "";
    /**
     * 融云APPSECRET
     */
    public String c10020 = "";
    /**
     * php请求地址
     */
    public String c10021 = "";
    /**
     * 移动端p2p授信申请连接
     */
    public String c10022 = "";


    /**
     * 微信appid
     */
    public String c19001 = "";
    /**
     * 微信appSecret
     */
    public String c19002 = "";
    /**
     * 微信支付商户号
     */
    public String c19003 = "";
    /**
     * 经纬度
     */
    public String c13001 = "";
    public String c90000 = "";
}
