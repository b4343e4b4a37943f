package com.networkbench.agent.impl.util;

/** Stand-in for the Tingyun agent's AgentAssert: fails with an AssertionError when a check fails. */
public class AgentAssert {

    public static void assertTrue(boolean condition) {
        if (!condition) {
            throw new AssertionError("agent assertion failed");
        }
    }

    public static void assertNotNull(Object value) {
        if (value == null) {
            throw new AssertionError("agent assertion failed: null");
        }
    }
}
