/*
 * Shared enums for the sound kinds and for the five handle and five light choices, plus two
 * integer timing constants.
 */
package com.norrelio.model;

public class Constants 
{
public enum SOUND_TYPE
{
	E_SOUND_TYPE_SMALL_SWING,
	E_SOUND_TYPE_MEDIUM_SWING,
	E_SOUND_TYPE_STRIKE
}


public enum SELECTED_HANDLE_TYPE
{
	E_SELECTED_HANDLE_ONE,
	E_SELECTED_HANDLE_TWO,
	E_SELECTED_HANDLE_THREE,
	E_SELECTED_HANDLE_FOUR,
	E_SELECTED_HANDLE_FIVE
	
}

public enum SELECTED_LIGHT_TYPE
{
	E_SELECTED_LIGHT_ONE,
	E_SELECTED_LIGHT_TWO,
	E_SELECTED_LIGHT_THREE,
	E_SELECTED_LIGHT_FOUR,
	E_SELECTED_LIGHT_FIVE
}

/**
 * The units of both values are set by the code that reads them.
 */
public static final int MinimumIntervalBetweenTwoSounds = 1;
public static final int  Animation_Interval = 6;
}
