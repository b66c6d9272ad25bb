package app.manager;

/**
 * Common API callback
 */
public abstract class ResultCallback<T> {
    /**
     * call this method when operate successful
     *
     * @param t result
     */
    public abstract void onSuccess(T t);

    /**
     * call this method when got error
     *
     * @param errorCode errorCode
     * @param errorMsg  errorMsg
     */
    public abstract void onError(int errorCode, String errorMsg);

    /**
     * call this method when got warning
     *
     * @param errorCode errorCode
     * @param errorMsg  errorMsg
     */
    public void onWarning(int errorCode, String errorMsg) {
    }


    /**
     * No-op by default, like onWarning. Only subclasses that need the extra object override it.
     */
    public void onErrorDetail(int errorCode, String errorMsg, Object obj) {
    }
}
