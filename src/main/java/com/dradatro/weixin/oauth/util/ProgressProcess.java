package com.dradatro.weixin.oauth.util;

/**
 * The steps a rescue vehicle reports, per rescue flow. Order states:
 * 1 company accepted, 2 company refused, 4 cancelled, 62 sent to the company,
 * 7 vehicle dispatched, 8 vehicle set out, 9 arrived at the scene, 10 towing,
 * 11 arrived at the destination, 15 finished (set after the mileage upload), 19 cancelled.
 */
public class ProgressProcess {

	/** Flow 1, towing: the car is taken to a destination. */
	private static final int[] TOWING = { 7, 8, 9, 10, 11, 15 };

	/** Every other flow is a service at the scene. */
	private static final int[] ON_SITE = { 7, 8, 9, 15 };

	/**
	 * @return the state that follows state in flow flowId; a state outside the flow's steps, or
	 *         the last step, is returned unchanged
	 */
	public static int getProcess(int state, int flowId) {
		int[] steps = flowId == 1 ? TOWING : ON_SITE;
		for (int i = 0; i < steps.length - 1; i++) {
			if (steps[i] == state) {
				return steps[i + 1];
			}
		}
		return state;
	}
}
