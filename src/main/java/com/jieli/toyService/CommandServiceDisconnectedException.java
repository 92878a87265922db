/*
 * A checked exception that MediaPlayer2Service throws when the native manager reports no server
 * connection.
 */
package com.jieli.toyService;

public class CommandServiceDisconnectedException extends Exception
{
	public CommandServiceDisconnectedException(String detailMessage)
	{
		super(detailMessage);
	}

}
