package com.tutk.IOTC;

/**
 * Stand-in for the TUTK IOTC SDK's constants (vendor SDK, not served): only the code the app reads.
 */
public interface IOTCConstants
{
	int IOTC_ER_NoERROR = 0;
}
