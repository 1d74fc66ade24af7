package com.drataza.lvmediaplayer;

/**
 * Secondary content (an advertisement) handed to the native engine with addSecondaryContent.
 */
public class LVSecondaryContent {
}
