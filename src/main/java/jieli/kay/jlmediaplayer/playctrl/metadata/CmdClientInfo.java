/*
 * Holds a command client's socket, CmdThread and PlayStatus as private fields.
 */
package jieli.kay.jlmediaplayer.playctrl.metadata;

import java.net.Socket;

import jieli.kay.jlmediaplayer.playctrl.thread.CmdThread;
import jieli.kay.jlmediaplayer.playctrl.util.IPlayersCommon;

public class CmdClientInfo {
	private Socket socket;
	private CmdThread cmdThread;
	private IPlayersCommon.PlayStatus playStatus;
}
