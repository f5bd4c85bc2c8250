package jp.co.belvotor.eeatsdk;

/**
 * When set, every tracking URL carries the debug parameter.
 */
public class TestModeConfig {
	/**
	 * Static, so once set it holds for the whole process until set back.
	 */
	public static boolean testMode = false;
}
