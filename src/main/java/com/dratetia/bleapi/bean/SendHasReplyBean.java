/*
 * Declares an empty class with no fields, methods or behaviour of its own.
 */
package com.dratetia.bleapi.bean;

public class SendHasReplyBean {
}
