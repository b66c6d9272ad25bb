/*
 * Stand-in for the Bugtags SDK's start options (see Bugtags): the switches the app sets are taken
 * and, like the rest of the stand-in, left unused.
 */
package com.bugtags.library;

public class BugtagsOptions {

    public static class Builder {

        public Builder trackingLocation(boolean on) {
            return this;
        }

        public Builder trackingCrashLog(boolean on) {
            return this;
        }

        public Builder trackingConsoleLog(boolean on) {
            return this;
        }

        public Builder trackingUserSteps(boolean on) {
            return this;
        }

        public BugtagsOptions build() {
            return new BugtagsOptions();
        }
    }
}
