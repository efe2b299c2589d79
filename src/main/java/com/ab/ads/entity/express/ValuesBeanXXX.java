package com.ab.ads.entity.express;

/**
 * 模板广告子节点的样式值，同 ValuesBean
 */
public class ValuesBeanXXX extends ValuesBean {
}
