package com.tutk.IOTC;

/**
 * Error codes are negative and grouped by range: AV errors run from -20000 down to -20027, the
 * Android-only code is -10000, and success is 0.
 */
public interface AVConstants
{
	/**
	 * <h1>Return value</h1>
	 * <ul>
	 * <li>Success</li>
	 * </ul>
	 */
	public static final int AV_ER_NoERROR									= 0;
	
	/**
	 * <h1>Return value</h1>
	 * <ul>
	 * <li>Invalid parameter</li>
	 * <p>
	 * <h5>Possible Cause: </h5>
	 * 1.The parameter is null or error input.
	 */
	public static final int AV_ER_INVALID_ARG								= -20000;

	/**
	 * <h1>Return value</h1>
	 * The buffer maximum size insufficient.
	 */
	public static final int AV_ER_BUFPARA_MAXSIZE_INSUFF					= -20001;

	/**
	 * <h1>Return value</h1>
	 * The number of channel exceeds maximum.
	 * <p>
	 * <h5>Possible Cause: </h5>
	 * 1.The number of Channel for IOTC_Session_Channel_ON exceeds the maximum channel number.
	 */
	public static final int AV_ER_EXCEED_MAX_CHANNEL						= -20002;

	/**
	 * <h1>Return value</h1>
	 * Memory insufficient
	 */
	public static final int AV_ER_MEM_INSUFF								= -20003;

	/**
	 * <h1>Return value</h1>
	 * Failed to create thread.
	 * <p>
	 * <h5>Possible Cause: </h5>
	 * 1.Camera do not support this function<br>
	 * 2.Memory insufficient
	 */
	public static final int AV_ER_FAIL_CREATE_THREAD						= -20004;

	/**
	 * <h1>Return value</h1>
	 * The number of Alarm exceeds maximum<br>
	 * <p>
	 * <h5>Possible Cause: </h5>
	 * 1. Client has the number of Channel for  IOTC_Session_Channel_ON exceeds the maximum Alarm channel<br>
	 */
	public static final int AV_ER_EXCEED_MAX_ALARM							= -20005;

	/**
	 * <h1>Return value</h1>
	 * the size of data exceeds maximum
	 */
	public static final int AV_ER_EXCEED_MAX_SIZE							= -20006;

	/**
	 * <h1>Return value</h1>
	 * No response from remote
	 * <p>
	 * <h5>Possible Cause: </h5>
	 * 1.Server does not initialize<br>
	 * 2.Network disconnected<br>
	 * 3.remote do not support this function
	 */
	public static final int AV_ER_SERV_NO_RESPONSE							= -20007;

	/**
	 * <h1>Return value</h1>
	 * An Account of AV Client logins too many clients simultaneously
	 * <p>
	 * <h5>Possible Cause: </h5>
	 * 1.Too many clients login with the same account simultaneously<br>
	 */
	public static final int AV_ER_CLIENT_NO_AVLOGIN							= -20008;

	/**
	 * <h1>Return value</h1>
	 * WRONG User's name or password
	 */
	public static final int AV_ER_WRONG_VIEWACCorPWD						= -20009;

	/**
	 * <h1>Return value</h1>
	 * Client invalid SID
	 * <p>
	 * <h5>Possible Cause: </h5>
	 * 1.It has been closed
	 */
	public static final int AV_ER_INVALID_SID								= -20010;

	/**
	 * AV client connecting timeout
	 */
	public static final int AV_ER_TIMEOUT									= -20011;

	/**
	 * Remote site who receives video, audio or IOCtrl data has not enough data for receive when sends data, Client has to wait
	 */
	public static final int AV_ER_DATA_NOREADY								= -20012;

	/**
	 * Receive incomplete data
	 */
	public static final int AV_ER_INCOMPLETE_FRAME							= -20013;

	/**
	 * Frame discarded by client
	 */
	public static final int AV_ER_LOSED_THIS_FRAME							= -20014;

	/**
	 * Client-side session was disconnected
	 * <p>
	 * <h5>Possible Cause: </h5>
	 * 1.Remote side call IOTC_Session_Close() <br>
	 * 2.Remote side doesn't exist anymore
	 */
	public static final int AV_ER_SESSION_CLOSE_BY_REMOTE					= -20015;

	/**
	 * A Session is timeout disconnected.
	 */
	public static final int AV_ER_REMOTE_TIMEOUT_DISCONNECT					= -20016;

	/**
	 * Server-side exit
	 * <p>
	 * <h5>Possible Cause: </h5>
	 * 1.Server call avServStop()<br>
	 * 2.Server application exit with errors<br>
	 * (ex. segmentation fault)<br>
	 */
	public static final int AV_ER_SERVER_EXIT								= -20017;

	/**
	 * Client-side exit
	 * <p>
	 * <h5>Possible Cause: </h5>
	 * 1.Client call avClientStop().<br>
	 * 2.Remote site call avServStop()<br>
	 * 3.Client application exit with errors<br>
	 * (ex. segmentation fault)<br>
	 */
	public static final int AV_ER_CLIENT_EXIT								= -20018;

	/**
	 * AV API do not initialization
	 */
	public static final int AV_ER_NOT_INITIALIZED							= -20019;

	/**
	 * Client did not support
	 */
	public static final int AV_ER_CLIENT_NOT_SUPPORT						= -20020;

	/**
	 * avSendIOCtrl have already call
	 */
	public static final int AV_ER_SENDIOCTRL_ALREADY_CALLED					= -20021;

	/**
	 * avSendIOCtrl be terminated
	 */
	public static final int AV_ER_SENDIOCTRL_EXIT							= -20022;

	/**
	 * There is no permission.
	 * <p>
	 * <h5>Possible Cause: </h5>
	 * 1.Bad IOCtrl type.<br>
	 * 2.Bad IOCtrl data or size.<br>
	 * 3.The sub-account has not permissions.<br>
	 */
	public static final int AV_ER_NO_PERMISSION								= -20023;

	/**
	 * Wrong length of account or password
	 */
	public static final int AV_ER_WRONG_ACCPWD_LENGTH						= -20024;

	/**
	 * Client-side session was disconnected
	 * <p>
	 * <h5>Possible Cause: </h5>
	 * 1.Remote side call IOTC_Session_Close() <br>
	 * 2.Remote side doesn't exist anymore
	 */
	public static final int AV_ER_IOTC_SESSION_CLOSED						= -20025;

	/**
	 * IOTC API do not initialization
	 */
	public static final int AV_ER_IOTC_DEINITIALIZED						= -20026;

	/**
	 * Input Channel ID is IN USED.
	 */
	public static final int AV_ER_IOTC_CHANNEL_IN_USED						= -20027;

	/**
	 * Null android context in API.(Android Only)
	 */
	public static final int API_ER_ANDROID_NULL								= -10000;

	/** The time span used when adjusting the time delay */
	public static final int TIME_SPAN_LOSED									= 1000;

	/** The initial time for the time delay */
	public static final int TIME_DELAY_INITIAL								= 0;
	/** The minimum time for the time delay */
	public static final int TIME_DELAY_MIN									= 4;
	/** The maximum time for the time delay */
	public static final int TIME_DELAY_MAX									= 500;
	/** The delta time for increasing/decreasing the time delay */
	public static final int TIME_DELAY_DELTA								= 1;
}
