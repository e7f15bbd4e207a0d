// Stand-in for the Palm ID SDK constants: the server mode (2 = test server).
package com.transsion.palmsdk;

public class PalmConstants {
    public static int SERVER_MODE;
}
