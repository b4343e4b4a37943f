package com.baidu.mapapi.map;

/** Stand-in for the Baidu SDK "my location" value: position and accuracy radius (metres); the direction is not drawn. */
public class MyLocationData {
    final double latitude;
    final double longitude;
    final float accuracy;

    MyLocationData(Builder b) {
        latitude = b.latitude;
        longitude = b.longitude;
        accuracy = b.accuracy;
    }

    public static class Builder {
        private double latitude;
        private double longitude;
        private float accuracy;

        public Builder latitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder longitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public Builder accuracy(float accuracy) {
            this.accuracy = accuracy;
            return this;
        }

        /**
         * Ignored here; in the Baidu SDK, the direction rotates the location icon when direction
         * is enabled.
         */
        public Builder direction(float direction) {
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData(this);
        }
    }
}
