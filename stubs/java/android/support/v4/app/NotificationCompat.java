package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * Replacement for the support library's NotificationCompat (the version with BigTextStyle is not
 * served): hands each call on to android.app.Notification.Builder, which does the work.
 */
public class NotificationCompat {

	public static final int PRIORITY_MAX = Notification.PRIORITY_MAX;
	public static final int DEFAULT_SOUND = Notification.DEFAULT_SOUND;
	public static final int DEFAULT_VIBRATE = Notification.DEFAULT_VIBRATE;

	public static class Builder {
		final Notification.Builder builder;

		public Builder(Context context) {
			builder = new Notification.Builder(context);
		}

		public Builder setSmallIcon(int icon) {
			builder.setSmallIcon(icon);
			return this;
		}

		public Builder setLargeIcon(Bitmap icon) {
			builder.setLargeIcon(icon);
			return this;
		}

		public Builder setTicker(CharSequence tickerText) {
			builder.setTicker(tickerText);
			return this;
		}

		public Builder setWhen(long when) {
			builder.setWhen(when);
			return this;
		}

		public Builder setNumber(int number) {
			builder.setNumber(number);
			return this;
		}

		public Builder setPriority(int priority) {
			builder.setPriority(priority);
			return this;
		}

		public Builder setContentTitle(CharSequence title) {
			builder.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text) {
			builder.setContentText(text);
			return this;
		}

		public Builder setDefaults(int defaults) {
			builder.setDefaults(defaults);
			return this;
		}

		public Builder setContentIntent(PendingIntent intent) {
			builder.setContentIntent(intent);
			return this;
		}

		public Builder setAutoCancel(boolean autoCancel) {
			builder.setAutoCancel(autoCancel);
			return this;
		}

		/**
		 * Takes only BigTextStyle. The support library's setStyle takes any
		 * NotificationCompat.Style.
		 */
		public Builder setStyle(BigTextStyle style) {
			builder.setStyle(style.style);
			return this;
		}

		public Notification build() {
			return builder.build();
		}
	}

	public static class BigTextStyle {
		final Notification.BigTextStyle style;

		public BigTextStyle(Builder builder) {
			style = new Notification.BigTextStyle(builder.builder);
		}

		public BigTextStyle setSummaryText(CharSequence text) {
			style.setSummaryText(text);
			return this;
		}

		public BigTextStyle setBigContentTitle(CharSequence title) {
			style.setBigContentTitle(title);
			return this;
		}

		public BigTextStyle bigText(CharSequence text) {
			style.bigText(text);
			return this;
		}
	}
}
