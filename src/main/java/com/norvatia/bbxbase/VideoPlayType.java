/*
 * Play modes as int codes 0 to 2, with VideoPlayTypeMax, 3, as their count.
 */
package com.norvatia.bbxbase;

public class VideoPlayType {
	public static int VideoPlayTypeContinue  = 0;
	public static int VideoPlayTypeLoop      = 1;
	public static int VideoPlayTypeRandomType= 2;
	public static int VideoPlayTypeMax       = 3;
}
