package com.torritor.stub.server;

/**
 * Stand-in endpoints registered on PlatformServer (its owner fills this file).
 */
public final class CpsEndpoints {
    public static void register(PlatformServer server) {
    }
}
