package jp.co.belvotor.eeatsdk;

import java.util.HashMap;

/**
 * The request sender's map of send types to their messages.
 */
class SendTypeMap extends HashMap<Integer, String> {

	SendTypeMap(EeatRequestSender sender) {
	}
}
