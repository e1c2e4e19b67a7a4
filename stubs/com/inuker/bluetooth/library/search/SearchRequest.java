/* Stand-in for BluetoothKit's SearchRequest: how long a BLE scan lasts. */
package com.inuker.bluetooth.library.search;

public class SearchRequest {
    private final int duration;

    private SearchRequest(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public static class Builder {
        private int duration = 10000;

        public Builder searchBluetoothLeDevice(int duration) {
            // Each call replaces the duration here, whereas BluetoothKit queues one more scan task
            // per call.
            this.duration = duration;
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest(duration);
        }
    }
}
