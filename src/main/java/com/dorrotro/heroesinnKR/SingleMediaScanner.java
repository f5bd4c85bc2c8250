package com.dorrotro.heroesinnKR;

/**
 * Scans a saved file into the media store; JNIHspMgr keeps one, and no job here uses it yet.
 */
public class SingleMediaScanner {
}
