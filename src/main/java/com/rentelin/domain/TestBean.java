package com.rentelin.domain;

/**
 * 测试用的Gson数据对象(JsonUtil.parseJsonToList)，没有字段
 */
public class TestBean {
}
