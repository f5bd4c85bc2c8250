package com.dorrotro.heroesinnKR;

/**
 * The media scanner that JNIHspMgr keeps a field for; no job calls it yet, so it has no members.
 */
public class SingleMediaScanner {
}
