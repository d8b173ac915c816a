/*
 * Central preference keys and defaults that Starter reads and writes; volume has none, as Starter
 * uses the slider maximum.
 */
package com.ralvivan.media.claptofindphone.llc;

public class StatisPreferences {
	
	public static String SOUND="nyd" ;
	public static boolean SOUND_DEF=true;
	public static String VIBRATE="br";
	public static boolean VIBRATE_DEF=true;
	public static String VOLUME="bt";
	public static String RINGTONE="vfd";
	public static int RINGTONE_DEF=0;
	public static String FLASHLIGHT="ces";
	public static boolean FLASHLIGHT_DEF=true;

}
