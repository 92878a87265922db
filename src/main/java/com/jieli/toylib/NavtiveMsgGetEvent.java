/*
 * Parses a "CTP:modeId cmd count args..." text message into fields and sets isErrorOccur on null,
 * a missing prefix, too few fields or a non-numeric number.
 */
package com.jieli.toylib;

import java.util.Arrays;

public class NavtiveMsgGetEvent {
    public boolean isErrorOccur;
    public int cmd = -1;
    public int modeId = -1;
    public int argc = -1;
    public String[] argv;
    public String msg;

    public NavtiveMsgGetEvent(String msg) {
        this.msg = msg;
        if (msg == null) {
            isErrorOccur = true;
            return;
        }

        // Only the text between the first and second colons is parsed; anything after a second
        // colon is dropped.
        String[] value = msg.split(":");
        if (value.length < 2) {
            isErrorOccur = true;
        } else {
            if (value[0] == null || !value[0].equals("CTP")) {
                isErrorOccur = true;
                return;
            }
            // A space right after the colon yields an empty first element, which fails parseInt
            // below and sets the error flag.
            String[] elems = value[1].split("\\s+");
            if (elems.length < 3) {
                isErrorOccur = true;
                return;
            }
            int pos = 0;
            // Non-numeric fields set isErrorOccur.
            int params_len;
            try {
                modeId = Integer.parseInt(elems[pos++]);
                cmd = Integer.parseInt(elems[pos++]);
                params_len = Integer.parseInt(elems[pos++]);
            } catch (NumberFormatException e) {
                isErrorOccur = true;
                return;
            }
            // argc counts the elements actually present, not params_len: "CTP:1 2 2 a b" gives
            // modeId 1, cmd 2, argc 2, argv [a, b]. With params_len 0, argc stays -1 and argv
            // null.
            if(params_len > 0) {
                argc = elems.length - 3;
                argv = new String[argc];
                System.arraycopy(elems, 3, argv, 0, argc);
            }
            isErrorOccur = false;
        }

    }

    @Override
    public String toString() {
        return "NavtiveMsgGetEvent{" +
                "isErrorOccur=" + isErrorOccur +
                ", cmd=" + cmd +
                ", modeId=" + modeId +
                ", argc=" + argc +
                ", argv=" + Arrays.toString(argv) +
                ", msg='" + msg + '\'' +
                '}';
    }
}
