/*
 * Holds the five arguments and hands them unchanged to the sender's sendConversion when the thread
 * runs; start() must be used, since calling run() directly would do the work on the caller's own
 * thread.
 */
package jp.co.belvotor.eeatsdk;

import android.content.Context;

/**
 * Sends one conversion off the caller's thread.
 */
class SendThread extends Thread {

	private final EeatRequestSender sender;
	private final Context context;
	private final String campaignId;
	private final String userId;
	private final int sales;

	SendThread(EeatRequestSender sender, Context context, String campaignId, String userId, int sales) {
		this.sender = sender;
		this.context = context;
		this.campaignId = campaignId;
		this.userId = userId;
		this.sales = sales;
	}

	@Override
	public void run() {
		sender.sendConversion(context, campaignId, userId, sales);
	}
}
