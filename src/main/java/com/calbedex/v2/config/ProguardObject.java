package com.calbedex.v2.config;

/**
 * 混淆的类
 */
public class ProguardObject {
}
