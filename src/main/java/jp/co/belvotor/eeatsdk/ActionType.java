package jp.co.belvotor.eeatsdk;

/**
 * The kind of request that the last conversion sent.
 */
public enum ActionType {
	CPI,
	CPI_BROWSER_OFF,
	CPI_FINGERPRINTING,
	CPI_NO_FIRST_REQUEST,
	CPA,
	CPA_BROWSER_OFF
}
