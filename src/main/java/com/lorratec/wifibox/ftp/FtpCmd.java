/*
 * Base type for every FTP command that FtpImpl queues on its executor.
 */
package com.lorratec.wifibox.ftp;

public abstract class FtpCmd implements Runnable {

  public abstract void run();
}
