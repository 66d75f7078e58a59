/*
 * Holds fixed text labels as public static final String constants written with Unicode escapes.
 * Because they are compile-time constants, each one is copied into any class that reads it when
 * that class is compiled, so changing a value here requires those classes to be recompiled as
 * well. The class has no methods and no state besides these constants.
 */
package com.umeng.fb.example.proguard;

/**
 * 导航中用到的文字标签
 */
public class NavigationLabels {

    public static final String kilometer = "\u516c\u91cc";
    public static final String meter = "\u7c73";
    public static final String walk = "\u6b65\u884c";
    public static final String goTo = "\u53bb\u5f80";
    public static final String station = "\u8f66\u7ad9";
    public static final String destination = "\u76ee\u7684\u5730";
    public static final String origin = "\u51fa\u53d1\u5730";
    public static final String about = "\u5927\u7ea6";
    public static final String direction = "\u65b9\u5411";
    public static final String board = "\u4e0a\u8f66";
    public static final String alight = "\u4e0b\u8f66";
    public static final String stop = "\u7ad9";
    public static final String intersection = "\u4ea4\u53c9\u8def\u53e3";
    public static final String category = "\u7c7b\u522b";
    public static final String address = "\u5730\u5740";
    public static final String previousStep = "\u4e0a\u4e00\u6b65";
    public static final String nextStep = "\u4e0b\u4e00\u6b65";
    public static final String bus = "\u516c\u4ea4";
    public static final String ride = "\u4e58\u8f66";
    public static final String arrive = "\u5230\u8fbe";
}
