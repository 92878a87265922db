package com.jieli.toyService;

/**
 * Player state posted on the service's EventBus: what is the player status (0 stop, 1 play,
 * 3 pause), ch the channel, arg an extra value (-1 when unused).
 */
public class MsgEvent {
	/**
	 * The fields are final, so a posted event cannot change under the subscribers that receive it.
	 */
	public final int what;
	public final int ch;
	public final int arg;

	public MsgEvent(int what, int ch, int arg) {
		this.what = what;
		this.ch = ch;
		this.arg = arg;
	}
}
