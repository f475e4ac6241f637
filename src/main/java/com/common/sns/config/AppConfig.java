/*
 * Holds one mutable static integer, state, which is shared across the process without
 * synchronization.
 */
package com.common.sns.config;

/**
 * 应用运行状态。
 */
public class AppConfig {
    public static int state;
}
