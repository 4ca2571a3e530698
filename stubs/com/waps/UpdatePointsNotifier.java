/*
 * Stand-in for the offer-wall SDK's points callback, which can't be had here. Only the members
 * that SleepWell calls.
 */
package com.waps;

public interface UpdatePointsNotifier {
	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
