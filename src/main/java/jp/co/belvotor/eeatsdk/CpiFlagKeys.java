package jp.co.belvotor.eeatsdk;

/**
 * Names of the preferences that keep the SDK's flags.
 */
public class CpiFlagKeys {
	/**
	 * Renaming this key loses flags saved under the old name.
	 */
	public static final String cpiFlag = "eeatCpiFlag";
}
