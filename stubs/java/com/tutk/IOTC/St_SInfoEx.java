package com.tutk.IOTC;

/**
 * Stand-in for a TUTK IOTC SDK type (vendor SDK, not served) that only IOTCAPIs' native signatures name.
 */
public class St_SInfoEx
{
}
