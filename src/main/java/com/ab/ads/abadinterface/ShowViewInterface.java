/*
 * Single-callback contract for anything that displays its view on request.
 */
package com.ab.ads.abadinterface;

/**
 * 展示接口
 */
public interface ShowViewInterface {

    void showView();

}
