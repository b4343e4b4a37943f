/*
 * Two chat user kinds; declaration order fixes their ordinal values.
 */
package com.teldatix.guardiancloud.chat;

public enum UserType {
    USER_TYPE_APP_USER, USER_TYPE_BABY
}
