/*
 * Mutable static display metrics and paging settings; the screen fields hold 0 until code assigns
 * them.
 */
package com.norvonix.iaishan.common.constants;

public class AppConfig {
	/**
	 * 屏幕宽度
	 */
	public static int screenWidth;
	/**
	 * 屏幕高度
	 */
	public static int screenHeight;
	/**
	 * 屏幕密度
	 */
	public static float density;
    public static int NEWDIRECTION=1;
	public static int SIZE=15;
	public static int OLDDIRECTION=0;
}
