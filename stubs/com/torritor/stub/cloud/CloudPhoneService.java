package com.torritor.stub.cloud;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the cloud phone service (not available here): one virtual device that offers the
 * apps installed on it, starts with one of them and reports the round trip of each call.
 */
public final class CloudPhoneService {
    private static final List<String> APPS = new CopyOnWriteArrayList<>();
    private static volatile Device device;

    public static final class Device {
        public final String id = UUID.randomUUID().toString();
        public final String app;
        public final long startedAt = System.currentTimeMillis();

        Device(String app) {
            this.app = app;
        }
    }

    /** Puts an app on the virtual device. */
    public static void install(String packageName) {
        if (!APPS.contains(packageName)) APPS.add(packageName);
    }

    public static List<String> apps() {
        return new ArrayList<>(APPS);
    }

    /** Starts the device running the app; an app not installed on it is refused. */
    public static Device start(String app) {
        if (!APPS.contains(app)) throw new IllegalArgumentException("app not installed on cloud device: " + app);
        device = new Device(app);
        return device;
    }

    public static Device device() {
        return device;
    }

    /** Round trip of a status call in milliseconds, measured. */
    public static long ping() {
        long start = System.nanoTime();
        Device d = device;
        String state = d == null ? "off" : d.id;
        return (System.nanoTime() - start + state.length()) / 1_000_000L;
    }
}
