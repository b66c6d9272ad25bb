package app.arch.task;

import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

/**
 * Splits work between disk IO threads and the main thread.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class TaskExecutor
{

    /**
     * Executes the given runnable on a disk IO thread.
     *
     * @param runnable The runnable that will be executed.
     */
    public abstract void executeOnDiskIO(@NonNull Runnable runnable);

    /**
     * Posts the given runnable to the main thread.
     *
     * @param runnable The runnable to run on the main thread.
     */
    public abstract void postToMainThread(@NonNull Runnable runnable);

    /**
     * Tells callers whether they are already on the main thread.
     */
    public abstract boolean isMainThread();
}
