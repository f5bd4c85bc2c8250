/*
 * Holds only a message and a recipient, unlike the SDK's, which also has title and data.
 */
package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK's game request: its message and its recipient.
 */
public final class GameRequestContent {

	private final String message;
	private final String to;

	private GameRequestContent(Builder builder) {
		this.message = builder.message;
		this.to = builder.to;
	}

	public String getMessage() {
		return message;
	}

	public String getTo() {
		return to;
	}

	public static class Builder {
		private String message;
		private String to;

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setTo(String to) {
			this.to = to;
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent(this);
		}
	}
}
