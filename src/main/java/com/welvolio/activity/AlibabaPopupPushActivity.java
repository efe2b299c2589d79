/*
 * Declares an empty public class with no fields or methods.
 */
package com.welvolio.activity;

public class AlibabaPopupPushActivity {}
