package app.arch.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs disk IO on a pool of two threads and posts to the main looper.
 */
public class DefaultTaskExecutor extends TaskExecutor
{
    /**
     * At most two disk tasks run at once; the rest wait in order.
     */
    private final ExecutorService mDiskIO = Executors.newFixedThreadPool(2);

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void executeOnDiskIO(Runnable runnable)
    {
        mDiskIO.execute(runnable);
    }

    @Override
    public void postToMainThread(Runnable runnable)
    {
        mMainHandler.post(runnable);
    }

    @Override
    public boolean isMainThread()
    {
        // True only on the main thread, whatever looper the caller has.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
