/*
 * Reads four fixed query parameters from an intent's data URI into a read-only map, and keeps that
 * map only when all four are present. Callers check hasChattingPlusData before reading values
 * through get, which returns null whenever the map is absent, so a partial URI behaves the same as
 * no URI at all.
 */
package com.dorrotro.heroesinnKR.kakao.common;

import android.content.Intent;
import android.net.Uri;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ChattingPlusHelper {

	/**
	 * Each constant's toString gives the query parameter name it reads, and Key.values() drives
	 * the parsing loop, so a new constant is parsed automatically but is not required unless added
	 * to the check below.
	 */
	public enum Key {
		CLIENT_TOKEN("clientToken"),
		CHATROOM_TITLE("title"),
		CHATROOM_ID("chatRoomId"),
		USER_NAMES("userNames"),
	    ;

	    private final String key;

	    private Key(String key) {
	      this.key = key;
	    }

	    @Override
	    public String toString() {
	      return key;
	    }
	}
	private final Map<String, String> params;
	/**
	 * 인텐트 데이터 URI의 쿼리 파라미터를 파싱한다.
	 *
	 * @param intent 파라미터를 담은 인텐트.
	 */
	public ChattingPlusHelper(Intent intent) {
		Map<String, String> tmpParams = new HashMap<String, String>();

		// A null intent skips parsing and leaves the map empty, so it ends with params null
		// through the required-key check.
		if (intent != null) {
			Uri uri = intent.getData();
			if (uri == null) {
				this.params = null;
				return;
			}

			for (Key key : Key.values()) {
				String value = uri.getQueryParameter(key.toString());
				if (value != null) {
					tmpParams.put(key.toString(), value);
				}
			}
		}

		// 필수 파라미터가 하나라도 없으면 params는 null.
		if (!(tmpParams.containsKey(Key.CHATROOM_ID.toString())
				&& tmpParams.containsKey(Key.CHATROOM_TITLE.toString())
				&& tmpParams.containsKey(Key.CLIENT_TOKEN.toString())
				&& tmpParams.containsKey(Key.USER_NAMES.toString()))) {
			this.params = null;
		} else {
			// Wrapped so that callers of getParams cannot change the parsed values.
			this.params = Collections.unmodifiableMap(tmpParams);
		}
	}

	public String get(Key key) {
		String val = null;
		if (params != null) {
			val = params.get(key.toString());
		}
		return val;
	}

	public Map<String, String> getParams() {
		return params;
	}

	/**
	 * @return 유효한 파라미터를 가지고 있다면 {@code true}
	 */
	public boolean hasChattingPlusData() {
		if (params == null || params.isEmpty()) {
			return false;
		} else  {
			return true;
		}
	}
}
