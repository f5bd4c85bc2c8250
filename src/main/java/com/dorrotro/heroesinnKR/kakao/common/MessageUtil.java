package com.dorrotro.heroesinnKR.kakao.common;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Short messages to the player: a toast, or an alert with one button that closes it.
 */
public class MessageUtil {

	public static void toast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void alert(Context context, String title, String message) {
		// A null listener still lets the button close the dialog.
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("확인", null)
				.show();
	}
}
