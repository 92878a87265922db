package com.lorratec.wifibox;

/**
 * The app's name for the hex helper of the LAN library (jieli.kay.devwlanctrl.coder.BufChangeHex).
 */
public class BufChangeHex extends jieli.kay.devwlanctrl.coder.BufChangeHex {
}
