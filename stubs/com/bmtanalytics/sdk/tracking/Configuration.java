// Stand-in for the BMT analytics SDK (not served): the tracker's settings.
package com.bmtanalytics.sdk.tracking;

public class Configuration {

    public enum UploadInterval { FIFTEEN_MINUTES }

    UploadInterval uploadInterval;
    boolean gzipEnabled;
    boolean logcatEnabled;
    boolean uncaughtExceptionTracking;

    public static class Builder {
        private final Configuration configuration = new Configuration();

        public Builder setUploadInterval(UploadInterval interval) {
            configuration.uploadInterval = interval;
            return this;
        }

        public Builder setGZIPEnabled(boolean enabled) {
            configuration.gzipEnabled = enabled;
            return this;
        }

        public Builder setLogcatEnabled(boolean enabled) {
            configuration.logcatEnabled = enabled;
            return this;
        }

        public Builder setUncaugthExceptionTracking(boolean enabled) {
            configuration.uncaughtExceptionTracking = enabled;
            return this;
        }

        public Configuration build() {
            return configuration;
        }
    }
}
