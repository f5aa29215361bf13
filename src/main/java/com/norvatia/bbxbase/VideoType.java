/*
 * Three video categories; BBXMyStoryView shows each in its own scroll-view tab.
 */
package com.norvatia.bbxbase;

public enum VideoType{
	VideoTypeErge,
	VideoTypeGushi,
	VideoTypeGuoxue
	};
