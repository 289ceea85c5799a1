/*
 * Empty class with no fields or methods, so its instances carry no data.
 */
package com.rentelin.domain;

public class SystemMsgInfo {
}
