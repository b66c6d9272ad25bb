/*
 * Process-wide task executor that forwards disk-IO work, main-thread posts and main-thread checks
 * to a delegate, which starts as a DefaultTaskExecutor.
 */
package app.arch.task;

import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import java.util.concurrent.Executor;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ArchTaskExecutor extends TaskExecutor
{

    /**
     * Being volatile lets the unlocked first read in getInstance see a fully built instance.
     */
    private static volatile ArchTaskExecutor sInstance;

    /**
     * Looks up the singleton on every call, so work goes to whatever delegate it holds at that
     * moment.
     */
    @NonNull private static final Executor sMainThreadExecutor = new Executor() {


        @Override
        public void execute(Runnable command)
        {

            ArchTaskExecutor.getInstance().postToMainThread(command);
        }
    };

    @NonNull private static final Executor sIOThreadExecutor = new Executor() {


        @Override
        public void execute(Runnable command)
        {

            ArchTaskExecutor.getInstance().executeOnDiskIO(command);
        }
    };

    @NonNull private TaskExecutor mDefaultTaskExecutor;
    /**
     * Every public call forwards here; after construction it is the same object as
     * mDefaultTaskExecutor.
     */
    @NonNull private TaskExecutor mDelegate;

    private ArchTaskExecutor()
    {

        mDefaultTaskExecutor = new DefaultTaskExecutor();
        mDelegate = mDefaultTaskExecutor;
    }

    /**
     * Returns an instance of the task executor.
     *
     * @return The singleton ArchTaskExecutor.
     */
    @NonNull
    public static ArchTaskExecutor getInstance()
    {

        // Double-checked locking: the lock is taken only while no instance exists. The second
        // check stops two threads from each creating one.
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (ArchTaskExecutor.class) {
            if (sInstance == null) {
                sInstance = new ArchTaskExecutor();
            }
        }
        return sInstance;
    }

    @Override
    public void executeOnDiskIO(Runnable runnable)
    {

        mDelegate.executeOnDiskIO(runnable);
    }

    @Override
    public void postToMainThread(Runnable runnable)
    {

        mDelegate.postToMainThread(runnable);
    }
    @Override
    public boolean isMainThread()
    {

        return mDelegate.isMainThread();
    }
}
