/*
 * Holds constants for device setup: setup types mapped to plugin class names, addresses, UDP
 * ports, timeouts and the packet interval.
 */
package com.elreto.main.constant;

import java.util.HashMap;

public class SmartConfigConstant {
    /**
     * LOCALCFG and OTHER have no entry in SmartConfigMap, so a lookup for them returns null.
     */
    public enum SmartConfigType {
        SYSCFG, SMARTCFG, LOCALCFG, REGCFG, AIUISMARTCFG, ICARESMARTCFG, OTHER
    }

    public static String LOCAL_ADDR = "192.168.93.1";
    public static String BROADCAST_ADDR = "255.255.255.255";

    /**
     * The map is filled once in the static initializer when the class loads; it is public and
     * mutable.
     */
    public static HashMap<SmartConfigType, String> SmartConfigMap = new HashMap<SmartConfigType, String>();

    static {
        SmartConfigMap.put(SmartConfigType.SYSCFG,
                "com.elreto.plugins.main.sysconfig.SysConfigPlugin");
        SmartConfigMap.put(SmartConfigType.SMARTCFG,
                "com.elreto.plugins.main.sysconfig.SmartConfigPlugin");
        SmartConfigMap.put(SmartConfigType.AIUISMARTCFG,
                "com.elreto.plugins.main.sysconfig.AIUISmartConfigPlugin");
        SmartConfigMap.put(SmartConfigType.ICARESMARTCFG,
                "com.elreto.plugins.main.sysconfig.ICareSmartConfigPlugin");
        SmartConfigMap.put(SmartConfigType.REGCFG,
                "com.elreto.plugins.main.sysconfig.RegConfigPlugin");
    }

    /**
     * Each send/receive pair uses the same port number.
     */
    public static int UDPSendPort = 9301; // 发送UDP包的端口
    public static int UDPRecvPort = 9301; // 接收UDP包的端口

    public static int REG_UDPSendPort = 2894; // 发送注册UDP包的端口
    public static int REG_UDPRecvPort = 2894; // 接收注册UDP包的端口

    /**
     * ICare has only a receive port declared here.
     */
    public static int ICareCameraRecvPort = 8899; // ICARE接收UDP包的端口
    /**
     * All timeouts below are in milliseconds.
     */
    public static int ICARE_SMART_CFG_TIMEOUT = 60 * 1000; /* ICARE智能配置总共持续时间为1分钟 */
    public static int AIUI_SMART_CFG_TIMEOUT = 60 * 1000; /* AIUI智能配置总共持续时间为1分钟 */
    public static int SMART_CFG_TIMEOUT = 60 * 1000; /* 智能配置总共持续时间为1分钟 */
    public static int LOCAL_CFG_TIMEOUT = 30 * 1000; /* 局配总共持续时间为30秒钟 */
    public static int REG_CFG_TIMEOUT = 3 * 1000; /* 注册配总共持续时间为3秒钟 */
    public static int SYS_CFG_TIMEOUT = 60 * 1000; /* 系统配置总共持续时间为1分钟 */
    public static int DEVICE_SMART_CFG_TIMEOUT = 30 * 1000; /* 设备智能配置总共持续时间为30秒钟 */

    /**
     * At 10 ms per packet, a full 60-second SMART_CFG_TIMEOUT allows up to 6000 packets.
     */
    public static int SMARTCFG_PACKET_INTERVAL = 10; /* 智能配置包发送间隔为10毫秒 */

    public static int ISLOCAL_TIMEOUT = 1500; /* 设备是否属于本地方式添加的UDP等待时间为1.5秒钟 */
    public static int ICARE_RECV_TIMEOUT = 60 * 1000; /* ICARE智能配置接受超时总共持续时间为1分钟 */
    public static int AIUI_RECV_TIMEOUT = 60 * 1000; /* AIUI智能配置接受超时总共持续时间为1分钟 */
    public static int RECV_TIMEOUT = 60 * 1000; /* 局域网接受超时总共持续时间为1分钟 */
    /**
     * The invite-code and register steps get 3 seconds, far shorter than the one-minute timeouts
     * of the other modes.
     */
    public static int REG_RECV_TIMEOUT = 3 * 1000; /* 邀请码配置接受超时总共持续时间为3秒钟 */
    public static int SYS_RECV_TIMEOUT = 60 * 1000; /* 系统配置接受超时总共持续时间为1分钟 */

}
