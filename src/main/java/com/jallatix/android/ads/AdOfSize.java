/*
 * Banner sizes, sent by name as the ad request's size parameter.
 */
package com.jallatix.android.ads;

public enum AdOfSize {
	Size_480X40, Size_NA
}
