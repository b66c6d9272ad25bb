/*
 * Builds an Error reporting that the main thread is not responding. create reads the main looper's
 * thread and captures its name, state and current stack in a ThreadState, whose inner
 * SnapshotThrowable becomes the error's cause. The error itself carries an empty trace, so a
 * report shows only the captured main-thread stack under the cause.
 */
package app.anr;

import android.os.Looper;

import java.io.Serializable;
import java.util.Comparator;

public class AnrError extends Error {
    private AnrError(ThreadState.SnapshotThrowable threadSnapshot) {
        super("Application Not Responding", threadSnapshot);
    }

    @Override
    public Throwable fillInStackTrace() {
        // Throwable's constructor calls this, so the trace of the code that built the error is
        // replaced by an empty one.
        setStackTrace(new StackTraceElement[0]);
        return this;
    }

    public static AnrError create() {
        Thread rootThread = Looper.getMainLooper().getThread();
        StackTraceElement[] rootException = rootThread.getStackTrace();
        String rootDescription = describeThread(rootThread);

        ThreadState rootState = new ThreadState(rootDescription, rootException);
        // A null child gives a cause chain of exactly one snapshot, bound through the inner-class
        // form to rootState's name and trace.
        return new AnrError(rootState.new SnapshotThrowable(null));
    }

    private static String describeThread(Thread thread) {
        return thread.getName() + " (state = " + thread.getState() + ")";
    }

    static class ThreadState implements Serializable {
        private final String threadName;
        private final StackTraceElement[] stackTrace;

        private ThreadState(String threadName, StackTraceElement[] stackTrace) {
            this.threadName = threadName;
            this.stackTrace = stackTrace;
        }

        class SnapshotThrowable extends Throwable {
            private SnapshotThrowable(SnapshotThrowable child) {
                super(ThreadState.this.threadName, child);
            }

            @Override
            public Throwable fillInStackTrace() {
                // Runs from Throwable's constructor, so the snapshot carries the captured trace of
                // the described thread instead of the caller's.
                setStackTrace(ThreadState.this.stackTrace);
                return this;
            }
        }
    }

    static final class MainThreadLastComparator implements Comparator {
        Thread mainThread;

        MainThreadLastComparator() {
        }

        @Override
        public int compare(Object first, Object second) {
            return this.compareThreads((Thread)first, (Thread)second);
        }

        // Sorts the main thread last, the other threads by name in descending order
        public int compareThreads(Thread first, Thread second) {
            return first == second?0:(first == this.mainThread?1:(second == this.mainThread?-1:second.getName().compareTo(first.getName())));
        }
    }
}
